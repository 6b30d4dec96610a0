/*
 * Fetches pending UMS messages on login (login, bonus and alert types) or before logout (logout
 * and before-logout types), queues them, and shows them one at a time on the resumed activity.
 * Login state comes from UserService's login events, reduced to state changes. That subscription
 * is rebuilt on every network re-subscribe event. Each request clears the queue and bumps a
 * generation counter, so results from a superseded request are dropped on arrival. Results are
 * handled on the main looper. onResume and onAlertDialogClosed both trigger processQueue, which
 * shows the next message only when no dialog with the fragment tag is showing.
 */
package com.bralevo.middle.waitingmessages;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.bralevo.middle.Lobby;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.ums.UmsService;
import com.bralevo.middle.userservice.LoginState;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.commons.WaitingMessagesManager;
import com.bralevo.unified.commons.dialogs.CommonDialogs;
import com.bralevo.unified.commons.model.message.Message;
import com.bralevo.unified.commons.model.message.ToasterWaitingMessage;
import com.bralevo.unified.commons.model.message.WaitingMessage;
import com.bralevo.unified.commons.model.message.WaitingMessageType;
import com.bralevo.unified.utils.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * The manager requests waiting messages when user is logged in then display them in sequence one after another.
 *
 */

public final class WaitingMessagesManagerImpl implements WaitingMessagesManager {
    private static final String LOG_TAG = "WaitingMessagesManager";
    private static final String DOCTYPE_HTML = "DOCTYPE HTML PUBLIC";
    private static final String FM_TAG = "WaitingMessageFragment";
    /**
     * Types requested after the login state changes to LoggedIn.
     */
    private static final WaitingMessageType[] LOG_IN_MESSAGE_TYPES = new WaitingMessageType[]{WaitingMessageType.LOGIN, WaitingMessageType.BONUS, WaitingMessageType.ALERT};
    /**
     * Types requested by onBeforeLogout.
     */
    private static final WaitingMessageType[] LOG_OUT_MESSAGE_TYPES = new WaitingMessageType[]{WaitingMessageType.LOGOUT, WaitingMessageType.BEFORE_LOGOUT};
    /**
     * WaitingMessage.type value that selects the accept/decline bonus dialog. Every other type,
     * and a null type, uses the plain message dialog.
     */
    private static final String DIALOG_CONFIRMATION_BONUS = "bonusConfirmation";
    public static final String EXTRA_DIALOG_ID = "dialogId";
    public static final String EXTRA_WAITING_MESSAGE = "waitingMessage";

    private final UserService userService;
    private final Queue<Message> messageQueue;
    private final CommonDialogs commonDialogs;
    private Activity activity;
    private final UmsService umsService;
    private Disposable umsSubscription;
    private Disposable loginSubscription;
    /**
     * Identifies the newest request. A delivered result whose captured value differs from this
     * belongs to an older request and is discarded.
     */
    private volatile int requestGeneration;
    /**
     * new Handler() binds to the Looper of the thread that constructs the manager.
     */
    private final Handler handler = new Handler();

    public WaitingMessagesManagerImpl(Network network, UmsService umsService, UserService userService, Lobby lobby) {
        this.umsService = umsService;
        this.userService = userService;
        this.commonDialogs = lobby.getCommonDialogs();
        this.messageQueue = new LinkedList<>();

        // Also runs again on every network re-subscribe event, each time replacing the login-event
        // subscription.
        subscribe();

        // The event payload is ignored. Any re-subscribe event simply rebuilds the login
        // subscription.
        network.getReSubscribeEventObservable().subscribe(new Consumer<String>() {
            @Override
            public void accept(String obj) {
                subscribe();
            }
        });
    }

    @Override
    public void onResume(final Activity activity) {
        // Held until onPause. While it is null, incoming messages stay queued and are shown on the
        // next resume.
        this.activity = activity;
        processQueue();
    }

    @Override
    public void onPause() {
        activity = null;
    }

    /**
     * Processes the next queued message on a later main-thread pass.
     */
    @Override
    public void onAlertDialogClosed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                processQueue();
            }
        });
    }

    @Override
    public void onBeforeLogout() {
        requestWaitingMessages(false);
    }

    private void subscribe() {
        // Disposing the previous subscription leaves exactly one active. Otherwise every
        // re-subscribe would add a handler, and one login would request messages several times.
        if (loginSubscription != null && !loginSubscription.isDisposed()) {
            loginSubscription.dispose();
        }
        loginSubscription = userService.getLoginEventObservable()
                .map(loginEvent -> loginEvent.loginState)
                .distinctUntilChanged()
                .subscribe(loginState -> handleUserStateChange(loginState));
    }

    private void handleUserStateChange(LoginState loginState) {
        // Other states request nothing here. Logout messages are fetched through onBeforeLogout
        // instead.
        if (loginState == LoginState.LoggedIn) {
            requestWaitingMessages(true);
        }
    }

    private void requestWaitingMessages(final boolean isLoggedIn) {
        // Cancels any request still in flight. Clearing the queue drops messages from the previous
        // request that have not been shown yet.
        if(umsSubscription != null && !umsSubscription.isDisposed() ){
            umsSubscription.dispose();
        }
        messageQueue.clear();
        // Example: request A captures 1, then request B makes the counter 2. If A's result was
        // already posted, its check finds 1 != 2 and drops it.
        final int generation = ++requestGeneration;

        final WaitingMessageType[] types = isLoggedIn ? LOG_IN_MESSAGE_TYPES : LOG_OUT_MESSAGE_TYPES;

        umsSubscription = umsService.getWaitingMessages(types).subscribe(new Consumer<List<Message>>() {
            @Override
            public void accept(final List<Message> waitingMessages) {

                // The queue is a LinkedList with no synchronization, and dialogs are shown from
                // here, so both are handled only on the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != requestGeneration) {
                            return;
                        }
                        messageQueue.addAll(waitingMessages);
                        processQueue();
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Failures are only logged. The queue stays empty until the next request.
                Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                Logger.w(LOG_TAG, "Cannot get UMS pending messages", throwable);
            }
        });

    }

    private void processQueue() {
        if (activity == null || activity.isFinishing() || messageQueue.isEmpty() || commonDialogs.isDialogShown(activity, FM_TAG)) {
            return;
        }

        // poll removes the message before it is shown. A message that is neither type is dropped,
        // and the next one waits for another trigger.
        Message message = messageQueue.poll();

        if (message instanceof WaitingMessage) {
            processWaitingMessage((WaitingMessage) message);
        } else if(message instanceof ToasterWaitingMessage) {
            showToasterMessage((ToasterWaitingMessage)message);
        }
    }

    private void processWaitingMessage(WaitingMessage message) {
        // A switch on a null String throws NullPointerException, so a null type is routed to the
        // plain dialog before the switch.
        if (message.type == null) {
            showMessageDialog(message);
            return;
        }

        switch (message.type) {
            case DIALOG_CONFIRMATION_BONUS:
                showBonusAcceptableDialog(message);
                break;
            default:
                showMessageDialog(message);
        }
    }

    private void showToasterMessage(ToasterWaitingMessage toasterWaitingMessage) {
        commonDialogs.showToasterMessageDialog(activity, toasterWaitingMessage.getToasterWaitingMessages());
    }

    private void showMessageDialog(WaitingMessage message) {
        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_WAITING_MESSAGE, message);
        // HTML mode is used only when the text contains the doctype marker. A null text gives
        // plain mode.
        commonDialogs.builder().message(message.message)
                .requestId(5)
                .html(message.message != null && message.message.contains(DOCTYPE_HTML))
                .extras(extras)
                .tag(FM_TAG)
                .show(activity);
    }

    private void showBonusAcceptableDialog(WaitingMessage message) {
        Bundle extras = new Bundle();
        // The dialog id comes from the message id, so the accept or decline answer can be tied
        // back to this message.
        extras.putString(EXTRA_DIALOG_ID, message.id);
        extras.putParcelable(EXTRA_WAITING_MESSAGE, message);
        commonDialogs.showBonusMessageAcceptableDialog(activity, FM_TAG, message.message, extras);
    }
}
