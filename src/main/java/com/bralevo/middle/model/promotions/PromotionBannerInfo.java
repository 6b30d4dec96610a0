/*
 * Gson-bound model of one banner and its promotions; promotions starts as an empty list, so it
 * stays empty when the JSON has no promotions key.
 */
package com.bralevo.middle.model.promotions;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotions of one banner, by banner id.
 */
public class PromotionBannerInfo {

    @SerializedName("id")
    private String id;

    @SerializedName("promotions")
    private List<PromotionInfo> promotions = new ArrayList<>();

    public String getId() {
        return id;
    }

    public List<PromotionInfo> getPromotions() {
        return promotions;
    }
}
