/*
 * Tracks Spanish session limits: a remaining time budget in seconds, a remaining loss budget in
 * cents, and totals of bets and wins. A limits event resets the counters, reports the limits to
 * the game service and starts a one-second timer on a background thread, while balance change
 * events move the loss budget. Dialog actions go to the regulation at once when the game is not
 * busy, or else wait in a queue drained on the not-busy signal. onResume and onStop attach and
 * release the event bus and that signal, and UI updates are posted to the main thread.
 */
package com.bralevo.gameplatform.regulations.type.es;

import android.os.Handler;
import android.os.Looper;

import com.bralevo.casino.client.game.proxy.api.IGameService;
import com.bralevo.gameplatform.GameConfig;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.context.GameContext;
import com.bralevo.gameplatform.event.regulation.GameBalanceChangeEvent;
import com.bralevo.gameplatform.event.regulation.SetSpainRegulationsLimitsEvent;
import com.bralevo.gameplatform.event.regulation.SpainPanelVisibilityEvent;
import com.bralevo.gameplatform.event.regulation.UpdateSpainRegulationsEvent;
import com.bralevo.gameplatform.event.regulation.UpdateTimeSpainRegulationsEvent;
import com.bralevo.gameplatform.regulations.common.RegulationAction;
import com.bralevo.gameplatform.regulations.type.AbstractRegulation;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Manager for implementing Spain regulatory limits logic
 */
public class LimitationsManager {

    /**
     * Timer period in seconds; the repeating task first runs one second after it is started.
     */
    private final static long SECOND = 1;
    /**
     * Seconds left at which the time proximity dialog appears; a tick must land exactly on 60.
     */
    private final static long TIME_LIMIT_PROXIMITY = 60;
    /**
     * Share of the starting loss budget at or below which the loss proximity dialog appears; a
     * budget of 10000 cents gives 2000.
     */
    private static final double LOSS_LIMIT_PROXIMITY_FRACTION = 0.2;
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    /**
     * A concurrent queue, because actions are added from the timer thread as well as from event
     * handlers.
     */
    private final Queue<Runnable> deferredActions = new ConcurrentLinkedQueue<>();
    private final UpdateSpainRegulationsEvent updateRegulationsEvent = new UpdateSpainRegulationsEvent();
    private final UpdateTimeSpainRegulationsEvent updateTimeRegulationsEvent = new UpdateTimeSpainRegulationsEvent();
    private final EventBus bus;
    private final AbstractRegulation regulation;
    private final GameContext gameContext;
    private final GameConfig gameConfig;
    /**
     * Set by a limits event and cleared by onReset; while false, resume reports zero limits and
     * not-busy handling does nothing.
     */
    private boolean limitsAreSet = false;
    private boolean wasTimeLimitProximityFired = false;
    private boolean wasLossLimitProximityFired = false;
    private ScheduledFuture<?> timerTask;
    private Subscription gameNotBusySubscription;
    private final ComponentProvider componentProvider;

    /**
     * Time left in seconds
     */
    private volatile long time;

    /**
     * Time passed in seconds
     */
    private volatile long timePassed;

    private volatile long noticeInterval;

    private volatile long bets;

    private volatile long wins;

    /**
     * Loss in cents
     */
    private volatile long loss;

    /**
     * Count of notice intervals reached since limits were set; reset to zero when time runs out.
     */
    private int intervalsPlayed;
    private double lossLimitProximity;

    public LimitationsManager(final ComponentProvider componentProvider, AbstractRegulation regulation) {
        this.regulation = regulation;
        this.gameContext = componentProvider.getGameContext();
        this.gameConfig = componentProvider.getGameConfig();
        this.bus = componentProvider.getEventBus();
        this.componentProvider = componentProvider;
    }

    /**
     * Returns of bets sum made during limitation period
     *
     * @return bets in cents
     */
    public long getBets() {
        return bets;
    }

    /**
     * Returns of wins sum made during limitation period
     *
     * @return wins in cents
     */
    public long getWins() {
        return wins;
    }

    /**
     * Handles the {@link SetSpainRegulationsLimitsEvent}
     *
     * @param event set Spain regulation limits event
     */
    public void onEvent(SetSpainRegulationsLimitsEvent event) {
        // The service receives the time in whole minutes, so 3600 seconds is sent as 60 and 90
        // seconds as 1.
        componentProvider.getNetworkManager().getServiceImplementation(IGameService.class)
                .setSessionLimits(componentProvider.getCoreManager().getCoreHelper().getWindowId(),
                        ((int) event.getTime()) / 60, event.getLoss());
        intervalsPlayed = 0;
        timePassed = 0;
        loss = event.getLoss();
        time = event.getTime();
        bets = event.getBets();
        wins = event.getWins();
        noticeInterval = event.getNotice();
        lossLimitProximity = loss * LOSS_LIMIT_PROXIMITY_FRACTION;
        // Queued actions from an earlier session are dropped so they cannot run against the new
        // limits.
        deferredActions.clear();
        limitsAreSet = true;
        startUpdate();
        fireUpdateLimitsEvent(loss, time, bets, wins);
        bus.post(new SpainPanelVisibilityEvent(true));
    }

    /**
     * Handles 'game not busy'
     */
    private void onGameIsNotBusy() {
        // Runs queued actions first so deferred win credits reach the loss budget before it is
        // checked. A budget at or below zero then stops the timer, shows zero time, and asks the
        // regulation for the loss-out message and player exclusion.
        if (limitsAreSet && gameContext.getGameUiState().isGameNotBusy()) {
            runDeferredActions();
            if (loss <= 0) {
                stopUpdate();
                fireUpdateTimeEvent(0);
                regulation.sendAction(RegulationAction.SHOW_LOSS_OUT, null);
                regulation.sendAction(RegulationAction.EXCLUDE_PLAYER, null);
            }
        }
    }

    /**
     * Handles {@link GameBalanceChangeEvent} fired when game balance is changed
     *
     * @param event event
     */
    public void onEvent(final GameBalanceChangeEvent event) {
        // A negative change is a stake: a change of -100 adds 100 to bets and takes 100 from the
        // loss budget. The proximity dialog fires once, while the budget is still positive but at
        // or under the threshold.
        if (event.getBalanceChangeInCents() < 0) {
            bets -= event.getBalanceChangeInCents();
            loss += event.getBalanceChangeInCents();

            if (!wasLossLimitProximityFired && loss > 0 && loss <= lossLimitProximity) {
                showLossLimitProximityDialog();
            }
            fireUpdateLimitsEvent(loss, time, bets, wins);
        } else {
            // Wins are counted at once, but the loss budget is credited only when the game is not
            // busy, so otherwise the credit waits in the queue until the not-busy signal.
            wins += event.getBalanceChangeInCents();
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    loss += event.getBalanceChangeInCents();
                    fireUpdateLimitsEvent(loss, time, bets, wins);
                }
            };
            if (!gameContext.getGameUiState().isGameNotBusy()) {
                addDeferredAction(action);
            } else {
                action.run();
            }
        }
    }

    /**
     * Starting timer update
     */
    public void startUpdate() {
        // The timer only starts while both budgets are positive; startTask also keeps an already
        // running task instead of scheduling a second one.
        if (loss > 0 && time > 0) {
            timerTask = startTask(timerTask, mUpdateTimeRunnable, SECOND);
        }
    }

    public void stopUpdate() {
        cancelTask(timerTask);
    }

    public void cancelUpdate() {
        stopUpdate();
        time = 0;
        fireUpdateTimeEvent(time);
    }

    public void onResume() {
        bus.register(this);
        gameNotBusySubscription = gameContext.getGameUiState().getNotBusyObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean notBusy) {
                if (notBusy) {
                    onGameIsNotBusy();
                }
            }
        });
        if (limitsAreSet) {
            startUpdate();
        } else {
            fireUpdateLimitsEvent(0, 0, 0, 0);
        }
    }

    public void onStop() {
        if (limitsAreSet) {
            stopUpdate();
        }

        bus.unregister(this);
        if (gameNotBusySubscription != null && !gameNotBusySubscription.isUnsubscribed()) {
            gameNotBusySubscription.unsubscribe();
        }
    }

    /**
     * Resets counters and stops the timer. Queued actions, timePassed and proximity flags keep
     * their state.
     */
    public void onReset() {
        stopUpdate();
        limitsAreSet = false;
        intervalsPlayed = 0;
        loss = 0;
        time = 0;
        bets = 0;
        wins = 0;
        noticeInterval = 0;
    }

    /**
     * Checks spin availability for Spanish regulations
     *
     * @param betSum bet sum
     * @return <code>true</code> if spin is allowed; <code>false</code> otherwise
     */
    public boolean canSpin(long betSum) {
        // Table games are never blocked; otherwise the loss budget plus betSum must stay at or
        // above zero, so with 500 left, a betSum of -600 gives -100 and is refused.
        return gameConfig.getSettings().isTableGame() || loss + betSum >= 0;
    }

    /**
     * Gets the current game playing session time in seconds
     *
     * @return playing session time in seconds
     */
    public int getPlayingTime() {
        // Derived from completed notice intervals rather than the timer, so 3 intervals of 600
        // seconds give 1800 even if time ran partway into a fourth.
        return (int) (intervalsPlayed * noticeInterval);
    }


    //dialog shows

    private void showTimeLimitProximityDialog() {
        wasTimeLimitProximityFired = true;
        regulation.sendAction(RegulationAction.SHOW_TIME_LIMIT_PROXIMITY_DIALOG, null);
    }

    private void showLossLimitProximityDialog() {
        wasLossLimitProximityFired = true;
        regulation.sendAction(RegulationAction.SHOW_LOSS_LIMIT_PROXIMITY_DIALOG, null);
    }

    /**
     * A notice interval has passed: show the relevant dialog
     */
    private void showGamblingIntervalDialog() {
        // The count rises when the interval is reached, even if its dialog is only queued.
        ++intervalsPlayed;
        Runnable action = new Runnable() {
            @Override
            public void run() {
                regulation.sendAction(RegulationAction.SHOW_GAMBLING_INTERVAL_DIALOG, null);
            }
        };
        if (!gameContext.getGameUiState().isGameNotBusy()) {
            addDeferredAction(action);
        } else {
            action.run();
        }
    }

    /**
     * Method uses for displaying timeout dialog, in case when time limit out.
     */
    private void showTimeoutDialog() {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                regulation.sendAction(RegulationAction.SHOW_TIMEOUT, null);
                regulation.sendAction(RegulationAction.EXCLUDE_PLAYER, null);
            }
        };
        if (!gameContext.getGameUiState().isGameNotBusy()) {
            addDeferredAction(action);
        } else {
            action.run();
        }
    }

    // helpers

    /**
     * Starts repeatable task with given timeout
     *
     * @param task     initial task to run
     * @param runnable task to run
     * @param timeout  timeout in seconds
     */
    private ScheduledFuture<?> startTask(ScheduledFuture<?> task, Runnable runnable, long timeout) {
        // A new fixed-rate schedule is made only when there is no live task, so repeated starts do
        // not add extra ticks.
        return (task == null || task.isCancelled() || task.isDone()) ?
                executor.scheduleAtFixedRate(runnable, timeout, timeout, TimeUnit.SECONDS) : task;
    }

    /**
     * Cancels repeatable task
     *
     * @param task task to cancel
     */
    private void cancelTask(ScheduledFuture<?> task) {
        if (task != null && !task.isCancelled() && !task.isDone()) {
            // Passing true lets a tick that is already running be interrupted.
            task.cancel(true);
        }
    }

    private void addDeferredAction(Runnable action) {
        deferredActions.add(action);
    }

    private void runDeferredActions() {
        // Drains in arrival order; actions added while draining run in the same pass.
        while (!deferredActions.isEmpty()) {
            deferredActions.poll().run();
        }
    }

    private final Runnable mUpdateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick runs on the executor thread and moves one second from the time budget to
            // the elapsed count.
            --time;
            ++timePassed;

            // At zero the interval count resets, the shown time becomes 0, the timeout and
            // exclusion actions are sent or queued, and the timer stops.
            if (time <= 0) {
                intervalsPlayed = 0;
                fireUpdateTimeEvent(0);
                showTimeoutDialog();
                stopUpdate();
            } else {
                // The proximity check takes priority over the interval check, so if time reaches
                // 60 on the tick that completes an interval, that interval dialog is skipped.
                if (!wasTimeLimitProximityFired && time == TIME_LIMIT_PROXIMITY) {
                    showTimeLimitProximityDialog();
                } else if (timePassed % noticeInterval == 0) {
                    showGamblingIntervalDialog();
                }
                fireUpdateTimeEvent(time);
            }
        }
    };

    private final Runnable updateRegulationsRunnable = new Runnable() {
        @Override
        public void run() {
            bus.post(updateRegulationsEvent);
        }
    };

    private final Runnable updateTimeRegulationsRunnable = new Runnable() {
        @Override
        public void run() {
            bus.post(updateTimeRegulationsEvent);
        }
    };

    /**
     * Fires {@link UpdateSpainRegulationsEvent} event
     *
     * @param loss loss limit
     * @param time time limit
     * @param bets bets
     * @param wins wins
     */
    private void fireUpdateLimitsEvent(long loss, long time, long bets, long wins) {
        // Values are written into the shared event now but read when the main thread runs the
        // post, so back-to-back calls both deliver the latest values.
        updateRegulationsEvent.setLimits(loss, time, bets, wins);
        mainThreadHandler.post(updateRegulationsRunnable);
    }

    /**
     * Fires {@link UpdateTimeSpainRegulationsEvent} event
     *
     * @param time time
     */
    private void fireUpdateTimeEvent(long time) {
        updateTimeRegulationsEvent.setTime(time);
        mainThreadHandler.post(updateTimeRegulationsRunnable);
    }
}
