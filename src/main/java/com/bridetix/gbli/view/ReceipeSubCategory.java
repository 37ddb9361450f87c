/*
 * Shows a grid of recipe subcategories for the category id passed in the launching Intent.
 * onCreate binds the views and the bottom bar, then calls getListOfReceipeSubCateory, which posts
 * a form request behind a blocking progress dialog. When the reply's status is "1", its
 * "resultset" array is handed to ReceipeSubCategoryAdapter for the grid. onClick drives the bottom
 * bar: wishlist, cart and account first require a logged-in session, then highlight the tapped
 * icon and open their screen, while home highlights itself and closes this screen.
 */
package com.bridetix.gbli.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.ReceipeSubCategoryAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceipeSubCategory extends AppCompatActivity implements View.OnClickListener {
    /**
     * The three values come from the launching Intent's extras; categoryId is the one the request
     * sends as catid.
     */
    private String categoryImage, categoryId, categoryName;
    private ImageView back;
    private GridView productGridView;
    /**
     * Bottom-bar icons, which onClick swaps between blue and grey drawables so the tapped one
     * shows as selected.
     */
    ImageView home, productWish, productCart, productAccount;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipe_sub_category);
        // Created before the request and before any tap, because getParams reads the language code
        // from it and onClick reads the login state.
        sessionManager = new SessionManager(this);
        categoryImage = getIntent().getStringExtra("categoryImage");
        categoryId = getIntent().getStringExtra("categoryId");
        categoryName = getIntent().getStringExtra("categoryName");
        back = findViewById(R.id.back);
        productGridView = findViewById(R.id.productGridView);
        home = findViewById(R.id.home);
        productWish = findViewById(R.id.productWish);
        productCart = findViewById(R.id.productCart);
        productAccount = findViewById(R.id.productAccount);
        // The activity itself handles the four bottom-bar taps through onClick, while back has its
        // own listener that only closes the screen.
        home.setOnClickListener(this);
        productWish.setOnClickListener(this);
        productCart.setOnClickListener(this);
        productAccount.setOnClickListener(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The request starts at once, and the grid stays empty until the response arrives.
        getListOfReceipeSubCateory(categoryId, "en");
    }

    /**
     * Posts catid and the session language as form fields. The response listener fills the grid
     * from "resultset" when status is "1" and toasts "Failed" on "0". Both the response and error
     * paths dismiss the dialog.
     */
    private void getListOfReceipeSubCateory(String id, String language) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss the dialog while the request runs; only the
        // two listeners close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // A new Volley queue is built on every call of this method.
        RequestQueue requestQueue = Volley.newRequestQueue(ReceipeSubCategory.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/public/api/ShowRecipesubcategory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("RecommendProduct", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);  // JSON Parsing data
                            String status = jsonObject.optString("status");
                            // Status is compared as a string. Any other value, including a missing
                            // key that optString turns into "", leaves the grid untouched and
                            // shows no message.
                            if (status.equals("1")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("resultset");
                                // The raw JSONArray goes straight to the adapter; if "resultset"
                                // is absent, optJSONArray yields null and the adapter receives
                                // null.
                                ReceipeSubCategoryAdapter productAdapter = new ReceipeSubCategoryAdapter(ReceipeSubCategory.this, jsonArray);
                                productGridView.setAdapter(productAdapter);
                            } else if (status.equals("0")) {
                                Toast.makeText(ReceipeSubCategory.this, "Failed", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Parsing failures, such as a body that is not JSON, are only printed,
                            // and execution falls through so the dialog below still closes.
                            e.printStackTrace();
                        }
                        // Placed after the try/catch so the dialog closes whether parsing
                        // succeeded or threw.
                        progressDialog.dismiss();


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the dialog closes and the error is only logged, with
                // nothing shown to the user.
                progressDialog.dismiss();
                Log.d("TAGCategory", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // Volley form-encodes this map as the request body; the language value is the
                // session's stored code.
                params.put("catid", id);
                params.put("language", sessionManager.getLanguageCode());
                System.out.println("params is " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Declares the form encoding that Volley applies to the getParams map.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        Log.d("jsonObjectRequest02", stringRequest.toString());
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every branch, and its target class is set only in the branch that
        // starts an activity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.productWish:
                // Wishlist, cart and account all need a logged-in session. A logged-out tap goes
                // to login and leaves the icons unchanged.
                if (!sessionManager.isLoggedIn()) {
                    AppConfig.goLogin(ReceipeSubCategory.this);
                } else {
                    productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_blue));
                    home.setImageDrawable(getResources().getDrawable(R.drawable.home_grey));
                    productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_grey));
                    productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_grey));
                    intent.setClass(this, WishViewActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.productCart:
                if (!sessionManager.isLoggedIn()) {
                    AppConfig.goLogin(ReceipeSubCategory.this);
                } else {
                    productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_blue));
                    productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_grey));
                    home.setImageDrawable(getResources().getDrawable(R.drawable.home_grey));
                    productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_grey));
                    intent.setClass(this, CartViewActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.productAccount:
                if (!sessionManager.isLoggedIn()) {
                    AppConfig.goLogin(ReceipeSubCategory.this);
                } else {
                    productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_blue));
                    productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_grey));
                    productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_grey));
                    home.setImageDrawable(getResources().getDrawable(R.drawable.home_grey));
                    intent.setClass(this, UserProfile.class);
                    startActivity(intent);
                }


                break;
            // Home needs no login: it highlights its own icon and then finishes, closing this
            // screen.
            case R.id.home:
                home.setImageDrawable(getResources().getDrawable(R.drawable.home_blue));
                productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_grey));
                productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_grey));
                productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_grey));
                finish();
                break;

        }

    }
}
