/*
 * Lists the coupons available to the current user. onCreate posts the user id, the time the screen
 * opened and the language to the offers URL. Each result entry becomes an OfferModel, and the list
 * is shown through an OfferAdapter. The adapter also gets the cart subtotal received from the
 * caller and this activity's launching Intent. CheckOutActivity reads the chosen coupon from the
 * result extras. A non-success reply shows a dialog that closes this screen.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.OfferAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.model.OfferModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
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

public class CouponActivity extends AppCompatActivity {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Filled only by the offers response and shared with every adapter built from it.
     */
    ArrayList<OfferModel> offerModelArrayList;
    List<String> offerList;
    String userId, TotalValue;
    SessionManager sessionManager;
    private RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    Date date;
    SimpleDateFormat dateFormat;
    /**
     * Launching Intent, kept so it can be handed to OfferAdapter along with TotalValue.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sessionManager = new SessionManager(CouponActivity.this);
        userId = sessionManager.getUserId();
        intent = getIntent();
        // Item subtotal passed in by CheckOutActivity, without the delivery charge.
        TotalValue = intent.getStringExtra("TotalValue");
        // The time is captured once here, so the request's "datetime" is when the screen opened.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        date = new Date();
        Log.d("Dorin",dateFormat.format(date)+"=="+TotalValue);
        offerList = new ArrayList<>();
        offerModelArrayList = new ArrayList<>();
        Log.d("ravel", userId);
        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view_favourite);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Offers are requested only when a connection exists; otherwise a non-dismissable message
        // is shown and the list stays empty.
        if (Utilities.isConnected(getApplicationContext())) {
            try {
                postOffers(AppConfig.URL_OFFERS, userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CustomMessage message = new CustomMessage(this, CouponActivity.this, getResources().getString(R.string.internet_msg));
            message.show();
            message.setCancelable(false);
            message.setCanceledOnTouchOutside(false);
        }
    }

    private void postOffers(String URL, String user_id) {

        String postBody = null;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", user_id);
            jsonBody.put("datetime", dateFormat.format(date));
            jsonBody.put("language", sessionManager.getLanguageCode());
            postBody = jsonBody.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ProgressDialog dialog = new ProgressDialog(CouponActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();

        Log.d("TAGOffer", postBody);

        // 30-second connect, write and read limits; a timeout goes to onFailure, which only
        // dismisses the progress dialog.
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
                CouponActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Avoids touching the dialog or views after the activity has gone.
                        if (isFinishing() || isDestroyed()) return;
                        Log.d("TAGOffer", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread before switching to the UI thread.
                final String myResponse = response.body().string();
                Log.d("TAGOffer=", myResponse);
                CouponActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) return;
                        try {

                            dialog.dismiss();
                            JSONObject jsonObject_one = new JSONObject(myResponse);
                            // Only status "1" is read as success; "resultset" must then be a JSON
                            // array, or the outer catch shows a server error.
                            if (jsonObject_one.getString("status").equals("1")) {
                                JSONArray jsonArray = jsonObject_one.getJSONArray("resultset");
                                Log.d("TAGJsonArray", String.valueOf(jsonArray.length()));
                                // An entry missing any of the six keys is skipped by the inner
                                // catch, and the others are still listed.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        OfferModel offerModel = new OfferModel();

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        offerModel.setCouponId(jsonObject.getString("coupon_id"));
                                        offerModel.setCouponFlag(jsonObject.getString("flag"));
                                        offerModel.setCouponCode(jsonObject.getString("coupon_code"));
                                        offerModel.setDiscountPercent(jsonObject.getString("discount_percent"));
                                        offerModel.setMaxDiscountAmount(jsonObject.getString("max_discount_amount"));
                                        offerModel.setShortDescription(jsonObject.getString("short_descripyion"));
                                        Log.d("TAG_Ravel", jsonObject.getString("coupon_id") + "=" + jsonObject.getString("coupon_code") + "=" + jsonObject.getString("discount_percent") + "=" + jsonObject.getString("max_discount_amount"));
                                        offerModelArrayList.add(offerModel);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A new adapter over the whole list so far is set after every
                                    // entry. An empty resultset sets no adapter, so the list stays
                                    // blank.
                                    OfferAdapter offerAdapter = new OfferAdapter(CouponActivity.this, offerModelArrayList,TotalValue, intent);
                                    recyclerView.setAdapter(offerAdapter);
                                    Log.d("tomo_",TotalValue);
                                }
                            } else {
                                // Non-success shows the server message in a dialog that finishes
                                // this screen.
                                Message_Dialog(jsonObject_one.getString("message"), CouponActivity.this.getResources().getString(R.string.cart_ok));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(CouponActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishing without setting a result returns RESULT_CANCELED to CheckOutActivity, which then
     * applies no coupon.
     */
    public void Message_Dialog(String msg, String btnMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CouponActivity.this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(btnMsg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.show();
    }
}
