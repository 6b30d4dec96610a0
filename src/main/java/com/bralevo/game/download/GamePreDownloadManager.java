/*
 * Installs games that ship inside the app's assets. For every GameWrapper in
 * GameWrapperFactory.ALL that reports games not yet copied, it copies those games out of assets
 * and hands each game's package files to GamePackageManager.installPackages. It then marks each
 * game as Installed with the current time, the lobby's game version and the on-disk size.
 * flatMapCompletable subscribes to all wrappers and games at once, and the returned Completable
 * fails as soon as any of them fails.
 */
package com.bralevo.game.download;

import android.content.Context;

import com.bralevo.game.GameWrapper;
import com.bralevo.game.GameWrapperFactory;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.utils.AppPreferences;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Manages games that are 'built-in' i.e. bundled with the app
 */
public class GamePreDownloadManager {
    private final Context context;
    private final GamePackageManager gamePackageManager;
    private final GamesRepository repository;

    public GamePreDownloadManager(Context context, GamePackageManager gamePackageManager, GamesRepository repository) {
        this.context = context;
        this.gamePackageManager = gamePackageManager;
        this.repository = repository;
    }

    /**
     * If there are built-in games that have not been unpacked yet - unpack them
     */
    public Completable unpackPreDownloadedGames() {
        return Observable.fromIterable(GameWrapperFactory.ALL)
                .filter(gameWrapper -> gameWrapper.hasNotCopiedFromAssetsGames(context))
                .flatMapCompletable(this::unpackPreDownloadedGames);
    }

    private Completable unpackPreDownloadedGames(GameWrapper gameWrapper) {
        // Copying happens here, when flatMapCompletable calls this method for the wrapper, not
        // when the returned Completable is subscribed. The map goes from game id to that game's
        // package files.
        Map<String, List<File>> gamePackages = gameWrapper.copyGamesFromAssets(context);
        return Observable.fromIterable(gamePackages.entrySet())
                .flatMapCompletable(e -> {
                    return gamePackageManager.installPackages(e.getKey(), e.getValue())
                            .andThen(Completable
                                    .fromAction(() -> {
                                        // Runs only after installPackages completes, so the
                                        // Installed state is written only after unpacking
                                        // succeeded.
                                        String gameId = e.getKey();
                                        GameInfo gameInfo = repository.getGame(gameId);
                                        // Games unknown to the repository keep their unpacked
                                        // packages but get no download state.
                                        if (gameInfo != null) {
                                            GameDownloadInfo downloadInfo = gameWrapper.createDownloadInfo(gameInfo);
                                            downloadInfo.setState(GameState.Installed);
                                            downloadInfo.setInstallationDate(System.currentTimeMillis());
                                            downloadInfo.setGameVersion(NCGamePlatform.get().getLobby()
                                                    .getGameVersionById(gameInfo.getId(), gameInfo.getEngineType()));
                                            // Size is taken from the folder holding the first
                                            // package file, so everything in that folder counts.
                                            // An empty file list would make get(0) throw and fail
                                            // the Completable.
                                            if (e.getValue().get(0).getParentFile() != null) {
                                                long folderSize = getFolderSize(e.getValue().get(0).getParentFile());
                                                downloadInfo.setTotalSize(folderSize);
                                                AppPreferences.instance(context).putGameSize(gameId, folderSize);
                                            }
                                        }
                                    })
                                    .subscribeOn(Schedulers.io())
                            );
                });
    }

    /**
     * Recursive byte total of regular files: a folder with a 100-byte file and a subfolder holding
     * a 50-byte file gives 150.
     */
    private long getFolderSize(File file) {
        long size = 0;
        for (File childFile : file.listFiles()) {
            if (childFile.isFile()) {
                size += childFile.length();
            } else {
                size += getFolderSize(childFile);
            }
        }
        return size;
    }
}
