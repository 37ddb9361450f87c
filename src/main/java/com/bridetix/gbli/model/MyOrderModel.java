/*
 * One holder for both reply shapes, so a single list type can carry orders and order items: the
 * parser creates an instance and calls the setters for its shape's keys, and the list screens read
 * the getters. A field that the shape doesn't carry stays null, so code reading one shape must not
 * rely on the other shape's fields.
 */
package com.bridetix.gbli.model;

/**
 * Either an order of the order list (orderId to deliveryStatus) or one item of an order's details
 * (orderDetailsId, orderId and the product fields), every value a string.
 */
public class MyOrderModel {
    /**
     * The fields are package-private strings; amounts, quantities and dates keep the reply's exact
     * text and are never parsed here.
     */
    String orderId, orderNumber, paymentStatus, shippingDate, shippingTimeSlot, createdOrderAt,
            updatedOrderAt, totalPayment, deliveryStatus, orderDetailsId, productId,
            productQuantity, productCouponCode, productDiscountAmount, productName, productUnit,
            productWeight, productThumbnail, productReturnable;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     * Date and time fields stay in the reply's own format; no parsing or time zone handling
     * happens here.
     */
    public String getShippingDate() {
        return shippingDate;
    }

    public void setShippingDate(String shippingDate) {
        this.shippingDate = shippingDate;
    }

    public String getShippingTimeSlot() {
        return shippingTimeSlot;
    }

    public void setShippingTimeSlot(String shippingTimeSlot) {
        this.shippingTimeSlot = shippingTimeSlot;
    }

    public String getCreatedOrderAt() {
        return createdOrderAt;
    }

    public void setCreatedOrderAt(String createdOrderAt) {
        this.createdOrderAt = createdOrderAt;
    }

    public void setUpdatedOrderAt(String updatedOrderAt) {
        this.updatedOrderAt = updatedOrderAt;
    }

    /**
     * Text as sent, so summing or formatting it needs parsing by the caller; on an item row it is
     * null.
     */
    public String getTotalPayment() {
        return totalPayment;
    }

    public void setTotalPayment(String totalPayment) {
        this.totalPayment = totalPayment;
    }

    /**
     * Returned as given; no set of allowed values is enforced here.
     */
    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public void setOrderDetailsId(String orderDetailsId) {
        this.orderDetailsId = orderDetailsId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * On an order row this is null, since only item rows carry product fields.
     */
    public String getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(String productQuantity) {
        this.productQuantity = productQuantity;
    }

    public void setProductCouponCode(String productCouponCode) {
        this.productCouponCode = productCouponCode;
    }

    /**
     * Like totalPayment, a string that the caller must parse before doing any arithmetic.
     */
    public String getProductDiscountAmount() {
        return productDiscountAmount;
    }

    public void setProductDiscountAmount(String productDiscountAmount) {
        this.productDiscountAmount = productDiscountAmount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public String getProductWeight() {
        return productWeight;
    }

    public void setProductWeight(String productWeight) {
        this.productWeight = productWeight;
    }

    /**
     * The thumbnail is kept exactly as received; nothing here turns it into a full address.
     */
    public String getProductThumbnail() {
        return productThumbnail;
    }

    public void setProductThumbnail(String productThumbnail) {
        this.productThumbnail = productThumbnail;
    }

    public void setProductReturnable(String productReturnable) {
        this.productReturnable = productReturnable;
    }
}
