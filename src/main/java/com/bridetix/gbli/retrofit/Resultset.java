/*
 * Gson model for one product record in a search reply, holding ids, texts, prices, stock, image
 * names and the user's wishlist and cart flags. Each private field is filled by Gson from the JSON
 * key named in its @SerializedName, and plain getters and setters expose it. Gallery entries nest
 * as a list of ProductGallery objects.
 */
package com.bridetix.gbli.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Resultset {

    /**
     * Primitive int fields keep 0 when their JSON key is missing or null, so a stored 0 cannot be
     * told apart from an absent value.
     */
    @SerializedName("product_id")
    @Expose
    private int productId;
    @SerializedName("product_name")
    @Expose
    private String productName;
    @SerializedName("product_description")
    @Expose
    private String productDescription;
    @SerializedName("product_short_description")
    @Expose
    private String productShortDescription;
    @SerializedName("product_quantity")
    @Expose
    private int productQuantity;
    /**
     * Prices are whole ints: a JSON value such as 99.5 makes Gson fail to parse the record, so the
     * server must send integers.
     */
    @SerializedName("product_regular_price")
    @Expose
    private int productRegularPrice;
    @SerializedName("product_discount_price")
    @Expose
    private int productDiscountPrice;
    @SerializedName("product_type")
    @Expose
    private int productType;
    @SerializedName("product_disclaimer")
    @Expose
    private String productDisclaimer;
    @SerializedName("product_thumbnail")
    @Expose
    private String productThumbnail;
    @SerializedName("product_unit")
    @Expose
    private String productUnit;
    /**
     * Starts null and stays null when product_gallery is absent or null, so check it before
     * iterating; an empty JSON array gives an empty list.
     */
    @SerializedName("product_gallery")
    @Expose
    private List<ProductGallery> productGallery = null;
    /**
     * This key is capitalised, unlike the others, and Gson matches keys case-sensitively, so a
     * lowercase wishlistflag key would leave this field null.
     */
    @SerializedName("Wishlistflag")
    @Expose
    private String wishlistflag;
    /**
     * Both flags are held as text, so callers compare strings rather than booleans.
     */
    @SerializedName("cartflag")
    @Expose
    private String cartflag;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getProductShortDescription() {
        return productShortDescription;
    }

    public void setProductShortDescription(String productShortDescription) {
        this.productShortDescription = productShortDescription;
    }

    public int getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(int productQuantity) {
        this.productQuantity = productQuantity;
    }

    public int getProductRegularPrice() {
        return productRegularPrice;
    }

    public void setProductRegularPrice(int productRegularPrice) {
        this.productRegularPrice = productRegularPrice;
    }

    public int getProductDiscountPrice() {
        return productDiscountPrice;
    }

    public void setProductDiscountPrice(int productDiscountPrice) {
        this.productDiscountPrice = productDiscountPrice;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getProductDisclaimer() {
        return productDisclaimer;
    }

    public void setProductDisclaimer(String productDisclaimer) {
        this.productDisclaimer = productDisclaimer;
    }

    public String getProductThumbnail() {
        return productThumbnail;
    }

    public void setProductThumbnail(String productThumbnail) {
        this.productThumbnail = productThumbnail;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it alter this object.
     */
    public List<ProductGallery> getProductGallery() {
        return productGallery;
    }

    public void setProductGallery(List<ProductGallery> productGallery) {
        this.productGallery = productGallery;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public String getWishlistflag() {
        return wishlistflag;
    }

    public void setWishlistflag(String wishlistflag) {
        this.wishlistflag = wishlistflag;
    }

    public String getCartflag() {
        return cartflag;
    }

    public void setCartflag(String cartflag) {
        this.cartflag = cartflag;
    }

}
