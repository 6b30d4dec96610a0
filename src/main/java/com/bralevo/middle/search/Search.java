package com.bralevo.middle.search;

import com.bralevo.unified.commons.model.LobbyGameInfo;

import java.util.List;

import rx.Single;

/**
 * Search over the lobby games by name, and the games picked from earlier searches.
 */
public interface Search {

    Single<List<LobbyGameInfo>> filterGames(String query);

    /**
     * The games picked from search results, newest first.
     */
    Single<List<LobbyGameInfo>> getSearchHistory();

    void saveToSearchHistory(LobbyGameInfo gameInfo);
}
