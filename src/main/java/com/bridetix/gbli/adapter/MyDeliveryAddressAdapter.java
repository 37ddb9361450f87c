/*
 * Shows the user's saved delivery addresses as a list, one row per entry, with an edit icon and a
 * delete icon on each row. Binding turns each address into labelled text lines. Edit copies the
 * tapped address into extras, opens EditAddressActivity and closes the host screen. Delete first
 * checks connectivity, removes the row at once, then sends an asynchronous JSON POST with the
 * session's bearer token through OkHttp. The response callbacks switch to the UI thread, close the
 * progress dialog, and show the server's message as a toast or a modal alert.
 */
package com.bridetix.gbli.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.R;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.model.AddressModel;
import com.bridetix.gbli.view.EditAddressActivity;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDeliveryAddressAdapter extends RecyclerView.Adapter<MyDeliveryAddressAdapter.ViewHolder> {
    /**
     * Needs to be an Activity, not a plain Context, because the adapter starts activities,
     * finishes the host and posts work with runOnUiThread.
     */
    private Activity context;
    /**
     * Kept by reference, not copied, so removeItem also shrinks the caller's list and getItemCount
     * follows that change.
     */
    private List<AddressModel> addressModels;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    AddressModel addressModel;
    /**
     * Supplies the language code and bearer token that go into the delete request.
     */
    SessionManager sessionManager;

    public MyDeliveryAddressAdapter(Activity context, List<AddressModel> addressModels) {
        this.context = context;
        this.addressModels = addressModels;
        this.addressModel = new AddressModel();
        sessionManager = new SessionManager(context);
    }

    @Override
    public MyDeliveryAddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row gets the parent's layout
        // params and RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_address_list_item, parent, false);
        return new MyDeliveryAddressAdapter.ViewHolder(view);
    }

    /**
     * An inner, non-static class, so click handling can reach addressModels, context and
     * removeItem on the enclosing adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView addressType, nameTitle, addressSet, otherField, countryPinCode, phoneNumber;
        LinearLayout ll1;
        ImageView editAddress, deleteItem;

        public ViewHolder(View itemView) {
            super(itemView);
            addressType = itemView.findViewById(R.id.addressType);
            nameTitle = itemView.findViewById(R.id.nameTitle);
            addressSet = itemView.findViewById(R.id.addressSet);
            otherField = itemView.findViewById(R.id.otherField);
            countryPinCode = itemView.findViewById(R.id.countryPinCode);
            phoneNumber = itemView.findViewById(R.id.phoneNumber);
            editAddress = itemView.findViewById(R.id.editAddress);
            deleteItem = itemView.findViewById(R.id.deleteItem);
            ll1 = itemView.findViewById(R.id.ll1);
            // All three views share this holder as listener, and onClick tells them apart by view
            // id.
            ll1.setOnClickListener(this);
            deleteItem.setOnClickListener(this);
            editAddress.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // A row already on its way out (a second quick tap on it) has no adapter position.
            if (this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Clicks on the row itself (ll1) are ignored
            switch (v.getId()) {
                case R.id.editAddress: {
                    // The position is read when the click happens, not stored at bind time, so it
                    // still points at the right entry after earlier rows were removed.
                    String addressId = addressModels.get(this.getAdapterPosition()).getAddressId();
                    String towerId = addressModels.get(this.getAdapterPosition()).getTowerId();
                    String nameTitle = addressModels.get(this.getAdapterPosition()).getNameTitle();
                    String name= addressModels.get(this.getAdapterPosition()).getName();
                    String deliveryContact = addressModels.get(this.getAdapterPosition()).getDeliveryContact();
                    String deliveryTower = addressModels.get(this.getAdapterPosition()).getDeliveryTower();
                    String deliveryAddress1 = addressModels.get(this.getAdapterPosition()).getDeliveryAddress1();
                    String deliveryAddress2 = addressModels.get(this.getAdapterPosition()).getDeliveryAddress2();
                    String deliveryCity = addressModels.get(this.getAdapterPosition()).getDeliveryCity();
                    String deliveryCountry = addressModels.get(this.getAdapterPosition()).getDeliveryCountry();
                    String deliveryZip = addressModels.get(this.getAdapterPosition()).getDeliveryZip();
                    String addressTitle = addressModels.get(this.getAdapterPosition()).getAddressTitle();
                    Log.d("Nikos",addressId+"="+nameTitle+"="+name+"="+deliveryContact+"="+deliveryTower+"="+deliveryAddress1+"="+deliveryAddress2+"="+deliveryCity+"="+deliveryCountry+"="+deliveryZip+"="+addressTitle);
                    // The keys below differ from the getter names, for example deliveryContact
                    // travels as "contactNo" and deliveryZip as "pinCode", so the receiving screen
                    // must read these exact twelve keys.
                    intent.setClass(context, EditAddressActivity.class);
                    intent.putExtra("addressId", addressId);
                    intent.putExtra("towerId", towerId);
                    intent.putExtra("nameTitle", nameTitle);
                    intent.putExtra("name", name);
                    intent.putExtra("contactNo", deliveryContact);
                    intent.putExtra("tower", deliveryTower);
                    intent.putExtra("addressOne", deliveryAddress1);
                    intent.putExtra("addressTwo", deliveryAddress2);
                    intent.putExtra("cityLocality", deliveryCity);
                    intent.putExtra("country", deliveryCountry);
                    intent.putExtra("pinCode", deliveryZip);
                    intent.putExtra("addressTitle", addressTitle);
                    context.startActivity(intent);
                    // The address list screen is finished right after the edit screen starts, so
                    // it is not left on the back stack behind it.
                    context.finish();
                    break;
                }
                case R.id.deleteItem: {
                    // Connectivity is checked before anything is removed, so a tap while offline
                    // leaves the list as it was and only shows the message.
                    if (Utilities.isConnected(context)) {
                        // The id is read before removeItem runs, because the removal shifts later
                        // entries into this position.
                        String addressId = addressModels.get(this.getAdapterPosition()).getAddressId();
                        removeItem(this.getAdapterPosition(), addressId);
                    } else {
                        CustomMessage customMessage = new CustomMessage(
                                context,
                                context,
                                context.getResources().getString(R.string.internet_msg));
                        customMessage.show();
                        // These calls come after show() and still take effect: neither the back
                        // key nor a tap outside can close the message.
                        customMessage.setCancelable(false);
                        customMessage.setCanceledOnTouchOutside(false);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(MyDeliveryAddressAdapter.ViewHolder holder, int position) {
        // Each line is a localized label plus model values joined by string concatenation, so a
        // null field shows as the text "null"; with a label "Type" and a title "Home" this line
        // reads "Type : Home".
        holder.addressType.setText(context.getResources().getString(R.string.delivery_address_type) + " : " + addressModels.get(position).getAddressTitle());
        holder.nameTitle.setText(addressModels.get(position).getNameTitle() + " " + addressModels.get(position).getName());
        // Tower and first address line share one TextView, split by a newline so they show on two
        // lines.
        holder.addressSet.setText(context.getResources().getString(R.string.delivery_address_tower) + " : " + addressModels.get(position).getDeliveryTower() + "\n" + addressModels.get(position).getDeliveryAddress1());
        holder.otherField.setText(addressModels.get(position).getDeliveryAddress2());
        holder.countryPinCode.setText(addressModels.get(position).getDeliveryCountry() + " - " + addressModels.get(position).getDeliveryZip());
        holder.phoneNumber.setText(context.getResources().getString(R.string.delivery_address_contact) + " : " + addressModels.get(position).getDeliveryContact());
    }

    @Override
    public int getItemCount() {
        return addressModels.size();
    }

    /**
     * The entry leaves the list and the screen before the request is sent, so the row disappears
     * without waiting for the server.
     */
    private void removeItem(int position, String addressId) {
        addressModels.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from the removed position onward, since their adapter positions have
        // each moved up by one.
        notifyItemRangeChanged(position, addressModels.size());
        notifyDataSetChanged();
        try {
            // Any exception thrown while building or queueing the request is caught and printed
            // here, so it does not crash the click; network errors come later through onFailure.
            postDeleteAddress(AppConfig.URL_DELETE_ADDRESS, addressId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postDeleteAddress(String url, String addressId) {
        // The request body is {"Address_id": id, "language": code}, with the code taken from the
        // session.
        JSONObject object = new JSONObject();
        String message = null;

        try {
            object.put("Address_id", addressId);
            object.put("language", sessionManager.getLanguageCode());
            message = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cannot be cancelled by the user; only the UI-thread part of onFailure or onResponse
        // dismisses it.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("Petra_DeleteAddress", message);
        // A fresh client is built for each delete, with 30-second connect, write and read
        // timeouts; going past any of them ends in onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        okhttp3.RequestBody body = okhttp3.RequestBody.create(JSON, message);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(url)
                .post(body)
                .build();
        // enqueue runs the call on OkHttp's own threads, so both callbacks move to the UI thread
        // before touching the dialog or showing toasts.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                call.cancel();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips all UI work if the host activity is finishing or already gone, so
                        // nothing is drawn on a window that has been closed.
                        if (context.isFinishing() || context.isDestroyed()) return;
                        Log.d("Petra_DeleteAddress=", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                        Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The body is read fully on the background thread, because string() consumes and
                // closes it; only the finished text is passed to the UI thread.
                final String myResponse = response.body().string();
                Log.d("Petra_DeleteAddress=", myResponse);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context.isFinishing() || context.isDestroyed()) return;
                        dialog.dismiss();
                        JSONObject jsonObjectReceived = null;
                        try {
                            jsonObjectReceived = new JSONObject(myResponse);
                            // A status of "1" counts as success and the server's message becomes a
                            // short toast; any other status shows the message in a modal dialog; a
                            // reply that is not valid JSON, or has no status or message, is
                            // printed as a JSONException, leaving only the closed progress dialog.
                            if (jsonObjectReceived.getString("status").equals("1")) {
                                Toast.makeText(context, jsonObjectReceived.getString("message"), Toast.LENGTH_SHORT).show();

                            } else {
                                Message_Dialog(jsonObjectReceived.getString("message"), context.getString(R.string.cart_ok));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a modal, non-cancelable alert whose only button, labelled with positiveButton, closes
     * it; the host must still be alive when this is called.
     */
    public void Message_Dialog(final String msg, String positiveButton) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positiveButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
