/*
 * Builds the shop's home screen. onCreate binds the views, gives each list a layout manager and
 * routes every tap to onClick. When the device is online it then fetches slider banners and the
 * dashboard lists, and for logged-in users it also shows a greeting, checks the stored token and
 * loads recommended products. getSliderImage sorts banners into three pairs of slide lists that
 * feed three ViewPagers, and one shared Timer advances those pagers every three seconds until
 * onDestroy cancels it. Server replies are parsed as JSON and passed as arrays or model lists to
 * the adapters. A 401 from the session check clears the stored login and returns the user to
 * SignInWithOtp.
 */
package com.bridetix.gbli.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.CategoryAdapter;
import com.bridetix.gbli.adapter.CategoryRecycleAdapter;
import com.bridetix.gbli.adapter.CustomAdapter;
import com.bridetix.gbli.adapter.OfferRecycleAdapter;
import com.bridetix.gbli.adapter.ReceipeRecycleAdapter;
import com.bridetix.gbli.adapter.RecommendationRecyclerAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.model.CategoryModel;
import com.bridetix.gbli.util.ExpandableHeightGridView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every view registered in onCreate is handled by the
 * single switch in onClick.
 */
public class HomeActivityNew extends AppCompatActivity implements View.OnClickListener {
    ImageView home, searchImage;
    private LinearLayout foodCourt, superMarket;

    private RelativeLayout recommendSeeMore, viewAll_Receipe;
    private RecyclerView categoryRecycler, recepieRecycler, recommendationRecycler;
    private RecyclerView offersRecycler;
    private ExpandableHeightGridView productGridView;

    private RecyclerView.LayoutManager layoutManager, receipeLayoutManager, recommenLayoutManager;
    private RecyclerView.LayoutManager horizontallayoutManager;
    private TextView userName;
    private LinearLayout recommendProductLayout;
    ImageView productCart, productWish, productAccount;
    EditText editSearchList;
    SessionManager sessionManager;
    /**
     * Image and text lists work in pairs: entry i of slideImage1 goes with entry i of slideText1,
     * and the same holds for pairs 2 and 3. getSliderImage adds to both lists of a pair in one
     * step. The lists start empty and only grow, and each timer task uses its image list's size as
     * the page count.
     */
    ArrayList<String> slideImage1 = new ArrayList<>();
    ArrayList<String> slideText1 = new ArrayList<>();
    ArrayList<String> slideImage2 = new ArrayList<>();
    ArrayList<String> slideText2 = new ArrayList<>();
    ArrayList<String> slideImage3 = new ArrayList<>();
    ArrayList<String> slideText3 = new ArrayList<>();
    /**
     * view_pager shows slideImage1/slideText1, view_pager1 shows pair 2 and view_pager2 shows pair
     * 3, as wired in setSliderViews.
     */
    ViewPager view_pager, view_pager1, view_pager2;
    /**
     * Created in onCreate and cancelled in onDestroy. One background thread runs all three slider
     * tasks.
     */
    Timer timer;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * categoryArrayList feeds the grid and categoryModels feeds the horizontal category strip.
     * Each dashboard response rebuilds both lists from scratch.
     */
    List<CategoryModel> categoryArrayList;
    private List<CategoryModel> categoryModels;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);
        // Created before any request is queued, because every request header and parameter reads
        // the token, user id or language from it.
        sessionManager = new SessionManager(this);
        foodCourt = findViewById(R.id.foodCourt);
        superMarket = findViewById(R.id.superMarket);
        recommendSeeMore = findViewById(R.id.recommendSeeMore);
        viewAll_Receipe = findViewById(R.id.viewAll_Receipe);
        categoryRecycler = findViewById(R.id.categoryRecycler);
        offersRecycler = findViewById(R.id.offersRecycler);
        productGridView = findViewById(R.id.productGridView);
        recepieRecycler = findViewById(R.id.recepieRecycler);
        recommendationRecycler = findViewById(R.id.recommendationRecycler);
        view_pager2 = findViewById(R.id.view_pager2);

        view_pager1 = findViewById(R.id.view_pager1);
        userName = findViewById(R.id.userName);
        recommendProductLayout = findViewById(R.id.recommendProductLayout);
        view_pager = findViewById(R.id.view_pager);
        productGridView.setExpanded(true);
        shimmerLayout = findViewById(R.id.shimmerLayout);
        productGridView.setNestedScrollingEnabled(true);
        offersRecycler.setNestedScrollingEnabled(false);
        categoryRecycler.setNestedScrollingEnabled(false);
        recepieRecycler.setNestedScrollingEnabled(false);
        recommendationRecycler.setNestedScrollingEnabled(false);

        // Each RecyclerView gets its own LayoutManager instance, because one instance can be
        // attached to only one RecyclerView. Categories and recipes scroll horizontally. Offers
        // and recommendations stack vertically, and the one-argument constructor defaults to
        // vertical.
        horizontallayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        receipeLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recommenLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        layoutManager = new LinearLayoutManager(this);

        categoryRecycler.setLayoutManager(horizontallayoutManager);
        offersRecycler.setLayoutManager(layoutManager);
        recepieRecycler.setLayoutManager(receipeLayoutManager);
        recommendationRecycler.setLayoutManager(recommenLayoutManager);


        searchImage = findViewById(R.id.searchImage);
        editSearchList = findViewById(R.id.editSearchList);

        home = findViewById(R.id.home);
        productWish = findViewById(R.id.productWish);
        productCart = findViewById(R.id.productCart);
        productAccount = findViewById(R.id.productAccount);


        home.setOnClickListener(this);
        productWish.setOnClickListener(this);
        productCart.setOnClickListener(this);
        productAccount.setOnClickListener(this);


        editSearchList.setOnClickListener(this);
        searchImage.setOnClickListener(this);

        superMarket.setOnClickListener(this);
        foodCourt.setOnClickListener(this);
        viewAll_Receipe.setOnClickListener(this);
        recommendSeeMore.setOnClickListener(this);

        // Slider and dashboard requests run only when Utilities reports a connection. The
        // logged-in branch below queues its requests whether or not this check passes.
        if (Utilities.isConnected(getApplicationContext())) {
            getSliderImage();
            getShowDashboard();

        } else {
            // The dialog cannot be dismissed with a tap outside or with the back key
            // (setCancelable(false)), so the user cannot go past it.
            final CustomMessage customMessage = new CustomMessage(this, this, this.getResources().getString(R.string.internet_msg));
            customMessage.show();
            customMessage.setCancelable(false);
            customMessage.setCanceledOnTouchOutside(false);
        }



        // Both branches apply the stored language code to the base context's resources. Guests
        // also lose the recommendation section and the greeting.
        if (!sessionManager.isLoggedIn()) {
            recommendProductLayout.setVisibility(View.GONE);

            // This runs after setContentView and after the dashboard request was built with the
            // language code. Text already inflated keeps its earlier language, and only resources
            // resolved later use this locale. For example, a stored "en" gives
            // Locale.forLanguageTag("en").
            Locale locale = Locale.forLanguageTag(sessionManager.getLanguageCode());
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
            userName.setVisibility(View.GONE);
        } else {
            Locale locale = Locale.forLanguageTag(sessionManager.getLanguageCode());
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
            recommendProductLayout.setVisibility(View.VISIBLE);
            // The greeting uses the stored name directly. A stored name of "Sam" displays as "Hi ,
            // Sam".
            userName.setText("Hi , " + sessionManager.getUserName());
            // checkSession and getRecommentProduct are queued back to back, and neither waits for
            // the other. The recommendation request goes out with the same token even if the
            // session check later finds it expired.
            checkSession();
            getRecommentProduct();

        }
        // Each slider advances one page every 3 seconds; an empty slide list makes the modulo throw, which is ignored
        final TimerTask sliderTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the page change is posted to the
                // pager's UI thread, where view changes must happen.
                view_pager.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // With three slides on page 2, (2 + 1) % 3 = 0, so the pager wraps
                            // back to the first slide.
                            view_pager.setCurrentItem((view_pager.getCurrentItem() + 1) % slideImage1.size());
                        } catch (ArithmeticException ae) {
                        }
                    }
                });
            }
        };

        final TimerTask sliderTask1 = new TimerTask() {
            @Override
            public void run() {
                view_pager1.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same wrap-around as the first slider, but counted over slideImage2
                            // for view_pager1.
                            view_pager1.setCurrentItem((view_pager1.getCurrentItem() + 1) % slideImage2.size());
                        } catch (ArithmeticException ae) {

                        }
                    }
                });
            }
        };


        final TimerTask sliderTask2 = new TimerTask() {
            @Override
            public void run() {
                view_pager2.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same wrap-around, counted over slideImage3 for view_pager2.
                            view_pager2.setCurrentItem((view_pager2.getCurrentItem() + 1) % slideImage3.size());
                        } catch (ArithmeticException ae) {


                        }
                    }
                });
            }
        };


        // Each task first fires 2000 ms after onCreate, then every 3000 ms. Because all three
        // share this Timer's single thread, they fire one after another rather than at the same
        // moment.
        timer = new Timer();
        timer.schedule(sliderTask, 2000, 3000);
        timer.schedule(sliderTask1, 2000, 3000);
        timer.schedule(sliderTask2, 2000, 3000);

    }


    /**
     * Sends a GET to the session endpoint with the bearer token. A success reply is only logged.
     * An HTTP 401 logs the user out, resets the language to English and opens SignInWithOtp.
     */
    private void checkSession() {
        RequestQueue requestQueue = Utilities.oneShotQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, AppConfig.URL_CHECK_SESSION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("AuthRes", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP reply arrived, such as on a timeout or a
                // lost connection. In that case the listener only logs and the user stays logged
                // in.
                Log.d("SessionCheck", error.toString());
                error.printStackTrace();
                JSONObject jsonObject = null;
                try {
                    if (error.networkResponse != null) {
                        // The error body is parsed only to pick up a captcha value. If parsing
                        // fails, jsonObject stays null and the logout below still runs, just
                        // without storing a captcha.
                        jsonObject = new JSONObject(new String(error.networkResponse.data));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Every stored identity field is cleared and the language is reset to "en"
                    // before the sign-in screen opens. finish() drops this activity, so pressing
                    // back from sign-in does not return here.
                    sessionManager.setLogin(false);
                    sessionManager.setLoginType(null);
                    sessionManager.setUserId(null);
                    sessionManager.setUserName(null);
                    sessionManager.setUserEmail(null);
                    sessionManager.setUserPhone(null);
                    sessionManager.setToken(null);
                    sessionManager.setReferCode(null);
                    sessionManager.setLanguageCode("en");
                    if (jsonObject != null) {
                        sessionManager.setCaptcha(jsonObject.optString("captcha"));
                    }
                    Log.d("Captcha", "onErrorResponse: captcha " + sessionManager.getCaptcha());
                    // English is applied at once so that resources resolved after this point, such
                    // as for the sign-in screen, use English rather than the previous language.
                    Locale locale = new Locale("en");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent intent = new Intent(HomeActivityNew.this, SignInWithOtp.class);
                    startActivity(intent);
                    finish();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + sessionManager.getToken());
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Volley calls this on its network thread before the reply reaches the listener.
                // Once the status is checked, the default string parse is returned unchanged.
                Log.d("AuthRes", response.statusCode + "");

                if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    sessionManager.setLogin(false);
                    sessionManager.setLoginType(null);
                    sessionManager.setUserId(null);
                    sessionManager.setUserName(null);
                    sessionManager.setUserEmail(null);
                    sessionManager.setUserPhone(null);
                    sessionManager.setToken(null);
                    sessionManager.setReferCode(null);
                    sessionManager.setLanguageCode("en");

                    Locale locale = new Locale("en");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                    Intent intent = new Intent(HomeActivityNew.this, SignInWithOtp.class);
                    startActivity(intent);
                    finish();
                }

                return super.parseNetworkResponse(response);
            }
        };
        requestQueue.add(request);
    }

    /**
     * Sends user_id and language as form fields and fills the vertical recommendation list. Status
     * "1" with a non-empty resultset sets the adapter, and status "0" shows a toast. Any other
     * status, or an empty array, leaves the list as it was. Any exception while parsing is caught
     * and printed.
     */
    private void getRecommentProduct() {
        RequestQueue queue = Utilities.oneShotQueue(this);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/public/api/recommended-product",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("RecommendProduct", response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.optString("status");
                            if (status.equals("1")) {
                                JSONArray recommenProductArray = jsonObject.optJSONArray("resultset");
                                if (recommenProductArray.length() > 0) {
                                    // The adapter receives the raw JSON array, so each row reads
                                    // its own fields straight from the server objects.
                                    RecommendationRecyclerAdapter recyclerAdapter = new RecommendationRecyclerAdapter(HomeActivityNew.this, recommenProductArray);
                                    recommendationRecycler.setAdapter(recyclerAdapter);
                                }

                            } else if (status.equals("0")) {
                                Toast.makeText(HomeActivityNew.this, "Failed", Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged. No message is shown, and the recommendation section
                // stays visible but empty.
                Log.d("TAGCategory", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley form-encodes this map as the POST body. The language field lets the
                // server localise product text to match the stored language code.
                params.put("user_id", sessionManager.getUserId());
                params.put("language", sessionManager.getLanguageCode());
                System.out.println("params is " + params);
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Authorization", "Bearer " + sessionManager.getToken());
                return params;
            }
        };
        Log.d("jsonObjectRequest02", jsonObjectRequest.toString());
        queue.add(jsonObjectRequest);
    }

    /**
     * Builds a new adapter for each pager over the shared slide lists. It is called once per
     * slider response, after the lists have been filled.
     */
    private void setSliderViews() {
        CustomAdapter adapter = new CustomAdapter(this, slideImage1, slideText1);
        view_pager.setAdapter(adapter);
        CustomAdapter adapter1 = new CustomAdapter(this, slideImage2, slideText2);
        view_pager1.setAdapter(adapter1);
        CustomAdapter adapter2 = new CustomAdapter(this, slideImage3, slideText3);
        view_pager2.setAdapter(adapter2);
    }

    /**
     * POSTs to the slide-show endpoint with the bearer token and sorts the "resultset" entries
     * into the three slide pairs. Only entries whose type is "others" are kept. dashboard_cat then
     * selects the pair, and entries with any other category are dropped.
     */
    private void getSliderImage() {
        RequestQueue queue = Utilities.oneShotQueue(this);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, AppConfig.URL_SLIDE_SHOW,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("TAGSlider", response.toString());
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            // getString throws if "status" is missing. That jumps to the catch
                            // below and skips setSliderViews, so the pagers never get adapters.
                            String status = object.getString("status");
                            if (status.equals("1")) {
                                JSONArray array = object.getJSONArray("resultset");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject itemRes = array.getJSONObject(i);
                                    if (itemRes.optString("type").equals("others")) {
                                        // For example,
                                        // {"type":"others","dashboard_cat":"dashboard2"} adds to
                                        // slideImage2 and slideText2 and appears in view_pager1.
                                        if (itemRes.optString("dashboard_cat").equals("dashboard1")) {
                                            slideImage1.add(itemRes.getString("Slide_image"));
                                            slideText1.add(itemRes.getString("Slide_Text"));
                                        } else if (itemRes.optString("dashboard_cat").equals("dashboard2")) {
                                            slideImage2.add(itemRes.getString("Slide_image"));
                                            slideText2.add(itemRes.getString("Slide_Text"));
                                        } else if (itemRes.optString("dashboard_cat").equals("dashboard3")) {
                                            slideImage3.add(itemRes.getString("Slide_image"));
                                            slideText3.add(itemRes.getString("Slide_Text"));
                                        }


                                    }
                                }
                            } else {
                                // When the status is not "1", the server's message is shown.
                                // setSliderViews still runs afterwards, with whatever the lists
                                // hold.
                                Toast.makeText(HomeActivityNew.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            setSliderViews();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAGError", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + sessionManager.getToken());
                return params;
            }
        };
        // Zero retries means a timed-out request fails once after the default timeout and is not
        // sent again. This also stops a retry from adding the same slides to the lists twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * One Intent is created up front. Navigation cases either replace it or set its target class.
     * The four bottom-bar icons keep a single highlight: the tapped icon turns blue and the other
     * three turn grey.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // Both shortcuts open SubMain1Activity and pass a fixed category id and display name
            // as extras. That screen reads them under the keys "categoryId" and "categoryName".
            case R.id.superMarket:
                intent = new Intent(HomeActivityNew.this, SubMain1Activity.class);
                intent.putExtra("categoryId", "373");
                intent.putExtra("categoryName", "G-bli");
                startActivity(intent);
                break;
            case R.id.foodCourt:
                intent = new Intent(HomeActivityNew.this, SubMain1Activity.class);
                intent.putExtra("categoryId", "377");
                intent.putExtra("categoryName", "Food Court");
                startActivity(intent);
                break;
            case R.id.recommendSeeMore:
                startActivity(new Intent(HomeActivityNew.this, RecommendedProduct.class));
                break;
            case R.id.viewAll_Receipe:
                startActivity(new Intent(HomeActivityNew.this, ReceipeCategoryActivity.class));
                break;
            // Home only re-highlights the icons. It does not navigate, because this activity
            // already is the home screen.
            case R.id.home:
                home.setImageDrawable(getResources().getDrawable(R.drawable.home_blue));
                productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_grey));
                productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_grey));
                productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_grey));
                break;
            case R.id.productCart:
                // Cart, wishlist and account need a login. Guests are sent to AppConfig.goLogin,
                // and the icon colours stay unchanged.
                if (sessionManager.isLoggedIn()) {
                    productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_blue));
                    productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_grey));
                    home.setImageDrawable(getResources().getDrawable(R.drawable.home_grey));
                    productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_grey));
                    intent.setClass(HomeActivityNew.this, CartViewActivity.class);
                    startActivity(intent);
                } else {
                    AppConfig.goLogin(this);
                }

                break;

            case R.id.productWish:
                if (sessionManager.isLoggedIn()) {
                    productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_blue));
                    home.setImageDrawable(getResources().getDrawable(R.drawable.home_grey));
                    productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_grey));
                    productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_grey));
                    intent.setClass(HomeActivityNew.this, WishViewActivity.class);
                    startActivity(intent);
                } else {
                    AppConfig.goLogin(this);
                }

                break;
            case R.id.productAccount:

                if (sessionManager.isLoggedIn()) {
                    productAccount.setImageDrawable(getResources().getDrawable(R.drawable.account_blue));
                    productCart.setImageDrawable(getResources().getDrawable(R.drawable.cart_grey));
                    productWish.setImageDrawable(getResources().getDrawable(R.drawable.wishlist_grey));
                    home.setImageDrawable(getResources().getDrawable(R.drawable.home_grey));
                    intent.setClass(HomeActivityNew.this, ProfileNewActivity.class);
                    startActivity(intent);
                } else {
                    AppConfig.goLogin(this);
                }


                break;
            case R.id.search_view:
                intent.setClass(HomeActivityNew.this, SearchActivity.class);
                startActivity(intent);
                break;

            // The search icon and the search field both open SearchActivity, which handles the
            // search.
            case R.id.searchImage:
                intent.setClass(HomeActivityNew.this, SearchActivity.class);
                startActivity(intent);

                break;
            case R.id.editSearchList:
                intent.setClass(HomeActivityNew.this, SearchActivity.class);
                startActivity(intent);

                break;


        }
    }

    /**
     * Shows the shimmer placeholder, then GETs the dashboard lists in the stored language and
     * fills four sections. dashboard_category feeds the horizontal category strip, and the first
     * offer category's "getchild" array feeds the offers. "category" feeds the grid and
     * "recipe_product" feeds the recipes.
     */
    private void getShowDashboard() {
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        final RequestQueue requestQueue = Utilities.oneShotQueue(HomeActivityNew.this);
        StringRequest request = new StringRequest(Request.Method.GET, "https://203.0.113.10/public/api/dashboard-lists?language=" + sessionManager.getLanguageCode(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("TAGCategory", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    if (status.equals("1")) {

                        JSONArray dashboardArray = jsonObject.optJSONArray("dashboard_category");

                        // A fresh list is made for each response, so a repeated call replaces the
                        // earlier categories instead of adding to them.
                        categoryModels = new ArrayList<>();
                        for (int i = 0; i < dashboardArray.length(); i++) {
                            // optString returns an empty string for a missing key, so incomplete
                            // entries still produce a model with blank fields rather than failing.
                            CategoryModel model = new CategoryModel(dashboardArray.optJSONObject(i).
                                    optString("category_id"),
                                    dashboardArray.optJSONObject(i).
                                            optString("category_name"),
                                    dashboardArray.optJSONObject(i).
                                            optString("category_description"),
                                    dashboardArray.optJSONObject(i).
                                            optString("category_thumbnail"),
                                    dashboardArray.optJSONObject(i).
                                            optString("category_status")
                            );
                            categoryModels.add(model);
                        }
                        CategoryRecycleAdapter recycleAdapter = new CategoryRecycleAdapter(HomeActivityNew.this, categoryModels);
                        categoryRecycler.setAdapter(recycleAdapter);

                        JSONArray offerArray = jsonObject.optJSONArray("dashboard_offer_category");
                        // Only the first offer category is used. Each level is null-checked, so a
                        // missing array or "getchild" key simply leaves offersRecycler without an
                        // adapter.
                        JSONObject offerCategory = offerArray != null ? offerArray.optJSONObject(0) : null;
                        JSONArray getChildArray = offerCategory != null ? offerCategory.optJSONArray("getchild") : null;
                        if (getChildArray != null && getChildArray.length() > 0) {
                            OfferRecycleAdapter offerAdapter = new OfferRecycleAdapter(HomeActivityNew.this, getChildArray);
                            offersRecycler.setAdapter(offerAdapter);
                        }


                        JSONArray categoryArray = jsonObject.optJSONArray("category");
                        categoryArrayList = new ArrayList<>();

                        for (int j = 0; j < categoryArray.length(); j++) {

                            CategoryModel categoryModel = new CategoryModel();
                            Log.d("TAGCategory", String.valueOf(categoryArray.length()));
                            JSONObject categoryObject = categoryArray.optJSONObject(j);
                            categoryModel.setCategoryId(categoryObject.optString("category_id"));
                            categoryModel.setCategoryName(categoryObject.optString("category_name"));
                            // Unlike the id and name above, these three fields use getString,
                            // which throws when a key is missing. That ends the parse at the catch
                            // below, before the grid and recipe adapters are set.
                            categoryModel.setCategoryDescription(categoryObject.getString("category_description"));
                            categoryModel.setCategoryThumbnail(categoryObject.getString("category_thumbnail"));
                            categoryModel.setCategoryStatus(categoryObject.getString("category_status"));

                            categoryArrayList.add(categoryModel);


                        }
                        CategoryAdapter adapter = new CategoryAdapter(HomeActivityNew.this, categoryArrayList);
                        productGridView.setAdapter(adapter);

                        JSONArray recipeProductArray = jsonObject.optJSONArray("recipe_product");
                        // Recipes get an adapter only when the array exists and is non-empty.
                        // Otherwise the recipe strip stays as it was.
                        if (recipeProductArray != null && recipeProductArray.length() > 0) {
                            System.out.println("Receipe list is " + recipeProductArray);
                            ReceipeRecycleAdapter receipeRecycleAdapter = new ReceipeRecycleAdapter(HomeActivityNew.this, recipeProductArray);
                            recepieRecycler.setAdapter(receipeRecycleAdapter);
                        }

                    } else if (status.equals("0")) {
                        Toast.makeText(HomeActivityNew.this, "Failed", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These lines follow the catch, so the shimmer is hidden after a successful parse
                // and after a JSONException alike.
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the placeholder on a network error too, so it does not keep animating over
                // empty sections.
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                Log.d("TAGCategory", error.toString());
            }
        });
        requestQueue.add(request);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes the activities below this one that share its task affinity.
        // Pressing back on the home screen therefore leaves those screens instead of returning to
        // one.
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        // Cancelling discards the three slider tasks and stops the Timer thread. Otherwise it
        // would keep posting page changes to pagers of a destroyed activity.
        timer.cancel();
        super.onDestroy();
    }
}
