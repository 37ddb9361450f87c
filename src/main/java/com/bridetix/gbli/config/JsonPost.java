package com.bridetix.gbli.config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.bridetix.gbli.view.LoginActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON POST of the account, cart, wishlist and sub-category screens, made as the other screens
 * make theirs: the session's Bearer token, a loading dialog that blocks the screen until the call
 * ends, and the parsed reply handed over on the main thread. A failed call or a reply that isn't
 * JSON only closes the dialog.
 */
public class JsonPost {
    private static final String TAG = JsonPost.class.getSimpleName();

    public interface Listener {
        void onReply(JSONObject reply) throws JSONException;
    }

    public static void post(final Activity activity, String url, JSONObject json, final Listener listener) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setMessage("Loading...");
        dialog.show();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(LoginActivity.JSON, json.toString());
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Authorization", "Bearer " + new SessionManager(activity).getToken())
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, e.toString());
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                Log.d(TAG, myResponse);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        try {
                            listener.onReply(new JSONObject(myResponse));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
