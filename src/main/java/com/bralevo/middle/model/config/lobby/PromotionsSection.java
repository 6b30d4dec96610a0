package com.bralevo.middle.model.config.lobby;

import com.google.gson.annotations.SerializedName;

/**
 * A section that shows the banners of one promotion ("promotion_grid").
 */
public class PromotionsSection extends Section {

    @SerializedName("string:promotion_id")
    private String promotionId;

    public String getPromotionId() {
        return promotionId;
    }
}
