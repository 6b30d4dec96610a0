/*
 * Implements the ItalyDialogs entry points by opening fragment dialogs on the given activity. The
 * four bring methods pair BringDialog with a BringStrategy built from the application context and
 * model, and they return that strategy's event observable. The mode method returns
 * ChooseModeDialog's subject. The three alert methods build an Alert with localized text and
 * amounts formatted by the lobby, then show it through showAlert.
 */
package com.bralevo.unified.dialogs.italy;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.bralevo.middle.Lobby;
import com.bralevo.unified.commons.dialogs.italy.BringMoneyEvent;
import com.bralevo.unified.commons.dialogs.italy.ItalyDialogs;
import com.bralevo.unified.commons.dialogs.italy.ItalyModel;
import com.bralevo.unified.commons.dialogs.italy.ModeChooseEvent;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.dialogs.italy.bring.BringDialog;
import com.bralevo.unified.dialogs.italy.bring.BringFSBStrategy;
import com.bralevo.unified.dialogs.italy.bring.BringGameBonusesStrategy;
import com.bralevo.unified.dialogs.italy.bring.BringRealMoneyStrategy;
import com.bralevo.unified.dialogs.italy.bring.BringStrategy;
import com.bralevo.unified.dialogs.italy.bring.MultiBringStrategy;

import rx.Observable;

public class ItalyDialogsImpl implements ItalyDialogs
{
    /**
     * Used only to format amounts in the alert messages.
     */
    private final Lobby lobby;

    public ItalyDialogsImpl(Lobby lobby)
    {
        this.lobby = lobby;
    }

    @Override
    public Observable<BringMoneyEvent> showBringRealMoneyDialog(Activity ctx, ItalyModel model)
    {
        // The strategy gets the application context rather than the activity, so it does not hold
        // the activity that opened it.
        return BringDialog.show(ctx.getFragmentManager(), new BringRealMoneyStrategy(ctx.getApplicationContext(), model));
    }

    @Override
    public Observable<BringMoneyEvent> showBringGameBonusDialog(Activity ctx, ItalyModel model)
    {
        return BringDialog.show(ctx.getFragmentManager(), new BringGameBonusesStrategy(ctx.getApplicationContext(), model));
    }

    @Override
    public Observable<BringMoneyEvent> showBringFsbDialog(Activity ctx, ItalyModel model)
    {
        return BringDialog.show(ctx.getFragmentManager(), new BringFSBStrategy(ctx.getApplicationContext(), model));
    }

    @Override
    public Observable<BringMoneyEvent> showBringMultiBonusesDialog(Activity ctx, ItalyModel model)
    {
        Context appContext = ctx.getApplicationContext();

        BringStrategy firstStrategy = new BringGameBonusesStrategy(appContext, model);
        BringStrategy secondStrategy = new BringFSBStrategy(appContext, model);
        // The free-spin strategy is passed before the game-bonus strategy, and MultiBringStrategy
        // receives them in that order.
        MultiBringStrategy multiBringStrategy = new MultiBringStrategy(appContext, model, secondStrategy, firstStrategy);

        return BringDialog.show(ctx.getFragmentManager(), multiBringStrategy);
    }

    /**
     * Uses the support fragment manager when the activity is a FragmentActivity and the platform
     * one otherwise, so the alert is added to the manager that matches the activity type.
     */
    private void showAlert(Activity activity, String tag, Alert.Builder alertBuilder)
    {
        if (activity instanceof FragmentActivity) {
            alertBuilder.show(((FragmentActivity) activity).getSupportFragmentManager(), tag);
        } else {
            alertBuilder.show(activity.getFragmentManager(), tag);
        }
    }

    @Override
    public void showTransactionResult(Activity ctx, long cents, String sessionCode)
    {
        // Amounts arrive in cents and are divided by 100.0 before formatting, so 1250 becomes
        // 12.5. In the message, {0} takes the formatted amount and {1} the session code.
        Alert.Builder alertBuilder = Alert.builder()
                .requestId(19)
                .message(I18N.get("GAMEUI_IT_TRANSMISSION_SYCCESS")
                                 .replace("{1}", sessionCode)
                                 .replace("{0}", lobby.formatMoney(cents / 100.0)))
                .positiveButtonId(107)
                .positiveButton(I18N.get("LOBBY_BUTTON_OK"));

        showAlert(ctx, "transactionResultDialog", alertBuilder);
    }

    @Override
    public void showReachedLimitDialog(Activity ctx, long limitCents)
    {
        // Uses the same cents conversion as the transaction result and offers only a positive
        // button.
        Alert.Builder alertBuilder = Alert.builder()
                .requestId(20)
                .message(I18N.get("GAMEUI_IT_LIMIT_REACHED").replace("{0}", lobby.formatMoney(limitCents / 100.0)))
                .positiveButtonId(107)
                .positiveButton(I18N.get("LOBBY_POPUP_YES"));
        showAlert(ctx, "reachedLimitDialog", alertBuilder);
    }

    @Override
    public void showAutoPlayConfirmDialog(Activity ctx)
    {
        // Returns nothing, so the OK or Cancel choice is not passed back through this method.
        Alert.Builder alertBuilder = Alert.builder()
                .requestId(23)
                .message(I18N.get("GAMEUI_IT_AUTOPLAY_DIALOG_MESSAGE"))
                .positiveButtonId(107)
                .positiveButton(I18N.get("LOBBY_BUTTON_OK"))
                .negativeButtonId(108)
                .negativeButton(I18N.get("LOBBY_POPUP_CANCEL"));
        showAlert(ctx, "autoPlayConfirmDialog", alertBuilder);
    }

    @Override
    public Observable<ModeChooseEvent> showModeChooseDialog(Activity ctx, ItalyModel model)
    {
        // Uses the platform fragment manager, which matches the parameter type of
        // ChooseModeDialog.show.
        return ChooseModeDialog.show(ctx.getFragmentManager(), model);
    }
}
