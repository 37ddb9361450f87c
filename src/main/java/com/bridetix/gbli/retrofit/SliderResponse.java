package com.bridetix.gbli.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of SearchProduct: the products of a slide. No accessors yet, as nothing calls
 * sliderProducts.
 */
public class SliderResponse {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("resultset")
    @Expose
    private List<Resultset> resultset = null;
}
