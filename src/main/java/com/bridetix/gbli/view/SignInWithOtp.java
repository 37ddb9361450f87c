/*
 * Sends a phone number to the backend to request a one-time sign-in code, then opens the
 * verification screen. The spinner shows country names from a resource array, and `sendPost` maps
 * the chosen name to its dialing code through `Utilities.countryCodes()`. `onClick` checks the
 * number's length and the network before calling `sendPost`. The Retrofit callback dismisses the
 * progress dialog and decides, by the response status, whether to move on to `VerificationOtp` or
 * to show the server's message. The other two buttons open email login or the language dialog.
 */
package com.bridetix.gbli.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bridetix.gbli.R;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.dialog.LanguageDialog;
import com.bridetix.gbli.retrofit.APIService;
import com.bridetix.gbli.retrofit.ApiUtils;
import com.bridetix.gbli.retrofit.Result;
import com.bridetix.gbli.sms.AppSignatureHashHelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInWithOtp extends AppCompatActivity implements View.OnClickListener {

    private APIService mAPIService;
    Spinner countryCode;
    /**
     * Holds the spinner's item text after each selection; `sendPost` replaces it with the matching
     * dialing code, which is then prefixed to the number and passed on.
     */
    String countryCodeSelection;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    EditText phoneNumber;
    TextView tv_verify, signInEmail;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    /**
     * Country name to dialing code, looked up by the spinner's selected text in `sendPost`.
     */
    LinkedHashMap<String, String> CountryCodeName;
    /**
     * Display names from `R.array.country_name_list`, in the order the spinner shows them.
     */
    List<String> CountryNameCode;
    RelativeLayout langRelative;
    String userId, socialId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_with_otp);

        mAPIService = ApiUtils.getAPIService();

        AppSignatureHashHelper appSignatureHashHelper = new AppSignatureHashHelper(this);

        // Logs the first entry of the app signature list built by the helper above.
        Log.d("Testing===========","HashKey: "+appSignatureHashHelper.getAppSignatures().get(0));

        countryCode = (Spinner) findViewById(R.id.countryCode);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        tv_verify = (TextView) findViewById(R.id.tv_verify);
        signInEmail = (TextView) findViewById(R.id.signInEmail);
        signInEmail.setOnClickListener(this);
        langRelative = (RelativeLayout) findViewById(R.id.langRelative);
        langRelative.setOnClickListener(this);
        tv_verify.setOnClickListener(this);

        sessionManager = new SessionManager(this);

        CountryNameCode = Arrays.asList(getResources().getStringArray(R.array.country_name_list));

        CountryCodeName = Utilities.countryCodes();


        // The spinner's items are the names, so a lookup in `CountryCodeName` is needed later to
        // get the code.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, CountryNameCode);
        countryCode.setAdapter(adapter);
        countryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                countryCodeSelection = adapterView.getItemAtPosition(i).toString();
                Log.d("COUNTRY_CODE",countryCodeSelection);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_verify:
                // Both an empty number and one shorter than 10 characters show the same error; for
                // example, 9 digits are rejected and 10 or more go on to the connectivity check.
                if (phoneNumber.getText().length() == 0) {
                    phoneNumber.setError(getString(R.string.get_otp_error));
                } else if (phoneNumber.getText().length() < 10) {
                    phoneNumber.setError(getString(R.string.get_otp_error));
                } else {
                    // Offline, nothing is sent, and a non-cancelable `CustomMessage` shows the
                    // internet message instead.
                    if (Utilities.isConnected(getApplicationContext())) {
                        try {
                            sendPost();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        String internetMsg = getResources().getString(R.string.internet_msg);
                        CustomMessage customMessage = new CustomMessage(this, this, internetMsg);
                        customMessage.show();
                        customMessage.setCancelable(false);
                        customMessage.setCanceledOnTouchOutside(false);
                    }
                }
                break;

            case R.id.signInEmail:
                startActivity(new Intent(this, LoginActivity.class));
                break;

            case R.id.langRelative:
                new LanguageDialog(this);
                break;
        }
    }

    public void sendPost() {

        // Indeterminate dialog that stays up until `onResponse` or `onFailure` dismisses it.
        progressDialog = ProgressDialog.show(this, "Loading", "Please wait...", true);

        // map the selected country name back to its dialing code
        for (Map.Entry<String, String> country : CountryCodeName.entrySet()) {

            // Compares each map key with the spinner's current text; a matching key overwrites
            // `countryCodeSelection` with its code.
            if(country.getKey().equals(countryCode.getSelectedItem().toString())){
                countryCodeSelection = country.getValue();
                Log.d("devuser_mobile2",countryCodeSelection);
            }
        }

        // The full number is the dialing code followed directly by the typed digits, with no
        // separator.
        String phoneNo = countryCodeSelection + phoneNumber.getText().toString();

            // Runs asynchronously, sending the captcha value kept in `SessionManager` along with
            // the number; Retrofit delivers the callbacks on the main thread, so the UI can be
            // updated directly.
            mAPIService.sendOTP(phoneNo,sessionManager.getCaptcha()).enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    progressDialog.dismiss();

                        Log.e("Res11", response.toString());

                    // A response that is not successful only dismisses the dialog and logs; the
                    // user sees no message.
                    if (response.isSuccessful()) {
                        String msg = response.body().getMessage();
                        String status = response.body().getStatus();
                        Log.d("status_value",status);
                        String OTP = String.valueOf(response.body().getOTP());
                        String flag = response.body().getFlag();

                        // Status "1" means a code was sent; the number, the dialing code and the
                        // returned OTP are handed to `VerificationOtp` as extras.
                        if ("1".equals(status)) {

                            Intent intent = new Intent(SignInWithOtp.this, VerificationOtp.class);
                            intent.putExtra("phoneNo", countryCodeSelection + phoneNumber.getText().toString());
                            intent.putExtra("countryCodeSelection", countryCodeSelection);
                            intent.putExtra("OTP", OTP);
                            startActivity(intent);
                        } else {

                            int statusCode = response.code();
                            Toast.makeText(SignInWithOtp.this, msg, Toast.LENGTH_SHORT).show();
                        }
                        Log.e("Res", response.body().getMessage());
                    }
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    // A network failure only dismisses the dialog and logs the error.
                    progressDialog.dismiss();
                    Log.e("Res", String.valueOf(t.getLocalizedMessage()));
                }
            });
        }
}
