package com.bridetix.gbli.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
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
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in user's password: the old one, the new one and its confirmation.
 */
public class ChangePassword extends AppCompatActivity {
    private static final String TAG = ChangePassword.class.getSimpleName();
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

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(LoginActivity.JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, e.toString());
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                Log.d(TAG, myResponse);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(myResponse);
                            Toast.makeText(ChangePassword.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
                            if (obj.optString("status").equals("1")) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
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
