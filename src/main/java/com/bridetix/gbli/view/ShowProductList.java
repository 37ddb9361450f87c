/*
 * Lists the products of one category as swipeable tabs, with a bottom bar leading to home,
 * profile, cart and wishlist. onCreate reads the category from the intent and, if a network is
 * present, posts the category id and language with the session token. The reply's resultset fills
 * the parallel name and id lists. callTabLayout then builds one tab per name and hands the ids to
 * ViewPagerAdapter, one page per id. Tabs and pages are kept in step by two listeners that select
 * each other's item, and onClick switches bottom-bar highlights and routes the user, sending them
 * to login first for the screens that need a session.
 */
package com.bridetix.gbli.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.ViewPagerAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class ShowProductList extends AppCompatActivity implements View.OnClickListener {
    String CategoryName, categoryId,activeTab;
    /**
     * Maps each sub-category id to its name; it is filled while parsing the server reply alongside
     * the two lists below.
     */
    HashMap<String, String> tabListMap = new HashMap<String, String>();
    /**
     * Parallel lists: index i of tabList is the label of tab i, and index i of tabListId is the id
     * handed to ViewPagerAdapter for page i.
     */
    ArrayList<String> tabList, tabListId;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    ImageView home, productWish, productCart, productAccount;
    SessionManager sessionManager;
    /**
     * Flags read by the page and tab listeners; while a flag is 0, each listener mirrors its
     * selection onto the other widget.
     */
    int viewpagerFlip = 0, tabFlip = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_product_list);

        Intent intent = getIntent();
        // Extras from the launching screen: categoryId is sent to the server and categoryName
        // becomes the toolbar title.
        categoryId = intent.getStringExtra("categoryId");
        CategoryName = intent.getStringExtra("categoryName");
        Log.d("TAGAlex", categoryId + "=" + CategoryName);
        sessionManager = new SessionManager(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(CategoryName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        home = findViewById(R.id.home);
        productWish = findViewById(R.id.productWish);
        productCart = findViewById(R.id.productCart);
        productAccount = findViewById(R.id.productAccount);
        // All four bottom-bar icons share this activity's onClick, which tells them apart by view
        // id.
        home.setOnClickListener(this);
        productWish.setOnClickListener(this);
        productCart.setOnClickListener(this);
        productAccount.setOnClickListener(this);

        if (Utilities.isConnected(this)) {
            try {
                postProductTab(AppConfig.URL_SHOW_PRODUCT_TAB);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Offline path: a non-cancellable CustomMessage shows internet_msg, and no tabs are
            // built.
            CustomMessage dd = new CustomMessage(this, this, getResources().getString(R.string.internet_msg));
            dd.show();
            dd.setCancelable(false);
            dd.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Posts the category id and the session's language code with a bearer token, blocking the
     * screen with a progress dialog. It builds the tabs only when the reply has status "1".
     */
    private void postProductTab(String url) {

        JSONObject json = new JSONObject();
        String jsonData = null;
        try {
            json.put("catid", categoryId);
            json.put("language", sessionManager.getLanguageCode());
            jsonData = json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();

        Log.d("TAGResponse", jsonData);
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

        // Uses the JSON media type declared on LoginActivity, and the Authorization header carries
        // the token stored in SessionManager.
        RequestBody body = RequestBody.create(LoginActivity.JSON, jsonData);
        final Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(url).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                call.cancel();
                // OkHttp calls back on a background thread, so the dialog is dismissed on the UI
                // thread. On failure no message is shown and no tabs are built.
                ShowProductList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("TAGResponse", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }

            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the background thread because it can be consumed only
                // once. Parsing then happens on the UI thread, where the tab widgets can be
                // touched.
                final String myResponse = response.body().string();
                Log.d("TAGResponse=vin", myResponse);
                ShowProductList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                            JSONObject js1 = new JSONObject(myResponse);
                            String status = js1.getString("status");
                            // Both lists are recreated on every reply before the status check, so
                            // a failed reply leaves them empty rather than null.
                            tabList = new ArrayList<String>();
                            tabListId = new ArrayList<String>();
                            if (status.equals("1")){
                                JSONArray tabArray = js1.getJSONArray("resultset");
                                Log.d("TAGJsonArray", String.valueOf(tabArray.length()));

                                for (int i = 0; i < tabArray.length(); i++) {
                                    // Each element is guarded on its own: if getJSONObject throws,
                                    // it is skipped before anything is added, and optString never
                                    // throws, so the two lists stay the same length and aligned.
                                    try {
                                        JSONObject jsonObj = tabArray.getJSONObject(i);
                                        Log.d("TAG", jsonObj.optString("category_name"));
                                        tabList.add(jsonObj.optString("category_name"));
                                        tabListId.add(jsonObj.optString("category_id"));
                                        tabListMap.put(jsonObj.optString("category_id"), jsonObj.optString("category_name"));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Builds the tabs and pages only after every element has been
                                // read, so ViewPagerAdapter gets the full id list and count.
                                callTabLayout();

                            }else {
                                // A status other than "1" shows the server's message in a
                                // single-button dialog, and no tabs are built.
                                Message_Dialog(js1.getString("message"), getString(R.string.cart_ok));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply or a missing status, resultset or message key ends
                            // here with no message to the user.
                            dialog.dismiss();
                        }

                    }
                });

            }
        });


    }

    /**
     * Adds one tab per name in tabList order, then attaches a ViewPagerAdapter sized to the same
     * list, so tab i and page i refer to the same category id.
     */
    private void callTabLayout() {

        for (int i = 0; i < tabList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabList.get(i)));

            Log.d("TAGAlex", tabList.get(i) + "==" + tabList.size());

            // Set inside the loop, so activeTab becomes "0" only when at least one tab was added.
            activeTab = "0";
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), tabList.size(), tabListId);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to page n selects tab n. The tab listener then calls setCurrentItem(n)
                // on the page already showing, which raises no new page event, so the round trip
                // stops.
                if (viewpagerFlip == 0) {
                    tabLayout.getTabAt(position).select();

                } else {
                    viewpagerFlip = 1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping tab n moves the pager to page n, and the page listener's select on the
                // already-selected tab raises no further selection.
                if (tabFlip == 0) {
                    viewPager.setCurrentItem(tab.getPosition());
                } else {
                    tabFlip = 1;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Shows a non-cancellable alert whose only button just dismisses it; the activity stays open
     * with no tabs.
     */
    public void Message_Dialog(String message, String buttonName) {
        new AlertDialog.Builder(this).setMessage(message)
                .setCancelable(false).setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to preview activity (if there is any)
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // One Intent is reused: each case sets its target class before starting it.
        Intent intent = new Intent();
        switch (view.getId()) {

            // Home highlights its icon, opens HomeActivityNew and finishes this screen, so back
            // does not return here.
            case R.id.home:
                home.setImageDrawable(getResources().getDrawable(R.drawable.home_blue));
                productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_grey));
                productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_grey));
                productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_grey));

                intent.setClass(ShowProductList.this, HomeActivityNew.class);
                startActivity(intent);
                finish();
                break;

            case R.id.productAccount:
                // Profile, cart and wishlist follow the same pattern: without a login,
                // AppConfig.goLogin is called and the icons are left unchanged. Otherwise the
                // chosen icon turns blue, the other three turn grey, and the target opens while
                // this screen stays in the back stack.
                if (!sessionManager.isLoggedIn()) {
                    AppConfig.goLogin(ShowProductList.this);
                } else {
                    productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_blue));
                    productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_grey));
                    productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_grey));
                    home.setImageDrawable(getResources().getDrawable(R.drawable.home_grey));
                    intent.setClass(ShowProductList.this, UserProfile.class);
                    startActivity(intent);
                }
                break;

            case R.id.productCart:
                if (!sessionManager.isLoggedIn()) {
                    AppConfig.goLogin(ShowProductList.this);
                } else {
                    productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_blue));
                    productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_grey));
                    home.setImageDrawable(getResources().getDrawable(R.drawable.home_grey));
                    productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_grey));
                    intent.setClass(ShowProductList.this, CartViewActivity.class);
                    startActivity(intent);
                }
                break;
            // Wishlist: same login gate and highlighting as the profile and cart cases, then
            // WishViewActivity opens.
            case R.id.productWish:

                if (!sessionManager.isLoggedIn()) {
                    AppConfig.goLogin(ShowProductList.this);
                } else {
                    productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_blue));
                    home.setImageDrawable(getResources().getDrawable(R.drawable.home_grey));
                    productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_grey));
                    productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_grey));
                    intent.setClass(ShowProductList.this, WishViewActivity.class);
                    startActivity(intent);
                }
                break;

        }

    }

}
