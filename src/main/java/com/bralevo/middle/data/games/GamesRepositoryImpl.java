/*
 * Each setter changes one input under the lock and calls rebuild. Rebuild merges the content
 * config and the built-in config into a fresh snapshot of games, categories and lobby games, then
 * publishes it in one volatile write. Readers take that snapshot without locking, copy what they
 * return, and pass lobby games through the content filter. Methods for favorites, recently played
 * and bets per line only forward to the GamesDatabase and neither read nor change the snapshot.
 */
package com.bralevo.middle.data.games;

import android.text.TextUtils;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.content.ContentFilter;
import com.bralevo.middle.frontend.multidomain.MultiDomain;
import com.bralevo.middle.layouts.Layouts;
import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.GameContentConfig;
import com.bralevo.middle.model.config.LicenseeEnvironmentConfig;
import com.bralevo.middle.model.favorites.FavoriteAction;
import com.bralevo.middle.model.favorites.GameRecord;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the games and categories of the game content config, merged with the games built into the
 * app, and builds the lobby games from them. Per-game user data (favorites, recently played, bets
 * per line) is kept in the GamesDatabase.
 *
 * Game icons are read from "<games assets CDN>/<game id>/<type>.png", e.g. ".../games/abc/10x10.png".
 * The CDN is the licensee's games assets CDN, or the CDN given with the game content when
 * setUseDefaultCdn(false) was called.
 */
public class GamesRepositoryImpl implements GamesRepository {

    /**
     * getIconsCdn strips one trailing slash from the CDN, so the format puts exactly one slash
     * between the CDN and the game id.
     */
    private static final String ICON_FORMAT = "%s/%s/%s.png";
    private static final String LOADING_ICON = "loading";

    private final Repository repository;
    private final ContentFilter contentFilter;
    private final MultiDomain multiDomain;
    private final GamesDatabase gamesDatabase;

    /**
     * Serializes the setters, so two rebuilds never run at once. The input fields below are
     * written only while it is held.
     */
    private final Object lock = new Object();

    /**
     * The four inputs below are read only by rebuild and getIconsCdn, both under the lock.
     */
    private GameContentConfig gameContentConfig;
    private GameContentConfig builtInGameContentConfig;
    private String contentCdn;
    /**
     * While true, contentCdn is ignored even when set, and icons use the licensee CDN.
     */
    private boolean useDefaultCdn = true;

    /**
     * Rebuilt as a whole whenever a game content config is set and replaced in one assignment, so
     * readers on other threads always see a complete snapshot.
     */
    private volatile Content content = new Content();

    /**
     * The GamesDatabase is created here, so each repository instance has its own.
     */
    public GamesRepositoryImpl(Repository repository, Layouts layouts, ContentFilter contentFilter, MultiDomain multiDomain) {
        this.repository = repository;
        this.contentFilter = contentFilter;
        this.multiDomain = multiDomain;
        this.gamesDatabase = new GamesDatabase();
    }

    @Override
    public void setGameContentConfig(GameContentConfig gameContentConfig) {
        synchronized (lock) {
            this.gameContentConfig = gameContentConfig;
            rebuild();
        }
    }

    @Override
    public void setGameContentConfig(GameContentConfig gameContentConfig, String defaultCdn) {
        synchronized (lock) {
            this.gameContentConfig = gameContentConfig;
            this.contentCdn = defaultCdn;
            rebuild();
        }
    }

    @Override
    public void setBuiltInGameContentConfig(GameContentConfig gameContentConfig) {
        synchronized (lock) {
            this.builtInGameContentConfig = gameContentConfig;
            rebuild();
        }
    }

    @Override
    public void setUseDefaultCdn(boolean useDefaultCdn) {
        // Only icon URLs depend on this, but every lobby game is rebuilt so they all follow.
        synchronized (lock) {
            this.useDefaultCdn = useDefaultCdn;
            rebuild();
        }
    }

    @Override
    public GameInfo getGame(String id) {
        return id == null ? null : content.games.get(id);
    }

    @Override
    public LobbyGameInfo getLobbyGame(String id) {
        return id == null ? null : content.lobbyGames.get(id);
    }

    @Override
    public List<GameInfo> getGames() {
        return getGames(false);
    }

    @Override
    public List<GameInfo> getGames(boolean filtered) {
        // Copies the snapshot's values, so the caller can change the list. With filtered false,
        // all merged games are returned in rebuild order.
        List<GameInfo> games = new ArrayList<>(content.games.values());
        return filtered ? contentFilter.filterItems(games) : games;
    }

    @Override
    public List<LobbyGameInfo> getLobbyGames() {
        // Unlike getGames, lobby games have no unfiltered variant.
        return contentFilter.filterItems(new ArrayList<>(content.lobbyGames.values()));
    }

    @Override
    public List<LobbyGameInfo> getLobbyGames(Filter filter) {
        return contentFilter.filterItems(new ArrayList<>(content.lobbyGames.values()), filter);
    }

    @Override
    public Category getCategory(String id) {
        return id == null ? null : content.categories.get(id);
    }

    /**
     * The games of the category in category order. A category that is not in the game content
     * config is read from its own game list.
     */
    @Override
    public List<LobbyGameInfo> getLobbyGames(Category category) {
        // Taken once so the category lookup and the game lookups use the same snapshot even if a
        // rebuild publishes a new one meanwhile.
        Content current = content;
        // For a known id, the merged list from rebuild is used instead of the caller's object, so
        // games that only name the category are included.
        Category known = category.getId() != null ? current.categories.get(category.getId()) : null;
        List<String> gameIds = known != null ? known.getGames() : category.getGames();
        List<LobbyGameInfo> games = new ArrayList<>();
        if (gameIds != null) {
            for (String gameId : gameIds) {
                LobbyGameInfo game = current.lobbyGames.get(gameId);
                if (game != null) {
                    games.add(game);
                }
            }
        }
        return contentFilter.filterItems(games);
    }

    @Override
    public List<Category> getCategories(int maxForTopLevel) {
        // Reads the snapshot in insertion order. Negative levels pass too, and no content filter
        // is applied.
        List<Category> categories = new ArrayList<>();
        for (Category category : content.categories.values()) {
            if (category.getLevel() <= maxForTopLevel) {
                categories.add(category);
            }
        }
        return categories;
    }

    @Override
    public Observable<List<GameRecord>> getFavorites() {
        // These user-data calls reach the GamesDatabase directly and leave the game snapshot
        // unchanged.
        return gamesDatabase.getFavorites();
    }

    @Override
    public Observable<FavoriteAction> addFavoriteAction(String gameId, boolean isFavorite) {
        return gamesDatabase.addFavoriteAction(gameId, isFavorite);
    }

    @Override
    public Completable removeFavoriteActions(List<String> games) {
        return gamesDatabase.removeFavoriteActions(games);
    }

    @Override
    public Completable mergeWithFavoritesFromServer(List<String> games) {
        return gamesDatabase.mergeWithFavoritesFromServer(games);
    }

    @Override
    public boolean isFavorite(String gameId) {
        return gamesDatabase.isFavorite(gameId);
    }

    @Override
    public Observable<FavoriteAction> getFavoriteActions() {
        return gamesDatabase.getFavoriteActions();
    }

    @Override
    public Single<List<GameRecord>> getRecentlyPlayed() {
        return gamesDatabase.getRecentlyPlayed();
    }

    @Override
    public Completable saveLastPlayedDate(GameInfo gameInfo, long date) {
        return gamesDatabase.saveLastPlayedDate(gameInfo, date);
    }

    @Override
    public Single<long[]> getBetsPerLine(String gameId) {
        return gamesDatabase.getBetsPerLine(gameId);
    }

    @Override
    public Completable saveBetsPerLine(String gameId, long[] betsPerLine) {
        return gamesDatabase.saveBetsPerLine(gameId, betsPerLine);
    }

    /**
     * Games of the content config first, in config order, then the built-in games that the config
     * does not list. Each category gets the ids of the games that name it, after the ids it lists
     * itself. A lobby game keeps its last played date when it is rebuilt.
     */
    private void rebuild() {
        // Kept only to carry last played dates over to the new lobby games.
        Content previous = content;
        Content next = new Content();

        List<GameInfo> allGames = new ArrayList<>();
        List<Category> allCategories = new ArrayList<>();
        // The content config comes first, so on a duplicate id its game or category wins over the
        // built-in one.
        for (GameContentConfig config : new GameContentConfig[]{gameContentConfig, builtInGameContentConfig}) {
            if (config == null) {
                continue;
            }
            if (config.getGames() != null) {
                allGames.addAll(config.getGames());
            }
            if (config.getCategories() != null) {
                allCategories.addAll(config.getCategories());
            }
        }

        for (GameInfo game : allGames) {
            // Null games and games without an id are skipped. For a duplicate id the first one
            // seen is kept.
            if (game != null && game.getId() != null && !next.games.containsKey(game.getId())) {
                next.games.put(game.getId(), game);
            }
        }

        // The linked collections keep order and drop repeats. For example, "slots" listing [b, a]
        // with games a, b, c in order, where c names "slots", ends as [b, a, c].
        Map<String, Set<String>> categoryGames = new LinkedHashMap<>();
        for (Category category : allCategories) {
            if (category == null || category.getId() == null || next.categories.containsKey(category.getId())) {
                continue;
            }
            next.categories.put(category.getId(), category);
            Set<String> ids = new LinkedHashSet<>();
            if (category.getGames() != null) {
                for (String gameId : category.getGames()) {
                    // Ids the category lists that match no merged game are dropped.
                    if (next.games.containsKey(gameId)) {
                        ids.add(gameId);
                    }
                }
            }
            categoryGames.put(category.getId(), ids);
        }
        for (GameInfo game : next.games.values()) {
            if (game.getCategories() == null) {
                continue;
            }
            for (String categoryId : game.getCategories()) {
                Set<String> ids = categoryGames.get(categoryId);
                // A category named by a game but absent from both configs is ignored.
                if (ids != null) {
                    ids.add(game.getId());
                }
            }
        }
        for (Map.Entry<String, Set<String>> entry : categoryGames.entrySet()) {
            // setGames changes the Category object that the config holds. That object is shared
            // with the config and with earlier snapshots, so they see the merged list too.
            next.categories.get(entry.getKey()).setGames(new ArrayList<>(entry.getValue()));
        }

        // Computed once, so every lobby game in this snapshot uses the same CDN.
        String iconsCdn = getIconsCdn();
        for (GameInfo game : next.games.values()) {
            LobbyGameInfo lobbyGame = createLobbyGame(game, iconsCdn);
            LobbyGameInfo previousGame = previous.lobbyGames.get(game.getId());
            if (previousGame != null) {
                // createLobbyGame builds only from GameInfo, so without this every rebuild would
                // lose the last played dates.
                lobbyGame.setLastPlayedDate(previousGame.getLastPlayedDate());
            }
            next.lobbyGames.put(game.getId(), lobbyGame);
        }

        // After this single volatile write nothing in next is changed, so readers see either the
        // old snapshot or the new one complete.
        content = next;
    }

    private String getIconsCdn() {
        String cdn = null;
        // The licensee environment config is read at rebuild time, so a later change to it affects
        // icons only at the next rebuild.
        if (!useDefaultCdn && !TextUtils.isEmpty(contentCdn)) {
            cdn = contentCdn;
        } else {
            LicenseeEnvironmentConfig environmentConfig = repository.getLicenseeEnvironmentConfig();
            if (environmentConfig != null) {
                cdn = environmentConfig.getGamesAssetsCdn();
            }
        }
        // With no CDN at all, icons become relative paths such as "/abc/loading.png".
        if (cdn == null) {
            return "";
        }
        cdn = multiDomain.processUrl(cdn);
        return cdn.endsWith("/") ? cdn.substring(0, cdn.length() - 1) : cdn;
    }

    private LobbyGameInfo createLobbyGame(GameInfo game, String iconsCdn) {
        String gameId = game.getId();
        // Name and description are looked up by game id in the shared texts of GameInfo.get().
        com.bralevo.unified.commons.game.GameInfo texts = com.bralevo.unified.commons.game.GameInfo.get();
        List<String> categories = game.getCategories();
        // The game type is the first category id the game itself lists, or "" when it lists none.
        // Categories added only through category lists do not count.
        String gameType = categories != null && !categories.isEmpty() ? categories.get(0) : "";
        return new LobbyGameInfo.Builder(game)
                .setName(texts.getGameName(gameId))
                .setDescription(texts.getGameDescription(gameId))
                .setGameType(gameType)
                .setIcons(new LobbyGameInfo.Icons(
                        icon(iconsCdn, gameId, LobbyGameInfo.Icons.TYPE_5X5),
                        icon(iconsCdn, gameId, LobbyGameInfo.Icons.TYPE_10X10),
                        icon(iconsCdn, gameId, LobbyGameInfo.Icons.TYPE_15X10),
                        icon(iconsCdn, gameId, LobbyGameInfo.Icons.TYPE_15X20),
                        icon(iconsCdn, gameId, LobbyGameInfo.Icons.TYPE_20X10),
                        icon(iconsCdn, gameId, LobbyGameInfo.Icons.TYPE_30X05),
                        icon(iconsCdn, gameId, LobbyGameInfo.Icons.TYPE_30X10),
                        icon(iconsCdn, gameId, LobbyGameInfo.Icons.TYPE_5X5_BG),
                        icon(iconsCdn, gameId, LobbyGameInfo.Icons.TYPE_GM),
                        icon(iconsCdn, gameId, LobbyGameInfo.Icons.TYPE_MAIN),
                        icon(iconsCdn, gameId, LobbyGameInfo.Icons.TYPE_BONUS),
                        icon(iconsCdn, gameId, LobbyGameInfo.Icons.TYPE_BIG_WIN)))
                .setLoadingIcon(icon(iconsCdn, gameId, LOADING_ICON))
                .build();
    }

    private static String icon(String cdn, String gameId, String type) {
        return String.format(ICON_FORMAT, cdn, gameId, type);
    }

    /**
     * The three maps are keyed by id in insertion order and are filled only inside rebuild before
     * publishing.
     */
    private static class Content {
        final Map<String, GameInfo> games = new LinkedHashMap<>();
        final Map<String, LobbyGameInfo> lobbyGames = new LinkedHashMap<>();
        final Map<String, Category> categories = new LinkedHashMap<>();
    }
}
