/*
 * Shows the phone number passed in by the previous screen, lets the user choose a country and
 * optionally a referral code, and asks a server to send a one-time password to that number.
 * onCreate reads the intent extras, fills the country spinner and preselects the country whose
 * dial code arrived in the extras. The Next click turns the chosen spinner label back into a code
 * in countryCodeSelection, then calls postMobileRequest. That method posts the number
 * asynchronously and opens VerificationOtp once the reply carries the expected status and flag.
 */
package com.bridetix.gbli.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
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

public class SendOTPNormalActivity extends AppCompatActivity {

    Spinner countryCode;
    EditText phoneNumber, referCode;
    TextView nextPage, tv_countryPhone;
    /**
     * Maps each spinner label (key) to its code value (value). onCreate searches it by value to
     * preselect a country, and the Next click searches it by label, so its keys must match the
     * strings in country_name_list exactly.
     */
    LinkedHashMap<String, String> CountryCodeName;
    /**
     * countryCodeSelection is filled only by the Next click lookup and is then prefixed to the
     * typed number, both in the request and in the extras sent to VerificationOtp.
     */
    String countryCodeSelection, userId, countryCodeValue, phoneValue;
    SessionManager sessionManager;
    List<String> CountryNameCode;
    /**
     * Media type given to the OkHttp request body in postMobileRequest.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_otp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.get_otp_activity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Extras supplied by the launching screen; phone prefills the number field and countryCode
        // drives the spinner preselection and the masked label below.
        userId = intent.getStringExtra("userId");
        countryCodeValue = intent.getStringExtra("countryCode");
        phoneValue = intent.getStringExtra("phone");

        Log.d("alex_mobile1",userId);
        countryCode = (Spinner) findViewById(R.id.countryCode);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        referCode = (EditText) findViewById(R.id.referCode);
        nextPage = (TextView) findViewById(R.id.nextPage);
        tv_countryPhone = (TextView) findViewById(R.id.tv_countryPhone);


        phoneNumber.setText(phoneValue);
        sessionManager = new SessionManager(this);
        Resources res = getResources();
        // Spinner labels come from the resource array, and ArrayAdapter.getPosition later finds a
        // label's index in this same list.
        CountryNameCode = Arrays.asList(res.getStringArray(R.array.country_name_list));

        CountryCodeName = Utilities.countryCodes();

        ArrayAdapter adapter = new ArrayAdapter(this,R.layout.support_simple_spinner_dropdown_item,CountryNameCode);
        countryCode.setAdapter(adapter);


        countryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Preselects the spinner from the incoming dial code. For example, if the map held "India"
        // -> "+91" and the extra were "+91", the position of "India" in the adapter is selected.
        // If several entries share that value, the last one in map order wins; if none match, the
        // spinner keeps its default item.
        for (Map.Entry<String, String> entry : CountryCodeName.entrySet()) {
            if (entry.getValue().equals(countryCodeValue)){
                int position = adapter.getPosition(entry.getKey());
                countryCode.setSelection(position);
            }
        }

        //next button
        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverse lookup: the selected label becomes its code value, which
                // postMobileRequest reads from the field rather than taking it as a parameter, so
                // this loop must run first.
                for (Map.Entry<String, String> entry : CountryCodeName.entrySet()) {
                    if(entry.getKey().equals(countryCode.getSelectedItem().toString())){
                        countryCodeSelection = entry.getValue();
                        Log.d("alex_mobile2",countryCodeSelection);
                    }
                }

                // Requires at least 10 characters. A 9-character entry such as "987654321" shows
                // the get_otp_error message on the field, and no request is sent.
                if (phoneNumber.getText().length() != 0 && phoneNumber.getText().length() >= 10) {
                    if(Utilities.isConnected(getApplicationContext())){
                        try {
                            postMobileRequest(AppConfig.URL_MOBILE_VERIFICATION,userId,phoneNumber.getText().toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        String strMessage =  getResources().getString(R.string.internet_msg);
                        // Offline path: a non-cancellable CustomMessage shows internet_msg instead
                        // of sending the request.
                        CustomMessage dd = new CustomMessage(SendOTPNormalActivity.this, SendOTPNormalActivity.this, strMessage);
                        dd.show();
                        dd.setCancelable(false);
                        dd.setCanceledOnTouchOutside(false);
                    }

                } else {
                    phoneNumber.setError(getString(R.string.get_otp_error));
                }
            }
        });

        try {
            String maskedDigits = "XXXXXX";
            // Builds the hint from the incoming extras, not from the edited field. With phone
            // "9876543210" and code "+91" it reads the otp_verification_txt text, then
            // "+91XXXXXX3210". A phone shorter than 4 characters or a null extra throws here, the
            // catch swallows it, and the label keeps its layout text.
            String phnNumber = phoneValue.substring(phoneValue.length() - 4);
            tv_countryPhone.setText(getString(R.string.otp_verification_txt)+" "+countryCodeValue+maskedDigits+""+phnNumber);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends phone_no (selected code plus the typed number), User_id and the referral code as JSON,
     * blocking the screen with a progress dialog until either callback dismisses it.
     */
    private void postMobileRequest(String url, String Uid, final String phone) {

        JSONObject json = new JSONObject();
        String jsonData = null;
        try {
            json.put("phone_no", countryCodeSelection + phone);
            json.put("User_id", Uid);
            json.put("Refrence_code", referCode.getText().toString());
            jsonData = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog cannot be cancelled, so the user stays blocked until onFailure or onResponse
        // dismisses it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();

        Log.d("alex_mobile3",jsonData);
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

        RequestBody body = RequestBody.create(JSON, jsonData);
        final Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .url(url).post(body).build();

        // enqueue returns at once, and OkHttp runs both callbacks on a background thread, so each
        // one switches to the UI thread before touching the dialog or starting activities.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                call.cancel();
                SendOTPNormalActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("alex_mobile4",String.valueOf(e.getMessage()));
                        // On a network failure only the dialog is dismissed; the user sees no
                        // message and can press Next again.
                        dialog.dismiss();
                    }
                });
            }

            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read into a string on the background thread, because a response body
                // can be consumed only once and reading it is blocking I/O.
                final String myResponse = response.body().string();
                SendOTPNormalActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                            JSONObject js1 = new JSONObject(myResponse);

                            // getString throws if a key is missing, and Flag is read before status
                            // is tested, so even an error reply without a Flag key ends in the
                            // catch and shows server_error instead of the server's message.
                            String status = js1.getString("status");
                            String Flag = js1.getString("Flag");
                            if (status.equals("1")) {
                                // Only status "1" with Flag "4" counts as success. Status "1" with
                                // any other flag shows otp_fail, and any other status shows the
                                // server's message.
                                if (Flag.equals("4")) {
                                    Toast.makeText(SendOTPNormalActivity.this, js1.getString("message"), Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(SendOTPNormalActivity.this, VerificationOtp.class);
                                    intent.putExtra("phoneNo", countryCodeSelection + phone);
                                    intent.putExtra("userId", userId);
                                    // optString yields an empty string when the reply has no OTP
                                    // key, so VerificationOtp still gets a non-null extra.
                                    intent.putExtra("OTP", js1.optString("OTP"));
                                    intent.putExtra("countryCodeSelection", countryCodeSelection);
                                    // This activity is not finished, so going back from
                                    // VerificationOtp returns here.
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(SendOTPNormalActivity.this, getString(R.string.otp_fail), Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                Toast.makeText(SendOTPNormalActivity.this, js1.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SendOTPNormalActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity (if there is any)
        }
        return super.onOptionsItemSelected(item);
    }
}
