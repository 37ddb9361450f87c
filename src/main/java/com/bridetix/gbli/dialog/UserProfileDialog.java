/*
 * Shows a non-cancelable dialog for editing one profile field, chosen by flag: "1" name, "2" date
 * of birth, "3" email. Saving checks for an empty value, checks the date form when flag is "2" and
 * checks connectivity. It then posts userid, flag, value and language code as JSON to
 * AppConfig.URL_UPDATE_PROFILE with the session's bearer token. The OkHttp reply arrives on a
 * background thread and is handed to the UI thread, where a status of "1" copies the value into
 * the caller's TextViews and SessionManager and closes the dialog. The dialog and the date picker
 * share profileValue, flag and myCalendar.
 */
package com.bridetix.gbli.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.bridetix.gbli.R;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.config.Utilities;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileDialog {
    final Dialog dialog;
    /**
     * Media type used for the request body; the explicit Content-Type header below also says
     * application/json.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    EditText profileValue;
    /**
     * userData, name and email belong to the calling screen; they are written only after the
     * server accepts a change.
     */
    TextView profileT, submitCancel, saveDetail, name, email, userData;
    SessionManager sessionManager;
    /**
     * flag is sent to the server unchanged and also selects which label, validation and local
     * store apply.
     */
    String profileText, flag;
    private final Activity ctx;
    ImageView dateSelect;
    LinearLayout claDate;
    /**
     * Holds the date shown by the picker; it starts at the current time and keeps the last picked
     * date for when the picker is reopened.
     */
    Calendar myCalendar;

    /**
     * v must be non-null because every branch calls flag.equals. With any other flag the label
     * keeps its layout text and the field starts empty, but saving still posts that flag.
     */
    public UserProfileDialog(Activity e, String p, String v, TextView u, TextView n, TextView m) {
        ctx = e;
        profileText = p;
        flag = v;
        userData = u;
        name = n;
        email = m;
        sessionManager = new SessionManager(ctx);
        dialog = new Dialog(e, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.profile_update_dialog);
        // Back and outside touches can't close it; only Cancel or a successful save dismiss it,
        // each first re-enabling cancel.
        dialog.setCancelable(false);
        dialog.show();
        profileT = dialog.findViewById(R.id.profileText);
        profileValue = dialog.findViewById(R.id.profileValue);
        submitCancel = dialog.findViewById(R.id.submitCancel);
        saveDetail = dialog.findViewById(R.id.saveDetail);
        dateSelect = dialog.findViewById(R.id.dateSelect);
        claDate = dialog.findViewById(R.id.claDate);
        if (flag.equals("1")) {
            profileT.setText("Name");
            profileValue.setText(profileText);

        } else if (flag.equals("2")) {
            profileT.setText("DOB (yyyy-mm-dd)");
            profileValue.setText(profileText);
            // Reveals the row holding the calendar icon, so the picker is reachable only for the
            // date field.
            claDate.setVisibility(View.VISIBLE);
        } else if (flag.equals("3")) {
            profileT.setText("Email");
            profileValue.setText(profileText);
        }

        profileValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag.equals("2")) {

                }
            }
        });
        myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
                // as given; March arrives as 2.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        dateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dialog = new DatePickerDialog(ctx, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // Caps the picker at one second before now, so no future date can be chosen.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });


        saveDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty string is rejected here; a value made of spaces passes on
                // to validation and posting.
                if (profileValue.getText().toString().equals("")) {
                    final CustomMessage customMessage = new CustomMessage(ctx, ctx, ctx.getString(R.string.user_profile_not_blank));
                    customMessage.show();
                    customMessage.setCancelable(true);
                    customMessage.setCanceledOnTouchOutside(false);
                } else {
                    if (flag.equals("2")) {
                        // Typed and picked dates both go through this check; the picker's
                        // yyyy-MM-dd output passes whenever its year lies between 1900 and 2099.
                        if (!isValidDob(profileValue.getText().toString())) {
                            Toast.makeText(ctx, ctx.getString(R.string.user_profile_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Uses the Facebook SDK's application context only for the connectivity check;
                    // when offline, nothing is sent and the dialog stays open.
                    if (Utilities.isConnected(FacebookSdk.getApplicationContext())) {
                        try {
                            // Returns at once after queuing the request; the outcome is handled in
                            // the callbacks.
                            postUpdateProfile(AppConfig.URL_UPDATE_PROFILE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        final CustomMessage customMessage = new CustomMessage(ctx, ctx, ctx.getResources().getString(R.string.internet_msg));
                        customMessage.show();
                        customMessage.setCancelable(false);
                        customMessage.setCanceledOnTouchOutside(false);
                    }
                }

            }
        });

        submitCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.setCancelable(true);
                dialog.dismiss();
            }
        });


    }

    private void updateLabel() {
        String myFormat = "yyyy-MM-dd";
        // A fixed US locale keeps the output independent of the default locale that the language
        // dialogs change; 5 March 1990 becomes "1990-03-05".
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        profileValue.setText(sdf.format(myCalendar.getTime()));
    }

    //update user profile
    private void postUpdateProfile(String url) {
        // Body fields: userid and language from SessionManager, flag as passed to the constructor,
        // and the field text as value.
        JSONObject json = new JSONObject();
        String postBody = null;
        try {
            json.put("userid", sessionManager.getUserId());
            json.put("flag", flag);
            json.put("value", profileValue.getText().toString());
            json.put("language", sessionManager.getLanguageCode());
            postBody = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Blocks input while the request runs; both callbacks dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(ctx);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        Log.d("profile", postBody);
        // A new client is built for each save, with 30-second connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(JSON, postBody);

        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + sessionManager.getToken())
                .url(url)
                .post(body)
                .build();

        // enqueue runs the call on an OkHttp worker thread, so each callback posts its view work
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Cancel the post on failure.
                call.cancel();
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("profile_", String.valueOf(e.getMessage()));
                        progressDialog.dismiss();
                        Toast.makeText(ctx, ctx.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read on the worker thread before switching, as string() may block on the
                // network.
                final String myResponse = response.body().string();

                Log.d("profile_", myResponse);


                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject baseJsonResponse;
                        try {
                            // Dismissed before parsing, so the spinner goes away even if the reply
                            // is not valid JSON.
                            progressDialog.dismiss();
                            baseJsonResponse = new JSONObject(myResponse);
                            Log.d("profile_", myResponse);
                            // Only a status of "1" counts as success; any other status leaves the
                            // dialog open with the server's message, and a missing status or
                            // message key falls through to the JSON error toast.
                            if (baseJsonResponse.getString("status").equals("1")) {
                                Toast.makeText(ctx, baseJsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                                // userData gets the new value for every flag. The session store
                                // changes only for flags "1", "2" and "3", and the name or email
                                // label only for "1" or "3".
                                userData.setText(profileValue.getText().toString());
                                if (flag.equals("1")) {
                                    sessionManager.setUserName(profileValue.getText().toString());
                                    name.setText(profileValue.getText().toString());
                                } else if (flag.equals("2")) {
                                    sessionManager.setDOB(profileValue.getText().toString());
                                } else if (flag.equals("3")) {
                                    sessionManager.setUserEmail(profileValue.getText().toString());
                                    email.setText(profileValue.getText().toString());
                                }

                                dialog.setCancelable(true);
                                dialog.dismiss();
                                InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(
                                        Activity.INPUT_METHOD_SERVICE);
                                // toggleSoftInput flips the keyboard's current state rather than
                                // only hiding it.
                                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            } else {
                                Toast.makeText(ctx, baseJsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ctx, ctx.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }

        });
    }

    private boolean isValidDob(String dob) {
        Pattern pattern;
        Matcher matcher;
        // Year 1900 to 2099, then one separator from '-', space, '/' or '.', which \2 forces to
        // repeat, then month 01 to 12 and day 01 to 31 for any month: "1990-03-05" and
        // "1990/03/05" match, while "1990-03/05" and "1990-3-5" do not.
        String DOB_PATTERN = "^(19|20)\\d\\d([- /.])(0[1-9]|1[012])\\2(0[1-9]|[12][0-9]|3[01])$";
        pattern = Pattern.compile(DOB_PATTERN);
        matcher = pattern.matcher(dob);

        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

}
