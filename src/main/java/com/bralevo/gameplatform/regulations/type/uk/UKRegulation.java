/*
 * Tracks whether the game is busy while the regulation is resumed: onResume subscribes to the game
 * UI's not-busy stream and the game context's busy stream together, and onPause or onDestroy drops
 * that subscription. canShowWindowSessionDialogs reads the same two states directly, so it answers
 * even while no subscription exists.
 */
package com.bralevo.gameplatform.regulations.type.uk;

import android.content.Context;

import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.context.GameContext;
import com.bralevo.gameplatform.event.regulation.UKGameBusyEvent;
import com.bralevo.gameplatform.regulations.data.entity.RegulationRecord;
import com.bralevo.gameplatform.regulations.type.AbstractRegulation;
import com.bralevo.gameplatform.regulations.type.RegulationType;

import io.reactivex.Completable;

import rx.Observable;
import rx.Subscription;

/**
 * Regulation implementation for UK, also used for MX. A game round may not be interrupted: window
 * session dialogs wait until the game is idle, and every change of the game's busy state is posted
 * as UKGameBusyEvent on the game's event bus.
 */
public class UKRegulation extends AbstractRegulation {

    private final ComponentProvider componentProvider;
    private Subscription busySubscription;

    public UKRegulation(Context context, RegulationRecord record, ComponentProvider componentProvider) {
        super(context, record);
        this.componentProvider = componentProvider;
    }

    @Override
    public RegulationType getType() {
        return RegulationType.UK;
    }

    @Override
    public void onResume(Completable gameLoadedCompletable) {
        GameContext gameContext = componentProvider.getGameContext();
        // The game counts as busy if either source says so, e.g. busy false with notBusy false
        // still gives true. Nothing is posted until both sources have emitted, and
        // distinctUntilChanged posts only when the combined value changes.
        busySubscription = Observable.combineLatest(gameContext.getGameUiState().getNotBusyObservable(),
                gameContext.getBusyObservable(),
                (notBusy, busy) -> busy || !notBusy)
                .distinctUntilChanged()
                .subscribe(busy -> componentProvider.getEventBus().post(new UKGameBusyEvent(busy)));
    }

    @Override
    public void onPause() {
        unsubscribe();
    }

    @Override
    public void onDestroy() {
        unsubscribe();
    }

    @Override
    public boolean canShowWindowSessionDialogs() {
        GameContext gameContext = componentProvider.getGameContext();
        // Dialogs are allowed only when both sources agree the game is idle.
        return !gameContext.isBusy() && gameContext.getGameUiState().isGameNotBusy();
    }

    private void unsubscribe() {
        if (busySubscription != null && !busySubscription.isUnsubscribed()) {
            busySubscription.unsubscribe();
        }
        // Always nulled, even when already unsubscribed, so that the next onResume starts from an
        // empty state.
        busySubscription = null;
    }
}
