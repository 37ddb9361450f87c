/*
 * Shows the signed-in user's saved delivery addresses and lets them add one on a map screen or go
 * on to choose a time slot. onCreate sets up the toolbar, list and buttons, then, if a connection
 * exists, posts the user id and language to the address endpoint. The OkHttp callback moves to the
 * UI thread, closes the progress dialog and saves the free-delivery flag. It then either fills the
 * list and adapter or shows the server message with the add button. Next is shown once an address
 * is parsed and hidden when the server reports none.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.LocationOneAdapter;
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

/**
 * Implements View.OnClickListener so that one onClick method handles all three buttons, telling
 * them apart by view id.
 */
public class LocationOneActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView.LayoutManager layoutManager;
    SessionManager sessionManager;
    /**
     * The same list object is cleared and refilled on each successful fetch and handed to each new
     * adapter.
     */
    ArrayList<AddressModel> addressModelsArrayList;
    List<String> addressList;
    RecyclerView recyclerView;
    String userId;
    TextView addAddress1,addAddress,next;
    /**
     * Media type for the request body built in postLocationFetch.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_one);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
       toolbar.setTitle(getString(R.string.delivery_address_activity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sessionManager = new SessionManager(LocationOneActivity.this);
        userId=sessionManager.getUserId();
        addressList=new ArrayList<String>();
        addressModelsArrayList=new ArrayList<AddressModel>();
        Log.d("tomas",userId+"==" + sessionManager.getFinalCheckOutList());
        addAddress1=findViewById(R.id.addAddress1);
        addAddress=findViewById(R.id.addAddress);
        next=findViewById(R.id.next);
        recyclerView = findViewById(R.id.card_recycler_view_favourite);
        recyclerView.setNestedScrollingEnabled(true);
        // The fixed-size hint tells RecyclerView that adapter changes won't resize the list view
        // itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        addAddress1.setOnClickListener(this);
        addAddress.setOnClickListener(this);
        next.setOnClickListener(this);
        // The address fetch runs only here, once per creation, so the list shows the server state
        // from when the activity was created. Without a connection, a message is shown instead,
        // and neither back nor an outside touch can dismiss it.
        if (Utilities.isConnected(getApplicationContext())){
            // This catches only exceptions thrown while the request is built and queued; errors in
            // the response are handled inside the callback.
            try {
                postLocationFetch(AppConfig.URL_ALL_ADDRESS);
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            CustomMessage customMessage=new CustomMessage(LocationOneActivity.this,LocationOneActivity.this,getResources().getString(R.string.internet_msg));
            customMessage.show();
            customMessage.setCancelable(false);
            customMessage.setCanceledOnTouchOutside(false);
        }



    }

    /**
     * Builds a body such as {"user_id":"…","language":"…"}, shows a loading dialog the user cannot
     * cancel, and queues a POST with a bearer token. It returns right away, and the work finishes
     * later in one of the two callbacks.
     */
    private void postLocationFetch(String url) {
        String json = null;
        // Declared final so that the anonymous callbacks can close it.
        final ProgressDialog dialog=new ProgressDialog(LocationOneActivity.this);
        try {
            JSONObject jsonObject=new JSONObject();
             jsonObject.put("user_id", sessionManager.getUserId());
            jsonObject.put("language", sessionManager.getLanguageCode());
            json=jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("tomas_location",json);
        // A new client is built on each call, with a limit of 30 seconds each for connect, write
        // and read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, json);
       Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
               .header("Authorization", "Bearer " +  sessionManager.getToken())
               .url(url)
                .post(body)
                .build();
        // enqueue calls back on a background thread, which is why both callbacks switch to
        // runOnUiThread before touching the dialog or the views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                call.cancel();
                LocationOneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been closed while the request was in flight, and
                        // using its dialog or views after that would fail.
                        if (isFinishing() || isDestroyed()) return;
                        Log.d("tomas_location=",String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the background thread because string() does I/O and a
                // body can be read only once.
                final String myResponse = response.body().string();
                Log.d("tomas_location=",myResponse);
                LocationOneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) return;
                        dialog.dismiss();
                        try {
                            JSONObject object=new JSONObject(myResponse);
                            // If status is missing, getString throws, so the catch below skips
                            // every later step except the dialog dismissal already done.
                            String status=object.getString("status");
                            // freedelivery is read before the status check; a response without it
                            // stores "0", no free delivery.
                            sessionManager.setFreeDelivery(object.optString("freedelivery", "0"));
                            // Only "1" means success; any other value takes the message branch.
                            if (status.equals("1")){
                                JSONArray array=object.getJSONArray("AddressList");
                                addressModelsArrayList.clear();
                                for (int i=0;i<array.length();i++){
                                    AddressModel addressModel=new AddressModel();
                                    // The response object is no longer needed, so object is reused
                                    // for each array entry.
                                    object=array.getJSONObject(i);
                                   // Each field is required. One missing key throws, which ends
                                   // the loop and skips setting the adapter, so that load shows
                                   // nothing new.
                                   addressModel.setAddressId(object.getString("address_id"));
                                   addressModel.setNameTitle(object.getString("Name_title"));
                                   addressModel.setName(object.getString("Name"));
                                    addressModel.setDeliveryTower(object.getString("Address_tower"));
                                    addressModel.setDeliveryCharge(object.getString("delivery_charge"));
                                    addressModel.setAddressTitle(object.getString("address_title"));
                                    addressModel.setDeliveryCountry(object.getString("delivery_country"));
                                    addressModel.setDeliveryState(object.getString("delivery_state"));
                                    addressModel.setDeliveryCity(object.getString("delivery_city"));
                                    addressModel.setDeliveryZip(object.getString("delivery_zip"));
                                    addressModel.setDeliveryAddress1(object.getString("delivery_address1"));
                                    addressModel.setDeliveryAddress2(object.getString("delivery_address2"));
                                    addressModel.setDeliveryContact(object.getString("delivery_contact_no"));
                                    addressModelsArrayList.add(addressModel);
                                    // Set inside the loop, so it runs only when the array has at
                                    // least one entry.
                                    next.setVisibility(View.VISIBLE);
                                }
                                // Stores "-1" after every successful load, even when the array is
                                // empty.
                                sessionManager.setByDefaultFlag("-1");
                                // A new adapter is created on every successful load, wrapping the
                                // shared list.
                                LocationOneAdapter addressAdapter=new LocationOneAdapter(LocationOneActivity.this,addressModelsArrayList);
                                recyclerView.setAdapter(addressAdapter);


                            }else {
                                // Joins the server's message with a local hint to add an address.
                                // Hiding Next keeps the user from going on without one.
                                Message_Dialog(object.getString("message")+"\n"+ getString(R.string.delivery_address_add_msg), getString(R.string.cart_ok));
                                addAddress.setVisibility(View.VISIBLE);
                                next.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // Parse errors are only printed; the progress dialog has already been
                            // closed above.
                            e.printStackTrace();
                        }

                    }
                });

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this activity, and the event is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Shows a dialog that the user cannot cancel, with a single button that only closes it.
     */
    public void Message_Dialog(String message, String btn_msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message).setCancelable(false)
                .setPositiveButton(btn_msg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    @Override
    public void onClick(View v) {
        // One intent is reused, and each case sets its own target class.
        Intent intent = new Intent();
        switch (v.getId()){
            // Both add-address buttons behave the same way: each opens MapsActivity with
            // flagActivity set to "1".
            case R.id.addAddress1:
                intent.setClass(LocationOneActivity.this, MapsActivity.class);
                intent.putExtra("flagActivity","1");
                startActivity(intent);
                break;
            case R.id.addAddress:
                intent.setClass(LocationOneActivity.this, MapsActivity.class);
                intent.putExtra("flagActivity","1");
                startActivity(intent);
                break;
            // Opens TimeSlotActivity with no extras; any data it needs must come from elsewhere,
            // such as the session.
            case R.id.next:
                intent.setClass(LocationOneActivity.this, TimeSlotActivity.class);
                startActivity(intent);
                break;
        }

    }
}
