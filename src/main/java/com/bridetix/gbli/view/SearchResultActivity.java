/*
 * Runs the product search for the text passed in the "searchText" extra and shows the matches in a
 * grid. On creation, if the device is online, getProductList posts a JSON body (search text, user
 * id, language) with OkHttp and a bearer token. OkHttp calls back on a background thread, so the
 * reply body is read there and all parsing and view updates are posted to the UI thread. Status
 * "1" turns each resultset entry into a ProductModel for ProductAdapter. Status "0" shows a
 * not-found toast and the noProduct image. Message_Dialog is a separate helper that closes the
 * screen once its button is tapped.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.ProductAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.model.ProductModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity {
    GridView gridView;
    ProgressDialog pd;
    SessionManager sessionManager;
    String searchText;
    /**
     * Parsed products are appended here, and the grid adapter is built over this list.
     */
    List<ProductModel> productArrayList;
    ArrayList<ProductModel> productModels;
    /**
     * Reassigned for each product in the parse loop, so every product gets its own slide list, not
     * one shared list.
     */
    ArrayList<String> productSlide;
    ImageView noProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_search_result);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.search_result_activity));
        // The toolbar's up arrow arrives as android.R.id.home and is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /// Initialize ///
        sessionManager = new SessionManager(this);
        pd = new ProgressDialog(this);
        Intent intent = getIntent();
        // Set by SearchActivity from the chosen suggestion or the typed text.
        searchText = intent.getStringExtra("searchText");
        Log.d("Robin", searchText);
        productArrayList = new ArrayList<>();
        productModels = new ArrayList<>();
        /// Casting ///
        gridView = findViewById(R.id.grid_view);
        noProduct=findViewById(R.id.noProduct);
        ///  Check Network ///
        if (Utilities.isConnected(getApplicationContext())) {
            /// Auto Complete search result ///
            getProductList(AppConfig.URL_AUTO_SEARCH_RESULT);
        } else {
            CustomMessage myDialog = new CustomMessage(SearchResultActivity.this, SearchResultActivity.this, getResources().getString(R.string.internet_msg));
            myDialog.show();
            myDialog.setCancelable(false);
            myDialog.setCanceledOnTouchOutside(false);
        }
    }
    /// Auto Complete Search Value ///
    private void getProductList(String urlAutoSearchResult) {
        // Remains null if building the JSON throws; otherwise it holds the serialized request
        // body.
        String json_request = null;
        try {
            JSONObject json = new JSONObject();
            json.put("searchtext", searchText);
            json.put("user_id", sessionManager.getUserId());
            json.put("language", sessionManager.getLanguageCode());
            json_request = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A local non-cancellable dialog covers the request; the failure, success and JSON-error
        // paths each dismiss it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("ProductSearchResult", json_request);
        // Connect, write and read each time out after 30 seconds; a timeout is delivered to
        // onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Uses the JSON media type constant declared on LoginActivity for the request body.
        RequestBody params = RequestBody.create(LoginActivity.JSON, json_request);

        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer "+ sessionManager.getToken())
                .url(urlAutoSearchResult)
                .post(params)
                .build();

        // enqueue returns immediately; both callbacks run on an OkHttp worker thread, which is why
        // each one hops to the UI thread before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                SearchResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("ProductSearchResult", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // string() reads the whole body with blocking I/O, so it is done here on the
                // worker thread, before the hop to the UI thread.
                final String myResponse = response.body().string();
                SearchResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                            JSONObject jObj = new JSONObject(myResponse);
                            Log.d("DanaReyes", myResponse);
                            String status = jObj.getString("status");
                            // Any status other than "1" or "0" only dismisses the dialog and
                            // leaves the screen as it is.
                            if (status.equals("1")) {
                                JSONArray resultset = jObj.getJSONArray("resultset");
                                for (int i = 0; i < resultset.length(); i++) {
                                    ProductModel product = new ProductModel();
                                    JSONObject productObject = resultset.getJSONObject(i);
                                    // Each getString throws if its key is missing, which ends the
                                    // whole loop in the catch below; products added before that
                                    // stay in the list, but the adapter is never set.
                                    product.setProductId(productObject.getString("product_id"));
                                    product.setProductName(productObject.getString("product_name"));
                                    product.setProductDescription(productObject.getString("product_description"));
                                    product.setProductShortDescription(productObject.getString("product_short_description"));
                                    product.setProductQuantity(productObject.getString("product_quantity"));
                                    product.setProductRegularPrice(productObject.getString("product_regular_price"));
                                    product.setProductDiscountPrice(productObject.getString("product_discount_price"));
                                    product.setProductType(productObject.getString("product_type"));
                                    product.setProductDisclaimer(productObject.getString("product_disclaimer"));
                                    product.setProductThumbnail(productObject.getString("product_thumbnail"));
                                    // The gallery has its own try, so a missing product_gallery or
                                    // gallery_thumbnail skips only the slide list and keeps the
                                    // product. For example, a thumbnail plus two gallery entries
                                    // gives a three-item list with the thumbnail first.
                                    try {
                                        productSlide = new ArrayList<>();
                                        productSlide.add(productObject.getString("product_thumbnail"));
                                        JSONArray gallery = productObject.getJSONArray("product_gallery");
                                        for (int j = 0; j < gallery.length(); j++) {
                                            JSONObject productSlideImages = gallery.getJSONObject(j);
                                            productSlide.add(productSlideImages.getString("gallery_thumbnail"));
                                        }
                                        product.setProductSlide(productSlide);
                                    } catch (JSONException ignored) {
                                    }
                                    product.setProductUnit(productObject.getString("product_unit"));
                                    product.setWishFlag(productObject.getString("Wishlistflag"));
                                    product.setCartFlag(productObject.getString("cartflag"));
                                    productArrayList.add(product);
                                }
                                // The adapter is set once, after every entry has been parsed.
                                gridView.setAdapter(new ProductAdapter(SearchResultActivity.this, productArrayList));

                            } else if (status.equals("0")) {
                                Toast.makeText(SearchResultActivity.this, getString(R.string.search_not_found), Toast.LENGTH_SHORT).show();
                                // The noProduct image is made visible only for status "0".
                                noProduct.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            dialog.dismiss();
                            e.printStackTrace();
                            Log.d("TAGJSONException", e.toString());
                        }
                    }

                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen. Other items fall through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /// Message Dialog ///
    public void Message_Dialog(String message, String text) {
        // Shows a non-cancellable alert with a single button. Tapping it dismisses the dialog and
        // closes this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchResultActivity.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();

                    }
                }).show();
    }


}
