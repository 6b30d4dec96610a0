package com.bralevo.middle.model.layouts;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of layouts.json: a layout whose configs are under layouts/&lt;id&gt;/ on the config CDN.
 */
public class LayoutInfo {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
