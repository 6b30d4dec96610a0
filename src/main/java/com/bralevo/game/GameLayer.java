package com.bralevo.game;

import android.app.Activity;
import android.text.TextUtils;

import com.bralevo.game.download.GameState;
import com.bralevo.middle.Lobby;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.Category;
import com.bralevo.middle.recentlyplayed.RecentlyPlayed;
import com.bralevo.middle.search.Search;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.game.multiple.MultipleGamesManager;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point for game download, install, launch, favorites and download-event streams.
 */
public interface GameLayer {
    /**
     * Message carried by every NotEnoughSpaceException, so callers can match on it.
     */
    String TEXT_NOT_ENOUGH_SPACE = "not enough space";

    /**
     * Updates games after user interaction, e.g. by clicking on update button.
     */
    void updateGames(int gameInfo);

    /**
     * Updates the given games.
     */
    void updateGames(int gameInfo, List<GameInfo> list);
    void updateGame(GameInfo gameInfo, boolean bypassWiFiOnlyLimit);

    /**
     * Downloads requested game.
     *
     * @param gameInfo game to download
     */
    void downloadGame(GameInfo gameInfo);

    /**
     * Downloads requested game.
     *
     * @param gameInfo game to download
     * @param force    perform game download, ignoring the Wi-Fi only and game limit restrictions
     */
    void downloadGame(GameInfo gameInfo, boolean force);

    /**
     * Pauses game currently on downloading.<br/>
     * Progress of the download that is paused will be resumed on the next {@link #downloadGame(GameInfo)} call.
     *
     * @param gameInfo game to pause
     */
    void pauseDownload(GameInfo gameInfo);

    /**
     * Cancels any current or paused download of a game
     *
     * @param gameInfo game to cancel download for
     */
    void cancelDownload(GameInfo gameInfo);

    /**
     * Downloads games from previous builds in background.
     * Pre-downloaded games will be unzipped and installed when
     * {@link #unpackPreDownloadedGames()} is called.
     */
    void downloadGamesFromPreviousBuilds();

    /**
     * Unpacks games downloaded from previous builds.
     * Note: it might take a long time. Don't forget to call in background
     */
    Completable unpackPreDownloadedGames();

    /**
     * Used to get state of downloadable game, like if it is fully downloaded or
     * is currently being downloaded or if it is not downloaded at all.
     *
     * @return GameState value indicating download state of the game
     */
    GameState getGameState(GameInfo game);

    /**
     * Returns if game is marked as favorite
     *
     * @param game for to check
     * @return true if game is favorite
     */
    boolean isFavorite(GameInfo game);

    /**
     * List of favorite games
     *
     * @return List of favorite games
     */
    Observable<List<LobbyGameInfo>> getFavorites();

    /**
     * Sets game to be in favorites list.
     *
     * @param gameInfo game to add to favorites list
     */
    void addFavorite(GameInfo gameInfo);

    /**
     * Removes game from favorites list.
     *
     * @param gameInfo game to remove from favorites list
     */
    void removeFavorite(GameInfo gameInfo);

    /**
     * Search over the lobby games.
     */
    Search getSearch();

    /**
     * Gets category by its name
     *
     * @param categoryName name of the category
     * @return the category
     */
    Category getCategory(String categoryName);


    /**
     * Lobby games belonging to the given category.
     */
    List<LobbyGameInfo> getLobbyGames(Category category);

    /**
     * Checks if game can be started not logged in mode
     *
     * @param gameInfo game to check
     * @return true if game can be started not logged in mode
     */
    boolean isDemoModeSupported(GameInfo gameInfo);

    /**
     * Checks if game supports starting in LO when user is logged in.
     *
     * @param gameInfo to check
     * @return true if support LO is logged in
     */
    boolean isDemoModeLoggedInSupported(GameInfo gameInfo);

    /**
     * Starts game
     *
     * @param params initialisation parameters for launch
     */
    void startGame(Activity activity, LaunchGameParams params);

    /**
     * Switches to another game
     *
     * @param params initialisation parameters for launch
     */
    void switchGame(Activity activity, LaunchGameParams params);

    /**
     * Size in bytes of the game.
     */
    Single<Long> getGameSize(GameInfo gameInfo);

    /**
     * @param gameInfo lobby game
     * @return installation date in millis
     */
    long getGameInstallationDate(LobbyGameInfo gameInfo);

    /**
     * Bets per line for the game, formatted as text.
     */
    Single<String> getFormattedBetsPerLine(GameInfo gameInfo);

    Single<long[]> getGameBetsPerLine(GameInfo gameInfo);

    Single<Integer> getGameLines(GameInfo gameInfo);


    /**
     * Deletes installed game.
     *
     * @param gameInfo game to delete
     */
    void removeGame(GameInfo gameInfo);

    /**
     * Get size of downloaded game in bytes.
     *
     * @param gameInfo
     * @return size in bytes
     */
    Single<Long> getDownloadedGameSize(GameInfo gameInfo);

    /**
     * Running Game Switcher
     */
    GameSwitcher getGameSwitcher();

    /**
     * Limits, auto-removal settings and storage figures for downloaded games.
     */
    GameManagement getGameManagement();


    /**
     * Removes downloaded games that are no longer needed.
     */
    void removeUnnecessaryGames();

    /**
     * Get list of recently played
     *
     * @return List of recently played
     */
    RecentlyPlayed getRecentlyPlayed();

    /**
     * Whether the game can be switched to directly from another running game.
     */
    boolean isQuickSwitchSupported(GameInfo gameInfo);

    /**
     * Must be called before the other methods use the middle layer or lobby.
     */
    void init(MiddleLayer middleLayer, Lobby lobby);

    /**
     * Creates and returns getter of simple games jackpots.
     *
     * @return gets simple games jackpot
     */
    Observable<String> getSimpleGameJackpotObservable(GameInfo gameInfo);

    Single<Boolean> hasTranslation(String langCode);

    Single<Boolean> hasTranslation(GameInfo game, String translationCode);

    MultipleGamesManager getMultipleGamesManager();

    /**
     * Emits each game as it finishes downloading.
     */
    Observable<LobbyGameInfo> getGameDownloadedObservable();
    /**
     * Per-game progress; equal consecutive events differ only when the percentage or game changes,
     * see ProgressEvent.equals.
     */
    Observable<ProgressEvent> getGameDownloadProgressObservable(GameInfo gameInfo);
    /**
     * Download failures, including the DownloadGameException subclasses and
     * NotEnoughSpaceException.
     */
    Observable<Throwable> getGameDownloadErrorsObservable();
    /**
     * Emits the shared StateChangedEvent whenever any game's state changes; it carries no data, so
     * subscribers re-query getGameState.
     */
    Observable<StateChangedEvent> getGameStateObservable();

    /**
     *
     * @param gameInfo - game info, which needs to be downloaded
     * @return value between 0 and 100
     */
    int getGameDownloadingProgress(GameInfo gameInfo);

    /**
     * Download refused because the Wi-Fi only setting is on and there is no Wi-Fi connection.
     */
    class OnlyWifiException extends DownloadGameException {
        /**
         * Constructors of these exceptions are package-private, so only classes in
         * com.bralevo.game create them; gameInfo is set after a message-less super call.
         */
        OnlyWifiException(GameInfo gameInfo) {
            this.gameInfo = gameInfo;
        }
    }

    class NoInternetException extends DownloadGameException {
        NoInternetException(GameInfo gameInfo) {
            this.gameInfo = gameInfo;
        }
    }

    /**
     * Download refused because the downloaded games count has reached GameManagement.getGameLimit.
     */
    class GameLimitReachedException extends DownloadGameException {
        GameLimitReachedException(GameInfo gameInfo) {
            this.gameInfo = gameInfo;
        }
    }

    /**
     * Base for download refusals; gameInfo names the game that was refused.
     */
    abstract class DownloadGameException extends Exception {
        public GameInfo gameInfo;

        public DownloadGameException() {
        }

        public DownloadGameException(String message) {
            super(message);
        }
    }

    /**
     * Thrown as an IOException so it travels through the same error paths as other I/O failures;
     * the message is always TEXT_NOT_ENOUGH_SPACE.
     */
    class NotEnoughSpaceException extends IOException {
        public NotEnoughSpaceException() {
            super(TEXT_NOT_ENOUGH_SPACE);
        }
    }

    /**
     * Mutable download progress snapshot; update can reuse one instance instead of allocating per
     * tick.
     */
    class ProgressEvent {
        public String gameId;
        public long downloaded;
        public long total;
        public int percentageProgress;

        public ProgressEvent(String gameId, long downloaded, long total) {
            update(gameId, downloaded, total);
        }

        public void update(String gameId, long downloaded, long total) {
            this.gameId = gameId;
            this.downloaded = downloaded;
            this.total = total;
            // Integer percentage, rounded down; total 0 gives 0 instead of dividing by zero.
            // Example: 512 of 2048 bytes gives 25.
            this.percentageProgress = total == 0 ? 0 : (int) ((downloaded * 100) / total);
        }

        @Override
        public int hashCode() {
            // Zero for every event at 0 percent.
            return gameId.hashCode() * percentageProgress;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ProgressEvent) {
                ProgressEvent progressEvent = (ProgressEvent) o;
                return gameId.equalsIgnoreCase(progressEvent.gameId)
                        && this.percentageProgress == progressEvent.percentageProgress;
            }
            return false;
        }
    }

    class StateChangedEvent {
        /**
         * Single shared instance; the event only signals that some state changed.
         */
        public static final StateChangedEvent EVENT = new StateChangedEvent();

        private StateChangedEvent() {
        }
    }

    class Helper {

        /**
         * Builds analytics placeholder values with no quick-switch direction.
         */
        public static Map<String, String> analyticsParams(String source) {
            return analyticsParams(source, null);
        }

        /**
         * Keys are written in braces as placeholders. Null or empty values are left out, so the
         * returned new map may be empty.
         */
        public static Map<String, String> analyticsParams(String source, String quickSwitchDirection) {
            Map<String, String> result = new HashMap<>();
            if (!TextUtils.isEmpty(source)) {
                result.put("{source}", source);
            }
            if (!TextUtils.isEmpty(quickSwitchDirection)) {
                result.put("{quickSwitchDirection}", quickSwitchDirection);
            }
            return result;
        }
    }
}
