/*
 * Describes how one game, identified by id and engine, is downloaded: its files keyed by URL, the
 * games it depends on and a zip flag. It also persists the game's download state, progress, total
 * size, game version and installation date in a shared preferences file. The download description
 * can only be changed while a filler has set the insideFiller flag, but the persisted values can
 * be read and written at any time. getState combines the stored state with the states of all
 * dependencies, walked recursively, so a game reads as Installed only when its whole dependency
 * tree does.
 */
package com.bralevo.game.download;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds game download info and provides methods to set/get the state.
 */

public class GameDownloadInfo {
    /**
     * Opened once from whichever context first reaches getPreferences, then shared by every
     * instance, so all games read and write one preferences file.
     */
    private static SharedPreferences preferences;

    private final Context context;
    private final String id;
    private final int engine;
    private final List<GameDownloadInfo> dependencies = new ArrayList<>();
    private final Map<String, File> downloadFiles = new HashMap<>();

    GameDownloadInfo(Context context, String gameId, int engine) {
        this.context = context;
        this.id = gameId;
        this.engine = engine;
    }

    /**
     * Set and cleared by the provider's DownloadInfoFiller around fillImpl; each mutator of the
     * download description checks it through checkFillerState.
     */
    private boolean insideFiller;
    private boolean zipSupport;
    private boolean notRequiredFilesCanBeSkipped;

    @Override
    public String toString() {
        return "GameDownloadInfo{" +
                "context=" + context +
                ", id='" + id + '\'' +
                ", state='" + getState() + '\'' +
                ", engine=" + engine +
                ", dependencies=" + dependencies +
                ", downloadFiles=" + downloadFiles +
                ", insideFiller=" + insideFiller +
                ", zipSupport=" + zipSupport +
                ", notRequiredFilesCanBeSkipped=" + notRequiredFilesCanBeSkipped +
                '}';
    }

    public void setZipSupport(boolean zipSupport) {
        checkFillerState();
        this.zipSupport = zipSupport;
    }

    /**
     * Unlike the other setters of the description, this one does not call checkFillerState, so the
     * flag can be changed outside a filler.
     */
    public void setNotRequiredFilesCanBeSkipped(boolean notRequiredFilesCanBeSkipped) {
        this.notRequiredFilesCanBeSkipped = notRequiredFilesCanBeSkipped;
    }

    public boolean isNotRequiredFilesCanBeSkipped() {
        return notRequiredFilesCanBeSkipped;
    }

    public void putFile(String url, File file) {
        checkFillerState();
        downloadFiles.put(url, file);
    }

    public void addDependency(GameDownloadInfo gameDownloadInfo) {
        checkFillerState();
        dependencies.add(gameDownloadInfo);
    }

    /**
     * Written with commit, which blocks until the value is stored, whereas progress, size and
     * installation date use asynchronous apply. getState parses the text back with valueOf, so it
     * must be the name of a GameState constant.
     */
    public void setState(GameState state) {
        getPreferences(context).edit().putString(getKey(), state.toString()).commit();
    }

    public void setInstallationDate(long date) {
        getPreferences(context).edit().putLong(getInstallationDateKey(), date).apply();
    }

    public void setProgress(int progress) {
        // For id "abc" and engine 2 the key is "abc_2_progress"; getProgress returns 0 until it is
        // set.
        getPreferences(context).edit().putInt(getKey() + "_progress", progress).apply();
    }

    public int getProgress() {
        return getPreferences(context).getInt(getKey() + "_progress", 0);
    }

    public void setTotalSize(long totalSize) {
        getPreferences(context).edit().putLong(getKey() + "_size", totalSize).apply();
    }

    public long getTotalSize() {
        return getPreferences(context).getLong(getKey() + "_size", 0);
    }

    public void setGameVersion(String version) {
        getPreferences(context).edit().putString(getKey() + "_game_version", version).commit();
    }

    public String getGameVersion() {
        return getPreferences(context).getString(getKey() + "_game_version", null);
    }

    public int getEngine() {
        return engine;
    }

    public GameState getState() {
        // With no stored value the state is Non; text that names no constant makes valueOf throw
        // IllegalArgumentException.
        GameState state = GameState.valueOf(getPreferences(context).getString(getKey(), GameState.Non.toString()));
        // A stored Installed is downgraded to Installing while any dependency, at any depth,
        // reports another state; other stored states are returned unchanged.
        if (state == GameState.Installed) {
            GameState dependenciesSate = getDependenciesState();
            state = dependenciesSate != GameState.Installed ? GameState.Installing : GameState.Installed;
        }
        return state;
    }

    /**
     * Returns the internal list itself, so additions made through it do not pass through
     * checkFillerState.
     */
    public List<GameDownloadInfo> getDependencies() {
        return dependencies;
    }

    public Map<String, File> getDownloadFiles() {
        return downloadFiles;
    }


    /**
     * Clears and refills the existing map rather than replacing it, so a map obtained earlier from
     * getDownloadFiles sees the new entries.
     */
    public void setDownloadFiles(Map<String, File> downloadFiles){
        checkFillerState();
        this.downloadFiles.clear();
        this.downloadFiles.putAll(downloadFiles);
    }

    public String getId() {
        return id;
    }

    /**
     * Depth-first walk in list order that returns the first state other than Installed, checking
     * each dependency's own state before descending into its dependencies; an empty list, or a
     * tree where everything is installed, gives Installed.
     */
    public GameState getDependenciesState() {
        for (GameDownloadInfo gameDownloadInfo : dependencies) {
            GameState state = gameDownloadInfo.getState();
            if (state != GameState.Installed) {
                return state;
            } else {
                state = gameDownloadInfo.getDependenciesState();
                if (state != GameState.Installed) {
                    return state;
                }
            }
        }
        return GameState.Installed;
    }

    public boolean zipSupport() {
        return zipSupport;
    }

    void setInsideFiller(boolean insideFiller) {
        this.insideFiller = insideFiller;
    }

    private void checkFillerState() {
        // A mutator called outside a filler fails here with IllegalStateException before it
        // changes anything.
        if (!insideFiller) {
            throw new IllegalStateException("GameDownloadInfo can be filled with data only " +
                    "inside of GameDownloadInfoProvider.DownloadInfoFiller subclass");
        }
    }

    private String getKey() {
        return id + "_" + engine;
    }

    private String getInstallationDateKey() {
        // There is no separator before the suffix: id "abc" and engine 2 give
        // "abc_2installationDate".
        return getKey() + "installationDate";
    }

    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("GameStatePrefs", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public long getInstallationDate() {
        // -1 means no installation date was ever stored.
        return getPreferences(context).getLong(getInstallationDateKey(), -1);
    }
}
