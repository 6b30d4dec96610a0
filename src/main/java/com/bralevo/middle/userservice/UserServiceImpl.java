/*
 * Runs user sign-in, sign-out and session state by chaining RxJava Completables across the PAS
 * auth service (pasLogin), the UMS service and a token login to the casino gateway through the
 * network manager. Most public login methods emit a Loading event first. They then pick a PAS or
 * non-PAS chain from the licensee config and continue through token fetches, casino login,
 * player-info update and external JSON reload. Most chains then load predefined URLs and broken or
 * Krise games, and all of them end in one shared success consumer and one shared error handler.
 * The flows share state through the LoginCredentials held on the repository's UserInfo, a
 * BehaviorSubject of UserState, a PublishSubject of LoginEvent and the currentState field.
 * subscribe() runs on each network connect or resubscribe event and sets authService and the
 * logout handlers that the casino login and logout paths use; most logout paths end in
 * switchStateToLoggedOut.
 */
package com.bralevo.middle.userservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.facebook.FacebookSdk;
import com.bralevo.casino.client.authentication.proxy.api.IAuthenticationService;
import com.bralevo.core.client.api.IEventHandler;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.analytics.statistics.Statistics;
import com.bralevo.middle.cookie.Cookies;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.deviceprint.DevicePrintImpl;
import com.bralevo.middle.features.krise.KRiseHelper;
import com.bralevo.middle.fingerprint.FingerprintLogin;
import com.bralevo.middle.frontend.multidomain.MultiDomain;
import com.bralevo.middle.geturls.GetUrls;
import com.bralevo.middle.model.config.LicenseeSdkConfig;
import com.bralevo.middle.model.sdk.SdkInfo;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.regulation.LobbyRegulationManager;
import com.bralevo.middle.settings.Settings;
import com.bralevo.middle.ums.UmsNoConnectionException;
import com.bralevo.middle.ums.UmsService;
import com.bralevo.middle.ums.message.data.GetPlayerInfoData;
import com.bralevo.middle.update.UpdateManager;
import com.bralevo.middle.userservice.external.ExternalAuthService;
import com.bralevo.middle.userservice.external.GamStopSelfExcludedException;
import com.bralevo.middle.userservice.facebook.Facebook;
import com.bralevo.middle.userservice.login.ChangePasswordException;
import com.bralevo.middle.userservice.login.TermsAndConditionsException;
import com.bralevo.middle.userservice.login.UserAuthService;
import com.bralevo.middle.userservice.nickname.NicknameManager;
import com.bralevo.middle.userservice.nickname.NicknameManagerImpl;
import com.bralevo.middle.userservice.pas.Pas;
import com.bralevo.system.common.types.api.game.GameMode;
import com.bralevo.system.gateway.security.authentication.messages.LoginErrorResponse;
import com.bralevo.system.gateway.security.authentication.messages.LoginResponse;
import com.bralevo.system.gateway.security.authentication.messages.LogoutNotification;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_UMSLogoutNotification;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.WaitingMessagesManager;
import com.bralevo.unified.commons.analytics.AnalyticsEvent;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.game.user.UserGameService;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.BalanceState;
import com.bralevo.unified.commons.model.LoginCredentials;
import com.bralevo.unified.commons.model.UserInfo;
import com.bralevo.unified.commons.model.UserState;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.network.NCNetworkManager;
import com.bralevo.unified.utils.Logger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserServiceImpl implements UserService {
    /**
     * Logout type codes for the casino authentication service; backendLogout passes the
     * close-this-session code.
     */
    public static final int LOGOUT_CLOSE_THIS_SESSION_TYPE = 0;
    public static final int LOGOUT_CLOSE_ALL_SESSIONS_TYPE = 1;

    /**
     * Matched together with error code 20001 in getErrorMessage so that this server text is
     * replaced by a generic localized message.
     */
    private static final String ERROR_ALREADY_LOGIN = "ERR_ALREADY_LOGIN";
    /**
     * Compared case-insensitively with each configured SDK name in initSdks.
     */
    private static final String FACEBOOK_SDK = "Facebook";

    private final BalanceManager balanceManager;
    private final NicknameManager nicknameManager;
    private final UserGameService userGameService;
    /**
     * Used by the PAS chains, and also with no PAS check by forgotPassword, changePassword, every
     * logout path and the temp-token getters.
     */
    private final UserAuthService pasLogin;
    /**
     * May be null; logout checks it before calling.
     */
    private final WaitingMessagesManager.OnBeforeLogoutCallback beforeLogoutCallback;
    private final FingerprintLogin fingerprintLogin;
    private final Context context;
    private final LobbyRegulationManager regulationManager;
    private Network network;
    /**
     * Stays null until subscribe() runs on the first connect event, and is replaced on each later
     * one. backendLogout checks for null, and the casino login reads it inside a defer so it gets
     * the value current at subscription time.
     */
    private IAuthenticationService authService;
    private Repository repository;
    private Settings settings;
    /**
     * A BehaviorSubject, so new observers get the last UserState at once. When it is empty,
     * getUserState builds a state from UserInfo instead.
     */
    private BehaviorSubject<UserState> userStateEventSubject = BehaviorSubject.create();
    /**
     * A PublishSubject with no replay; the constructor mirrors every event into latestLoginEvent
     * so getLatestLoginEvent can return the most recent one.
     */
    private PublishSubject<LoginEvent> loginEventSubject = PublishSubject.create();
    /**
     * Fed only by updatePlayerInfo after a successful player-info fetch.
     */
    private PublishSubject<GetPlayerInfoData> playerInfoDataPublishSubject = PublishSubject.create();
    /**
     * Null until the first successful login or switch to logged out; written only by
     * loginResponseAction1 and switchStateToLoggedOut.
     */
    private LoginState currentState;
    private Analytics analytics;
    private DevicePrintImpl devicePrint;
    private Statistics statistics;
    private GetUrls getUrls;
    private Facebook facebook;
    private UpdateManager updateManager;
    private UmsService umsService;
    private CredentialPolicy credentialPolicy;
    private ExternalAuthService externalAuthService;
    private MiddleLayer middleLayer;
    private Cookies cookies;
    private LoginEvent latestLoginEvent;

    /**
     * Set when the object is built and reset to the current time by each successful login in
     * loginResponseAction1.
     */
    long lastUserSessionStartTime = System.currentTimeMillis();

    /**
     * Builds the helpers this class owns (balance manager, credential policy, nickname manager,
     * PAS service, external auth service) and wires the long-lived subscriptions to network and
     * balance events. None of the subscriptions are disposed, so they last as long as this object.
     */
    public UserServiceImpl(Context context,
                           Network network,
                           UmsService umsService,
                           Cookies cookies,
                           MultiDomain multiDomain,
                           Repository repository,
                           Settings settings,
                           Analytics analytics,
                           Statistics statistics,
                           GetUrls getUrls,
                           UpdateManager updateManager,
                           LobbyRegulationManager regulationManager,
                           UserGameService userGameService,
                           WaitingMessagesManager.OnBeforeLogoutCallback onBeforeLogoutCallback,
                           FingerprintLogin fingerprintLogin,
                           MiddleLayer middleLayer) {
        this.context = context;
        this.middleLayer = middleLayer;
        this.network = network;
        this.umsService = umsService;
        this.cookies = cookies;
        this.repository = repository;
        this.settings = settings;
        this.analytics = analytics;
        this.regulationManager = regulationManager;
        this.getUrls = getUrls;
        this.statistics = statistics;
        this.balanceManager = new BalanceManager(context, repository, analytics);
        this.updateManager = updateManager;
        this.userGameService = userGameService;
        this.credentialPolicy = new CredentialPolicy();
        this.nicknameManager = new NicknameManagerImpl(network);
        // The same CredentialPolicy instance built just above is handed to the PAS service, so it
        // must be created first.
        this.pasLogin = new Pas(cookies, network.getNetworkConfiguration(), multiDomain,
                repository, credentialPolicy, middleLayer.getAnalytics());
        this.beforeLogoutCallback = onBeforeLogoutCallback;
        this.fingerprintLogin = fingerprintLogin;
        this.devicePrint = middleLayer.getDevicePrint();
        // The Facebook helper is fetched with the app id from string resources and initialised at
        // once, before any Facebook login or registration call.
        this.facebook = Facebook.getInstance(context.getString(com.bralevo.middle.R.string.facebook), analytics, middleLayer);
        this.facebook.init();
        this.externalAuthService = new ExternalAuthService(getUrls);

        // On every connect, balances are reset through onLogout before subscribe() runs, so the
        // UserState that subscribe() emits is built after that reset. The handlers are then
        // registered on the current network manager.
        network.getConnectEventObservable().subscribe(aVoid -> {
            balanceManager.onLogout();
            subscribe();
        });

        // A resubscribe only re-registers the handlers and services; unlike a connect, it does not
        // reset balances.
        network.getReSubscribeEventObservable().subscribe(aVoid -> subscribe());
        // Each balance change re-emits a full UserState built from the current UserInfo, so
        // observers see balance updates through the same stream as login changes.
        balanceManager.getBalanceStateObservable().subscribe(aVoid -> userStateEventSubject.onNext(createUserState(repository.getUserInfo())));

        // Keeps the last emitted LoginEvent, because the PublishSubject holds none for late
        // observers.
        loginEventSubject.subscribe(loginEvent -> latestLoginEvent = loginEvent);
    }

    /**
     * Binds this service to the current network manager. It looks up the casino auth service,
     * registers both logout notification handlers and emits the current state. It also subscribes
     * the balance and regulation managers to the same manager. A casino token login needs
     * authService, so it depends on this having run after a connect.
     */
    private void subscribe() {
        NCNetworkManager networkManager = network.getNetworkManager();
        authService = networkManager.getServiceImplementation(IAuthenticationService.class);
        networkManager.registerEventHandler(logoutNotificationHandler, LogoutNotification.class);
        networkManager.registerEventHandler(umsLogoutNotificationIEventHandler, UMSGW_UMSLogoutNotification.class);
        userStateEventSubject.onNext(createUserState(repository.getUserInfo()));
        balanceManager.subscribe(networkManager);
        regulationManager.subscribe(networkManager);

        // The Krise helper receives the shared user-state subject only when the feature is
        // enabled.
        if (repository.getFeatureConfig().isKriseEnabled()) {
            KRiseHelper.Companion.setUserStateSubject(userStateEventSubject);
        }
    }

    @Override
    public void login(String userName, String password) {
        // The credentials object lives on the repository's UserInfo and is changed in place; later
        // chain steps and loginResponseAction1 read it back from there.
        LoginCredentials loginCredentials = getLoginCredentials();
        loginCredentials.setLoginName(userName);
        loginCredentials.setPassword(password);
        // Clears any pass token left over from an earlier login so that only the name and password
        // given here are used.
        loginCredentials.setPassToken(null);
        loginEventSubject.onNext(new LoginEvent(LoginState.Loading));
        // isPassEnabled() is read once, when the chain is built. The io scheduler is applied to
        // the login part before checkForceUpdate wraps it, and the app-version check runs only
        // after login succeeds. Live game sessions are killed only after predefined URLs load,
        // then broken games are fetched, Krise games may be swapped in, and the result goes to
        // loginResponseAction1 or handleException.
        checkForceUpdate(network.checkNetworkConnection()
                .andThen(isPassEnabled() ? loginWithPAS(loginCredentials) : loginWithoutPAS(loginCredentials))
                .subscribeOn(Schedulers.io()))
                .andThen(getUrls.loadPredefinedUrls())
                .doOnComplete(killGameSessions)
                .andThen(userGameService.getBrokenGames(true))
                .flatMap(getKriseGames)
                .subscribe(loginResponseAction1, exceptionAction);
    }

    /**
     * Emits Loading; a successful Facebook result is passed to loginByExternalToken, which emits
     * Loading again. A failure emits Error with the throwable's localized message straight away,
     * without handleException, so no failed_login analytics event is sent.
     */
    @Override
    public void loginViaFacebook(Activity activity) {
        loginEventSubject.onNext(new LoginEvent(LoginState.Loading));
        facebook.doLogin(activity).subscribe(
                result -> loginByExternalToken(result.getUserName(), result.getSessionToken()),
                throwable -> loginEventSubject.onNext(new LoginEvent(LoginState.Error, throwable.getLocalizedMessage())));
    }

    @Override
    public io.reactivex.Single<Facebook.FacebookLoginResult> facebookRegistration(Activity activity) {
        // Wraps the Facebook registration result through RxBridge into an io.reactivex Single for
        // the caller.
        return RxBridge.create(facebook.doRegistration(activity));
    }

    @Override
    public void loginByTempToken(String userName, String token) {
        // Password is cleared and the temp token goes into the UMS auth token field that the PAS
        // login and the UMS temp-token login read.
        LoginCredentials loginCredentials = getLoginCredentials();
        loginCredentials.setLoginName(userName);
        loginCredentials.setPassword(null);
        loginCredentials.setUmsAuthToken(token);
        loginEventSubject.onNext(new LoginEvent(LoginState.Loading));
        // The non-PAS path is a separate UMS sequence: temp-token login, auth token, casino login,
        // player info, JSON reload. Each step is guarded by its own isPassEnabled() check when the
        // chain is built, so with PAS enabled all of them become empty Completables after
        // loginWithPAS.
        checkForceUpdate(network.checkNetworkConnection()
                .andThen(isPassEnabled() ? loginWithPAS(loginCredentials) : umsService.loginWithTempToken(getLoginCredentials()))
                .andThen(!isPassEnabled() ? umsService.getAuthToken(getLoginCredentials()) : Completable.complete())
                .andThen(!isPassEnabled() ? loginToCasinoWithToken(getLoginCredentials()) : Completable.complete())
                .andThen(!isPassEnabled() ? updatePlayerInfo() : Completable.complete())
                .andThen(!isPassEnabled() ? middleLayer.reloadExternalJsonCompletable() : Completable.complete())
                .subscribeOn(Schedulers.io()))
                .andThen(getUrls.loadPredefinedUrls())
                .doOnComplete(killGameSessions)
                .andThen(userGameService.getBrokenGames(true))
                .flatMap(getKriseGames)
                .subscribe(loginResponseAction1, exceptionAction);
    }

    @Override
    public void loginByExternalToken(String userName, String externalToken) {
        // Delegates with an empty custom-token map.
        loginByExternalToken(userName, externalToken, new HashMap<>());
    }

    @Override
    public void loginByExternalToken(String userName,
                                     String token,
                                     Map<String, String> customTokens) {
        // Custom tokens are added to the shared credentials before the chain is built, so the
        // login steps can read them from there.
        LoginCredentials credentials = getLoginCredentials();
        credentials.setLoginName(userName);
        credentials.setExternalToken(token);
        credentials.addCustomTokens(customTokens);
        loginEventSubject.onNext(new LoginEvent(LoginState.Loading));
        // Unlike the password and temp-token flows, this chain has no force-update check,
        // predefined-URL load or game-session kill; subscribeOn covers the whole chain.
        network.checkNetworkConnection()
                .andThen(isPassEnabled() ? loginWithPAS(credentials) : loginWithoutPAS(credentials))
                .andThen(userGameService.getBrokenGames(true))
                .flatMap(getKriseGames)
                .subscribeOn(Schedulers.io())
                .subscribe(loginResponseAction1, exceptionAction);
    }

    @Override
    public void loginWithCookies(final String userName) {
        // Only the login name is set; the cookie flow takes its tokens from the PAS service, not
        // from a password.
        LoginCredentials credentials = getLoginCredentials();
        credentials.setLoginName(userName);
        loginEventSubject.onNext(new LoginEvent(LoginState.Loading));
        network.checkNetworkConnection()
                .andThen(loginWithCookies(credentials))
                .andThen(userGameService.getBrokenGames(true))
                .flatMap(getKriseGames)
                .subscribeOn(Schedulers.io())
                .subscribe(loginResponseAction1, exceptionAction);
    }

    /**
     * Retries login after the user accepted terms. It reuses the credentials left by the failed
     * attempt, skips the network check and game-session kill, and reaches here either from the UI
     * or automatically from handleTermsAndConditionsExceptions.
     */
    @Override
    public void acceptTermsAndConditions() {
        loginEventSubject.onNext(new LoginEvent(LoginState.Loading));
        LoginCredentials credentials = getLoginCredentials();
        checkForceUpdate((isPassEnabled() ? acceptTermsAndConditionsWithPAS(credentials)
                : acceptTermsAndConditionsWithoutPAS(credentials))
                .subscribeOn(Schedulers.io()))
                .andThen(getUrls.loadPredefinedUrls())
                .andThen(userGameService.getBrokenGames(true))
                .flatMap(getKriseGames)
                .subscribe(loginResponseAction1, exceptionAction);
    }

    @Override
    public Completable restoreUsername(String dob, String email) {
        // Plain pass-through to UMS; the caller subscribes and handles the result.
        return umsService.restoreUsername(dob, email);
    }

    @Override
    public void forgotPassword(String login, String dob, String email) {
        // Stores the login name on the shared credentials before the request. The PAS service is
        // used whatever the PAS flag says; success emits ForgotPasswordSuccessResponse and
        // failures go through handleException.
        getLoginCredentials().setLoginName(login);
        loginEventSubject.onNext(new LoginEvent(LoginState.Loading));
        pasLogin.forgotPassword(login, dob, email)
                .subscribeOn(Schedulers.io())
                .subscribe(forgotPasswordAction, exceptionAction);
    }

    @Override
    public void changePassword(String oldPassword, String newPassword) {
        // The new password is written into the credentials before the chain runs, so every later
        // token and login step sees the changed password.
        LoginCredentials credentials = getLoginCredentials();
        credentials.setPassword(newPassword);
        loginEventSubject.onNext(new LoginEvent(LoginState.Loading));
        // Order matters: the password change must succeed before new auth tokens are fetched.
        // After that the casino login, UMS temp-token login, player-info update and JSON reload
        // follow, as in loginWithPAS, but with no PAS login step.
        checkForceUpdate(pasLogin.changePassword(credentials.getLoginName(), oldPassword, newPassword)
                .andThen(pasLogin.getAuthTokens(credentials))
                .andThen(loginToCasinoWithToken(credentials))
                .andThen(umsService.loginWithTempToken(credentials))
                .andThen(updatePlayerInfo())
                .andThen(middleLayer.reloadExternalJsonCompletable())
                .subscribeOn(Schedulers.io()))
                .andThen(getUrls.loadPredefinedUrls())
                .andThen(userGameService.getBrokenGames(true))
                .flatMap(getKriseGames)
                .subscribe(loginResponseAction1, exceptionAction);
    }

    @Override
    public void forceLogout() {
        // The flag is read before logout() because logout clears it. The extra
        // switchStateToLoggedOut then emits LoggedOut on the calling thread, even when
        // backendLogout schedules its own switch to run later.
        boolean wasLoggedIn = repository.getUserInfo().isLoggedIn();
        logout();
        if (wasLoggedIn) {
            switchStateToLoggedOut();
        }
    }

    @Override
    public void logout() {
        UserInfo userInfo = repository.getUserInfo();
        // Does nothing when the user is not logged in. setLoggedOut runs before the callback, so
        // the later switchStateToLoggedOut sees a logged-out user and does not send on_logout a
        // second time.
        if (userInfo.isLoggedIn()) {
            analytics.sendEvent(Events.just("on_logout"));
            userInfo.setLoggedOut();
            if (beforeLogoutCallback != null) {
                beforeLogoutCallback.onBeforeLogout();
            }
            if (network.isConnected()) {
                backendLogout();
            } else {
                // Offline: the PAS logout blocks the calling thread, then local state is cleared
                // at once with no server calls.
                pasLogin.logout().blockingAwait();
                switchStateToLoggedOut();
            }
        }
    }

    /**
     * Server-side logout. It closes only this casino session when the auth service exists, blocks
     * on the PAS logout and fires the external logout, logging any error. It is also called from
     * the casino login error handler to undo a half-finished login.
     */
    private void backendLogout() {
        if (authService != null) {
            authService.logout(LOGOUT_CLOSE_THIS_SESSION_TYPE);
        }

        pasLogin.logout().blockingAwait();
        externalAuthService.logout().subscribe(() -> { }, throwable -> Logger.e(throwable));

        // When the device has a connection, the UMS logout and predefined-URL reload run first,
        // and local state is switched to logged out on the main thread whether they succeed or
        // fail. With no connection the switch happens at once on the calling thread.
        if (AndroidUtils.hasConnection(context)) {
            umsService.logout()
                    .andThen(getUrls.loadPredefinedUrls())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::switchStateToLoggedOut, throwable -> switchStateToLoggedOut());
        } else {
            switchStateToLoggedOut();
        }
    }

    /**
     * Clears all local session state. It can run more than once for one logout (logout,
     * forceLogout and both notification handlers call it), and each run repeats the full reset,
     * but on_logout is sent only if the user was still marked logged in.
     */
    private void switchStateToLoggedOut() {
        UserInfo userInfo = repository.getUserInfo();
        if (userInfo.isLoggedIn()) {
            analytics.sendEvent(Events.just("on_logout"));
        }

        // The user is marked logged out before createUserState, so the emitted UserState shows
        // logged-out with the cleared balances.
        userInfo.setLoggedOut();
        getLoginCredentials().reset();
        statistics.onSessionEnd();
        cookies.clear();
        pasLogin.logout().blockingAwait();
        regulationManager.onLogout();
        userStateEventSubject.onNext(createUserState(userInfo));
        // currentState is set before the LoggedOut event, so observers that call getCurrentState
        // while handling the event already see LoggedOut.
        currentState = LoginState.LoggedOut;
        loginEventSubject.onNext(new LoginEvent(LoginState.LoggedOut));
        balanceManager.onLogout();
        fingerprintLogin.resetFingerprintState();
        // The empty string clears the stored login timer; loginResponseAction1 writes it again
        // only when the credentials have a non-empty login time.
        settings.setLoginTimer("");
        middleLayer.reloadExternalJson();
    }

    @Override
    public Completable reLogin() {
        LoginCredentials credentials = getLoginCredentials();
        return checkForceUpdate(isPassEnabled() ? reLoginWithPAS(credentials) : reLoginWithoutPAS(credentials))
                .andThen(getUrls.loadPredefinedUrls())
                .andThen(userGameService.getBrokenGames(true))
                .flatMap(getKriseGames)
                .doOnSuccess(loginResponseAction1)
                .doOnError(exceptionAction)
                .toCompletable()
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<String> getCasinoAuthPassToken() {
        return pasLogin.getSessionTokenCasinoAuth();
    }

    @Override
    public Single<String> getLiveTempToken() {
        return pasLogin.getLiveToken();
    }

    @Override
    public Single<String> getLive2TempToken() {
        // The Live2 token comes from the PAS service when PAS is enabled and from UMS otherwise;
        // the other token getters always use the PAS service.
        return repository.getLicenseeEnvironmentConfig().isPassEnabled() ? pasLogin.getSessionTokenLive2()
                : umsService.getLive2Token();
    }

    @Override
    public Single<String> getHtmlTempToken() {
        return pasLogin.getHtmlTempToken();
    }

    @Override
    public Single<String> getCashierPassToken() {
        return pasLogin.getCashierTempToken();
    }

    @Override
    public Single<String> getWebChatTempToken() {
        return pasLogin.getWebChatTempToken();
    }

    @Override
    public Observable<UserState> getUserStateObservable() {
        // BUFFER keeps every UserState while delivery hops to the main thread. Because the source
        // is a BehaviorSubject, each new observer first gets the latest state.
        return userStateEventSubject.toFlowable(BackpressureStrategy.BUFFER)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable();
    }

    @Override
    public UserState getUserState() {
        // Falls back to a state built from UserInfo when no state has been emitted yet; that
        // fallback is not pushed into the subject.
        UserState lastUserState = userStateEventSubject.getValue();
        if (lastUserState == null) {
            lastUserState = createUserState(repository.getUserInfo());
        }
        return lastUserState;
    }

    @Override
    public Observable<LoginEvent> getLoginEventObservable() {
        // LATEST keeps only the newest pending event if the main-thread hop falls behind. Events
        // sent before an observer subscribes are not replayed; getLatestLoginEvent covers that.
        return loginEventSubject.toFlowable(BackpressureStrategy.LATEST)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable();
    }

    @Override
    public Observable<GetPlayerInfoData> getPlayerInfoObservable() {
        // No replay: observers get only player info fetched after they subscribe, on the main
        // thread.
        return playerInfoDataPublishSubject.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<BalanceState> getGameBalanceStateObservable() {
        return balanceManager.getGameBalanceStateObservable();
    }

    @Override
    public NicknameManager getNicknameManager() {
        return nicknameManager;
    }

    @Override
    public void getRealGameBalance() {
        // Requests only the casino gaming balance type. It uses the UMS client authentication
        // interface, which differs from the casino authService field, and this method returns
        // nothing to the caller.
        ArrayList<String> balanceTypes = new ArrayList<>();
        balanceTypes.add("casino_gaming_balance");
        network.getNetworkManager()
                .getServiceImplementation(com.bralevo.ums.client.authentication.proxy.api.IAuthenticationService.class)
                .getDynamicBalances(balanceTypes);
    }

    @Override
    public String formatMoney(long cents) {
        // Amount is in cents; formatting is left to the balance manager.
        return balanceManager.formatMoney(cents);
    }

    @Override
    public void initSdks(final LicenseeSdkConfig config) {
        // Each configured SDK named Facebook, in any letter case, sets the app id and then
        // initialises the SDK with the application context. If several entries match, the last
        // one's id is the one set before the last initialisation.
        for (SdkInfo info : config.getSdks()) {
            if (FACEBOOK_SDK.equalsIgnoreCase(info.getName())) {
                FacebookSdk.setApplicationId(info.getId());
                FacebookSdk.sdkInitialize(context.getApplicationContext());
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forwards activity results so the Facebook helper can finish its login or registration
        // flows.
        facebook.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isPassEnabled() {
        // Read from the repository on each call, so a config change affects the next chain built,
        // not one already running.
        return repository.getLicenseeEnvironmentConfig().isPassEnabled();
    }

    /**
     * The device-print blackbox and credential fields are read now, when the chain is built. The
     * casino login step waits for subscription, so it uses the tokens that getAuthTokens has put
     * into the credentials.
     */
    private Completable loginWithPAS(final LoginCredentials credentials) {
        return pasLogin.login(credentials.getLoginName(), credentials.getPassword(), credentials.getUmsAuthToken(),
                credentials.getExternalToken(), devicePrint.getBlackbox())
                .andThen(pasLogin.getAuthTokens(credentials))
                .andThen(loginToCasinoWithToken(credentials))
                .andThen(umsService.loginWithTempToken(credentials))
                .andThen(updatePlayerInfo())
                .andThen(middleLayer.reloadExternalJsonCompletable());
    }

    private Completable loginWithoutPAS(LoginCredentials credentials) {
        // UMS password login, then the UMS auth token feeds the casino login. Unlike the PAS chain
        // there is no UMS temp-token login.
        return umsService.loginWithPassword(credentials)
                .andThen(umsService.getAuthToken(credentials))
                .andThen(loginToCasinoWithToken(credentials))
                .andThen(updatePlayerInfo())
                .andThen(middleLayer.reloadExternalJsonCompletable());
    }

    private Completable loginWithCookies(LoginCredentials credentials) {
        // The cookie flag is set on the PAS service as soon as this chain is built. The defer
        // delays getAuthTokens until subscription, after the flag is set and after the network
        // check in the caller has passed.
        pasLogin.setLoginWithCookies(true);
        return Completable.defer(() -> pasLogin.getAuthTokens(credentials))
                .andThen(loginToCasinoWithToken(credentials))
                .andThen(umsService.loginWithTempToken(credentials))
                .andThen(updatePlayerInfo())
                .andThen(middleLayer.reloadExternalJsonCompletable());
    }


    private Completable acceptTermsAndConditionsWithPAS(final LoginCredentials credentials) {
        // Same steps as loginWithPAS, with the terms acceptance in place of the PAS login.
        return pasLogin.acceptTermsAndConditions()
                .andThen(pasLogin.getAuthTokens(credentials))
                .andThen(loginToCasinoWithToken(credentials))
                .andThen(umsService.loginWithTempToken(credentials))
                .andThen(updatePlayerInfo())
                .andThen(middleLayer.reloadExternalJsonCompletable());
    }

    private Completable acceptTermsAndConditionsWithoutPAS(final LoginCredentials credentials) {
        // The terms version reference is read from UserInfo when the chain is built;
        // handleTermsAndConditionsExceptions stored it. This chain stops after the casino login,
        // with no player-info update or JSON reload.
        return umsService
                .acceptTermsAndConditions(credentials, repository.getUserInfo().getTcVersionReference())
                .andThen(umsService.getAuthToken(credentials))
                .andThen(loginToCasinoWithToken(credentials));
    }

    private Completable reLoginWithPAS(final LoginCredentials credentials) {
        // Uses the tokens that the stored credentials can still provide, with no new PAS login and
        // no external JSON reload.
        return pasLogin.getAuthTokens(credentials)
                .andThen(loginToCasinoWithToken(credentials))
                .andThen(umsService.loginWithTempToken(credentials))
                .andThen(updatePlayerInfo());
    }

    private Completable reLoginWithoutPAS(final LoginCredentials credentials) {
        // Without PAS there is no token refresh path, so this repeats the full UMS password login
        // using the password still stored on the credentials.
        return loginWithoutPAS(credentials);
    }

    private LoginCredentials getLoginCredentials() {
        UserInfo userInfo = repository.getUserInfo();
        return userInfo.getLoginCredentials();
    }

    private void handleException(Throwable throwable) {
        // The instanceof checks are ordered, and each throwable maps to exactly one LoginEvent.
        // Only the no-connection branch and the fallback branch send failed_login analytics. For
        // example, a plain Exception whose message is empty becomes an Error event with the
        // localized something-went-wrong text.
        if (throwable instanceof TermsAndConditionsException) {
            handleTermsAndConditionsExceptions((TermsAndConditionsException) throwable);
        } else if (throwable instanceof ChangePasswordException) {
            loginEventSubject.onNext(new LoginEvent(LoginState.NeedToResetPassword, throwable.getMessage()));
        } else if (throwable instanceof IOException || throwable instanceof UmsNoConnectionException) {
            loginEventSubject.onNext(new LoginEvent(LoginState.Error, I18N.get("LOBBY_NO_INTERNET_MESSAGE")));
            analytics.sendEvent(Events.just("failed_login"));
        } else if (throwable instanceof UpdateManager.ForceUpdateAvailableException) {
            loginEventSubject.onNext(new LoginEvent(LoginState.ForceUpdate, throwable.getMessage()));
        } else if (throwable instanceof GamStopSelfExcludedException) {
            loginEventSubject.onNext(new LoginEvent(LoginState.GamStopSelfExcluded, throwable.getMessage()));
        } else {
            String errorMessage = TextUtils.isEmpty(throwable.getMessage()) ? I18N.get("LOBBY_SOMETHING_WENT_WRONG_MESSAGE") : throwable.getMessage();
            loginEventSubject.onNext(new LoginEvent(LoginState.Error, errorMessage));
            analytics.sendEvent(Events.just("failed_login"));
        }
    }

    private void handleTermsAndConditionsExceptions(TermsAndConditionsException tcException) {
        // Both branches store the server's terms version for the accept call. When the dialog is
        // skipped, terms are accepted automatically, which starts a new login chain and emits
        // Loading again; otherwise the UI gets the terms URL.
        if (repository.getRegulationConfig().isSkipTermsAndConditionsDialog()) {
            repository.getUserInfo().setTcVersionReference(tcException.getVersionReference());
            acceptTermsAndConditions();
        } else {
            repository.getUserInfo().setTcVersionReference(tcException.getVersionReference());
            loginEventSubject.onNext(new LoginEvent(LoginState.ShowTermsAndConditions, tcException.getUrl()));
        }
    }

    private Completable loginToCasinoWithToken(final LoginCredentials credentials) {
        // Deferred so the network manager, authService and casino auth token are read at
        // subscription time, after earlier steps such as getAuthTokens have filled them.
        return Completable.defer(() ->
                loginToCasinoWithToken(network.getNetworkManager(), authService, credentials.getLoginName(), credentials.getCasinoAuthToken())
                        .flatMapCompletable(loginResponse -> {
                            // Secret key, currency and login time are copied from the gateway's
                            // token into the credentials; loginResponseAction1 later passes the
                            // currency to balance info and the login time to the timer setting.
                            credentials.setSecretKey(loginResponse.getToken().getSecretKey());
                            credentials.setCurrencyId(loginResponse.getToken().getCurrency());
                            credentials.setLoginTime(loginResponse.getToken().getLoginTime());
                            return Completable.complete();
                        }));
    }

    private Single<LoginResponse> loginToCasinoWithToken(final NCNetworkManager networkManager,
                                                         final IAuthenticationService authenticationService,
                                                         final String userName,
                                                         final String sessionToken) {

        // Turns the gateway's event-based login reply into a Single. Both handlers are registered
        // before the request is sent, so a fast reply is not missed. Whichever fires first removes
        // both, so the Single gets exactly one outcome, and disposal removes them too.
        return Single.create(new SingleOnSubscribe<LoginResponse>() {
            // Kept as fields of the anonymous class so each handler can remove the other.
            private IEventHandler<LoginResponse> successHandler;
            private IEventHandler<LoginErrorResponse> errorHandler;

            @Override
            public void subscribe(final SingleEmitter<LoginResponse> emitter) throws Exception {
                // Start time for the multi-step success analytics event sent once the reply
                // arrives.
                final long eventStartTime = System.currentTimeMillis();
                successHandler = new IEventHandler<LoginResponse>() {
                    @Override
                    public void onEvent(LoginResponse responseMessage) {
                        networkManager.removeHandler(this, LoginResponse.class);
                        networkManager.removeHandler(errorHandler, LoginErrorResponse.class);
                        emitter.onSuccess(responseMessage);

                        AnalyticsEvent event = Events.multiStepEvent("ogw_system_login_request_success", eventStartTime)
                                .withPlaceholder("{flowId}", getFlowId())
                                .withPlaceholder("{targetHost}", networkManager.getConnector().getHostAddress().getHostName())
                                .withPlaceholder("{targetIp}", networkManager.getConnector().getHostAddress().getHostAddress());
                        analytics.sendEvent(event);

                        // Device stats are sent only after a successful login, following the
                        // success emission and analytics event.
                        sendStats(authenticationService);
                    }
                };

                errorHandler = new IEventHandler<LoginErrorResponse>() {
                    @Override
                    public void onEvent(LoginErrorResponse responseMessage) {
                        networkManager.removeHandler(this, LoginErrorResponse.class);
                        networkManager.removeHandler(successHandler, LoginResponse.class);
                        // Error code and text go through getErrorMessage. Then backendLogout tears
                        // the half-built session down, which may also emit a LoggedOut event
                        // beside the Error event from handleException.
                        emitter.onError(new Exception(getErrorMessage(responseMessage.getError().getErrorCode(), responseMessage.getError().getMessage())));

                        backendLogout();
                    }
                };

                networkManager.registerEventHandler(successHandler, LoginResponse.class);
                networkManager.registerEventHandler(errorHandler, LoginErrorResponse.class);
                emitter.setCancellable(() -> {
                    networkManager.removeHandler(successHandler, LoginResponse.class);
                    networkManager.removeHandler(errorHandler, LoginErrorResponse.class);
                });
                networkManager.setOffline(false);
                // All client fields come from the network configuration; game mode is fixed to
                // real money and the last flag is passed as false.
                authenticationService.loginWithToken(userName, sessionToken,
                        repository.getLicenseeEnvironmentConfig().getCasinoName(),
                        GameMode.REAL_MONEY,
                        network.getNetworkConfiguration().getClientVersion(),
                        network.getNetworkConfiguration().getLanguage(),
                        network.getNetworkConfiguration().getDeviceId(),
                        network.getNetworkConfiguration().getClientPlatform(),
                        network.getNetworkConfiguration().getClientType(),
                        network.getNetworkConfiguration().getMultiDialogSupport(),
                        network.getNetworkConfiguration().getDeliveryPlatform(),
                        network.getNetworkConfiguration().getDeviceFamily(),
                        network.getNetworkConfiguration().getOsName(),
                        false);
            }
        });
    }

    private String getErrorMessage(int errorCode, String message) {
        // Example: code 20001 with ERR_ALREADY_LOGIN returns the localized something-went-wrong
        // text. Code 20001 with any other message, or ERR_ALREADY_LOGIN with another code, returns
        // the message unchanged.
        if (errorCode == 20001 && ERROR_ALREADY_LOGIN.equals(message)) {
            return I18N.get("LOBBY_SOMETHING_WENT_WRONG_MESSAGE");
        }
        return message;
    }

    private void sendStats(IAuthenticationService authenticationService) {
        // RAM figures are in megabytes, and the resolution is width and height joined by an x, for
        // example 1080x1920. The date uses Date.toString's default format, and the CPU count comes
        // from the runtime.
        Integer ramTotal = AndroidUtils.getTotalMemoryInMb();
        Integer ramFree = AndroidUtils.getFreeMemoryInMb();
        String resolution = AndroidUtils.getWidth(context) + "x" + AndroidUtils.getHeight(context);
        String appVersion = AndroidUtils.getVersionName(context);
        String date = new Date().toString();

        authenticationService.statCollect(
                "none",
                Runtime.getRuntime().availableProcessors(),
                "", "",
                "Mobile Native Android", 0,
                ramTotal,
                ramFree,
                "", "", "Android Webview", "", 0, Build.VERSION.RELEASE,
                resolution, appVersion, date, "", 0, "");
    }

    private Completable updatePlayerInfo() {
        // Deferred so the user is marked logged in only when this step is reached, after all
        // earlier login steps have succeeded. onErrorComplete swallows player-info failures, so
        // login still completes and the user stays marked logged in.
        return Completable.defer(() -> {
            repository.getUserInfo().setLoggedIn();
            return umsService.updatePlayerInfo()
                    .doOnSuccess(data -> {
                        repository.getUserInfo().setAdvertiser(data.advertiser);
                        repository.getUserInfo().setPlayerInfoData(data);
                        playerInfoDataPublishSubject.onNext(data);
                        sendPlayerInfoDataBasedEvents(data);
                    })
                    .toCompletable()
                    .onErrorComplete();
        });
    }

    private void sendPlayerInfoDataBasedEvents(GetPlayerInfoData data) {
        // Each field yields one analytics event, sent only when that field is non-null.
        sendEventIfValueNotNull("player_info_advertiser", "{advertiser}", data.advertiser);
        sendEventIfValueNotNull("player_info_banner_id", "{bannerId}", data.bannerId);
        sendEventIfValueNotNull("player_info_client_type", "{clientType}", data.clientType);
        sendEventIfValueNotNull("player_info_currency", "{currency}", data.currency);
        sendEventIfValueNotNull("player_info_frozen", "{frozen}", data.frozen);
        try {
            // The boolean is turned into its string form, and null stays null so no event is sent.
            sendEventIfValueNotNull("player_info_is_internal_player", "{isInternalPlayer}", data.isInternalPlayer == null ? null : String.valueOf(data.isInternalPlayer));
        } catch (Exception e) {
            Logger.e(e);
        }
        sendEventIfValueNotNull("player_info_language", "{language}", data.language);
        sendEventIfValueNotNull("player_info_mark_email_verified", "{markEmailVerified}", data.markEmailVerified);
        sendEventIfValueNotNull("player_info_no_bonus", "{noBonus}", data.noBonus);
        sendEventIfValueNotNull("player_info_sex", "{sex}", data.sex);
        // signupDate is parsed with the shown pattern and sent as epoch milliseconds. A parse
        // failure, including a null date, is logged and skips only this event.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            sendEventIfValueNotNull("player_info_signup_date", "{signupDate}", String.valueOf(format.parse(data.signupDate).getTime()));
        } catch (Exception e) {
            Logger.e("Signup date is in wrong format. Expected : yyyy-mm-dd HH:MM:SS.FFF but got " + data.signupDate);
            Logger.e(e);
        }
        sendEventIfValueNotNull("player_info_suspended", "{suspended}", data.suspended);
        sendEventIfValueNotNull("player_info_tc_version", "{tcVersion}", data.tcVersion);
        sendEventIfValueNotNull("player_info_vip_level", "{vipLevel}", data.vipLevel);
        sendEventIfValueNotNull("player_info_want_mail", "{wantMail}", data.wantMail);

        sendEventIfValueNotNull("player_info_custom_01", "{custom01}", data.custom01);
        sendEventIfValueNotNull("player_info_custom_02", "{custom02}", data.custom02);
        sendEventIfValueNotNull("player_info_custom_03", "{custom03}", data.custom03);
        sendEventIfValueNotNull("player_info_custom_04", "{custom04}", data.custom04);
        sendEventIfValueNotNull("player_info_custom_05", "{custom05}", data.custom05);
        sendEventIfValueNotNull("player_info_custom_06", "{custom06}", data.custom06);
        sendEventIfValueNotNull("player_info_custom_07", "{custom07}", data.custom07);
        sendEventIfValueNotNull("player_info_custom_08", "{custom08}", data.custom08);
    }

    private void sendEventIfValueNotNull(String action, String placeholder, String value) {
        // Null values are skipped; empty strings are still sent.
        if (value != null) {
            analytics.sendEvent(Events.just(action).withPlaceholder(placeholder, value));
        }
    }

    private Completable checkForceUpdate(Completable loginAction) {
        // The app-version check runs only after the login action succeeds, and the defer delays
        // the checkAppVersion call until then. Any error is logged, but only a force-update error
        // is passed on, so handleException can emit ForceUpdate; all other errors are ignored.
        return loginAction
                .andThen(Completable.defer(() -> updateManager.checkAppVersion().onErrorResumeNext(throwable -> {
                    Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                    return throwable instanceof UpdateManager.ForceUpdateAvailableException
                            ? Completable.error(throwable)
                            : Completable.complete();
                })));
    }

    private UserState createUserState(UserInfo userInfo) {
        // The second flag is always false here; name and balances come from the credentials and
        // the balance manager at the moment of the call.
        return new UserState(userInfo.isLoggedIn(), false,
                userInfo.getLoginCredentials().getUserName(),
                balanceManager.getTotalBalance(),
                balanceManager.getSplitBalances());
    }

    @Override
    public LoginState getCurrentState() {
        // May be null before the first successful login or logout.
        return currentState;
    }

    @Override
    public long getLastUserSessionStartTime() {
        return lastUserSessionStartTime;
    }

    /**
     * Run through doOnComplete only in the password and temp-token login flows, after predefined
     * URLs load and before broken games are fetched.
     */
    private final Action killGameSessions = new Action() {
        @Override
        public void run() throws Exception {
            userGameService.killAllWindowSessions();
        }
    };

    @Override
    public BalanceManager getBalanceManager() {
        return balanceManager;
    }

    @Override
    public String getFlowId() {
        // Flow id from the PAS service; it fills the analytics placeholders, for example in the
        // casino login success event.
        return getPas().getFlowId();
    }

    public UserAuthService getPas() {
        return pasLogin;
    }

    /**
     * Shared error handler for all login-related chains.
     */
    private final Consumer<Throwable> exceptionAction = this::handleException;

    /**
     * Success handler for forgotPassword only.
     */
    private final Action forgotPasswordAction = () -> loginEventSubject.onNext(new LoginEvent(LoginState.ForgotPasswordSuccessResponse));

    /**
     * Shared success handler for every login chain. The order of steps is fixed: store a non-empty
     * login time, restart the session clock, mark the user logged in and set the currency, emit
     * the UserState, set currentState, and emit LoggedIn with the broken games. Analytics and
     * statistics session start follow.
     */
    private final Consumer<BrokenGamesInfo> loginResponseAction1 = new Consumer<BrokenGamesInfo>() {
        @Override
        public void accept(BrokenGamesInfo brokenGames) throws Exception {
            LoginCredentials credentials = getLoginCredentials();
            if (!TextUtils.isEmpty(credentials.getLoginTime())) {
                settings.setLoginTimer(credentials.getLoginTime());
            }
            UserInfo userInfo = repository.getUserInfo();
            lastUserSessionStartTime = System.currentTimeMillis();
            userInfo.setLoggedIn();
            userInfo.getBalanceInfo().setCurrencyId(credentials.getCurrencyId());
            userStateEventSubject.onNext(createUserState(userInfo));
            currentState = LoginState.LoggedIn;
            loginEventSubject.onNext(new LoginEvent(LoginState.LoggedIn, brokenGames));
            String userName = credentials.getLoginName();
            analytics.sendEvent(Events.just("on_sign_in").withPlaceholder("{username}", userName));

            statistics.onSessionStart(userName);
        }
    };

    /**
     * A result that is a BrokenGames instance passes through unchanged; any other result is
     * replaced by the Krise helper's pending games. The Krise feature flag is not checked here.
     */
    private final Function<BrokenGamesInfo, SingleSource<BrokenGamesInfo>> getKriseGames = new Function<BrokenGamesInfo, SingleSource<BrokenGamesInfo>>() {
        @Override
        public SingleSource<BrokenGamesInfo> apply(BrokenGamesInfo data) throws Exception {
            return data instanceof BrokenGames ? io.reactivex.Single.just(data)
                    : KRiseHelper.Companion.getKRisePendingGames(middleLayer).toSingle();
        }
    };

    /**
     * A server logout push reloads predefined URLs, then switches to logged out on the main thread
     * even if the reload fails. subscribe() registers it on each connect or resubscribe.
     */
    private final IEventHandler<LogoutNotification> logoutNotificationHandler = new IEventHandler<LogoutNotification>() {
        @Override
        public void onEvent(LogoutNotification responseMessage) {
            getUrls.loadPredefinedUrls()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UserServiceImpl.this::switchStateToLoggedOut, throwable -> switchStateToLoggedOut());
        }
    };

    /**
     * Same handling as the gateway logout notification, for the UMS logout push.
     */
    private final IEventHandler<UMSGW_UMSLogoutNotification> umsLogoutNotificationIEventHandler = new IEventHandler<UMSGW_UMSLogoutNotification>() {
        @Override
        public void onEvent(UMSGW_UMSLogoutNotification logoutNotification) {
            getUrls.loadPredefinedUrls()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UserServiceImpl.this::switchStateToLoggedOut, throwable -> switchStateToLoggedOut());
        }
    };


    @Override
    public LoginEvent getLatestLoginEvent() {
        // Null until the first LoginEvent is emitted.
        return latestLoginEvent;
    }

    @Override
    public void requestKRiseBalanceUpdate() {
        // The Krise balance request is sent only when the feature is enabled in the repository's
        // feature config.
        if (repository.getFeatureConfig().isKriseEnabled()) {
            KRiseHelper.Companion.makeBalanceRequest(network);
        }
    }
}
