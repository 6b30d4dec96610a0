/*
 * Wraps request and reply messaging with the user-management and game gateways in RxJava Single,
 * Completable and Observable types. It covers login, terms acceptance, logout, temporary tokens,
 * server time, waiting messages, bonus details, player info and username recovery. Most calls take
 * the current NCNetworkManager, register an IEventHandler for each reply class they expect, and
 * then send the request. The first handler to fire clears those registrations and ends the
 * emitter. Login results are copied into the caller's LoginCredentials, and later token and
 * advisor calls need a UMS token already stored in the repository's credentials.
 */
package com.bralevo.middle.ums;

import android.text.TextUtils;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.bralevo.casino.client.game.proxy.api.IGameService;
import com.bralevo.casino.common.types.game.response.WaitingAlertData;
import com.bralevo.casino.common.types.game.response.WaitingDialogData;
import com.bralevo.casino.common.types.game.response.WaitingDialogMessageData;
import com.bralevo.casino.common.types.game.response.WaitingLoginData;
import com.bralevo.casino.common.types.game.response.WaitingMessagesInfo;
import com.bralevo.casino.common.types.game.response.WaitingToasterData;
import com.bralevo.casino.gateway.authentication.messages.AcceptDialogRequest;
import com.bralevo.casino.gateway.game.messages.BonusDetailResponse;
import com.bralevo.casino.gateway.game.messages.ExtendedGameAdvisorResponse;
import com.bralevo.casino.gateway.game.messages.WaitingMessagesErrorResponse;
import com.bralevo.casino.gateway.game.messages.WaitingMessagesResponse;
import com.bralevo.casino.gateway.game.messages.common.ServerTimeRequest;
import com.bralevo.casino.gateway.game.messages.common.ServerTimeResponse;
import com.bralevo.core.client.api.IEventHandler;
import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.model.config.TokenInfo;
import com.bralevo.middle.model.gameadvisor.GameAdvisorData;
import com.bralevo.middle.model.user.LastLoginInfo;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.network.NetworkConfiguration;
import com.bralevo.middle.settings.Settings;
import com.bralevo.middle.ums.message.GetPlayerInfoErrorResponse;
import com.bralevo.middle.ums.message.GetPlayerInfoRequest;
import com.bralevo.middle.ums.message.GetPlayerInfoResponse;
import com.bralevo.middle.ums.message.LiveServerTimeRequestMessage;
import com.bralevo.middle.ums.message.data.GetPlayerInfoData;
import com.bralevo.middle.ums.message.data.PlayerInfo;
import com.bralevo.middle.userservice.CredentialPolicy;
import com.bralevo.middle.userservice.SessionToken;
import com.bralevo.middle.userservice.login.TermsAndConditionsException;
import com.bralevo.system.gateway.security.authentication.ILoginService;
import com.bralevo.ums.client.authentication.proxy.api.IAuthenticationService;
import com.bralevo.ums.client.sso.proxy.api.ISSOService;
import com.bralevo.ums.common.types.authentication.response.GetPlayerLoginInfoInfo;
import com.bralevo.ums.common.types.authentication.response.LoginResponseInfo;
import com.bralevo.ums.common.types.authentication.response.TermsAndCondsNotificationInfo;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_ForgotUsernameErrorResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_ForgotUsernameResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetPlayerLoginInfoErrorResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetPlayerLoginInfoResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_LogoutErrorResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_LogoutResponse;
import com.bralevo.core.client.ums.messages.UMSGW_UMSLoginErrorResponse;
import com.bralevo.core.client.ums.messages.UMSGW_UMSLoginResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_UMSTermsAndCondsNotification;
import com.bralevo.ums.gateway.sso.messages.UMSGW_GetTemporaryAuthenticationTokenErrorResponse;
import com.bralevo.ums.gateway.sso.messages.UMSGW_GetTemporaryAuthenticationTokenResponse;
import com.bralevo.unified.commons.model.LoginCredentials;
import com.bralevo.unified.commons.model.message.Message;
import com.bralevo.unified.commons.model.message.ToasterWaitingMessage;
import com.bralevo.unified.commons.model.message.WaitingMessage;
import com.bralevo.unified.commons.model.message.WaitingMessageType;
import com.bralevo.unified.network.NCNetworkManager;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class UmsService {

    /**
     * getLive2Token sends this service type in place of the one held by the "Live" TokenInfo,
     * which it uses only for its system id.
     */
    private static final String GAME_PLAY_SYSTEM_TYPE = "GamePlay";
    /**
     * getCashierTempToken uses this key to look up the cashier TokenInfo, which holds the system
     * id and service type, in the licensee environment config.
     */
    private static final String CASHIER_SYSTEM_TYPE = "Cashier";

    public static final String LAST_LOGIN_KEY = "lastLoginDate";
    /**
     * getPlayerLoginInfo sends this value as the only entry of its requested list, built with
     * Arrays.asList.
     */
    public static final int LAST_LOGIN_INDEX = 10;
    /**
     * These constants set how getWaitingMessages reads a dialog's extraParams list. Entry
     * MESSAGE_INDEX (1) is the message text. Entry WITH_GAMES_KEY_INDEX (2) must parse to
     * WITH_GAMES_KEY (2), and only then does entry WITH_GAMES_VALUE_INDEX (3) parsing to
     * WITH_GAMES (1) set the with-games flag.
     */
    private static final  int WITH_GAMES = 1;
    private static final int WITH_GAMES_KEY = 2;
    private static final int WITH_GAMES_VALUE_INDEX = 3;
    private static final int WITH_GAMES_KEY_INDEX = 2;
    private static final int MESSAGE_INDEX = 1;

    private Network network;
    private Repository repository;
    private CredentialPolicy credentialPolicy;
    private Settings settings;
    /**
     * Emits the user name and previous login time after each successful temporary-token login. A
     * PublishSubject keeps no history, so a subscriber sees only logins that complete after it
     * subscribed.
     */
    private PublishSubject<LastLoginInfo> lastLoginObservable = PublishSubject.create();
    /**
     * Shared by every time-parsing path in this class. No time zone is set on it, so text is read
     * in the JVM default time zone.
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);

    /**
     * The CredentialPolicy is built here rather than passed in. It converts user names and
     * passwords before they are sent and derives the stored user hash id.
     */
    public UmsService(Network network, Repository repository, Settings settings) {
        this.network = network;
        this.repository = repository;
        this.settings = settings;
        this.credentialPolicy = new CredentialPolicy();
    }

    /**
     * Sends a logout request and drops the reply payload, so the Completable reports only success
     * or the error from logoutSingle. With no network manager it fails with
     * UmsNoConnectionException.
     */
    public Completable logout() {
        return logoutSingle(network.getNetworkManager())
                .toCompletable();
    }

    /**
     * Deferral means the network manager is fetched and the login request built only on
     * subscription, so each subscription uses the manager current at that moment and sends a fresh
     * request. On success the passed credentials receive the server's user name, UMS token and
     * currency id. A terms-and-conditions notification arrives as a TermsAndConditionsException
     * instead.
     */
    public Completable loginWithPassword(LoginCredentials credentials) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public Completable call() {
                return saveSessionTokenData(
                        credentials,
                        loginWithPassword(network.getNetworkManager(), credentials.getLoginName(), credentials.getPassword()));
            }
        });
    }

    /**
     * Sends acceptance of the given terms version. The server answers with the same login reply
     * class, so the same session-token fields are copied into the credentials as after a normal
     * login. The TermsAndConditionsException from a login attempt carries a version reference of
     * the kind passed here.
     */
    public Completable acceptTermsAndConditions(LoginCredentials credentials, String versionReference) {
        return Completable.defer(new Callable<Completable>() {
            @Override
            public Completable call() {
                return saveSessionTokenData(credentials,
                        acceptTermsAndConditions(network.getNetworkManager(), versionReference));
            }
        });
    }

    /**
     * Logs in with the credentials' UMS auth token instead of a password, deferred in the same way
     * as the password login. This is the only login path that also publishes to
     * getLastLoginObservable.
     */
    public Completable loginWithTempToken(LoginCredentials credentials) {
        return Completable.defer(new Callable<Completable>() {
            @Override
            public Completable call() {
                return saveSessionTokenData(credentials,
                        loginWithTempToken(network.getNetworkManager(), credentials.getLoginName(), credentials.getUmsAuthToken()));
            }
        });
    }

    /**
     * Runs the same deferred flow for a token from an external system. Unlike the password and
     * temporary-token logins, the user name is sent without CredentialPolicy conversion.
     */
    public Completable loginByExternalToken(LoginCredentials credentials, String externalToken) {
        return Completable.defer(() -> saveSessionTokenData(credentials,
                loginByExternalToken(network.getNetworkManager(), credentials.getLoginName(), externalToken)));
    }

    /**
     * Copies the user name, session token and currency id from the login reply into the caller's
     * credentials object, changing it in place. Any error from the login Single, including the
     * terms notification, passes through unchanged and leaves the credentials untouched.
     */
    private Completable saveSessionTokenData(LoginCredentials credentials, Single<SessionToken> getSessionToken) {
        return getSessionToken.flatMapCompletable(new Function<SessionToken, Completable>() {
            @Override
            public Completable apply(SessionToken sessionToken) {
                credentials.setUserName(sessionToken.getUserName());
                credentials.setUmsToken(sessionToken.getToken());
                credentials.setCurrencyId(sessionToken.getCurrencyId());
                // The copy is synchronous, so the Completable finishes as soon as the fields are
                // set.
                return Completable.complete();
            }
        });
    }

    /**
     * Fetches a temporary token for the Casino system and stores it as the casino auth token on
     * the given credentials. The credentials must already hold a UMS token, so this belongs after
     * one of the login calls has completed.
     */
    public Completable getAuthToken(LoginCredentials credentials) {
        return Completable.defer(new Callable<Completable>() {
            @Override
            public Completable call() {
                return getLoginTempToken(credentials).flatMapCompletable(
                        new Function<String, Completable>() {
                            @Override
                            public Completable apply(String token) {
                                credentials.setCasinoAuthToken(token);
                                return Completable.complete();
                            }
                        });
            }
        });
    }

    /**
     * Reads the Casino TokenInfo for system id and service type. It uses the UMS token and login
     * name of the passed credentials, not those held in the repository, and real mode is passed as
     * 1.
     */
    private Single<String> getLoginTempToken(LoginCredentials credentials) {
        TokenInfo tokenInfo = repository.getLicenseeEnvironmentConfig().getTokenInfo("Casino");

        return getTempToken(tokenInfo.getSystemId(), tokenInfo.getServiceType(),
                credentials.getUmsToken(),
                repository.getLicenseeEnvironmentConfig().getCasinoName(),
                credentials.getLoginName(), 1);
    }

    /**
     * Unlike the casino token, this reads the UMS token and login name from the credentials held
     * in the repository, so those must be set before it is called.
     */
    public Single<String> getCashierTempToken() {
        TokenInfo tokenInfo = repository.getLicenseeEnvironmentConfig().getTokenInfo(CASHIER_SYSTEM_TYPE);

        return getTempToken(tokenInfo.getSystemId(), tokenInfo.getServiceType(),
                repository.getUserInfo().getLoginCredentials().getUmsToken(),
                repository.getLicenseeEnvironmentConfig().getCasinoName(),
                repository.getUserInfo().getLoginCredentials().getLoginName(), 1);
    }

    /**
     * Takes the Live system id from the network configuration rather than the licensee config, and
     * sends the GamePlay service type whatever that TokenInfo holds.
     */
    public Single<String> getLive2Token() {
        TokenInfo tokenInfo = network.getNetworkConfiguration().getTokenInfo("Live");
        return getTempToken(tokenInfo.getSystemId(), GAME_PLAY_SYSTEM_TYPE,
                repository.getUserInfo().getLoginCredentials().getUmsToken(),
                repository.getLicenseeEnvironmentConfig().getCasinoName(),
                repository.getUserInfo().getLoginCredentials().getLoginName(), 1);
    }


    /**
     * Each subscription registers handlers for both server-time reply classes, then writes a
     * LiveServerTimeRequestMessage and parses the reply's time string with TIME_FORMAT. With no
     * connected manager the Single fails with UmsNoConnectionException and nothing is sent.
     */
    public Single<Date> getLiveServerTime() {
        return Single.create(subscriber -> {
            NCNetworkManager networkManager = network.getNetworkManager();
            if (networkManager != null && networkManager.hasConnection()) {
                networkManager.registerEventHandler(responseMessage -> {
                    networkManager.clearMessageHandlers(ServerTimeResponse.class);
                    // Written in full because its simple name clashes with the imported
                    // ServerTimeResponse.
                    networkManager.clearMessageHandlers(com.bralevo.system.gateway.security.authentication.messages.ServerTimeResponse.class);
                    Date date = null;
                    try {
                        // A missing or malformed time string lands in the catch and becomes
                        // onError. After that the emitter reports itself disposed, so the
                        // isDisposed check below stops onSuccess from firing with a null date.
                        date = TIME_FORMAT.parse(responseMessage.getServerTimeInfo().getTime());
                    } catch (Exception e) {
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(e);
                        }
                    }
                    if (!subscriber.isDisposed()) {
                        subscriber.onSuccess(date);
                    }
                }, ServerTimeResponse.class);

                // The server time reply can come back as either of two ServerTimeResponse classes
                // from different packages, so a handler is registered for each. Each handler
                // clears both classes, so neither stays registered.
                networkManager.registerEventHandler(responseMessage -> {
                    networkManager.clearMessageHandlers(ServerTimeResponse.class);
                    networkManager.clearMessageHandlers(com.bralevo.system.gateway.security.authentication.messages.ServerTimeResponse.class);
                    Date date = null;
                    try {
                        date = TIME_FORMAT.parse(responseMessage.getServerTimeInfo().getTime());
                    } catch (Exception e) {
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(e);
                        }
                    }
                    if (!subscriber.isDisposed()) {
                        subscriber.onSuccess(date);
                    }
                }, com.bralevo.system.gateway.security.authentication.messages.ServerTimeResponse.class);

                // The request is written only after both handlers are registered, so a fast reply
                // cannot arrive with no handler waiting.
                networkManager.getConnector().write(new LiveServerTimeRequestMessage());
            } else if (!subscriber.isDisposed()) {
                // No handler has been registered on this path, so there is nothing to clear.
                subscriber.onError(new UmsNoConnectionException());
            }
        });
    }

    /**
     * Returns device time minus server time in milliseconds. If the device reads 12:00:05 when the
     * server reports 12:00:00, the result is 5000, and it is negative when the device clock is
     * behind. The request runs on the io scheduler and the result is delivered on the Android main
     * thread.
     */
    public Single<Long> getServerTimeOffset() {
        return getLiveServerTime()
                .map(new Function<Date, Long>() {
                    @Override
                    public Long apply(Date date) {
                        return (new Date().getTime() - date.getTime());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Measures how far the server's current time is from the recorded login time, as an unsigned
     * count of milliseconds.
     */
    public Single<Long> getServerTimeLoginOffset() {

        return getLiveServerTime()
                .map(serverTimeDate -> {

                    String loginTime = repository.getUserInfo().getLoginCredentials().getLoginTime();
                    // The login time comes from the repository credentials first and falls back to
                    // the saved login timer. When both are empty, the IllegalArgumentException
                    // thrown inside map reaches the subscriber as onError.
                    if (TextUtils.isEmpty(loginTime)) {
                        if (TextUtils.isEmpty(settings.getLoginTimer())) {
                            throw new IllegalArgumentException("Login time should not be empty");
                        } else {
                            loginTime = settings.getLoginTimer();
                        }
                    }

                    long loginDate = 0;
                    long serverDate = 0;
                    try {
                        // If the login time does not fit the yyyy-MM-dd HH:mm:ss pattern, the
                        // ParseException is only logged. Both values stay 0 and the result is 0.
                        loginDate = TIME_FORMAT.parse(loginTime).getTime();
                        serverDate = serverTimeDate.getTime();
                    } catch (ParseException e) {
                        Logger.e(e);
                    }

                    // Math.abs makes the order of the two times irrelevant: a login at 10:00:00
                    // and a server time of 10:15:00 on the same day give 900000.
                    return Math.abs(loginDate - serverDate);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Follows the same pattern as getLiveServerTime, but sends the common ServerTimeRequest and
     * waits for one reply class, so only one handler is registered and cleared.
     */
    private Single<Date> getServerTime(){
        return Single.create(subscriber -> {
            final NCNetworkManager networkManager = network.getNetworkManager();
            if(networkManager != null && networkManager.hasConnection()) {
                IEventHandler<ServerTimeResponse> handler = timeResponseMessage -> {
                    networkManager.clearMessageHandlers(ServerTimeResponse.class);
                    Date date = null;
                    try {
                        date = TIME_FORMAT.parse(timeResponseMessage.getServerTimeInfo().getTime());
                    }catch (Exception e){
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(e);
                        }
                    }
                    if (!subscriber.isDisposed()) {
                        subscriber.onSuccess(date);
                    }
                };
                networkManager.registerEventHandler(handler, ServerTimeResponse.class);
                // Written after registration so the reply finds the handler. A parse failure is
                // reported through onError, as in getLiveServerTime.
                networkManager.getConnector().write(new ServerTimeRequest());
            }else {
                if(!subscriber.isDisposed()) {
                    subscriber.onError(new UmsNoConnectionException());
                }
            }
        });
    }

    /**
     * Requests advisor data for a game and turns the JSON advisor-tabs string in the reply into
     * GameAdvisorData with Gson. It fails with UmsNoConnectionException when there is no
     * connection. When the repository credentials have no UMS token, it fails with
     * UmsNotAuthorizedException and sends nothing.
     */
    public Single<GameAdvisorData> getGameAdvisorData(String gameId){
        return Single.create(subscriber -> {
            final NCNetworkManager networkManager = network.getNetworkManager();
            if(networkManager !=null && networkManager.hasConnection()) {
                // Asks for authToken - if it's null then there's no active session
                if (repository.getUserInfo().getLoginCredentials().getUmsToken() == null) {
                    subscriber.onError(new UmsNotAuthorizedException());
                }
                else {
                    // The game service proxy comes from the same manager that will deliver the
                    // ExtendedGameAdvisorResponse.
                    final IGameService gameService = networkManager.getServiceImplementation(IGameService.class);

                    final IEventHandler<ExtendedGameAdvisorResponse> handler = new IEventHandler<ExtendedGameAdvisorResponse>() {
                        @Override
                        public void onEvent(ExtendedGameAdvisorResponse ExtendedGameAdvisorResponse) {
                            // The registration is cleared before parsing, so each subscription
                            // consumes only the first advisor reply.
                            networkManager.clearMessageHandlers(ExtendedGameAdvisorResponse.class);

                            Gson gson = new Gson();
                            try {
                                // The raw advisor-tabs string goes to Gson unchanged. A
                                // JsonParseException from malformed tab data becomes onError.
                                String advisorString = ExtendedGameAdvisorResponse.getData().getAdvisorTabs();
                                subscriber.onSuccess(gson.fromJson(advisorString, GameAdvisorData.class));
                            } catch (JsonParseException jsonParseException) {
                                subscriber.onError(jsonParseException);
                            }
                        }
                    };

                    networkManager.registerEventHandler(handler, ExtendedGameAdvisorResponse.class);

                    // Sent only after the handler is registered. The UMS token read here is the
                    // one checked above.
                    gameService.extendedGameAdvisor(repository.getUserInfo().getLoginCredentials().getUmsToken(), 0L, gameId);
                }
            }else {
                subscriber.onError(new UmsNoConnectionException());
            }
        });
    }


    /**
     * @param messageTypes blank or fill. If blank all types of message will be returned
     * @return list of messages
     */
    public Single<List<Message>> getWaitingMessages(WaitingMessageType... messageTypes) {
        // Gathers several kinds of pending server messages into one flat list. Login, alert and
        // dialog-message entries map straight to WaitingMessage, and dialogs need at least two
        // extraParams entries and may carry a with-games flag. Toaster JSON strings are collected
        // into one ToasterWaitingMessage that ends the list. An error reply, or a reply with no
        // data, fails the Single with WaitingMessagesException.
        return Single.create(subscriber -> {
            final NCNetworkManager networkManager = network.getNetworkManager();
            if (networkManager != null && networkManager.hasConnection()) {
                // The success and error handlers both clear both reply classes, so whichever reply
                // arrives first ends the exchange. The disposal check comes after clearing, so a
                // cancelled subscription still leaves no handlers behind.
                IEventHandler<WaitingMessagesResponse> handler = waitingMessagesResponse -> {
                    networkManager.clearMessageHandlers(WaitingMessagesResponse.class);
                    networkManager.clearMessageHandlers(WaitingMessagesErrorResponse.class);
                    if (subscriber.isDisposed()) {
                        return;
                    }
                    WaitingMessagesInfo messagesInfo = waitingMessagesResponse.getData();
                    if (messagesInfo != null) {
                        List<Message> messages = new ArrayList<>();
                        // The result keeps a fixed order: logins, alerts, dialog messages,
                        // dialogs, then the toaster entry. A null sublist is skipped rather than
                        // treated as an error.
                        List<WaitingLoginData> waitingLogins = messagesInfo.getWaitingLogins();
                        if (waitingLogins != null) {
                            for(WaitingLoginData waitingLogin : waitingLogins) {
                                messages.add(new WaitingMessage(waitingLogin.getTemplateId(), waitingLogin.getMessage(), waitingLogin.getType()));
                            }
                        }
                        List<WaitingAlertData> waitingAlerts = messagesInfo.getWaitingAlerts();
                        if (waitingAlerts != null) {
                            for (WaitingAlertData waitingAlert : waitingAlerts) {
                                messages.add(new WaitingMessage(waitingAlert.getMessageId(), waitingAlert.getMessage(), waitingAlert.getDisplayType()));
                            }
                        }
                        List<WaitingDialogMessageData> waitingDialogMessages = messagesInfo.getWaitingDialogMessages();
                        if (waitingDialogMessages != null) {
                            for (WaitingDialogMessageData messageData : waitingDialogMessages) {
                                messages.add(new WaitingMessage(messageData.getMessageId(), messageData.getMessage(), messageData.getDisplayType()));
                            }
                        }
                        List<WaitingDialogData> waitingDialogs = messagesInfo.getWaitingDialogs();
                        if (waitingDialogs != null) {
                            for (WaitingDialogData dialogData : waitingDialogs) {
                                // A dialog whose extraParams is null or has fewer than two entries
                                // is dropped entirely.
                                if (dialogData.getExtraParams() != null && dialogData.getExtraParams().size() > MESSAGE_INDEX) {
                                    String dialogId = dialogData.getDialogId();
                                    String messageText = dialogData.getExtraParams().get(MESSAGE_INDEX);
                                    boolean withGamesValue = false;
                                    try {
                                        // Missing entries or non-numeric text make get or parseInt
                                        // throw; the exception is logged and the flag stays false.
                                        // For example, ["x", "Hello", "2", "1"] gives text Hello
                                        // with the flag true. ["x", "Hello", "3", "1"] leaves it
                                        // false because the key is not 2, and ["x", "Hello", "2"]
                                        // throws at index 3 and also leaves it false.
                                        int withGamesKey = Integer.parseInt(dialogData.getExtraParams().get(WITH_GAMES_KEY_INDEX));
                                        if (withGamesKey == WITH_GAMES_KEY) {
                                            int withGamesInt = Integer.parseInt(dialogData.getExtraParams().get(WITH_GAMES_VALUE_INDEX));
                                            if (withGamesInt == WITH_GAMES) {
                                                withGamesValue = true;
                                            } else {
                                                withGamesValue = false;
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.e(e);
                                    }
                                    messages.add(new WaitingMessage(dialogId, messageText, dialogData.getDialogType(), withGamesValue));
                                }
                            }
                        }

                        List<WaitingToasterData> waitingToasters = messagesInfo.getWaitingToasterMessages();
                        ArrayList<String> waitingStringToaster = new ArrayList<>();
                        if (waitingToasters != null) {
                            for(WaitingToasterData waitingToaster : waitingToasters) {
                                waitingStringToaster.add(waitingToaster.getToasterInfoJson());
                            }
                        }

                        // A ToasterWaitingMessage is added even when there are no toasters, so a
                        // successful result always holds at least this one entry.
                        messages.add(new ToasterWaitingMessage(waitingStringToaster));

                        subscriber.onSuccess(messages);
                    } else {
                        // A success reply whose data is null is reported as a
                        // WaitingMessagesException with no error code.
                        subscriber.onError(new WaitingMessagesException());
                    }
                };
                networkManager.registerEventHandler(handler, WaitingMessagesResponse.class);

                // Carries the server's error code into the WaitingMessagesException. The emitter
                // is checked for disposal only after both registrations are cleared.
                IEventHandler<WaitingMessagesErrorResponse> errorHandler = waitingMessagesErrorResponse -> {
                    networkManager.clearMessageHandlers(WaitingMessagesResponse.class);
                    networkManager.clearMessageHandlers(WaitingMessagesErrorResponse.class);
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(new WaitingMessagesException(waitingMessagesErrorResponse.getData().getErrorCode()));
                    }
                };
                networkManager.registerEventHandler(errorHandler, WaitingMessagesErrorResponse.class);

                // With no arguments every WaitingMessageType is requested. Each type is sent as
                // its getName value, in the order given.
                WaitingMessageType[] types = messageTypes.length > 0 ? messageTypes : WaitingMessageType.values();
                List<String> messageTypeStringList = new ArrayList<>(types.length);
                for (WaitingMessageType messageType : types) {
                    messageTypeStringList.add(messageType.getName());
                }
                networkManager.getServiceImplementation(IGameService.class)
                        .getWaitingMessages(messageTypeStringList);
            } else if (!subscriber.isDisposed()) {
                subscriber.onError(new UmsNoConnectionException());
            }
        });
    }

    /**
     * Writes an AcceptDialogRequest for the dialog on the io scheduler and only logs the outcome.
     * The method returns nothing, so callers get no signal of success or failure, and no reply
     * handler is registered.
     */
    public void sendBonusMessageResponse(final String dialogId, final String userInput) {
        Completable.fromAction(new Action() {
            @Override
            public void run() {
                AcceptDialogRequest request = new AcceptDialogRequest();
                request.setDialogID(dialogId);
                request.setUserInput(userInput);
                network.getNetworkManager().getConnector().write(request);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        Logger.d("sendBonusMessageResponse(dialogId = " + dialogId + ", userInput = " + userInput + ") SUCCESS");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // The enhanced stack trace from RxJava2Debug helps trace where the failing
                        // chain was assembled, since the write runs on an io thread.
                        Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                        Logger.e("sendBonusMessageResponse(dialogId = " + dialogId + ", userInput = " + userInput + ") FAIL");
                    }
                });
    }

    /**
     * Unlike getWaitingMessages, no handler for an error reply class is registered here. On
     * success the Single delivers the whole response message, not just its data.
     */
    public Single<BonusDetailResponse> requestBonusDetails(String remoteBonusId) {
        return Single.create(subscriber -> {
            final NCNetworkManager networkManager = network.getNetworkManager();
            if (networkManager != null && networkManager.hasConnection()) {
                IEventHandler<BonusDetailResponse> handler = new IEventHandler<BonusDetailResponse>() {
                    @Override
                    public void onEvent(BonusDetailResponse bonusDetailResponse) {
                        // The registration is cleared first, so a later BonusDetailResponse does
                        // not reach this subscriber.
                        networkManager.clearMessageHandlers(BonusDetailResponse.class);
                        if (!subscriber.isDisposed()) {
                            subscriber.onSuccess(bonusDetailResponse);
                            Logger.d("requestBonusDetails(dialogId = " + remoteBonusId + ") SUCCESS");
                        }
                    }
                };
                networkManager.registerEventHandler(handler, BonusDetailResponse.class);
                // The request goes out through the game service once the handler is registered.
                networkManager.getServiceImplementation(IGameService.class).getBonusDetails(remoteBonusId);
            } else if (!subscriber.isDisposed()) {
                subscriber.onError(new UmsNoConnectionException());
            }
        });
    }

    /**
     * Delegates to getPlayerInfo with no extra behaviour.
     */
    public Single<GetPlayerInfoData> updatePlayerInfo(){
        return getPlayerInfo();
    }

    /**
     * Uses the manager's apiCall helper, which takes the success and error reply classes plus a
     * NetworkCall that sends the request. The reply is reduced to its data payload, the work runs
     * on the io scheduler and the result is delivered on the main thread. The network manager is
     * read when this method is called, not at subscription.
     */
    public Single<GetPlayerInfoData> getPlayerInfo() {
        return network.getNetworkManager()
                .apiCall(GetPlayerInfoResponse.class, GetPlayerInfoErrorResponse.class, networkManager -> {
                    // Every code from PlayerInfo.allCodes is requested in one message.
                    GetPlayerInfoRequest playerInfoRequest = new GetPlayerInfoRequest("marked",
                        PlayerInfo.allCodes(), null, false);
                    networkManager.getConnector().write(playerInfoRequest);
                })
                .map(DataResponseMessage::getData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks the server to recover a user name from date of birth and email for the configured
     * casino. It completes on a forgot-username reply, and both handlers clear both registrations
     * before reporting.
     */
    public Completable restoreUsername(String dateOfBirth, String email){
        return Completable.create(subscriber -> {
            final NCNetworkManager networkManager = network.getNetworkManager();
            if(networkManager != null && networkManager.hasConnection()){
                IEventHandler<UMSGW_ForgotUsernameResponse> handler = new IEventHandler<UMSGW_ForgotUsernameResponse>() {
                    @Override
                    public void onEvent(UMSGW_ForgotUsernameResponse forgotUsernameResponse) {
                        networkManager.clearMessageHandlers(UMSGW_ForgotUsernameResponse.class);
                        networkManager.clearMessageHandlers(UMSGW_ForgotUsernameErrorResponse.class);
                        subscriber.onComplete();
                    }
                };
                IEventHandler<UMSGW_ForgotUsernameErrorResponse> errorHandler = new IEventHandler<UMSGW_ForgotUsernameErrorResponse>() {
                    @Override
                    public void onEvent(UMSGW_ForgotUsernameErrorResponse forgotUsernameErrorResponse) {
                        networkManager.clearMessageHandlers(UMSGW_ForgotUsernameResponse.class);
                        networkManager.clearMessageHandlers(UMSGW_ForgotUsernameErrorResponse.class);
                        // The error reply becomes a plain Exception holding the server's error
                        // message, so callers cannot tell failure kinds apart by type.
                        subscriber.onError(new Exception(forgotUsernameErrorResponse.getData().getErrorMessage()));
                    }
                };
                networkManager.registerEventHandler(handler, UMSGW_ForgotUsernameResponse.class);
                networkManager.registerEventHandler(errorHandler, UMSGW_ForgotUsernameErrorResponse.class);
                IAuthenticationService authenticationService = networkManager.getServiceImplementation(IAuthenticationService.class);
                NetworkConfiguration networkConfiguration = network.getNetworkConfiguration();
                // Both handlers are registered before this call, so either reply is caught.
                authenticationService.forgotUsername(dateOfBirth, email, networkConfiguration.getCasinoName());
            }else {
                subscriber.onError(new UmsNoConnectionException());
            }
        });
    }

    /**
     * Requests only the LAST_LOGIN_INDEX entry of the player's login info and unwraps the reply's
     * data. Unlike getPlayerInfo, no subscribeOn or observeOn is applied here.
     */
    public Single<GetPlayerLoginInfoInfo> getPlayerLoginInfo(){
        return network.getNetworkManager().apiCall(UMSGW_GetPlayerLoginInfoResponse.class, UMSGW_GetPlayerLoginInfoErrorResponse.class,
                new NCNetworkManager.NetworkCall() {
                    @Override
                    public void doNetworkCall(NCNetworkManager networkManager) {
                        networkManager.getServiceImplementation(IAuthenticationService.class)
                                .getPlayerLoginInfo(Arrays.asList(LAST_LOGIN_INDEX));
                    }
                })
                .map(new Function<UMSGW_GetPlayerLoginInfoResponse, GetPlayerLoginInfoInfo>() {
                    @Override
                    public GetPlayerLoginInfoInfo apply(UMSGW_GetPlayerLoginInfoResponse UMSGW_getPlayerLoginInfoResponse) {
                        return UMSGW_getPlayerLoginInfoResponse.getData();
                    }
                });
    }

    /**
     * Sends a token login and waits for one of three replies: a login response, a
     * terms-and-conditions notification or a login error. Each handler clears all three
     * registrations before reporting, so the first reply to arrive decides the outcome and later
     * ones find no handler.
     */
    private Single<SessionToken> loginWithTempToken(final NCNetworkManager networkManager, final String userName, final String token){
        return Single.create(subscriber -> {
            if(networkManager != null && networkManager.hasConnection()) {
                final ILoginService authenticationService = networkManager.getServiceImplementation(ILoginService.class);

                IEventHandler<UMSGW_UMSLoginResponse> handler = new IEventHandler<UMSGW_UMSLoginResponse>() {
                    @Override
                    public void onEvent(UMSGW_UMSLoginResponse responseMessage) {
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginResponse.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSTermsAndCondsNotification.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginErrorResponse.class);
                        if (subscriber != null) {
                            LoginResponseInfo loginResponseInfo = responseMessage.getData();
                            SessionToken sessionToken = new SessionToken(loginResponseInfo.getSessionToken(),
                                    loginResponseInfo.getUsername(),
                                    loginResponseInfo.getCurrencyCode());
                            subscriber.onSuccess(sessionToken);

                            // publish the previous login time to subscribers
                            lastLoginObservable.onNext(new LastLoginInfo(loginResponseInfo.getUsername(), loginResponseInfo.getPreviousLoginTime()));
                        }
                    }
                };
                // A terms notification ends the attempt with a TermsAndConditionsException that
                // carries the terms URL and version reference. No session token is produced on
                // this path.
                IEventHandler<UMSGW_UMSTermsAndCondsNotification> tcHandler = new IEventHandler<UMSGW_UMSTermsAndCondsNotification>() {

                    @Override
                    public void onEvent(UMSGW_UMSTermsAndCondsNotification umsTermsAndCondsNotification) {
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginResponse.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSTermsAndCondsNotification.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginErrorResponse.class);
                        if(subscriber != null && !subscriber.isDisposed()) {
                            TermsAndCondsNotificationInfo info = umsTermsAndCondsNotification.getData();
                            subscriber.onError(new TermsAndConditionsException(info.getTcVersionUrl(), info.getTermVersionReference()));
                        }
                    }
                };
                // A server login error becomes a plain Exception with the server's message text.
                IEventHandler<UMSGW_UMSLoginErrorResponse> errorHandler = new IEventHandler<UMSGW_UMSLoginErrorResponse>() {

                    @Override
                    public void onEvent(UMSGW_UMSLoginErrorResponse umsLoginErrorResponse) {
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginResponse.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSTermsAndCondsNotification.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginErrorResponse.class);
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(new Exception(umsLoginErrorResponse.getData().getErrorMessage()));
                        }
                    }
                };
                // All three handlers are registered before the request is sent, so no reply can
                // arrive unhandled.
                networkManager.registerEventHandler(handler, UMSGW_UMSLoginResponse.class);
                networkManager.registerEventHandler(tcHandler, UMSGW_UMSTermsAndCondsNotification.class);
                networkManager.registerEventHandler(errorHandler, UMSGW_UMSLoginErrorResponse.class);

                // The user name is converted by CredentialPolicy for the licensee config before
                // sending, so the server sees the converted form.
                String convertedUserName = credentialPolicy.convertUsername(userName, repository.getLicenseeEnvironmentConfig());

                // Besides the token, the request carries client, device, OS, language and casino
                // details read from the network configuration at send time. The literal 1 and
                // false are passed as written.
                authenticationService.loginByToken(convertedUserName,
                        token,
                        network.getNetworkConfiguration().getClientPlatform(),
                        network.getNetworkConfiguration().getClientType(),
                        network.getNetworkConfiguration().getClientVersion(),
                        1,
                        network.getNetworkConfiguration().getLanguage(),
                        network.getNetworkConfiguration().getCasinoName(),
                        network.getNetworkConfiguration().getDeviceFamily(),
                        false,
                        network.getNetworkConfiguration().getDeviceId(),
                        network.getNetworkConfiguration().getDeviceType(),
                        network.getNetworkConfiguration().getDeliveryPlatform(),
                        network.getNetworkConfiguration().getDeviceBrowser(),
                        network.getNetworkConfiguration().getOsName(),
                        network.getNetworkConfiguration().getOsVersion());

            }else if(!subscriber.isDisposed()){
                subscriber.onError(new UmsNoConnectionException());
            }
        });
    }

    /**
     * Uses the same three-reply handling as loginWithTempToken, but calls
     * IAuthenticationService.loginByExternalToken. The user name is sent unconverted and nothing
     * is published to lastLoginObservable.
     */
    private Single<SessionToken> loginByExternalToken(final NCNetworkManager networkManager, final String userName, final String externalToken) {
        return Single.create(subscriber -> {
            if (networkManager != null && networkManager.hasConnection()) {
                final IAuthenticationService authenticationService = networkManager.getServiceImplementation(IAuthenticationService.class);

                IEventHandler<UMSGW_UMSLoginResponse> handler = new IEventHandler<UMSGW_UMSLoginResponse>() {
                    @Override
                    public void onEvent(UMSGW_UMSLoginResponse responseMessage) {
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginResponse.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSTermsAndCondsNotification.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginErrorResponse.class);
                        if (subscriber != null) {
                            LoginResponseInfo loginResponseInfo = responseMessage.getData();
                            SessionToken sessionToken = new SessionToken(loginResponseInfo.getSessionToken(),
                                    loginResponseInfo.getUsername(),
                                    loginResponseInfo.getCurrencyCode());
                            subscriber.onSuccess(sessionToken);
                        }
                    }
                };
                IEventHandler<UMSGW_UMSTermsAndCondsNotification> tcHandler = new IEventHandler<UMSGW_UMSTermsAndCondsNotification>() {

                    @Override
                    public void onEvent(UMSGW_UMSTermsAndCondsNotification umsTermsAndCondsNotification) {
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginResponse.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSTermsAndCondsNotification.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginErrorResponse.class);
                        if(subscriber != null && !subscriber.isDisposed()) {
                            TermsAndCondsNotificationInfo info = umsTermsAndCondsNotification.getData();
                            subscriber.onError(new TermsAndConditionsException(info.getTcVersionUrl(), info.getTermVersionReference()));
                        }
                    }
                };
                IEventHandler<UMSGW_UMSLoginErrorResponse> errorHandler = new IEventHandler<UMSGW_UMSLoginErrorResponse>() {

                    @Override
                    public void onEvent(UMSGW_UMSLoginErrorResponse umsLoginErrorResponse) {
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginResponse.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSTermsAndCondsNotification.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginErrorResponse.class);
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(new Exception(umsLoginErrorResponse.getData().getErrorMessage()));
                        }
                    }
                };
                networkManager.registerEventHandler(handler, UMSGW_UMSLoginResponse.class);
                networkManager.registerEventHandler(tcHandler, UMSGW_UMSTermsAndCondsNotification.class);
                networkManager.registerEventHandler(errorHandler, UMSGW_UMSLoginErrorResponse.class);

                // Only some of the device and client details come from the configuration here; the
                // remaining arguments are literals.
                authenticationService.loginByExternalToken(userName,
                        externalToken,
                        network.getNetworkConfiguration().getClientPlatform(),
                        network.getNetworkConfiguration().getClientType(),
                        network.getNetworkConfiguration().getClientVersion(),
                        1,
                        network.getNetworkConfiguration().getLanguage(),
                        network.getNetworkConfiguration().getCasinoName(),
                        network.getNetworkConfiguration().getDeviceId(),
                        network.getNetworkConfiguration().getDeviceFamily(),
                        "",
                        "",
                        "",
                        "",
                        "",
                        false);
            } else if (!subscriber.isDisposed()) {
                subscriber.onError(new UmsNoConnectionException());
            }
        });
    }

    /**
     * Password login with the same three-reply handling as loginWithTempToken, without publishing
     * last-login info.
     */
    private Single<SessionToken> loginWithPassword(final NCNetworkManager networkManager, final String userName, final String password){
        return Single.create(subscriber -> {
            if(networkManager != null && networkManager.hasConnection()) {
                final IAuthenticationService authenticationService = networkManager.getServiceImplementation(IAuthenticationService.class);

                IEventHandler<UMSGW_UMSLoginResponse> handler = new IEventHandler<UMSGW_UMSLoginResponse>() {
                    @Override
                    public void onEvent(UMSGW_UMSLoginResponse responseMessage) {
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginResponse.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSTermsAndCondsNotification.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginErrorResponse.class);
                        if (subscriber != null) {
                            LoginResponseInfo loginResponseInfo = responseMessage.getData();
                            SessionToken sessionToken = new SessionToken(loginResponseInfo.getSessionToken(),
                                    loginResponseInfo.getUsername(),
                                    loginResponseInfo.getCurrencyCode());
                            subscriber.onSuccess(sessionToken);
                        }
                    }
                };
                IEventHandler<UMSGW_UMSTermsAndCondsNotification> tcHandler = new IEventHandler<UMSGW_UMSTermsAndCondsNotification>() {

                    @Override
                    public void onEvent(UMSGW_UMSTermsAndCondsNotification umsTermsAndCondsNotification) {
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginResponse.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSTermsAndCondsNotification.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginErrorResponse.class);
                        if(subscriber != null && !subscriber.isDisposed()) {
                            TermsAndCondsNotificationInfo info = umsTermsAndCondsNotification.getData();
                            subscriber.onError(new TermsAndConditionsException(info.getTcVersionUrl(), info.getTermVersionReference()));
                        }
                    }
                };
                IEventHandler<UMSGW_UMSLoginErrorResponse> errorHandler = new IEventHandler<UMSGW_UMSLoginErrorResponse>() {

                    @Override
                    public void onEvent(UMSGW_UMSLoginErrorResponse umsLoginErrorResponse) {
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginResponse.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSTermsAndCondsNotification.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginErrorResponse.class);
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(new Exception(umsLoginErrorResponse.getData().getErrorMessage()));
                        }
                    }
                };
                networkManager.registerEventHandler(handler, UMSGW_UMSLoginResponse.class);
                networkManager.registerEventHandler(tcHandler, UMSGW_UMSTermsAndCondsNotification.class);
                networkManager.registerEventHandler(errorHandler, UMSGW_UMSLoginErrorResponse.class);

                // The user name and password both pass through CredentialPolicy, and the password
                // conversion takes the converted name. The hash id built from the converted pair
                // is stored on the repository credentials before the request goes out, so it is
                // set even if the login later fails.
                String convertedUserName = credentialPolicy.convertUsername(userName, repository.getLicenseeEnvironmentConfig());
                String convertedPassword = credentialPolicy.convertPassword(convertedUserName, password, repository.getLicenseeEnvironmentConfig());
                String userHashId = credentialPolicy.generateUserHashId(convertedUserName, convertedPassword);
                repository.getUserInfo().getLoginCredentials().setUserHashId(userHashId);

                // Configuration values are read at send time; the literal 1, 0, nulls and false
                // are passed as written.
                authenticationService.login(convertedUserName,
                        convertedPassword,
                        network.getNetworkConfiguration().getClientPlatform(),
                        network.getNetworkConfiguration().getClientType(),
                        network.getNetworkConfiguration().getClientVersion(),
                        1,
                        network.getNetworkConfiguration().getLanguage(),
                        network.getNetworkConfiguration().getCasinoName(),
                        network.getNetworkConfiguration().getDeviceId(),
                        Integer.valueOf(0),
                        network.getNetworkConfiguration().getDeviceType(),
                        network.getNetworkConfiguration().getDeliveryPlatform(),
                        network.getNetworkConfiguration().getDeviceBrowser(),
                        network.getNetworkConfiguration().getOsName(),
                        network.getNetworkConfiguration().getOsVersion(), null, null, null,
                        network.getNetworkConfiguration().getDeviceFamily(), false);

            }else if(!subscriber.isDisposed()){
                subscriber.onError(new UmsNoConnectionException());
            }
        });
    }

    /**
     * Sends acceptance of a terms version and waits for a login reply or a login error. No
     * terms-notification handler is registered on this path, and each handler clears both
     * registrations before reporting.
     */
    private Single<SessionToken> acceptTermsAndConditions(final NCNetworkManager networkManager, String versionReference) {
        return Single.create(subscriber -> {
            if(networkManager != null && networkManager.hasConnection()) {
                final IAuthenticationService authenticationService = networkManager.getServiceImplementation(IAuthenticationService.class);

                IEventHandler<UMSGW_UMSLoginResponse> handler = new IEventHandler<UMSGW_UMSLoginResponse>() {
                    @Override
                    public void onEvent(UMSGW_UMSLoginResponse responseMessage) {
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginResponse.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginErrorResponse.class);
                        if (subscriber != null) {
                            LoginResponseInfo loginResponseInfo = responseMessage.getData();
                            SessionToken sessionToken = new SessionToken(loginResponseInfo.getSessionToken(),
                                    loginResponseInfo.getUsername(),
                                    loginResponseInfo.getCurrencyCode());
                            subscriber.onSuccess(sessionToken);
                        }
                    }
                };
                IEventHandler<UMSGW_UMSLoginErrorResponse> errorHandler = new IEventHandler<UMSGW_UMSLoginErrorResponse>() {

                    @Override
                    public void onEvent(UMSGW_UMSLoginErrorResponse umsLoginErrorResponse) {
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginResponse.class);
                        networkManager.clearMessageHandlers(UMSGW_UMSLoginErrorResponse.class);
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(new Exception(umsLoginErrorResponse.getData().getErrorMessage()));
                        }
                    }
                };
                networkManager.registerEventHandler(handler, UMSGW_UMSLoginResponse.class);
                networkManager.registerEventHandler(errorHandler, UMSGW_UMSLoginErrorResponse.class);
                // Sent only after both handlers are registered.
                authenticationService.acceptTermsAndConds(true, versionReference);
            }else if(!subscriber.isDisposed()){
                subscriber.onError(new UmsNoConnectionException());
            }
        });
    }

    /**
     * A null manager gives an immediate UmsNoConnectionException. Otherwise the request goes
     * through apiCall with the logout reply and error classes, without the hasConnection check the
     * other calls make.
     */
    private Single<UMSGW_LogoutResponse> logoutSingle(final NCNetworkManager networkManager) {
        return networkManager == null ? Single.error(new UmsNoConnectionException()) :
                networkManager.apiCall(UMSGW_LogoutResponse.class,
                        UMSGW_LogoutErrorResponse.class,
                        new NCNetworkManager.NetworkCall() {
                            @Override
                            public void doNetworkCall(NCNetworkManager networkManager) {
                                // The logout request takes no arguments, so the server works from
                                // the session on this connection.
                                networkManager.getServiceImplementation(IAuthenticationService.class).logout();
                            }
                        });
    }

    /**
     * Shared by the casino, cashier and live token calls. The connection check runs when this
     * method is called, so the returned Single is either an apiCall or a ready-made
     * UmsNoConnectionException error, and a later reconnection does not change it.
     */
    private Single<String> getTempToken(String systemId, String serviceType,
                                        String sessionToken,
                                        String casinoName,
                                        String userName,
                                        final int realMode){
        final NCNetworkManager networkManager = network.getNetworkManager();
        return networkManager !=null && networkManager.hasConnection() ?
                networkManager.apiCall(UMSGW_GetTemporaryAuthenticationTokenResponse.class,
                                       UMSGW_GetTemporaryAuthenticationTokenErrorResponse.class,
                    new NCNetworkManager.NetworkCall() {
                        @Override
                        public void doNetworkCall(NCNetworkManager networkManager) {
                            // systemId must be a decimal string, because Long.parseLong throws
                            // NumberFormatException otherwise. The user name is converted for the
                            // licensee the same way as at login.
                            networkManager.getServiceImplementation(ISSOService.class).PASAPI_GetTemporaryAuthenticationToken(
                                    Long.parseLong(systemId),
                                    serviceType,
                                    sessionToken,
                                    casinoName,
                                    credentialPolicy.convertUsername(userName, repository.getLicenseeEnvironmentConfig()),
                                    realMode);
                        }
                    })
                        .map(new Function<UMSGW_GetTemporaryAuthenticationTokenResponse, String>() {
                            @Override
                            public String apply(UMSGW_GetTemporaryAuthenticationTokenResponse responseMessage) {
                                // Only the token string reaches the caller; the rest of the reply
                                // is dropped.
                                return responseMessage.getData().getToken();
                            }
                        }): Single.error(new UmsNoConnectionException());
    }

    /**
     * Hands out the subject itself, so emissions arrive on the thread that delivers the
     * temporary-token login reply.
     */
    public Observable<LastLoginInfo> getLastLoginObservable() {
        return lastLoginObservable;
    }
}
