package com.bridetix.gbli.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.LinkedHashMap;

/**
 * Small checks and helpers shared by the screens.
 */
public class Utilities {

    /**
     * true when the device has an active network that is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A request queue for one request: its threads stop once that request is done.
     */
    public static RequestQueue oneShotQueue(Context context) {
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(finished -> queue.stop());
        return queue;
    }

    /**
     * The dialing code of each item of R.array.country_name_list, in the list's order. The two
     * "+1" countries keep their own keys.
     */
    public static LinkedHashMap<String, String> countryCodes() {
        LinkedHashMap<String, String> codes = new LinkedHashMap<>();
        codes.put("Iraq (+964)", "+964");
        codes.put("Iran (+98)", "+98");
        codes.put("India (+91)", "+91");
        codes.put("Bahrain (+973)", "+973");
        codes.put("Egypt (+20)", "+20");
        codes.put("Israel (+972)", "+972");
        codes.put("Jordan (+962)", "+962");
        codes.put("Kuwait (+965)", "+965");
        codes.put("Lebanon (+961)", "+961");
        codes.put("Oman (+968)", "+968");
        codes.put("Palestinian Territory (+970)", "+970");
        codes.put("Qatar (+974)", "+974");
        codes.put("Saudi Arabia (+966)", "+966");
        codes.put("Syria (+963)", "+963");
        codes.put("Turkey (+90)", "+90");
        codes.put("United Arab Emirates (+971)", "+971");
        codes.put("Yemen (+967)", "+967");
        codes.put("United States (+1)", "+1");
        codes.put("Canada (+1)", "+1");
        return codes;
    }
}
