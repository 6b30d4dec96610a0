/*
 * Declares the calls a game makes to its host platform: lifecycle steps, balance changes, menu and
 * UI state, free-spin (FSB) control, autoplay, golden chips, money formatting and storage access,
 * with replies coming back through Runnable, Handler or Callback arguments. The nested Stub
 * implements all of it without a host. Most of its methods do nothing. Lifecycle and confirmation
 * methods run their callback at once on the calling thread. The deprecated calls forward to their
 * replacements. formatMoney and getStorage delegate to GameContext and Resources, so a subclass
 * can override only what it needs.
 */
package com.bralevo.ngm.games.common4.core.platform;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.games.common4.core.context.GameContext;
import com.bralevo.ngm.games.common4.core.model.GameMode;
import com.bralevo.ngm.games.common4.core.platform.data.MainHandData;
import com.bralevo.ngm.messenger.api.IMessageCallback;
import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.ngm.uicore.utils.storage.Storage;
import com.bralevo.utils.concurrent.Callback;
import com.bralevo.utils.concurrent.Handler;

import java.util.List;
import java.util.Map;

/**
 * Callback-taking methods pass their result to the given callback instead of returning it, so an
 * implementation may answer later or, as Stub does, at once.
 */
public interface IPlatformMessenger {
    void setMenuState(Boolean visible, Boolean enabled);

    void freezeBalance(boolean freeze);

    void sendSetGameLogoutConfirmRequest();

    void readLoginData(Runnable callback);

    void readRegulations();

    void init();

    void initGame(Runnable callback);

    void gameLoaded();

    void gameDisplayed(Runnable callback);

    void sendGameLoggedInRequest(boolean loginSuccessful);

    /**
     * Stub sends this through showInfoMessage with a null title, so new code should call
     * showInfoMessage directly.
     */
    @Deprecated
    void sendInfoMessageRequest(String message, IMessageCallback<String> callback);

    void showInfoMessage(String title, String message, Runnable callback);

    void showBGMessage(String message, Runnable callback);

    void sendListOfFailedJmms(String failedJmms);

    void addGameButtonToMenu(String id, String text, String stateUpImg, String stateOverImg,
                             String stateDisabledImg, List<GameMode> allowedModes, int order);

    void redirect(String link);

    void sendInsufficientBalanceRequest(long sum);

    void sendBalanceRequest(Handler<Long> handler);

    /**
     * Stub forwards this to setBalance, boxing the long into a Long.
     */
    @Deprecated
    void sendSetBalanceRequest(long sum);

    void setBalance(Long sum);

    void setSettingsState(boolean settings, boolean help, boolean fsb);

    void setSupportedOrientation(boolean allowLandscape, boolean allowPortrait);

    /**
     * Stub passes both flags, in the same order, to setMenuState.
     */
    @Deprecated
    void sendSetUiElementsStateRequest(Boolean menuButtonVisible, Boolean showBrandingGuideline);

    void setUiElementsState(Boolean bottomPanelVisibility, Boolean brandingGuidelineVisibility);

    void sendGameBusyRequest(boolean gameBusy);

    void sendServerTimeoutNotification();

    void sendActiveSceneRequest(String message);

    void sendGameErrorNotification(boolean fatal);

    void sendGameCrashNotification();

    void sendStartFSBRequest(boolean immediately);

    void sendStopFSBRequest(int count);

    void setFSBCount(int count);

    void sendMainHandLayoutRequest(Callback<MainHandData> callback);

    void setGameId(String gameId);

    void changeBalance(long value, Handler<Boolean> callback);

    void sendLoadingProgress(float progress);

    void showCloseButton(boolean show);

    void startAutoplay(Long bet, int numberOfSpins, Handler<Boolean> callback);

    void autoPlayStopped();

    void jackpotWon(long payout);

    void winAnimationFinished();

    void animationFinished();

    void getGoldenChips(Handler<Map<Long, Integer>> callback);

    void setGoldenChips(Map<Long, Integer> value);

    void warningsStateNotification(boolean disableWarnings);

    void getSettings();

    void messengerReady();

    void setHelpFrameFocused(boolean focused);

    void gamePopup(String popupName, boolean isOpen);

    void getGameConfiguration(Handler<JMObject<JMNode>> handler);

    Object getBrokenGameData();

    Object getInitData();

    void reportBet(Long bet);

    void reelsStopped(boolean isFreeSpin);

    String formatMoney(Long amount, Boolean keepZeros, Boolean showSign);

    boolean isReset();

    Storage getStorage();

    void logNotification(String gameMode, Double clickTime, Double timeCompleted);

    void getResourcesMap(Handler<String> callback);

    void getJackpotUpdates();

    void getJackpotRedesignUpdates();

    /**
     * Implementation needing no host. Callbacks given to it are either run synchronously before
     * the method returns or never run at all, and null callbacks are skipped by explicit checks.
     */
    class Stub implements IPlatformMessenger {

        @Override public void sendInsufficientBalanceRequest(long sum) {/* NOP */}

        @Override public void sendBalanceRequest(Handler<Long> handler) {/* NOP */}

        @Override public void sendSetBalanceRequest(long sum) {
            // Forwarding means a subclass that overrides only setBalance also receives calls made
            // through this deprecated method.
            setBalance(sum);
        }

        @Override public void setBalance(Long sum) {/* NOP */}

        @Override public void setSettingsState(boolean settings, boolean help, boolean fsb) {/* NOP */}

        @Override public void setSupportedOrientation(boolean allowLandscape, boolean allowPortrait) {/* NOP */}

        @Override public void sendSetUiElementsStateRequest(Boolean menuButtonVisible, Boolean showBrandingGuideline) {
            // The first flag becomes setMenuState's first argument and the second its second, so
            // an override of setMenuState covers both entry points.
            setMenuState(menuButtonVisible, showBrandingGuideline);
        }

        @Override public void setMenuState(Boolean menuButtonVisible, Boolean showBrandingGuideline) {/* NOP */}

        @Override
        public void setUiElementsState(Boolean bottomPanelVisibility, Boolean brandingGuidelineVisibility) {/* NOP */}

        @Override public void sendGameBusyRequest(boolean gameBusy) {/* NOP */}

        @Override public void freezeBalance(boolean freeze) {/* NOP */}

        @Override public void sendSetGameLogoutConfirmRequest() {/* NOP */}

        @Override public void readLoginData(Runnable callback) {
            // Running the callback immediately lets a caller chained on login data continue in the
            // same call stack; a null callback is allowed and ignored.
            if (callback != null) callback.run();
        }

        @Override public void readRegulations() {/* NOP */}

        @Override public void init() {/* NOP */}

        @Override public void initGame(Runnable callback) {
            if (callback != null) callback.run();
        }

        @Override public void gameLoaded() {/* NOP */}

        @Override public void gameDisplayed(Runnable callback) {
            if (callback != null) callback.run();
        }

        @Override public void sendGameLoggedInRequest(boolean loginSuccessful) {/* NOP */}

        @Override public void sendInfoMessageRequest(String message, IMessageCallback<String> callback) {
            // Adapts the message callback to a Runnable that reports done(null). A null callback
            // stays null so showInfoMessage's own null check skips it.
            showInfoMessage(null, message, callback == null ? null : () -> callback.done(null));
        }

        @Override public void showInfoMessage(String title, String message, Runnable callback) {
            if (callback != null) callback.run();
        }

        @Override
        public void showBGMessage(String message, Runnable callback) {
            // Routing through showInfoMessage with no title means overriding showInfoMessage
            // changes this method as well.
            showInfoMessage(null, message, callback);
        }

        @Override public void sendListOfFailedJmms(String failedJmms) {/* NOP */}

        @Override public void addGameButtonToMenu(String id, String text,
                                                  String stateUpImg, String stateOverImg,
                                                  String stateDisabledImg, List<GameMode> allowedModes,
                                                  int order) {/* NOP */}

        @Override public void redirect(String link) {/* NOP */}

        @Override public void sendServerTimeoutNotification() {/* NOP */}

        @Override public void sendActiveSceneRequest(String message) {/* NOP */}

        @Override public void sendGameErrorNotification(boolean fatal) {/* NOP */}

        @Override public void sendStartFSBRequest(boolean immediately) {/* NOP */}

        @Override public void sendStopFSBRequest(int count) {/* NOP */}

        @Override public void setFSBCount(int count) {/* NOP */}

        @Override public void sendMainHandLayoutRequest(Callback<MainHandData> callback) {/* NOP */}

        @Override public void setGameId(String gameId) {/* NOP */}

        @Override public void changeBalance(long value, Handler<Boolean> callback) {
            // Always reports success, so balance changes never fail here; startAutoplay below does
            // the same.
            if (callback != null) callback.handle(true);
        }

        @Override public void sendLoadingProgress(float progress) {/* NOP */}

        @Override public void showCloseButton(boolean show) {}

        @Override public void startAutoplay(Long bet, int numberOfSpins, Handler<Boolean> callback) {
            if (callback != null) callback.handle(true);
        }

        @Override public void autoPlayStopped() {/* NOP */}

        @Override public void jackpotWon(long payout) {}

        @Override public void winAnimationFinished() {
            /* NOP */
        }

        @Override public void animationFinished() {
            /* NOP */
        }

        @Override public void getGoldenChips(Handler<Map<Long, Integer>> callback) {
            // The handler receives a null map rather than an empty one, so handlers must accept
            // null.
            if (callback != null) callback.handle(null);
        }

        @Override public void setGoldenChips(Map<Long, Integer> value) {
            /* NOP */
        }

        @Override public void warningsStateNotification(boolean disableWarning) {
            /* NOP */
        }

        @Override public void getSettings() {
            /* NOP */
        }

        @Override public void messengerReady() {
            /* NOP */
        }

        @Override public void setHelpFrameFocused(boolean focused) {
            /* NOP */
        }

        @Override public void gamePopup(String popupName, boolean isOpen) {
        }

        /**
         * The handler is never invoked here; the same holds for sendBalanceRequest,
         * sendMainHandLayoutRequest and getResourcesMap, so callers must not wait on those
         * replies.
         */
        @Override public void getGameConfiguration(Handler<JMObject<JMNode>> handler) {

        }

        @Override
        public void sendGameCrashNotification() {

        }

        @Override
        public Object getBrokenGameData() {
            // Both data getters return null, so callers must treat null as "no data".
            return null;
        }

        @Override
        public Object getInitData() {
            return null;
        }

        @Override
        public void reportBet(Long bet) {
        }

        @Override
        public void reelsStopped(boolean isFreeSpin) {
        }

        @Override
        public String formatMoney(Long amount, Boolean keepZeros, Boolean showSign) {
            // A null keepZeros falls back to the formatter's own setting. A null or true showSign
            // uses the two-argument formatAmount, while false uses the three-argument form with
            // null first. amount is unboxed, so a null amount throws NullPointerException.
            // Example: formatMoney(150L, null, false) calls formatAmount(null, 150,
            // isKeepZeros()).
            keepZeros = keepZeros == null ? GameContext.moneyFormatter().isKeepZeros() : keepZeros;
            return (showSign == null || showSign) ?
                GameContext.moneyFormatter().formatAmount(amount.longValue(), keepZeros) :
                GameContext.moneyFormatter().formatAmount(null, amount.longValue(), keepZeros);
        }

        @Override public boolean isReset() {
            // Always false, so code branching on a reset never takes that branch here.
            return false;
        }

        @Override
        public Storage getStorage() {
            // Returns the shared LOCAL storage from Resources rather than a per-instance store.
            return Resources.getStorage(Storage.Type.LOCAL);
        }

        @Override
        public void logNotification(String gameMode, Double clickTime, Double timeCompleted) {
        }

        @Override
        public void getResourcesMap(Handler<String> callback) {

        }

        @Override
        public void getJackpotUpdates() {
        }

        @Override
        public void getJackpotRedesignUpdates() {
        }
    }
}
