/*
 * Starts a "Lobby" window session with the authentication service after each login and turns
 * incoming dialog messages into BonusNotification events. The constructor watches login events:
 * each one that differs from the one before publishes whether the user is logged in, and each
 * LoggedIn event starts a session. Once a session succeeds, the dialog handlers are registered,
 * and they are registered again on every resubscribe event from the network. The handleMessage
 * overloads convert each message type and push the result through openNotificationSubject, which
 * callers observe on the Android main thread. acceptDialog sends the user's answer back through
 * the same authentication service.
 */
package com.bralevo.middle.windowsession;

import com.bralevo.casino.common.types.game.response.WaitingDialogData;
import com.bralevo.casino.common.types.game.response.WaitingDialogMessageData;
import com.bralevo.casino.gateway.authentication.messages.AcceptDialogNotification;
import com.bralevo.casino.gateway.game.messages.DialogMessageResponse;
import com.bralevo.casino.gateway.game.messages.WaitingMessagesResponse;
import com.bralevo.core.client.api.IEventHandler;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.userservice.LoginEvent;
import com.bralevo.middle.userservice.LoginState;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.ums.client.authentication.proxy.api.IAuthenticationService;
import com.bralevo.ums.common.types.authentication.notification.NotifyActionOpenInfo;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_NotifyActionOpenNotification;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_StartWindowSessionErrorResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_StartWindowSessionResponse;
import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification;
import com.bralevo.unified.network.NCNetworkManager;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WindowSessionServiceImpl implements WindowSessionService {

    /**
     * Indexes into an AcceptDialogNotification parameter list: index 0 holds the message, index 2
     * the confirmation flag and index 3 the games flag. A flag value of 0 means confirmation and 1
     * means games. A list needs at least 4 entries so that index 3 exists.
     */
    private static final int MESSAGE_WITH_GAMES_POSITION = 3;
    private static final int MESSAGE_POSITION = 0;
    private static final int MESSAGE_CONFIRMATION_POSITION = 2;
    private static final int MESSAGE_CONFIRMATION = 0;
    private static final int MESSAGE_HAS_GAMES = 1;
    private static final int MESSAGE_WITH_GAMES_PARAMS_SIZE = 4;
    private final Network network;
    private final Repository repository;
    /**
     * Becomes true after the first successful window session, and the shown code never clears it.
     * Resubscribe events that arrive before then are ignored, so the handlers are never registered
     * before a session exists.
     */
    private boolean wasSubscribed;

    /**
     * A PublishSubject delivers each notification only to subscribers present when it is emitted.
     * A notification that arrives before anyone subscribes is lost, not replayed.
     */
    private PublishSubject<BonusNotification> openNotificationSubject = PublishSubject.create();
    private PublishSubject<Boolean> userStateSubject = PublishSubject.create();

    public WindowSessionServiceImpl(Network network,
                                    UserService userService,
                                    Repository repository) {
        this.network = network;
        this.repository = repository;

        // distinctUntilChanged drops a login event that equals the one before it, so a repeated
        // LoggedIn event does not start a second session.
        userService.getLoginEventObservable()
                .distinctUntilChanged()
                .doOnNext(new Consumer<LoginEvent>() {
                    @Override
                    public void accept(LoginEvent loginEvent) {
                        // Runs before the filter, so logouts and other states are reported as
                        // false, and only LoggedIn is reported as true.
                        userStateSubject.onNext(loginEvent.loginState == LoginState.LoggedIn);
                    }
                })
                .filter(getUserEventFilter(LoginState.LoggedIn))
                .flatMap(new Function<LoginEvent, Observable<WindowSessionData>>() {
                    @Override
                    public Observable<WindowSessionData> apply(LoginEvent loginEvent) {
                        // Swallowing the error lets the login stream survive a failed session
                        // start. Otherwise one error response would end this subscription, and
                        // later logins would never start a session.
                        return startWindowSession().toObservable()
                                .onErrorResumeNext(Observable.<WindowSessionData>empty());
                    }
                })
                .subscribe(new Consumer<WindowSessionData>() {
                    @Override
                    public void accept(WindowSessionData windowSessionData) {
                        // Reached only when the session start succeeded; failures were turned into
                        // an empty stream above.
                        wasSubscribed = true;
                        subscribe();
                    }
                });

        network.getReSubscribeEventObservable().subscribe(new Consumer<String>() {
            @Override
            public void accept(String event) {
                // Re-registers after a resubscribe event from the network, but only once a session
                // has succeeded at least once.
                if (wasSubscribed) {
                    subscribe();
                }
            }
        });
    }

    /**
     * Removing each handler before registering it keeps one registration per handler, even though
     * this runs after every successful login and every resubscribe. Without the removal, each call
     * could add another copy and every message would be handled several times.
     */
    private void subscribe() {
        network.getNetworkManager().removeHandler(acceptDialogNotificationIEventHandler, AcceptDialogNotification.class);
        network.getNetworkManager().removeHandler(dialogMessageResponseIEventHandler, DialogMessageResponse.class);

        network.getNetworkManager().registerEventHandler(acceptDialogNotificationIEventHandler, AcceptDialogNotification.class);
        network.getNetworkManager().registerEventHandler(dialogMessageResponseIEventHandler, DialogMessageResponse.class);
    }

    private Predicate<LoginEvent> getUserEventFilter(final LoginState loginState) {
        return new Predicate<LoginEvent>() {
            @Override
            public boolean test(LoginEvent loginEvent) {
                return loginEvent.loginState == loginState;
            }
        };
    }

    private IEventHandler<UMSGW_NotifyActionOpenNotification> actionOpenNotificationIEventHandle = new IEventHandler<UMSGW_NotifyActionOpenNotification>() {
        @Override
        public void onEvent(UMSGW_NotifyActionOpenNotification alertNotification) {
            Logger.i("UMSGW_NotifyActionOpenNotification: " + alertNotification.toString());
        }
    };

    /**
     * Logs each accept-dialog notification and hands it to the parameter-parsing overload of
     * handleMessage.
     */
    private IEventHandler<AcceptDialogNotification> acceptDialogNotificationIEventHandler = new IEventHandler<AcceptDialogNotification>() {
        @Override
        public void onEvent(AcceptDialogNotification alertNotification) {
            Logger.i("AcceptDialogNotification: " + alertNotification.toString());
            handleMessage(alertNotification);
        }
    };

    /**
     * Logs each dialog message response and hands it to handleMessage, which emits it as a
     * non-confirmation notification.
     */
    private IEventHandler<DialogMessageResponse> dialogMessageResponseIEventHandler = new IEventHandler<DialogMessageResponse>() {
        @Override
        public void onEvent(DialogMessageResponse alertNotification) {
            Logger.i("DialogMessageResponse: " + alertNotification.toString());
            handleMessage(alertNotification);
        }
    };

    private IEventHandler<WaitingMessagesResponse> waitingMessagesResponseIEventHandler = new IEventHandler<WaitingMessagesResponse>() {
        @Override
        public void onEvent(WaitingMessagesResponse responseMessage) {
            if (responseMessage.getData() != null) {
                for (WaitingDialogData w : responseMessage.getData().getWaitingDialogs()) {
                    handleMessage(w);
                }

                for (WaitingDialogMessageData w : responseMessage.getData().getWaitingDialogMessages()) {
                    handleMessage(w);
                }
            }
        }
    };

    /**
     * With no network manager or no connection, the answer is dropped, not queued. The dialog id
     * is read from the notification the user answered.
     */
    @Override
    public void acceptDialog(boolean accept, WindowSessionNotification dialog) {
        NCNetworkManager networkManager = network.getNetworkManager();

        if (networkManager != null && networkManager.hasConnection()) {

            IAuthenticationService authenticationService = networkManager.getServiceImplementation(IAuthenticationService.class);

            authenticationService.submitDialog(accept, dialog.getDialogId());
        }
    }

    @Override
    public Observable<Boolean> getUserStateObservable() {
        return userStateSubject;
    }

    /**
     * Registers both the success and the error handler before sending the request, so a fast reply
     * cannot arrive unhandled. On success it emits the locally built session data, not anything
     * read from the response. On error it wraps the response data's text in a
     * WindowSessionException.
     */
    private Single<WindowSessionData> startWindowSession() {
        return Single.create(new SingleOnSubscribe<WindowSessionData>() {
            @Override
            public void subscribe(final SingleEmitter<WindowSessionData> singleSubscriber) {
                final NCNetworkManager networkManager = network.getNetworkManager();

                if (networkManager != null && networkManager.hasConnection()) {
                    IAuthenticationService authenticationService = networkManager.getServiceImplementation(IAuthenticationService.class);

                    final WindowSessionData windowSessionData = createWindowSessionData();
                    networkManager.registerEventHandler(new IEventHandler<UMSGW_StartWindowSessionResponse>() {
                        @Override
                        public void onEvent(UMSGW_StartWindowSessionResponse startWindowSessionResponse) {
                            // Clearing the handlers for both result types makes the handlers fire
                            // once per request.
                            networkManager.clearMessageHandlers(UMSGW_StartWindowSessionResponse.class);
                            networkManager.clearMessageHandlers(UMSGW_StartWindowSessionErrorResponse.class);
                            singleSubscriber.onSuccess(windowSessionData);
                        }
                    }, UMSGW_StartWindowSessionResponse.class);

                    networkManager.registerEventHandler(new IEventHandler<UMSGW_StartWindowSessionErrorResponse>() {
                        @Override
                        public void onEvent(UMSGW_StartWindowSessionErrorResponse startWindowSessionErrorResponse) {
                            networkManager.clearMessageHandlers(UMSGW_StartWindowSessionErrorResponse.class);
                            networkManager.clearMessageHandlers(UMSGW_StartWindowSessionResponse.class);
                            singleSubscriber.onError(new WindowSessionException(startWindowSessionErrorResponse.getData().toString()));
                        }
                    }, UMSGW_StartWindowSessionErrorResponse.class);

                    // Sends every field of the built data. Fields the builder was not given go out
                    // as the builder leaves them.
                    authenticationService.startWindowSession(windowSessionData.getSessionId(), windowSessionData.getName(), windowSessionData.getGameType(), windowSessionData.getSubBalanceTypes(), windowSessionData.getSubActionTypes(), windowSessionData.getSubRequestedPlayerData(), windowSessionData.getSubBonusEvents());
                }
            }
        });
    }

    @Override
    public Observable<BonusNotification> getBonusNotificationObservable() {
        // Subscribers receive notifications on the Android main thread, whichever thread the
        // network handler emitted them on.
        return openNotificationSubject.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each call makes a new random session id, so every login starts a distinct session. Each
     * session is named "Lobby" and subscribes to the single action type "bonus:2".
     */
    private WindowSessionData createWindowSessionData() {
        return new WindowSessionData.Builder()
                .setSessionId(UUID.randomUUID().toString())
                .setName("Lobby")
                .setSubActionTypes(Collections.<String>singletonList("bonus:2"))
                .setSubBalanceTypes(getBalanceTypes())
                .createData();
    }

    /**
     * Builds the balance list as "casino_gaming_balance" followed by the keys of the regulation
     * config's balance map. For example, a map with keys a and b gives [casino_gaming_balance, a,
     * b] in the map's key order. A null map gives the fixed entry alone. Duplicates are not
     * removed.
     */
    private List<String> getBalanceTypes() {
        Map<String, String> configBalances = repository.getRegulationConfig().getBalances();
        List<String> balances = new ArrayList<>();
        balances.add("casino_gaming_balance");
        if (configBalances != null) {
            balances.addAll(configBalances.keySet());
        }
        return balances;
    }

    /**
     * Always emitted as a non-confirmation. The fourth constructor argument is true only on this
     * path, and the dialog's own params are passed along.
     */
    private void handleMessage(DialogMessageResponse messageResponse) {
        if (messageResponse != null && messageResponse.getData() != null) {

            String message = messageResponse.getData().getMessage();
            String dialogId = messageResponse.getData().getDialogId();
            openNotificationSubject.onNext(new BonusNotification(dialogId, false, message, true, messageResponse.getData().getParams()));
        }
    }

    private void handleMessage(AcceptDialogNotification messageResponse) {
        // Lists shorter than MESSAGE_WITH_GAMES_PARAMS_SIZE are dropped silently, and no
        // notification is emitted for them.
        if (messageResponse != null
                && messageResponse.getData() != null
                && messageResponse.getData().getParameters() != null
                && messageResponse.getData().getParameters().size() >= MESSAGE_WITH_GAMES_PARAMS_SIZE) {

            List<String> parameters = messageResponse.getData().getParameters();
            String message = parameters.get(MESSAGE_POSITION);
            boolean isConfirmation = false;
            boolean hasGames = false;
            try {
                // For example, parameters ["Won", x, "0", "1"] give message "Won", isConfirmation
                // true and hasGames true, while ["Won", x, "1", "0"] give false for both.
                if (Integer.parseInt(parameters.get(MESSAGE_CONFIRMATION_POSITION)) == MESSAGE_CONFIRMATION) {
                    isConfirmation = true;
                } else {
                    isConfirmation = false;
                }
                if (Integer.parseInt(parameters.get(MESSAGE_WITH_GAMES_POSITION)) == MESSAGE_HAS_GAMES) {
                    hasGames = true;
                } else {
                    hasGames = false;
                }
            } catch (Exception e) {
                // A non-numeric flag is only logged, and the notification is still emitted. A flag
                // set before the failure keeps its value: index 2 "0" with index 3 "abc" yields
                // confirmation true and games false, and index 2 "abc" leaves both false.
                Logger.e(e);
            }
            String dialogId = messageResponse.getData().getDialogID();

            // Passes the full parameter list, including the flag entries, not just the message.
            BonusNotification bonusNotification = new BonusNotification(dialogId, isConfirmation, message,
                    messageResponse.getData().getParameters());
            bonusNotification.setHasGames(hasGames);
            openNotificationSubject.onNext(bonusNotification);
        }
    }

    private void handleMessage(WaitingDialogData messageResponse) {
        // The message sits at index 1 here, unlike index 0 for accept notifications, so at least
        // two extra params are required. These dialogs are always emitted as confirmations.
        if (messageResponse != null && messageResponse.getExtraParams() != null && messageResponse.getExtraParams().size() > 1) {
            String message = messageResponse.getExtraParams().get(1);
            String dialogId = messageResponse.getDialogId();
            openNotificationSubject.onNext(new BonusNotification(dialogId, true, message, messageResponse.getExtraParams()));
        }
    }

    private void handleMessage(WaitingDialogMessageData messageResponse) {
        if (messageResponse != null) {
            // Uses the message id as the dialog id and an empty parameter list, and marks the
            // notification as not a confirmation.
            openNotificationSubject.onNext(new BonusNotification(messageResponse.getMessageId(), false,
                    messageResponse.getMessage(), new ArrayList<String>()));
        }
    }

    private void handleMessage(NotifyActionOpenInfo messageResponse) {
        if (messageResponse != null && messageResponse.getAction() != null) {
            if (messageResponse.getAction().getBonusNotificationInfo() != null) {
                String message = messageResponse.getAction().getBonusNotificationInfo().getMessage();
                String dialogId = messageResponse.getAction().getBonusNotificationInfo().getDialogId();
                openNotificationSubject.onNext(new BonusNotification(dialogId, true, message, new ArrayList<String>()));
            }

            if (messageResponse.getAction().getBonusNoConfirmationNotificationInfo() != null) {
                String message = messageResponse.getAction().getBonusNoConfirmationNotificationInfo().getMessage();
                String dialogId = messageResponse.getAction().getBonusNoConfirmationNotificationInfo().getDialogId();
                openNotificationSubject.onNext(new BonusNotification(dialogId, false, message, new ArrayList<String>()));
            }
        }
    }
}
