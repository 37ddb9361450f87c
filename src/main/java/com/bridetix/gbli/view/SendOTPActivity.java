/*
 * Collects a country, a phone number and an optional referral code, and asks the server to send a
 * verification code to that number. userId and socialId arrive as intent extras and are passed on
 * unchanged. Tapping the next button first maps the selected spinner label to a dialing code
 * through Utilities.countryCodes(), storing it in countryCodeSelection. It then checks the
 * number's length and calls postMobileRequest. That method and its async OkHttp callback read the
 * stored code, so the lookup must come before the request. On status "1" with Flag "4" the code
 * starts VerificationOtp with the full number, user id, returned OTP, social id and dialing code.
 */
package com.bridetix.gbli.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOTPActivity extends AppCompatActivity {
    Spinner countryCode;
    EditText phoneNumber, referCode;
    /**
     * countryCodeSelection is written by the click handler and read by postMobileRequest and its
     * response callback.
     */
    String socialId, userId, countryCodeSelection;
    TextView nextPage;
    SessionManager sessionManager;
    /**
     * The spinner shows these labels; the lookup depends on each label exactly matching a key in
     * CountryCodeName.
     */
    List<String> CountryNameCode;
    /**
     * Maps a country label to the dialing code that is prefixed to the phone number.
     */
    LinkedHashMap<String, String> CountryCodeName;
    /**
     * Media type for the JSON request body built in postMobileRequest.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_otp);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.get_otp_activity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /// Get userId and socialId ///
        Intent intent = getIntent();
        // Both ids come from the screen that started this one and are forwarded to
        // VerificationOtp.
        userId = intent.getStringExtra("userId");
        socialId = intent.getStringExtra("socialId");
        Log.d("casey_mobile1", userId);
        /// Casting ///
        countryCode = findViewById(R.id.countryCode);
        phoneNumber = findViewById(R.id.phoneNumber);
        referCode = findViewById(R.id.referCode);
        nextPage = findViewById(R.id.nextPage);
        sessionManager = new SessionManager(this);
        /// Initialize ///
        CountryNameCode = Arrays.asList(getResources().getStringArray(R.array.country_name_list));
        CountryCodeName = Utilities.countryCodes();



        /// Spinner adapter ///
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, CountryNameCode);
        countryCode.setAdapter(arrayAdapter);
        // The selection handlers are empty; the chosen country is read from the spinner only when
        // next is tapped.
        countryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Linear scan over the map. Map keys are unique, so at most one entry matches.
                // With no match, countryCodeSelection keeps its earlier value, which is null on
                // the first tap.
                for (Map.Entry<String, String> entry : CountryCodeName.entrySet()) {
                    if (entry.getKey().equals(countryCode.getSelectedItem().toString())) {
                        countryCodeSelection = entry.getValue();
                        Log.d("casey_mobile2",  countryCodeSelection);
                    }
                }

                // The number must have at least 10 characters; a 9-digit entry shows the error.
                // This check sets no upper limit and does not reject non-digits.
                if (phoneNumber.getText().length() != 0 && phoneNumber.getText().length() >= 10) {

                    /// Check Network ///
                    if (Utilities.isConnected(getApplicationContext())) {
                        /// get verification code ///
                        try {
                            // Any exception thrown while building or starting the request is
                            // caught here and logged only.
                            postMobileRequest(AppConfig.URL_MOBILE_VERIFICATION, userId, phoneNumber.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String internetMsg = getResources().getString(R.string.internet_msg);
                        CustomMessage myDialog = new CustomMessage(SendOTPActivity.this, SendOTPActivity.this, internetMsg);
                        myDialog.show();
                        myDialog.setCancelable(false);
                        myDialog.setCanceledOnTouchOutside(false);
                    }

                } else {
                    phoneNumber.setError(getString(R.string.get_otp_error));
                }
            }
        });
    }

    /// Post mobile request for verification code ///
    private void postMobileRequest(String urlMobileNumberPost, String userId, String phone) {
        String json_request = null;
        try {
            JSONObject json = new JSONObject();
            // The dialing code and number are joined as plain strings. For example, a code "44"
            // and the number "7700900123" give "447700900123".
            json.put("phone_no", countryCodeSelection + phone);
            json.put("User_id", userId);
            // An empty referral field is sent as an empty string.
            json.put("Refrence_code", referCode.getText().toString());
            json_request = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("casey_mobile3", json_request);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        RequestBody params = RequestBody.create(JSON, json_request);

        // Unlike the search request, this request carries no Authorization header.
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .url(urlMobileNumberPost)
                .post(params)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                SendOTPActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("casey_mobile4", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read on the worker thread, because string() blocks; only the parsing
                // and UI work run on the UI thread.
                final String myResponse = response.body().string();
                SendOTPActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                            JSONObject jObj = new JSONObject(myResponse);
                            String status = jObj.getString("status");
                            // Flag is read before status is checked, so a reply without Flag goes
                            // to the catch and shows server_error even when status is not "1".
                            String flag=jObj.getString("Flag");
                            if (status.equals("1")) {
                                // Only Flag "4" moves on to code entry. Any other flag with status
                                // "1" shows the otp_fail toast.
                                if(flag.equals("4")){
                                    Toast.makeText(SendOTPActivity.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                                    /// Next view page ///
                                    Intent i = new Intent(SendOTPActivity.this, VerificationOtp.class);
                                    i.putExtra("phoneNo", countryCodeSelection + phone);
                                    i.putExtra("userId", userId);
                                    // optString yields an empty string when the reply has no OTP
                                    // field, so the extra is always present.
                                    i.putExtra("OTP", jObj.optString("OTP"));
                                    i.putExtra("socialId", socialId);
                                    i.putExtra("countryCodeSelection", countryCodeSelection);
                                    // This activity is not finished here, so Back from
                                    // VerificationOtp returns to this form.
                                    startActivity(i);
                                }else {
                                    Toast.makeText(SendOTPActivity.this, getString(R.string.otp_fail), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(SendOTPActivity.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SendOTPActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                });
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen. Other items fall through to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
