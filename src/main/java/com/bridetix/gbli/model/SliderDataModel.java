/*
 * Holds one slide's thumbnail, video and gallery strings; the three constructors let callers leave
 * out trailing values.
 */
package com.bridetix.gbli.model;

public class SliderDataModel {

    String productThumbnail, product_video, product_gallery;

    public SliderDataModel(String productThumbnail, String product_video, String product_gallery) {
        this.productThumbnail = productThumbnail;
        this.product_video = product_video;
        this.product_gallery = product_gallery;
    }

    /**
     * Leaves product_gallery null.
     */
    public SliderDataModel(String productThumbnail, String product_video) {
        this.productThumbnail = productThumbnail;
        this.product_video = product_video;
    }

    /**
     * Sets only the thumbnail. The video and gallery stay null, so their getters return null until
     * set.
     */
    public SliderDataModel(String productThumbnail) {
        this.productThumbnail = productThumbnail;
    }

    public String getProduct_gallery() {
        return product_gallery;
    }

    public void setProduct_gallery(String product_gallery) {
        this.product_gallery = product_gallery;
    }

    public String getProductThumbnail() {
        return productThumbnail;
    }

    public void setProductThumbnail(String productThumbnail) {
        this.productThumbnail = productThumbnail;
    }

    public String getProduct_video() {
        return product_video;
    }

    public void setProduct_video(String product_video) {
        this.product_video = product_video;
    }
}
