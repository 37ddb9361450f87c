/*
 * Shows the signed-in user's saved delivery addresses and offers a way to add one. onCreate checks
 * connectivity and, only if online, calls postLocationFetch. That method posts the user id and
 * language as JSON with the session's bearer token to AppConfig.URL_ALL_ADDRESS, under a progress
 * dialog that blocks input. The reply is handled on the UI thread: status "1" fills AddressModel
 * entries into a list shown through MyDeliveryAddressAdapter, and any other status shows the
 * server message and reveals the add button. Both add buttons open MapsActivity with flagActivity
 * "0".
 */
package com.bridetix.gbli.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.MyDeliveryAddressAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.model.AddressModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDeliveryAddressActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Two views that start the add-address flow; addAddress is made visible when the server
     * returns no list.
     */
    TextView addAddress1, addAddress;
    SessionManager sessionManager;
    /**
     * Read once here; the request reads the id from the session again when it builds the body.
     */
    String userId;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    List<String> addressList;
    /**
     * Reused across fetches and cleared before each fill, so a second fill does not duplicate
     * entries; the adapter receives this same list.
     */
    ArrayList<AddressModel> addressModelsArrayList;
    /**
     * Media type of the request body built in postLocationFetch.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitle(getString(R.string.delivery_activity));
        // getSupportActionBar is non-null here because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sessionManager = new SessionManager(this);

        userId = sessionManager.getUserId();

        addressList = new ArrayList<String>();
        addressModelsArrayList = new ArrayList<AddressModel>();

        addAddress1 = findViewById(R.id.addAddress1);
        addAddress = findViewById(R.id.addAddress);

        recyclerView = findViewById(R.id.card_recycler_view_favourite);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        addAddress1.setOnClickListener(this);
        addAddress.setOnClickListener(this);

        // The fetch runs only here, so the list loads once per creation of this screen; offline, a
        // dialog that cannot be cancelled is shown instead and nothing is requested.
        if (Utilities.isConnected(getApplicationContext())) {
            try {
                postLocationFetch(AppConfig.URL_ALL_ADDRESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CustomMessage customMessage = new CustomMessage(this, MyDeliveryAddressActivity.this, getResources().getString(R.string.internet_msg));
            customMessage.show();
            customMessage.setCancelable(false);
            customMessage.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Sends the address request and, on success, replaces the list shown in the RecyclerView.
     */
    private void postLocationFetch(String postUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Body is {"user_id": ..., "language": ...}; if a put fails the exception is only
            // printed and a partial body is still sent.
            jsonObject.put("user_id", sessionManager.getUserId());
            jsonObject.put("language", sessionManager.getLanguageCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postBody = jsonObject.toString();

        // Cannot be cancelled by the user; it closes only in one of the two network callbacks.
        final ProgressDialog dialog = new ProgressDialog(MyDeliveryAddressActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("devlog_location", postBody);

        // A new client is built for each call, each phase limited to 30 seconds; a timeout ends up
        // in onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, postBody);
        // The token comes from SessionManager and is sent as a bearer token alongside a JSON
        // content type.
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(postUrl)
                .post(body)
                .build();

        // enqueue returns at once; both callbacks run on a background thread, which is why each
        // hops back with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Cancel the post on failure.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the user has left the screen, nothing is touched; otherwise the
                        // dialog closes with no message shown, only a log entry.
                        if (isFinishing() || isDestroyed()) return;
                        Log.d("devlog_location=", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Views may only be touched on the UI thread, so the result is handled inside runOnUiThread()
                final String myResponse = response.body().string();
                // The body has already been read in full into myResponse, which the UI-thread code
                // below parses.
                Log.d("devlog_location=", myResponse);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the UI work when the activity is going away, since its dialog and
                        // views no longer belong to a live window.
                        if (isFinishing() || isDestroyed()) return;
                        dialog.dismiss();
                        try {
                            // JSON Object
                            JSONObject obj = new JSONObject(myResponse);

                            // Status is compared as the string "1"; a missing status key throws,
                            // which lands in the catch and shows the server-error toast.
                            if (obj.getString("status").equals("1")) {

                                JSONArray addressArray = obj.getJSONArray("AddressList");

                                // looping through All address Details
                                addressModelsArrayList.clear();
                                // Each field is read with getString, so one entry missing any key
                                // throws, stops the loop and leaves the adapter unset, with the
                                // server-error toast shown.
                                for (int i = 0; i < addressArray.length(); i++) {
                                    AddressModel addressModel = new AddressModel();
                                    JSONObject addressJsonObject = addressArray.getJSONObject(i);

                                    // Key names are case-sensitive and mixed, e.g. "Tower_id" and
                                    // "Name_title", and must match the server reply exactly.
                                    addressModel.setAddressId(addressJsonObject.getString("address_id"));
                                    addressModel.setTowerId(addressJsonObject.getString("Tower_id"));
                                    addressModel.setNameTitle(addressJsonObject.getString("Name_title"));
                                    addressModel.setName(addressJsonObject.getString("Name"));
                                    addressModel.setDeliveryTower(addressJsonObject.getString("Address_tower"));
                                    addressModel.setAddressTitle(addressJsonObject.getString("address_title"));
                                    addressModel.setDeliveryCountry(addressJsonObject.getString("delivery_country"));
                                    addressModel.setDeliveryState(addressJsonObject.getString("delivery_state"));
                                    addressModel.setDeliveryCity(addressJsonObject.getString("delivery_city"));
                                    addressModel.setDeliveryZip(addressJsonObject.getString("delivery_zip"));
                                    addressModel.setDeliveryAddress1(addressJsonObject.getString("delivery_address1"));
                                    addressModel.setDeliveryAddress2(addressJsonObject.getString("delivery_address2"));
                                    addressModel.setDeliveryContact(addressJsonObject.getString("delivery_contact_no"));

                                    addressModelsArrayList.add(addressModel);
                                }

                                // A fresh adapter is set on each successful fetch, replacing any
                                // earlier one.
                                MyDeliveryAddressAdapter adapter = new MyDeliveryAddressAdapter(MyDeliveryAddressActivity.this, addressModelsArrayList);
                                recyclerView.setAdapter(adapter);
                            } else {
                                // Example: message "No address found" is shown above the
                                // delivery_txt string on the next line, with the OK label from
                                // cart_ok.
                                Message_Dialog(obj.getString("message") + "\n" + getString(R.string.delivery_txt), getString(R.string.cart_ok));
                                addAddress.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MyDeliveryAddressActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; only its single button closes it,
     * and this screen stays open.
     */
    public void Message_Dialog(String message, String btnOk) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MyDeliveryAddressActivity.this);
        builder1.setMessage(message);
        builder1.setCancelable(false);
        builder1.setPositiveButton(btnOk,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click; both add views lead to the same map screen.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.addAddress1:
                i.setClass(MyDeliveryAddressActivity.this, MapsActivity.class);
                // "0" is passed through MapsActivity to LocationFinalActivity as flagActivity.
                i.putExtra("flagActivity", "0");
                startActivity(i);
                break;
            case R.id.addAddress:
                i.setClass(MyDeliveryAddressActivity.this, MapsActivity.class);
                i.putExtra("flagActivity", "0");
                startActivity(i);
                break;
        }
    }
}
