/*
 * Shows a product search box that suggests product names as the user types, then hands the chosen
 * text to SearchResultActivity. On creation it forces the soft keyboard open and, if the device is
 * online, loads every suggestion once with a Volley POST that carries the session's bearer token
 * and language code. The reply fills productList, which backs the AutoCompleteTextView's adapter.
 * Picking a suggestion, tapping the search icon, or pressing Enter or Next in the field each start
 * the result screen with a "searchText" extra and finish this activity.
 */
package com.bridetix.gbli.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bridetix.gbli.R;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    ImageView searchClick;
    AutoCompleteTextView productSearch;
    SessionManager sessionManager;
    /**
     * Starts empty and is replaced with a fresh list on each status "1" reply, so an adapter built
     * after any other status is backed by whatever list was there before.
     */
    ArrayList<String> productList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        sessionManager = new SessionManager(this);
        /// Check build version ///
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
            // status bar colour.
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        /// Casting ///
        productSearch = findViewById(R.id.search);
        // The field takes focus before the keyboard is forced open below, so typed keys go
        // straight into the search box.
        productSearch.requestFocus();
        searchClick = findViewById(R.id.searchClick);
        /// Enable Keyboard ///
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the soft keyboard at once on entry, without waiting for the user to
        // tap the field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        /// Check Network ///
        if (Utilities.isConnected(getApplicationContext())) {
            // Suggestions are fetched only when connected; offline, the non-cancellable dialog
            // below is shown and the box offers no suggestions.
            getProductNameList();
        } else {
            String internet_msg = SearchActivity.this.getResources().getString(R.string.internet_msg);
            CustomMessage myDialog = new CustomMessage(SearchActivity.this, SearchActivity.this, internet_msg);
            myDialog.show();
            myDialog.setCancelable(false);
            myDialog.setCanceledOnTouchOutside(false);
        }

        /// On item click ///
        productSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the adapter built over productList, so each one is a
                // product_name string from the server reply.
                String text = (String) parent.getItemAtPosition(position);
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("searchText", text);
                startActivity(intent);
                // Finishing removes the search screen from the back stack, so Back from the
                // results does not return here.
                finish();
            }
        });
        /// On Click search ///
        searchClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty string is rejected; text made only of spaces is passed on
                // as the search text.
                if (productSearch.getText().toString().equals("")) {
                    productSearch.setError(getResources().getText(R.string.search_txt_error));
                } else {
                    Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                    intent.putExtra("searchText", productSearch.getText().toString());
                    startActivity(intent);
                    finish();
                }

            }
        });

        /// On editorAction ///
        productSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // For IME actions the KeyEvent is usually null, hence the null check; either a
                // hardware Enter key or the IME Next action runs the search.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    if (productSearch.getText().toString().equals("")) {
                        productSearch.setError(getResources().getText(R.string.search_txt_error));
                    } else {
                        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                        intent.putExtra("searchText", productSearch.getText().toString());
                        startActivity(intent);
                        finish();
                    }

                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs after the search has started.
                return false;
            }
        });

    }

    /// get Product name list ///
    private void getProductNameList() {
        // A non-cancellable dialog blocks the screen until the reply arrives; the success,
        // JSON-error and network-error paths each dismiss it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Wait..");
        pd.setCancelable(false);
        pd.show();
        // A new request queue is created for each call of this method.
        final RequestQueue queue = Volley.newRequestQueue(this);
        // POST whose form body comes from getParams and whose headers come from getHeaders below.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_PRODUCT_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("TAGProduct", response.toString());
                        try {
                            pd.dismiss();
                            JSONObject jObj = new JSONObject(response);
                            String status = jObj.getString("status");
                            // Only status "1" rebuilds the list from resultset's product_name
                            // values; any other status shows the server's message as a toast and
                            // keeps the old list.
                            if (status.equals("1")) {
                                productList = new ArrayList<>();
                                JSONArray resultset = jObj.getJSONArray("resultset");
                                for (int i = 0; i < resultset.length(); i++) {
                                    JSONObject productSearchName = resultset.getJSONObject(i);
                                    productList.add(productSearchName.getString("product_name"));
                                }

                            } else {
                                Toast.makeText(SearchActivity.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            // The adapter is set in both branches. A threshold of 2 means
                            // suggestions appear once two characters are typed, for example after
                            // "ab" but not after "a".
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(SearchActivity.this,
                                    android.R.layout.simple_list_item_1, productList);
                            productSearch.setAdapter(adapter);
                            productSearch.setThreshold(2);
                            productSearch.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            pd.dismiss();
                        }
                    }


                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the failure is only logged and the dialog
                        // closed; the field works without suggestions.
                        Log.d("TAGError", error.toString());
                        pd.dismiss();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The session token is sent as a bearer token with each product list request.
                headers.put("Authorization", "Bearer " + sessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The language code is sent as a form parameter alongside the request.
                params.put("language", sessionManager.getLanguageCode());
                return params;
            }

        };
        queue.add(stringRequest);
    }
    /// Back pressed ///
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
