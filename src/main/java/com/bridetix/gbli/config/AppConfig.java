/*
 * Each endpoint is a constant built once, when the class loads, by joining a path to BASE or to
 * AUTH, which is BASE plus "auth/"; changing BASE moves all of them. goLogin is the shared way for
 * a screen to send the user to sign in. isCategoryClicked is a mutable static flag that screens
 * share through this class instead of passing it between them.
 */
package com.bridetix.gbli.config;

import android.app.Activity;
import android.content.Intent;

import com.bridetix.gbli.view.SignInWithOtp;

/**
 * The backend's addresses and the app-wide flags. Public calls live under BASE, sign-in and
 * account calls under AUTH, as in ApiUtils.
 */
public class AppConfig {
    /**
     * BASE ends in a slash so each path can be appended directly; without it the last segment
     * would run into every path.
     */
    private static final String BASE = "https://203.0.113.10/public/api/";
    private static final String AUTH = BASE + "auth/";

    /**
     * Sign-in and account endpoints sit one level deeper, e.g. URL_LOGIN is BASE + "auth/login".
     */
    public static final String URL_LOGIN = AUTH + "login";
    public static final String URL_SOCIAL_LOGIN = AUTH + "social-login";
    public static final String URL_MOBILE_VERIFICATION = AUTH + "mobile-verification";
    public static final String URL_CHECK_SESSION = AUTH + "user";
    public static final String URL_UPDATE_PROFILE = AUTH + "update-profile";
    public static final String URL_CHANGE_PASSWORD = AUTH + "change-password";

    /**
     * The remaining endpoints hang straight off BASE, and each constant is a complete address with
     * no query string attached.
     */
    public static final String URL_SLIDE_SHOW = BASE + "slide-show";
    public static final String URL_SUB_CATEGORY = BASE + "sub-category";
    public static final String URL_SHOW_PRODUCT_TAB = BASE + "show-product-tab";
    public static final String URL_SHOW_PRODUCT = BASE + "show-product";
    public static final String URL_PRODUCT_LIST = BASE + "product-list";
    public static final String URL_AUTO_SEARCH_RESULT = BASE + "search-product";
    public static final String URL_SLIDER_RESULT = BASE + "SearchProduct";
    public static final String URL_ADD_TO_CART = BASE + "add-to-cart";
    public static final String URL_CART_COUNT = BASE + "cart-count";
    public static final String URL_CART_LIST = BASE + "cart-list";
    public static final String URL_ADD_WISH_LIST = BASE + "add-wishlist";
    public static final String URL_WISH_LIST = BASE + "wishlist";
    public static final String URL_WISH_LIST_DELETE = BASE + "wishlist-delete";
    public static final String URL_ALL_ADDRESS = BASE + "all-address";
    public static final String URL_TOWER_LIST = BASE + "tower-list";
    public static final String URL_ADD_ADDRESS = BASE + "add-address";
    public static final String URL_EDIT_ADDRESS = BASE + "edit-address";
    public static final String URL_DELETE_ADDRESS = BASE + "delete-address";
    public static final String URL_TIME_SLOT = BASE + "time-slot";
    public static final String URL_OFFERS = BASE + "offers";
    public static final String URL_PLACE_ORDER = BASE + "place-order";
    public static final String URL_MY_ORDER = BASE + "my-order";
    public static final String URL_MY_ORDER_DETAILS = BASE + "my-order-details";
    public static final String URL_SUGGESTION = BASE + "suggestion";

    /**
     * true when a category was opened from the home row, false from the home grid. SubMain1Activity
     * reads it.
     */
    public static boolean isCategoryClicked;

    /**
     * Opens the sign-in screen over the given one.
     */
    public static void goLogin(Activity activity) {
        // The calling screen is not finished, so pressing back from sign-in returns to it.
        activity.startActivity(new Intent(activity, SignInWithOtp.class));
    }
}
