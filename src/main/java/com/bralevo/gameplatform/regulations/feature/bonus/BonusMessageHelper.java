/*
 * Pauses and resumes the window session manager as the game's busy state changes, so that bonus
 * messages appear only while the game is free. onResume registers with the event bus, subscribes
 * to the combined busy streams and resumes the manager at once only if the game context is not
 * busy; onPause undoes these steps. Every pause, resume or show call on the manager is posted
 * through a Handler, so it runs later on that handler's looper rather than inside the caller. As a
 * BonusListener, canShowBonusMessage answers whether a message may be shown now.
 */
package com.bralevo.gameplatform.regulations.feature.bonus;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.context.GameContext;
import com.bralevo.gameplatform.event.GameSceneChangedEvent;
import com.bralevo.gameplatform.event.regulation.LimitDialogShowEvent;
import com.bralevo.unified.commons.IWindowSessionManager;
import com.bralevo.unified.utils.Logger;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class BonusMessageHelper implements IWindowSessionManager.BonusListener {

    private final AppCompatActivity activity;
    private final IWindowSessionManager windowSessionManager;
    private final EventBus eventBus;
    private final GameContext gameContext;
    /**
     * Built without a looper argument, so it uses the looper of the thread that constructs the
     * helper.
     */
    private final Handler handler = new Handler();

    /**
     * Assigned on each onResume and released on onPause; it stays null until the first onResume.
     */
    private Subscription busySubscription;

    public BonusMessageHelper(AppCompatActivity activity,
                              IWindowSessionManager windowSessionManager,
                              ComponentProvider componentProvider) {
        this.activity = activity;
        this.windowSessionManager = windowSessionManager;
        this.gameContext = componentProvider.getGameContext();
        this.eventBus = componentProvider.getEventBus();
    }

    public void onResume() {
        eventBus.register(this);
        subscribeToBusyEvents();
        if (!gameContext.isBusy()) {
            resumeWindowSessionManager();
        }
    }

    public void onPause() {
        unsubscribeFromBusyEvents();
        pauseWindowSessionManager();
        eventBus.unregister(this);
    }

    @Override
    public boolean canShowBonusMessage(boolean canShowInGameBusyState) {
        Logger.d("Bonus Message Helper:", "isBusy:"
                + gameContext.isBusy());
        Logger.d("Bonus Message Helper:", "isNotBusy:"
                + gameContext.getGameUiState().isGameNotBusy());
        Logger.d("Bonus Message Helper:", "isLoading:" + gameContext.isLoading());
        Logger.d("Bonus Message Helper:", "isLoading with flag:" +(!gameContext.isLoading() || canShowInGameBusyState));
        return !gameContext.isBusy() && gameContext.getGameUiState().isGameNotBusy()
                && !gameContext.isLoading() || canShowInGameBusyState;
    }

    /**
     * A scene change resumes the manager without checking the busy state.
     */
    public void onEvent(GameSceneChangedEvent event) {
        resumeWindowSessionManager();
    }

    public void onEvent(LimitDialogShowEvent event) {
        handler.post(windowSessionManager::showPendingMessages);
    }

    private void resumeWindowSessionManager() {
        handler.post(() -> windowSessionManager.onResume(activity));
    }

    private void pauseWindowSessionManager() {
        handler.post(windowSessionManager::onPause);
    }

    private void subscribeToBusyEvents() {
        Observable<Boolean> notBusyObservable = gameContext.getGameUiState().getNotBusyObservable();
        Observable<Boolean> busyObservable = gameContext.getBusyObservable();

        // combineLatest emits only after both streams have emitted once. It yields true only when
        // the UI state reports not busy and the context reports not busy. distinctUntilChanged
        // drops repeats, so two true values in a row resume the manager only once.
        busySubscription = Observable.combineLatest(notBusyObservable, busyObservable, (notBusy, busy) -> notBusy && !busy)
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .onBackpressureBuffer()
                .subscribe(this::updateWindowSessionManagerState);
    }

    private void updateWindowSessionManagerState(Boolean isNotBusy) {
        if (isNotBusy) {
            resumeWindowSessionManager();
        } else {
            pauseWindowSessionManager();
        }
    }

    private void unsubscribeFromBusyEvents() {
        // This guard makes onPause harmless before any onResume and when it is called twice.
        if (busySubscription != null && !busySubscription.isUnsubscribed()) {
            busySubscription.unsubscribe();
        }
    }
}
