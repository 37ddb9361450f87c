package com.bridetix.gbli.config;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bridetix.gbli.R;

/**
 * A message with a single OK button that closes it. Callers choose whether back or an outside
 * touch may close it too.
 */
public class CustomMessage extends Dialog {

    private final String message;

    /**
     * The dialog is shown over the first activity; the second one is not used.
     */
    public CustomMessage(Activity activity, Activity owner, String message) {
        super(activity);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_message);

        ((TextView) findViewById(R.id.customMessageText)).setText(message);
        findViewById(R.id.customMessageOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
