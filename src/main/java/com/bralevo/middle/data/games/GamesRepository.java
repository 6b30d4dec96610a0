/*
 * Declares the games data API: lookup and listing of games and lobby games with optional
 * filtering, categories, and game content config setup. It also covers favorites, recently played
 * and bets-per-line storage, whose reactive signatures match GamesDatabase's package-private
 * methods.
 */
package com.bralevo.middle.data.games;

import com.bralevo.middle.data.content.ContentFilter;
import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.GameContentConfig;
import com.bralevo.middle.model.favorites.FavoriteAction;
import com.bralevo.middle.model.favorites.GameRecord;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface GamesRepository {

    /**
     * Narrows ContentFilter's predicate to LobbyGameInfo so it can be passed to
     * getLobbyGames(Filter).
     */
    interface Filter extends ContentFilter.Predicate<LobbyGameInfo> {}

    void setGameContentConfig(GameContentConfig gameContentConfig);

    void setGameContentConfig(GameContentConfig builtInGameContentConfig, String defaultCdn);

    void setBuiltInGameContentConfig(GameContentConfig gameContentConfig);

    void setUseDefaultCdn(boolean cdn);

    GameInfo getGame(String id);

    LobbyGameInfo getLobbyGame(String id);

    List<GameInfo> getGames();

    List<GameInfo> getGames(boolean filtered);

    List<LobbyGameInfo> getLobbyGames();

    List<LobbyGameInfo> getLobbyGames(Filter filter);

    Category getCategory(String id);

    List<LobbyGameInfo> getLobbyGames(Category category);

    List<Category> getCategories(int maxForTopLevel);

    Observable<List<GameRecord>> getFavorites();

    Observable<FavoriteAction> addFavoriteAction(String gameId, boolean isFavorite);

    Completable removeFavoriteActions(List<String> games);

    Completable mergeWithFavoritesFromServer(List<String> games);

    boolean isFavorite(String gameId);

    Observable<FavoriteAction> getFavoriteActions();

    Single<List<GameRecord>> getRecentlyPlayed();

    Completable saveLastPlayedDate(GameInfo gameInfo, long date);

    /**
     * This mirrors GamesDatabase, where a game with no saved values fails with an error instead of
     * emitting an empty array.
     */
    Single<long[]> getBetsPerLine(String gameId);

    Completable saveBetsPerLine(String gameId, long[] betsPerLine);
}
