/*
 * Turns the recently played game records from GamesRepository into LobbyGameInfo objects, dropping
 * records whose game id has no lobby game. The Single-returning methods query the repository on
 * each subscription. getRecentlyPlayedList instead reads recentlyPlayedCached, which the
 * constructor, refreshCachedGamesList and saveLastPlayedDate replace whenever the repository
 * delivers a new list.
 */
package com.bralevo.middle.recentlyplayed;

import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.model.favorites.GameRecord;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentlyPlayedImpl implements RecentlyPlayed {

    public static final int DEFAULT_RECENTLY_PLAYED_LIMIT = 9;

    /**
     * Replaced as a whole by the subscriptions below, never edited in place; empty until the first
     * load delivers.
     */
    private List<GameRecord> recentlyPlayedCached = new ArrayList<>();

    private final GamesRepository gamesRepository;

    public RecentlyPlayedImpl(GamesRepository gamesRepository) {
        this.gamesRepository = gamesRepository;
        refreshCachedGamesList();
    }

    @Override
    public Single<List<LobbyGameInfo>> getRecentlyPlayed() {
        return getRecentlyPlayed(DEFAULT_RECENTLY_PLAYED_LIMIT);
    }

    @Override
    public Single<List<LobbyGameInfo>> getRecentlyPlayed(int maxGamesCount) {
        // The limit applies after filtering: with 12 records of which 2 have no lobby game and a
        // limit of 9, the first 9 of the remaining 10 are emitted; a negative limit makes take
        // throw IllegalArgumentException.
        return getRecentlyPlayedInfo().take(maxGamesCount).toList();
    }

    @Override
    public Single<List<LobbyGameInfo>> getAllRecentlyPlayed() {
        return getRecentlyPlayedInfo().toList();
    }

    @Override
    public List<LobbyGameInfo> getRecentlyPlayedList() {
        List<LobbyGameInfo> recentlyPlayed = new ArrayList<>();


        for(GameRecord gameRecord: recentlyPlayedCached) {
            // Unlike the Single path, this does not copy the record's last played date onto the
            // game info.
            LobbyGameInfo gameInfo = gamesRepository.getLobbyGame(gameRecord.getGameId());
            if (gameInfo != null) {
                recentlyPlayed.add(gameInfo);
            }
        }

        return recentlyPlayed;
    }

    @Override
    public void saveLastPlayedDate(GameInfo gameInfo, Date lastPlayDate) {
        // Updates the in-memory game at once, before the save below finishes; a game id with no
        // lobby game skips this step but is still saved.
        LobbyGameInfo lobbyGame = gamesRepository.getLobbyGame(gameInfo.getId());
        if (lobbyGame != null) {
            lobbyGame.setLastPlayedDate(lastPlayDate.getTime());
        }
        // Persists the date, then reloads; defer builds the reload query only after the save
        // completes, so the cache is refilled from the saved state.
        gamesRepository.saveLastPlayedDate(gameInfo, lastPlayDate.getTime())
                .andThen(Single.defer(() -> gamesRepository.getRecentlyPlayed()))
                .subscribe(new Consumer<List<GameRecord>>() {
                    @Override
                    public void accept(List<GameRecord> gameRecords) {
                        recentlyPlayedCached = gameRecords;
                    }
                });
    }

    @Override
    public void refreshCachedGamesList() {
        gamesRepository.getRecentlyPlayed()
                .subscribe(new Consumer<List<GameRecord>>() {
                    @Override
                    public void accept(List<GameRecord> gameRecords) {
                        recentlyPlayedCached = gameRecords;
                    }
                });
    }

    private Observable<LobbyGameInfo> getRecentlyPlayedInfo() {
        return gamesRepository.getRecentlyPlayed()
                .toObservable()
                .flatMap(gameRecords -> Observable.fromIterable(gameRecords))
                .filter(gameRecord -> gamesRepository.getLobbyGame(gameRecord.getGameId()) != null)
                .map(gameRecord -> {
                    // The filter above removes records with no lobby game, so this repeated lookup
                    // is expected to return a non-null game.
                    LobbyGameInfo gameInfo = gamesRepository.getLobbyGame(gameRecord.getGameId());
                    // Sets the date on the object returned by getLobbyGame, as saveLastPlayedDate
                    // also does.
                    gameInfo.setLastPlayedDate(gameRecord.getLastPlayedDate());
                    return gameInfo;
                });
    }
}
