package com.bridetix.gbli.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user and the checkout choices, kept in SharedPreferences under the property
 * names. Every value is a string and null until set, unless its getter says otherwise; setting
 * null puts the default back.
 */
public class SessionManager {

    private static final String PREF_NAME = "gbli_session";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    private void set(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    /**
     * Pairs with isLoggedIn().
     */
    public void setLogin(boolean isLoggedIn) {
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    /**
     * false until setLogin(true).
     */
    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setLoginType(String loginType) {
        set("loginType", loginType);
    }

    public String getUserId() {
        return get("userId", null);
    }

    public void setUserId(String userId) {
        set("userId", userId);
    }

    public String getUserName() {
        return get("userName", null);
    }

    public void setUserName(String userName) {
        set("userName", userName);
    }

    public String getUserEmail() {
        return get("userEmail", null);
    }

    public void setUserEmail(String userEmail) {
        set("userEmail", userEmail);
    }

    public String getUserPhone() {
        return get("userPhone", null);
    }

    public void setUserPhone(String userPhone) {
        set("userPhone", userPhone);
    }

    public String getDOB() {
        return get("DOB", null);
    }

    public void setDOB(String dob) {
        set("DOB", dob);
    }

    /**
     * Sent as "Bearer " + token.
     */
    public String getToken() {
        return get("token", null);
    }

    public void setToken(String token) {
        set("token", token);
    }

    public void setReferCode(String referCode) {
        set("referCode", referCode);
    }

    /**
     * "en", "ar" or "ckb-IQ"; "en" until one is chosen.
     */
    public String getLanguageCode() {
        return get("languageCode", "en");
    }

    public void setLanguageCode(String languageCode) {
        set("languageCode", languageCode);
    }

    /**
     * The captcha the server sent with its last 401, sent back with signup-otp.
     */
    public String getCaptcha() {
        return get("captcha", null);
    }

    public void setCaptcha(String captcha) {
        set("captcha", captcha);
    }

    /**
     * The delivery address chosen for checkout.
     */
    public String getAddressId() {
        return get("addressId", null);
    }

    public void setAddressId(String addressId) {
        set("addressId", addressId);
    }

    /**
     * The chosen address's delivery charge, a whole number as a string.
     */
    public String getDeliveryCharge() {
        return get("deliveryCharge", null);
    }

    public void setDeliveryCharge(String deliveryCharge) {
        set("deliveryCharge", deliveryCharge);
    }

    /**
     * The chosen address as shown on the checkout screen.
     */
    public String getCompleteAddress() {
        return get("completeAddress", null);
    }

    public void setCompleteAddress(String completeAddress) {
        set("completeAddress", completeAddress);
    }

    /**
     * "1" once an address was tapped, "-1" while the first one stands as the default.
     */
    public String getByDefaultFlag() {
        return get("byDefaultFlag", null);
    }

    public void setByDefaultFlag(String byDefaultFlag) {
        set("byDefaultFlag", byDefaultFlag);
    }

    /**
     * The chosen delivery slot "start-end", "na" when none.
     */
    public String getTimeSlot() {
        return get("timeSlot", "na");
    }

    public void setTimeSlot(String timeSlot) {
        set("timeSlot", timeSlot);
    }

    /**
     * "1" once a slot was tapped, "-1" while the first one stands as the default.
     */
    public String getByDefaultTimeFlag() {
        return get("byDefaultTimeFlag", null);
    }

    public void setByDefaultTimeFlag(String byDefaultTimeFlag) {
        set("byDefaultTimeFlag", byDefaultTimeFlag);
    }

    /**
     * The chosen delivery day, "1", "2" or "3".
     */
    public String getShippingDateFlag() {
        return get("shippingDateFlag", null);
    }

    public void setShippingDateFlag(String shippingDateFlag) {
        set("shippingDateFlag", shippingDateFlag);
    }

    /**
     * The server's free-delivery flag for the user, "0" when none.
     */
    public String getFreeDelivery() {
        return get("freeDelivery", "0");
    }

    public void setFreeDelivery(String freeDelivery) {
        set("freeDelivery", freeDelivery);
    }

    /**
     * The cart's "itemCount_totalPrice".
     */
    public String getTotalItemWithPrice() {
        return get("totalItemWithPrice", null);
    }

    public void setTotalItemWithPrice(String totalItemWithPrice) {
        set("totalItemWithPrice", totalItemWithPrice);
    }

    /**
     * The cart ids to order, as a list's toString(), e.g. "[4, 7]".
     */
    public String getFinalCheckOutList() {
        return get("finalCheckOutList", null);
    }

    public void setFinalCheckOutList(String finalCheckOutList) {
        set("finalCheckOutList", finalCheckOutList);
    }
}
