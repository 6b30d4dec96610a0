/*
 * Launches games into the multiple-games screen through a lazily created instance shared across
 * the process; its lobby must be set with init before startGame runs. startGame drops calls made
 * within two seconds of the last accepted one, records the game mode in the lobby, refuses engine
 * types 3 and 4 without a connection, and closes the calling multiple-games screen. For engine
 * type 2 it then checks, off the main thread, that the game core class loads. Back on the main
 * thread it either removes the game from the lobby and shows a toast, or starts
 * MultipleGamesActivity for a result.
 */
package com.bralevo.unified.multiple;

import android.app.Activity;
import android.widget.Toast;

import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.PlatformGameInfo;
import com.bralevo.gameplatform.dynamicload.ModulesProvider;
import com.bralevo.nativeclient.game.IGameCore;
import com.bralevo.nativeclient.utils.DexClassLoaderProvider;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.GamesLobbyInterface;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.localization.I18N;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Manager for multiple game engines gamePlatform
 */

public class MultipleGamesPlatform {

    /**
     * Volatile so that the double-checked locking in get publishes a fully constructed instance to
     * other threads.
     */
    private static volatile MultipleGamesPlatform instance;
    private GamesLobbyInterface lobby;

    private static final long DELAY = 2 * 1000;
    /**
     * Static, so the two-second window covers all launches in the process.
     */
    private static long sLastGameStart = 0;

    public static MultipleGamesPlatform get() {
        MultipleGamesPlatform localInstance = instance;
        if (localInstance == null) {
            synchronized (MultipleGamesPlatform.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MultipleGamesPlatform();
                }
            }
        }
        return localInstance;
    }

    public void init(GamesLobbyInterface lobby) {
        this.lobby = lobby;
    }

    public GamesLobbyInterface getLobby() {
        return lobby;
    }

    /**
     * Checks if IGameCore class available for loading
     */
    private static boolean isGameClassAvailable(PlatformGameInfo gameInfo, Activity activity) {
        // Returns true only if the module loads and the core class can be found, initialized
        // through the dex class loader, instantiated and cast to IGameCore. Each of the four
        // caught exceptions gives false, and any other exception propagates to the caller.
        boolean isAvailable = false;
        try {
            ModulesProvider.loadModule(gameInfo.getGameCode(), activity);
            Class<?> gameClass = Class.forName(gameInfo.getCoreClass(),
                    true,
                    DexClassLoaderProvider.getInstance().getDexClassLoader());
            // The instance is built only to prove that construction and the cast succeed, and is
            // then dropped.
            IGameCore core = (IGameCore) gameClass.newInstance();
            isAvailable = true;
        } catch (ClassNotFoundException
                | InstantiationException
                | IllegalAccessException
                | ClassCastException e) {
        }
        return isAvailable;
    }

    /**
     * Remove game from lobby and show toast
     */
    private static void handleGameClassAbcense(Activity activity, String gameCode) {
        Toast.makeText(activity, I18N.get("LOBBY_GAME_ERROR_GAME_UNAVAILABLE"), Toast.LENGTH_LONG).show();
        // Removes the game from the lobby held by NCGamePlatform, not from the lobby passed to
        // init.
        NCGamePlatform.get()
                .getLobby()
                .removeGame(gameCode);
    }

    public void startGame(final Activity context, final LaunchGameParams launchGameParams) {
        // Example: with the last accepted start at 10000 ms, a call at 11500 ms gives 1500 < 2000,
        // so it returns. Only accepted calls move the timestamp, and a call that is later refused
        // for lack of a connection still counts.
        if (System.currentTimeMillis() - sLastGameStart < DELAY)
            return;
        else
            sLastGameStart = System.currentTimeMillis();
        int tmpEngineType = launchGameParams.getGameInfo().getEngineType();
        String tmpGameId = launchGameParams.getGameInfo().getId();
        String tmpGameName = launchGameParams.getGameInfo().getName();
        boolean isRealMode = launchGameParams.isRealMode();
        // Runs before the connection check, so a refused launch still changes the lobby's game
        // mode.
        lobby.setGameMode(isRealMode);
        // Only engine types 3 and 4 need a connection here; type 2 is checked for its core class
        // instead, and any other type goes straight to the activity.
        if (!AndroidUtils.hasConnection(context) && (tmpEngineType == 3 || tmpEngineType == 4)) {
            lobby.getCommonDialogs().builder()
                    .message(I18N.get("LOBBY_NO_INTERNET_MESSAGE"))
                    .requestId(1)
                    .show(context);
            return;
        }

        // Happens before the availability check, so the current screen closes even when the new
        // game turns out to be unavailable.
        if (context instanceof MultipleGamesActivity) {
            ((MultipleGamesActivity) context).close(true);
        }
        // The check runs on an io thread and its result is handled on the main thread, where the
        // toast and the activity start happen. Any error from the check, such as an exception that
        // isGameClassAvailable does not catch, is handled as an unavailable game.
        Single.fromCallable(() -> {
            PlatformGameInfo gameInfo = new PlatformGameInfo(tmpGameId, tmpGameName, true);
            // True means unavailable, and only engine type 2 can yield it, so games of other types
            // always start.
            return tmpEngineType == 2 && !isGameClassAvailable(gameInfo, context);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isGameUnavailable -> {
                    if (isGameUnavailable) {
                        handleGameClassAbcense(context, tmpGameId);
                    } else {
                        // Request code 10000 identifies this launch in the caller's result
                        // callback.
                        context.startActivityForResult(
                                MultipleGamesActivity.createIntent(context, launchGameParams),
                                10000, launchGameParams.getOptions());
                    }
                }, throwable -> handleGameClassAbcense(context, tmpGameId));
    }
}
