/*
 * Tracks the free-spins bonus count and keeps three things in step: the bonus notification, the
 * menu's free-spins button and the messenger requests sent to the game, all driven by events on
 * the greenrobot bus. Count updates are honoured only while the bonus is active, and their
 * notification work is either held back or posted to the main thread, depending on
 * isNotificationEnabled. Starting the bonus automatically at game launch goes through
 * checkAndShowBonusEvent, which waits for the game scene, no splash popup and a clean broken-games
 * check. Regulation gates apply throughout: IT never shows the bonus, and Spain shows it only
 * after limits arrive once the game has started.
 */
package com.bralevo.gameplatform.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bralevo.gameplatform.Lobby;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.context.GameContext;
import com.bralevo.gameplatform.event.GamePopupEvent;
import com.bralevo.gameplatform.event.GameSceneChangedEvent;
import com.bralevo.gameplatform.event.freespinbonus.FreeSpinsBonusActiveEvent;
import com.bralevo.gameplatform.event.freespinbonus.FreeSpinsBonusUpdateEvent;
import com.bralevo.gameplatform.event.freespinbonus.StartGameFreeSpinsBonusEvent;
import com.bralevo.gameplatform.event.freespinbonus.StopFreeSpinsBonusEvent;
import com.bralevo.gameplatform.event.freespinbonus.StopGameFreeSpinsBonusEvent;
import com.bralevo.gameplatform.event.regulation.UpdateSpainRegulationsEvent;
import com.bralevo.gameplatform.overlay.BonusNotificationType;
import com.bralevo.gameplatform.regulations.type.RegulationType;
import com.bralevo.middle.userservice.BrokenGames;
import com.bralevo.middle.userservice.NoBrokenGames;
import com.bralevo.nativeclient.analytics.GameAnalytics;
import com.bralevo.nativeclient.menu.event.MenuUpdateEvent;
import com.bralevo.nativeclient.menu.event.StartFreeSpinsBonusEvent;
import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.utils.Logger;

import de.greenrobot.event.EventBus;

public class FreeSpinsBonusController {

    /**
     * Every occurrence of this token in the localized message is replaced with the count; with a
     * count of 5 each "[count]" becomes "5".
     */
    public static final String COUNT_PLACEHOLDER = "[count]";
    private static final String LOG_TAG = FreeSpinsBonusController.class.getSimpleName();

    private final ComponentProvider componentProvider;
    private final GameContext gameContext;
    private final EventBus eventBus;
    private IMessenger messenger;
    private final boolean freeSpinsEnabled;
    private Lobby lobby;

    /**
     * Last known number of free spins; it changes only through update events and through the
     * remaining count on stop events.
     */
    private long freeSpinsCount = 0;
    /**
     * Once true, a later update re-shows the notification only when the count has grown.
     */
    private boolean notificationShown = false;


    /**
     * While true, update actions are stored in defferedAction instead of being run;
     * setNotificationEnabled(false) releases the stored one.
     */
    private boolean isNotificationEnabled = true;
    private boolean isActive = false;
    /**
     * Keeps only the most recent update action, so a newer update overwrites one that has not yet
     * run.
     */
    private Runnable defferedAction;

    private boolean isFreeSpinsGameRunning;
    /**
     * Bound to the main looper, so everything passed to postInUiThread runs on the main thread in
     * posting order.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on the first StartFreeSpinsBonusEvent and never cleared here, so automatic start and
     * update notifications happen at most until that point for this controller.
     */
    private volatile Boolean isFreeSpinsBonusEventWasShown = false;
    private volatile boolean gamePopupIsShown = false;
    private volatile boolean gameIsStarted = false;
    /**
     * Records whether the game had already reached its game scene when the latest Spain regulation
     * update came in; Spain mode is supported only while this is true.
     */
    private volatile boolean limitationsWasSetted = false;

    public FreeSpinsBonusController(Context context, ComponentProvider componentProvider, IMessenger messenger, boolean freeSpinsEnabled, Lobby lobby) {
        this.componentProvider = componentProvider;
        // Only the game context and bus are read once here; the other services are fetched from
        // the provider on each use.
        this.gameContext = componentProvider.getGameContext();
        this.eventBus = componentProvider.getEventBus();
        this.messenger = messenger;
        this.freeSpinsEnabled = freeSpinsEnabled;
        this.lobby = lobby;
    }

    public void subscribe() {
        if (freeSpinsEnabled) {
            // Without free spins enabled, the controller never registers, so none of its onEvent
            // handlers are called by the bus; unsubscribe mirrors this check.
            eventBus.register(this);
        }
    }

    public void unsubscribe() {
        if (freeSpinsEnabled) {
            eventBus.unregister(this);
        }
    }

    public void onEvent(FreeSpinsBonusActiveEvent event) {
        isActive = event.isActive();
    }

    public void onEvent(final FreeSpinsBonusUpdateEvent event) {
        // While inactive, the event is ignored entirely and the stored count is left unchanged.
        if (isActive) {
            // The previous count is captured before it is overwritten, so the action can tell
            // growth: going from 3 to 5 re-shows the notification, while going from 5 to 2 does
            // not.
            final long lastFreeSpinsCount = freeSpinsCount;
            freeSpinsCount = event.getFreeSpinsCount();
            componentProvider.getBonusNotificatonController().setFreeSpinCount((int) freeSpinsCount);

            Logger.i(LOG_TAG, "onFreeSpinsBonusUpdateEvent: freeSpinsCount: " + freeSpinsCount);
            messenger.request("{\"classifier\": \"UpdateFSBRequest\", \"freeSpinsCount\": " + freeSpinsCount + "}", null);

            if (componentProvider.getGameConfig().getSettings() != null && componentProvider.getGameConfig().getSettings().getMenuButtonsConfig() != null) {
                // The menu button is shown only for a positive count while no free-spins game is
                // running.
                componentProvider.getGameConfig().getSettings().getMenuButtonsConfig().setShowFreeSpins(freeSpinsCount > 0 && !isFreeSpinsGameRunning);
            }
            componentProvider.getEventBus().post(new MenuUpdateEvent());


            // The action reads the freeSpinsCount field when it runs, not when it is built, so a
            // later update arriving before it runs changes the count it shows.
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    if(!isFreeSpinsBonusEventWasShown) {
                        if (!lobby.isShowFreeSpinsOnGameLaunch()) {
                            if (isSupportedGameMode()) {
                                if (freeSpinsCount > 0) {
                                    if (!notificationShown || freeSpinsCount > lastFreeSpinsCount) {
                                        componentProvider.getBonusNotificatonController().showNotification(BonusNotificationType.FREE_SPINS, getNotificationMessage(freeSpinsCount));
                                        notificationShown = true;
                                    }

                                    if (!isFreeSpinsGameRunning) {
                                        componentProvider.getBonusNotificatonController().setFreeSpinCount((int) freeSpinsCount);
                                    }
                                } else {
                                    // A zero count resets the notification's counter even though
                                    // no notification is shown.
                                    componentProvider.getBonusNotificatonController().setFreeSpinCount(0);
                                }
                            }
                        }
                    }
                }
            };

            if(isNotificationEnabled) {
                defferedAction = action;
            }
            else{
                postInUiThread(action);
            }
        }
    }

    /**
     * First records whether the game has started, so Spain mode may now count as supported. It
     * then tries the automatic start, and finally replays the stored count through the update
     * handler on the calling thread.
     */
    public void onEvent(UpdateSpainRegulationsEvent event) {
        limitationsWasSetted = gameIsStarted;
        checkAndShowBonusEvent();
        onEvent(new FreeSpinsBonusUpdateEvent(freeSpinsCount));
    }

    private String getNotificationMessage(long freeSpinsCount) {
        // With a count of 5, each "[count]" in the localized text becomes "5".
        final String  KEY_FREESPINS_COUNT = "GAMEUI_NOTIFICATION_FREESPINS_AVAILABLE";
        String actionText = I18N.get(KEY_FREESPINS_COUNT);
        return actionText.replace(COUNT_PLACEHOLDER, String.valueOf(freeSpinsCount));
    }

    public void onEvent(StartFreeSpinsBonusEvent event) {
        // The flag is set on the calling thread before posting, so checks made before the posted
        // work runs already see the bonus as started.
        isFreeSpinsBonusEventWasShown = true;
        postInUiThread(() -> {
            Logger.i(LOG_TAG, "onStartFreeSpinsBonusEvent: freeSpinsCount: " + freeSpinsCount);
            messenger.request("{\"classifier\": \"PlatformStartFSBRequest\", \"freeSpinsCount\": " + freeSpinsCount + "}", null);
            GameAnalytics.get().getTracker().sendEvent(Events.just("start_fsb").withPlaceholder("{gameId}", gameContext.getCurrentGameCode()));
        });
    }

    public void startFreeSpeenBonusEvent(){
        // This check requires four things together: a supported regulation mode, a positive count,
        // a game that is not busy, and a bonus not started before. The event is then handed
        // straight to this controller's handler rather than posted on the bus.
        if (isSupportedGameMode() &&
                freeSpinsCount > 0 &&
                componentProvider.getGameContext().getGameUiState().isGameNotBusy() &&
                !isFreeSpinsBonusEventWasShown) {
            onEvent(new StartFreeSpinsBonusEvent());
        }
    }

    public void onEvent(StopFreeSpinsBonusEvent event) {
    }

    public void onEvent(GamePopupEvent event) {
        // Only splash popups are tracked; while one is visible, checkAndShowBonusEvent does not
        // start the bonus.
        if ("splash".equals(event.getType())) {
            gamePopupIsShown = event.isVisible();
        }
    }

    public void onEvent(StartGameFreeSpinsBonusEvent event){
        Logger.i(LOG_TAG, "onStartGameFreeSpinsBonusEvent: status: "+ event.isStatusOk()    +
                "freeSpinsCount: " + freeSpinsCount);

        // The running flag is set at once on the calling thread, and the menu work follows on the
        // main thread. A failed start is handled as a stop that keeps the current count, which
        // shows the button again if spins remain.
        isFreeSpinsGameRunning = event.isStatusOk();
        postInUiThread(() -> {
            if (event.isStatusOk()){
                if (componentProvider.getGameConfig().getSettings() != null && componentProvider.getGameConfig().getSettings().getMenuButtonsConfig() != null) {
                    componentProvider.getGameConfig().getSettings().getMenuButtonsConfig().setShowFreeSpins(false);
                }
                componentProvider.getEventBus().post(new MenuUpdateEvent());
            } else {
                onEvent(new StopGameFreeSpinsBonusEvent(freeSpinsCount));
            }
        });

    }

    public void onEvent(final StopGameFreeSpinsBonusEvent event) {
        Logger.i(LOG_TAG, "onStopGameFreeSpinsBonusEvent: freeSpinsCount: " + freeSpinsCount);
        isFreeSpinsGameRunning = false;
        // The remaining count replaces the stored one; the messenger hears about it here only when
        // it reaches zero.
        freeSpinsCount = event.getFreeSpinsRemaining();
        if(freeSpinsCount == 0) {
            messenger.request("{\"classifier\": \"UpdateFSBRequest\", \"freeSpinsCount\": " + freeSpinsCount + "}", null);
        }
        postInUiThread(new Runnable() {
            @Override
            public void run() {
                componentProvider.getBonusNotificatonController().setFreeSpinCount((int) freeSpinsCount);
                if (componentProvider.getGameConfig().getSettings() != null && componentProvider.getGameConfig().getSettings().getMenuButtonsConfig() != null) {
                    componentProvider.getGameConfig().getSettings().getMenuButtonsConfig().setShowFreeSpins(freeSpinsCount > 0);
                }
                componentProvider.getEventBus().post(new MenuUpdateEvent());
            }
        });
    }

    public void onEvent(GameSceneChangedEvent event){
        // Only the "game" scene marks the game as started, and nothing here clears that flag.
        if ("game".equals(event.getGameScene())){
            gameIsStarted = true;
            checkAndShowBonusEvent();
        }
    }

    private void postInUiThread(Runnable r) {
        handler.post(r);
    }

    public void setNotificationEnabled(boolean isNotificationEnabled) {
        this.isNotificationEnabled = isNotificationEnabled;

        // When the lobby starts free spins on launch and the bonus has not started yet, this only
        // retries the automatic start and leaves any stored action pending. Otherwise, turning
        // notifications off posts the stored action once and clears it.
        if(lobby.isShowFreeSpinsOnGameLaunch() && !isFreeSpinsBonusEventWasShown){
            checkAndShowBonusEvent();
        }else if (!isNotificationEnabled && defferedAction != null) {
            postInUiThread(defferedAction);
            defferedAction = null;
        }
    }

    public void checkAndShowBonusEvent(){

        // Each condition must hold for the automatic start: the lobby's launch flag, no earlier
        // start, loaded settings for a non-table game, no splash popup, and the game scene
        // reached. The broken-games result then decides.
        if(lobby.isShowFreeSpinsOnGameLaunch() &&
                !isFreeSpinsBonusEventWasShown &&
                componentProvider.getGameConfig().getSettings() != null &&
                !componentProvider.getGameConfig().getSettings().isTableGame() &&
                !gamePopupIsShown &&
                gameIsStarted) {


            lobby.getUserGameService()
                    .getBrokenGames()
                    .subscribe(brokenGamesInfo -> {
                        // A BrokenGames result blocks the start only when it lists the current
                        // game code; a NoBrokenGames result always proceeds, and any other result
                        // type is ignored.
                        if (brokenGamesInfo instanceof BrokenGames) {
                            if (!((BrokenGames) brokenGamesInfo).getGames().contains(componentProvider.getGameConfig().getSettings().getGameCode())) {
                                startFreeSpeenBonusEvent();
                            }
                        } else if (brokenGamesInfo instanceof NoBrokenGames) {
                            startFreeSpeenBonusEvent();
                        }
                    });
        }
    }

    private boolean isSupportedGameMode(){
        // IT regulation never qualifies, and Spain qualifies only once limitationsWasSetted is
        // true; every other regulation type always qualifies. For example, under Spain, a
        // regulation update that arrives before the game scene leaves this false until another
        // update comes after it.
        return !RegulationType.IT.equals(componentProvider.getRegulation().getType())
                && (!RegulationType.SPAIN.equals(componentProvider.getRegulation().getType()) || limitationsWasSetted);
    }
}
