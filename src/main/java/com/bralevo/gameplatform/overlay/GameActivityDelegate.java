/*
 * Wires one game's messenger traffic to the platform UI around it. The constructor marks the game
 * as loading and creates the free spins controller. initHandlers registers six callbacks under six
 * request names, with two names sharing the balance callback, and onActivityDestroy removes them
 * all and clears the guard so they can be registered again. Each callback turns a JSON message
 * into Platform setters, event bus posts or bonus notification updates. Every Platform call is
 * skipped while setPlatform has not supplied one. onActivityStart subscribes to free spins and
 * server balance updates and shows the loading screen while the game still loads; onActivityStop
 * undoes the subscriptions.
 */
package com.bralevo.gameplatform.overlay;

import android.app.Activity;

import com.bralevo.gameplatform.GameLaunchMode;
import com.bralevo.gameplatform.GameStateController;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.PlatformGameInfo;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.context.ResponseCallback;
import com.bralevo.gameplatform.controllers.FreeSpinsBonusController;
import com.bralevo.gameplatform.event.freespinbonus.FreeSpinsBonusActiveEvent;
import com.bralevo.gameplatform.event.freespinbonus.FreeSpinsBonusUpdateEvent;
import com.bralevo.gameplatform.messengers.RemoteMessengerAndroid;
import com.bralevo.gameplatform.platform.Platform;
import com.bralevo.nativeclient.menu.event.MenuUpdateEvent;
import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.network.NCNetworkManager;

import org.json.JSONObject;

import java.util.Iterator;

import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;

/**
 * Connects the running game to the platform screen around it: loading progress, the game's UI
 * element states and balance go to the Platform, and the platform's menu entries follow what the
 * lobby offers for the game.
 */
public class GameActivityDelegate {

    private final ComponentProvider componentProvider;
    private final PlatformGameInfo gameInfo;
    private final RemoteMessengerAndroid<String> remoteMessenger;

    /**
     * Loading progress in percent; completes when the game reports 100.
     */
    private final BehaviorSubject<Integer> gameLoadingSubject = BehaviorSubject.create();

    private final FreeSpinsBonusController freeSpinsBonusController;

    /**
     * Null until setPlatform is called, which is why every use checks it first.
     */
    private Platform platform;
    /**
     * Keeps initHandlers from adding each handler twice; onActivityDestroy clears it.
     */
    private boolean handlersInitialized;
    /**
     * Replaced at each onActivityStart and unsubscribed in onActivityStop.
     */
    private Subscription serverBalanceSubscription;

    private final ResponseCallback loadingProgressCallback = new ResponseCallback() {
        @Override
        public void onEvent(Object... args) {
            // The game reports a fraction, e.g. 0.42 is 42 percent.
            int percent = (int) (((JSONObject) args[0]).optDouble("progress") * 100);
            // After completion, further progress messages are ignored. The subject gets the value
            // capped at 100 while the platform gets it raw: 1.2 sends 120 to the platform and 100
            // to the subject. The int cast truncates, so 0.999 gives 99 and loading goes on.
            if (!gameLoadingSubject.hasCompleted()) {
                gameLoadingSubject.onNext(Math.min(percent, 100));
                if (platform != null) {
                    platform.setLoadingScreenProgress(percent);
                }
                // Clearing the loading flag here keeps onActivityStart from showing the loading
                // screen again after the game has loaded.
                if (percent >= 100) {
                    componentProvider.getGameContext().setLoading(false);
                    freeSpinsBonusController.setNotificationEnabled(false);
                    gameLoadingSubject.onCompleted();
                }
            }
        }
    };

    private final ResponseCallback uiElementsStateCallback = new ResponseCallback() {
        @Override
        public void onEvent(Object... args) {
            JSONObject request = (JSONObject) args[0];
            if (platform != null) {
                // A missing key becomes null through optBoolean, which leaves that element as it
                // is.
                platform.setGameMenuVisible(optBoolean(request, "menuButtonVisibility"));
                platform.setGameMenuEnabled(optBoolean(request, "enableMenuButton"));
                platform.setBottomBarVisible(optBoolean(request, "bottomPanelVisibility"));
            }
        }
    };

    private final ResponseCallback balanceCallback = new ResponseCallback() {
        @Override
        public void onEvent(Object... args) {
            if (platform != null) {
                // The message's content is not read; the balance shown always comes from the
                // regulation.
                platform.setBalance(componentProvider.getRegulation().getBalance());
            }
        }
    };

    /**
     * The game's count of free spins: the bonus is active for the game and its count updated.
     */
    private final ResponseCallback freeSpinsCallback = new ResponseCallback() {
        @Override
        public void onEvent(Object... args) {
            // Active is posted before each count update, so the bonus counts as active whenever a
            // count arrives.
            componentProvider.getEventBus().post(new FreeSpinsBonusActiveEvent(true));
            componentProvider.getEventBus().post(new FreeSpinsBonusUpdateEvent(((JSONObject) args[0]).optLong("freeSpinsCount")));
        }
    };

    /**
     * The game's golden chips (chip value → count): their count in the notification panel and the
     * menu.
     */
    private final ResponseCallback goldenChipsCallback = new ResponseCallback() {
        @Override
        public void onEvent(Object... args) {
            // Sums the counts of every chip value: {"1":2,"5":3} gives 5. A message without
            // availableChips gives 0.
            JSONObject chips = ((JSONObject) args[0]).optJSONObject("availableChips");
            int count = 0;
            if (chips != null) {
                for (Iterator<String> keys = chips.keys(); keys.hasNext(); ) {
                    count += chips.optInt(keys.next());
                }
            }
            // A count of 0 is stored too, and it also turns the golden chips menu button off
            // below.
            componentProvider.getBonusNotificatonController().setGoldenChipsCount(count);
            if (count > 0) {
                componentProvider.getBonusNotificatonController().showNotification(BonusNotificationType.GOLDEN_CHIPS,
                        I18N.get("GAMEUI_NOTIFICATION_GOLDENCHIPS_AVAILABLE").replace(FreeSpinsBonusController.COUNT_PLACEHOLDER, String.valueOf(count)));
            }
            // Without settings, the button config is skipped but the menu is still told to update.
            if (componentProvider.getGameConfig().getSettings() != null) {
                componentProvider.getGameConfig().getSettings().getMenuButtonsConfig().setShowGoldenChips(count > 0);
            }
            componentProvider.getEventBus().post(new MenuUpdateEvent());
        }
    };

    public GameActivityDelegate(Activity activity,
                                GameStateController gameStateController,
                                ComponentProvider componentProvider,
                                NCNetworkManager networkManager,
                                PlatformGameInfo gameInfo,
                                RemoteMessengerAndroid<String> remoteMessenger,
                                IMessenger<String> messenger) {
        this.componentProvider = componentProvider;
        this.gameInfo = gameInfo;
        this.remoteMessenger = remoteMessenger;
        // Stays true until a progress message reports 100 percent.
        componentProvider.getGameContext().setLoading(true);
        // The free spins bonus counts as active only when the game's settings exist and say so.
        freeSpinsBonusController = new FreeSpinsBonusController(activity, componentProvider, messenger,
                componentProvider.getGameConfig().getSettings() != null && componentProvider.getGameConfig().getSettings().isFreeSpinsActive(),
                NCGamePlatform.get().getLobby());
    }

    public Observable<Integer> getGameLoadingObservable() {
        // Being a BehaviorSubject, it replays the latest progress to a late subscriber, or only
        // completion once loading is done.
        return gameLoadingSubject.asObservable();
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    /**
     * Registers the game request listeners once the game core exists.
     */
    public void initHandlers() {
        if (handlersInitialized) {
            return;
        }
        handlersInitialized = true;
        remoteMessenger.addHandler("GameLoadingProgressNotification", loadingProgressCallback);
        remoteMessenger.addHandler("ISetUiElementsStateRequest", uiElementsStateCallback);
        remoteMessenger.addHandler("ISetBalanceRequest", balanceCallback);
        // Both balance requests share one callback, because it reads the balance from the
        // regulation rather than from the request.
        remoteMessenger.addHandler("ChangeBalanceRequest", balanceCallback);
        remoteMessenger.addHandler("UpdateFSBRequest", freeSpinsCallback);
        remoteMessenger.addHandler("GoldenChipNotification", goldenChipsCallback);
    }

    public void onActivityStart() {
        freeSpinsBonusController.subscribe();
        if (platform != null) {
            // The playing mode comes from the lobby's launch mode, with REAL_MODE meaning real
            // money.
            platform.setPlayingMode(GameLaunchMode.REAL_MODE == NCGamePlatform.get().getLobby().getGameLaunchMode());
            platform.setBalance(componentProvider.getRegulation().getBalance());
            // The server's balance after a round may come after the game's balance request, so
            // the bar also follows the server where the regulation takes the balance from it.
            serverBalanceSubscription = NCGamePlatform.get().getLobby().getGameBalanceStateObservable().subscribe(state -> {
                // The server's balance is applied only where the regulation reports that its
                // balance follows the server.
                if (platform != null && componentProvider.getRegulation().updateGameBalanceFromServer()) {
                    platform.setBalance(componentProvider.getRegulation().getBalance());
                }
            });
            // A start while the game still loads, such as one after the activity was stopped
            // mid-load, shows the loading screen again for this game.
            if (componentProvider.getGameContext().isLoading()) {
                platform.setLoadingScreenGame(gameInfo);
                platform.showLoadingScreen();
            }
        }
    }

    public void onActivityResume() {
        if (platform != null) {
            platform.checkServerTimeOption();
        }
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
        // Mirrors onActivityStart and also hides any activity indicator left showing.
        freeSpinsBonusController.unsubscribe();
        if (serverBalanceSubscription != null) {
            serverBalanceSubscription.unsubscribe();
        }
        hideActivityIndicator();
    }

    public void onActivityDestroy() {
        remoteMessenger.removeHandler("GameLoadingProgressNotification", loadingProgressCallback);
        remoteMessenger.removeHandler("ISetUiElementsStateRequest", uiElementsStateCallback);
        remoteMessenger.removeHandler("ISetBalanceRequest", balanceCallback);
        remoteMessenger.removeHandler("ChangeBalanceRequest", balanceCallback);
        remoteMessenger.removeHandler("UpdateFSBRequest", freeSpinsCallback);
        remoteMessenger.removeHandler("GoldenChipNotification", goldenChipsCallback);
        // Cleared so that a later initHandlers call registers the handlers again.
        handlersInitialized = false;
    }

    public void showActivityIndicator() {
        if (platform != null) {
            platform.showActivityIndicatorView();
        }
    }

    public void hideActivityIndicator() {
        if (platform != null) {
            platform.hideActivityIndicatorView();
        }
    }

    /**
     * Back leaves the game only while no round is in progress.
     */
    public boolean isBackButtonEnabled() {
        return !componentProvider.getGameContext().isBusy();
    }

    public void setGameAdvisorVisible(boolean visible) {
        if (platform != null) {
            platform.setGameAdvisorVisible(visible);
        }
    }

    public void setInGameLobbyVisible(boolean visible) {
        if (platform != null) {
            platform.setInGameLobbyVisible(visible);
        }
    }

    /**
     * A key that is absent gives null, which leaves that element as it is.
     */
    private static Boolean optBoolean(JSONObject request, String key) {
        // org.json's optBoolean returns false for a present value that is neither a boolean nor a
        // "true" or "false" string.
        return request.has(key) ? request.optBoolean(key) : null;
    }
}
