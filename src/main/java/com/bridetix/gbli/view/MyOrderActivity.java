/*
 * Shows the signed-in user's past orders. onCreate checks connectivity and, only if online, calls
 * postMyOrderReQuest. That method posts the user id and language as JSON with the session's bearer
 * token to AppConfig.URL_MY_ORDER, under a progress dialog the user cannot cancel. On the UI
 * thread, status "1" turns "Order_details" into MyOrderModel entries shown through MyOrderAdapter.
 * Any other status shows the server message, and its OK button closes the screen.
 */
package com.bridetix.gbli.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.bridetix.gbli.adapter.MyOrderAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.model.MyOrderModel;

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

public class MyOrderActivity extends AppCompatActivity implements View.OnClickListener {
    TextView addAddress1, addAddress;
    SessionManager sessionManager;
    String userId;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    List<String> myOderList;
    /**
     * Cleared before each fill so entries are not duplicated; the adapter is handed this same
     * list.
     */
    ArrayList<MyOrderModel> myOrderModelsArrayList;
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitle(getString(R.string.order_activity));
        // getSupportActionBar is non-null here because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sessionManager = new SessionManager(this);

        userId = sessionManager.getUserId();

        myOderList = new ArrayList<>();
        myOrderModelsArrayList = new ArrayList<>();

        recyclerView = findViewById(R.id.card_recycler_view_favourite);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The request is made only here, so orders load once per creation of the screen; offline,
        // a dialog that cannot be cancelled replaces the fetch.
        if (Utilities.isConnected(getApplicationContext())) {
            try {
                postMyOrderReQuest(AppConfig.URL_MY_ORDER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CustomMessage customMessage = new CustomMessage(this, MyOrderActivity.this, getResources().getString(R.string.internet_msg));
            customMessage.show();
            customMessage.setCancelable(false);
            customMessage.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Builds the request, sends it asynchronously, and on success fills the list shown in the
     * RecyclerView.
     */
    private void postMyOrderReQuest(String postUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Body is {"user_id": ..., "language": ...}; a failed put is only printed and the rest
            // is still sent.
            jsonObject.put("user_id", sessionManager.getUserId());
            jsonObject.put("language", sessionManager.getLanguageCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postBody = jsonObject.toString();

        // Closed only by one of the two network callbacks below.
        final ProgressDialog dialog = new ProgressDialog(MyOrderActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("Devlog_MyOrder", postBody);

        // A new client per call, each phase limited to 30 seconds; a timeout is reported through
        // onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, postBody);
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(postUrl)
                .post(body)
                .build();

        // Both callbacks run on a background thread, so each switches to the UI thread before
        // touching views or the dialog.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Cancel the post on failure.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the dialog just closes and the error is logged; the list
                        // stays empty with no message to the user.
                        if (isFinishing() || isDestroyed()) return;
                        Log.d("Devlog_MyOrder=", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Views may only be touched on the UI thread, so the result is handled inside runOnUiThread()
                final String myResponse = response.body().string();
                // The full body was read into myResponse on the background thread; only the string
                // crosses to the UI thread.
                Log.d("Devlog_MyOrder=", myResponse);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips UI work once the activity is finishing or destroyed, so a dead
                        // window's views are not touched.
                        if (isFinishing() || isDestroyed()) return;
                        dialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(myResponse);
                            // optString gives "" for a missing status, so a reply without it takes
                            // the else branch instead of throwing.
                            if (obj.optString("status").equals("1")) {
                                // This key is still required. If status is "1" but the array is
                                // absent, the catch below runs and shows the server error.
                                JSONArray orderArray = obj.getJSONArray("Order_details");
                                myOrderModelsArrayList.clear();
                                for (int i = 0; i < orderArray.length(); i++) {
                                    MyOrderModel orderModel = new MyOrderModel();
                                    JSONObject orderJsonObject = orderArray.getJSONObject(i);
                                    // Per-order fields use optString, so a missing key becomes an
                                    // empty string and the order is still listed.
                                    orderModel.setOrderId(orderJsonObject.optString("order_id"));
                                    orderModel.setOrderNumber(orderJsonObject.optString("order_number"));
                                    orderModel.setPaymentStatus(orderJsonObject.optString("payment_status"));
                                    orderModel.setShippingDate(orderJsonObject.optString("shipping_date"));
                                    orderModel.setShippingTimeSlot(orderJsonObject.optString("shipping_timeslot"));
                                    orderModel.setCreatedOrderAt(orderJsonObject.optString("created_at"));
                                    orderModel.setUpdatedOrderAt(orderJsonObject.optString("updated_at"));
                                    orderModel.setTotalPayment(orderJsonObject.optString("total_payment"));
                                    orderModel.setDeliveryStatus(orderJsonObject.optString("delivery_status"));
                                    myOrderModelsArrayList.add(orderModel);
                                }
                                // A fresh adapter replaces any earlier one on each successful
                                // fetch.
                                MyOrderAdapter adapter = new MyOrderAdapter(MyOrderActivity.this, myOrderModelsArrayList);
                                recyclerView.setAdapter(adapter);
                            } else {
                                // Example: {"status":"0","message":"No orders"} shows "No orders";
                                // with no message key the dialog text is empty.
                                Message_Dialog(obj.optString("message"), getString(R.string.cart_ok));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MyOrderActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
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
            // Home closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike the address screen's dialog, OK here also calls finish(), so a non-"1" status leads
     * back to the previous screen.
     */
    public void Message_Dialog(String message, String btnOk) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MyOrderActivity.this);
        builder1.setMessage(message);
        builder1.setCancelable(false);
        builder1.setPositiveButton(btnOk,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    @Override
    public void onClick(View v) {

    }
}
