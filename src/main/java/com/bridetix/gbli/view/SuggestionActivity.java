/*
 * Lets a signed-in user suggest a product by name with a message. `onCreate` wires the toolbar and
 * the submit button, then loads product names from `AppConfig.URL_PRODUCT_LIST` with a Volley POST
 * to feed the name field's autocomplete. Submitting checks that both fields are filled and that
 * the network is up, then `postRequest` sends the suggestion as JSON through OkHttp with the
 * session's bearer token. The server's status decides whether a confirmation alert or a toast with
 * its message is shown.
 */
package com.bridetix.gbli.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bridetix.gbli.R;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.CustomStandardAlert;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionActivity extends AppCompatActivity {

    AutoCompleteTextView name;
    EditText suggestion;
    TextView submitSuggestion;
    /**
     * Starts empty so the autocomplete adapter always has a list, even when the name request fails
     * or returns a non-"1" status.
     */
    ArrayList<String> productList = new ArrayList<>();
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suggession);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.suggestion_activity));
        // Shows the up arrow; `onOptionsItemSelected` finishes the activity when it is pressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        name = (AutoCompleteTextView) findViewById(R.id.name);
        suggestion = (EditText) findViewById(R.id.suggestion);
        submitSuggestion = (TextView) findViewById(R.id.submitSuggestion);

        sessionManager = new SessionManager(this);
        // Loads the names while the user fills the form; the non-cancelable dialog blocks input
        // until Volley responds.
        getProductNameList();

        submitSuggestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With both fields empty, both get an error; otherwise only the first empty one is
                // flagged, so at most one request is attempted per valid tap.
                if (name.getText().length() == 0 && suggestion.getText().length() == 0) {
                    name.setError(getString(R.string.product_name_error));
                    suggestion.setError(getString(R.string.product_suggestion_error));
                } else if (name.getText().length() == 0) {
                    name.setError(getString(R.string.product_name_error));
                } else if (suggestion.getText().length() == 0) {
                    suggestion.setError(getString(R.string.product_suggestion_error));
                } else {
                    // Offline, no request is made and a non-cancelable `CustomMessage` shows the
                    // internet message.
                    if (Utilities.isConnected(getApplicationContext())) {
                        try {
                            postRequest(AppConfig.URL_SUGGESTION);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        String internet = getResources().getString(R.string.internet_msg);
                        CustomMessage customMessage = new CustomMessage(SuggestionActivity.this, SuggestionActivity.this, internet);
                        customMessage.show();
                        customMessage.setCancelable(false);
                        customMessage.setCanceledOnTouchOutside(false);
                    }
                }
            }
        });
    }

    private void getProductNameList() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // A new Volley queue is created on each call; Volley delivers both listeners on the main
        // thread, so views are updated directly.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, AppConfig.URL_PRODUCT_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAGProduct", response.toString());
                try {
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status "1" replaces `productList` with the names from `resultset`; any
                    // other status toasts the server message and leaves the previous list in
                    // place.
                    boolean isSuccess = jsonObject.getString("status").equals("1");
                    if (isSuccess) {
                        productList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("resultset");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            productList.add(object.getString("product_name"));
                        }
                    } else {
                        Toast.makeText(SuggestionActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // The adapter is rebuilt after either branch, and a threshold of 1 makes
                    // suggestions appear after the first typed character.
                    ArrayAdapter adapter = new ArrayAdapter(SuggestionActivity.this, android.R.layout.simple_list_item_1, productList);
                    name.setAdapter(adapter);
                    name.setThreshold(1);
                    name.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAGError", error.toString());
                progressDialog.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + sessionManager.getToken());
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("language", sessionManager.getLanguageCode());
                return params;
            }
        };
        requestQueue.add(request);
    }

    private void postRequest(String postUrl) {
        // Stays null if JSON building throws, and is then logged and sent as is.
        String postBody = null;
        JSONObject jsonObject = new JSONObject();
        try {
            // The suggestion body pairs the user id with the typed product name, the message and
            // the language code.
            jsonObject.put("user_id", sessionManager.getUserId());
            jsonObject.put("suggested_product", name.getText().toString());
            jsonObject.put("message", suggestion.getText().toString());
            jsonObject.put("language", sessionManager.getLanguageCode());

            postBody = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("devuser2", postBody);
        // Per-call client with 30-second connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(LoginActivity.JSON, postBody);
        // Unlike the slider search, this request carries the bearer token from `SessionManager`.
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(postUrl)
                .post(body)
                .build();
        // Callbacks run on an OkHttp worker thread; UI work is posted with `runOnUiThread`.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // A failure only dismisses the dialog and logs; the form keeps its text, so the
                // user can tap submit again.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("devuser_suggestion", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // Read once on the worker thread; the string is then parsed on the UI thread.
                final String myResponse = response.body().string();
                Log.d("devuser_suggestion", myResponse);
                SuggestionActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                            JSONObject root = new JSONObject(myResponse);
                            Log.d("devuser_suggestion", myResponse);
                            String status = root.getString("status");

                            // Status "1" opens a non-cancelable `CustomStandardAlert` with the
                            // server's message and a fixed suggestion text; any other status
                            // toasts the server's message and leaves the form as it is.
                            if (status.equals("1")) {
                                CustomStandardAlert customStandardAlert = new CustomStandardAlert(SuggestionActivity.this, SuggestionActivity.this,
                                        root.getString("message"), getString(R.string.custom_msg_product_suggestion));
                                customStandardAlert.show();
                                customStandardAlert.setCancelable(false);
                                customStandardAlert.setCanceledOnTouchOutside(false);
                            } else {
                                Toast.makeText(SuggestionActivity.this, root.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SuggestionActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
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

    /**
     * Shows a non-cancelable dialog whose button both dismisses it and finishes this activity.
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
}
