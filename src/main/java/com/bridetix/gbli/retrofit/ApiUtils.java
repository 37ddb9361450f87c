/*
 * Builds APIService instances through RetrofitClient, one per base URL; the endpoint paths resolve
 * against whichever base is chosen.
 */
package com.bridetix.gbli.retrofit;

public class ApiUtils {
    private ApiUtils() {
    }


    /**
     * Retrofit requires the trailing slash that both URLs end with.
     */
    public static final String BASE_URL = "https://203.0.113.10/public/api/auth/";
    public static final String BASE_URL_ = "https://203.0.113.10/public/api/";

    public static APIService getAPIService() {
        return RetrofitClient.getClient(BASE_URL).create(APIService.class);
    }


    public static APIService getAPIService1() {
        return RetrofitClient.getClient(BASE_URL_).create(APIService.class);
    }


}
