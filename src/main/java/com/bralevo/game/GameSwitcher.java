/*
 * Receives game start and switch events and asynchronously supplies the next or previous lobby
 * game.
 */
package com.bralevo.game;

import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import rx.Single;

public interface GameSwitcher {
    void onGameStart(GameInfo game);

    void onGameSwitch(GameInfo game);

    Single<LobbyGameInfo> getNext();

    Single<LobbyGameInfo> getPrevious();
}
