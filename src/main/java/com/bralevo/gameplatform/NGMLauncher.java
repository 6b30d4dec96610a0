/*
 * Prepares the Bundle that carries a game's identity into launch, and can check whether a game's
 * core class loads through the dex class loader. A missing core is reported with a localized
 * toast, and that game is removed from the lobby.
 */
package com.bralevo.gameplatform;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.bralevo.nativeclient.game.IGameCore;
import com.bralevo.nativeclient.utils.DexClassLoaderProvider;
import com.bralevo.unified.commons.localization.I18N;

public class NGMLauncher implements ILauncher {

    /**
     * Returns a new instance on every call, so callers share no state through it.
     */
    public static NGMLauncher get() {
        return new NGMLauncher();
    }

    @Override
    public void startGame(Activity activity, Bundle bundle, String gameCode, String gameMode, boolean enteredFromPracticeLobby) {

    }

    @Override
    public void switchGame(Activity activity, Bundle bundle, String gameCode, String gameMode) {

    }

    /**
     * Both keys describe one PlatformGameInfo: gameID holds the code read back from that object,
     * and gameInfo holds the object itself as a Parcelable.
     */
    public Bundle createGameBundle(String gameId, String coreModule) {
        Bundle gameBundle = new Bundle();
        PlatformGameInfo platformGameInfo = new PlatformGameInfo(gameId, coreModule, true);
        platformGameInfo.setCore2Common32(true);
        gameBundle.putString("gameID", platformGameInfo.getGameCode());
        gameBundle.putParcelable("gameInfo", platformGameInfo);
        return gameBundle;
    }

    /**
     * The class counts as available only if three steps succeed: it loads with its static
     * initialisers run, it is created through its no-argument constructor, and it casts to
     * IGameCore. Each of the four caught failures returns false, while anything the constructor
     * itself throws propagates to the caller.
     */
    private static boolean isGameClassAvailable(PlatformGameInfo platformGameInfo){
        try {
            Class<?> clazz = Class.forName(platformGameInfo.getCoreClass(), true, DexClassLoaderProvider.getInstance().getDexClassLoader());
            IGameCore result = (IGameCore) clazz.newInstance();
            return true;
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException e) {
            return false;
        }
    }

    /**
     * Only the toast is shown on the given activity; the lobby removal is keyed by the core module
     * string, not by the game code.
     */
    private static void handleGameClassAbsense(Activity activity, String coreModule ){
        Toast.makeText(activity, I18N.get("LOBBY_GAME_ERROR_GAME_UNAVAILABLE"), Toast.LENGTH_LONG).show();
        NCGamePlatform.get().getLobby().removeGame(coreModule);
    }
}
