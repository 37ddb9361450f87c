package com.bridetix.gbli.config;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bridetix.gbli.R;

/**
 * A message with a second, smaller text below it and a single OK button that closes it.
 */
public class CustomStandardAlert extends Dialog {

    private final String message;
    private final String extraText;

    /**
     * The dialog is shown over the first activity; the second one is not used.
     */
    public CustomStandardAlert(Activity activity, Activity owner, String message, String extraText) {
        super(activity);
        this.message = message;
        this.extraText = extraText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_standard_alert);

        ((TextView) findViewById(R.id.standardAlertText)).setText(message);
        ((TextView) findViewById(R.id.standardAlertExtra)).setText(extraText);
        findViewById(R.id.standardAlertOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
