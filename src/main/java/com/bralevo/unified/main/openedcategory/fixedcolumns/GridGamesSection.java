package com.bralevo.unified.main.openedcategory.fixedcolumns;

import android.content.Context;
import android.view.ViewGroup;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.category.TilesConfig;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;

import java.util.List;

/**
 * Game tiles laid out as the tiles config says: its tile type, and its column count as the number
 * of tiles per row of the grid.
 */
public class GridGamesSection extends GamesSection {

    private final TilesConfig tilesConfig;

    public GridGamesSection(Context context, MiddleLayer middleLayer, List<LobbyGameInfo> games,
                            IGameItemView.ICallback callback, Style tileStyle, TilesConfig tilesConfig, String sectionId) {
        super(context, middleLayer, callback, tileStyle, sectionId);
        this.tilesConfig = tilesConfig;
        this.type = tilesConfig.getType();
        setData(games);
    }

    @Override
    protected float getColumns(ViewGroup parent) {
        return tilesConfig.getColumns();
    }

    /**
     * A tile takes spanCount / columns grid cells, so the grid may have more columns than tiles
     * per row.
     */
    @Override
    public int getSpanSize(int position, int spanCount) {
        return Math.max(1, spanCount / Math.max(1, tilesConfig.getColumns()));
    }
}
