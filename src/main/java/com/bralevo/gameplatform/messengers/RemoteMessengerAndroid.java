/*
 * Handles the requests the running game sends. sendRequest parses each into JSON and reads its
 * classifier, runs the built-in handling in handleRequest, then queues the same request to the
 * listeners registered for that classifier. UI work and listener calls are posted to the
 * activity's UI thread; every answer goes through respond, which posts to the GL thread once init
 * has supplied an executor and otherwise answers on the calling thread. The listener map is shared
 * by addHandler, removeHandler and notifyHandlers under the object's lock. release clears the
 * listeners, the pending info callback and the executor.
 */
package com.bralevo.gameplatform.messengers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.bralevo.gameplatform.GameLaunchMode;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.context.IPlatformRequestHandler;
import com.bralevo.gameplatform.context.ResponseCallback;
import com.bralevo.gameplatform.event.GamePopupEvent;
import com.bralevo.gameplatform.event.GameSceneChangedEvent;
import com.bralevo.gameplatform.event.freespinbonus.StartGameFreeSpinsBonusEvent;
import com.bralevo.gameplatform.event.freespinbonus.StopGameFreeSpinsBonusEvent;
import com.bralevo.gameplatform.event.regulation.GameBalanceChangeEvent;
import com.bralevo.gameplatform.event.SwitchMainHandAvailableEvent;
import com.bralevo.gameplatform.interfaces.GLThreadExecutor;
import com.bralevo.gameplatform.model.SupportedOrientationRequest;
import com.bralevo.gameplatform.regulations.Regulations;
import com.bralevo.gameplatform.regulations.type.AbstractRegulation;
import com.bralevo.nativeclient.event.ServerTimeoutEventHandler;
import com.bralevo.ngm.messenger.api.IMessageCallback;
import com.bralevo.ngm.messenger.api.IRemoteMessenger;
import com.bralevo.unified.commons.dialogs.AlertDialogConstants;
import com.bralevo.unified.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the requests the running game sends to the platform ("parent"). Each request is a JSON
 * object named by its "classifier". Platform features may listen for any classifier through
 * addHandler; the listeners get the request object and the game's callback, on the main thread.
 * The requests that concern the game session itself are handled here and answered on the game's
 * GL thread.
 */
public class RemoteMessengerAndroid<T> implements IRemoteMessenger<T>, IPlatformRequestHandler {

    private static final String LOG_TAG = RemoteMessengerAndroid.class.getSimpleName();
    /**
     * Every game request must carry this key; without it getString throws and sendRequest drops
     * the request.
     */
    private static final String CLASSIFIER = "classifier";

    /**
     * The game session actions the game asks for.
     */
    public interface MessengerCallback {

        void autoPlayStarted();

        void autoPlayStopped();

        void setCloseGamePageButtonState(boolean isVisible);

        void openExternalImsPage(String urlId, String title);

        void hideActivityIndicator();

        void setCurrentScene(String sceneName);

        void setRequestedOrientation(int orientation);
    }

    /**
     * What the game told about itself.
     */
    public static class GameModel {

        private volatile boolean gameLogoutConfirmRequired;

        public boolean isGameLogoutConfirmRequired() {
            return gameLogoutConfirmRequired;
        }

        void setGameLogoutConfirmRequired(boolean required) {
            gameLogoutConfirmRequired = required;
        }
    }

    private final Activity activity;
    private final MessengerCallback messengerCallback;
    private final ComponentProvider componentProvider;
    private final GameModel gameModel = new GameModel();
    /**
     * One list per classifier, guarded by this object's lock; addHandler keeps each callback at
     * most once per list.
     */
    private final Map<String, List<ResponseCallback>> handlers = new HashMap<>();

    /**
     * Null until init and again after release; respond falls back to answering on the current
     * thread while it is null.
     */
    private GLThreadExecutor glThreadExecutor;
    /**
     * The game's callback for the info message shown now, answered when the dialog is closed.
     */
    private IMessageCallback<T> infoMessageCallback;

    public RemoteMessengerAndroid(Activity activity, MessengerCallback messengerCallback, ComponentProvider componentProvider) {
        this.activity = activity;
        this.messengerCallback = messengerCallback;
        this.componentProvider = componentProvider;
    }

    /**
     * Answers to the game are then posted to its GL thread.
     */
    public void init(GLThreadExecutor glThreadExecutor) {
        this.glThreadExecutor = glThreadExecutor;
    }

    public GameModel getGameModel() {
        return gameModel;
    }

    /**
     * The list is created on the first registration for a classifier; registering a callback that
     * is already present is ignored, so one removeHandler call always undoes it.
     */
    @Override
    public synchronized void addHandler(String classifier, ResponseCallback callback) {
        List<ResponseCallback> list = handlers.get(classifier);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(classifier, list);
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    /**
     * Removing from an unknown classifier, or a callback never added, does nothing; an emptied
     * list stays in the map and simply notifies no one.
     */
    @Override
    public synchronized void removeHandler(String classifier, ResponseCallback callback) {
        List<ResponseCallback> list = handlers.get(classifier);
        if (list != null) {
            list.remove(callback);
        }
    }

    /**
     * The info message dialog of the game was closed: the game gets its answer.
     */
    public void handleMessageClose(Bundle extras) {
        // Read and cleared first, so a second close answers nothing and the game is never answered
        // twice for one message.
        IMessageCallback<T> callback = infoMessageCallback;
        infoMessageCallback = null;
        if (callback != null) {
            // The answer is the same fixed response whatever the extras hold.
            respond(callback, "{\"classifier\":\"IInfoMessageResponse\"}");
        }
    }

    /**
     * After this, listeners are no longer notified and answers are given on the calling thread.
     */
    public synchronized void release() {
        handlers.clear();
        infoMessageCallback = null;
        glThreadExecutor = null;
    }

    @Override
    public void sendRequest(String appId, T request, final IMessageCallback<T> callback) {
        final JSONObject json;
        final String classifier;
        try {
            // String.valueOf lets any T through as long as its string form is a JSON object;
            // malformed JSON or a missing classifier ends up in the catch below.
            json = new JSONObject(String.valueOf(request));
            classifier = json.getString(CLASSIFIER);
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Not a game request: " + request, e);
            return;
        }
        // The built-in handling runs first, on the calling thread; listeners are only queued to
        // the UI thread, so they always run after it.
        handleRequest(classifier, json, callback);
        notifyHandlers(classifier, json, callback);
    }

    private void notifyHandlers(String classifier, final JSONObject json, final IMessageCallback<T> callback) {
        final List<ResponseCallback> listeners;
        synchronized (this) {
            List<ResponseCallback> list = handlers.get(classifier);
            // A copy is taken under the lock, so listeners run without holding it and may add or
            // remove handlers during the loop.
            listeners = list != null ? new ArrayList<>(list) : null;
        }
        if (listeners != null && !listeners.isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (ResponseCallback listener : listeners) {
                        // Each listener gets two arguments: the parsed request and the game's
                        // callback, which may be null.
                        listener.onEvent(json, callback);
                    }
                }
            });
        }
    }

    private void handleRequest(String classifier, JSONObject json, IMessageCallback<T> callback) {
        // Fetched once per request, even for classifiers that never use it.
        final AbstractRegulation regulation = componentProvider.getRegulation();
        switch (classifier) {
            case "SetGameLogoutConfirmRequest":
                gameModel.setGameLogoutConfirmRequired(true);
                break;
            case "IGameBusyRequest":
                // A request without isBusy counts as not busy, since optBoolean yields false.
                componentProvider.getGameContext().setBusy(json.optBoolean("isBusy"));
                // The game's UI is busy from the round's start until its spin animation stops.
                if (json.optBoolean("isBusy")) {
                    componentProvider.getGameContext().getGameUiState().setGameNotBusy(false);
                }
                break;
            case "SpinAnimationStopped":
                componentProvider.getGameContext().getGameUiState().setGameNotBusy(true);
                break;
            case "FreezeBalanceNotification":
                // A missing freeze key unfreezes the balance, as optBoolean yields false.
                componentProvider.getGameContext().setFreezeBalanceState(json.optBoolean("freeze"));
                break;
            case "ISetActiveSceneRequest": {
                // optString gives an empty scene name when the key is missing, and that empty name
                // is still passed on and posted.
                final String sceneName = json.optString("sceneName");
                runOnUiThread(() -> messengerCallback.setCurrentScene(sceneName));
                componentProvider.getEventBus().post(new GameSceneChangedEvent(sceneName));
                break;
            }
            case "ISetPlatformSupportedOrientationRequest": {
                SupportedOrientationRequest orientationRequest = SupportedOrientationRequest.fromJsonObject(json);
                // Both orientations give the free sensor mode; otherwise portrait locks to sensor
                // portrait and anything else to sensor landscape.
                final int orientation = orientationRequest.isBoth() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                        : orientationRequest.isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                runOnUiThread(() -> messengerCallback.setRequestedOrientation(orientation));
                break;
            }
            case "ISetUiElementsStateRequest":
                // The has check keeps a request that omits the key from hiding the button, which
                // optBoolean's false default would otherwise do.
                if (json.has("closeGamePageButtonVisibility")) {
                    final boolean visible = json.optBoolean("closeGamePageButtonVisibility");
                    runOnUiThread(() -> messengerCallback.setCloseGamePageButtonState(visible));
                }
                break;
            case "GameMessengerReadyNotification":
                runOnUiThread(messengerCallback::hideActivityIndicator);
                break;
            case "GoToPageRequest": {
                final String page = json.optString("page");
                // The page id is opened with an empty title.
                runOnUiThread(() -> messengerCallback.openExternalImsPage(page, ""));
                break;
            }
            case "IGetRegulationsRequest":
                respond(callback, Regulations.getRegulationsString(activity, componentProvider.getGameConfig(),
                        regulation, NCGamePlatform.get().getLobby().getGameConfig()));
                break;
            case "IBalanceRequest":
                // The game takes the balance in currency units, e.g. 150 cents are sent as 1.5.
                respond(callback, "{\"classifier\":\"IBalanceResponse\", \"amount\": " + regulation.getBalance() / 100.0 + "}");
                break;
            case "ISetBalanceRequest":
                // When the regulation skips the game's balance, the amount is ignored; this
                // request gets no answer either way.
                if (!regulation.skipBalanceFromGame()) {
                    // A missing amount is read as 0.
                    regulation.setBalance(json.optLong("amount"));
                }
                break;
            case "ChangeBalanceRequest": {
                // For example a 200-cent stake arrives as -200: if canSpin(-200) is false no event
                // is posted and the game is told playerCanBet false, while a +500 win is posted
                // even when canSpin refuses.
                long change = json.optLong("balanceChangeInCents");
                // A stake counts only when the regulation lets it be played; a win always counts.
                boolean playerCanBet = regulation.canSpin(change);
                if (playerCanBet || change >= 0) {
                    componentProvider.getEventBus().post(new GameBalanceChangeEvent(change));
                }
                // The game is always answered, with the canSpin result even for a win.
                respond(callback, "{\"classifier\":\"ChangeBalanceResponse\", \"playerCanBet\": " + playerCanBet + "}");
                break;
            }
            case "IInsufficientBalanceRequest":
                // A regulation that does not handle it leaves it to the common dialog.
                runOnUiThread(() -> {
                    if (!regulation.handleInsufficientBalance()) {
                        NCGamePlatform.get().getLobby().getCommonDialogs().showInsufficientBalanceDialog(activity, LOG_TAG,
                                NCGamePlatform.get().getLobby().getGameLaunchMode() == GameLaunchMode.REAL_MODE);
                    }
                });
                break;
            case "AutoPlayStartRequest": {
                if (regulation.getRecord().isAutoplayDialogEnabled()) {
                    // The player confirms autoplay in the regulation's dialog, which answers the
                    // game through the listener registered for this request.
                    break;
                }
                long totalBet = json.optLong("totalBetPerSpinCents");
                // The per-spin stake is negated to match the stake sign of ChangeBalanceRequest,
                // e.g. 100 cents per spin is checked as canSpin(-100).
                boolean allow = regulation.canSpin(-totalBet);
                if (allow) {
                    // The session is told only when autoplay is allowed, but the game is answered
                    // either way.
                    runOnUiThread(messengerCallback::autoPlayStarted);
                }
                respond(callback, "{\"classifier\":\"AutoPlayStartResponse\", \"allow\": " + allow + "}");
                break;
            }
            case "AutoPlayStoppedNotification":
                runOnUiThread(messengerCallback::autoPlayStopped);
                break;
            case "GameStartFSBRequest":
                componentProvider.getEventBus().post(new StartGameFreeSpinsBonusEvent(json.optBoolean("isStatusOk")));
                break;
            case "GameStopFSBRequest":
                componentProvider.getEventBus().post(new StopGameFreeSpinsBonusEvent(json.optLong("freeSpinsCountRemaining")));
                break;
            case "GameCanSwitchMainHandLayoutRequest":
                componentProvider.getEventBus().post(new SwitchMainHandAvailableEvent());
                break;
            case "GamePopupNotification":
                componentProvider.getEventBus().post(GamePopupEvent.fromJsonObject(json));
                break;
            case "GameErrorNotification": {
                final boolean isFatal = json.optBoolean("isFatal");
                // A missing isFatal is read as non-fatal.
                runOnUiThread(() -> regulation.handleGameErrorNotification(isFatal));
                break;
            }
            case "OGWTimeoutNotification":
                runOnUiThread(() -> componentProvider.getNCEventBus().fire(ServerTimeoutEventHandler.class,
                        ServerTimeoutEventHandler::onServerTimeout));
                break;
            case "IInfoMessageRequest": {
                final String message = json.optString("message");
                // Kept for handleMessageClose; only one is held, so a newer info request replaces
                // the callback of one still shown.
                infoMessageCallback = callback;
                runOnUiThread(() -> NCGamePlatform.get().getLobby().getCommonDialogs().showMessageDialog(activity,
                        LOG_TAG, AlertDialogConstants.ALERT_ID_REMOTE_MESSENGER, message, null));
                break;
            }
            default:
                // Nothing answers here; any reply must come from a listener for this classifier.
                Logger.d(LOG_TAG, "Game request handled by listeners only: " + classifier);
                break;
        }
    }

    /**
     * The String is cast to T unchecked; it is only type-correct where T is String, since erasure
     * lets the cast pass here and any mismatch surfaces in the callback.
     */
    @SuppressWarnings("unchecked")
    private void respond(final IMessageCallback<T> callback, final String response) {
        // A null callback means the game wants no answer, e.g. for notifications.
        if (callback == null) {
            return;
        }
        // Copied locally so a release on another thread between the check and the use cannot make
        // it null.
        GLThreadExecutor executor = glThreadExecutor;
        if (executor != null) {
            executor.runOnGLThread(() -> callback.done((T) response));
        } else {
            // Before init or after release, the answer is given at once on the current thread.
            callback.done((T) response);
        }
    }

    private void runOnUiThread(Runnable action) {
        activity.runOnUiThread(action);
    }
}
