/*
 * A mutable holder for one product, filled field by field through setters; ProductFragment makes
 * one instance per entry of the product-list response. Every value, including prices, quantity and
 * the wishlist and cart flags, is kept as a string, so any arithmetic or comparison is left to
 * whoever reads it.
 */
package com.bridetix.gbli.model;

import java.util.ArrayList;

public class ProductModel {
    /**
     * ProductFragment sets id, name, both descriptions, quantity, prices, type, thumbnail,
     * categoryname, product_video, disclaimer, unit, and the wish and cart flags. catId, userId,
     * totalPrice, wishListId, productDbUnit, the start and end times and the stock status stay
     * null until their setters are called.
     */
    String productId, productName, product_video, categoryname, productDescription, productShortDescription, productQuantity, productRegularPrice, productDiscountPrice, productType, productThumbnail, productDbUnit;
    String productUnit, catId, userId, totalPrice, wishListId, wishFlag, cartFlag, startTime, endTime, productStockStatus, productDisclaimer;
    /**
     * When built by ProductFragment, this holds the thumbnail, then the video, then the gallery
     * thumbnails; it is null if never set.
     */
    ArrayList<String> productSlide;

    public String getProduct_video() {
        return product_video;
    }

    public void setProduct_video(String product_video) {
        this.product_video = product_video;
    }

    /**
     * May be an empty string, because ProductFragment fills it with optString.
     */
    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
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

    public String getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(String productQuantity) {
        this.productQuantity = productQuantity;
    }

    public String getProductRegularPrice() {
        return productRegularPrice;
    }

    public void setProductRegularPrice(String productRegularPrice) {
        this.productRegularPrice = productRegularPrice;
    }

    public String getProductDiscountPrice() {
        return productDiscountPrice;
    }

    public void setProductDiscountPrice(String productDiscountPrice) {
        this.productDiscountPrice = productDiscountPrice;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductThumbnail() {
        return productThumbnail;
    }

    public void setProductThumbnail(String productThumbnail) {
        this.productThumbnail = productThumbnail;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getWishListId() {
        return wishListId;
    }

    public void setWishListId(String wishListId) {
        this.wishListId = wishListId;
    }

    public String getWishFlag() {
        return wishFlag;
    }

    /**
     * ProductFragment fills this from the response key Wishlistflag, and cartFlag from cartflag.
     */
    public void setWishFlag(String wishFlag) {
        this.wishFlag = wishFlag;
    }

    public String getCartFlag() {
        return cartFlag;
    }

    public void setCartFlag(String cartFlag) {
        this.cartFlag = cartFlag;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getProductDbUnit() {
        return productDbUnit;
    }

    public void setProductDbUnit(String productDbUnit) {
        this.productDbUnit = productDbUnit;
    }

    public String getProductStockStatus() {
        return productStockStatus;
    }

    public void setProductStockStatus(String productStockStatus) {
        this.productStockStatus = productStockStatus;
    }

    public String getProductDisclaimer() {
        return productDisclaimer;
    }

    public void setProductDisclaimer(String productDisclaimer) {
        this.productDisclaimer = productDisclaimer;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this model.
     */
    public ArrayList<String> getProductSlide() {
        return productSlide;
    }

    /**
     * Keeps the given reference, not a copy. ProductFragment passes a new list for each product,
     * so models do not share one.
     */
    public void setProductSlide(ArrayList<String> productSlide) {
        this.productSlide = productSlide;
    }
}
