package com.bralevo.middle.model.config.lobby;

import com.google.gson.annotations.SerializedName;

/**
 * A section that shows the games of one category ("category_grid").
 */
public class OpenedCategorySection extends Section {

    @SerializedName("string:category_id")
    private String categoryId;

    /**
     * Style id of the game tiles shown in the section.
     */
    @SerializedName("string:tile_id")
    private String tileId;

    public String getCategoryId() {
        return categoryId;
    }

    public String getTileId() {
        return tileId;
    }
}
