/*
 * Shows recipe categories in a grid loaded from the server in the session's language. It also runs
 * a bottom bar whose home icon closes the screen and whose profile, cart and wishlist icons open
 * their screens once the user is logged in. onCreate binds the views and listeners, then starts a
 * single GET whose reply fills the grid through ReceipeCategoryAdapter. A progress dialog that
 * cannot be cancelled covers the request; it is dismissed at the end of the success callback and
 * in the error callback. SessionManager supplies both the language code for the request and the
 * login check used by the bar.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.ReceipeCategoryAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceipeCategoryActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back;
    /**
     * Bottom-bar icons; onClick swaps their drawables so the tapped icon turns blue and the other
     * three turn grey.
     */
    ImageView home, productWish, productCart, productAccount;
    private GridView productGridView;
    /**
     * Created in onCreate before any request, since both the request URL and the bar's login
     * checks read from it.
     */
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipe_category);
        sessionManager = new SessionManager(this);
        back = findViewById(R.id.back);
        productGridView = findViewById(R.id.productGridView);


        home = findViewById(R.id.home);
        productWish = findViewById(R.id.productWish);
        productCart = findViewById(R.id.productCart);
        productAccount = findViewById(R.id.productAccount);
        home.setOnClickListener(this);
        productWish.setOnClickListener(this);
        productCart.setOnClickListener(this);
        productAccount.setOnClickListener(this);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs only after sessionManager is assigned, because the request URL embeds its language
        // code.
        getListOfReceipeCateory();
    }

    /**
     * Sends a GET with the language code as a query parameter, on a queue from
     * Utilities.oneShotQueue; the dialog cannot be cancelled, so the screen stays blocked until
     * one of the two callbacks closes it.
     */
    private void getListOfReceipeCateory() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue queue = Utilities.oneShotQueue(this);

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, "https://203.0.113.10/public/api/showRecipeCategory?language=" + sessionManager.getLanguageCode(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("TAGCategory", response.toString());

                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            String status = jsonObj.optString("status");

                            // Status "1" hands the resultset array to the adapter; if that key is
                            // absent, optJSONArray returns null and the null goes to the adapter.
                            // A status other than "1" or "0" changes nothing on screen.
                            if (status.equals("1")) {
                                productGridView.setAdapter(new ReceipeCategoryAdapter(ReceipeCategoryActivity.this, jsonObj.optJSONArray("resultset")));

                            } else if (status.equals("0")) {
                                Toast.makeText(ReceipeCategoryActivity.this, "Failed", Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            // A body that is not valid JSON lands here; it shows the server-error
                            // string and then falls through to the dismiss below.
                            e.printStackTrace();
                            Toast.makeText(ReceipeCategoryActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }

                        // Reached after either status branch and after a JSONException, so the
                        // dialog closes in all of those cases.
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP failures only close the dialog and log the error; the user sees
                // no message.
                progressDialog.dismiss();
                Log.d("TAGCategory", error.toString());
            }
        });


        queue.add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {

        // One Intent is shared by all branches, but only the logged-in account, cart and wishlist
        // branches give it a target class.
        Intent in = new Intent();

        switch (v.getId()) {


            // Home recolours the icons and then just closes this screen, returning to whatever
            // started it.
            case R.id.home:
                home.setImageDrawable(getResources().getDrawable(R.drawable.home_blue));
                productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_grey));
                productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_grey));
                productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_grey));
                finish();
                break;


            case R.id.productAccount:

                // Logged-out users are sent to login through AppConfig.goLogin and the icons keep
                // their colours; the cart and wishlist branches repeat the same guard.
                if (!sessionManager.isLoggedIn()) {
                    AppConfig.goLogin(ReceipeCategoryActivity.this);
                } else {

                    productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_blue));
                    productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_grey));
                    productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_grey));
                    home.setImageDrawable(getResources().getDrawable(R.drawable.home_grey));
                    in.setClass(ReceipeCategoryActivity.this, UserProfile.class);
                    startActivity(in);

                }
                break;
            case R.id.productCart:

                if (!sessionManager.isLoggedIn()) {
                    AppConfig.goLogin(ReceipeCategoryActivity.this);
                } else {
                    productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_blue));
                    productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_grey));
                    home.setImageDrawable(getResources().getDrawable(R.drawable.home_grey));
                    productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_grey));

                    in.setClass(ReceipeCategoryActivity.this, CartViewActivity.class);
                    startActivity(in);

                }
                break;

            case R.id.productWish:

                if (!sessionManager.isLoggedIn()) {
                    AppConfig.goLogin(ReceipeCategoryActivity.this);
                } else {

                    productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_blue));
                    home.setImageDrawable(getResources().getDrawable(R.drawable.home_grey));
                    productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_grey));
                    productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_grey));
                    in.setClass(ReceipeCategoryActivity.this, WishViewActivity.class);
                    startActivity(in);

                }
                break;
        }

    }

}
