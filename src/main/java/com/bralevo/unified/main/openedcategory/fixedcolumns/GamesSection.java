package com.bralevo.unified.main.openedcategory.fixedcolumns;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Properties;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.recycler.ArraySection;
import com.bralevo.unified.recycler.ViewHolderWithData;
import com.bralevo.unified.view.GameItemView;

import java.util.List;

/**
 * Game tiles, one per grid cell. A tile is as wide as one column of the grid that shows the
 * section.
 */
public class GamesSection extends ArraySection<LobbyGameInfo, GamesSection.ViewHolder> {

    protected final MiddleLayer middleLayer;
    protected final IGameItemView.ICallback callback;
    protected final Style tileStyle;
    protected final String sectionId;
    protected IGameItemView.Type type = IGameItemView.Type.TILE_10x10;

    public GamesSection(Context context, MiddleLayer middleLayer, IGameItemView.ICallback callback, Style tileStyle,
                        String sectionId) {
        super(context);
        this.middleLayer = middleLayer;
        this.callback = callback;
        this.tileStyle = tileStyleOrDefault(tileStyle);
        this.sectionId = sectionId;
    }

    public GamesSection(Context context, MiddleLayer middleLayer, List<LobbyGameInfo> games,
                        IGameItemView.ICallback callback, Style tileStyle, String sectionId) {
        this(context, middleLayer, callback, tileStyle, sectionId);
        setData(games);
    }

    /**
     * A missing tile style, or one without properties, gets empty properties, which the tile
     * reads on every bind.
     */
    public static Style tileStyleOrDefault(Style style) {
        Style result = new Style(style);
        if (result.getProperties() == null) {
            result.setProperties(new Properties());
        }
        return result;
    }

    public void setType(IGameItemView.Type type) {
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * Tiles per row; by default the column count of the grid the section is shown in.
     */
    protected float getColumns(ViewGroup parent) {
        if (parent instanceof RecyclerView) {
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) parent).getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                return ((GridLayoutManager) layoutManager).getSpanCount();
            }
        }
        return 1;
    }

    @Override
    public int getSpanSize(int position, int spanCount) {
        return 1;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        GameItemView view = GameItemView.newInstance(parent.getContext(), parent, type, tileStyle, middleLayer,
                getColumns(parent), sectionId);
        return new ViewHolder(view);
    }

    public class ViewHolder extends ViewHolderWithData<LobbyGameInfo> {

        private final GameItemView gameItemView;

        public ViewHolder(GameItemView itemView) {
            super(itemView);
            this.gameItemView = itemView;
        }

        @Override
        protected void bindItem(LobbyGameInfo gameInfo, int position) {
            // The transition name is unique per section, so the same game in two sections can
            // both animate into its details.
            gameItemView.update(gameInfo, type, gameInfo.getId() + sectionId);
            gameItemView.setCallback(callback);
        }
    }
}
