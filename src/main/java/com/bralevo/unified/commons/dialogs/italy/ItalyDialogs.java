/*
 * Declares Italy-specific dialogs, each taking an Activity: show-only dialogs for a transaction
 * result, a reached limit and auto-play confirmation, and dialogs that read an ItalyModel and
 * return an Observable of events.
 */
package com.bralevo.unified.commons.dialogs.italy;

import android.app.Activity;

import rx.Observable;

public interface ItalyDialogs {
    void showTransactionResult(Activity activity, long amount, String userId);
    void showReachedLimitDialog(Activity activity, long limit);
    /**
     * These return RxJava 1 Observables from the rx package; a caller receives BringMoneyEvent
     * values only by subscribing.
     */
    Observable<BringMoneyEvent> showBringRealMoneyDialog(Activity activity, ItalyModel model);
    Observable<BringMoneyEvent> showBringGameBonusDialog(Activity activity, ItalyModel model);
    Observable<BringMoneyEvent> showBringFsbDialog(Activity activity, ItalyModel model);

    public Observable<BringMoneyEvent> showBringMultiBonusesDialog(Activity activity, ItalyModel model);

    void showAutoPlayConfirmDialog(Activity activity);

    Observable<ModeChooseEvent> showModeChooseDialog(Activity activity, ItalyModel model);
}
