/*
 * Shows the checkout summary and places the order. onCreate reads the item count, subtotal,
 * delivery charge and address from SessionManager, and computes the starting total in finalBill.
 * The coupon views open CouponActivity for a result, and onActivityResult then applies either a
 * fixed discount or free delivery. Each recalculation starts again from finalBill. The coupon id,
 * free-delivery flag and delivery charge are held in fields that postOrderRequest sends with the
 * displayed total to the order URL. The server reply either returns the user to a fresh home
 * screen or brings back the submit button.
 */
package com.bridetix.gbli.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;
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

public class CheckOutActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Views looked up once in onCreate; onClick and the coupon handlers only change their text and
     * visibility afterwards.
     */
    TextView submitOrder, addressSet, totalCount, TotalPrice, deliveryCharge, totalBill, totalTaxValue, discountTv, showCoupon,removeCoupon;
    ImageView applyCoupon;
    public static final int REQUEST_CODE = 1;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    SessionManager sessionManager;
    /**
     * chargeDelivery keeps the delivery charge read from the session. delivery_charge is the value
     * sent with the order: freeDelivery sets it to "0", and it goes back to chargeDelivery when a
     * discount coupon replaces free delivery. finalBill is the subtotal plus delivery before any
     * coupon, and every total shown is recomputed from it.
     */
    String delivery_charge, userId, finalBill, requiredFlag, discountValue, couponCode,chargeDelivery;
    Date date;
    DecimalFormat df;
    SimpleDateFormat dateFormat;
    LinearLayout discountLl,applyCoupon_main;
    /**
     * "0" for couponId and free_delivery means "no coupon" in the request. A coupon result
     * overwrites them and removing the coupon puts them back to "0".
     */
    String couponId = "0";
    String free_delivery = "0";
    private EditText notes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.checkout_activity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sessionManager = new SessionManager(CheckOutActivity.this);
        userId = sessionManager.getUserId();
        delivery_charge = chargeDelivery = sessionManager.getDeliveryCharge();
        Log.d("tomoFinal",chargeDelivery+"=="+sessionManager.getTimeSlot()+"==="+sessionManager.getAddressId());
        df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        dateFormat = new SimpleDateFormat("dd/MM/yy");
        date = new Date();
        submitOrder = findViewById(R.id.submitOrder);
        addressSet = findViewById(R.id.addressSet);
        totalCount = findViewById(R.id.totalCount);
        TotalPrice = findViewById(R.id.TotalPrice);
        totalTaxValue = findViewById(R.id.totalTaxValue);
        totalBill = findViewById(R.id.totalBill);
        deliveryCharge = findViewById(R.id.deliveryCharge);
        applyCoupon = findViewById(R.id.applyCoupon);
        discountTv = findViewById(R.id.discountTv);
        discountLl = findViewById(R.id.discountLl);
        showCoupon = findViewById(R.id.showCoupon);
        removeCoupon = findViewById(R.id.removeCoupon);
        applyCoupon_main = findViewById(R.id.applyCoupon_main);
        notes = findViewById(R.id.notes);
        // getTotalItemWithPrice is split on "_" as count_price, so "3_200" gives count 3 and price
        // 200. A value without an underscore makes index 1 throw here.
        totalCount.setText(sessionManager.getTotalItemWithPrice().split("_")[0]);
        TotalPrice.setText(sessionManager.getTotalItemWithPrice().split("_")[1]);
        deliveryCharge.setText(chargeDelivery);
        // Displayed tax is 5% of the subtotal, formatted with "#.##": a subtotal of 200 gives
        // "10". The order request does not use this value.
        String taxvalue = df.format(Float.parseFloat(sessionManager.getTotalItemWithPrice().split("_")[1]) * 0.05);
        totalTaxValue.setText("" + taxvalue);
        addressSet.setText(sessionManager.getCompleteAddress());

        // Subtotal plus delivery charge, e.g. 200 + "20" gives "220". The delivery charge must be
        // a whole-number string for Integer.parseInt, or onCreate throws. The US symbols make the
        // decimal separator '.'.
        finalBill = df.format((Float.parseFloat(sessionManager.getTotalItemWithPrice().split("_")[1])) + Integer.parseInt(chargeDelivery));
        String nb = finalBill;
        // Maps the characters U+0660 to U+0669 to ASCII 0 to 9 one by one, so the text can later
        // be read by Float.parseFloat. The same mapping is repeated wherever finalBill is
        // reparsed.
        nb = nb.replace("\u0660", "0");
        nb = nb.replace("\u0661", "1");
        nb = nb.replace("\u0662", "2");
        nb = nb.replace("\u0663", "3");
        nb = nb.replace("\u0664", "4");
        nb = nb.replace("\u0665", "5");
        nb = nb.replace("\u0666", "6");
        nb = nb.replace("\u0667", "7");
        nb = nb.replace("\u0668", "8");
        nb = nb.replace("\u0669", "9");
        totalBill.setText(nb);
        submitOrder.setOnClickListener(this);
        applyCoupon.setOnClickListener(this);
        applyCoupon_main.setOnClickListener(this);
        removeCoupon.setOnClickListener(this);
        // A free-delivery flag other than "0" in the session applies free delivery as soon as the
        // screen opens, before any coupon is chosen.
        if(!sessionManager.getFreeDelivery().equals("0")){
            freeDelivery();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Modal dialog whose button clears the task and opens HomeActivityNew, so Back cannot return
     * to checkout.
     */
    public void Message_Dialog(String msg, String btnMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CheckOutActivity.this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(btnMsg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent i = new Intent(CheckOutActivity.this, HomeActivityNew.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Both coupon views open the same screen with the same request code that
            // onActivityResult checks.
            case R.id.applyCoupon:
                intent.setClass(this, CouponActivity.class);
                // Only the item subtotal is passed, without the delivery charge.
                intent.putExtra("TotalValue", sessionManager.getTotalItemWithPrice().split("_")[1]);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.applyCoupon_main:
                intent.setClass(this, CouponActivity.class);
                intent.putExtra("TotalValue", sessionManager.getTotalItemWithPrice().split("_")[1]);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.removeCoupon:
                // Every branch resets the shown total to finalBill printed as a Float, so "220"
                // appears as "220.0". If no coupon is set and the session has no free delivery,
                // the tap does nothing.
                if(requiredFlag!=null && requiredFlag.equalsIgnoreCase("1")){
                    discountLl.setVisibility(View.GONE);
                    String nb = finalBill;
                    nb = nb.replace("\u0660", "0");
                    nb = nb.replace("\u0661", "1");
                    nb = nb.replace("\u0662", "2");
                    nb = nb.replace("\u0663", "3");
                    nb = nb.replace("\u0664", "4");
                    nb = nb.replace("\u0665", "5");
                    nb = nb.replace("\u0666", "6");
                    nb = nb.replace("\u0667", "7");
                    nb = nb.replace("\u0668", "8");
                    nb = nb.replace("\u0669", "9");
                    Float finalValue=Float.parseFloat(nb);
                    totalBill.setText(String.valueOf(finalValue));
                    free_delivery = "0";
                    couponId = "0";
                }else if(requiredFlag!=null && requiredFlag.equalsIgnoreCase("0")){
                    discountLl.setVisibility(View.GONE);
                    String nb = finalBill;
                    nb = nb.replace("\u0660", "0");
                    nb = nb.replace("\u0661", "1");
                    nb = nb.replace("\u0662", "2");
                    nb = nb.replace("\u0663", "3");
                    nb = nb.replace("\u0664", "4");
                    nb = nb.replace("\u0665", "5");
                    nb = nb.replace("\u0666", "6");
                    nb = nb.replace("\u0667", "7");
                    nb = nb.replace("\u0668", "8");
                    nb = nb.replace("\u0669", "9");
                    Float finalValue=Float.parseFloat(nb);
                    totalBill.setText(String.valueOf(finalValue));
                    free_delivery = "0";
                    delivery_charge = chargeDelivery;
                    couponId = "0";
                }else if(!sessionManager.getFreeDelivery().equals("0")){
                    discountLl.setVisibility(View.GONE);
                    String nb = finalBill;
                    nb = nb.replace("\u0660", "0");
                    nb = nb.replace("\u0661", "1");
                    nb = nb.replace("\u0662", "2");
                    nb = nb.replace("\u0663", "3");
                    nb = nb.replace("\u0664", "4");
                    nb = nb.replace("\u0665", "5");
                    nb = nb.replace("\u0666", "6");
                    nb = nb.replace("\u0667", "7");
                    nb = nb.replace("\u0668", "8");
                    nb = nb.replace("\u0669", "9");
                    Float finalValue=Float.parseFloat(nb);
                    totalBill.setText(String.valueOf(finalValue));
                    free_delivery = "0";
                    delivery_charge = chargeDelivery;
                    couponId = "0";
                }
                break;
            case R.id.submitOrder:
                if (Utilities.isConnected(getApplicationContext())) {
                    try {
                        // The button is hidden only after the request is enqueued, so it cannot be
                        // tapped twice. A network failure, a non-success status or an unreadable
                        // reply shows it again.
                        postOrderRequest(AppConfig.URL_PLACE_ORDER);
                        submitOrder.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a connection no request is made and a non-dismissable message is
                    // shown instead.
                    CustomMessage message = new CustomMessage(this, CheckOutActivity.this, getResources().getString(R.string.internet_msg));
                    message.show();
                    message.setCancelable(false);
                    message.setCanceledOnTouchOutside(false);
                }

                break;
        }
    }

    /**
     * Builds the order body from session data and from the screen's current state. total_payment
     * is the text in totalBill, so the amount on screen, after any coupon, is what gets sent.
     */
    private void postOrderRequest(String URL) {

        String postBody = null;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", "" + sessionManager.getUserId());
            jsonBody.put("shipping_date", "" + sessionManager.getShippingDateFlag());
            jsonBody.put("shipping_timeslot", "" + sessionManager.getTimeSlot());
            jsonBody.put("address_id", sessionManager.getAddressId());
            jsonBody.put("payment_status", "1");
            // The checkout list string has its square brackets swapped for parentheses before
            // sending.
            jsonBody.put("product", sessionManager.getFinalCheckOutList().replace("[", "(").replace("]", ")"));
            jsonBody.put("tax", "0");    // tax is always sent as 0
            jsonBody.put("total_payment", totalBill.getText().toString());
            jsonBody.put("free_delivery", free_delivery);
            jsonBody.put("coupan_id", couponId);
            jsonBody.put("delivery_charge", delivery_charge);
            jsonBody.put("language", sessionManager.getLanguageCode());
            jsonBody.put("notes",notes.getText().toString());
            postBody = jsonBody.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Non-cancelable progress dialog; each callback path dismisses it unless the activity is
        // already finishing.
        final ProgressDialog dialog = new ProgressDialog(CheckOutActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();

        Log.d("RavelPlaceOrder", postBody);

        // 30-second limits on connecting, writing and reading. Exceeding any of them ends in
        // onFailure.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        RequestBody body = RequestBody.create(JSON, postBody);
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(URL)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                call.cancel();
                CheckOutActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips UI work if the activity has gone while the request was running.
                        if (isFinishing() || isDestroyed()) return;
                        Log.d("RavelPlaceOrder=", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                        submitOrder.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread; only the finished string is
                // passed to the UI thread.
                final String myResponse = response.body().string();
                Log.d("RavelPlaceOrder=", myResponse);
                CheckOutActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) return;
                        dialog.dismiss();
                        JSONObject jsonObject_one = null;
                        try {
                            jsonObject_one = new JSONObject(myResponse);
                            Log.d("kellan", myResponse);
                            // Status "1" means the order was accepted. The server message is shown
                            // and the task is cleared to the home screen.
                            if (jsonObject_one.getString("status").equals("1")) {
                                Toast.makeText(CheckOutActivity.this, jsonObject_one.getString("message") + " " + getString(R.string.checkout_continue_shop), Toast.LENGTH_SHORT).show();
                                Intent i=new Intent(CheckOutActivity.this,HomeActivityNew.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            } else {
                                Toast.makeText(CheckOutActivity.this, jsonObject_one.getString("message"), Toast.LENGTH_SHORT).show();
                                submitOrder.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(CheckOutActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            submitOrder.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception below, such as a missing or unparsable discount value, is shown as a toast
        // instead of crashing the screen.
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == REQUEST_CODE) {
                // Make sure the request was successful
                if (resultCode == RESULT_OK) {
                    // Extras returned by the coupon screen. couponId overwrites the "0" default
                    // that the order request sends.
                    requiredFlag = data.getStringExtra("couponFlag");
                    discountValue = data.getStringExtra("discountValue");
                    couponId = data.getStringExtra("couponId");
                    couponCode = data.getStringExtra("couponCode");

                    //if flag is 1 then discount amount
                    if (requiredFlag!=null && requiredFlag.equalsIgnoreCase("1")) {
                            discountLl.setVisibility(View.VISIBLE);
                            discountTv.setText("-" + discountValue);
                            // Discount is taken from finalBill, not from the current total, so
                            // choosing a second coupon does not stack. For example, 220 - 30 gives
                            // 190.0.
                            Float finalValue = Float.parseFloat(finalBill) - Float.parseFloat(discountValue);   //total bill - discount value
                            Log.d("TAGBrisk", String.valueOf(finalValue));
                            totalBill.setText(String.valueOf(finalValue));
                            showCoupon.setText(couponCode);
                            // A discount coupon cancels any free delivery, so the normal delivery
                            // charge is sent again.
                            free_delivery = "0";
                            delivery_charge = chargeDelivery;
                            Toast.makeText(this, "Discount value " + discountValue+"##"+finalValue, Toast.LENGTH_SHORT).show();
                        }
                        //if flag is 0 then free delivery
                    else if (requiredFlag!=null && requiredFlag.equalsIgnoreCase("0")) {
                       freeDelivery();
                    }
                }
            }
        }catch (Exception e){
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Subtracts the session delivery charge from finalBill, e.g. 220 - 20 = 200.0, and marks the
     * order as free delivery with a zero charge. It starts from finalBill, so an earlier discount
     * is dropped rather than combined.
     */
    public void freeDelivery(){
        discountLl.setVisibility(View.VISIBLE);
        discountTv.setText("- "+sessionManager.getDeliveryCharge());
        String nb = finalBill;
        nb = nb.replace("\u0660", "0");
        nb = nb.replace("\u0661", "1");
        nb = nb.replace("\u0662", "2");
        nb = nb.replace("\u0663", "3");
        nb = nb.replace("\u0664", "4");
        nb = nb.replace("\u0665", "5");
        nb = nb.replace("\u0666", "6");
        nb = nb.replace("\u0667", "7");
        nb = nb.replace("\u0668", "8");
        nb = nb.replace("\u0669", "9");
        Float finalValue = Float.parseFloat(nb) - Float.parseFloat(sessionManager.getDeliveryCharge());   //total bill - delivery charge
        Log.d("TAGBrisk", String.valueOf(finalValue));
        totalBill.setText(String.valueOf(finalValue));
        // couponCode is still null when this runs from onCreate, before any coupon has been
        // chosen.
        showCoupon.setText(couponCode);
        free_delivery = "1";
        delivery_charge = "0";
    }
}
