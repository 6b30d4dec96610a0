/*
 * Holds the promotions page config that Gson fills in: the list of promotions and the layout type,
 * both read through getters only.
 */
package com.bralevo.middle.model.config.promotions;

import com.google.gson.annotations.SerializedName;
import com.bralevo.middle.model.promotions.PromotionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotions of the promotions page and how the page shows them.
 */
public class PromotionsPageContentConfig {

    @SerializedName("promotions")
    private List<PromotionInfo> promotions = new ArrayList<>();

    @SerializedName("view_type")
    private PromotionViewType viewType;

    public List<PromotionInfo> getPromotions() {
        return promotions;
    }

    public PromotionViewType getViewType() {
        return viewType;
    }
}
