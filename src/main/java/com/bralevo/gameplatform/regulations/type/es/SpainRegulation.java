/*
 * Enforces Spanish session rules for one game. The constructor gives LimitationsManager this
 * regulation, and onResume, onPause, onDestroy and canSpin are passed on to that manager.
 * sendAction turns each Spanish action into a lobby message dialog, and onAlertButtonClicked
 * reacts when one of those dialogs is closed. In real-money mode the player is asked for session
 * limits once the game has loaded, and the answer is posted as SetSpainRegulationsLimitsEvent.
 * EXCLUDE_PLAYER only marks the player; the game is left later, when the timeout or loss dialog is
 * closed.
 */
package com.bralevo.gameplatform.regulations.type.es;

import android.content.Context;
import android.os.Bundle;

import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.GameLaunchMode;
import com.bralevo.gameplatform.context.GameContext;
import com.bralevo.gameplatform.event.regulation.SetSpainRegulationsLimitsEvent;
import com.bralevo.gameplatform.regulations.common.RegulationAction;
import com.bralevo.gameplatform.regulations.common.RegulationCallback;
import com.bralevo.gameplatform.regulations.data.entity.RegulationRecord;
import com.bralevo.gameplatform.regulations.type.AbstractRegulation;
import com.bralevo.gameplatform.regulations.type.RegulationType;
import com.bralevo.unified.commons.dialogs.AlertDialogConstants;
import com.bralevo.unified.commons.localization.I18N;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import rx.Subscription;

/**
 * Regulation implementation for Spain: session time and loss limits counted by
 * LimitationsManager, with a dialog for each warning and the player sent back to the lobby once a
 * limit is used up.
 */
public class SpainRegulation extends AbstractRegulation {

    /**
     * Tokens inside the localized texts that are replaced by the session's bets, wins and played
     * minutes.
     */
    private static final String BETS_PLACEHOLDER = "[bets]";
    private static final String WINS_PLACEHOLDER = "[wins]";
    private static final String TIME_PLACEHOLDER = "[time]";

    private final GameContext gameContext;
    private final LimitationsManager manager;
    private final ComponentProvider componentProvider;
    /**
     * Set on the first real-mode resume and never cleared, so later resumes do not ask for limits
     * again; it is disposed in onDestroy.
     */
    private Disposable gameLoaded;
    /**
     * Subscription to the limits dialog's answer, set only after the game has loaded and
     * unsubscribed in onDestroy.
     */
    private Subscription limitsDialog;

    /**
     * Set by EXCLUDE_PLAYER; the game is left when the timeout or loss dialog is closed.
     */
    private boolean playerExcluded;
    /**
     * Held from SHOW_EXIT_DIALOG until the exit dialog's button is clicked; a second
     * SHOW_EXIT_DIALOG before that click replaces the earlier callback.
     */
    private RegulationCallback exitDialogCallback;

    public SpainRegulation(Context context, RegulationRecord record, ComponentProvider componentProvider) {
        super(context, record);
        this.gameContext = componentProvider.getGameContext();
        this.manager = new LimitationsManager(componentProvider, this);
        this.componentProvider = componentProvider;
    }

    @Override
    public RegulationType getType() {
        return RegulationType.SPAIN;
    }

    @Override
    public void onResume(Completable gameLoadedCompletable) {
        // The manager resumes on every resume, including demo mode and resumes after the limits
        // were already asked for.
        manager.onResume();
        // A real-money game asks the player for the session limits once it has loaded.
        if (gameLoaded == null && lobby.getGameLaunchMode() == GameLaunchMode.REAL_MODE) {
            // The load completion is moved to the main thread before the dialog opens. In the
            // posted event the two middle values are always 0; only time, loss and notice come
            // from the player's answer.
            gameLoaded = gameLoadedCompletable.observeOn(AndroidSchedulers.mainThread()).subscribe(() ->
                    limitsDialog = lobby.getSpainDialogs().showSessionLimitsDialog(gameContext.getGameActivity())
                            .subscribe(limits -> componentProvider.getEventBus().post(new SetSpainRegulationsLimitsEvent(
                                    limits.timeSeconds, limits.lossCents, 0, 0, limits.noticeSeconds))));
        }
    }

    @Override
    public void onPause() {
        // A pause stops the manager; it is resumed again by the next onResume.
        manager.onStop();
    }

    @Override
    public void onDestroy() {
        // Both subscriptions stay null when the game never resumed in real mode, hence the checks.
        if (gameLoaded != null) {
            gameLoaded.dispose();
        }
        if (limitsDialog != null) {
            limitsDialog.unsubscribe();
        }
        // Destroying resets the manager instead of only stopping it as onPause does.
        manager.onReset();
    }

    @Override
    public boolean canSpin(long balanceChangeInCents) {
        return manager.canSpin(balanceChangeInCents);
    }

    @Override
    public boolean sendAction(RegulationAction action, RegulationCallback callback) {
        // Every action handled here returns true; other actions go to the base regulation.
        switch (action) {
            case SHOW_TIME_LIMIT_PROXIMITY_DIALOG:
                showMessage(AlertDialogConstants.ALERT_ID_SPAIN_TIME_LIMIT_PROXIMITY,
                        I18N.get("GAMEUI_SPAIN_REGULATION_TIME_LIMIT_PROXIMITY"));
                return true;
            case SHOW_LOSS_LIMIT_PROXIMITY_DIALOG:
                showMessage(AlertDialogConstants.ALERT_ID_SPAIN_LOSS_LIMIT_PROXIMITY,
                        I18N.get("GAMEUI_SPAIN_REGULATION_LOSS_LIMIT_PROXIMITY"));
                return true;
            case SHOW_TIMEOUT:
                showMessage(AlertDialogConstants.ALERT_ID_SPAIN_TIMEOUT_DIALOG,
                        I18N.get("GAMEUI_SPAIN_REGULATION_TIMEOUT"));
                return true;
            case SHOW_LOSS_OUT:
                showMessage(AlertDialogConstants.ALERT_ID_SPAIN_LOSS_DIALOG,
                        I18N.get("GAMEUI_SPAIN_REGULATION_LOSS_LIMIT_REACHED"));
                return true;
            case SHOW_GAMBLING_INTERVAL_DIALOG:
                // The playing time is shown in whole minutes, e.g. 1800 s gives "30".
                showMessage(AlertDialogConstants.ALERT_ID_SPAIN_GAME_INTERVAL_DIALOG,
                        I18N.get("GAMEUI_SPAIN_REGULATION_GAMBLING_INTERVAL")
                                .replace(TIME_PLACEHOLDER, String.valueOf(manager.getPlayingTime() / 60)));
                return true;
            case SHOW_BET_IS_TOO_HIGH_DIALOG:
                showMessage(AlertDialogConstants.ALERT_ID_SPAIN_BET_IS_TO_HIGH,
                        I18N.get("GAMEUI_SPAIN_REGULATION_BET_IS_TOO_HIGH"));
                return true;
            case EXCLUDE_PLAYER:
                // No dialog here: updates are cancelled, and the exit waits until the timeout or
                // loss dialog is closed.
                playerExcluded = true;
                manager.cancelUpdate();
                return true;
            case SHOW_EXIT_DIALOG:
                showExitDialog(callback);
                return true;
            default:
                return super.sendAction(action, callback);
        }
    }

    @Override
    public void onAlertButtonClicked(int requestId, int buttonType, Bundle extras) {
        // The base regulation sees every button click first, including clicks on dialogs handled
        // below.
        super.onAlertButtonClicked(requestId, buttonType, extras);
        switch (requestId) {
            case AlertDialogConstants.ALERT_ID_SPAIN_TIMEOUT_DIALOG:
            case AlertDialogConstants.ALERT_ID_SPAIN_LOSS_DIALOG:
                // Without a prior EXCLUDE_PLAYER, closing these dialogs keeps the game running.
                if (playerExcluded && mListener != null) {
                    mListener.exitToLobby();
                }
                break;
            case AlertDialogConstants.ALERT_ID_SPAIN_EXIT_DIALOG:
                if (exitDialogCallback != null) {
                    exitDialogCallback.onSuccess();
                    // Cleared after running, so another click on the exit dialog does not run the
                    // callback twice.
                    exitDialogCallback = null;
                }
                break;
            default:
                break;
        }
    }

    private void showExitDialog(RegulationCallback callback) {
        // Bets and wins are kept in cents, e.g. 1250 is shown as 12.50.
        String message = I18N.get("GAMEUI_SPAIN_REGULATION_GAME_SESSION_END")
                .replace(BETS_PLACEHOLDER, lobby.formatMoney(manager.getBets() / 100.0))
                .replace(WINS_PLACEHOLDER, lobby.formatMoney(manager.getWins() / 100.0));
        exitDialogCallback = callback;
        showMessage(AlertDialogConstants.ALERT_ID_SPAIN_EXIT_DIALOG, message);
    }

    private void showMessage(int requestId, String message) {
        // All dialogs share one tag; the request id is what onAlertButtonClicked tells them apart
        // by.
        lobby.getCommonDialogs().showMessageDialog(gameContext.getGameActivity(), "spainRegulationDialog", requestId, message, null);
    }
}
