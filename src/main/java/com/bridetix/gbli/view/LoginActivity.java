package com.bridetix.gbli.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.bridetix.gbli.R;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.JsonPost;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;


import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with e-mail and password, or with a Google account. A user whose phone is not verified
 * is sent to the phone step instead of Home.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private static final int RC_SIGN_IN = 9001;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    EditText email, password;
    TextView login, googleSignIn;
    SessionManager sessionManager;
    GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Set before setSupportActionBar, so the activity label does not replace it.
        toolbar.setTitle(getString(R.string.login_activity));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sessionManager = new SessionManager(this);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        googleSignIn = findViewById(R.id.googleSignIn);
        login.setOnClickListener(this);
        googleSignIn.setOnClickListener(this);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            if (email.getText().length() == 0) {
                email.setError(getString(R.string.user_profile_not_blank));
            } else if (password.getText().length() == 0) {
                password.setError(getString(R.string.user_profile_not_blank));
            } else if (isOnline()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("email", email.getText().toString());
                    jsonObject.put("password", password.getText().toString());
                    jsonObject.put("language", sessionManager.getLanguageCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postLogin(AppConfig.URL_LOGIN, jsonObject, null);
            }
        } else if (v.getId() == R.id.googleSignIn) {
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    /**
     * Receives the Google account and signs it in through the social login call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                if (isOnline()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("social_id", account.getId());
                        jsonObject.put("email", account.getEmail());
                        jsonObject.put("name", account.getDisplayName());
                        jsonObject.put("language", sessionManager.getLanguageCode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    postLogin(AppConfig.URL_SOCIAL_LOGIN, jsonObject, account.getId());
                }
            } catch (ApiException e) {
                Log.d(TAG, e.toString());
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the no-internet message when offline.
     */
    private boolean isOnline() {
        if (Utilities.isConnected(getApplicationContext())) {
            return true;
        }
        CustomMessage customMessage = new CustomMessage(this, this, getResources().getString(R.string.internet_msg));
        customMessage.show();
        customMessage.setCancelable(false);
        customMessage.setCanceledOnTouchOutside(false);
        return false;
    }

    /**
     * POSTs the sign-in body. socialId is null for the e-mail sign-in; it picks which phone step
     * opens when the reply says phone_verified "0".
     */
    private void postLogin(String url, JSONObject jsonObject, final String socialId) {
        JsonPost.post(this, url, jsonObject, new JsonPost.Listener() {
            @Override
            public void onReply(JSONObject obj) throws JSONException {
                if (!obj.optString("status").equals("1")) {
                    Toast.makeText(LoginActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
                } else if (obj.optString("phone_verified").equals("0")) {
                    openPhoneStep(obj, socialId);
                } else {
                    sessionManager.setLogin(true);
                    sessionManager.setLoginType(obj.optString("login_type"));
                    sessionManager.setUserId(obj.optString("user_id"));
                    sessionManager.setUserName(obj.optString("name"));
                    sessionManager.setUserEmail(obj.optString("email"));
                    sessionManager.setUserPhone(obj.optString("phone"));
                    sessionManager.setDOB(obj.optString("dob"));
                    sessionManager.setToken(obj.optString("token"));
                    sessionManager.setReferCode(obj.optString("refer_code"));
                    Intent intent = new Intent(LoginActivity.this, HomeActivityNew.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Opens SendOTPActivity for a Google account, SendOTPNormalActivity otherwise. The stored
     * phone is split into the longest dial code of country_name_list ("Iraq (+964)") it starts
     * with and the rest.
     */
    private void openPhoneStep(JSONObject obj, String socialId) {
        Intent intent;
        if (socialId != null) {
            intent = new Intent(this, SendOTPActivity.class);
            intent.putExtra("socialId", socialId);
        } else {
            String phone = obj.optString("phone");
            String countryCode = "";
            for (String country : getResources().getStringArray(R.array.country_name_list)) {
                String code = country.substring(country.lastIndexOf('(') + 1, country.length() - 1);
                if (phone.startsWith(code) && code.length() > countryCode.length()) {
                    countryCode = code;
                }
            }
            intent = new Intent(this, SendOTPNormalActivity.class);
            intent.putExtra("countryCode", countryCode);
            intent.putExtra("phone", phone.substring(countryCode.length()));
        }
        intent.putExtra("userId", obj.optString("user_id"));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
