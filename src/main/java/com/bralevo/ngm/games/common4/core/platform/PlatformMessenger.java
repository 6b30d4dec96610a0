/*
 * Adapts the commons 4 platform API onto the commons game's messenger. Every call overridden here
 * is handed to one commons PlatformMessenger that is built around the remote messenger. Most calls
 * pass their arguments on unchanged. Only two calls convert types, because the commons 4 GameMode
 * and MainHandData are classes separate from the commons ones. Handlers and callbacks are handed
 * over as given, so answers arrive however the commons messenger delivers them.
 */
package com.bralevo.ngm.games.common4.core.platform;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.games.common4.core.model.GameMode;
import com.bralevo.ngm.games.common4.core.platform.data.MainHandData;
import com.bralevo.ngm.messenger.api.IMessageCallback;
import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.ngm.messenger.api.IRemoteMessenger;
import com.bralevo.utils.concurrent.Callback;
import com.bralevo.utils.concurrent.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Messenger between a commons 4 game and the platform that hosts it: requests from the platform
 * arrive through the messenger, the game's requests go out through the remote messenger. The
 * game's calls are those of IPlatformMessenger: the ones the commons game's PlatformMessenger also
 * has go out as the same platform requests (changeBalance aside: the commons one reads the commons
 * game's player); the others are answered as the Stub answers them.
 */
public class PlatformMessenger extends IPlatformMessenger.Stub {

    private final IMessenger<String> messenger;
    /**
     * This is the same remote messenger the commons delegate is built with in the constructor.
     */
    private final IRemoteMessenger<String> remoteMessenger;
    /**
     * This is the one delegate for every overridden call; because it is final, all calls of an
     * instance go through the same commons messenger.
     */
    private final com.bralevo.ngm.games.common.core.platform.PlatformMessenger platform;

    public PlatformMessenger(IMessenger<String> messenger, IRemoteMessenger<String> remoteMessenger) {
        this.messenger = messenger;
        this.remoteMessenger = remoteMessenger;
        this.platform = new com.bralevo.ngm.games.common.core.platform.PlatformMessenger(remoteMessenger);
    }

    @Override
    public void addGameButtonToMenu(String id, String text, String stateUpImg, String stateOverImg, String stateDisabledImg, List<GameMode> allowedModes, int order) {
        // Maps each commons 4 mode to the commons constant with the same name and keeps the list
        // order; for example, REAL is looked up as the commons GameMode.valueOf("REAL"). valueOf
        // throws IllegalArgumentException for a name the commons enum lacks, and a null list or
        // element throws NullPointerException before anything is sent.
        List<com.bralevo.ngm.games.common.core.model.GameMode> modes = new ArrayList<>();
        for (GameMode mode : allowedModes) {
            modes.add(com.bralevo.ngm.games.common.core.model.GameMode.valueOf(mode.name()));
        }
        platform.addGameButtonToMenu(id, text, stateUpImg, stateOverImg, stateDisabledImg, modes, order);
    }

    @Override
    public void animationFinished() {
        platform.animationFinished();
    }

    @Override
    public void autoPlayStopped() {
        platform.autoPlayStopped();
    }

    @Override
    public void freezeBalance(boolean value) {
        platform.freezeBalance(value);
    }

    @Override
    public void gamePopup(String popupName, boolean isOpen) {
        platform.gamePopup(popupName, isOpen);
    }

    /**
     * The configuration reaches the handler as the commons messenger yields it; nothing here
     * copies or converts it.
     */
    @Override
    public void getGameConfiguration(Handler<JMObject<JMNode>> handler) {
        platform.getGameConfiguration(handler);
    }

    /**
     * Golden chips use the same Map<Long, Integer> type in both layers, so the handler passes
     * straight through.
     */
    @Override
    public void getGoldenChips(Handler<Map<Long, Integer>> handler) {
        platform.getGoldenChips(handler);
    }

    @Override
    public void getJackpotRedesignUpdates() {
        platform.getJackpotRedesignUpdates();
    }

    @Override
    public void getJackpotUpdates() {
        platform.getJackpotUpdates();
    }

    @Override
    public void getResourcesMap(Handler<String> handler) {
        platform.getResourcesMap(handler);
    }

    @Override
    public void jackpotWon(long value) {
        platform.jackpotWon(value);
    }

    @Override
    public void logNotification(String gameMode, Double clickTime, Double timeCompleted) {
        platform.logNotification(gameMode, clickTime, timeCompleted);
    }

    @Override
    public void messengerReady() {
        platform.messengerReady();
    }

    @Override
    public void redirect(String value) {
        platform.redirect(value);
    }

    @Override
    public void sendActiveSceneRequest(String value) {
        platform.sendActiveSceneRequest(value);
    }

    /**
     * The balance answer goes only to the given handler; this method does not store it anywhere.
     */
    @Override
    public void sendBalanceRequest(Handler<Long> handler) {
        platform.sendBalanceRequest(handler);
    }

    @Override
    public void sendGameBusyRequest(boolean value) {
        platform.sendGameBusyRequest(value);
    }

    @Override
    public void sendGameCrashNotification() {
        platform.sendGameCrashNotification();
    }

    @Override
    public void sendGameErrorNotification(boolean value) {
        platform.sendGameErrorNotification(value);
    }

    @Override
    public void sendGameLoggedInRequest(boolean value) {
        platform.sendGameLoggedInRequest(value);
    }

    /**
     * The callback is the shared messenger API type, so it needs no wrapping, unlike the main-hand
     * callback below.
     */
    @Override
    public void sendInfoMessageRequest(String message, IMessageCallback<String> callback) {
        platform.sendInfoMessageRequest(message, callback);
    }

    @Override
    public void sendInsufficientBalanceRequest(long value) {
        platform.sendInsufficientBalanceRequest(value);
    }

    @Override
    public void sendListOfFailedJmms(String value) {
        platform.sendListOfFailedJmms(value);
    }

    @Override
    public void sendLoadingProgress(float value) {
        platform.sendLoadingProgress(value);
    }

    @Override
    public void sendMainHandLayoutRequest(final Callback<MainHandData> callback) {
        // The caller's callback is wrapped because the commons request answers with its own
        // MainHandData class, which the commons 4 caller cannot take.
        platform.sendMainHandLayoutRequest(new Callback<com.bralevo.ngm.games.common.core.platform.data.MainHandData>() {
            @Override
            public void onSuccess(com.bralevo.ngm.games.common.core.platform.data.MainHandData result) {
                // Only the left flag is copied, since it is the only field of the commons 4
                // MainHandData; for example, a commons answer with isLeft() true reaches the
                // caller as a new object whose isLeft() is true.
                MainHandData data = new MainHandData();
                data.setLeft(result.isLeft());
                callback.onSuccess(data);
            }
        });
    }

    @Override
    public void sendServerTimeoutNotification() {
        platform.sendServerTimeoutNotification();
    }

    @Override
    public void sendSetBalanceRequest(long value) {
        platform.sendSetBalanceRequest(value);
    }

    @Override
    public void sendSetGameLogoutConfirmRequest() {
        platform.sendSetGameLogoutConfirmRequest();
    }

    @Override
    public void sendSetUiElementsStateRequest(Boolean menuButtonVisible, Boolean showBrandingGuideline) {
        platform.sendSetUiElementsStateRequest(menuButtonVisible, showBrandingGuideline);
    }

    @Override
    public void sendStartFSBRequest(boolean value) {
        platform.sendStartFSBRequest(value);
    }

    @Override
    public void sendStopFSBRequest(int value) {
        platform.sendStopFSBRequest(value);
    }

    @Override
    public void setFSBCount(int value) {
        platform.setFSBCount(value);
    }

    @Override
    public void setGameId(String value) {
        platform.setGameId(value);
    }

    /**
     * The same map reference goes to the commons messenger; this class keeps no copy.
     */
    @Override
    public void setGoldenChips(Map<Long, Integer> value) {
        platform.setGoldenChips(value);
    }

    @Override
    public void showCloseButton(boolean value) {
        platform.showCloseButton(value);
    }

    /**
     * Like the other one-flag notifications, the value is forwarded as it is.
     */
    @Override
    public void warningsStateNotification(boolean value) {
        platform.warningsStateNotification(value);
    }
}
