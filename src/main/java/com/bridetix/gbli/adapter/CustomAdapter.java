/*
 * Pages through slides, where each slide is either an image loaded by Picasso or, when its URL
 * contains "youtube.com", a WebView with JavaScript enabled. Tapping a page shows a blocking
 * progress dialog and POSTs to AppConfig.URL_SLIDE_SHOW through a Volley queue that is created
 * once and then reused. When the response status is "1", it opens SliderResultsActivity with the
 * text of the tapped slide; any other status shows the server's message in a toast. slideText is
 * indexed with the same positions as slideImage, so it needs at least as many entries.
 */
package com.bridetix.gbli.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bridetix.gbli.R;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.view.SliderResultsActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * The initial empty lists are replaced by the constructor arguments.
     */
    ArrayList<String> slideImage = new ArrayList<>();
    ArrayList<String> slideText = new ArrayList<>();

    /**
     * Set only just before opening SliderResultsActivity, to the text of the tapped slide.
     */
    String product_name_text;

    ArrayList<String> imagesName;
    /**
     * Refers to the same list object as slideImage once the constructor has run, and supplies both
     * the page count and the URL of each page.
     */
    ArrayList<String> imageId;
    /**
     * Starts null and is created on the first tap.
     */
    RequestQueue requestQueue;


    public CustomAdapter(Context mContext, ArrayList<String> slideImage, ArrayList<String> slideText) {
        this.mContext = mContext;
        this.slideImage = slideImage;
        this.slideText = slideText;

        this.imageId = slideImage;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One page for each URL in slideImage; an empty list shows no pages.
        return imageId.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key is the view itself, because instantiateItem returns itemView.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // attachToRoot is false because each branch below adds the view to the container itself.
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position the page was created for.
                getSliderImage(position);
            }
        });

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        WebView webView = itemView.findViewById(R.id.webView);



        // A plain substring test, so any URL that contains "youtube.com" anywhere is shown in the
        // WebView instead of the ImageView.
        if (imageId.get(position).contains("youtube.com")) {
            webView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            webView.setWebViewClient(new WebViewClient() {

                @Override

                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Returning false lets the WebView load links itself rather than passing them
                    // to another app.
                    return false;

                }

            });

            WebSettings webSettings = webView.getSettings();

            // Lets the loaded page run its scripts.
            webSettings.setJavaScriptEnabled(true);

            // Allows media to start without a tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webView.loadUrl(imageId.get(position));
            container.addView(itemView);
        } else {


            // The same slide drawable is used while loading and on failure.
            Picasso.get()
                    .load(imageId.get(position))

                    .placeholder(R.drawable.gbli_slide)
                    .error(R.drawable.gbli_slide)
                    .into(imageView);

            container.addView(itemView);

        }

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Expects the root of pager_item to be a CardView; any other root type would throw
        // ClassCastException here.
        container.removeView((CardView) object);
    }

    private void getSliderImage(int position) {
        // Cannot be cancelled, so it stays on screen until the success or error handler dismisses
        // it.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The first tap creates the request queue that every later tap reuses.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mContext);
        }
        // No form parameters are sent; only the POST to the URL itself.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_SLIDE_SHOW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("TAGSlider", response.toString());

                try {
                    // Dismissed before parsing, so a response that fails to parse still closes the
                    // dialog.
                    progressDialog.dismiss();

                    JSONObject jsonObject = new JSONObject(response);

                    // The status is compared as the string "1"; a missing key throws
                    // JSONException, which is caught below.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("resultset");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject sliderObject = jsonArray.getJSONObject(i);
                        }


                        // The extra comes from the slide list at the tapped position, not from the
                        // server response.
                        product_name_text = slideText.get(position);

                        Intent intent = new Intent(mContext, SliderResultsActivity.class);
                        intent.putExtra("SLIDER_PRODUCT", product_name_text);
                        mContext.startActivity(intent);

                    } else {
                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not valid JSON is printed, and no activity is opened.
                    progressDialog.dismiss();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAGError", error.toString());
                // Network and server errors are logged and only close the dialog.
                progressDialog.dismiss();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds no extra headers.
                Map<String, String> headers = new HashMap<String, String>();

                return headers;
            }
        };
        // Zero retries with the default timeout, so a slow server produces one error callback and
        // the POST is not sent again.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

}
