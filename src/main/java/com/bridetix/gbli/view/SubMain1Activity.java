/*
 * Loads the child categories of the category id from the launching intent and shows them in a
 * grid. onCreate reads the extras, sets up the toolbar with an up arrow, and wires the search bar.
 * If the connection check passes, it posts the request; otherwise it shows a non-cancelable
 * message and loads nothing. The reply callback appends the parsed rows to categoryArrayList and
 * sets a new SubCategoryAdapter on the grid. The up arrow finishes the activity.
 */
package com.bridetix.gbli.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.auth.FirebaseAuth;
import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.SubCategoryAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.JsonPost;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the child categories of the categoryId extra in a grid, under a toolbar titled with the
 * categoryName extra. The search bar opens SearchActivity.
 */
public class SubMain1Activity extends AppCompatActivity  {
    private static final String TAG = SubMain1Activity.class.getSimpleName();
    ArrayList<CategoryModel> categoryModels;
    GoogleSignInClient mGoogleSignInClient;
    FirebaseAuth mAuth;
    String message;
    List<CategoryModel> categoryArrayList;
    /**
     * Both come from intent extras and are null when the extra is missing.
     */
    String categoryId,CategoryName;
    SessionManager sessionManager;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    ArrayList<String> productList;
    ArrayList<String> slideImage = new ArrayList<>();
    ArrayList<String> slideText = new ArrayList<>();
    LinearLayout search_layout;
    GridView gridView;
    String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_super_market_sub_category);

        // If this extra is absent, the value is null, and putting null into the org.json request
        // later drops the catid key.
        categoryId = getIntent().getStringExtra("categoryId");
        CategoryName = getIntent().getStringExtra("categoryName");
        // true when opened from the home row, false from the home grid; it changes nothing here.
        Log.d(TAG, "categoryId " + categoryId + " isCategoryClicked " + AppConfig.isCategoryClicked);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Set before setSupportActionBar, so the activity label does not replace it.
        toolbar.setTitle(CategoryName);
        setSupportActionBar(toolbar);
        // Right after setSupportActionBar the action bar exists, which makes this call valid; the
        // arrow it shows is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sessionManager = new SessionManager(this);
        // The request callback appends to this list, so it must exist before getSubCategory runs.
        categoryArrayList = new ArrayList<>();

        gridView = findViewById(R.id.gridView);
        search_layout = findViewById(R.id.search_layout);
        search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SubMain1Activity.this, SearchActivity.class));
            }
        });

        // There is no retry path; when offline, the grid stays empty until the activity is
        // reopened.
        if (Utilities.isConnected(getApplicationContext())) {
            getSubCategory(AppConfig.URL_SUB_CATEGORY);
        } else {
            CustomMessage customMessage = new CustomMessage(this, this, getResources().getString(R.string.internet_msg));
            customMessage.show();
            // With cancel and outside-touch dismissal both turned off, the user has to act through
            // the dialog itself.
            customMessage.setCancelable(false);
            customMessage.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * POSTs catid and language. Status "1" fills the grid from resultset; any other status shows
     * the server message as a toast.
     */
    private void getSubCategory(String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("catid", categoryId);
            jsonObject.put("language", sessionManager.getLanguageCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPost.post(this, url, jsonObject, new JsonPost.Listener() {
            @Override
            public void onReply(JSONObject obj) throws JSONException {
                // optString returns an empty string for a missing status, so a reply without one
                // goes to the toast branch. That toast is also empty if there is no message.
                if (obj.optString("status").equals("1")) {
                    // This throws when resultset is missing or not an array; the listener's throws
                    // clause passes the exception up to JsonPost.
                    JSONArray jsonArray = obj.getJSONArray("resultset");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        // Missing fields become empty strings, so a row without a thumbnail still
                        // yields a model.
                        categoryArrayList.add(new CategoryModel(jobj.optString("category_id"),
                                jobj.optString("category_name"), jobj.optString("category_description"),
                                jobj.optString("category_thumbnail"), jobj.optString("category_status")));
                    }
                    // The adapter is set only after every row is added; an empty resultset gives
                    // an empty grid. The parent categoryId goes along with the rows.
                    gridView.setAdapter(new SubCategoryAdapter(SubMain1Activity.this, categoryArrayList, categoryId));
                } else {
                    Toast.makeText(SubMain1Activity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The superclass is still called after finish, so its own handling runs and decides the
        // return value.
        return super.onOptionsItemSelected(item);
    }
}
