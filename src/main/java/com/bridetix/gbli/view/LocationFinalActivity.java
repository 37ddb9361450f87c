/*
 * Collects a delivery address from a form, fills a tower spinner from a server list, and posts the
 * address as JSON. On create, it reads a locality, coordinates and a flag from the launching
 * intent, wires two radio groups that keep the name title and address type in fields, and requests
 * the tower list through Volley when connected. The tower response fills three shared collections:
 * the spinner labels, an id-to-name map and an id-to-charge map. Tapping the add button validates
 * the form, resolves the chosen tower's id and charge from those maps, and posts with OkHttp. On
 * success it stores the address in the session and then either opens the time slot screen or just
 * closes, depending on the flag.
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

/**
 * Screen state lives in fields shared by onCreate, the Volley and OkHttp callbacks, and the add
 * button handler, so all of them read and write the same values on the main thread.
 */
public class LocationFinalActivity extends AppCompatActivity implements View.OnClickListener  {

    TextView addFinalAddress;
    EditText firstName,
            contactNo,
            flatHouseNo,
            otherField,
            society,
            localityAddress,
            country,
            pinCode;

    SessionManager sessionManager;
    private RadioGroup rd,rdHomeOffice;
    private RadioButton rdMr;
    private RadioButton rdMrs;
    private RadioButton rdMiss;
    /**
     * namePreTitle and nameHomeOffice are changed by the radio listeners, lat and long1 come from
     * the intent, and towerId and towerName are set by the add button handler just before posting.
     */
    String namePreTitle,
            userId,
            lat,
            long1,
            localityGet,
            towerName,
            nameHomeOffice,
            towerId;
/**
 * flagActivity picks what happens after a successful save, and towerDeliveryChargeFinal holds the
 * selected tower's charge, which is sent to the server and saved in the session.
 */
String flagActivity,towerDeliveryChargeFinal;
    Spinner spinnerTower;
    /**
     * Maps tower_id to the tower's display name in the session language; the add handler searches
     * it by value to turn the spinner label back into an id.
     */
    HashMap<String,String> towerMap=new HashMap<>();
    /**
     * Maps tower_id to its delivery_charge string, read after the id is found in towerMap.
     */
    HashMap<String,String> towerMapFinal=new HashMap<>();
    /**
     * Spinner items, with the placeholder label at index 0 once the list is loaded.
     */
    ArrayList<String> towerList = new ArrayList<>();
    /**
     * Content type of the body that postAddAddress sends.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private RadioButton homeAddress,officeAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_location);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.address_activity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sessionManager = new SessionManager(this);
        userId = sessionManager.getUserId();
        Log.d("TAGUser", userId);

        Intent intent = getIntent();
        localityGet = intent.getStringExtra("localityGet");
        flagActivity=intent.getStringExtra("flagActivity");


        lat = intent.getStringExtra("lat");
        long1 = intent.getStringExtra("long");
        // Defaults used when the user never touches the radio groups, because their listeners run
        // only when the checked button changes.
        namePreTitle="Mr.";
        nameHomeOffice="Home";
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
        rdMr=(RadioButton) findViewById(R.id.rdMr);
        rdMrs=(RadioButton) findViewById(R.id.rdMrs);
        rdMiss=(RadioButton) findViewById(R.id.rdMiss);
        homeAddress=(RadioButton) findViewById(R.id.homeAddress);
        officeAddress=(RadioButton)findViewById(R.id.officeAddress);
        flatHouseNo=(EditText)findViewById(R.id.flatHouseNo);
        // The locality passed in the intent pre-fills the flat/house field, which the user can
        // still edit.
        flatHouseNo.setText(localityGet);

        rd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rdMr){
                    namePreTitle="Mr.";
                    Log.d("TAGRadio1",namePreTitle);
                }else if(checkedId==R.id.rdMrs){
                    namePreTitle="Mrs.";
                    Log.d("TAGRadio2",namePreTitle);
                }else {
                    namePreTitle="Miss";
                    Log.d("TAGRadio3",namePreTitle);
                }
            }
        });

        rdHomeOffice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.homeAddress){
                    nameHomeOffice="Home";
                    Log.d("TAGRadio1",nameHomeOffice);
                }else {
                    nameHomeOffice="Office";
                    Log.d("TAGRadio3",nameHomeOffice);
                }
            }
        });

        // The tower list is requested only when connected; otherwise a non-cancelable message is
        // shown and the spinner keeps no items.
        if (Utilities.isConnected(getApplicationContext())) {
            try {
                getTowerList(AppConfig.URL_TOWER_LIST);


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CustomMessage loadMessage = new CustomMessage(this, this, getResources().getString(R.string.internet_msg));
            loadMessage.show();
            loadMessage.setCancelable(false);
            loadMessage.setCanceledOnTouchOutside(false);
        }

        addFinalAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failing one is reported, so the request
                // is sent only when every check passes.
                if (firstName.getText().length() == 0) {
                    firstName.setError(getString(R.string.address_name_error));
                } else if (contactNo.getText().length() == 0 || contactNo.getText().length() < 10) {
                    contactNo.setError(getString(R.string.address_contact_error));
                } else if (spinnerTower.getSelectedItem() == null || spinnerTower.getSelectedItem().equals("Select Address") || spinnerTower.getSelectedItem().equals("") || spinnerTower.getSelectedItem().equals("اختر العنوان")) {
                    Toast toast = Toast.makeText(LocationFinalActivity.this, getString(R.string.address_address_error), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 200);
                    toast.show();

                } else if(rdHomeOffice.getCheckedRadioButtonId()==View.NO_ID){

                    Toast.makeText(LocationFinalActivity.this, getString(R.string.address_home_office_error), Toast.LENGTH_SHORT).show();
                } else {

                    // Resolve the selected tower's id and its delivery charge
                    try {
                        // Reverse lookup: the entry whose name equals the spinner label, ignoring
                        // case, gives the id, and the charge map then gives its charge. For
                        // example, with {"7":"Tower A"} and charges {"7":"15"}, choosing "Tower A"
                        // sets towerId "7" and the charge "15". If two towers share a name, the
                        // last match in iteration order wins. If nothing matches, the fields keep
                        // their earlier values.
                        for (Map.Entry<String, String> entry : towerMap.entrySet()) {
                            if (entry.getValue().equalsIgnoreCase(spinnerTower.getSelectedItem().toString())) {
                                towerId = entry.getKey();
                                towerName=spinnerTower.getSelectedItem().toString();
                                for(Map.Entry<String, String> entry1 : towerMapFinal.entrySet()) {
                                    if (entry1.getKey().equalsIgnoreCase(towerId) )
                                             {
                                        Log.d("TAGUser", towerId);
                                        towerDeliveryChargeFinal=entry1.getValue();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Connectivity is checked again because it may have changed since the list was
                    // loaded.
                    if (Utilities.isConnected(getApplicationContext())) {
                        postAddAddress(AppConfig.URL_ADD_ADDRESS);
                    }else {
                        String loadMsg = getResources().getString(R.string.internet_msg);
                        CustomMessage loadMessage = new CustomMessage(LocationFinalActivity.this, LocationFinalActivity.this, loadMsg);
                        loadMessage.show();
                        loadMessage.setCancelable(false);
                        loadMessage.setCanceledOnTouchOutside(false);
                    }

                }
            }
        });


    }

    /**
     * POSTs the session language code with a bearer token and shows a non-cancelable progress
     * dialog until a response or error arrives. On success it fills towerList, towerMap and
     * towerMapFinal and attaches a new adapter to the spinner.
     */
    private void getTowerList(String url) {
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Wait...");
        loading.setCancelable(false);
        loading.show();
        // A new request queue is created on each call.
        RequestQueue rq = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Skips all UI work when the activity is finishing or already destroyed.
                if (isFinishing() || isDestroyed()) return;
                Log.d("TAGTowerList", response.toString());
                try {
                    loading.dismiss();
                    JSONObject jsonResponse = new JSONObject(response);
                    // Only status "1" rebuilds the list; the list is replaced with the placeholder
                    // first, while both maps keep earlier entries and overwrite those with the
                    // same tower_id.
                    if (jsonResponse.getString("status").equals("1")) {
                        towerList = new ArrayList<>();
                        JSONArray jsonArray = jsonResponse.getJSONArray("AddressList");
                            towerList.add(getString(R.string.address_spinner_value));

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // A language code of "ar" or "AR" selects the tower_ar names for the
                            // spinner and for the name map, so the add handler looks up names in
                            // the language that is shown.
                            if (sessionManager.getLanguageCode().equals("ar") || sessionManager.getLanguageCode().equals("AR")){
                                towerList.add(jsonObject1.getString("tower_ar"));
                                towerMap.put(jsonObject1.getString("tower_id"),jsonObject1.optString("tower_ar"));
                            }
                            else {
                                towerList.add(jsonObject1.getString("tower"));
                                towerMap.put(jsonObject1.getString("tower_id"),jsonObject1.optString("tower"));
                            }
                            // getString throws when delivery_charge or tower_id is missing, which
                            // jumps to the catch, so no adapter is set for this response.
                            towerMapFinal.put(jsonObject1.getString("tower_id"),jsonObject1.getString("delivery_charge"));
                            Log.d("TAGTower",jsonObject1.getString("tower_id")+"="+jsonObject1.getString("delivery_charge")+"=="+jsonObject1.optString("tower"));
                        }



                    } else {
                        Toast.makeText(LocationFinalActivity.this, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                    }


                    // The adapter is set in both status branches; when the status is not "1",
                    // towerList keeps its earlier content, which is empty on the first load.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(LocationFinalActivity.this, android.R.layout.simple_list_item_1, towerList);
                    spinnerTower.setAdapter(adapter);
                    // The selection listener does nothing; the add handler reads the current item
                    // directly when it runs.
                    spinnerTower.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                    loading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing() || isDestroyed()) return;
                Log.d("TAGTowerListError", error.toString());
                loading.dismiss();
            }
        }) {
            // Every tower request carries the session token as a bearer Authorization header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + sessionManager.getToken());

                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The language code is sent as a form parameter, and the server's reply supplies
                // the tower_ar and tower names.
                Map<String, String> params = new HashMap<>();
                params.put("language", sessionManager.getLanguageCode());
                return params;
            }
        };
        rq.add(sr);
    }


    /**
     * Builds the JSON body from the form fields and the radio and tower state, then sends it with
     * OkHttp using 30 second timeouts. OkHttp runs the callbacks off the main thread, so each one
     * moves back to it with runOnUiThread before touching views or dialogs.
     */
    private void postAddAddress(String url)
    {
        String json = null;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("user_id",sessionManager.getUserId());
            jsonObj.put("address_title",nameHomeOffice);
            jsonObj.put("Name_title",namePreTitle);
            jsonObj.put("Name",firstName.getText().toString());
            // A single space is added to the end of the country, city and second address line, and
            // delivery_state is always a single space.
            jsonObj.put("delivery_country",country.getText().toString()+" ");
            jsonObj.put("delivery_state"," ");
            jsonObj.put("delivery_city",localityAddress.getText().toString()+" ");
            jsonObj.put("delivery_zip",pinCode.getText().toString());
            jsonObj.put("delivery_address1",flatHouseNo.getText().toString());
            jsonObj.put("delivery_address2",otherField.getText().toString()+" ");
            jsonObj.put("delivery_location_lat",lat);
            jsonObj.put("delivery_location_long",long1);
            jsonObj.put("delivery_contact_no",contactNo.getText().toString());
            // towerName, charge and towerId come from the lookup in the add handler, so this must
            // run after that lookup.
            jsonObj.put("Address_tower", towerName);
            jsonObj.put("delivery_charge", towerDeliveryChargeFinal);
            jsonObj.put("language", sessionManager.getLanguageCode());
            jsonObj.put("tower_id", towerId);


            json = jsonObj.toString();
            Log.d("TAGUser_addAddress", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Loading...");
        pd.show();
        Log.d("TAGUser_addAddress", json+"=="+towerName+"==="+towerId);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                // Marks the call as canceled before reporting the failure on the UI thread, where
                // only the dialog is closed and the form stays as it is.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) return;
                        Log.d("TAGUser_addAddress=", String.valueOf(e.getMessage()));
                        pd.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is read here on the OkHttp thread, because reading it does network I/O,
                // and only the resulting string is passed to the UI thread.
                final String myResponse = response.body().string();
                Log.d("TAGUser_addAddress=", myResponse);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) return;
                        pd.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(myResponse);
                            // Status "1" means the address was saved; any other status shows the
                            // server message and leaves the form open so the user can retry.
                            if (jsonObject.getString("status").equals("1")) {
                                // Flag "1" saves the new address id, a summary text and the
                                // delivery charge in the session, then replaces this screen with
                                // TimeSlotActivity. Any other flag only shows the message and
                                // closes.
                                if (flagActivity.equals("1")) {
                                   Toast.makeText(LocationFinalActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                    sessionManager.setAddressId(jsonObject.getString("address_id"));
                                    // For example: "Address Type: Home", then "Mr. Ali", then
                                    // "Tower: Tower A", then "12B, Contact No. 9876543210", each
                                    // on its own line.
                                    sessionManager.setCompleteAddress("Address Type: "+nameHomeOffice+"\n"+namePreTitle+" "+firstName.getText().toString()+"\nTower: "+towerName+"\n"+flatHouseNo.getText().toString()+", Contact No. "+contactNo.getText().toString());
                                    sessionManager.setDeliveryCharge(towerDeliveryChargeFinal);
                                    Log.d("towerDeliveryCharge",towerDeliveryChargeFinal);
                                    Intent d = new Intent(LocationFinalActivity.this, TimeSlotActivity.class);
                                    startActivity(d);
                                    finish();
                                } else {
                                    Toast.makeText(LocationFinalActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                    finish();
                                }


                            } else {
                                Toast.makeText(LocationFinalActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LocationFinalActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a non-cancelable dialog with the given message and one button whose click only
     * dismisses it.
     */
    public void Message_Dialog(String bodyMessage,String yesText) {
        new AlertDialog.Builder(this)
                .setMessage(bodyMessage)
                .setCancelable(false)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * Required by View.OnClickListener; the add button uses its own listener set in onCreate.
     */
    @Override
    public void onClick(View v) {
    }
}
