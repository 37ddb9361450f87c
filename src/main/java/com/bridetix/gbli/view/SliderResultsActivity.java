/*
 * Searches products by a slider entry's name and shows the matches in a grid. `onCreate` reads the
 * name from the `SLIDER_PRODUCT` extra and posts it as JSON, together with the session user id, to
 * `AppConfig.URL_SLIDER_RESULT` using OkHttp. The response is read on OkHttp's background thread;
 * parsing and view updates are posted to the UI thread. Each element of `resultset` becomes a
 * `ProductModel` added to `productArrayList`, and the list is then bound to the grid through
 * `ProductAdapter`.
 */
package com.bridetix.gbli.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.ProductAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.model.ProductModel;
import com.bridetix.gbli.retrofit.APIService;
import com.bridetix.gbli.retrofit.ApiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SliderResultsActivity extends AppCompatActivity {

    /**
     * Results accumulate in `productArrayList`, which `onCreate` creates once before the request.
     */
    List<ProductModel> categoryArrayList;
    GridView gridView;
    Button button_test;
    ProgressDialog pd;
    int product_id;
    String product_gallery_thumbnail, product_tumbnail, searchText, product_description, product_name;
    /**
     * Reassigned for each parsed product and handed to that product's model.
     */
    ArrayList<String> productSlide;
    List<ProductModel> productArrayList;
    SessionManager sessionManager;
    ImageView noProduct;
    private APIService mAPIService;
    String slider_product_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_results);
        noProduct = (ImageView) findViewById(R.id.noProduct);
        gridView = findViewById(R.id.grid_view_Slider_items);
        productArrayList = new ArrayList<>();
        sessionManager = new SessionManager(this);
        // Search text sent to the server; it comes only from the launching intent.
        slider_product_name = getIntent().getStringExtra("SLIDER_PRODUCT");
        mAPIService = ApiUtils.getAPIService1();
        getProductList(AppConfig.URL_SLIDER_RESULT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a non-cancelable dialog whose single button dismisses the dialog and also closes this
     * activity.
     */
    public void Message_Dialog(String message, String Button_Name) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(Button_Name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .show();
    }

    private void getProductList(String url) {

        // If building the JSON throws, `postBody` stays null and is still logged and used as the
        // request body below.
        String postBody = null;
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends an empty token field and searches by the slider product name.
            jsonObject.put("Token", "");
            jsonObject.put("searchtext", slider_product_name);
            jsonObject.put("user_id", sessionManager.getUserId());

            postBody = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is not cancelable, so the user waits until a callback dismisses it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("ProductSearchResult", postBody);
        // A new client is built per call, with 30-second connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Reuses `LoginActivity`'s JSON media type for the body.
        RequestBody body = RequestBody.create(LoginActivity.JSON, postBody);

        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .url(url)
                .post(body)
                .build();
        // `enqueue` runs the call off the main thread, so each callback hops back with
        // `runOnUiThread` before touching the dialog or views.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // On failure the dialog is only dismissed and the error logged; the grid stays
                // empty.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("ProductSearchResult", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {

                // The body is read here, on the background thread, because it can be consumed only
                // once and network reads are not allowed on the UI thread.
                final String myResponse = response.body().string();

                SliderResultsActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                            JSONObject jsonObject = new JSONObject(myResponse);
                            Log.d("JaneRoe", myResponse);
                            // Status "1" fills the grid, "0" shows the not-found toast and image,
                            // and any other value only dismisses the dialog.
                            String status = jsonObject.getString("status");

                            if (status.equals("1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("resultset");
                                // Every field is read with `getString`, so a missing key in any
                                // item jumps to the outer catch; items parsed before it stay in
                                // the list, but the grid gets no adapter.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    ProductModel productModel = new ProductModel();

                                    JSONObject productObject = jsonArray.getJSONObject(i);

                                    productModel.setProductId(productObject.getString("product_id"));

                                    productModel.setProductName(productObject.getString("product_name"));

                                    productModel.setProductDescription(productObject.getString("product_description"));

                                    productModel.setProductShortDescription(productObject.getString("product_short_description"));

                                    productModel.setProductQuantity(productObject.getString("product_quantity"));

                                    productModel.setProductRegularPrice(productObject.getString("product_regular_price"));

                                    productModel.setProductDiscountPrice(productObject.getString("product_discount_price"));

                                    productModel.setProductType(productObject.getString("product_type"));

                                    productModel.setProductDisclaimer(productObject.getString("product_disclaimer"));

                                    productModel.setProductThumbnail(productObject.getString("product_thumbnail"));

                                    productModel.setProduct_video(productObject.getString("product_video"));
                                    // The slide list is the thumbnail, then the video, then each
                                    // gallery thumbnail in order; for example, two gallery entries
                                    // give three images plus the video, four entries in all.
                                    try {

                                        productSlide = new ArrayList<>();

                                        productSlide.add(productObject.getString("product_thumbnail"));
                                        productSlide.add(productObject.getString("product_video"));

                                        JSONArray jsonSlide = productObject.getJSONArray("product_gallery");

                                        for (int j = 0; j < jsonSlide.length(); j++) {

                                            JSONObject jsonObjectSlide = jsonSlide.getJSONObject(j);

                                            productSlide.add(jsonObjectSlide.getString("gallery_thumbnail"));
                                        }

                                        // Reached only if `product_gallery` parsed; otherwise the
                                        // inner catch skips setting slides and parsing continues
                                        // with the unit field.
                                        productModel.setProductSlide(productSlide);

                                    } catch (JSONException e) {
                                    }

                                    productModel.setProductUnit(productObject.getString("product_unit"));

                                    productModel.setWishFlag(productObject.getString("Wishlistflag"));

                                    productModel.setCartFlag(productObject.getString("cartflag"));

                                    productArrayList.add(productModel);
                                }

                                // The adapter is created once, after the whole array has been
                                // parsed.
                                gridView.setAdapter(new ProductAdapter(SliderResultsActivity.this, productArrayList));

                            } else if (status.equals("0")) {
                                Toast.makeText(SliderResultsActivity.this, getString(R.string.search_not_found), Toast.LENGTH_SHORT).show();
                                noProduct.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            dialog.dismiss();
                            e.printStackTrace();
                            Log.d("TAGJSONException", e.toString());
                            Toast.makeText(SliderResultsActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
