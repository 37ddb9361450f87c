/*
 * Shows the details of one order. The screen reads the order's id, dates, number and delivery
 * status from the launching intent, fills the header and status labels at once, then posts the id
 * and the session language to the order-details endpoint. The reply arrives on an OkHttp
 * background thread and is handed to the UI thread. There, status "1" fills a RecyclerView of item
 * models and the address and payment labels, while any other status shows the server's message in
 * a dialog that closes the screen. A progress dialog blocks input from the moment the request is
 * sent until the reply or the failure is handled.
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
import com.bridetix.gbli.adapter.DetailOrderViewAdapter;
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

/**
 * Implements View.OnClickListener with an empty handler; all work starts in onCreate and continues
 * in the request callback.
 */
public class MyOrderViewDeatailActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Item models built from Order_details, cleared and refilled on each successful reply and
     * handed to DetailOrderViewAdapter.
     */
    ArrayList<MyOrderModel> myOrderModelsArrayList;
    TextView orderDateShow, orderNumberShow, deliveryDateShow, deliveryName, deliveryAddress, deliveryMobile, itemSubTotal, shipping, total, grandTotal, delivered, notDeliveredCanceled;
    /**
     * Filled from the launching intent in onCreate; deliveryStatus picks which status label is
     * shown, and orderDate and orderNumber are appended to their label prefixes.
     */
    String deliveryStatus, deliveryDate, orderDate, orderNumber;
    String userId, orderId;
    List<String> myOderList;
    SessionManager sessionManager;
    /**
     * Media type of the POST body built in postMyOrderReQuest.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.order_detail_activity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Extras are read as strings; deliveryStatus must be present, since the status check below
        // calls equalsIgnoreCase on it.
        orderId = intent.getStringExtra("orderId");
        deliveryStatus = intent.getStringExtra("deliveryStatus");
        deliveryDate = intent.getStringExtra("deliveryDate");
        orderDate = intent.getStringExtra("orderDate");
        orderNumber = intent.getStringExtra("orderNumber");

        orderDateShow = (TextView) findViewById(R.id.orderDateShow);
        orderNumberShow = (TextView) findViewById(R.id.orderNumberShow);
        deliveryDateShow = (TextView) findViewById(R.id.deliveryDateShow);

        deliveryName = (TextView) findViewById(R.id.deliveryName);
        deliveryAddress = (TextView) findViewById(R.id.deliveryAddress);
        deliveryMobile = (TextView) findViewById(R.id.deliveryMobile);

        itemSubTotal = (TextView) findViewById(R.id.itemSubTotal);
        shipping = (TextView) findViewById(R.id.shipping);

        total = (TextView) findViewById(R.id.total);
        grandTotal = (TextView) findViewById(R.id.grandTotal);

        delivered = (TextView) findViewById(R.id.delivered);
        notDeliveredCanceled = (TextView) findViewById(R.id.notDeliveredCanceled);
        // Label text is the localized prefix plus the raw value with no separator added, e.g.
        // prefix "Order No: " and number "1045" give "Order No: 1045".
        orderDateShow.setText(getResources().getString(R.string.order_order_on) + orderDate);
        orderNumberShow.setText(getResources().getString(R.string.order_order_number) + orderNumber);

        // The session supplies the language code and the bearer token used by the request.
        sessionManager = new SessionManager(this);
        userId = sessionManager.getUserId();

        myOderList = new ArrayList<>();
        myOrderModelsArrayList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view_favourite);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The request is sent only when connected; otherwise a non-cancelable message is shown. In
        // both cases the status labels below are still set, since that block sits outside this
        // branch.
        if (Utilities.isConnected(getApplicationContext())) {
            try {
                // Returns at once; the reply is handled later on the UI thread, so views filled
                // from it keep their layout text until then.
                postMyOrderReQuest(AppConfig.URL_MY_ORDER_DETAILS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CustomMessage customMessage = new CustomMessage(this, this, getResources().getString(R.string.internet_msg));
            customMessage.show();
            customMessage.setCancelable(false);
            customMessage.setCanceledOnTouchOutside(false);
        }

        // "1" means delivered, "2" canceled; anything else is shown as not delivered
        if (deliveryStatus.equalsIgnoreCase("1")) {
            delivered.setVisibility(View.VISIBLE);
            // The delivery date label is made visible here, but its text is filled later from the
            // reply's shipping_date.
            deliveryDateShow.setVisibility(View.VISIBLE);
        } else if (deliveryStatus.equalsIgnoreCase("2")) {
            notDeliveredCanceled.setVisibility(View.VISIBLE);
            // Status "2" replaces the label's text, while the else branch keeps the text the
            // layout gives it.
            notDeliveredCanceled.setText(getResources().getString(R.string.order_canceled_delivered));
        } else {
            notDeliveredCanceled.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a JSON body holding order_id and the session language, shows a blocking progress
     * dialog, and posts the body asynchronously with the session's bearer token; both callbacks
     * switch to the UI thread before touching views.
     */
    private void postMyOrderReQuest(String postUrl) {

        String postBody = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("order_id", orderId);
            jsonObject.put("language", sessionManager.getLanguageCode());

            postBody = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Non-cancelable, so the user cannot interact until onFailure or onResponse dismisses it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();

        Log.d("Tester_MyOrderDetail", postBody);

        // A new client is built for each call, with 30-second connect, write and read timeouts.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        RequestBody body = RequestBody.create(JSON, postBody);

        // The Authorization header carries "Bearer " followed by the session token; Content-Type
        // is also set here, although the body already carries the JSON media type.
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(postUrl)
                .post(body)
                .build();

        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        call.cancel();

                        MyOrderViewDeatailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skips all work once the activity is finishing or destroyed, so
                                // the callback never touches views or the dialog of a closed
                                // screen.
                                if (isFinishing() || isDestroyed()) return;
                                Log.d("Tester_MyOrderDetail=", String.valueOf(e.getMessage()));
                                // On failure the error is only logged and the dialog dismissed;
                                // the labels keep their layout text.
                                dialog.dismiss();
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read to a string here on the OkHttp thread, so no network
                        // read happens on the UI thread; only the string is passed to the
                        // Runnable.
                        final String myResponse = response.body().string();

                        Log.d("Tester_MyOrderDetail=", myResponse);

                        MyOrderViewDeatailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing() || isDestroyed()) return;
                                dialog.dismiss();

                                try {
                                    JSONObject jsonObjectResponse = new JSONObject(myResponse);

                                    // getString throws if status is missing, which lands in the
                                    // catch and shows the server error toast.
                                    String status = jsonObjectResponse.getString("status");
                                    // This is read before the status check. A response without
                                    // baseUrl gives "", so an error reply still shows its message.
                                    String baseUrl = jsonObjectResponse.optString("baseUrl");

                                    if (status.equals("1")) {
                                        JSONArray orderDetails = jsonObjectResponse.getJSONArray("Order_details");
                                        JSONArray orderAddress = jsonObjectResponse.getJSONArray("Order_address");

                                        // Cleared first, so the list holds only the items of this
                                        // reply.
                                        myOrderModelsArrayList.clear();

                                        for (int i = 0; i < orderDetails.length(); i++) {
                                            MyOrderModel myOrderModel = new MyOrderModel();
                                            JSONObject jsonOrderDetails = orderDetails.getJSONObject(i);

                                            // Each key is read with getString, so one missing
                                            // field throws JSONException and skips the rest,
                                            // including setting the adapter and the address
                                            // labels.
                                            myOrderModel.setOrderDetailsId(jsonOrderDetails.getString("order_details_id"));
                                            myOrderModel.setOrderId(jsonOrderDetails.getString("order_id"));
                                            myOrderModel.setProductId(jsonOrderDetails.getString("product_id"));
                                            myOrderModel.setProductQuantity(jsonOrderDetails.getString("product_quantity"));
                                            myOrderModel.setProductCouponCode(jsonOrderDetails.getString("product_coupan_code"));
                                            myOrderModel.setProductDiscountAmount(jsonOrderDetails.getString("product_discount_amount"));
                                            myOrderModel.setProductName(jsonOrderDetails.getString("product_name"));
                                            myOrderModel.setProductUnit(jsonOrderDetails.getString("product_unit"));
                                            myOrderModel.setProductWeight(jsonOrderDetails.getString("product_weight"));
                                            // Thumbnail is the reply's baseUrl joined directly to
                                            // the relative path, e.g. "img/" and "a.png" give
                                            // "img/a.png".
                                            myOrderModel.setProductThumbnail(baseUrl + jsonOrderDetails.getString("product_thumbnail"));
                                            myOrderModel.setProductReturnable(jsonOrderDetails.getString("product_returnable"));

                                            myOrderModelsArrayList.add(myOrderModel);
                                        }

                                        // The adapter is created only after the loop, so items
                                        // appear only when every entry parsed.
                                        DetailOrderViewAdapter myOrderViewAdapter = new DetailOrderViewAdapter(MyOrderViewDeatailActivity.this, myOrderModelsArrayList);
                                        recyclerView.setAdapter(myOrderViewAdapter);

                                        // Each entry writes the same labels, so with several
                                        // address entries the last one is shown, and with none the
                                        // labels keep their layout text.
                                        for (int j = 0; j < orderAddress.length(); j++) {
                                            JSONObject jsonOrderAddress = orderAddress.getJSONObject(j);
                                            deliveryName.setText(jsonOrderAddress.getString("Name"));
                                            // Address lines are joined with spaces, with country
                                            // and zip on a second line separated by " - ".
                                            deliveryAddress.setText(jsonOrderAddress.getString("Address_tower") + " " + jsonOrderAddress.getString("delivery_address1") + " " + jsonOrderAddress.getString("delivery_address2") + " " + jsonOrderAddress.getString("delivery_city") + " " + jsonOrderAddress.getString("delivery_state") + "\n" + jsonOrderAddress.getString("delivery_country") + " - " + jsonOrderAddress.getString("delivery_zip"));
                                            deliveryMobile.setText(jsonOrderAddress.getString("delivery_contact_no"));
                                            // Subtotal is total_payment minus delivery_charge as
                                            // floats, e.g. "120.5" and "20" give 100.5;
                                            // String.valueOf of a float always adds a decimal, so
                                            // "100" shows as "100.0".
                                            itemSubTotal.setText(String.valueOf(Float.parseFloat(jsonOrderAddress.getString("total_payment")) - Float.parseFloat(jsonOrderAddress.getString("delivery_charge"))));
                                            shipping.setText(String.valueOf(Float.parseFloat(jsonOrderAddress.getString("delivery_charge"))));
                                            total.setText(String.valueOf(Float.parseFloat(jsonOrderAddress.getString("total_payment"))));
                                            // Grand total and total both show total_payment; no
                                            // further charge or discount is applied here.
                                            grandTotal.setText(String.valueOf(Float.parseFloat(jsonOrderAddress.getString("total_payment"))));
                                            deliveryDateShow.setText(getResources().getString(R.string.order_delivery_date) + jsonOrderAddress.getString("shipping_date"));
                                        }

                                    } else {
                                        String message = jsonObjectResponse.getString("message");
                                        // Any status other than "1" shows the server's message;
                                        // pressing the button closes this screen through
                                        // Message_Dialog.
                                        Message_Dialog(message, getString(R.string.cart_ok));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Malformed or incomplete JSON ends here, after the progress
                                    // dialog has already been dismissed.
                                    Toast.makeText(MyOrderViewDeatailActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty body: clicks delivered to this listener do nothing.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Shows a non-cancelable alert whose single button dismisses it and then finishes the
     * activity, so the user returns to the previous screen.
     */
    public void Message_Dialog(String msg, String ok_text) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialogBuilder.show();
    }
}
