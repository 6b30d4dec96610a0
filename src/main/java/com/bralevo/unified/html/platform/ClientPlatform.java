package com.bralevo.unified.html.platform;

/**
 * What an HTML game asks of the client through its post messages. ClientPlatformMessageHandler
 * turns each message into one of these calls.
 */
public interface ClientPlatform {

    void showGameLoadingProgress(int receivedBytes);

    void showMultipleGamesWheel(boolean isAutoplayStart);

    void onGameBusy(boolean isBusy);

    void saveWindowId(String windowSessionId);

    void showPage(String pageId);

    void onGameReadyTakeMessage();

    void onGameReady();

    void onGetAllLocalStorageValuesRequest(String requestProtocol);

    void onPlayForReal();

    void onGameLogOut();

    void setLocalStorageValue(String key, String value);

    void onLaunchGame(String gameId);

    void onGamePromptReload();
}
