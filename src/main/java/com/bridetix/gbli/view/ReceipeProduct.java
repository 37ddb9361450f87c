/*
 * Shows the detail of one recipe, chosen by the product_id Intent extra, and lets a logged-in user
 * add it to the cart. When a connection is reported, onCreate POSTs the id and language. The reply
 * fills the title, description, counts and ingredient list, and it appends to the two slide lists
 * that then back the ViewPager adapter. Without a connection, a CustomMessage that cannot be
 * cancelled is shown and nothing is loaded. The add button POSTs product_id and user_id with a
 * bearer token; on status 1 it opens the cart and finishes this activity. A Timer started in
 * onCreate is cancelled in onDestroy.
 */
package com.bridetix.gbli.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.CustomAdapter;
import com.bridetix.gbli.adapter.IndigrientAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceipeProduct extends AppCompatActivity {

    private RecyclerView indigrident_recycler;
    private LinearLayoutManager linearLayoutManager;
    ViewPager viewPager;
    /**
     * Created in onCreate and cancelled in onDestroy, so its background thread does not outlive
     * the activity.
     */
    Timer timer;
    /**
     * Parallel lists for the slider: entry i of slideImage pairs with entry i of slideText, so
     * every add to one is matched by an add to the other. They start empty and are filled only by
     * getReceipeByProductId.
     */
    ArrayList<String> slideImage = new ArrayList<String>();
    ArrayList<String> slideText = new ArrayList<String>();
    private TextView title, detailDescription, time, noOfIndigridents, calorieCount, no0fServings, categoryTxt;
    private ImageView back;
    private LinearLayout addToCard;
    /**
     * Taken from the product_id extra; used by both the detail request and the cart request, and
     * null if the extra is absent.
     */
    private String product_id;
    SessionManager sessionManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipe_product);

        viewPager = findViewById(R.id.view_pager);

        indigrident_recycler = findViewById(R.id.indigrident_recycler);
        title = findViewById(R.id.title);
        detailDescription = findViewById(R.id.detailDescription);
        time = findViewById(R.id.time);
        back = findViewById(R.id.back);
        calorieCount = findViewById(R.id.calorieCount);
        noOfIndigridents = findViewById(R.id.noOfIndigridentsTxt);
        no0fServings = findViewById(R.id.no0fServings);
        addToCard = findViewById(R.id.addToCard);
        categoryTxt = findViewById(R.id.categoryTxt);


        viewPager.setVisibility(View.VISIBLE);

        product_id = getIntent().getStringExtra("product_id");
        sessionManager = new SessionManager(this);

        // Horizontal layout, so the ingredients scroll sideways.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        indigrident_recycler.setLayoutManager(linearLayoutManager);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loading runs only when Utilities.isConnected reports a connection. Otherwise the dialog
        // below stays up, since neither the back key nor a touch outside can dismiss it.
        if (Utilities.isConnected(getApplicationContext())) {
            getReceipeByProductId(product_id);
        } else {
            CustomMessage customMessage = new CustomMessage(ReceipeProduct.this, ReceipeProduct.this, getResources().getString(R.string.internet_msg));
            customMessage.show();
            customMessage.setCancelable(false);
            customMessage.setCanceledOnTouchOutside(false);

        }


        // Periodic slide tick; the posted runnable does not change the page
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own thread, so the runnable is posted to
                // the view pager to run on the UI thread.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {


                    }

                });
            }


        };
        timer = new Timer();
        // First tick after 2000 ms, then one every 3000 ms until cancel is called.
        timer.schedule(timerTask, 2000, 3000);


        addToCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps do nothing without a connection; a logged-out user is sent to login instead
                // of adding to the cart.
                if (Utilities.isConnected(getApplicationContext())) {

                    if (!sessionManager.isLoggedIn()) {
                        AppConfig.goLogin(ReceipeProduct.this);
                    } else {
                        addProducttoCart(product_id);
                    }

                }
            }
        });


    }

    /**
     * POSTs the form fields product_id and user_id with the session token as a bearer
     * Authorization header. Volley calls getParams and getHeaders when it builds the request, so
     * they read the session at that moment.
     */
    private void addProducttoCart(String product_id) {

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue queue = Utilities.oneShotQueue(this);

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/public/api/add-to-cart-recipe-product",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("RecommendProduct", response.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.optString("status");
                            if (status.equals("1")) {

                                // Status 1 counts as success even when errors come back: each
                                // error string is toasted, and the cart screen still opens. For
                                // example, a one-entry error array shows one toast and then
                                // navigates.
                                int errorSize = jsonObj.optJSONArray("error").length();
                                if (errorSize > 0) {
                                    for (int i = 0; i < jsonObj.optJSONArray("error").length(); i++) {
                                        String errorText = jsonObj.optJSONArray("error").optString(i);
                                        Toast.makeText(ReceipeProduct.this, errorText, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                Intent in = new Intent(ReceipeProduct.this, CartViewActivity.class);
                                startActivity(in);
                                finish();


                            } else if (status.equals("0")) {
                                // Status 0 shows the server's own message field.
                                Toast.makeText(ReceipeProduct.this, jsonObj.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any exception during parsing or UI updates is only printed; the
                            // dismiss after it still runs.
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                Log.d("TAGCategory", error.toString());
                // Unlike the detail load, a failed cart request tells the user with the
                // server-error string.
                Toast.makeText(ReceipeProduct.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("product_id", product_id);
                params.put("user_id", sessionManager.getUserId());

                System.out.println("params is " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The form content type matches the url-encoded body that Volley builds from
                // getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                return headers;
            }
        };

        Log.d("jsonObjectRequest02", jsonObjectRequest.toString());
        queue.add(jsonObjectRequest);
    }

    /**
     * POSTs id and language as form fields. On status 1 it fills every detail view and then builds
     * the slider from slideImage and slideText.
     */
    private void getReceipeByProductId(String productId) {

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue queue = Utilities.oneShotQueue(this);

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/public/api/recipe-product-by-id",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("RecommendProduct", response.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.optString("status");
                            if (status.equals("1")) {

                                // associated_product holds the ingredients; its length is shown as
                                // the count even when it is zero, but the adapter is set only when
                                // the array is non-empty.
                                JSONArray indigDientArray = jsonObj.optJSONArray("associated_product");
                                JSONObject receipeObject = jsonObj.optJSONObject("resultset");
                                title.setText(receipeObject.optString("name"));

                                // A non-empty video URL becomes the first slide, ahead of the
                                // thumbnail. A video plus a thumbnail gives two slides; a blank
                                // video gives one. Each slide gets an empty caption.
                                if (!receipeObject.optString("video").isEmpty()) {
                                    slideImage.add(receipeObject.optString("video"));
                                    slideText.add("");
                                }

                                // getString, unlike optString, throws if product_thumbnail is
                                // missing; the catch then skips the remaining views and the
                                // slider.
                                slideImage.add(receipeObject.getString("product_thumbnail"));
                                slideText.add("");


                                detailDescription.setText(receipeObject.optString("description"));

                                if (indigDientArray.length() > 0) {
                                    indigrident_recycler.setAdapter(new IndigrientAdapter(ReceipeProduct.this, indigDientArray));
                                }

                                noOfIndigridents.setText(String.valueOf(indigDientArray.length()));
                                calorieCount.setText(receipeObject.optString("calories"));
                                time.setText(receipeObject.optString("cooking_time"));
                                no0fServings.setText(receipeObject.optString("servings"));
                                // The category name is read from the nested categories object.
                                categoryTxt.setText(receipeObject.optJSONObject("categories").optString("category_name"));


                                // Called last, so the adapter receives both slide lists fully
                                // populated.
                                setSliderViews();


                            } else if (status.equals("0")) {
                                Toast.makeText(ReceipeProduct.this, "Failed", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors here only close the dialog and log; no message is shown to the user.
                progressDialog.dismiss();
                Log.d("TAGCategory", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", productId);
                params.put("language", sessionManager.getLanguageCode());
                System.out.println("params is " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                System.out.println("Header is" + headers);
                return headers;
            }
        };

        Log.d("jsonObjectRequest02", jsonObjectRequest.toString());
        queue.add(jsonObjectRequest);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is assigned in onCreate regardless of connectivity, so it is set by the time this
        // runs.
        timer.cancel();
    }

    /**
     * Hands the shared slide lists to CustomAdapter; called only after a successful detail load.
     */
    private void setSliderViews() {
        viewPager.setAdapter(new CustomAdapter(ReceipeProduct.this, slideImage, slideText));
    }

}
