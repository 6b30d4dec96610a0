package com.bralevo.unified.main.openedcategory.gametile;

import android.view.View;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.view.GameItemView;

/**
 * A game tile as lists and sections see it.
 */
public interface IGameItemView {

    /**
     * Tile formats, named after the icon proportions they show.
     */
    enum Type {
        TILE_10x10(10, 10),
        TILE_15x10(15, 10),
        TILE_20x10(20, 10),
        TILE_15x20(15, 20),
        TILE_30x10(30, 10),
        TILE_30x05(30, 5);

        /**
         * Share of the tile width taken by the icon.
         */
        public final float weight = 1f;

        private final int width;
        private final int height;

        Type(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Width divided by height, e.g. 3 for TILE_30x10.
         */
        public float ratio() {
            return (float) width / (float) height;
        }
    }

    /**
     * Entries of a tile's drop-down (three dots) menu.
     */
    enum MenuAction {
        OpenGameInfo,
        PlayForReal,
        PlayForFun,
        AddToFavorites,
        RemoveFromFavorites,
        DeleteGame
    }

    /**
     * Events a tile reports to its list.
     */
    interface ICallback {

        void onItemClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView);

        void onFavouritesToggle(LobbyGameInfo gameInfo, boolean addToFavourites);

        void onMenuClick(LobbyGameInfo gameInfo, MenuAction action, IGameItemView gameView);

        void onCancelDownloadClick(LobbyGameInfo gameInfo);

        void onResumeDownloadClick(LobbyGameInfo gameInfo);

        void onPauseDownloadClick(LobbyGameInfo gameInfo);

        /**
         * Edit mode only: the tile's selection checkbox changed.
         */
        void selectClicked(GameItemView gameView, LobbyGameInfo gameInfo, boolean select);
    }

    void setCallback(ICallback callback);

    void update(LobbyGameInfo gameInfo, String transitionName);

    void update(LobbyGameInfo gameInfo, boolean editMode, boolean selected);

    void applyStyle(Style style);

    /**
     * The view shared with the game details screen in the opening transition.
     */
    View getTransitionView();

    /**
     * Releases the images the tile holds.
     */
    void recycle();
}
