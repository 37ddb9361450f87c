package com.bridetix.gbli.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridetix.gbli.R;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.JsonPost;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;



import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in user's password: the old one, the new one and its confirmation.
 */
public class ChangePassword extends AppCompatActivity {
    EditText oldPassword, newPassword, confirmPassword;
    TextView submitPassword;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Set before setSupportActionBar, so the activity label does not replace it.
        toolbar.setTitle(getString(R.string.change_password_activity));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sessionManager = new SessionManager(this);
        oldPassword = findViewById(R.id.oldPassword);
        newPassword = findViewById(R.id.newPassword);
        confirmPassword = findViewById(R.id.confirmPassword);
        submitPassword = findViewById(R.id.submitPassword);
        submitPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oldPassword.getText().length() == 0) {
                    oldPassword.setError(getString(R.string.user_profile_not_blank));
                } else if (newPassword.getText().length() == 0) {
                    newPassword.setError(getString(R.string.user_profile_not_blank));
                } else if (confirmPassword.getText().length() == 0) {
                    confirmPassword.setError(getString(R.string.user_profile_not_blank));
                } else if (!confirmPassword.getText().toString().equals(newPassword.getText().toString())) {
                    confirmPassword.setError(getString(R.string.change_password_mismatch));
                } else if (Utilities.isConnected(getApplicationContext())) {
                    postChangePassword(AppConfig.URL_CHANGE_PASSWORD);
                } else {
                    CustomMessage customMessage = new CustomMessage(ChangePassword.this, ChangePassword.this, getResources().getString(R.string.internet_msg));
                    customMessage.show();
                    customMessage.setCancelable(false);
                    customMessage.setCanceledOnTouchOutside(false);
                }
            }
        });
    }

    /**
     * POSTs user_id, old_password, new_password and language. The server message is shown as a
     * toast, and status "1" closes the screen.
     */
    private void postChangePassword(String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", sessionManager.getUserId());
            jsonObject.put("old_password", oldPassword.getText().toString());
            jsonObject.put("new_password", newPassword.getText().toString());
            jsonObject.put("language", sessionManager.getLanguageCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPost.post(this, url, jsonObject, new JsonPost.Listener() {
            @Override
            public void onReply(JSONObject obj) throws JSONException {
                Toast.makeText(ChangePassword.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
                if (obj.optString("status").equals("1")) {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
