/*
 * Queues bonus notifications from WindowSessionService and shows them one at a time through Lobby
 * on the resumed activity. Each notification is appended and processed at once if an activity is
 * attached. Any user-state event purges queued notifications that are not manual-close.
 * processQueue peeks at the head and, when the regulation policy and the activity allow it, shows
 * the head. Non-manual-close notifications are removed before showing, while manual-close ones
 * stay at the head until removeCurrentNotificationFromQueue. acceptDialog reports the answer, may
 * fetch and show the bonus games, and then posts the next queue pass.
 */
package com.bralevo.middle.windowsession;

import android.arch.lifecycle.Lifecycle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.bralevo.middle.Lobby;
import com.bralevo.middle.bonusdetails.BonusDetailsManager;
import com.bralevo.middle.ums.UmsService;
import com.bralevo.unified.commons.IWindowSessionManager;
import com.bralevo.unified.commons.RegulationDialogPolicy;
import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification;
import com.bralevo.unified.utils.Logger;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class WindowSessionManager implements IWindowSessionManager {

    private static final String DIALOG_TAG = "BonusDialogTag";
    private final WindowSessionService windowSessionService;
    private AppCompatActivity activity;
    private final Handler handler = new Handler();
    private BonusDetailsManager bonusDetailsManager;

    /**
     * FIFO of pending notifications. A manual-close notification that is being shown remains at
     * the head.
     */
    private Queue<BonusNotification> bonusNotificationQueue = new LinkedList<>();
    private final Lobby lobby;
    private RegulationDialogPolicy regulationDialogPolicy;
    /**
     * Notifications keep queuing while no activity is attached, and onResume shows them later.
     */
    private final Consumer<BonusNotification> bonusNotificationAction = new Consumer<BonusNotification>() {
        @Override
        public void accept(BonusNotification bonusNotification) {
            bonusNotificationQueue.offer(bonusNotification);
            if (activity != null) {
                processQueue();
            }
        }
    };

    public WindowSessionManager(WindowSessionService windowSessionService, UmsService umsService, Lobby lobby) {
        this.windowSessionService = windowSessionService;
        this.lobby = lobby;
        windowSessionService.getBonusNotificationObservable()
                .subscribe(bonusNotificationAction);
        windowSessionService.getUserStateObservable().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isLoggedIn) {
                // Example: with the queue [A manual-close, B auto], either a login or a logout
                // leaves [A].
                Iterator<BonusNotification> i = bonusNotificationQueue.iterator();
                while (i.hasNext()) {
                    BonusNotification b = i.next();
                    if (!b.isManualClose()) {
                        i.remove();
                    }
                }
            }
        });
        bonusDetailsManager = new BonusDetailsManager(umsService);
    }

    @Override
    public void acceptDialog(boolean isAccept, WindowSessionNotification wsDialog) {
        Logger.d("acceptDialog");
        // For dialogs that are not BonusNotification, both flags stay false, so only the queue
        // advances.
        boolean needAccept = false;
        boolean hasGames = false;
        if (wsDialog instanceof BonusNotification) {
            needAccept = ((BonusNotification) wsDialog).isNeedConfirmation();
            hasGames = ((BonusNotification) wsDialog).hasGames();
        }

        if (needAccept) {
            // The answer is sent to the service only when the notification asked for confirmation.
            windowSessionService.acceptDialog(isAccept, wsDialog);
        }

        // Games are fetched when no confirmation is needed or the user accepted. Declining a
        // confirmable bonus skips them.
        if (hasGames && (!needAccept || isAccept)) {
            bonusDetailsManager.requestBonusDetailsGameCodes(wsDialog.getDialogId())
                    .subscribe(gameCodesList -> {
                        // An empty game list, or a detached activity when the result arrives,
                        // shows nothing, and the result is not kept for later.
                        if (!gameCodesList.isEmpty() && activity != null) {
                            if (activity instanceof FragmentActivity) {
                                lobby.showBonusNotificationWithGames(activity.getSupportFragmentManager(), (ArrayList) gameCodesList, DIALOG_TAG);
                            } else {
                                lobby.showBonusNotificationWithGames(activity.getFragmentManager(), (ArrayList) gameCodesList, DIALOG_TAG);
                            }
                        }
                    });
        }

        // Posting moves the next queue pass out of this accept callback and onto a later pass of
        // the handler's looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                processQueue();
            }
        });
    }

    @Override
    public void onResume(final AppCompatActivity activity) {
        Logger.d("onResume");
        this.activity = activity;
        processQueue();
    }

    @Override
    public void onPause() {
        Logger.d("onPause");
        this.activity = null;
    }

    @Override
    public void showPendingMessages() {
        processQueue();
    }

    @Override
    public void setRegulationDialogPolicy(RegulationDialogPolicy regulationDialogPolicy) {
        this.regulationDialogPolicy = regulationDialogPolicy;

    }

    private void processQueue() {
        Logger.d("processQueue");
        // A notification is shown only while an activity is attached and resumed and no dialog
        // with DIALOG_TAG is already shown.
        if (activity == null || bonusNotificationQueue.isEmpty() || lobby.getCommonDialogs().isDialogShown(activity, DIALOG_TAG) ||
                !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        // peek rather than poll, so a notification blocked by the policy or the activity stays
        // first for the next pass.
        BonusNotification bonusNotification = bonusNotificationQueue.peek();

        if (canShowDialog(bonusNotification.canShowInGameBusyState())) {
            // A manual-close notification is shown but stays queued. Until
            // removeCurrentNotificationFromQueue drops it, any pass with no dialog showing shows
            // it again.
            if (!bonusNotification.isManualClose()) {
                bonusNotification = bonusNotificationQueue.poll();
            }
            if (activity instanceof FragmentActivity) {
                Logger.d("showBonusNotification getSupportFragmentManager");
                lobby.showBonusNotification(activity.getSupportFragmentManager(), bonusNotification, DIALOG_TAG);
            } else {
                Logger.d("showBonusNotification");
                lobby.showBonusNotification(activity.getFragmentManager(), bonusNotification, DIALOG_TAG);
            }
        }
    }

    private boolean canShowDialog(boolean fromGame) {
        // With no policy set, window-session dialogs are allowed and only the activity's check
        // applies.
        return (regulationDialogPolicy == null || regulationDialogPolicy.canShowWindowSessionDialogs()) && canShowBonusMessage(fromGame);
    }

    private boolean canShowBonusMessage(boolean fromGame) {
        // Activities that do not implement BonusListener always allow bonus messages.
        return !(activity instanceof IWindowSessionManager.BonusListener)
                || ((IWindowSessionManager.BonusListener) activity).canShowBonusMessage(fromGame);
    }

    @Override
    public void removeCurrentNotificationFromQueue() {
        Logger.d("removeCurrentNotificationFromQueue");
        // Drops the head, whichever notification it is. On an empty queue poll returns null and
        // nothing changes.
        bonusNotificationQueue.poll();
    }
}
