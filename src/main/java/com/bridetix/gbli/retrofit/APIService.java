/*
 * Declares the form-encoded POST endpoints that Retrofit turns into calls: an OTP request with
 * captcha, an OTP login, and a product search. Each method sends its arguments as form fields and
 * parses the reply into its declared response type.
 */
package com.bridetix.gbli.retrofit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIService {


    @FormUrlEncoded
    @POST("signup-otp")
    Call<Result> sendOTP(@Field("phone_no") String phone_no,
                         @Field("captcha") String captcha);

    /**
     * The otp argument is sent under the activation_token field name.
     */
    @FormUrlEncoded
    @POST("login-otp")
    Call<OtpLoginResponse> loginWithOtp(@Field("phone_no") String phone,
                                        @Field("activation_token") String otp);



    @FormUrlEncoded
    @POST("SearchProduct")
    Call<SliderResponse> sliderProducts(@Field("Token") String token,
                                        @Field("searchtext") String searchText,
                                        @Field("user_id") Integer user_id);

}
