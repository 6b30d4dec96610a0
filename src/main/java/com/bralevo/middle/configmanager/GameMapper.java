/*
 * Both transforms return null for a null config and otherwise change the passed objects in place
 * rather than copying them. The content transform indexes the kept games by id, walks the kept
 * categories, and adds each category id to the games that category lists. The parameter transform
 * only filters the entry list and gives back the same config object it received.
 */
package com.bralevo.middle.configmanager;

import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.GameContentConfig;
import com.bralevo.middle.model.config.GameInfoParamsConfig;
import com.bralevo.unified.commons.model.GameInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Brings the configs produced by the adapter script into the form the repositories read: games
 * without an id and parameter entries without a game code are dropped, and the game lists of the
 * categories are written into the categories of each game.
 */
class GameMapper {

    GameContentConfig transform(GameContentConfig config) {
        if (config == null) {
            return null;
        }
        List<GameInfo> games = new ArrayList<>();
        // Lets the ids listed by a category resolve to games. With a duplicated game id, both
        // games stay in the list but the map holds the later one, so only that one gets the
        // category.
        Map<String, GameInfo> gamesById = new HashMap<>();
        if (config.getGames() != null) {
            for (GameInfo game : config.getGames()) {
                if (game != null && game.getId() != null) {
                    games.add(game);
                    gamesById.put(game.getId(), game);
                }
            }
        }

        List<Category> categories = new ArrayList<>();
        if (config.getCategories() != null) {
            for (Category category : config.getCategories()) {
                if (category == null || category.getId() == null) {
                    continue;
                }
                categories.add(category);
                // The returned categories never have a null game list, so category lists need no
                // null check after this.
                if (category.getGames() == null) {
                    category.setGames(new ArrayList<>());
                    continue;
                }
                // Ids with no kept game, whether unknown or dropped for a null id, are skipped
                // here but stay in the category's own list.
                for (String gameId : category.getGames()) {
                    GameInfo game = gamesById.get(gameId);
                    // The contains check keeps each category id once per game. For example,
                    // "slots" listing "abc" twice, or "abc" already naming "slots", adds nothing
                    // more.
                    if (game != null && (game.getCategories() == null || !game.getCategories().contains(category.getId()))) {
                        game.addCategory(category.getId());
                    }
                }
            }
        }
        // The wrapper is new, but the game and category objects in it are the ones from the input,
        // as changed above.
        return new GameContentConfig(games, categories);
    }

    GameInfoParamsConfig transform(GameInfoParamsConfig config) {
        if (config == null) {
            return null;
        }
        List<GameInfoParamsConfig.Entry> entries = new ArrayList<>();
        if (config.entryList != null) {
            for (GameInfoParamsConfig.Entry entry : config.entryList) {
                if (entry != null && entry.gameCode != null) {
                    entries.add(entry);
                }
            }
        }
        // The input's list is overwritten and the same object is returned, so the caller's
        // reference sees the filtered list too.
        config.entryList = entries;
        return config;
    }
}
