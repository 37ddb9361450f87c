/*
 * Shows a wish list of products in a RecyclerView and sends the row actions to the server. Each
 * bound row fills its texts and thumbnail and wires an add-to-cart button that checks login, stock
 * and connectivity before posting. The ViewHolder's delete button drops the row from the shared
 * list and then posts the wish-list delete. Each posting method builds a JSON body from session
 * values, shows a blocking progress dialog, enqueues an OkHttp call and passes the answer back to
 * the activity's UI thread, where the dialog is dismissed and a toast or dialog shows the server
 * message.
 */
package com.bridetix.gbli.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.bridetix.gbli.R;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.model.ProductModel;

import java.io.IOException;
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

/**
 * Needs an Activity rather than a plain Context because the same object loads images, builds
 * dialogs and receives network results through runOnUiThread.
 */
public class WishViewAdapter extends RecyclerView.Adapter<WishViewAdapter.ViewHolder> {

    /**
     * Same list object the caller passed in; removeItem deletes from it in place, so the caller's
     * list shrinks as well.
     */
    private List<ProductModel> ProductModelm;
    private Activity context;
    /**
     * Media type for every request body built here: JSON encoded as UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Source of the login state, user id, language code and bearer token, read each time a request
     * is built.
     */
    SessionManager sessionManager;
    ProductModel ProductModel;

    public WishViewAdapter(Activity context, List<ProductModel> details) {
        this.context = context;
        ProductModelm = details;
        ProductModel = new ProductModel();
        sessionManager = new SessionManager(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing the
        // parent still lets the row's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wish_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull WishViewAdapter.ViewHolder holder, int position) {
        holder.ProductName.setText(ProductModelm.get(position).getProductName());
        holder.ProductQuantity.setText(ProductModelm.get(position).getProductQuantity());
        holder.ProductUnit.setText(ProductModelm.get(position).getProductUnit());
        // The total price gets a currency suffix, so a total of 2500 shows as "2500 IQD".
        holder.ProductPrice.setText(ProductModelm.get(position).getTotalPrice() + " IQD");

        try {
            // The thumbnail path has every "~" and ".." removed before loading, so "~/img/a.jpg"
            // becomes "/img/a.jpg"; a failure while building the load, such as a null path, is
            // only logged.
            Glide.with(context).load(ProductModelm.get(position).getProductThumbnail().replace("~", "").replace("..", "")).thumbnail(0.5f).into(holder.productImage);
        } catch (Exception e) {
            Log.d("Dorin_URL", e.toString());
        }

        Log.d("TAGDorin", ProductModelm.get(position).getProductName() + "=" + ProductModelm.get(position).getProductQuantity() + "=" + ProductModelm.get(position).getProductUnit() + "=" + ProductModelm.get(position).getProductUnit() + "=" + ProductModelm.get(position).getProductDiscountPrice());

        int quantityLength;
        // The literal string "null" counts as zero stock; any other quantity must be an integer
        // string for parseInt.
        if (ProductModelm.get(position).getProductQuantity().equals("null")) {
            quantityLength = 0;
        } else {
            quantityLength = Integer.parseInt(ProductModelm.get(position).getProductQuantity());
        }
        // The listener keeps the position and stock value from bind time; a click checks login
        // first, then stock, then connectivity, and only the last case sends a request.
        holder.addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product id is read when the button is tapped, from the list entry at the
                // bound position.
                String mProductId = ProductModelm.get(position).getProductId();
                if (!sessionManager.isLoggedIn())
                    AppConfig.goLogin(context);
                else if (quantityLength == 0) {
                    // Zero stock shows the out-of-stock message and sends nothing.
                    CustomMessage customMessage = new CustomMessage(context, context, context.getString(R.string.product_list_out_stock));
                    customMessage.show();
                    customMessage.setCancelable(false);
                    customMessage.setCanceledOnTouchOutside(false);
                } else if (Utilities.isConnected(context)) {
                    try {
                        // The first attempt passes false, so the body carries no "force" key.
                        postRequestAddCart(AppConfig.URL_ADD_TO_CART, mProductId, false);
                        // The icon is swapped right after the call is queued, from the cart flag
                        // the model held, not from the server's answer: a flag of "1" shows
                        // p_cart_one, anything else p_cart_two.
                        if (!"1".equals(ProductModelm.get(position).getCartFlag())) {
                            holder.addToCart.setImageDrawable(context.getResources().getDrawable(R.drawable.p_cart_two));
                        } else {
                            holder.addToCart.setImageDrawable(context.getResources().getDrawable(R.drawable.p_cart_one));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no connection the user only sees the internet message; nothing is
                    // queued.
                    CustomMessage customMessage = new CustomMessage(context, context, context.getResources().getString(R.string.internet_msg));
                    customMessage.show();
                    customMessage.setCancelable(false);
                    customMessage.setCanceledOnTouchOutside(false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the live list, so a row taken out by removeItem stops counting at once.
        return ProductModelm.size();
    }

    private void postWishRequest(final String url, String productId) {
        String reqBody = null;
        JSONObject object = new JSONObject();
        try {

            object.put("user_id", sessionManager.getUserId());
            object.put("product_id", productId);
            object.put("quantity", "1");
            object.put("language", sessionManager.getLanguageCode());
            reqBody = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("TAGDorin", reqBody);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, reqBody);
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context.isFinishing() || context.isDestroyed()) return;
                        Log.d("TAGDorin", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                Log.d("TAGDorin", myResponse);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context.isFinishing() || context.isDestroyed()) return;
                        try {
                            dialog.dismiss();
                            JSONObject object = new JSONObject(myResponse);
                            Log.d("TAGDorin", myResponse);
                            if (object.getString("status").equals("1")) {
                                CustomMessage customMessage = new CustomMessage(context, context, object.getString("message"));
                                customMessage.show();
                                customMessage.setCancelable(false);
                                customMessage.setCanceledOnTouchOutside(false);
                            } else {
                                Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * The row leaves the list and the screen before the delete request is sent, so it stays gone
     * whatever the server answers; the response only chooses the toast.
     */
    private void removeItem(int position, String wishListId) {
        ProductModelm.remove(position);
        // Animates the removal of the single row at the old position.
        notifyItemRemoved(position);
        // Rebinds the rows from the removed position on, so their add-to-cart listeners pick up
        // their new positions; removing row 2 of 5 leaves 4 items and notifies the range starting
        // at 2 with a count of 4.
        notifyItemRangeChanged(position, ProductModelm.size());
        // Rebinds every row as well, on top of the two narrower notifications.
        notifyDataSetChanged();
        Log.d("TAG====", position + "==" + wishListId);
        try {
            // Request failures are reported through the callbacks; this catch only covers errors
            // thrown while the call is being built.
            postWishDelete(AppConfig.URL_WISH_LIST_DELETE, wishListId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a wish-list delete: status "1" shows the fixed removal string, any other status shows
     * the server's message, and an unparsable body shows the server error string.
     */
    private void postWishDelete(final String url, String wishListId) {
        String reqBody = null;
        JSONObject object = new JSONObject();
        try {
            // Only the wish-list id and language code go in the body; the user is identified by
            // the bearer header alone.
            object.put("Wishlist_id", wishListId);
            object.put("language", sessionManager.getLanguageCode());
            reqBody = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog can't be cancelled by the user; only the callbacks dismiss it.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("TAGWish", reqBody);
        // A fresh client is built for each call, with 30-second connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, reqBody);
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(url)
                .post(body)
                .build();

        // enqueue returns at once and runs the callbacks on an OkHttp background thread, which is
        // why every UI step inside is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // After a failure the dialog is closed and the error is only logged; the user gets
                // no message.
                call.cancel();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the activity is finishing or destroyed, its views and dialogs can
                        // no longer be used, so the result is dropped.
                        if (context.isFinishing() || context.isDestroyed()) return;
                        Log.d("TAGWishListDelete", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the background thread because string() reads from the
                // network stream and may block.
                final String myResponse = response.body().string();
                Log.d("TAGWishListDelete", myResponse);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context.isFinishing() || context.isDestroyed()) return;
                        try {
                            dialog.dismiss();
                            JSONObject object = new JSONObject(myResponse);
                            Log.d("TAGWishListDelete", myResponse);
                            // Status is compared as a string, so "1" matches and a numeric 1 also
                            // matches, because getString converts numbers to text.
                            if (object.getString("status").equals("1")) {
                                Toast.makeText(context, context.getString(R.string.wish_list_remove), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * Posts one unit of a product to the cart; flag is true only on the retry started from the
     * confirm dialog.
     */
    private void postRequestAddCart(final String url, String productId, boolean flag) {
        String reqBody = null;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", sessionManager.getUserId());
            object.put("product_id", productId);
            object.put("quantity", "1");
            object.put("language", sessionManager.getLanguageCode());

            // "force" is added only when true, so a first attempt sends four keys and the retry
            // sends five.
            if (flag) {
                object.put("force", flag);
            }

            reqBody = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();

        Log.d("dorin2", reqBody);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // The body is sent with the JSON media type, and the builder also sets an explicit
        // Content-Type header.
        RequestBody body = RequestBody.create(JSON, reqBody);
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context.isFinishing() || context.isDestroyed()) return;
                        Log.d("dorin_product", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body before switching threads, since the stream can be read only
                // once and not on the UI thread.
                final String myResponse = response.body().string();
                Log.d("dorin_product", myResponse);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context.isFinishing() || context.isDestroyed()) return;
                        try {
                            dialog.dismiss();
                            JSONObject object = new JSONObject(myResponse);
                            Log.d("dorin_product", myResponse);
                            // Status "1" only shows the server message; every other status shows
                            // it as well, and "2" or "3" also open a confirm dialog carrying that
                            // message.
                            String status = object.getString("status");
                            if (status.equals("1")) {
                                Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                                String msg = object.getString("message");

                                if (status.equals("2") || status.equals("3")) {

                                    // setContentView comes after show() because AlertDialog
                                    // installs its own layout when first shown, which would
                                    // replace any content set earlier.
                                    final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                    LayoutInflater layoutInflater = context.getLayoutInflater();
                                    // Inflated with a null root since the dialog window becomes
                                    // its parent once the view is set as the content.
                                    View dialogView = layoutInflater.inflate(R.layout.dialog_product, null);
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    TextView appText = dialogView.findViewById(R.id.appText);
                                    appText.setText(msg);
                                    TextView cancelText = dialogView.findViewById(R.id.cancelText);
                                    TextView modeText = dialogView.findViewById(R.id.modeText);

                                    alertDialog.show();
                                    alertDialog.setContentView(dialogView);

                                    // Cancel closes the dialog and sends nothing further.
                                    cancelText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });

                                    // Retry the same add with "force" set
                                    modeText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The retry runs this same method, so its answer goes
                                            // through the same status checks and can open a fresh
                                            // dialog.
                                            postRequestAddCart(AppConfig.URL_ADD_TO_CART, productId, true);
                                            alertDialog.dismiss();
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up the row's views once per holder and sends taps on the row container and on the
     * delete icon to one onClick, which acts only on the delete icon.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView ProductName, ProductQuantity, ProductUnit, ProductPrice;
        ImageView productImage, wishAdd, deleteItem, addToCart;
        LinearLayout ll1;

        public ViewHolder(View itemView) {
            super(itemView);
            addToCart = itemView.findViewById(R.id.addToCart);
            ProductName = itemView.findViewById(R.id.ProductName);
            ProductUnit = itemView.findViewById(R.id.ProductUnit);
            ProductQuantity = itemView.findViewById(R.id.ProductQuantity);
            ProductPrice = itemView.findViewById(R.id.ProductPrice);
            productImage = itemView.findViewById(R.id.productImage);
            wishAdd = itemView.findViewById(R.id.wishAdd);
            deleteItem = itemView.findViewById(R.id.deleteItem);
            ll1 = itemView.findViewById(R.id.ll1);

            ll1.setOnClickListener(this);
            deleteItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row already on its way out (a second quick tap on it) has no adapter position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (view.getId() == R.id.deleteItem) {
                // Connectivity is checked through the Facebook SDK's application context, not the
                // adapter's activity.
                if (Utilities.isConnected(FacebookSdk.getApplicationContext())) {
                    // The wish-list id is read before removeItem runs, because that call deletes
                    // the model at this position.
                    String wishListId = ProductModelm.get(getAdapterPosition()).getWishListId();
                    removeItem(getAdapterPosition(), wishListId);
                } else {
                    CustomMessage customMessage = new CustomMessage(context, context, context.getResources().getString(R.string.internet_msg));
                    customMessage.show();
                    customMessage.setCancelable(false);
                    customMessage.setCanceledOnTouchOutside(false);
                }
            }
        }
    }
}
