/*
 * Gson model for one gallery image of a product, filled from an entry of the product_gallery list;
 * @Expose marks both fields for serializers set to honour only exposed fields.
 */
package com.bridetix.gbli.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductGallery {

    @SerializedName("product_gallery_id")
    @Expose
    private int productGalleryId;
    @SerializedName("gallery_thumbnail")
    @Expose
    private String galleryThumbnail;

    public int getProductGalleryId() {
        return productGalleryId;
    }

    public void setProductGalleryId(int productGalleryId) {
        this.productGalleryId = productGalleryId;
    }

    public String getGalleryThumbnail() {
        return galleryThumbnail;
    }

    public void setGalleryThumbnail(String galleryThumbnail) {
        this.galleryThumbnail = galleryThumbnail;
    }



}
