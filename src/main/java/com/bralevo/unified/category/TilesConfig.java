package com.bralevo.unified.category;

import android.content.Context;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;

/**
 * Format of the tiles of a games grid: the tile type and how many tiles share a row.
 */
public class TilesConfig {

    private final IGameItemView.Type type;
    private final int columns;

    public TilesConfig(IGameItemView.Type type, int columns) {
        this.type = type;
        this.columns = columns;
    }

    /**
     * The grid of the category screen: square tiles, as many per row as the category_columns
     * resource says (its 3x4 variant on 3x4 screens). The tile and page styles do not change the
     * format here.
     */
    public static TilesConfig stub(Context context, Style tileStyle, Style pageConfig) {
        int columns = context.getResources().getInteger(AndroidUtils.is3x4Device(context)
                ? R.integer.category_columns_3x4 : R.integer.category_columns);
        return new TilesConfig(IGameItemView.Type.TILE_10x10, columns);
    }

    public IGameItemView.Type getType() {
        return type;
    }

    public int getColumns() {
        return columns;
    }
}
