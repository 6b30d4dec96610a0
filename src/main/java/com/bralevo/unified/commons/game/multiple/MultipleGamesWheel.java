package com.bralevo.unified.commons.game.multiple;

import android.view.View;

import com.bralevo.unified.commons.model.LobbyGameInfo;

import java.util.List;

/**
 * The wheel of games that can be opened next to the running one.
 */
public interface MultipleGamesWheel {

    View getView();

    void setGames(List<LobbyGameInfo> games);

    void setOnGameClickListener(OnGameClickListener listener);

    void open();

    void close();

    interface OnGameClickListener {

        void onGameClick(LobbyGameInfo gameInfo);
    }
}
