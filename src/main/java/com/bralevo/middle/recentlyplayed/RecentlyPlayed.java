/*
 * Contract for reading recently played games as lobby game info: asynchronously as a Single list
 * with a default limit, a given limit or no limit, or synchronously without waiting. It also
 * records a game's last play date and refreshes a cached list.
 */
package com.bralevo.middle.recentlyplayed;

import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import io.reactivex.Single;

import java.util.Date;
import java.util.List;

public interface RecentlyPlayed {
    String CATEGORY_ID = "recently_played";



    Single<List<LobbyGameInfo>> getRecentlyPlayed();

    Single<List<LobbyGameInfo>> getRecentlyPlayed(int maxGamesCount);

    Single<List<LobbyGameInfo>> getAllRecentlyPlayed();

    /**
     *
     * @return Recently played games list w/o emitting value
     */
    List<LobbyGameInfo> getRecentlyPlayedList();

    void saveLastPlayedDate(GameInfo gameInfo, Date lastPlayDate);

    void refreshCachedGamesList();
}
