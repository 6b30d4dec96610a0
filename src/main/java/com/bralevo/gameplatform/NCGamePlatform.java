package com.bralevo.gameplatform;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.bralevo.gameplatform.dynamicload.AssetsModel;
import com.bralevo.gameplatform.dynamicload.ModulesProvider;
import com.bralevo.unified.commons.GamesLobbyInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Entry point of the native game platform: the lobby the games talk to, the launcher, the
 * platform preferences and the files of the downloaded games. init must run before get.
 */
public final class NCGamePlatform {

    private static volatile NCGamePlatform instance;

    private final Context context;
    private final Lobby lobby;
    private final ILauncher launcher;
    private final GamePreferences gamePreferences;
    private final GamesFacade gamesFacade;

    private NCGamePlatform(Context context, Lobby lobby, ILauncher launcher) {
        this.context = context.getApplicationContext();
        this.lobby = lobby;
        this.launcher = launcher;
        this.gamePreferences = new GamePreferences(this.context);
        this.gamesFacade = new GamesFacade(this.context);
    }

    /**
     * Replaces any earlier platform, so the latest lobby is the one games see.
     */
    public static void init(Context context, GamesLobbyInterface lobby, ILauncher launcher) {
        instance = new NCGamePlatform(context,
                lobby instanceof Lobby ? (Lobby) lobby : new GamesLobbyInterfaceWrapper(lobby),
                launcher);
    }

    public static NCGamePlatform get() {
        NCGamePlatform platform = instance;
        if (platform == null) {
            throw new IllegalStateException("NCGamePlatform.init has not been called");
        }
        return platform;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public Context getContext() {
        return context;
    }

    public Lobby getLobby() {
        return lobby;
    }

    public ILauncher getLauncher() {
        return launcher;
    }

    public GamePreferences getGamePreferences() {
        return gamePreferences;
    }

    public GamesFacade getGamesFacade() {
        return gamesFacade;
    }

    /**
     * Reads the assets.json of the game's module. A module without the file gives
     * FileNotFoundException, a file that is not valid JSON gives JsonParseException.
     */
    public AssetsModel loadAssetsModel(String gameId) throws FileNotFoundException, JsonParseException {
        File file = new File(ModulesProvider.getModuleById(context, gameId).getModuleDir(), AssetsModel.FILE_NAME);
        Reader reader = new FileReader(file);
        try {
            return new Gson().fromJson(reader, AssetsModel.class);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
        }
    }
}
