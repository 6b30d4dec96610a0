/*
 * Flushes queued toaster and popup engagement messages whenever the game becomes idle, meaning the
 * UI state reports not busy and the game context reports no busy work. The subscription to this
 * combined state is opened in onResume and dropped in onPause, so any flushing it drives happens
 * between those two calls.
 */
package com.bralevo.gameplatform;

import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.context.GameContext;
import com.bralevo.unified.commons.IMSEngagementMessagesManager;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class GameBusyListener {

    private final IMSEngagementMessagesManager toasterMessageManager;
    private final IMSEngagementMessagesManager popupMessageManager;
    private final GameContext gameContext;

    private Subscription busySubscription;

    public GameBusyListener(Lobby lobby, ComponentProvider primaryComponentProvider) {
        this.toasterMessageManager = lobby.getToasterMessageManager();
        this.popupMessageManager = lobby.getPopupMessageManager();
        gameContext = primaryComponentProvider.getGameContext();
    }

    public void onResume() {
        subscribeToBusyEvents();
    }

    public void onPause() {
        unsubscribeFromBusyEvents();
    }

    private void subscribeToBusyEvents() {
        Observable<Boolean> notBusyObservable = gameContext.getGameUiState().getNotBusyObservable();
        Observable<Boolean> busyObservable = gameContext.getBusyObservable();
        // combineLatest emits only after both sources have emitted once. distinctUntilChanged then
        // passes only changes of value, so messages are flushed once per switch to idle, on the
        // main thread.
        busySubscription = Observable.combineLatest(notBusyObservable, busyObservable,
                (notBusy, busy) -> (notBusy && !busy))
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .onBackpressureBuffer()
                .subscribe(this::onGameIsNotBusy);
    }

    /**
     * Gives the same combined value, but without main-thread delivery, deduplication or a
     * subscription. A true value means the game is idle.
     */
    public Observable<Boolean> getGameBusy() {
        Observable<Boolean> notBusyObservable = gameContext.getGameUiState().getNotBusyObservable();
        Observable<Boolean> busyObservable = gameContext.getBusyObservable();
        return Observable.combineLatest(notBusyObservable, busyObservable,
                (notBusy, busy) -> (notBusy && !busy));
    }

    private void unsubscribeFromBusyEvents() {
        if (busySubscription != null && !busySubscription.isUnsubscribed()) {
            busySubscription.unsubscribe();
        }
    }

    public void onGameIsNotBusy(boolean notBusy) {
        // A false value, which marks a switch to busy, does nothing.
        if (!notBusy) return;
        toasterMessageManager.processPendingMessages();
        popupMessageManager.processPendingMessages();
    }
}
