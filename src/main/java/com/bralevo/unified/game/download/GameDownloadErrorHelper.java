/*
 * getMessage maps a download error to localized text by testing exception types from the most
 * specific to the generic DownloadGameException. Errors that carry a game have its name put in
 * place of {0}. createDialogFragment wraps that text in a support alert with a single OK button.
 */
package com.bralevo.unified.game.download;

import com.bralevo.game.GameLayer;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.dialogs.alert.AlertDialogFragmentSupport;

/**
 * Turns an error of the game download stream into the alert that explains it to the user.
 */
public final class GameDownloadErrorHelper {

    /**
     * Static helpers only, so there are no instances.
     */
    private GameDownloadErrorHelper() {
    }

    /**
     * The alert has one OK button and reports it under the given request id.
     */
    public static AlertDialogFragmentSupport createDialogFragment(int requestId, Throwable throwable) {
        return Alert.builder()
                .requestId(requestId)
                .message(getMessage(throwable))
                .positiveButton(I18N.get("LOBBY_BUTTON_OK"))
                .createSupportFragment();
    }

    /**
     * Messages of refused downloads name the game ({0}) when the error carries one.
     */
    public static String getMessage(Throwable throwable) {
        if (throwable instanceof GameLayer.NotEnoughSpaceException) {
            return I18N.get("LOBBY_GAME_DOWNLOAD_ERROR_NOT_ENOUGH_SPACE");
        } else if (throwable instanceof GameLayer.NoInternetException) {
            return I18N.get("LOBBY_NO_INTERNET_MESSAGE");
        } else if (throwable instanceof GameLayer.OnlyWifiException) {
            // The casts treat the Wi-Fi and game limit errors as DownloadGameException, so they
            // are tested before the generic branch below, which would otherwise catch them first.
            return withGameName("LOBBY_GAME_DOWNLOAD_ERROR_WIFI_ONLY", ((GameLayer.DownloadGameException) throwable).gameInfo);
        } else if (throwable instanceof GameLayer.GameLimitReachedException) {
            return withGameName("LOBBY_GAME_DOWNLOAD_ERROR_GAME_LIMIT", ((GameLayer.DownloadGameException) throwable).gameInfo);
        } else if (throwable instanceof GameLayer.DownloadGameException) {
            return withGameName("LOBBY_GAME_DOWNLOAD_ERROR", ((GameLayer.DownloadGameException) throwable).gameInfo);
        }
        // Any other throwable, null included since instanceof is false for null, gets the generic
        // text with the placeholder removed.
        return I18N.get("LOBBY_GAME_DOWNLOAD_ERROR").replace("{0}", "");
    }

    /**
     * Prefers a LobbyGameInfo's non-null name, then a non-null id, else an empty string; a null
     * gameInfo therefore just removes {0}.
     */
    private static String withGameName(String key, GameInfo gameInfo) {
        String name = "";
        if (gameInfo instanceof LobbyGameInfo && ((LobbyGameInfo) gameInfo).getName() != null) {
            name = ((LobbyGameInfo) gameInfo).getName();
        } else if (gameInfo != null && gameInfo.getId() != null) {
            name = gameInfo.getId();
        }
        return I18N.get(key).replace("{0}", name);
    }
}
