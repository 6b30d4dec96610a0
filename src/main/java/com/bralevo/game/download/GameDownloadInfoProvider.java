/*
 * Keeps one GameDownloadInfo per game id in a process-wide singleton and builds each one on first
 * request. init must run first, because every new info captures the context stored here.
 * createGameDownloadInfo fills a new info through a DownloadInfoFiller, which opens the window in
 * which its setters are allowed, and returns the cached one on later calls.
 */
package com.bralevo.game.download;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the GameDownloadInfo objects and provides the impl of its initialization
 */

public class GameDownloadInfoProvider {

    private static final GameDownloadInfoProvider INSTANCE = new GameDownloadInfoProvider();

    private final Map<String, GameDownloadInfo> gameDownloadInfoMap = new HashMap<>();

    private Context context;

    public static GameDownloadInfoProvider get() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Drops only the cached objects; state persisted in preferences is kept, so a rebuilt info
     * reads the same state.
     */
    public void reset() {
        gameDownloadInfoMap.clear();
    }

    public GameDownloadInfo getGameDownloadInfo(String gameId) {
        return gameDownloadInfoMap.get(gameId);
    }

    public GameDownloadInfo createGameDownloadInfo(String gameId, int engine, DownloadInfoFiller downloadInfoFiller) {
        GameDownloadInfo gameDownloadInfo;
        // Later calls for the same id return the cached object even when engine or filler differ,
        // so the filler runs only on first creation.
        if (!gameDownloadInfoMap.containsKey(gameId) || gameDownloadInfoMap.get(gameId) == null) {
            gameDownloadInfo = new GameDownloadInfo(context, gameId, engine);
            downloadInfoFiller.fill(gameDownloadInfo);
            gameDownloadInfoMap.put(gameId, gameDownloadInfo);
        } else {
            gameDownloadInfo = gameDownloadInfoMap.get(gameId);
        }
        return gameDownloadInfo;
    }

    public abstract static class DownloadInfoFiller {
        public final void fill(GameDownloadInfo gameDownloadInfo) {
            fill(gameDownloadInfo, null);
        }

        /**
         * If fillImpl throws, the insideFiller flag stays set, the exception reaches
         * createGameDownloadInfo and the info is not cached.
         */
        public final void fill(GameDownloadInfo gameDownloadInfo, List<String> installedPackageList) {
            gameDownloadInfo.setInsideFiller(true);
            fillImpl(gameDownloadInfo, installedPackageList);
            gameDownloadInfo.setInsideFiller(false);
        }

        protected abstract void fillImpl(GameDownloadInfo gameDownloadInfo, List<String> installedPackageList);
    }
}
