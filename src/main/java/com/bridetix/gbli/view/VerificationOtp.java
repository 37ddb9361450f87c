/*
 * Reads the phone number, dial code and other extras from the launching intent, shows a masked
 * number, and on a tap of verify checks that a code was typed and that the device is online before
 * loginWithOtp sends phone and code through the Retrofit API service. A status "1" reply copies
 * the user fields into SessionManager and replaces the task with Home. Any other reply is shown as
 * a toast, while a null body or a network failure is only logged. The fields set in onCreate must
 * be in place before the click handler runs, since loginWithOtp reads phoneNo and sessionManager.
 */
package com.bridetix.gbli.view;

import android.app.ProgressDialog;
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

import com.bridetix.gbli.R;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.retrofit.ApiUtils;
import com.bridetix.gbli.retrofit.OtpLoginResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes the code sent to phoneNo and signs in with it. Opened by SignInWithOtp, SendOTPActivity
 * and SendOTPNormalActivity.
 */
public class VerificationOtp extends AppCompatActivity {
    private static final String TAG = VerificationOtp.class.getSimpleName();
    /**
     * Each is null when the launching screen left that extra out; otp, userId and socialId are
     * only written to the log here.
     */
    String phoneNo, countryCodeSelection, otp, userId, socialId;
    TextView otpText, verify;
    EditText otpCode;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_otp);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Set before setSupportActionBar, so the activity label does not replace it.
        toolbar.setTitle(getString(R.string.verification_otp_activity));
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sessionManager = new SessionManager(this);
        Intent intent = getIntent();
        phoneNo = intent.getStringExtra("phoneNo");
        countryCodeSelection = intent.getStringExtra("countryCodeSelection");
        otp = intent.getStringExtra("OTP");
        // Sent only by the SendOTP screens; the phone alone identifies the user at login-otp.
        userId = intent.getStringExtra("userId");
        socialId = intent.getStringExtra("socialId");
        Log.d(TAG, phoneNo + " userId " + userId + " socialId " + socialId);

        otpText = findViewById(R.id.otpText);
        otpCode = findViewById(R.id.otpCode);
        verify = findViewById(R.id.verify);

        // The dial code, then XXXXXX and the last four digits.
        if (phoneNo != null && phoneNo.length() >= 4) {
            // For phoneNo "+12025550123" and dial code "+1" the prompt ends in "+1XXXXXX0123". A
            // null number, or one shorter than four characters, keeps the layout's own text, since
            // substring would otherwise get a negative start.
            otpText.setText(getString(R.string.otp_verification_txt) + " " + countryCodeSelection + "XXXXXX"
                    + phoneNo.substring(phoneNo.length() - 4));
        }

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused here; whitespace or a code of the wrong length
                // still goes to the server, which decides.
                if (otpCode.getText().length() == 0) {
                    otpCode.setError(getString(R.string.user_profile_not_blank));
                } else if (Utilities.isConnected(getApplicationContext())) {
                    loginWithOtp(otpCode.getText().toString());
                } else {
                    // Offline, no request is made; back and outside touches don't close this
                    // message, and verify can be tapped again once connected.
                    CustomMessage customMessage = new CustomMessage(VerificationOtp.this, VerificationOtp.this, getResources().getString(R.string.internet_msg));
                    customMessage.show();
                    customMessage.setCancelable(false);
                    customMessage.setCanceledOnTouchOutside(false);
                }
            }
        });
    }

    /**
     * Status "1" stores the session and opens Home as a new task; any other reply shows its
     * message.
     */
    private void loginWithOtp(String code) {
        // Not cancelable, so verify can't be sent twice while the request is pending; each
        // callback dismisses it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();

        ApiUtils.getAPIService().loginWithOtp(phoneNo, code).enqueue(new Callback<OtpLoginResponse>() {
            @Override
            public void onResponse(Call<OtpLoginResponse> call, Response<OtpLoginResponse> response) {
                // RetrofitClient calls back on the main thread.
                dialog.dismiss();
                // Retrofit gives a null body for non-2xx replies and for empty ones, so those only
                // reach the log and the screen stays with no message.
                OtpLoginResponse body = response.body();
                if (body == null) {
                    Log.d(TAG, response.toString());
                } else if ("1".equals(body.getStatus())) {
                    sessionManager.setLogin(true);
                    sessionManager.setLoginType("otp");
                    sessionManager.setUserId(body.getUserId());
                    sessionManager.setUserName(body.getName());
                    sessionManager.setUserEmail(body.getEmail());
                    sessionManager.setUserPhone(body.getPhone());
                    sessionManager.setDOB(body.getDob());
                    sessionManager.setToken(body.getToken());
                    sessionManager.setReferCode(body.getReferCode());
                    Intent intent = new Intent(VerificationOtp.this, HomeActivityNew.class);
                    // CLEAR_TASK together with NEW_TASK drops this screen and the sign-in screens
                    // beneath it, so back from Home leaves the app instead of returning here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(VerificationOtp.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OtpLoginResponse> call, Throwable t) {
                dialog.dismiss();
                // Network and parse errors are only logged; the dialog is gone and verify can be
                // tapped again.
                Log.d(TAG, t.toString());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Up finishes the screen, but super still runs and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
