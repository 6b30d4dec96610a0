/*
 * Implements game search over the games repository. filterGames matches names by case-insensitive
 * substring, getSearchHistory turns stored records back into lobby games, and saveToSearchHistory
 * records a chosen game with the current time. Repository reads run on the io scheduler and
 * results come back on the Android main thread.
 */
package com.bralevo.middle.search;

import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.model.search.SearchGameRecord;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchImpl implements Search {

    private final GamesRepository gamesRepository;
    private final SearchHistoryDb db;

    public SearchImpl(GamesRepository gamesRepository) {
        this.gamesRepository = gamesRepository;
        this.db = new SearchHistoryDb();
    }

    @Override
    public Single<List<LobbyGameInfo>> filterGames(final String query) {
        Single<List<LobbyGameInfo>> single =  Single.defer(new Func0<Single<List<LobbyGameInfo>>>() {
            @Override
            public Single<List<LobbyGameInfo>> call() {
                // Because the filter runs inside defer, the repository is read on subscription on
                // the io thread, not when filterGames is called.
                return Single.just(gamesRepository.getLobbyGames(new SearchFilter(query)));
            }
        });
        return single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<LobbyGameInfo>> getSearchHistory() {
        // Records arrive newest first, and the loop keeps that order.
        return db.getLastSearchedGames().map(new Func1<List<SearchGameRecord>, List<LobbyGameInfo>>() {
            @Override
            public List<LobbyGameInfo> call(List<SearchGameRecord> searchGameRecords) {
                List<LobbyGameInfo> games = new ArrayList<>();
                for (SearchGameRecord searchGameRecord : searchGameRecords) {
                    LobbyGameInfo gameInfo = gamesRepository.getLobbyGame(searchGameRecord.getId());
                    // Records whose game the repository returns as null are dropped, so the result
                    // can be shorter than the stored history.
                    if (gameInfo != null) {
                        games.add(gameInfo);
                    }
                }
                return games;
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void saveToSearchHistory(LobbyGameInfo gameInfo) {
        // The save is fire and forget: its result is ignored and errors are only printed.
        db.saveToHistory(gameInfo, new Date()).subscribe(new Action1<String>() {
            @Override
            public void call(String aVoid) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private class SearchFilter implements GamesRepository.Filter {

        final String query;

        private SearchFilter(String query) {
            this.query = query;
        }

        @Override
        public boolean call(LobbyGameInfo gameInfo) {
            // Both sides are lower-cased with the default locale, so "roul" matches "Roulette"; an
            // empty query matches every game.
            return gameInfo.getName().toLowerCase().contains(query.toLowerCase());
        }
    }


}
