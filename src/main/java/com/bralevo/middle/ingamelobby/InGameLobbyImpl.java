/*
 * Builds the lobby shown over a running game from two sources. Repository supplies the in-game
 * lobby config, which lists category ids. GamesRepository turns each id into a Category and gives
 * the games of a category. Nothing is cached, so each call reads the current config.
 */
package com.bralevo.middle.ingamelobby;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.InGameLobbyConfig;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import java.util.ArrayList;
import java.util.List;

public class InGameLobbyImpl implements InGameLobby {

    private final Repository repository;
    private final GamesRepository gamesRepository;

    public InGameLobbyImpl(Repository repository, GamesRepository gamesRepository) {
        this.repository = repository;
        this.gamesRepository = gamesRepository;
    }

    /**
     * Category ids the game content does not know are skipped.
     */
    @Override
    public List<Category> getCategories() {
        List<Category> categories = new ArrayList<>();
        InGameLobbyConfig config = repository.getInGameLobbyConfig();
        // A config that is not loaded yet, or that has no category list, gives an empty list
        // rather than null.
        if (config != null && config.getCategories() != null) {
            for (String categoryId : config.getCategories()) {
                Category category = gamesRepository.getCategory(categoryId);
                if (category != null) {
                    categories.add(category);
                }
            }
        }
        return categories;
    }

    @Override
    public List<LobbyGameInfo> gamesForCategory(Category category) {
        // The category is handed on unchanged, so a category not taken from getCategories is
        // looked up the same way.
        return gamesRepository.getLobbyGames(category);
    }
}
