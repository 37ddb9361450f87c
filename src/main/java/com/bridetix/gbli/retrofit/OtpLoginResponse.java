/*
 * Gson fills the private fields from the reply by their SerializedName keys, mapping snake_case
 * keys such as "user_id" to userId. The class has no setters, so its values come only from
 * parsing, and a key missing from the reply leaves its field null.
 */
package com.bridetix.gbli.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of login-otp: the signed-in user, the same keys as the other login replies. status "0"
 * (with message) when the code is wrong.
 */
public class OtpLoginResponse {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("refer_code")
    @Expose
    private String referCode;

    /**
     * status is a string, so a failure check compares it with "0" rather than with a number.
     */
    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getDob() {
        return dob;
    }

    public String getReferCode() {
        return referCode;
    }
}
