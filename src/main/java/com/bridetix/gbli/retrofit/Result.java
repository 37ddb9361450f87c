/*
 * Gson fills these read-only fields from the JSON reply, each from the key named in its
 * SerializedName; a key the reply lacks leaves its field null.
 */
package com.bridetix.gbli.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of signup-otp. Flag "4" means the code was sent.
 */
public class Result {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * The reply's key is the upper-case "OTP".
     */
    @SerializedName("OTP")
    @Expose
    private String OTP;
    @SerializedName("Flag")
    @Expose
    private String flag;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getOTP() {
        return OTP;
    }

    public String getFlag() {
        return flag;
    }
}
