/*
 * onCreate sets up the toolbar, list and checkout button. Only when online does it POST for the
 * cart through JsonPost; offline it shows a message that back or an outside tap cannot close. The
 * reply handler fills cartList, cartIds and the two total strings. The checkout click later reads
 * those fields and writes them to the SessionManager for the screens that follow.
 */
package com.bridetix.gbli.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.CartViewAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.JsonPost;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.model.ProductModel;

import java.util.ArrayList;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's cart with its item count and total. Checkout stores both and the cart ids
 * in the session and goes on to the delivery address.
 */
public class CartViewActivity extends AppCompatActivity {
    RecyclerView cartRecycler;
    TextView totalItemsText, totalPriceText, checkout, emptyCart;
    SessionManager sessionManager;
    /**
     * cartList and cartIds grow side by side, one entry per resultset item, so index i of each
     * belongs to the same cart row.
     */
    ArrayList<ProductModel> cartList = new ArrayList<>();
    ArrayList<String> cartIds = new ArrayList<>();
    /**
     * The raw total strings from the reply, kept for the checkout click.
     */
    String totalItems, totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Set before setSupportActionBar, so the activity label does not replace it.
        toolbar.setTitle(getString(R.string.cart_view_activity));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sessionManager = new SessionManager(this);
        cartRecycler = findViewById(R.id.cartRecycler);
        cartRecycler.setLayoutManager(new LinearLayoutManager(this));
        totalItemsText = findViewById(R.id.cartTotalItems);
        totalPriceText = findViewById(R.id.cartTotalPrice);
        emptyCart = findViewById(R.id.emptyCart);
        checkout = findViewById(R.id.checkout);
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as "items_price": for example, totals "3" and "4500" give "3_4500".
                sessionManager.setTotalItemWithPrice(totalItems + "_" + totalPrice);
                // ArrayList.toString brackets the ids and separates them with ", ": for example,
                // ids "4" and "7" give "[4, 7]".
                sessionManager.setFinalCheckOutList(cartIds.toString());
                startActivity(new Intent(CartViewActivity.this, LocationOneActivity.class));
            }
        });

        if (Utilities.isConnected(getApplicationContext())) {
            getCartList(AppConfig.URL_CART_LIST);
        } else {
            CustomMessage customMessage = new CustomMessage(this, this, getResources().getString(R.string.internet_msg));
            customMessage.show();
            // Set after show(); the flags still govern every later back press and outside touch,
            // so only the OK button closes the message.
            customMessage.setCancelable(false);
            customMessage.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * POSTs user_id and language. Status "1" fills the list and totals and shows checkout; any
     * other status shows the server message in place of the list.
     */
    private void getCartList(String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            // When no user id is stored, getUserId returns null and put removes the key, so the
            // request goes without user_id.
            jsonObject.put("user_id", sessionManager.getUserId());
            jsonObject.put("language", sessionManager.getLanguageCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPost.post(this, url, jsonObject, new JsonPost.Listener() {
            @Override
            public void onReply(JSONObject obj) throws JSONException {
                // optString gives "" for a missing status, so a reply without one takes the else
                // branch.
                if (obj.optString("status").equals("1")) {
                    // getJSONArray throws if resultset is missing or not an array; JsonPost
                    // catches that JSONException, so the screen stays as it was with the dialog
                    // already closed.
                    JSONArray jsonArray = obj.getJSONArray("resultset");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        ProductModel product = new ProductModel();
                        product.setProductName(jobj.optString("product_name"));
                        product.setProductUnit(jobj.optString("product_unit"));
                        product.setProductQuantity(jobj.optString("quantity"));
                        product.setTotalPrice(jobj.optString("total_price"));
                        cartList.add(product);
                        cartIds.add(jobj.optString("cart_id"));
                    }
                    totalItems = obj.optString("total_items");
                    totalPrice = obj.optString("total_price");
                    // Each total fills the single argument of its string resource.
                    totalItemsText.setText(getString(R.string.cart_total_items, totalItems));
                    totalPriceText.setText(getString(R.string.cart_total_price, totalPrice));
                    // The lists are appended to and never cleared, so this relies on getCartList
                    // running once, from onCreate.
                    cartRecycler.setAdapter(new CartViewAdapter(cartList));
                    checkout.setVisibility(View.VISIBLE);
                } else {
                    emptyCart.setText(obj.optString("message"));
                    emptyCart.setVisibility(View.VISIBLE);
                    // With checkout hidden, the click cannot store an empty id list and null
                    // totals.
                    checkout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen, returning to whichever activity
        // lies below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
