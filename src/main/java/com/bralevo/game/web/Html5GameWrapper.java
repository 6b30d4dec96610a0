/*
 * Implements the game-layer contract for HTML5 games, where the download and install methods are
 * empty or give fixed answers. Its one piece of real work is createDownloadInfo. That method gets
 * the provider's info with a filler that adds no files and forces the state to Installed.
 */
package com.bralevo.game.web;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.bralevo.game.GameWrapper;
import com.bralevo.game.download.GameDownloadInfo;
import com.bralevo.game.download.GameDownloadInfoProvider;
import com.bralevo.game.download.GameState;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.multiple.MultipleGamesPlatform;

import io.reactivex.Single;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper for HTML5 games (engine type 3). They run from the web, so nothing is downloaded and a
 * game counts as installed from the start.
 */
public class Html5GameWrapper implements GameWrapper {

    private static final int ENGINE_TYPE = 3;

    /**
     * One instance shared by every call; fillImpl adds nothing, so the download info has no
     * download files.
     */
    private static final GameDownloadInfoProvider.DownloadInfoFiller NO_FILES_FILLER = new GameDownloadInfoProvider.DownloadInfoFiller() {
        @Override
        protected void fillImpl(GameDownloadInfo gameDownloadInfo, List<String> installedPackageList) {
        }
    };

    @Override
    public String getGameType() {
        return "html5";
    }

    @Override
    public int getEngineType() {
        return ENGINE_TYPE;
    }

    @Override
    public void startGame(Activity activity, LaunchGameParams launchGameParams) {
        MultipleGamesPlatform.get().startGame(activity, launchGameParams);
    }

    @Override
    public GameDownloadInfo createDownloadInfo(GameInfo gameInfo) {
        GameDownloadInfo downloadInfo = GameDownloadInfoProvider.get().createGameDownloadInfo(gameInfo.getId(), ENGINE_TYPE, NO_FILES_FILLER);
        // Whatever state the provider's info holds, callers get it back as Installed; the check
        // only skips setState when the state already matches.
        if (downloadInfo.getState() != GameState.Installed) {
            downloadInfo.setState(GameState.Installed);
        }
        return downloadInfo;
    }

    /**
     * Nothing to refill, since HTML5 download infos carry no files.
     */
    @Override
    public void prepareForDownloading(GameInfo gameInfo, List<String> installedPackageList) {
    }

    @Override
    public GameState onGameUpdateDownloaded(GameInfo gameInfo, List<String> installedPackageList) {
        return GameState.Installed;
    }

    @Override
    public Uri createLoadingIconUri(Context context, GameInfo gameInfo) {
        return null;
    }

    @Override
    public File getDownloadedGameDirectory(GameInfo gameInfo) {
        // null, matching the interface's rule for games that are never downloaded.
        return null;
    }

    @Override
    public boolean gameCanBeRemoved() {
        return false;
    }

    @Override
    public boolean isGameSupported(GameInfo gameInfo) {
        return gameInfo.getEngineType() == ENGINE_TYPE;
    }

    @Override
    public boolean hasNotCopiedFromAssetsGames(Context context) {
        return false;
    }

    @Override
    public Map<String, List<File>> copyGamesFromAssets(Context context) {
        // Returns a new empty map on each call, so a caller that adds to it changes nothing here.
        return new HashMap<>();
    }

    @Override
    public Single<List<String>> getObserveDownloadedGames() {
        // No HTML5 game is looked for on the device, so the Single emits an empty list at once.
        return Single.just(Collections.<String>emptyList());
    }

    @Override
    public boolean isDemoModeSupported() {
        return true;
    }

    @Override
    public boolean isSupportGameUpdates() {
        return false;
    }

    @Override
    public boolean isQuickSwitchSupported() {
        return false;
    }

    @Override
    public boolean hasGamesFromPreviousBuilds() {
        return false;
    }

    @Override
    public List<String> removeGamesFromPreviousBuilds() {
        return Collections.emptyList();
    }
}
