/*
 * Answers questions about native game folders and downloads by looking up each game code through
 * ModulesProvider with the application context kept in the constructor. isGameDownloaded relies on
 * the module's exists check.
 */
package com.bralevo.gameplatform;

import android.content.Context;

import com.bralevo.gameplatform.dynamicload.ModulesProvider;

import java.io.File;

/**
 * Where the files of the downloaded native games are.
 */
public class GamesFacade {

    private final Context context;

    public GamesFacade(Context context) {
        this.context = context.getApplicationContext();
    }

    public File getGameDir(String gameCode) {
        return ModulesProvider.getModuleById(context, gameCode).getModuleDir();
    }

    public File getGameAssetsDir(String gameCode) {
        return ModulesProvider.getModuleById(context, gameCode).getModuleAssetsDir();
    }

    public boolean isGameDownloaded(String gameCode) {
        return ModulesProvider.getModuleById(context, gameCode).exists();
    }
}
