/*
 * Lists the recipes of one category, whose id, name and image come from the launching Intent's
 * extras. onCreate shows the name and loads the image with Glide, then POSTs cat_id and language.
 * On status 1, the resultset array is handed to ReceipeProductAdapter and shown in a vertical
 * RecyclerView. A progress dialog that cannot be cancelled covers the request; it is closed at the
 * end of the success callback and in the error callback.
 */
package com.bridetix.gbli.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.ReceipeProductAdapter;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceipeProductByCategory extends AppCompatActivity {

    private ImageView back;
    private TextView category_name;
    private RecyclerView productRecycler;
    private ImageView category_image;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Image URL from the categoryImage extra; "~" and ".." are stripped from it before loading.
     */
    private String categoryImage;
    private String categoryName,categoryId;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipe_product_by_category);
        sessionManager=new SessionManager(this);
        back = findViewById(R.id.back);
        productRecycler = findViewById(R.id.productRecycler);
        category_name = findViewById(R.id.category_name);
        category_image = findViewById(R.id.category_image);
        categoryImage=getIntent().getStringExtra("categoryImage");
        categoryId=getIntent().getStringExtra("categoryId");
         categoryName=getIntent().getStringExtra("categoryName");
         category_name.setText(categoryName);


        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        productRecycler.setLayoutManager(linearLayoutManager);


        // A null categoryImage makes replace throw a NullPointerException; it is only logged, and
        // the view is left without a loaded image.
        try {
            // Glide shows dummy_products while loading and on failure, and it first draws a
            // thumbnail at half size.
            Glide.with(this).load(categoryImage.replace("~", "").replace("..", "")).thumbnail(0.5f).apply(new RequestOptions().placeholder(R.drawable.dummy_products).error(R.drawable.dummy_products)).into(category_image);

        } catch (Exception exception) {
            Log.d("Robin_URL", exception.toString());
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Started after the views are bound, because the response writes into productRecycler.
        getListOfProducts(categoryId);
    }

    /**
     * Builds the POST; its form fields come from getParams, which Volley reads when it sends the
     * request.
     */
    private void getListOfProducts(String categoryId) {

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue queue = Utilities.oneShotQueue(this);

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/public/api/recipe-product-by-category",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("RecommendProduct", response.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.optString("status");
                            if (status.equals("1")) {

                                // If resultset is absent, optJSONArray returns null and the
                                // adapter receives that null.
                                JSONArray receipeArray=jsonObj.optJSONArray("resultset");
                                productRecycler.setAdapter(new ReceipeProductAdapter(ReceipeProductByCategory.this,receipeArray));


                            } else if (status.equals("0")) {
                                Toast.makeText(ReceipeProductByCategory.this, "Failed", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Parse or adapter errors are only printed, and the dialog still
                            // closes below.
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures just close the dialog and log, with no message to the user.
                progressDialog.dismiss();
                Log.d("TAGCategory", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("cat_id", categoryId);
                params.put("language", sessionManager.getLanguageCode());
                System.out.println("params is " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // No Authorization header is added, so this listing is requested without the
                // session token.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        Log.d("jsonObjectRequest02", jsonObjectRequest.toString());
        queue.add(jsonObjectRequest);
    }
}
