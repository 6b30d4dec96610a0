package com.bralevo.game;

import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/**
 * Provides means for managing games cache infrastructure:
 * <ol>
 * <li>Limiting the downloaded games either by Wi-Fi flag or games quantity
 * <li>Auto-removing games settings
 * <li>Suggesting games for removing
 * <li>Obtaining filtered games lists for convenient processing
 * </ol>
 */
public interface GameManagement {
    
    /**
     * Size in bytes of remaining free memory.
     */
    long getFreeSpace();
    
    /**
     * Size in bytes of used memory.
     */
    long getUsedSpace();
    
    /**
     * Total size in bytes of internal memory.
     */
    long getTotalSpace();
    
    /**
     * Size in bytes of already downloaded games.
     */
    Single<Long> getDownloadedGamesSize();
    /**
     * Total downloaded size in bytes of the given games.
     */
    Single<Long> getSelectedGamesSize(List<? extends GameInfo> games);
    
    /**
     * Removes list of games one by one.
     * <p/>
     * Games that are being installed are removed after their installation state is checked.
     * <p/>
     * Removal may take quite a time depending on the size of games queried.
     */
    Completable removeGames(List<LobbyGameInfo> games);
    
    /**
     * @param period How many weeks the game can reside without playing before it will be suggested for removal
     */
    void setAutoRemovingPeriod(int period);
    
    /**
     * @param status Whether to enable auto-removing games with specific period
     */
    void setAutoRemovingStatus(boolean status);
    
    /**
     * @return How many weeks the game can reside without playing before it will be suggested for removal
     */
    int getAutoRemovingPeriod();
    
    /**
     * @return Whether auto-removing games with specific period enabled
     */
    boolean getAutoRemovingStatus();
    
    /**
     * Return filtered games list.
     * The <code>filter</code> is a predicate used for filtering the Lobby games list
     */
    List<LobbyGameInfo> getGamesByFilter(GamesRepository.Filter filter);
    
    /**
     * Suggests games for removing.
     * <p/>
     * The logic applied is:
     * <ol>
     * <li>Games without last played time get their installation time as last played time
     * <li>The downloaded games list is sorted descending by last played time and the most recent ones are skipped
     * <li>The remaining games are taken if not favorite and not played for at least the auto-removing period
     * </ol>
     */
    Single<List<LobbyGameInfo>> observeSuggestedForRemovingGames();
    
    /**
     * @return Current games limit as number of games
     */
    int getGameLimit();
    
    /**
     * GameManagementImpl clamps the stored value to between 1 and the removable games count.
     */
    void setGameLimit(int limit);
    
    /**
     * Games whose state is one of the downloaded, downloading, updating or installing states.
     */
    List<LobbyGameInfo> getDownloadedGames();
    
    /**
     * @return minimum games allowed to be set up as a maximum
     */
    int getMinLimit();
    
    /**
     * @return maximum games allowed to be set up as a maximum
     */
    int getMaxLimit();
    
    /**
     * Stored Wi-Fi only setting; checkWifiOnly applies it to the current connection.
     */
    boolean onWifiOnly();
    void setWifiOnly(boolean wifiOnly);
    
    /**
     * @return whether games downloading allowed according to wifi only parameter
     */
    boolean checkWifiOnly();
    
    /**
     * @return whether games downloading allowed according to game limit parameter
     */
    boolean checkGameLimit();
}
