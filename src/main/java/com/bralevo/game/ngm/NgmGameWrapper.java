/*
 * Implements the game-layer contract for native module games. Download info comes from
 * GameDownloadInfoProvider with a ModuleFiller that lists the module's package files by their CDN
 * URL, while update completion and removal go through ModulesProvider. Games bundled in the app
 * assets are copied into their module folders once each. A private preferences file records which
 * bundled games were copied and the app build that last checked the installed modules, so
 * hasGamesFromPreviousBuilds and removeGamesFromPreviousBuilds work as a pair.
 */
package com.bralevo.game.ngm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bralevo.game.GameWrapper;
import com.bralevo.game.download.GameDownloadInfo;
import com.bralevo.game.download.GameDownloadInfoProvider;
import com.bralevo.game.download.GameState;
import com.bralevo.gameplatform.Lobby;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.dynamicload.AssetsModel;
import com.bralevo.gameplatform.dynamicload.ModuleResource;
import com.bralevo.gameplatform.dynamicload.ModulesProvider;
import com.bralevo.nativeclient.GameStateManager;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.multiple.MultipleGamesPlatform;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Wrapper for native games (engine type 2). A game is a module downloaded from the games CDN
 * into its own folder: "&lt;code&gt;.zip" with the core classes and assets, "&lt;code&gt;_&lt;language&gt;.zip"
 * with the texts of the lobby language and "assets.json" naming the required files, all under
 * "&lt;assets server url&gt;/&lt;code&gt;/". The zip packages are unpacked into the module folder when
 * the download completes.
 */
public class NgmGameWrapper implements GameWrapper {

    private static final String LOG_TAG = NgmGameWrapper.class.getSimpleName();

    private static final int ENGINE_TYPE = 2;
    private static final String ZIP_EXTENSION = ".zip";
    private static final String LOADING_ICON_FILE_NAME = "loading_icon.png";
    /**
     * Bundled games are in the app assets as "games/&lt;code&gt;/&lt;package files&gt;".
     */
    private static final String ASSETS_GAMES_DIR = "games";
    /**
     * Holds one boolean per copied bundled game, keyed by KEY_COPIED_PREFIX plus the game id, and
     * the build number under KEY_MODULES_BUILD.
     */
    private static final String PREFS_NAME = "ngm_game_wrapper";
    private static final String KEY_COPIED_PREFIX = "copied_from_assets_";
    private static final String KEY_MODULES_BUILD = "modules_build";

    @Override
    public String getGameType() {
        return "native";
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
        return GameDownloadInfoProvider.get().createGameDownloadInfo(gameInfo.getId(), ENGINE_TYPE, new ModuleFiller());
    }

    @Override
    public void prepareForDownloading(GameInfo gameInfo, List<String> installedPackageList) {
        // Fills again through a separate ModuleFiller after getting the info, so the file list is
        // rebuilt with the current lobby language and assets server URL even for an info that
        // already existed. installedPackageList is passed on unchanged.
        new ModuleFiller().fill(createDownloadInfo(gameInfo), installedPackageList);
    }

    /**
     * An update of the game that is running now waits until the game is closed.
     */
    @Override
    public GameState onGameUpdateDownloaded(GameInfo gameInfo, List<String> installedPackageList) {
        // Checked before anything is unloaded, so the module of a running game is never unloaded
        // here.
        if (GameStateManager.isGameRunning(gameInfo.getId())) {
            return GameState.WaitingForUpdate;
        }
        // Reached only when the game is not running; the module is unloaded before the game is
        // reported Installed.
        ModulesProvider.unloadModule(gameInfo.getId());
        return GameState.Installed;
    }

    @Override
    public Uri createLoadingIconUri(Context context, GameInfo gameInfo) {
        // Uses the passed context, not the platform one. isFile is false both for a missing file
        // and for a folder of that name, and either case gives null.
        File icon = new File(ModulesProvider.getModuleById(context, gameInfo.getId()).getModuleAssetsDir(), LOADING_ICON_FILE_NAME);
        return icon.isFile() ? Uri.fromFile(icon) : null;
    }

    @Override
    public File getDownloadedGameDirectory(GameInfo gameInfo) {
        // Uses the platform context, so callers need no context of their own.
        return getModule(gameInfo.getId()).getModuleDir();
    }

    @Override
    public boolean gameCanBeRemoved() {
        return true;
    }

    @Override
    public boolean isGameSupported(GameInfo gameInfo) {
        return gameInfo.getEngineType() == ENGINE_TYPE;
    }

    @Override
    public boolean hasNotCopiedFromAssetsGames(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Stops at the first bundled game without a copied flag, and a missing flag counts as not
        // copied. With one bundled game and no stored flags the answer is true; with no bundled
        // games it is false.
        for (String gameId : listAssets(context, ASSETS_GAMES_DIR)) {
            if (!preferences.getBoolean(KEY_COPIED_PREFIX + gameId, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies every bundled game not copied before into its module folder. A game whose copy
     * fails is left out of the result and tried again next time.
     */
    @Override
    public Map<String, List<File>> copyGamesFromAssets(Context context) {
        Map<String, List<File>> result = new HashMap<>();
        SharedPreferences preferences = getPreferences(context);
        for (String gameId : listAssets(context, ASSETS_GAMES_DIR)) {
            if (preferences.getBoolean(KEY_COPIED_PREFIX + gameId, false)) {
                continue;
            }
            // Created before the copy because FileOutputStream does not create missing parent
            // folders.
            File moduleDir = ModulesProvider.getModuleById(context, gameId).getModuleDir();
            moduleDir.mkdirs();
            List<File> files = new ArrayList<>();
            try {
                for (String fileName : listAssets(context, ASSETS_GAMES_DIR + "/" + gameId)) {
                    File destination = new File(moduleDir, fileName);
                    copyAsset(context, ASSETS_GAMES_DIR + "/" + gameId + "/" + fileName, destination);
                    // Every asset of the game is copied, but only the zip packages are reported.
                    // For example, slot.zip, slot_en.zip and assets.json give slot mapped to the
                    // two zip files, while assets.json lands in the folder without appearing in
                    // the list.
                    if (fileName.endsWith(ZIP_EXTENSION)) {
                        files.add(destination);
                    }
                }
                // The result entry and the copied flag are written only after the last file was
                // copied, so a failure part way leaves neither.
                result.put(gameId, files);
                preferences.edit().putBoolean(KEY_COPIED_PREFIX + gameId, true).apply();
            } catch (IOException e) {
                Logger.e(LOG_TAG, "Cannot copy bundled game " + gameId, e);
            }
        }
        return result;
    }

    @Override
    public Single<List<String>> getObserveDownloadedGames() {
        // fromCallable defers the scan of installed modules until subscription and repeats it for
        // each subscriber.
        return Single.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                return ModulesProvider.getInstalledModuleIds(NCGamePlatform.get().getContext());
            }
        });
    }

    @Override
    public boolean isDemoModeSupported() {
        return true;
    }

    @Override
    public boolean isSupportGameUpdates() {
        return true;
    }

    @Override
    public boolean isQuickSwitchSupported() {
        return true;
    }

    /**
     * Modules on the device that were downloaded by another version of the app.
     */
    @Override
    public boolean hasGamesFromPreviousBuilds() {
        Context context = NCGamePlatform.get().getContext();
        // -1 when no build has been stored yet.
        int storedBuild = getPreferences(context).getInt(KEY_MODULES_BUILD, -1);
        if (storedBuild == getBuild(context)) {
            return false;
        }
        // With no modules installed there is nothing to remove, so the current build is recorded
        // at once and later checks return early. Example: stored 41 and current 42 with no modules
        // stores 42 and gives false; with modules installed it gives true and keeps 41 until
        // removeGamesFromPreviousBuilds runs.
        if (ModulesProvider.getInstalledModuleIds(context).isEmpty()) {
            getPreferences(context).edit().putInt(KEY_MODULES_BUILD, getBuild(context)).apply();
            return false;
        }
        return true;
    }

    @Override
    public List<String> removeGamesFromPreviousBuilds() {
        Context context = NCGamePlatform.get().getContext();
        List<String> removed = new ArrayList<>();
        // Every installed module is treated as left over, not only those of one build. Each module
        // is unloaded even when its folder could not be removed, but only the ids whose folder was
        // removed are returned.
        for (String gameId : ModulesProvider.getInstalledModuleIds(context)) {
            if (AndroidUtils.removeDirectory(ModulesProvider.getModuleById(context, gameId).getModuleDir())) {
                removed.add(gameId);
            }
            ModulesProvider.unloadModule(gameId);
        }
        // Recorded after the loop whatever the removal results were, so hasGamesFromPreviousBuilds
        // returns false afterwards until the build changes.
        getPreferences(context).edit().putInt(KEY_MODULES_BUILD, getBuild(context)).apply();
        return removed;
    }

    private ModuleResource getModule(String gameId) {
        return ModulesProvider.getModuleById(NCGamePlatform.get().getContext(), gameId);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static int getBuild(Context context) {
        try {
            // The app's own versionCode, or 0 when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static List<String> listAssets(Context context, String path) {
        try {
            String[] names = context.getAssets().list(path);
            // A null listing falls through to the empty list at the end, the same result an
            // IOException gives.
            if (names != null) {
                // Entries directly under the path: some asset managers also list the files of sub
                // folders, as "<folder>/<file>".
                List<String> result = new ArrayList<>();
                for (String name : names) {
                    // For example, "slot/slot.zip" and "slot/assets.json" both reduce to "slot";
                    // the contains check keeps it once and keeps the listing order.
                    String entry = name.split("/")[0];
                    if (!result.contains(entry)) {
                        result.add(entry);
                    }
                }
                return result;
            }
        } catch (IOException e) {
            Logger.e(LOG_TAG, "Cannot list assets " + path, e);
        }
        return Collections.emptyList();
    }

    private static void copyAsset(Context context, String assetPath, File destination) throws IOException {
        // try-with-resources closes both streams, also when a read or write throws;
        // FileOutputStream replaces any file already at the destination.
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(destination)) {
            // Copies in 32 KiB chunks. read returns -1 at the end of the asset, and only the bytes
            // actually read are written, so a short last chunk adds no padding.
            byte[] buffer = new byte[32 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Puts the module's package files, keyed by their URL on the games CDN. The language package
     * is the only one a download may skip.
     */
    private static final class ModuleFiller extends GameDownloadInfoProvider.DownloadInfoFiller {

        @Override
        protected void fillImpl(GameDownloadInfo gameDownloadInfo, List<String> installedPackageList) {
            final String gameId = gameDownloadInfo.getId();
            final Lobby lobby = NCGamePlatform.get().getLobby();
            final File moduleDir = ModulesProvider.getModuleById(NCGamePlatform.get().getContext(), gameId).getModuleDir();
            // For game abc the base is "<assets server url>/abc/"; the lobby is asked with the
            // game id and the native engine type.
            final String baseUrl = lobby.getAssetsServerUrl(gameId, ENGINE_TYPE) + "/" + gameId + "/";

            List<String> fileNames = new ArrayList<>();
            fileNames.add(gameId + ZIP_EXTENSION);
            String language = lobby.getLanguage(true);
            // With language "en" the list is abc.zip, abc_en.zip and assets.json. A null language
            // leaves out the language package.
            if (language != null) {
                fileNames.add(gameId + "_" + language + ZIP_EXTENSION);
            }
            fileNames.add(AssetsModel.FILE_NAME);

            // LinkedHashMap keeps the URL-to-file entries in list order (core package, language
            // package, then assets.json), each saved in the module folder under its own name.
            Map<String, File> files = new LinkedHashMap<>();
            for (String fileName : fileNames) {
                files.put(baseUrl + fileName, new File(moduleDir, fileName));
            }
            gameDownloadInfo.setZipSupport(true);
            gameDownloadInfo.setNotRequiredFilesCanBeSkipped(true);
            gameDownloadInfo.setDownloadFiles(files);
        }
    }
}
