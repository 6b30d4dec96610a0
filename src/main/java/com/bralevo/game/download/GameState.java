package com.bralevo.game.download;

import com.bralevo.middle.downloadmanager.DownloadItem;

/**
 * Download and install state of a game, stored by name in GameDownloadInfo.
 */
public enum GameState {
    Non,
    Downloading,
    Paused,
    Downloaded,
    Installing,
    Installed,
    Failed,
    Deleting,
    CheckingUpdate,
    WaitingForUpdate,
    Updating,
    InstallingUpdate;

    /**
     * States of a game that is installed and has an update in progress.
     */
    public static boolean isUpdate(GameState state) {
        return state == CheckingUpdate
                || state == WaitingForUpdate
                || state == Updating
                || state == InstallingUpdate;
    }

    /**
     * Maps the state of a download item onto the state of the game that owns it. While an update is
     * in progress the game keeps its update state, except that a started download of a waiting
     * update becomes Updating. Downloaded is reported as it is, so callers can free the download
     * slot and decide the next state themselves.
     */
    public static GameState mapFromDownloadState(GameState current, DownloadItem.State downloadState) {
        final boolean update = isUpdate(current);
        switch (downloadState) {
            case InQueue:
            case Downloading:
                if (!update) {
                    return Downloading;
                }
                return current == WaitingForUpdate ? Updating : current;
            case Paused:
                return update ? current : Paused;
            case Downloaded:
                return Downloaded;
            case Failed:
                return update ? current : Failed;
            case Canceled:
            case Non:
            default:
                return update ? current : Non;
        }
    }
}
