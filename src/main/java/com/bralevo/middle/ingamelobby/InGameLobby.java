package com.bralevo.middle.ingamelobby;

import com.bralevo.middle.model.Category;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import java.util.List;

/**
 * The categories and games offered in the lobby shown over a running game.
 */
public interface InGameLobby {

    /**
     * The categories named by the in-game lobby config, in config order.
     */
    List<Category> getCategories();

    List<LobbyGameInfo> gamesForCategory(Category category);
}
