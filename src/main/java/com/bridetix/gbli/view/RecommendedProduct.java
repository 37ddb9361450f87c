/*
 * Fetches the signed-in user's recommended products and shows them in a grid. onCreate checks
 * connectivity with Utilities.isConnected; only when connected does it call getRecommentProduct,
 * otherwise a non-cancelable CustomMessage with the internet string is shown. getRecommentProduct
 * posts user_id and language with a bearer token. When the status is "1", it maps each "resultset"
 * entry to a ProductModel, appends it to productArrayList and hands that list to ProductAdapter.
 * On status "0" the noProduct image is shown instead, and both listener paths close the progress
 * dialog.
 */
package com.bridetix.gbli.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.ProductAdapter;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.model.ProductModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedProduct extends AppCompatActivity {
    SessionManager sessionManager;
    ProgressDialog pd;
    GridView gridView;
    /**
     * Filled during a successful response with one ProductModel per resultset entry, then passed
     * to ProductAdapter for the grid.
     */
    List<ProductModel> productArrayList;
    /**
     * noProduct becomes visible only when the server reports status "0".
     */
    ImageView back, noProduct;
    TextView headerTxt;

    ArrayList<ProductModel> productModels;
    /**
     * A fresh list is built for each product in the loop, so every ProductModel keeps its own
     * slide list even though this field is shared.
     */
    ArrayList<String> productSlide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_product);
        pd = new ProgressDialog(this);
        sessionManager = new SessionManager(this);
        productArrayList = new ArrayList<>();
        productModels = new ArrayList<>();
        gridView = findViewById(R.id.grid_view);
        noProduct = findViewById(R.id.noProduct);
        back = findViewById(R.id.back);
        headerTxt = findViewById(R.id.headerTxt);
        headerTxt.setText("Recommended Product");
        back.setOnClickListener(v -> finish());
        // When there is no connection the request is never sent, and the grid stays empty behind
        // the message, which cannot be dismissed by tapping outside or pressing back.
        if (Utilities.isConnected(this)) {
            getRecommentProduct();
        } else {
            CustomMessage customMessage = new CustomMessage(RecommendedProduct.this,RecommendedProduct.this,getResources().getString(R.string.internet_msg));
            customMessage.show();
            customMessage.setCancelable(false);
            customMessage.setCanceledOnTouchOutside(false);
        }

    }

    /**
     * Shows a blocking progress dialog, then posts user_id and language with the session token.
     * The response listener turns the "resultset" entries into ProductModel objects for the grid.
     */
    private void getRecommentProduct() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue requestQueue = Utilities.oneShotQueue(RecommendedProduct.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/public/api/recommended-product",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("RecommendProduct", response.toString());
                        try {
                            pd.dismiss();
                            JSONObject jsonObject = new JSONObject(response);  // JSON Parsing data
                            String status = jsonObject.optString("status");
                            // Only status "1" builds the list and "0" shows noProduct; any other
                            // value, including a missing key read as "", leaves the screen empty.
                            if (status.equals("1")) {
                                // Unlike optJSONArray, getJSONArray throws when "resultset" is
                                // missing, which jumps to the outer catch with no adapter set.
                                JSONArray jsonArray = jsonObject.getJSONArray("resultset");
                                // Missing keys read as "" through optString, so an entry carrying
                                // only product_id still becomes a model with empty fields.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ProductModel productModel = new ProductModel();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    productModel.setProductId(jsonObject1.optString("product_id")); // get productID
                                    productModel.setProductName(jsonObject1.optString("product_name")); // get productName
                                    productModel.setProductDescription(jsonObject1.optString("product_description")); // get product Descrition
                                    productModel.setProductShortDescription(jsonObject1.optString("product_short_description"));
                                    productModel.setProductQuantity(jsonObject1.optString("product_quantity")); // get product Quantity
                                    productModel.setProductRegularPrice(jsonObject1.optString("product_regular_price")); //get product price
                                    productModel.setProductDiscountPrice(jsonObject1.optString("product_discount_price")); //get product sale price
                                    productModel.setProductType(jsonObject1.optString("product_type"));  //get product type
                                    productModel.setProductDisclaimer(jsonObject1.optString("product_disclaimer")); // get product disclaimer
                                    productModel.setProductThumbnail(jsonObject1.optString("product_thumbnail")); // get product thumbnail
                                    productModel.setCategoryname(jsonObject1.optString("category_name"));
                                    productModel.setProduct_video(jsonObject1.optString("product_video"));
                                    // The slide list holds the thumbnail first, the video second,
                                    // then each gallery thumbnail; for example, two gallery
                                    // entries give four items. If product_gallery is missing or
                                    // not an array, getJSONArray throws here, the exception is
                                    // swallowed and this model gets no slide list.
                                    try {
                                        productSlide = new ArrayList<>();
                                        productSlide.add(jsonObject1.optString("product_thumbnail"));
                                        productSlide.add(jsonObject1.optString("product_video"));
                                        JSONArray gallery_images_array = jsonObject1.getJSONArray("product_gallery");
                                        for (int j = 0; j < gallery_images_array.length(); j++) {
                                            JSONObject jsonObject2 = gallery_images_array.getJSONObject(j);
                                            productSlide.add(jsonObject2.optString("gallery_thumbnail"));
                                        }
                                        productModel.setProductSlide(productSlide);
                                    } catch (JSONException e) {
                                    }
                                    // These fields sit after the inner try, so a gallery failure
                                    // does not skip them.
                                    productModel.setProductUnit(jsonObject1.optString("product_unit"));
                                    productModel.setWishFlag(jsonObject1.optString("Wishlistflag")); // get favt response
                                    productModel.setCartFlag(jsonObject1.optString("cartflag"));
                                    productArrayList.add(productModel);

                                }
                                // The adapter is set once, after the loop has processed every
                                // entry.
                                ProductAdapter productAdapter = new ProductAdapter(RecommendedProduct.this, productArrayList);
                                gridView.setAdapter(productAdapter);
                            }
                            else if(status.equals("0")){
                             noProduct.setVisibility(View.VISIBLE);
                            }


                        } catch (JSONException e) {
                            pd.dismiss();
                            // A JSON error inside the loop abandons the remaining entries and
                            // leaves the grid without an adapter, while models already added stay
                            // in productArrayList.
                            e.printStackTrace();
                            Log.d("TAGJSONException", e.toString());
                        }
                        // Placed after the catch so the shown dialog closes whether or not parsing
                        // threw.
                        progressDialog.dismiss();


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so a failed request leaves an empty grid with no
                // message.
                progressDialog.dismiss();
                Log.d("TAGCategory", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // Both values come from the session, and user_id selects whose recommendations the
                // server returns.
                params.put("user_id", sessionManager.getUserId());
                params.put("language", sessionManager.getLanguageCode());
                System.out.println("params is " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // The bearer token comes from the session, and Content-Type matches the
                // form-encoded params.
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                return headers;
            }
        };
        Log.d("jsonObjectRequest02", stringRequest.toString());
        requestQueue.add(stringRequest);
    }
}
