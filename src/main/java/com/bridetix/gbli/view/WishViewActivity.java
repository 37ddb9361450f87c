/*
 * Lists the signed-in user's wishlist once per creation. When the device is online, getWishList
 * posts the user id and language through JsonPost, turns each resultset entry into a ProductModel
 * and hands the whole list to one WishViewAdapter. Offline, a non-cancelable message is shown and
 * no request is sent. A reply whose status is not "1" puts the server's message in emptyWish
 * instead of a list.
 */
package com.bridetix.gbli.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.WishViewAdapter;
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
 * The signed-in user's wishlist. Its rows add to the cart or delete themselves (WishViewAdapter).
 */
public class WishViewActivity extends AppCompatActivity {
    RecyclerView wishRecycler;
    TextView emptyWish;
    SessionManager sessionManager;
    /**
     * Appended to by the reply and never cleared; it holds one load's rows because getWishList
     * runs only from onCreate.
     */
    ArrayList<ProductModel> wishList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Set before setSupportActionBar, so the activity label does not replace it.
        toolbar.setTitle(getString(R.string.wish_view_activity));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sessionManager = new SessionManager(this);
        wishRecycler = findViewById(R.id.wishRecycler);
        // The layout manager is in place before the adapter arrives, so the recycler can render as
        // soon as the reply calls setAdapter.
        wishRecycler.setLayoutManager(new LinearLayoutManager(this));
        emptyWish = findViewById(R.id.emptyWish);

        // Offline, emptyWish stays hidden and the recycler gets no adapter, so the screen stays
        // blank behind the message until it is reopened.
        if (Utilities.isConnected(getApplicationContext())) {
            getWishList(AppConfig.URL_WISH_LIST);
        } else {
            CustomMessage customMessage = new CustomMessage(this, this, getResources().getString(R.string.internet_msg));
            customMessage.show();
            customMessage.setCancelable(false);
            customMessage.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * POSTs user_id and language. Status "1" fills the list; any other status shows the server
     * message in place of the list.
     */
    private void getWishList(String url) {
        // A null user id or language code removes that key from the object rather than storing
        // null, so the server then sees the field missing.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", sessionManager.getUserId());
            jsonObject.put("language", sessionManager.getLanguageCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPost.post(this, url, jsonObject, new JsonPost.Listener() {
            @Override
            public void onReply(JSONObject obj) throws JSONException {
                // optString gives "" for a missing status, so a reply without one takes the
                // message branch instead of throwing.
                if (obj.optString("status").equals("1")) {
                    // getJSONArray throws when resultset is missing or is not an array; onReply
                    // passes that on to JsonPost rather than showing anything here.
                    JSONArray jsonArray = obj.getJSONArray("resultset");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        ProductModel product = new ProductModel();
                        // Each optString yields "" for an absent key and the text "null" for a
                        // JSON null, so the adapter only ever gets strings, never Java null.
                        product.setWishListId(jobj.optString("wishlist_id"));
                        product.setProductId(jobj.optString("product_id"));
                        product.setProductName(jobj.optString("product_name"));
                        product.setProductUnit(jobj.optString("product_unit"));
                        product.setProductThumbnail(jobj.optString("product_thumbnail"));
                        // Stock; "null" reads as out of stock in the adapter.
                        product.setProductQuantity(jobj.optString("product_quantity"));
                        product.setProductDiscountPrice(jobj.optString("product_discount_price"));
                        // The row's shown price.
                        product.setTotalPrice(jobj.optString("product_discount_price"));
                        product.setCartFlag(jobj.optString("cartflag"));
                        wishList.add(product);
                    }
                    // Set once, after the loop, with all rows; a status "1" reply with an empty
                    // resultset shows an empty list and keeps emptyWish hidden.
                    wishRecycler.setAdapter(new WishViewAdapter(WishViewActivity.this, wishList));
                } else {
                    // emptyWish is shown only from this branch, and its text is whatever message
                    // the server sent, or "" if there is none.
                    emptyWish.setText(obj.optString("message"));
                    emptyWish.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
