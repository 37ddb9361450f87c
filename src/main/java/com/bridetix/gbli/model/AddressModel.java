/*
 * Plain data holder: code that parses the address reply creates an instance and fills it through
 * the setters, and screens and adapters read it back through the getters. Nothing is checked or
 * converted, so each value is exactly the string it was given, and a field that was never set
 * reads as null.
 */
package com.bridetix.gbli.model;

/**
 * One saved delivery address as the address list sends it, every value a string. Which fields
 * are set depends on the screen: towerId only from the account's address list, deliveryCharge
 * only from the checkout one.
 */
public class AddressModel {
    /**
     * The fields are package-private, so code in this package can also read or write them directly
     * without the accessors.
     */
    String addressId, towerId, nameTitle, name, deliveryTower, deliveryCharge, addressTitle,
            deliveryCountry, deliveryState, deliveryCity, deliveryZip, deliveryAddress1,
            deliveryAddress2, deliveryContact;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getTowerId() {
        return towerId;
    }

    public void setTowerId(String towerId) {
        this.towerId = towerId;
    }

    public String getNameTitle() {
        return nameTitle;
    }

    public void setNameTitle(String nameTitle) {
        this.nameTitle = nameTitle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeliveryTower() {
        return deliveryTower;
    }

    public void setDeliveryTower(String deliveryTower) {
        this.deliveryTower = deliveryTower;
    }

    /**
     * Kept as text, so a caller that adds it to a total must parse it and must allow for null.
     */
    public String getDeliveryCharge() {
        return deliveryCharge;
    }

    public void setDeliveryCharge(String deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public String getAddressTitle() {
        return addressTitle;
    }

    public void setAddressTitle(String addressTitle) {
        this.addressTitle = addressTitle;
    }

    public String getDeliveryCountry() {
        return deliveryCountry;
    }

    public void setDeliveryCountry(String deliveryCountry) {
        this.deliveryCountry = deliveryCountry;
    }

    public void setDeliveryState(String deliveryState) {
        this.deliveryState = deliveryState;
    }

    public String getDeliveryCity() {
        return deliveryCity;
    }

    public void setDeliveryCity(String deliveryCity) {
        this.deliveryCity = deliveryCity;
    }

    /**
     * Kept as text rather than a number, so a postal code with leading zeros such as "01234" keeps
     * them.
     */
    public String getDeliveryZip() {
        return deliveryZip;
    }

    public void setDeliveryZip(String deliveryZip) {
        this.deliveryZip = deliveryZip;
    }

    public String getDeliveryAddress1() {
        return deliveryAddress1;
    }

    public void setDeliveryAddress1(String deliveryAddress1) {
        this.deliveryAddress1 = deliveryAddress1;
    }

    public String getDeliveryAddress2() {
        return deliveryAddress2;
    }

    public void setDeliveryAddress2(String deliveryAddress2) {
        this.deliveryAddress2 = deliveryAddress2;
    }

    /**
     * The contact value is stored as the reply gives it, with no phone number format imposed.
     */
    public String getDeliveryContact() {
        return deliveryContact;
    }

    public void setDeliveryContact(String deliveryContact) {
        this.deliveryContact = deliveryContact;
    }
}
