/*
 * Contract for checking and loading per-game advisor data, with a removable cache, returned as
 * RxJava 1 Singles.
 */
package com.bralevo.middle.gameadvisor;

import com.bralevo.middle.model.gameadvisor.GameAdvisorData;

import rx.Single;

public interface GameAdvisorManager {
    Single<Boolean> hasGameAdvisorData(String gameId);

    Single<GameAdvisorData> getGameAdvisorData(String gameId, boolean canUseCache);

    void removeFromCache(String gameId);
}
