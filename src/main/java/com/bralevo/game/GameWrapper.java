package com.bralevo.game;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.bralevo.game.download.GameDownloadInfo;
import com.bralevo.game.download.GameState;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.model.GameInfo;

import io.reactivex.Single;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * What the game layer needs from one game engine: how its games are launched, where and how they
 * are downloaded, installed, updated and removed. GameWrapperFactory picks the wrapper by engine
 * type.
 */
public interface GameWrapper {

    /**
     * Name of the engine sent with the game start analytics events.
     */
    String getGameType();

    int getEngineType();

    void startGame(Activity activity, LaunchGameParams launchGameParams);

    /**
     * The download info of the game, created and filled with the download files on first use.
     */
    GameDownloadInfo createDownloadInfo(GameInfo gameInfo);

    /**
     * Refills the download files of the game before a download or an update. installedPackageList
     * is null for a first download.
     */
    void prepareForDownloading(GameInfo gameInfo, List<String> installedPackageList);

    /**
     * State the game takes once its update has been downloaded: Installed when the update can be
     * installed now, WaitingForUpdate when it has to wait.
     */
    GameState onGameUpdateDownloaded(GameInfo gameInfo, List<String> installedPackageList);

    /**
     * Icon shown while the game loads, or null when the engine has none.
     */
    Uri createLoadingIconUri(Context context, GameInfo gameInfo);

    /**
     * Folder the game is downloaded into, or null for games that are never downloaded.
     */
    File getDownloadedGameDirectory(GameInfo gameInfo);

    boolean gameCanBeRemoved();

    boolean isGameSupported(GameInfo gameInfo);

    /**
     * Whether games bundled in the app assets still have to be copied out.
     */
    boolean hasNotCopiedFromAssetsGames(Context context);

    /**
     * Copies the bundled games out of the app assets. The result maps each game id to its copied
     * package files.
     */
    Map<String, List<File>> copyGamesFromAssets(Context context);

    /**
     * Ids of the games of this engine found on the device.
     */
    Single<List<String>> getObserveDownloadedGames();

    boolean isDemoModeSupported();

    boolean isSupportGameUpdates();

    boolean isQuickSwitchSupported();

    boolean hasGamesFromPreviousBuilds();

    /**
     * Removes the games left on the device by previous builds and returns their ids.
     */
    List<String> removeGamesFromPreviousBuilds();
}
