/*
 * Shows delivery time slots for one of three days (today, tomorrow, the day after) and lets the
 * user go on to checkout once a slot is stored in the session. onCreate labels the three day tiles
 * from Date.toString text, then loads today's slots. Tapping a tile sets flag to "1", "2" or "3",
 * moves the highlight and calls postTimeSlot with that day's Date. postTimeSlot posts the date and
 * flag as JSON with the session token. On the UI thread it then either fills the RecyclerView with
 * start/end times and saves the flag in the session, or clears the list, stores "na" as the time
 * slot and shows a message. The Next button reads that session slot to decide whether checkout may
 * open.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.R;
import com.bridetix.gbli.adapter.TimeSlotAdapter;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;
import com.bridetix.gbli.model.ProductModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSlotActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    TextView todayDate,tomorrowDay,tomorrowNextDay,tomorrowDate,tomorrowNextDate,next;
    LinearLayout idToday,idTomorrow,idTomorrowToNext;
    SessionManager sessionManager;
    List<String> productList;
    ArrayList<ProductModel> productModelArrayList;
    String userId;
    /**
     * Fixed once in onCreate; later taps reuse these same Date objects rather than reading the
     * clock again.
     */
    Date today,tomorrow,tomorrowToNext;
    String todayTd,tomorrowTd,tomorrowTnTd;
    Calendar calendar,tomorrowNextCal;
    /**
     * flag is the day code sent to the server and saved in the session on success: "1" today, "2"
     * tomorrow, "3" the day after.
     */
    String flag,fDate;
    /**
     * Media type given to RequestBody.create for the JSON request body.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_slot);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.time_slot_activity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        todayDate =findViewById(R.id.todayDate);
        tomorrowDay =findViewById(R.id.tomorrow);
        tomorrowDate =findViewById(R.id.tomorrowDate);
        tomorrowNextDay =findViewById(R.id.tomorrowNext);
        tomorrowNextDate =findViewById(R.id.tomorrowNextDate);
        idToday =findViewById(R.id.idToday);
        idTomorrow =findViewById(R.id.idTomorrow);
        idTomorrowToNext =findViewById(R.id.idTomorrowToNext);
        sessionManager =new SessionManager(TimeSlotActivity.this);
        userId=sessionManager.getUserId();
        productList =new ArrayList<>();
        productModelArrayList =new ArrayList<>();
        Log.d("tslot",userId);
        next =findViewById(R.id.next);
        flag="1";
        calendar = Calendar.getInstance();
        // Adding zero days leaves calendar at the current moment. The add before tomorrow then
        // moves this same object forward, so these two steps must stay in this order.
        calendar.add(Calendar.DAY_OF_YEAR, 0);  // number of days to add
        today=calendar.getTime();
        Log.d("TslotDate=", String.valueOf(today));
        String t=String.valueOf(today);
        try {
            // Date.toString uses the form "EEE MMM dd HH:mm:ss zzz yyyy", so splitting on spaces
            // gives the weekday at index 0, the month at 1 and the day of month at 2. The today
            // tile shows only month and day. If the split gives fewer pieces, the catch leaves the
            // text as it was.
            String[] df = t.split(" ");
            String dsd = df[1]+ " "+df[2];
                        todayDate.setText(dsd);
        }catch (Exception e){}
        // calendar now sits one day past the moment read above, which gives tomorrow.
        calendar.add(Calendar.DAY_OF_YEAR, 1);  // number of days to add
        tomorrow=calendar.getTime();
        Log.d("TslotDate==", String.valueOf(tomorrow));
        String st = String.valueOf(tomorrow);
        // The split runs outside the try, so only the index reads and setText calls are covered by
        // the catch.
        String[] df = st.split(" ");
        String dsd = df[0];
         try {
            tomorrowDay.setText(dsd);
            String dt = df[1] + " " + df[2];

                        tomorrowDate.setText(dt);
        }catch (Exception e){}

        // A fresh Calendar set to now plus two days, separate from calendar, which already holds
        // tomorrow.
        tomorrowNextCal = Calendar.getInstance();
        tomorrowNextCal.add(Calendar.DAY_OF_YEAR, 2);  // number of days to add
        tomorrowToNext =tomorrowNextCal.getTime();
        Log.d("TslotDate===", String.valueOf(tomorrowToNext));
        String r=String.valueOf(tomorrowToNext);

        String[] df2 = r.split(" ");
        String dsd2 = df2[0];
        try {
            tomorrowNextDay.setText(dsd2);
            String dstt = df2[1]+ " "+df2[2];

                        tomorrowNextDate.setText(dstt);
        }catch (Exception e){}

        recyclerView =(RecyclerView) findViewById(R.id.card_recycler_view_favourite);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        idToday.setOnClickListener(this);
        idTomorrow.setOnClickListener(this);
        idTomorrowToNext.setOnClickListener(this);

                  // Today starts selected, matching flag "1". The filled oval marks the chosen
                  // tile and the light oval marks the other two.
                  idToday.setBackground(ContextCompat.getDrawable(this, R.drawable.oval_shape));
                  idTomorrow.setBackground(ContextCompat.getDrawable(this, R.drawable.oval_shape_light));
                  idTomorrowToNext.setBackground(ContextCompat.getDrawable(this, R.drawable.oval_shape_light));

        if (Utilities.isConnected(getApplicationContext())) {
            try {
                    // The server receives the full Date.toString text as dateTime, not just the
                    // month and day shown on the tile.
                    postTimeSlot(AppConfig.URL_TIME_SLOT, String.valueOf(today),flag);

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else {
            // With no connection no request is made, and this message cannot be closed with back
            // or an outside tap.
            CustomMessage message = new CustomMessage(TimeSlotActivity.this, TimeSlotActivity.this, getResources().getString(R.string.internet_msg));
            message.show();
            message.setCancelable(false);
            message.setCanceledOnTouchOutside(false);
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity stores "na" when the server reports no slots for the chosen day,
                // so checkout stays blocked until the session holds some other slot value.
                if(sessionManager.getTimeSlot().equals("na")){
                    Toast.makeText(TimeSlotActivity.this,getResources().getString(R.string.time_slot_select), Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent =new Intent(TimeSlotActivity.this,CheckOutActivity.class);
                    startActivity(intent);
                }

            }
        });
    }
    /**
     * The flag parameter is captured by the callback, so each reply saves the flag of the request
     * that produced it even if a later tap has changed the field. Each call builds its own client
     * and progress dialog. Calls are enqueued asynchronously, so after quick taps the adapter from
     * whichever reply arrives last stays on screen.
     */
    private void postTimeSlot(String url, String date, final String flag) {
        String requestBody = null;
        final JSONObject jsonObject = new JSONObject();
        try {


            jsonObject.put("dateTime", String.valueOf(date));
            jsonObject.put("flag", flag);
            requestBody = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Non-cancelable, so the screen stays blocked until one of the callbacks dismisses it.
        final ProgressDialog dialog = new ProgressDialog(TimeSlotActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();
        Log.d("tslot_time",requestBody);
        // Connect, write and read each have a 30-second limit, and passing any of them ends in
        // onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, requestBody);
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(url)
                .post(body)
                .build();

        // enqueue runs the call on an OkHttp background thread, so both callbacks post their work
        // to the UI thread before touching views or dialogs.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                TimeSlotActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // UI work is skipped once the activity is closing, because dismissing a
                        // dialog whose window is gone can throw.
                        if (isFinishing() || isDestroyed()) return;
                        Log.d("tslot_time=", String.valueOf(e.getMessage()));
                        dialog.dismiss();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the background thread because string() performs network
                // I/O, which must not run on the main thread. Only the finished text is handed to
                // the UI thread.
                final String myRespone = response.body().string();
                Log.d("tslot_time=", myRespone);
                TimeSlotActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) return;
                        // The dialog is dismissed before parsing, so it still closes when the JSON
                        // is malformed and the catch below reports the error.
                        dialog.dismiss();

                        try {
                            JSONObject object = new JSONObject(myRespone);
                            // Only status "1" counts as success. A missing status or resultset key
                            // throws JSONException and lands in the catch below.
                            if (object.getString("status").equals("1")) {
                                JSONArray jsonArray=object.getJSONArray("resultset");
                                // Saved before the rows are parsed, so the session flag changes
                                // even if a later row fails to parse.
                                sessionManager.setShippingDateFlag(flag);
                                // Cleared first so rows from the previous day don't mix in. For
                                // example, switching from a day with three slots to one with two
                                // leaves exactly two rows.
                                productModelArrayList.clear();
                                for (int i=0;i<jsonArray.length();i++){
                                    ProductModel productModel =new ProductModel();
                                    JSONObject jsonObject =jsonArray.getJSONObject(i);

                                    // Each row needs both keys. If either is missing, control
                                    // jumps to the catch and no new adapter is set.
                                    productModel.setStartTime(jsonObject.getString("start_timeslot"));
                                    productModel.setEndTime(jsonObject.getString("end_timeslot"));
                                    productModelArrayList.add(productModel);
                                }
                                sessionManager.setByDefaultTimeFlag("-1");
                                // A new adapter over the shared list replaces the old one instead
                                // of notifying it of the change.
                                TimeSlotAdapter timeSlotAdapter =new TimeSlotAdapter(TimeSlotActivity.this,productModelArrayList);
                                recyclerView.setAdapter(timeSlotAdapter);

                            } else {
                                // A non-success status empties the shown list and sets the stored
                                // slot to "na", which keeps the Next button blocked until a day
                                // with slots loads.
                                productModelArrayList.clear();
                                sessionManager.setTimeSlot("na");
                                TimeSlotAdapter timeSlotAdapter =new TimeSlotAdapter(TimeSlotActivity.this,productModelArrayList);
                                recyclerView.setAdapter(timeSlotAdapter);

                                Message_Dialog(getString(R.string.time_slot_txt), getString(R.string.cart_ok));
                            }
                        } catch (JSONException jse) {
                            jse.printStackTrace();
                            // Malformed or incomplete JSON shows only this toast; the no-slot
                            // dialog is not raised.
                            Toast.makeText(TimeSlotActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
    }

    /**
     * Up/Home closes the screen. The case has no break, so every item, including home, still
     * reaches the super call.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();

        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds a non-cancelable alert whose single button, labelled btn, only closes it.
     */
    public void Message_Dialog(String message, String btn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TimeSlotActivity.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.idToday:
               flag ="1";
                if (Utilities.isConnected(getApplicationContext())) {
                    try {

                        postTimeSlot(AppConfig.URL_TIME_SLOT, String.valueOf(today),flag);
                        idToday.setBackground(ContextCompat.getDrawable(this, R.drawable.oval_shape));
                        idTomorrow.setBackground(ContextCompat.getDrawable(this, R.drawable.oval_shape_light));
                        idTomorrowToNext.setBackground(ContextCompat.getDrawable(this, R.drawable.oval_shape_light));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CustomMessage message = new CustomMessage(TimeSlotActivity.this, TimeSlotActivity.this, getResources().getString(R.string.internet_msg));
                    message.show();
                    message.setCancelable(false);
                    message.setCanceledOnTouchOutside(false);
                }


                break;
            case R.id.idTomorrow:

                flag ="2";
                if (Utilities.isConnected(getApplicationContext())) {
                    try {
                        postTimeSlot(AppConfig.URL_TIME_SLOT, String.valueOf(tomorrow),flag);
                        idToday.setBackground(ContextCompat.getDrawable(this, R.drawable.oval_shape_light));
                        idTomorrow.setBackground(ContextCompat.getDrawable(this, R.drawable.oval_shape));
                        idTomorrowToNext.setBackground(ContextCompat.getDrawable(this, R.drawable.oval_shape_light));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CustomMessage message = new CustomMessage(TimeSlotActivity.this, TimeSlotActivity.this, getResources().getString(R.string.internet_msg));
                    message.show();
                    message.setCancelable(false);
                    message.setCanceledOnTouchOutside(false);
                }

                break;
            case R.id.idTomorrowToNext:

                flag ="3";
                if (Utilities.isConnected(getApplicationContext())) {
                    try {
                        postTimeSlot(AppConfig.URL_TIME_SLOT, String.valueOf(tomorrowToNext),flag);
                        idToday.setBackground(ContextCompat.getDrawable(this, R.drawable.oval_shape_light));
                        idTomorrow.setBackground(ContextCompat.getDrawable(this, R.drawable.oval_shape_light));
                        idTomorrowToNext.setBackground(ContextCompat.getDrawable(this, R.drawable.oval_shape));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CustomMessage message = new CustomMessage(TimeSlotActivity.this, TimeSlotActivity.this, getResources().getString(R.string.internet_msg));
                    message.show();
                    message.setCancelable(false);
                    message.setCanceledOnTouchOutside(false);
                }

                break;
        }
    }
}
