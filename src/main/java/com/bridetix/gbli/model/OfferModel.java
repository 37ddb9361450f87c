/*
 * Holds one coupon offer's flag, id, code, discount percent, maximum discount amount and short
 * description as strings, each with a getter and setter and no validation.
 */
package com.bridetix.gbli.model;

public class OfferModel {
    /**
     * All six fields start null under the implicit no-argument constructor. Numeric values such as
     * the percent stay strings, so callers must parse them.
     */
    String couponFlag, couponId, couponCode, discountPercent, maxDiscountAmount, shortDescription;

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    public String getMaxDiscountAmount() {
        return maxDiscountAmount;
    }

    public void setMaxDiscountAmount(String maxDiscountAmount) {
        this.maxDiscountAmount = maxDiscountAmount;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getCouponFlag() {
        return couponFlag;
    }

    public void setCouponFlag(String couponFlag) {
        this.couponFlag = couponFlag;
    }
}
