/*
 * Carries the Italian regulation between its controller and the screen. The controller calls the
 * show and update methods; dialog answers, menu events from the event bus and the game's autoplay
 * start request go back to the controller. injectController must run before onResume, because
 * onResume, onPause and onDestroy call the controller first. Between onResume and onPause the
 * object is registered on the event bus and, when the record enables the autoplay dialog, handles
 * the game's autoplay start request. Dialog answer subscriptions collect in one composite until
 * onDestroy.
 */
package com.bralevo.gameplatform.regulations.type.it.ui;

import android.app.Activity;

import com.bralevo.casino.common.types.game.notification.ErrorNotificationInfo;
import com.bralevo.gameplatform.Lobby;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.context.IPlatformRequestHandler;
import com.bralevo.gameplatform.context.ResponseCallback;
import com.bralevo.gameplatform.event.CloseGameEvent;
import com.bralevo.gameplatform.event.regulation.StartRealMoneyModeEvent;
import com.bralevo.gameplatform.overlay.BonusNotificationType;
import com.bralevo.gameplatform.overlay.MenuBonusNotificationInterface;
import com.bralevo.gameplatform.platform.Platform;
import com.bralevo.gameplatform.regulations.type.it.controller.Controller;
import com.bralevo.nativeclient.menu.event.MenuUpdateEvent;
import com.bralevo.nativeclient.menu.event.StartGameBonusModeEvent;
import com.bralevo.nativeclient.menu.event.StartFreeSpinsBonusEvent;
import com.bralevo.ngm.messenger.api.IMessageCallback;
import com.bralevo.unified.commons.dialogs.AlertDialogConstants;
import com.bralevo.unified.commons.dialogs.italy.BringMoneyEvent;
import com.bralevo.unified.commons.dialogs.italy.ItalyModel;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.GameMenuButtonsConfig;

import io.reactivex.Completable;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Screen side of the Italian regulation: the lobby's Italy dialogs for choosing the game mode and
 * bringing money to the table, the activity indicator while a transfer runs, and the game menu
 * entries for real and bonus money. Every choice goes to the controller.
 */
public class GameViewImpl {

    /**
     * Shared by every message dialog shown here; request ids tell them apart.
     */
    private static final String DIALOG_TAG = "italyRegulationDialog";
    /**
     * Name of the game messenger request that this class answers while resumed.
     */
    private static final String AUTO_PLAY_START_REQUEST = "AutoPlayStartRequest";

    private final ComponentProvider componentProvider;
    private final Lobby lobby;
    /**
     * clear() in onDestroy unsubscribes every dialog answer, but the composite still accepts new
     * subscriptions afterwards.
     */
    private final CompositeSubscription dialogSubscriptions = new CompositeSubscription();

    private Controller controller;
    private Platform platform;
    private IPlatformRequestHandler platformRequestHandler;

    /**
     * Registered with the platform request handler in onResume and removed again in onPause.
     */
    private final ResponseCallback autoPlayStartCallback = new ResponseCallback() {
        @Override
        @SuppressWarnings("unchecked")
        public void onEvent(Object... args) {
            // The second argument is the game's reply callback; the controller gets it before the
            // confirm dialog opens. The first argument is not used.
            controller.onAutoPlayStart((IMessageCallback) args[1]);
            lobby.getItalyDialogs().showAutoPlayConfirmDialog(getActivity());
        }
    };

    public GameViewImpl(ComponentProvider componentProvider, Lobby lobby) {
        this.componentProvider = componentProvider;
        this.lobby = lobby;
    }

    public void injectController(Controller controller) {
        this.controller = controller;
    }

    public void injectPlatform(Platform platform) {
        this.platform = platform;
    }

    public void onResume(Completable gameLoadCompletable) {
        controller.onResume(gameLoadCompletable);
        // The check keeps a second onResume without an onPause between them from registering
        // twice.
        if (!componentProvider.getEventBus().isRegistered(this)) {
            componentProvider.getEventBus().register(this);
        }
        // Without the record flag or a messenger provider no handler is added, and
        // platformRequestHandler stays null, which onPause relies on.
        if (componentProvider.getRegulation().getRecord().isAutoplayDialogEnabled()
                && componentProvider.getGameContext().getGameMessengerProvider() != null) {
            platformRequestHandler = componentProvider.getGameContext().getGameMessengerProvider().getPlatformRequestHandler();
            platformRequestHandler.addHandler(AUTO_PLAY_START_REQUEST, autoPlayStartCallback);
        }
    }

    public void onPause() {
        controller.onPause();
        componentProvider.getEventBus().unregister(this);
        if (platformRequestHandler != null) {
            platformRequestHandler.removeHandler(AUTO_PLAY_START_REQUEST, autoPlayStartCallback);
            // Nulled so that a repeated onPause skips the removal.
            platformRequestHandler = null;
        }
    }

    public void onDestroy() {
        controller.onDestroy();
        dialogSubscriptions.clear();
    }

    /**
     * The game menu's real and bonus money items choose the mode as the mode choice dialog does.
     */
    public void onEvent(StartRealMoneyModeEvent event) {
        controller.onModeSelected(ItalyModel.REAL_MONEY_MODE);
    }

    public void onEvent(StartGameBonusModeEvent event) {
        controller.onModeSelected(ItalyModel.BONUS_MODE);
    }

    public void gameModeNotification(int gameMode, boolean isGameBonusModeAvailable) {
        // Any mode other than REAL_MONEY_MODE, bonus or none, counts as not real.
        updateViewControls(gameMode == ItalyModel.REAL_MONEY_MODE, isGameBonusModeAvailable);
    }

    public void showModeChooseDialog(ItalyModel model) {
        // Closing the dialog without a choice reaches the controller as NO_MODE.
        subscribeDialog(lobby.getItalyDialogs().showModeChooseDialog(getActivity(), model)
                .subscribe(event -> controller.onModeSelected(event.closed ? ItalyModel.NO_MODE : event.gameMode)));
    }

    /**
     * The menu offers to switch to the mode not played now: real money while in bonus mode, bonus
     * money while in real mode with bonuses available.
     */
    public void updateViewControls(boolean isRealMode, boolean isGameBonusModeAvailable) {
        GameMenuButtonsConfig config = getMenuButtonsConfig();
        // Without game settings the menu is left as it is and no MenuUpdateEvent is posted.
        if (config != null) {
            config.setShowRealMoney(!isRealMode);
            // Example: real mode with bonuses available hides real money and shows bonus money; in
            // bonus mode bonus money is hidden whatever the second argument is.
            config.setShowBonusMoney(isRealMode && isGameBonusModeAvailable);
            componentProvider.getEventBus().post(new MenuUpdateEvent());
        }
    }

    /**
     * The table balance in cents.
     */
    public void setBalance(long balance) {
        // The amount goes both to the lobby's table balance, in the lobby's currency, and to the
        // platform display when a platform was injected.
        lobby.setTableBalance(lobby.getCurrencyCode(), balance);
        if (platform != null) {
            platform.setBalance(balance);
        }
    }

    public void setFreeSpinsCount(int freeSpinsCount) {
        MenuBonusNotificationInterface notifications = getNotifications();
        if (notifications != null) {
            notifications.setFreeSpinCount(freeSpinsCount);
        }
    }

    public void startFreeSpinsBonus(int freeSpinsCount) {
        // The count is set before the event is posted, so the menu already holds it when the bonus
        // starts.
        setFreeSpinsCount(freeSpinsCount);
        componentProvider.getEventBus().post(new StartFreeSpinsBonusEvent());
    }

    public void showLoadingView() {
        if (platform != null) {
            platform.showActivityIndicatorView();
        }
    }

    public void hideLoadingView() {
        if (platform != null) {
            platform.hideActivityIndicatorView();
        }
    }

    public void showTransactionResult(long amount, String sessionCode) {
        lobby.getItalyDialogs().showTransactionResult(getActivity(), amount, sessionCode);
    }

    public void onTransactionResultShowed() {
        controller.onTransactionResultShowed();
    }

    public void showReachedLimitDialog(long limit) {
        lobby.getItalyDialogs().showReachedLimitDialog(getActivity(), limit);
    }

    public void autoPlayConfirmClicked(boolean allow) {
        controller.autoPlayConfirmClicked(allow);
    }

    public void showErrorDialog(Long errorCode) {
        // The error code becomes part of the text key, e.g. 42 gives "GAMEUI_IT_ERROR_42"; a null
        // code gives "GAMEUI_IT_ERROR_null".
        showMessage(AlertDialogConstants.ALERT_ID_ITALY_ERROR_DIALOG, I18N.get("GAMEUI_IT_ERROR_" + errorCode));
    }

    public void closeGame() {
        // The game is closed through the event bus, not by finishing the activity here.
        componentProvider.getEventBus().post(new CloseGameEvent());
    }

    /**
     * Real money mode was chosen: the player is asked to bring real money to the table.
     */
    public void switchToRealMode(boolean isGameBonusModeAvailable) {
        // The menu is switched to real mode before the bring money step starts.
        updateViewControls(true, isGameBonusModeAvailable);
        controller.onBringMoneyClick();
    }

    /**
     * Switches to real money mode through the controller, which then calls back the overload above.
     */
    public void switchToRealMode() {
        controller.onModeSelected(ItalyModel.REAL_MONEY_MODE);
    }

    public void switchToGameBonusMode() {
        // With the first argument false the second has no effect: real money is shown and bonus
        // money hidden.
        updateViewControls(false, true);
        controller.onBringMoneyClick();
    }

    public void showBringRealMoneyDialog(ItalyModel model) {
        subscribeBringMoney(lobby.getItalyDialogs().showBringRealMoneyDialog(getActivity(), model));
    }

    public void showBringGameBonusDialog(ItalyModel model) {
        subscribeBringMoney(lobby.getItalyDialogs().showBringGameBonusDialog(getActivity(), model));
    }

    public void showBringFsbDialog(ItalyModel model) {
        subscribeBringMoney(lobby.getItalyDialogs().showBringFsbDialog(getActivity(), model));
    }

    public void showBringMultiBonusesDialog(ItalyModel model) {
        subscribeBringMoney(lobby.getItalyDialogs().showBringMultiBonusesDialog(getActivity(), model));
    }

    public void showInsufficeintBalanceForBringMoneyDialog() {
        showMessage(AlertDialogConstants.ALERT_ID_ITALY_ERROR_DIALOG, I18N.get("GAMEUI_IT_INSUFFICIENT_BALANCE_TO_BRING"));
    }

    /**
     * The game ran out of table balance; confirming opens the bring money dialog.
     */
    public void showInsufficientBalanceDialog() {
        showMessage(AlertDialogConstants.ALERT_ID_ITALY_INSUFFICIENT_BALANCE, I18N.get("GAMEUI_IT_INSUFFICIENT_BALANCE"));
    }

    public void showBringMoney() {
        controller.onBringMoneyClick();
    }

    public void showGameBonusModeAvailableNotification() {
        showNotification(I18N.get("GAMEUI_IT_GAME_BONUS_MODE_AVAILABLE"));
    }

    public void showRealMoneyModeAvailableNotification() {
        showNotification(I18N.get("GAMEUI_IT_REAL_MONEY_MODE_AVAILABLE"));
    }

    public boolean handleErrorNotification(ErrorNotificationInfo errorNotificationInfo) {
        return controller.handleErrorNotification(errorNotificationInfo);
    }

    private void subscribeBringMoney(Observable<BringMoneyEvent> dialog) {
        // Real and bonus cents reach the controller as one sum, e.g. 1000 and 500 give 1500; the
        // free spin count is passed separately.
        subscribeDialog(dialog.subscribe(event -> controller.bringMoney(event.realCents + event.bonusCents, event.fsbCount)));
    }

    private void subscribeDialog(Subscription subscription) {
        dialogSubscriptions.add(subscription);
    }

    private void showMessage(int requestId, String message) {
        lobby.getCommonDialogs().showMessageDialog(getActivity(), DIALOG_TAG, requestId, message, null);
    }

    private void showNotification(String message) {
        MenuBonusNotificationInterface notifications = getNotifications();
        if (notifications != null) {
            notifications.showNotification(BonusNotificationType.DEFAULT, message);
        }
    }

    private MenuBonusNotificationInterface getNotifications() {
        // With no injected platform, free spin counts and notifications are skipped.
        return platform != null ? platform.getBonusNotificationController() : null;
    }

    private GameMenuButtonsConfig getMenuButtonsConfig() {
        // A game config without settings yields no menu config.
        return componentProvider.getGameConfig().getSettings() != null
                ? componentProvider.getGameConfig().getSettings().getMenuButtonsConfig() : null;
    }

    private Activity getActivity() {
        // The activity is read from the game context on each call, so dialogs open on the current
        // game activity.
        return componentProvider.getGameContext().getGameActivity();
    }
}
