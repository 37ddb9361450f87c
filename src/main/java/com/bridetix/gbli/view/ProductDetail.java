/*
 * Shows one product whose fields arrive as Intent extras, and lets a logged-in user add it to the
 * server-side cart. onCreate reads the extras, fills the text views, builds the image slider with
 * one dot per page, and bounds a plus/minus quantity stepper by the stock count. The add-to-cart
 * button posts the stepper's text through postRequestAddCart. A success there triggers
 * postCartCount, which rewrites the cart badge. The stepper value lives in both count and the
 * ProductQuantity text, and setSliderViews must fill dots and dotscount before the page listener
 * can recolour them.
 */
package com.bridetix.gbli.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.ProductSlideCAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.util.UniversalImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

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

public class ProductDetail extends AppCompatActivity {
    Spinner quantity;
    TextView shortDescription,regularPrice,discountPrice,detailDescription,detailDisclaimer;
    TextView totalCartCount;
    /**
     * Raw string extras from the launching Intent; productDbQuantity is the stock count and is
     * parsed to an int later in onCreate.
     */
    String productId,productName,productShortDesc,productDescription,productRegularPrice,productDiscountPrice,productThumbnail,productDbQuantity,productDisclaimerP;
    String productVideo,productUnit,categoryName,quantitySelection;
    ImageView productImage;
    VideoView videoView;
    SessionManager sessionManager;
    FrameLayout float_frame;
    CardView addCart;
    TextView outOfStack,ProductQuantity;
    TextView categoryTxt;
    ImageView decrease,increase;
    List<String> quantityList;
    /**
     * Spinner items "1" to "n" for a stock of n. It is left empty when the product is out of
     * stock.
     */
    ArrayList<String>quantityDbLength;
    ArrayList<String> productSlide;
    ViewPager viewPager;
    /**
     * Dot indicators, one per slider page, built by setSliderViews and indexed by page position in
     * onPageSelected.
     */
    private ImageView[] dots;
    View viewRegular;
    ImageView back;
    LinearLayout sliderDotspanel;
    PagerAdapter adapter;
    private int dotscount;
    FloatingActionButton cart_icon;
    /**
     * Current stepper quantity, mirrored in the ProductQuantity text. It starts at 1 and the
     * buttons keep it between 1 and the stock count.
     */
    int count=1;
    /**
     * Set to 1 when reading the slide list throws or when the list has entries.
     */
    int extra_flag=0;
    /**
     * Media type used for every JSON request body posted by this activity.
     */
    public final static MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        sliderDotspanel =(LinearLayout)findViewById(R.id.SliderDots);
        videoView=(VideoView)findViewById(R.id.videoView);
        sessionManager=new SessionManager(this);
        quantityDbLength=new ArrayList<String>();
        productSlide = new ArrayList<String>();
        Intent intent=getIntent();
        // A missing string extra yields null here. For the prices, this makes the equals call
        // below throw.
        productId=intent.getStringExtra("productId");
        productName=intent.getStringExtra("productName");
        productShortDesc=intent.getStringExtra("productShortDesc");
        productDescription=intent.getStringExtra("productDescription");
        productRegularPrice=intent.getStringExtra("productRegularPrice");
        productDiscountPrice=intent.getStringExtra("productDiscountPrice");
        productThumbnail=intent.getStringExtra("productThumbnail");
        productVideo=intent.getStringExtra("productVideo");
        productDbQuantity=intent.getStringExtra("productDbQuantity");
        productUnit=intent.getStringExtra("productUnit");
        productDisclaimerP=intent.getStringExtra("productDisclaimer");
        categoryName=intent.getStringExtra("categoryName");

            try
            {
                // A missing extra returns null, replacing the empty list created above.
                // setSliderViews then fails inside its own catch.
                productSlide = intent.getStringArrayListExtra("productSlide");
            }
            catch (Exception e)
            {
                extra_flag =1;
            }
            if(productSlide!= null && !productSlide.isEmpty() && !productSlide.equals("null"))
            {
                // For a present, non-empty list, only the first empty-string entry is removed.
                // This keeps one blank URL from becoming a slider page.
                extra_flag =1;
                productSlide.remove("");
            }


        shortDescription=(TextView)findViewById(R.id.shortDescription);
        regularPrice=(TextView)findViewById(R.id.regularPrice);
        discountPrice=(TextView)findViewById(R.id.discountPrice);
        quantity=(Spinner) findViewById(R.id.quantity);
        addCart=(CardView)findViewById(R.id.addCart);
        detailDescription=(TextView)findViewById(R.id.detailDescription);
        detailDisclaimer=(TextView)findViewById(R.id.detailDisclaimer);
        outOfStack=(TextView)findViewById(R.id.outOfStack);
        decrease=(ImageView)findViewById(R.id.decrease);
        increase=(ImageView)findViewById(R.id.increase);
        ProductQuantity=(TextView)findViewById(R.id.ProductQuantity);
        viewRegular=(View)findViewById(R.id.viewRegular);
        categoryTxt=(TextView)findViewById(R.id.categoryTxt);


        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        sliderDotspanel = (LinearLayout) findViewById(R.id.SliderDots);
        viewPager = findViewById(R.id.view_pager);
        // Registered before the slider is built. It relies on dots and dotscount being filled for
        // every page the adapter reports.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All dots are reset to inactive first, so only the selected page's dot is
                // highlighted after each swipe.
                for (int i = 0; i < dotscount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        totalCartCount=(TextView)findViewById(R.id.totalCartCount);
        cart_icon=(FloatingActionButton)findViewById(R.id.cart_icon);

        float_frame=(FrameLayout)findViewById(R.id.float_frame);

        // productDbQuantity must be a decimal integer string. A null or non-numeric extra makes
        // parseInt throw and onCreate stop here.
        final int quantityLength=Integer.parseInt(productDbQuantity);
        // A short description "X" with unit "Y" displays as "X(Y)"; prices get an " IQD" suffix.
        shortDescription.setText(productShortDesc+"("+productUnit+")");
        regularPrice.setText(productRegularPrice+" IQD");
        discountPrice.setText(productDiscountPrice+" IQD");

        detailDescription.setText(productDescription);
        detailDisclaimer.setText(productDisclaimerP);
        categoryTxt.setText(categoryName);

            try {
                // Any slider failure is swallowed, so a bad or missing slide list leaves the page
                // without slides instead of stopping setup.
                setSliderViews();
            } catch (Exception e) {
            }


        //---------------Regular price hide -----------

        if(productRegularPrice.equals(productDiscountPrice))
        {
            // Equal price strings mean there is no discount, so the regular price and its strike
            // line are hidden. The comparison is textual, so "100" and "100.0" count as different
            // and both prices stay visible.
            regularPrice.setVisibility(View.GONE);
            viewRegular.setVisibility(View.GONE);
        }
        else
        {
            regularPrice.setVisibility(View.VISIBLE);
            viewRegular.setVisibility(View.VISIBLE);
        }
        // A stock of 3 shows "1", hides the out-of-stock label, and fills the spinner with "1",
        // "2", "3".
        if(quantityLength>0)
        {
            outOfStack.setVisibility(View.GONE);
            addCart.setVisibility(View.VISIBLE);
            ProductQuantity.setText("1");
            for(int j=0;j<quantityLength;j++)
            {
                quantityDbLength.add(j,String.valueOf(j+1));
            }

        }else
        {
            outOfStack.setVisibility(View.VISIBLE);
            addCart.setVisibility(View.GONE);
            // Out of stock shows the raw stock text, such as "0" or a negative value, and hides
            // the add button.
            ProductQuantity.setText(productDbQuantity);
        }
        // The spinner uses quantityDbLength, so it has no items when stock is zero or less.
        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(ProductDetail.this,R.layout.support_simple_spinner_dropdown_item,quantityDbLength);
        quantity.setAdapter(arrayAdapter);
        quantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only records the spinner choice. Add-to-cart sends the ProductQuantity text
                // instead.
                quantitySelection=parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cap check comes first. With stock 3, taps move count 1→2→3, and the next tap
                // only shows the max-limit toast. With stock 0, count is 1 and never equals 0, so
                // the out-of-stock branch answers.
                if(count==quantityLength)
                {
                    Toast.makeText(ProductDetail.this,getString(R.string.product_max_limit),Toast.LENGTH_SHORT).show();
                }
                else if(quantityLength==0)
                {
                    Toast.makeText(ProductDetail.this,getString(R.string.product_out_stock),Toast.LENGTH_SHORT).show();
                }
                else
                {
                    count++;
                    ProductQuantity.setText(String.valueOf(count));
                }
            }
        });
        decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Out-of-stock is checked before the floor. Otherwise count stops at 1, so 2→1
                // works and the next tap only shows the minimum toast.
                if(quantityLength==0)
                {
                    Toast.makeText(ProductDetail.this,getString(R.string.product_out_stock),Toast.LENGTH_SHORT).show();
                }
                else if(count==1||count==0)
                {
                    Toast.makeText(ProductDetail.this,getString(R.string.product_min_cart),Toast.LENGTH_SHORT).show();
                }
                else
                {
                    count--;
                    ProductQuantity.setText(String.valueOf(count));
                }
            }
        });
        addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login, and nothing is posted.
                if(!sessionManager.isLoggedIn())
                {
                    AppConfig.goLogin(ProductDetail.this);
                }
                else
                {
                    if(Utilities.isConnected(getApplicationContext())){

                        try {

                            // The first attempt is never forced. The server may answer with status
                            // 2 or 3 to ask for confirmation, which leads to a forced retry.
                            postRequestAddCart(AppConfig.URL_ADD_TO_CART,productId,ProductQuantity.getText().toString(),false);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        // When offline, a message is shown that can't be dismissed by back or an
                        // outside tap.
                        String msg=getResources().getString(R.string.internet_msg);
                        CustomMessage customMessage = new CustomMessage(ProductDetail.this,ProductDetail.this,msg);
                        customMessage.show();
                        customMessage.setCancelable(false);
                        customMessage.setCanceledOnTouchOutside(false);
                    }
                }
            }
        });
        cart_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cart screen; the badge here is refreshed only by postCartCount.
                Intent intent=new Intent(ProductDetail.this,CartViewActivity.class);
                startActivity(intent);
            }
        });
        // Requested even for logged-out users. Their cart badge, frame and button are hidden right
        // after, so the result is never visible to them.
        postCartCount(AppConfig.URL_CART_COUNT);
        if(!sessionManager.isLoggedIn())
        {
            float_frame.setVisibility(View.GONE);
            totalCartCount.setVisibility(View.GONE);
            cart_icon.setVisibility(View.GONE);
        }
        // Configures the shared ImageLoader singleton with UniversalImageLoader's configuration.
        initImageLoader();



    }

    /**
     * Builds the slider pages from productSlide and adds one dot view per page to the dots panel.
     */
    private void setSliderViews() {
        try {
            // The same list is passed as both adapter arguments.
            adapter = new ProductSlideCAdapter(this, productSlide, productSlide);

            viewPager.setAdapter(adapter);


            // The dot count comes from the adapter rather than the list, so the dots match what
            // the pager shows.
            dotscount = adapter.getCount();
            // With zero pages the array is empty, and the dots[0] access below throws. The
            // method's catch absorbs this, leaving the slider without dots.
            dots = new ImageView[dotscount];

            for (int i = 0; i < dotscount; i++) {

                dots[i] = new ImageView(this);
                dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dot));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Horizontal gap of 8 pixels on each side of every dot.
                params.setMargins(8, 0, 8, 0);

                sliderDotspanel.addView(dots[i], params);

            }
            // The pager opens on the first page, so its dot starts active.
            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

        } catch (Exception e) { }

    }


    /**
     * Posts user, product, quantity and language to the add-to-cart URL. A non-cancelable progress
     * dialog stays up until a callback dismisses it or the activity is destroyed. OkHttp runs the
     * callbacks off the main thread, so all view work goes through runOnUiThread.
     */
    private void postRequestAddCart(String postUrl, final String product_id, final String quantity, final boolean force) {
        // setup the json to post
        final JSONObject postdata = new JSONObject();
        // Stays null if building the JSON fails.
        String postBody;
        try {
            postdata.put("user_id", sessionManager.getUserId());
            postdata.put("product_id",product_id);
            postdata.put("quantity",quantity);
            postdata.put("language",sessionManager.getLanguageCode());
            // The force key is added only when true, so a normal add omits it entirely and a
            // confirmed retry sends true.
            if(force){
                postdata.put("force", force);
            }
            postBody = postdata.toString();


        } catch (JSONException e) {
            e.printStackTrace();
            postBody = null;
        }
        // show progress dialog here
        final ProgressDialog dialog = new ProgressDialog(ProductDetail.this);

        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("tracer2",postBody);
        // A new client is built for each call, with 30-second connect, write and read timeouts.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30,TimeUnit.SECONDS)
                .build();
        // convert the json to stringified json
        RequestBody body = RequestBody.create(JSON, postBody);
        // The session token is sent as a Bearer credential, along with an XMLHttpRequest marker
        // header.
        Request request = new Request.Builder()
                .header("Content-Type","application/json")
                .header("X-Requested-With","XMLHttpRequest")
                .header("Authorization","Bearer "+ sessionManager.getToken())
                .url(postUrl)
                .post(body)
                .build();
        // Runs asynchronously; the progress dialog above blocks the screen until a callback
        // dismisses it.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips all view work if the activity was destroyed while the request was
                        // in flight.
                        if (isDestroyed()) return;
                        Log.d("tracer_product", String.valueOf(e.getMessage()));
                        // dismiss the dialog
                        dialog.dismiss();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string on the background thread, because it can be
                // consumed only once and the UI runnable needs the text.
                final String myResponse = response.body().string();
                Log.d("tracer_product", myResponse);

                ProductDetail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;
                        try {
                            dialog.dismiss();
                            JSONObject jsonObject = new JSONObject(myResponse);
                            Log.d("tracer_product", myResponse);
                            final String status = jsonObject.getString("status");
                            // On status "1", the server message is shown and the cart count is
                            // fetched again, which opens a second progress dialog.
                            if (status.equals("1")) {
                                Toast.makeText(ProductDetail.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                                postCartCount(AppConfig.URL_CART_COUNT);
                            }
                            else {
                                    Toast.makeText(ProductDetail.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    // The message is kept for the confirmation dialog, which shows
                                    // it again after the toast.
                                    final String message = jsonObject.getString("message");
                                    // statuses 2 and 3 let the user confirm a forced add
                                    if (status.equals("2") || status.equals("3")) {
                                        // Statuses 2 and 3 open a custom dialog built from the
                                        // dialog_product layout.
                                        final AlertDialog alertDialog = new AlertDialog.Builder(ProductDetail.this).create();

                                        LayoutInflater inflater = getLayoutInflater();
                                        View dialogLayout = inflater.inflate(R.layout.dialog_product, null);
                                        // Tapping outside does not close it; only the two buttons
                                        // do.
                                        alertDialog.setCanceledOnTouchOutside(false);

                                        TextView appText = dialogLayout.findViewById(R.id.appText);
                                        appText.setText(message);
                                        TextView cancelText = dialogLayout.findViewById(R.id.cancelText);
                                        TextView modeText = dialogLayout.findViewById(R.id.modeText);

                                        alertDialog.show();
                                        // Set after show(), so the inflated layout replaces the
                                        // alert's standard content.
                                        alertDialog.setContentView(dialogLayout);
                                        cancelText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                            }
                                        });
                                        modeText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The retry reuses the original product id but
                                                // re-reads the stepper text, so a quantity changed
                                                // in the meantime is what gets sent.
                                                postRequestAddCart(AppConfig.URL_ADD_TO_CART, product_id, ProductQuantity.getText().toString(), true);
                                                alertDialog.dismiss();

                                            }
                                        });

                                    }


                                }


                            }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    /**
     * Posts only the user id to the cart-count URL and writes the returned "resultset" into the
     * badge. Like the add request, it shows a blocking progress dialog until a callback dismisses
     * it.
     */
    private void postCartCount(String postUrl) {
        // setup the json to post
        final JSONObject postdata = new JSONObject();
        String postBody;
        try {
            postdata.put("user_id",sessionManager.getUserId());
            postBody = postdata.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            postBody = null;
        }
        // show progress dialog here
        final ProgressDialog dialog = new ProgressDialog(ProductDetail.this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("tracer2",postBody);
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30,TimeUnit.SECONDS)
                .build();
        // convert the json to stringified json
        RequestBody body = RequestBody.create(JSON, postBody);
        Request request = new Request.Builder()
                .header("Content-Type","application/json")
                .header("X-Requested-With","XMLHttpRequest")
                .header("Authorization","Bearer "+ sessionManager.getToken())
                .url(postUrl)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                call.cancel();

                ProductDetail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same destroyed-activity guard as the add request, so a late reply does
                        // not touch dismissed views.
                        if (isDestroyed()) return;
                        Log.d("tracer_product", String.valueOf(e.getMessage()));
                        // dismiss the dialog
                        dialog.dismiss();

                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                Log.d("tracer_product", myResponse);

                ProductDetail.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;
                        try {
                            dialog.dismiss();
                            JSONObject jsonObject = new JSONObject(myResponse);
                            final String status = jsonObject.getString("status");
                            if (status.equals("1"))
                            {
                                // The count is displayed exactly as the server's "resultset"
                                // string.
                                totalCartCount.setText(jsonObject.getString("resultset"));
                                Toast.makeText(ProductDetail.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // On any status other than "1", only the server message is shown
                                // and the badge keeps its old value.
                                Toast.makeText(ProductDetail.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the activity like the back arrow; the super call still
        // runs afterwards.
        if (item.getItemId() == android.R.id.home) // back button
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Shows a one-button dialog that can't be cancelled; pressing the button closes both the
     * dialog and this activity.
     */
    public void Message_Dialog(String m,String yes_text)
    {
        new AlertDialog.Builder(this).setMessage(m).setCancelable(false).
                setPositiveButton(yes_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * Each call builds a new configuration object and passes it to the ImageLoader singleton's
     * init.
     */
    private void initImageLoader(){
        UniversalImageLoader universalImageLoader=new UniversalImageLoader(getApplicationContext());
        ImageLoader.getInstance().init(universalImageLoader.getConfig());
    }
}
