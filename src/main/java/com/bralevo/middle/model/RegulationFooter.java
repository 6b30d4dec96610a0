package com.bralevo.middle.model;

import com.google.gson.annotations.SerializedName;

/**
 * One regulator badge of the regulation footer: its image and the page it links to.
 */
public class RegulationFooter {

    @SerializedName("image")
    private String image;

    @SerializedName("url")
    private String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
