/*
 * Fills a grid of product cells from a list of ProductModel entries and wires each cell's taps:
 * the row opens ProductDetail with the product's fields as extras, the cart and wish icons post
 * JSON to server endpoints through OkHttp, and the share label shows a toast. getView builds every
 * cell from the model at its position, and the listeners it creates capture that position and read
 * the list again when tapped. Both network helpers build the same body and bearer header from
 * SessionManager, show a blocking progress dialog, and return to the UI thread through the
 * activity, where a "status" field picks what to show. The cart helper calls itself again with a
 * force flag when the server answers status 2 or 3 and the user confirms.
 */
package com.bridetix.gbli.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bridetix.gbli.R;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.model.ProductModel;
import com.bridetix.gbli.view.ProductDetail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held as an Activity rather than a plain Context because the callbacks below need
     * runOnUiThread, isDestroyed and getLayoutInflater, and the row tap calls startActivity on it.
     */
    private Activity context;
    /**
     * The inflater of this adapter's activity.
     */
    private LayoutInflater inflater = null;
    /**
     * Kept by reference, not copied; getCount, getView and every listener read this same list, and
     * the wish tap writes its flag back into the model stored here.
     */
    private List<ProductModel> product;
    SessionManager sessionManager;
    ProductModel productModel;
    /**
     * Media type given to RequestBody.create for both POST helpers.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Overwritten by each getView call for the row being built; the wish listener reads its own
     * local flag from the model instead of this field.
     */
    String flagWish;
    int countFlagWish = 0;
    String flagCart;

    public ProductAdapter(Activity activity, List<ProductModel> productList) {
        this.context = activity;
        product = productList;
        productModel = new ProductModel();
        // Obtained once from the activity and reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Supplies login state, user id, language code and bearer token to the taps and request
        // bodies below.
        sessionManager = new SessionManager(context);
    }

    @Override
    public int getCount() {
        // getView indexes the same list, so every position it receives is below this size.
        return product.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the ProductModel; code that wants the product must
        // index the list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Left empty; every tap is handled by the per-view listeners set up in getView.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Plain bag of the views found in one inflated cell; it is not stored as a tag, so it lives
     * only for one getView call and its listeners.
     */
    public class Holder {
        RelativeLayout rl;
        TextView productName, unitName, productPrice, discountPrice, productShare;
        ImageView productImg, productCart, productImgOut;
        ImageView productWish;
        View viewcutProduct;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // convertView is not reused, so each call inflates a fresh cell and looks up all its views
        // again; views therefore start from the layout defaults every time.
        final Holder holder = new Holder();
        final View rowView;

        // Inflated without a parent; the grid attaches the returned view itself.
        rowView = inflater.inflate(R.layout.product_gridlayout, null);

        holder.rl = (RelativeLayout) rowView.findViewById(R.id.rl);
        holder.productName = (TextView) rowView.findViewById(R.id.productName);
        holder.unitName = (TextView) rowView.findViewById(R.id.unitName);
        holder.productImg = (ImageView) rowView.findViewById(R.id.productImg);
        holder.productImgOut = (ImageView) rowView.findViewById(R.id.productImgOut);
        holder.productPrice = (TextView) rowView.findViewById(R.id.productPrice);
        holder.discountPrice = (TextView) rowView.findViewById(R.id.discountPrice);
        holder.productCart = (ImageView) rowView.findViewById(R.id.productCart);
        holder.productWish = (ImageView) rowView.findViewById(R.id.productWish);
        holder.productShare = (TextView) rowView.findViewById(R.id.productShare);
        holder.viewcutProduct = (View) rowView.findViewById(R.id.cutProduct);

        holder.productName.setText(product.get(position).getProductName());
        holder.unitName.setText(product.get(position).getProductUnit());
        // Prices are shown as the raw strings from the model with " IQD" appended, without
        // formatting.
        holder.productPrice.setText(product.get(position).getProductRegularPrice() + " IQD");
        holder.discountPrice.setText(product.get(position).getProductDiscountPrice() + " IQD");

        try {
            // The cut line and regular price are shown only when both prices parse as integers and
            // regular is higher: "5000" vs "4000" shows them, "4000" vs "4000" leaves the layout
            // defaults. Non-numeric or null prices throw and are caught below, also leaving the
            // defaults.
            if (Integer.parseInt(product.get(position).getProductRegularPrice()) > Integer.parseInt(product.get(position).getProductDiscountPrice())) {
                holder.viewcutProduct.setVisibility(View.VISIBLE);
                holder.productPrice.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String imgUrl = product.get(position).getProductThumbnail();
            // Every "~" and every ".." is stripped from the thumbnail path, so "~/img/a.png"
            // becomes "/img/a.png". thumbnail(0.5F) has Glide show a half-size version first. A
            // null thumbnail throws here and is only logged.
            String imagePath = imgUrl.replace("~", "").replace("..", "");
            Glide.with(context).load(imagePath).thumbnail(0.5F).into(holder.productImg);
        } catch (Exception e) {
            Log.d("Kestrel_URL", e.toString());
        }

        // The literal text "null" counts as zero stock. Any other text that is not an integer
        // makes parseInt throw, and it is not caught in this method. The value is final so the
        // cart listener can capture it.
        final int quantityLength = product.get(position).getProductQuantity().equals("null") ? 0 : Integer.parseInt(product.get(position).getProductQuantity());
        // Same condition as quantity <= 0: the out-of-stock overlay is shown for zero and for
        // negative stock.
        if (quantityLength == 0 || quantityLength < 0) {
            holder.productImgOut.setVisibility(View.VISIBLE);
        }

        // Flags are strings, and only an exact "1" selects the filled icon; any other value, such
        // as "0" or "", gives the empty icon.
        flagWish = product.get(position).getWishFlag();
        flagCart = product.get(position).getCartFlag();

        Log.d("TAG=+", flagWish + "==" + flagCart);
        if (flagWish.equals("1")) {
            holder.productWish.setImageDrawable(context.getResources().getDrawable(R.drawable.p_wish_two));
            Log.d("TAG++", "red");
        } else {
            holder.productWish.setImageDrawable(context.getResources().getDrawable(R.drawable.p_wish_one));
            Log.d("TAG++", "grey");
        }

        if (flagCart.equals("1")) {
            holder.productCart.setImageDrawable(context.getResources().getDrawable(R.drawable.p_cart_two));
        } else {
            holder.productCart.setImageDrawable(context.getResources().getDrawable(R.drawable.p_cart_one));
        }

        // The listener captures position and reads the list only when tapped, so it sends whatever
        // model is at that index at tap time.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String productId = product.get(position).getProductId();
                String productName = product.get(position).getProductName();
                String productShortDescription = product.get(position).getProductShortDescription();
                String productDescription = product.get(position).getProductDescription();
                String productRegularPrice = product.get(position).getProductRegularPrice();
                String productDiscountPrice = product.get(position).getProductDiscountPrice();
                String productThumbnail = product.get(position).getProductThumbnail();
                String product_video = product.get(position).getProduct_video();
                String productQuantity = product.get(position).getProductQuantity();
                String productUnit = product.get(position).getProductUnit();
                String productDisclaimer = product.get(position).getProductDisclaimer();
                String categoryName = product.get(position).getCategoryname();
                ArrayList<String> pSlide = product.get(position).getProductSlide();
                Log.d("TAGKestrel", "Category Id : " + product.get(position).getProductId()+productQuantity);

                // The extra keys must match the ones ProductDetail reads. Two keys differ from the
                // getter names: "productShortDesc" and "productDbQuantity". The slide list is
                // passed as a Serializable ArrayList.
                Intent intent = new Intent(context, ProductDetail.class);
                intent.putExtra("productId", productId);
                intent.putExtra("productName", productName);
                intent.putExtra("productShortDesc", productShortDescription);
                intent.putExtra("productDescription", productDescription);
                intent.putExtra("productRegularPrice", productRegularPrice);
                intent.putExtra("productDiscountPrice", productDiscountPrice);
                intent.putExtra("productThumbnail", productThumbnail);
                intent.putExtra("productVideo", product_video);
                intent.putExtra("productDbQuantity", productQuantity);
                intent.putExtra("productUnit", productUnit);
                intent.putExtra("productDisclaimer", productDisclaimer);
                intent.putExtra("productSlide", pSlide);
                intent.putExtra("categoryName", categoryName);
                context.startActivity(intent);
            }
        });

        // Checks run in a fixed order: login first, then stock, then connectivity. Only when all
        // three pass does the request go out.
        holder.productCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String productId = product.get(position).getProductId();

                if (!sessionManager.isLoggedIn()) {
                    // Users who are not logged in are sent to login before stock or network state
                    // is looked at.
                    AppConfig.goLogin(context);
                } else if (quantityLength <= 0) {

                    // Zero or negative stock, as the overlay shows, reaches this message.
                    CustomMessage customMessage = new CustomMessage(context, context, context.getString(R.string.product_list_out_stock));
                    customMessage.show();
                    customMessage.setCancelable(false);
                    customMessage.setCanceledOnTouchOutside(false);

                } else {

                    if (Utilities.isConnected(context)) {

                        try {

                            // The request is asynchronous with force off, so the icon change below
                            // happens at once, before any server reply arrives.
                            postRequestAddCart(AppConfig.URL_ADD_TO_CART, productId, false);
                            if (product.get(position).getCartFlag() != "1") {
                                holder.productCart.setImageDrawable(context.getResources().getDrawable(R.drawable.p_cart_two));
                            } else {
                                holder.productCart.setImageDrawable(context.getResources().getDrawable(R.drawable.p_cart_one));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        CustomMessage customMessage = new CustomMessage(context, context, context.getResources().getString(R.string.internet_msg));
                        customMessage.show();
                        customMessage.setCancelable(false);
                        customMessage.setCanceledOnTouchOutside(false);
                    }

                }
            }
        });

        // Has the same login and connectivity checks as the cart tap, but adds an
        // already-in-wishlist check and does not check stock.
        holder.productWish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String productId = product.get(position).getProductId();
                // Read fresh from the model at tap time rather than from the flagWish field, which
                // holds whichever row getView built last.
                String flagWish = product.get(position).getWishFlag();

                if (!sessionManager.isLoggedIn()) {
                    AppConfig.goLogin(context);
                } else if (flagWish.equalsIgnoreCase("1")) {

                    CustomMessage customMessage = new CustomMessage(context, context, context.getString(R.string.product_list_already_add));
                    customMessage.show();
                    customMessage.setCancelable(false);
                    customMessage.setCanceledOnTouchOutside(false);

                } else {

                    if (Utilities.isConnected(context)) {

                        try {
                            if (product.get(position).getWishFlag() != "1") {
                                postRequestWishList(AppConfig.URL_ADD_WISH_LIST, productId);
                                // The model is marked before any reply arrives. A second tap then
                                // reaches the already-added branch, and a later getView draws the
                                // filled heart.
                                product.get(position).setWishFlag("1");
                                holder.productWish.setImageDrawable(context.getResources().getDrawable(R.drawable.p_wish_two));
                            } else {
                                holder.productWish.setImageDrawable(context.getResources().getDrawable(R.drawable.p_wish_one));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        CustomMessage customMessage = new CustomMessage(context, context, context.getResources().getString(R.string.internet_msg));
                        customMessage.show();
                        customMessage.setCancelable(false);
                        customMessage.setCanceledOnTouchOutside(false);
                    }

                }

            }
        });

        holder.productShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Share only shows a fixed toast; nothing is sent.
                Toast.makeText(context, "Share product coming soon..", Toast.LENGTH_SHORT).show();
            }
        });

        return rowView;
    }

    //POST Request for http connection
    private void postRequestWishList(final String postUrl, final String productId) {

        // Stays null only if building the JSON throws below; otherwise it holds the serialized
        // body.
        String postBodyText = null;

        // Body fields: user_id and language from the session, the tapped product_id, and quantity
        // always the string "1".
        JSONObject postData = new JSONObject();
        try {
            postData.put("user_id", sessionManager.getUserId());
            postData.put("product_id", productId);
            postData.put("quantity", "1");
            postData.put("language", sessionManager.getLanguageCode());
            postBodyText = postData.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is dismissed in both onFailure and onResponse, so it cannot outlive the
        // request; once the activity is destroyed, its window is gone and both leave it.
        final ProgressDialog dialog = new ProgressDialog(context);
        // Because the dialog is not cancelable, back press cannot close it; only the callbacks
        // below dismiss it.
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("kestrel2", postBodyText);

        // A new client is built for each call, with a 30-second limit each on connect, write and
        // read.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        RequestBody body = RequestBody.create(JSON, postBodyText);

        // The bearer token is read from the session at send time. X-Requested-With marks the call
        // as an AJAX-style request.
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(postUrl)
                .post(body)
                .build();

        // enqueue runs the call on an OkHttp worker thread. Both callbacks move their UI work to
        // the main thread with runOnUiThread, since dialogs and toasts must be touched there.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The failed call is cancelled before the UI work is posted.
                call.cancel();

                // If we get error response ,then  Stop showing Progress Dialog box
                context.runOnUiThread(new Runnable() {
                    public void run() {

                        // The UI work is skipped when the activity has already been destroyed.
                        if (context.isDestroyed()) return;
                        Log.d("kestrel_product", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read in full on the worker thread. The HTTP status code is not
                // checked, so any reply body goes on to the JSON parse.
                final String myResponse = response.body().string();

                Log.d("kestrel_product", myResponse);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context.isDestroyed()) return;
                        try {
                            dialog.dismiss();
                            JSONObject json = new JSONObject(myResponse);
                            Log.d("kestrel_product", myResponse);

                            // Status "1" and every other value both toast the server's "message".
                            // A missing "status" or "message" key, or a body that is not JSON,
                            // falls into the catch and shows server_error instead.
                            String status = json.getString("status");
                            if (status.equals("1")) {

                                String message = json.getString("message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();


                            } else {
                                String message = json.getString("message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            // The parse failure is printed, and the user only sees the generic
                            // server_error text.
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    //POST Request for http connection
    private void postRequestAddCart(final String postUrl, final String productId, boolean force) {

        // Stays null only if building the JSON throws below; otherwise it holds the serialized
        // body.
        String postBodyText = null;

        JSONObject postData = new JSONObject();
        try {
            postData.put("user_id", sessionManager.getUserId());
            postData.put("product_id", productId);
            postData.put("quantity", "1");
            postData.put("language", sessionManager.getLanguageCode());
            // The "force" key is added only when force is true, as the JSON boolean true; the
            // first attempt from the cart tap sends no force key.
            if (force) {
                postData.put("force", force);
            }
            postBodyText = postData.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same blocking dialog as the wishlist request; only the callbacks below dismiss it.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("kestrel2", postBodyText);

        // A new client per call, with the same 30-second timeouts as the wishlist request.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        RequestBody body = RequestBody.create(JSON, postBodyText);

        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(postUrl)
                .post(body)
                .build();

        // Threading works as in the wishlist request: work moves to the main thread, and nothing
        // runs once the activity is destroyed.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                call.cancel();

                // If we get error response ,then  Stop showing Progress Dialog box
                context.runOnUiThread(new Runnable() {
                    public void run() {

                        if (context.isDestroyed()) return;
                        Log.d("kestrel_product", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read in full on the worker thread, whatever the HTTP status code.
                final String myResponse = response.body().string();

                Log.d("kestrel_product", myResponse);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context.isDestroyed()) return;
                        try {
                            dialog.dismiss();
                            JSONObject json = new JSONObject(myResponse);
                            Log.d("kestrel_product", myResponse);

                            // "1" only toasts the message. "2" and "3" toast the message and then
                            // ask the user to confirm forcing the add. Any other status only
                            // toasts.
                            String status = json.getString("status");
                            if (status.equals("1")) {

                                String message = json.getString("message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                            } else {

                                String message = json.getString("message");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                                // The dialog is built from the dialog_product layout, and the
                                // server message is used as its text.
                                if (status.equals("2")) {
                                    // Ask whether to force adding the product to the cart
                                    final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                    final LayoutInflater layoutInflater = context.getLayoutInflater();
                                    final View dialogView = layoutInflater.inflate(R.layout.dialog_product, null);
                                    alertDialog.setCanceledOnTouchOutside(false);

                                    final TextView appText = dialogView.findViewById(R.id.appText);
                                    final TextView cancelText = dialogView.findViewById(R.id.cancelText);
                                    final TextView modeText = dialogView.findViewById(R.id.modeText);
                                    appText.setText(message);

                                    // show comes before setContentView because AlertDialog sets up
                                    // its own content when first shown, which would replace a view
                                    // set earlier.
                                    alertDialog.show();
                                    alertDialog.setContentView(dialogView);
                                    cancelText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    modeText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Confirming posts again with force true, and the
                                            // reply comes back through this same callback. Trace:
                                            // the first call with force false gets status "2", the
                                            // user taps modeText, and the second body carries
                                            // "force": true. A further 2 or 3 reply would prompt
                                            // again.
                                            postRequestAddCart(AppConfig.URL_ADD_TO_CART, productId, true);
                                            alertDialog.dismiss();
                                        }
                                    });
                                } else if (status.equals("3")) {
                                    // Ask whether to force adding the product to the cart
                                    final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                    final LayoutInflater layoutInflater = context.getLayoutInflater();
                                    final View dialogView = layoutInflater.inflate(R.layout.dialog_product, null);
                                    alertDialog.setCanceledOnTouchOutside(false);

                                    final TextView appText = dialogView.findViewById(R.id.appText);
                                    final TextView cancelText = dialogView.findViewById(R.id.cancelText);
                                    final TextView modeText = dialogView.findViewById(R.id.modeText);
                                    appText.setText(message);

                                    alertDialog.show();
                                    alertDialog.setContentView(dialogView);
                                    cancelText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    modeText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            postRequestAddCart(AppConfig.URL_ADD_TO_CART, productId, true);
                                            alertDialog.dismiss();
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Missing "status" or "message" keys, or a reply that is not JSON, end
                            // here with the generic server_error toast.
                            Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
