package com.bridetix.gbli.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit per base URL, reading replies with Gson and calling back on the main thread, as
 * Retrofit does on a device.
 */
public class RetrofitClient {

    private static final Map<String, Retrofit> clients = new HashMap<>();

    private RetrofitClient() {
    }

    /**
     * baseUrl must end with "/". The first call for a base URL builds the client, later calls
     * return the same one.
     */
    public static synchronized Retrofit getClient(String baseUrl) {
        Retrofit retrofit = clients.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            clients.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
