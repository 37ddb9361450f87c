/*
 * Fetches and shows a grid of products for the id passed at construction. When the view is created
 * it checks connectivity, then POSTs a JSON body with that id, the session's user id and its
 * language code, along with the session's bearer token, behind a non-cancelable loading dialog.
 * The asynchronous callback moves back to the UI thread and dismisses the dialog. Then it either
 * turns each resultset entry into a ProductModel and hands the list to a ProductAdapter on the
 * grid, or shows the no-product image when status is "0".
 */
package com.bridetix.gbli.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.ProductAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.model.ProductModel;
import com.bridetix.gbli.view.LoginActivity;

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

public class ProductFragment extends Fragment {
    private View view;
    GridView gridView;
    /**
     * Sent as the "id" field of the request body; set only by the constructor.
     */
    String dataID;
    ProgressDialog pd;
    ImageView noProduct;
    SessionManager sessionManager;
    /**
     * Filled while the response is parsed and then given to the adapter. It is recreated empty on
     * each onCreateView, so products from an earlier view do not carry over.
     */
    List<ProductModel> productArrayList;
    ArrayList<ProductModel> productModels;
    /**
     * Reassigned to a new list for each product before it is filled, so each product keeps its own
     * list rather than sharing one.
     */
    ArrayList<String> productSlide;

    public ProductFragment(String dataID) {
        this.dataID = dataID;
    }

    /**
     * The session and the empty lists are built before the request starts, because the response
     * callback reads sessionManager and appends to productArrayList. Without a connection, no
     * request is sent and a non-cancelable message dialog is shown instead, leaving the grid
     * empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pd = new ProgressDialog(getActivity());
        view = inflater.inflate(R.layout.product_fragment, null);

        sessionManager = new SessionManager(getActivity());
        productArrayList = new ArrayList<>();
        productModels = new ArrayList<>();

        gridView = view.findViewById(R.id.grid_view);
        noProduct = view.findViewById(R.id.noProduct);

        boolean connected = Utilities.isConnected(getActivity());
        if (connected) {
            getProductList(AppConfig.URL_SHOW_PRODUCT);
        } else {
            CustomMessage cdd = new CustomMessage(getActivity(), getActivity(), getResources().getString(R.string.internet_msg));
            cdd.show();
            cdd.setCancelable(false);
            cdd.setCanceledOnTouchOutside(false);
        }
        return view;
    }

    /**
     * Builds the body {"id", "user_id", "language"} and sends it asynchronously. The local dialog
     * created here is captured by the callbacks, and they are what close it.
     */
    private void getProductList(String url) {
        String json = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", dataID);
            jsonObject.put("user_id", sessionManager.getUserId());
            jsonObject.put("language", sessionManager.getLanguageCode());
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown before the call is queued. It is dismissed in each callback path that reaches the
        // UI thread while the fragment is still attached. Because it is not cancelable, the user
        // stays on this screen until the request ends.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();

        Log.d("TAGProduct", json);
        // Connect, write and read may each take up to 30 seconds; a timeout ends in onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // The body uses the media type constant from LoginActivity, matching the Content-Type
        // header below.
        RequestBody body = RequestBody.create(LoginActivity.JSON, json);
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(url)
                .post(body)
                .build();

        // The callbacks run off the main thread, so every view and dialog change is posted with
        // runOnUiThread, unless the fragment has left its activity by then.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // Checked here and again inside the Runnable, because the fragment can detach
                // between posting and running. If it is detached, nothing is done and the dialog
                // is left as it is.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        // The failure is only logged and the dialog closed; the grid stays empty
                        // and no message is shown.
                        Log.d("TAGProduct", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read here on the background thread, so the UI thread does no
                // network reading.
                final String myResponse = response.body().string();

                Log.d("TAGProduct=", myResponse);
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        try {
                            dialog.dismiss();
                            JSONObject jsonObject = new JSONObject(myResponse);
                            // Status is compared as a string. "1" parses the resultset and "0"
                            // shows noProduct. Any other value leaves only the dialog dismissed.
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("resultset");
                                // Each entry becomes one ProductModel, appended in order; a
                                // resultset of 3 entries adds 3 models. Every field read with
                                // getString must be present, or the JSONException jumps to the
                                // outer catch. In that case the models added so far stay in the
                                // list but no adapter is set.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ProductModel product = new ProductModel();
                                    JSONObject jobj = jsonArray.getJSONObject(i);
                                    product.setProductId(jobj.getString("product_id"));
                                    product.setProductName(jobj.getString("product_name"));
                                    product.setProductDescription(jobj.getString("product_description"));
                                    product.setProductShortDescription(jobj.getString("product_short_description"));
                                    product.setProductQuantity(jobj.getString("product_quantity"));
                                    product.setProductRegularPrice(jobj.getString("product_regular_price"));
                                    product.setProductDiscountPrice(jobj.getString("product_discount_price"));
                                    product.setProductType(jobj.getString("product_type"));
                                    product.setProductDisclaimer(jobj.getString("product_disclaimer"));
                                    product.setProductThumbnail(jobj.getString("product_thumbnail"));
                                    // optString yields an empty string when category_name is
                                    // missing, so, unlike the getString reads around it, this key
                                    // may be absent without stopping the loop.
                                    product.setCategoryname(jobj.optString("category_name"));
                                    product.setProduct_video(jobj.getString("product_video"));
                                    // Slide order is thumbnail, then video, then each gallery
                                    // thumbnail; a gallery of 2 entries gives a 4-item list. If a
                                    // JSONException occurs here, for example a missing
                                    // product_gallery, setProductSlide is skipped. That product's
                                    // slide list stays null, and parsing of its remaining fields
                                    // continues.
                                    try {
                                        productSlide = new ArrayList<>();
                                        productSlide.add(jobj.getString("product_thumbnail"));
                                        productSlide.add(jobj.getString("product_video"));
                                        JSONArray jsonSlideArray = jobj.getJSONArray("product_gallery");
                                        for (int j = 0; j < jsonSlideArray.length(); j++) {
                                            JSONObject json = jsonSlideArray.getJSONObject(j);
                                            productSlide.add(json.getString("gallery_thumbnail"));
                                        }
                                        product.setProductSlide(productSlide);
                                    } catch (JSONException e) {
                                    }
                                    product.setProductUnit(jobj.getString("product_unit"));
                                    product.setWishFlag(jobj.getString("Wishlistflag"));
                                    product.setCartFlag(jobj.getString("cartflag"));
                                    productArrayList.add(product);
                                }
                                // Finally initializing our adapter
                                gridView.setAdapter(new ProductAdapter(getActivity(), productArrayList));
                            } else if (status.equals("0")) {
                                // The grid gets no adapter in this case.
                                noProduct.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // Reached when the response is not a JSON object, has no status, or an
                            // entry lacks a required key; the error is only logged.
                            dialog.dismiss();
                            e.printStackTrace();
                            Log.d("TAGJSONException", e.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a modal alert with a single button that only closes it. setCancelable(false) means a
     * back press cannot dismiss it. It relies on getActivity(), so the fragment must be attached.
     */
    public void Message_Dialog(String messageText, String okText) {
        new AlertDialog.Builder(getActivity())
                .setMessage(messageText)
                .setCancelable(false)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
