package com.bralevo.game;

import com.bralevo.game.ngm.NgmGameWrapper;
import com.bralevo.game.web.Html5GameWrapper;
import com.bralevo.game.web.LiveGameWrapper;
import com.bralevo.unified.commons.model.GameInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One wrapper per game engine: native games (engine type 2), HTML5 games (3) and live games (4).
 */
public final class GameWrapperFactory {

    public static final List<GameWrapper> ALL = Collections.unmodifiableList(Arrays.<GameWrapper>asList(
            new NgmGameWrapper(),
            new Html5GameWrapper(),
            new LiveGameWrapper()));

    private GameWrapperFactory() {
    }

    /**
     * The wrapper of the game's engine type. An engine type no wrapper serves throws.
     */
    public static GameWrapper getGameWrapper(GameInfo gameInfo) {
        for (GameWrapper wrapper : ALL) {
            if (wrapper.getEngineType() == gameInfo.getEngineType()) {
                return wrapper;
            }
        }
        throw new IllegalArgumentException("Game engine type " + gameInfo.getEngineType()
                + " of game " + gameInfo.getId() + " is not supported");
    }
}
