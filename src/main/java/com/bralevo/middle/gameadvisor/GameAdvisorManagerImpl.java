/*
 * Loads game advisor data from UmsService, prunes tabs without usable content, and caches the
 * pruned result per game id. RxJava 2 chains are exposed as RxJava 1 Singles through RxBridge.
 * hasGameAdvisorData first checks the feature config and then fetches fresh data. It reports true
 * only when some nested "similarGames" tab lists a game that GamesRepository knows. Fetches run on
 * the io scheduler and results are delivered on the Android main thread.
 */
package com.bralevo.middle.gameadvisor;

import android.text.TextUtils;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.model.gameadvisor.GameAdvisorData;
import com.bralevo.middle.ums.UmsService;
import com.bralevo.unified.commons.utils.rx.RxBridge;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Single;

public class GameAdvisorManagerImpl implements GameAdvisorManager {
    private final Repository repository;
    private final GamesRepository gamesRepository;
    private final UmsService umsService;
    /**
     * Synchronized because doOnSuccess writes from an io thread while removeFromCache and cache
     * reads can come from other threads.
     */
    private final Map<String, GameAdvisorData> cacheMap;

    public GameAdvisorManagerImpl(Repository repository, GamesRepository gamesRepository, UmsService umsService) {
        this.repository = repository;
        this.gamesRepository = gamesRepository;
        this.umsService = umsService;
        cacheMap = Collections.synchronizedMap(new HashMap<String, GameAdvisorData>());
    }

    @Override
    public Single<Boolean> hasGameAdvisorData(final String gameId) {
        return RxBridge.create(io.reactivex.Single.defer(new Callable<io.reactivex.Single<Boolean>>() {
            @Override
            public io.reactivex.Single<Boolean> call() {
                // Thanks to defer, the feature flag is read at subscription time rather than when
                // the Single is built.
                if (!repository.getFeatureConfig().isGameAdvisorEnabled()) {
                    return io.reactivex.Single.just(false);
                } else {
                    // canUseCache is false here, so each check fetches from the service and
                    // refreshes the cache. Any error becomes false instead of failing.
                    return RxBridge.create(getGameAdvisorData(gameId, false)).map(new Function<GameAdvisorData, Boolean>() {
                        @Override
                        public Boolean apply(GameAdvisorData gameAdvisorData) {
                            return haveSimilar(gameAdvisorData.tabList);
                        }
                    }).onErrorReturn(new Function<Throwable, Boolean>() {
                        @Override
                        public Boolean apply(Throwable throwable) {
                            return false;
                        }
                    });
                }
            }
        }));
    }

    /**
     * Depth-first search: a tab matches through its own subtree, or when its id contains
     * "similarGames" and at least one listed game is found. For example, a root tab with no games
     * whose child is a "similarGames" tab with one known game yields true.
     */
    private boolean haveSimilar(List<GameAdvisorData.Tab> tabList) {
        if (tabList == null || tabList.isEmpty()) {
            return false;
        }
        for (GameAdvisorData.Tab tab : tabList) {
            if (haveSimilar(tab.tabList) || (tab.id.contains("similarGames") && tab.gameList != null && hasAnyGameFromList(tab.gameList))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null entries are skipped, and the loop stops at the first game that GamesRepository returns
     * non-null for.
     */
    private boolean hasAnyGameFromList(List<GameAdvisorData.Game> similarGames) {
        boolean result = false;

        for (GameAdvisorData.Game game : similarGames) {
            if (game != null && gamesRepository.getGame(game.id) != null) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public Single<GameAdvisorData> getGameAdvisorData(final String gameId, final boolean canUseCache) {
        return RxBridge.create(io.reactivex.Single.defer(new Callable<io.reactivex.Single<GameAdvisorData>>() {
            @Override
            public io.reactivex.Single<GameAdvisorData> call() {
                // The cache is consulted only when the caller allows it. Fresh data is pruned
                // before being stored, so cached and fetched results have the same shape.
                return canUseCache && cacheMap.containsKey(gameId)
                    ? io.reactivex.Single.just(cacheMap.get(gameId))
                    : umsService.getGameAdvisorData(gameId).map(new Function<GameAdvisorData, GameAdvisorData>() {
                        @Override
                        public GameAdvisorData apply(GameAdvisorData gameAdvisorData) {
                            return hideEmptyTabs(gameAdvisorData);
                        }
                    }).doOnSuccess(new Consumer<GameAdvisorData>() {
                        @Override
                        public void accept(GameAdvisorData gameAdvisorData) {
                            cacheMap.put(gameId, gameAdvisorData);
                        }
                    }).subscribeOn(Schedulers.io());
            }
        }).observeOn(AndroidSchedulers.mainThread()));
    }

    @Override
    public void removeFromCache(String gameId) {
        cacheMap.remove(gameId);
    }

    private GameAdvisorData hideEmptyTabs(GameAdvisorData gameAdvisorData) {
        return new GameAdvisorData(hideEmptyTabsFromList(gameAdvisorData.tabList));
    }

    /**
     * A null list stays null. A tab is kept if it passes filterTab and has a non-empty game list,
     * or if any child survives pruning. Kept tabs are rebuilt with their pruned children. For
     * example, a tab with no games whose only child has games is kept with that one child; if that
     * child has no games, both are dropped.
     */
    private List<GameAdvisorData.Tab> hideEmptyTabsFromList(List<GameAdvisorData.Tab> tabList) {
        List<GameAdvisorData.Tab> result;
        if (tabList == null) {
            result = null;
        } else {
            result = new ArrayList<>();
            for (GameAdvisorData.Tab tab : tabList) {
                List<GameAdvisorData.Tab> hidedTabs = hideEmptyTabsFromList(tab.tabList);
                if ((filterTab(tab) && tab.gameList != null && !tab.gameList.isEmpty()) || (hidedTabs != null && !hidedTabs.isEmpty())) {
                    result.add(new GameAdvisorData.Tab(tab.id, tab.name, tab.url, tab.gameList, hidedTabs));
                }
            }
        }
        return result;
    }


    /**
     * An empty config category lets every tab pass. Otherwise only a tab whose id equals it,
     * ignoring case, passes. The config is read again for each tab.
     */
    private boolean filterTab(GameAdvisorData.Tab tab) {
        String gameAdvisorSimplifiedCategory = repository.getFeatureConfig().getGameAdvisorSimplifiedCategory();
        return TextUtils.isEmpty(gameAdvisorSimplifiedCategory) || gameAdvisorSimplifiedCategory.equalsIgnoreCase(tab.id);
    }
}
