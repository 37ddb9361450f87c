/*
 * Lets the user edit a saved delivery address. The form is filled from the launching intent's
 * extras, and a server tower list is fetched to fill the tower spinner and preselect the address's
 * current tower. Tapping the save text checks the form, maps the chosen tower name back to its id,
 * and posts the edited address as JSON, closing the screen on a status of "1". State is shared
 * across callbacks: getTowerList fills towerList, towerMap and towerMapFinal for the click
 * handler, and the radio listeners keep namePreTitle and nameHomeOffice current for
 * postEditAddress. Until the tower list arrives the spinner has no adapter, so the form cannot
 * pass its checks.
 */
package com.bridetix.gbli.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bridetix.gbli.R;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Values read from the intent in onCreate, plus tower fields the save handler overwrites once
     * a spinner choice is matched; towerId starts as the intent's value and is replaced only when
     * a match is found.
     */
    String userId, tower, addressId, addressOne, addressTwo, cityLocality, countryD, zipCode, addressTitle, towerId, towerName, towerV, towerDeliveryCharge, towerDeliveryChargeFinal, name, nameTitle, contact_No;
    /**
     * namePreTitle and nameHomeOffice hold the radio choices that postEditAddress sends as
     * name_title and address_title.
     */
    String namePreTitle, nameHomeOffice, lat, long1;
    TextView addFinalAddress;
    EditText firstName, contactNo, localityAddress, country, pinCode, otherField, society, flatHouseNo;
    Spinner spinnerTower;
    private RadioGroup rd, rdHomeOffice;
    private RadioButton rdMr, rdMrs, rdMiss, homeAddress, officeAddress;
    SessionManager sessionManager;
    /**
     * Spinner items: the placeholder string first, then tower names in server order; reassigned on
     * each successful tower list response.
     */
    ArrayList<String> towerList = new ArrayList<>();
    /**
     * Tower id to tower name, filled by getTowerList and searched by value in the save handler to
     * turn the selected name back into an id.
     */
    HashMap<String, String> towerMap = new HashMap<>();
    /**
     * Tower id to delivery charge, keyed the same way as towerMap so a found id can be looked up
     * here.
     */
    HashMap<String, String> towerMapFinal = new HashMap<>();
    /**
     * Media type for the OkHttp request body in postEditAddress.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        Toolbar toolbarReg = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarReg);
        toolbarReg.setTitle(getString(R.string.address_update_activity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sessionManager = new SessionManager(EditAddressActivity.this);
        userId = sessionManager.getUserId();
        final Intent intent = getIntent();
        // Extras are read by these exact keys; onCreate calls equals on nameTitle and
        // addressTitle, so the launching screen has to supply both.
        addressId = intent.getStringExtra("addressId");
        towerId = intent.getStringExtra("towerId");
        nameTitle = intent.getStringExtra("nameTitle");
        name = intent.getStringExtra("name");
        contact_No = intent.getStringExtra("contactNo");
        tower = intent.getStringExtra("tower");
        addressOne = intent.getStringExtra("addressOne");
        addressTwo = intent.getStringExtra("addressTwo");
        cityLocality = intent.getStringExtra("cityLocality");
        countryD = intent.getStringExtra("country");
        zipCode = intent.getStringExtra("pinCode");
        addressTitle = intent.getStringExtra("addressTitle");
        Log.d("alden1", addressId + "=" + nameTitle + "=" + name + "=" + contact_No + "=" + tower + "=" + addressOne + "=" + addressTwo + "=" + cityLocality + "=" + countryD + "=" + zipCode + "=" + addressTitle);
        lat = "0";
        long1 = "0";
        // Defaults only; the checks on nameTitle and addressTitle below always overwrite both
        // before any listener runs.
        namePreTitle = "Mr.";
        nameHomeOffice = "Home";
        addFinalAddress = (TextView) findViewById(R.id.addFinalAddress);
        firstName = (EditText) findViewById(R.id.firstName);
        contactNo = (EditText) findViewById(R.id.contactNo);
        flatHouseNo = (EditText) findViewById(R.id.flatHouseNo);
        otherField = (EditText) findViewById(R.id.otherField);
        society = (EditText) findViewById(R.id.society);
        localityAddress = (EditText) findViewById(R.id.localityAddress);
        country = (EditText) findViewById(R.id.country);
        pinCode = (EditText) findViewById(R.id.pinCode);
        spinnerTower = (Spinner) findViewById(R.id.spinnerTower);
        rd = (RadioGroup) findViewById(R.id.rd);
        rdHomeOffice = (RadioGroup) findViewById(R.id.rdHomeOffice);
        rdMr = (RadioButton) findViewById(R.id.rdMr);
        rdMrs = (RadioButton) findViewById(R.id.rdMrs);
        rdMiss = (RadioButton) findViewById(R.id.rdMiss);
        homeAddress = (RadioButton) findViewById(R.id.homeAddress);
        officeAddress = (RadioButton) findViewById(R.id.officeAddress);
        flatHouseNo = (EditText) findViewById(R.id.flatHouseNo);
        firstName.setText(name);
        contactNo.setText(contact_No);
        flatHouseNo.setText(addressOne);
        otherField.setText(addressTwo);
        localityAddress.setText(cityLocality);
        country.setText(countryD);
        pinCode.setText(zipCode);
        // Only "Mr." and "Mrs." are matched exactly; any other title, including "Miss" or a blank
        // one, selects the Miss button.
        if (nameTitle.equals("Mr.")) {
            rd.check(R.id.rdMr);
            namePreTitle = "Mr.";
        } else if (nameTitle.equals("Mrs.")) {
            rd.check(R.id.rdMrs);
            namePreTitle = "Mrs.";
        } else {
            rd.check(R.id.rdMiss);
            namePreTitle = "Miss";
        }
        // The listener is attached after the initial check() call, so that preselection does not
        // fire it; namePreTitle is set by hand in the branch above instead.
        rd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Any checked id that is neither rdMr nor rdMrs is treated as Miss, the same
                // fallback as the initial selection.
                if (i == R.id.rdMr) {
                    namePreTitle = "Mr.";
                    Log.d("TAGRadio1", namePreTitle);
                } else if (i == R.id.rdMrs) {
                    namePreTitle = "Mrs.";
                    Log.d("TAGRadio2", namePreTitle);
                } else {
                    namePreTitle = "Miss";
                    Log.d("TAGRadio3", namePreTitle);
                }
            }
        });
        // Only the exact text "Home" picks the home button; every other title, such as "Work" or
        // "home", is shown and later sent as "Office".
        if (addressTitle.equals("Home")) {
            rdHomeOffice.check(R.id.homeAddress);
            nameHomeOffice = "Home";
        } else {
            rdHomeOffice.check(R.id.officeAddress);
            nameHomeOffice = "Office";
        }
        rdHomeOffice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.homeAddress) {
                    nameHomeOffice = "Home";
                    Log.d("TAGRadio1", nameHomeOffice);
                } else {
                    nameHomeOffice = "Office";
                    Log.d("TAGRadio3", nameHomeOffice);
                }
            }
        });

        addFinalAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, so only one error shows
                // per tap.
                if (firstName.getText().length() == 0) {
                    Log.d("development team", "development team1");
                    firstName.setError(getString(R.string.address_name_error));
                } else if (contactNo.getText().length() == 0 || (contactNo.getText().length() < 10)) {
                    Log.d("development team", "development team2");
                    contactNo.setError(getString(R.string.address_contact_error));
                } else if (spinnerTower.getSelectedItem() == null || spinnerTower.getSelectedItem().equals("Select Address") || spinnerTower.getSelectedItem().equals("") || spinnerTower.getSelectedItem().equals("اختر العنوان")) {
                    Log.d("development team", "development team3");
                    Toast towt = Toast.makeText(EditAddressActivity.this, getString(R.string.address_address_error), Toast.LENGTH_SHORT);
                    towt.setGravity(Gravity.CENTER, 0, 200);
                    towt.show();
                }  else if (rdHomeOffice.getCheckedRadioButtonId() == View.NO_ID) {
                    Log.d("development team", "development team4");
                    Toast.makeText(EditAddressActivity.this, getString(R.string.address_home_office_error), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Log.d("development team", "development team5");

                        // Reverse lookup from the shown name to its id by scanning every entry,
                        // ignoring case. If two ids share a name, the last one visited in HashMap
                        // order wins; if none matches, towerId and towerName keep their earlier
                        // values.
                        for (HashMap.Entry<String, String> entry : towerMap.entrySet()) {
                            if (entry.getValue().equalsIgnoreCase(spinnerTower.getSelectedItem().toString())) {
                                towerId = entry.getKey();
                                towerName = spinnerTower.getSelectedItem().toString();

                                // Second scan finds the delivery charge stored under the id just
                                // matched in towerMapFinal.
                                for (HashMap.Entry<String, String> entry1 : towerMapFinal.entrySet()) {
                                    if (entry1.getKey().equalsIgnoreCase(towerId)) {
                                        Log.d("marlo", towerId);
                                        towerDeliveryChargeFinal = entry1.getValue();

                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("development team", "development team6");
                        e.printStackTrace();
                    }
                    // Connectivity is checked again at save time because it may have changed since
                    // the screen opened.
                    if (Utilities.isConnected(getApplicationContext())) {
                        Log.d("development team", "development team7");
                        postEditAddress(AppConfig.URL_EDIT_ADDRESS);

                    } else {
                        Log.d("development team", "development team8");
                        String dd = getResources().getString(R.string.internet_msg);
                        // The blocking message cannot be dismissed by back or outside touch.
                        CustomMessage cdd1 = new CustomMessage(EditAddressActivity.this, EditAddressActivity.this, dd);
                        cdd1.show();
                        cdd1.setCancelable(false);
                        cdd1.setCanceledOnTouchOutside(false);
                    }
                }
            }
        });
        // The tower list is requested once, when the screen is created; the spinner stays empty
        // until its response is handled.
        if (Utilities.isConnected(getApplicationContext())) {
            try {
                getTowerList(AppConfig.URL_TOWER_LIST);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String dd = getResources().getString(R.string.internet_msg);
            CustomMessage cdd1 = new CustomMessage(EditAddressActivity.this, EditAddressActivity.this, dd);
            cdd1.show();
            cdd1.setCancelable(false);
            cdd1.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * CALL TOWER LIST
     */
    private void getTowerList(String url) {
        // The progress dialog cannot be cancelled, so it stays up until the response or error
        // callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(EditAddressActivity.this);
        progressDialog.setMessage("Wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // A new Volley queue is created on each call; the listeners run on the main thread, so
        // they can touch views directly.
        RequestQueue rq = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Skips all handling if the activity is closing or gone, so no views or dialogs
                // are touched after that.
                if (isFinishing() || isDestroyed()) return;
                Log.d("TAGTowerList", response.toString());
                try {
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // Status is compared as a string, so a numeric 1 in the JSON also passes
                    // through getString as "1".
                    if ((jsonObject.getString("status")).equals("1")) {
                        // The list is rebuilt from scratch, but the two maps are only added to; an
                        // id seen again overwrites its earlier name and charge.
                        towerList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("AddressList");
                        // The placeholder goes first, so index 0 of the spinner is never a real
                        // tower.
                        towerList.add(getString(R.string.address_spinner_value));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            towerList.add(jsonObject1.getString("tower"));
                            towerMap.put(jsonObject1.getString("tower_id"), jsonObject1.getString("tower"));
                            towerMapFinal.put(jsonObject1.getString("tower_id"), jsonObject1.getString("delivery_charge"));
                            Log.d("Alden", (jsonObject1.getString("tower_id") + "=" + jsonObject1.getString("delivery_charge") + "==" + jsonObject1.getString("tower")));

                        }

                    } else {
                        Toast.makeText(EditAddressActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                    // The adapter is built after the status branch, on the list from the most
                    // recent successful response, or an empty one before any.
                    ArrayAdapter arrayAdapter = new ArrayAdapter(EditAddressActivity.this, android.R.layout.simple_list_item_1, towerList);
                    spinnerTower.setAdapter(arrayAdapter);
                    // Finds the intent's tower name among the loaded names; towerV is set only on
                    // an exact, case-sensitive match and otherwise keeps its previous value.
                    for (HashMap.Entry<String, String> entry : towerMap.entrySet()) {
                        if (entry.getValue().equals(tower)) {
                            towerV = entry.getValue();
                            Log.d("alden==", towerV);
                        }
                    }
                    // Selects the adapter index whose text equals towerV. Example: items
                    // ["placeholder","Tower A","Tower B"] and tower "Tower B" give towerV "Tower
                    // B" and selection 2. With no match the spinner stays at index 0, the
                    // placeholder.
                    for (int i = 0; i < arrayAdapter.getCount(); i++) {
                        if (arrayAdapter.getItem(i).equals(towerV))
                            spinnerTower.setSelection(i);
                    }

                    // The selection listener does nothing; the save handler reads getSelectedItem
                    // directly instead.
                    spinnerTower.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response still dismisses the dialog, though the spinner gets no
                    // adapter from this response.
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing() || isDestroyed()) return;
                Log.d("TAGTowerListError", error.toString());
                // On a network or HTTP error the dialog is dismissed and the spinner keeps
                // whatever adapter it had, none on first load.
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The session token is sent as a bearer token in the Authorization header.
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The language goes as a POST form parameter, which Volley sends only because the
                // request method is POST.
                params.put("language", sessionManager.getLanguageCode());
                return params;
            }
        };
        rq.add(sr);
    }


    private void postEditAddress(String url) {

        /**
         * Creating body parameters for the request
         */
        String postBody = null;
        JSONObject jsonBody = new JSONObject();
        try {

            // user_id is read from the session again here rather than from the userId field set in
            // onCreate.
            jsonBody.put("user_id", sessionManager.getUserId());
            jsonBody.put("Address_id", addressId);
            jsonBody.put("address_title", nameHomeOffice);
            jsonBody.put("name_title", namePreTitle);
            jsonBody.put("Name", firstName.getText().toString());
            jsonBody.put("delivery_country", country.getText().toString());
            // The locality field is sent as both delivery_state and delivery_city, since the form
            // has a single field for them.
            jsonBody.put("delivery_state", localityAddress.getText().toString());
            jsonBody.put("delivery_city", localityAddress.getText().toString());
            jsonBody.put("delivery_zip", pinCode.getText().toString());
            jsonBody.put("delivery_address1", flatHouseNo.getText().toString());
            jsonBody.put("delivery_address2", otherField.getText().toString());
            jsonBody.put("delivery_contact_no", contactNo.getText().toString());
            // towerName and towerId come from the match done in the save handler just before this
            // method is called.
            jsonBody.put("Address_tower", towerName);
            jsonBody.put("language", sessionManager.getLanguageCode());
            jsonBody.put("tower_id", towerId);
            // postBody is set only if every put succeeds; on a JSONException it stays null.
            postBody = jsonBody.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ProgressDialog dialog = new ProgressDialog(EditAddressActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("Marlo_EditAddress", towerName + "=" + postBody);
        // Each call builds its own OkHttp client with 30-second connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, postBody);

        final Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(url)
                .post(body)
                .build();
        // OkHttp runs these callbacks on a background thread, so each one switches to the UI
        // thread before touching the dialog or showing toasts.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // After a failure the call is cancelled and the dialog is closed on the UI thread,
                // with no message shown to the user.
                call.cancel();
                EditAddressActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) return;
                        Log.d("Marlo_EditAddress=", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is read here, on the background thread, because it can be consumed only
                // once; the UI code then parses the saved string.
                final String myResponse = response.body().string();
                Log.d("Marlo_EditAddress=", myResponse);
                EditAddressActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) return;
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(myResponse);
                            // Only status "1" closes the screen; any other status keeps the form
                            // open and shows the server's message.
                            if ((jsonObject.getString("status")).equals("1")) {
                                Toast.makeText(EditAddressActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(EditAddressActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON, or lacks status or message, shows the
                            // generic server error instead.
                            Toast.makeText(EditAddressActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen; the call still goes to the superclass
            // afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * CUSTOM ALERT MESSAGE
     */
    public void Message_Dialog(String msg, String btnMsg) {
        // Shows a dialog that cannot be cancelled by back or outside touch; its single button just
        // dismisses it.
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(btnMsg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Required by the View.OnClickListener interface; the save action uses its own anonymous
     * listener, so this does nothing.
     */
    @Override
    public void onClick(View view) {
    }
}
