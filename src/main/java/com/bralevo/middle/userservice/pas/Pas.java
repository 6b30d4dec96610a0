/*
 * Implements the user authentication service by sending form-encoded POST requests to a
 * server-side script endpoint and parsing the JSON replies with Gson. Each public operation wraps
 * a blocking request in a deferred RxJava Completable or Single, so the request runs on whichever
 * thread subscribes, once per subscription. Every request goes through createUrlBuilder, which
 * adds a fresh flowId, and then through sendRequest, which checks the error code and reports
 * analytics events. Login, token, terms-acceptance and password requests share one OkHttp client,
 * whose cookie jar passes session cookies from login to the later calls. The class also keeps the
 * last request's flowId and the terms data from the last login.
 */
package com.bralevo.middle.userservice.pas;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.cookie.Cookies;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.frontend.multidomain.MultiDomain;
import com.bralevo.middle.model.config.TokenInfo;
import com.bralevo.middle.network.NetworkConfiguration;
import com.bralevo.middle.userservice.CredentialPolicy;
import com.bralevo.middle.userservice.SessionToken;
import com.bralevo.middle.userservice.external.GamStopUtil;
import com.bralevo.middle.userservice.login.ChangePasswordException;
import com.bralevo.middle.userservice.login.TermsAndConditionsException;
import com.bralevo.middle.userservice.login.UserAuthService;
import com.bralevo.middle.userservice.pas.messages.LoginResponseMessage;
import com.bralevo.middle.userservice.pas.messages.PassResponseMessage;
import com.bralevo.middle.userservice.pas.messages.SessionTokenResponseMessage;
import com.bralevo.middle.userservice.pas.messages.SessionValidationByTCVersionData;
import com.bralevo.middle.userservice.pas.messages.SessionValidationData;
import com.bralevo.middle.userservice.pas.messages.SessionValidationDataVer1;
import com.bralevo.middle.userservice.pas.messages.SessionValidationDataVer2;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.analytics.AnalyticsEvent;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.model.LoginCredentials;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import java.io.IOException;
import java.lang.reflect.Type;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * A login that the server answers with terms-and-conditions or password-change data fails with
 * TermsAndConditionsException or ChangePasswordException, and callers then follow up with
 * acceptTermsAndConditions or changePassword.
 */
public class Pas implements UserAuthService {
    private static final String LOG_TAG = Pas.class.getName();

    /**
     * SYSTEM_ID_LIVE2, SYSTEM_ID_PARAM and SYSTEM_ID_UMS_PARAM all hold "systemId", so every token
     * request sends its system id under the same query key.
     */
    private static final String SYSTEM_ID_LIVE2 = "systemId";

    private static final String FORGOT_PASSWORD_SCRIPT = "ForgotPassword.php";
    private static final String LOGIN_SCRIPT = "Login.php";
    private static final String GET_TEMP_AUTH_TOKEN_SCRIPT = "GetTemporaryAuthenticationToken.php";
    private static final String GET_TEMP_AUTH_LIVE2_TOKEN_SCRIPT = "GetTemporaryAuthenticationToken.php";
    private static final String GET_TEMP_AUTH_UMS_TOKEN_SCRIPT = "GetTemporaryAuthenticationToken.php";
    private static final String ACCEPT_TERM_AND_CONDITIONS_SCRIPT = "ValidateLoginSession.php";
    private static final String CHANGE_PASSWORD_SCRIPT = "ValidateLoginSession.php";

    private static final int RESPONSE_CODE_OK = 0;

    private static final String CASINO_NAME = "casinoname";
    private static final String CLIENT_TYPE = "clientType";
    private static final String CLIENT_VERSION = "clientVersion";
    private static final String LANGUAGE_CODE = "languageCode";
    private static final String CLIENT_PLATFORM = "clientPlatform";
    private static final String REAL_MODE = "realMode";
    private static final String RESPONSE_TYPE = "responseType";
    private static final String SERVICE_TYPE = "serviceType";
    private static final String VALIDATION_TYPE = "validationType";
    private static final String SYSTEM_ID_PARAM = "systemId";
    private static final String SYSTEM_ID_UMS_PARAM = "systemId";
    private static final String SOFT_SERIAL = "softSerial";
    private static final String FLOW_ID = "flowId";
    private static final String DEVICE_BROWSER = "deviceBrowser";
    private static final String OS_NAME = "osName";
    private static final String OS_VERSION = "osVersion";
    private static final String DEVICE_ID = "deviceId";
    private static final String DEVICE_TYPE = "deviceType";
    private static final String DELIVERY_PLATFORM = "deliveryPlatform";
    private static final String MULTIDIALOG_SUPPORT = "multiDialogSupport";
    private static final String IOVATION_BLACKBOX = "iovationBlackbox";

    /**
     * Used in seconds for both the connect and the read timeout of the shared HTTP client.
     */
    private static final int TIMEOUT = 10;

    private Repository repository;
    private CredentialPolicy credentialPolicy;
    private final NetworkConfiguration networkConfiguration;
    private final OkHttpClient httpClient;
    private final Gson gson;
    private final Analytics analytics;
    /**
     * Holds the full flowId query value ("number:0|hash") of the last request whose reply parsed,
     * including replies that carried an error code; logout sets it to null.
     */
    private String flowId;
    /**
     * Filled only when a login reply asks for terms acceptance, and read by
     * sendAcceptTermsAndConditionsRequest for the term version reference, so acceptance must
     * follow such a login.
     */
    private SessionValidationByTCVersionData sessionValidationByTCVersionData;
    /**
     * Every request, including the token requests with an empty body, is posted with this form
     * content type.
     */
    private MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private MultiDomain multiDomain;
    /**
     * List returned to OkHttp for each request; being copy-on-write, the list being sent is not
     * affected by later clears or additions.
     */
    private final CopyOnWriteArrayList<Cookie> allCookies = new CopyOnWriteArrayList<>();
    /**
     * Cookies received from any response since the last clearCookies, kept in arrival order; the
     * synchronized wrapper guards concurrent adds from parallel calls.
     */
    private final Set<Cookie> currentCookies = Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * When true, allCookies is not emptied before each request, so cookies gathered for earlier
     * URLs keep being sent.
     */
    private boolean isLoginWithCookies;

    public Pas(Cookies cookies, NetworkConfiguration networkConfiguration, MultiDomain multiDomain,
               Repository repository, CredentialPolicy credentialPolicy, Analytics analytics) {
        this.repository = repository;
        this.credentialPolicy = credentialPolicy;
        this.networkConfiguration = networkConfiguration;
        this.multiDomain = multiDomain;
        this.analytics = analytics;
        // Both timeouts are 10 seconds; the cookie jar below also mirrors every received cookie
        // into the shared Cookies store.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .cookieJar(
                        new CookieJar() {
                            @Override
                            public void saveFromResponse(HttpUrl url, List<Cookie> cookiesList) {
                                // Cookies are kept in memory for later requests and also saved to
                                // the Cookies store under the full response URL.
                                currentCookies.addAll(cookiesList);
                                for (Cookie cookie : cookiesList) {
                                    cookies.addCookie(url.toString(), cookie.toString());
                                }
                            }

                            @Override
                            public List<Cookie> loadForRequest(HttpUrl url) {
                                // Without cookie login the list is rebuilt for each request, so a
                                // request carries only the in-memory cookies plus those the store
                                // holds for its own URL.
                                if (!isLoginWithCookies) {
                                    allCookies.clear();
                                }

                                // addAllAbsent skips cookies that are already present, so repeated
                                // loads do not add duplicates.
                                allCookies.addAllAbsent(currentCookies);
                                CopyOnWriteArrayList<Cookie> urlCookies = new CopyOnWriteArrayList<>();
                                cookies.appendUrlCookiesToList(url, urlCookies);
                                allCookies.addAllAbsent(urlCookies);

                                // Cookie dumps and full HTTP body logging run only when the logger
                                // level is anything other than 8.
                                if (Logger.getLogLevel() != 8) {
                                    StringBuilder cookiesStringBuilder = new StringBuilder();
                                    cookiesStringBuilder.append("Cookies: [\n");
                                    for (Cookie cookie : allCookies) {
                                        cookiesStringBuilder.append("    ").append(cookie.toString()).append("\n");
                                    }
                                    cookiesStringBuilder.append("]");

                                    Logger.d(LOG_TAG, cookiesStringBuilder.toString());
                                }

                                // The shared list itself is returned rather than a copy.
                                return allCookies;
                            }
                        }
                );

        // BODY level logs headers and full request and response bodies, including the posted
        // credentials.
        if (Logger.getLogLevel() != 8) {
            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }

        httpClient = builder.build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Falls back to the second session validation format when the first one can't be parsed
        gsonBuilder.registerTypeAdapter(SessionValidationData.class, new JsonDeserializer<SessionValidationData>() {
            @Override
            public SessionValidationData deserialize(JsonElement json, Type typeOfT,
                                                     JsonDeserializationContext context) throws JsonParseException {
                SessionValidationData baseSection;
                try {
                    // Reads through the finished gson field, which is set by the time any parsing
                    // runs; SessionValidationDataVer1 has no custom adapter, so this call does not
                    // come back into this deserializer.
                    baseSection = Pas.this.gson.fromJson(json, SessionValidationDataVer1.class);
                } catch (Exception ex) {
                    baseSection = Pas.this.gson.fromJson(json, SessionValidationDataVer2.class);
                }

                return baseSection;
            }
        });
        // The adapter is registered only for the exact SessionValidationData type, so it applies
        // where a reply field is declared with that type.
        gson = gsonBuilder.create();
    }

    @Override
    public void setLoginWithCookies(boolean loginWithCookies) {
        // Read by the cookie jar on each later request; see isLoginWithCookies.
        this.isLoginWithCookies = loginWithCookies;
    }

    @Override
    public Completable login(final String userName,
                             final String password,
                             final String sessionToken,
                             final String externalToken,
                             final String iovationBlackbox) {
        // Runs at once when login is called, before anyone subscribes, so any earlier session
        // cookies are dropped even if the Completable is never subscribed.
        clearCookies();

        // The blocking request runs on the subscribing thread; terms or password-change replies
        // come out as the Completable's error.
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public Completable call() {
                Completable completable;
                try {
                    sendLoginRequest(userName, password, sessionToken, externalToken, iovationBlackbox);
                    completable = Completable.complete();
                } catch (Throwable e) {
                    completable = Completable.error(e);
                }
                return completable;
            }
        });
    }

    @Override
    public Completable getAuthTokens(final LoginCredentials loginCredentials) {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public Completable call() {
                Completable completable;
                try {
                    // The two token requests run one after the other; if the casino request fails,
                    // the second request is not sent and loginCredentials is left unchanged.
                    SessionToken casinoAuthToken = sendCasinoAuthTokenRequest();
                    // The second token uses the "Secret" token configuration.
                    SessionToken umsAuthToken = sendUmsAuthTokenRequest();

                    // The server-returned user name replaces the stored one only when present, so
                    // a reply without it keeps the name the user typed.
                    if (casinoAuthToken.getUserName() != null) {
                        loginCredentials.setUserName(casinoAuthToken.getUserName());
                    }
                    // The casino token is stored both as the pass token and as the casino auth
                    // token.
                    loginCredentials.setPassToken(casinoAuthToken.getToken());
                    loginCredentials.setCasinoAuthToken(casinoAuthToken.getToken());
                    loginCredentials.setUmsAuthToken(umsAuthToken.getToken());

                    completable = Completable.complete();
                } catch (Throwable throwable) {
                    completable = Completable.error(throwable);
                }
                return completable;
            }
        });
    }

    @Override
    public Single<String> getSessionTokenCasinoAuth() {
        // Same pattern for the token getters below: any exception, including a missing TokenInfo
        // configuration, becomes the Single's error instead of being thrown to the caller.
        return Single.defer(() -> {
            Single single;
            try {
                single = Single.just(sendTokenCasinoAuthRequest());
            } catch (Throwable throwable) {
                single = Single.error(throwable);
            }
            return single;
        });
    }

    @Override
    public Single<String> getLiveToken() {
        return Single.defer(() -> {
            Single single;
            try {
                single = Single.just(sendTokenLiveRequest());
            } catch (Throwable throwable) {
                single = Single.error(throwable);
            }
            return single;
        });
    }

    @Override
    public Single<String> getSessionTokenLive2() {
        return Single.defer(() -> {
            Single single;
            try {
                single = Single.just(sendTokenLive2Request());
            } catch (Throwable throwable) {
                single = Single.error(throwable);
            }
            return single;
        });
    }

    @Override
    public Single<String> getHtmlTempToken() {
        return Single.defer(() -> {
            Single single;
            try {
                single = Single.just(sendHtmlTokenRequest());
            } catch (Throwable throwable) {
                single = Single.error(throwable);
            }
            return single;
        });
    }

    @Override
    public Single<String> getCashierTempToken() {
        return Single.defer(() -> {
            Single single;
            try {
                single = Single.just(sendCashierTempRequest());
            } catch (Throwable throwable) {
                single = Single.error(throwable);
            }
            return single;
        });
    }

    @Override
    public Single<String> getWebChatTempToken() {
        return Single.defer(() -> {
            Single single;
            try {
                single = Single.just(sendWebChatTokenRequest());
            } catch (Throwable throwable) {
                single = Single.error(throwable);
            }
            return single;
        });
    }

    @Override
    public Completable acceptTermsAndConditions() {
        return Completable.defer(() -> {
            Completable completable;
            try {
                sendAcceptTermsAndConditionsRequest();
                completable = Completable.complete();
            } catch (Throwable exception) {
                completable = Completable.error(exception);
            }
            return completable;
        });
    }

    @Override
    public String getFlowId() {
        return flowId;
    }

    @Override
    public Completable forgotPassword(final String userName, final String dateOfBirth, final String email) {
        // Errors from the server reply carry the server's first action message or its player
        // message as the Throwable message.
        return Completable.defer(() -> {
            Completable completable;
            try {
                sendForgotPasswordRequest(userName, dateOfBirth, email);
                completable = Completable.complete();
            } catch (Throwable exception) {
                completable = Completable.error(exception);
            }
            return completable;
        });
    }

    @Override
    public Completable changePassword(final String userName, final String oldPassword, final String newPassword) {
        return Completable.defer(() -> {
            try {
                // Logs in with the old password first so that the later change request can run
                // with the cookies this login receives; unlike login(), this path does not clear
                // cookies.
                Pas.this.sendLoginRequest(userName, oldPassword, null, null, null);
            } catch (Throwable exception) {
                // A ChangePasswordException means the server wants the password changed, which is
                // the expected case here; a login that succeeds also goes on to the change
                // request, while any other error ends the chain.
                if (!(exception instanceof ChangePasswordException)) {
                    return Completable.error(exception);
                }
            }

            Completable completable;
            try {
                // The change request is sent without the user name, so it relies on the session
                // cookies from the login just above.
                Pas.this.sendChangePasswordRequest(oldPassword, newPassword);
                completable = Completable.complete();
            } catch (Throwable exception) {
                completable = Completable.error(exception);
            }

            return completable;
        });
    }

    @Override
    public Completable logout() {
        // Both steps run only on subscription: cookies are cleared first, then the stored flowId
        // is dropped.
        return Completable.fromAction(this::clearCookies).andThen(Completable.fromAction(() -> flowId = null));
    }

    private void clearCookies() {
        allCookies.clear();
        currentCookies.clear();
    }

    private void sendLoginRequest(String userName,
                                  String originalPassword,
                                  String sessionToken,
                                  String externalToken,
                                  String iovationBlackbox) throws Throwable {
        // Both conversions use the licensee environment configuration; the password is converted
        // against the already converted user name.
        String convertedUserName = credentialPolicy.convertUsername(userName, repository.getLicenseeEnvironmentConfig());
        String convertedPassword = credentialPolicy.convertPassword(convertedUserName, originalPassword, repository.getLicenseeEnvironmentConfig());

        // When the converted password is empty, the external token takes its place, both for the
        // hash id below and for the password body branch.
        String password = !TextUtils.isEmpty(convertedPassword) ?
                convertedPassword :
                externalToken;

        // The hash id is stored in the shared login credentials before the request is sent, so it
        // is set even if the login then fails.
        String userHashId = credentialPolicy.generateUserHashId(convertedUserName, password);
        repository.getUserInfo().getLoginCredentials().setUserHashId(userHashId);

        final HttpUrl.Builder urlBuilder =
                createUrlBuilder()
                        .addPathSegment(LOGIN_SCRIPT)
                        .addQueryParameter(CASINO_NAME, networkConfiguration.getCasinoName())
                        .addQueryParameter(CLIENT_TYPE, networkConfiguration.getClientType())
                        .addQueryParameter(CLIENT_VERSION, networkConfiguration.getClientVersion())
                        .addQueryParameter(LANGUAGE_CODE, networkConfiguration.getLanguage())
                        .addQueryParameter(CLIENT_PLATFORM, networkConfiguration.getClientPlatform())
                        .addQueryParameter(REAL_MODE, networkConfiguration.getMode())
                        .addQueryParameter(RESPONSE_TYPE, networkConfiguration.getResponseType())
                        .addQueryParameter(SOFT_SERIAL, networkConfiguration.getDeviceId())
                        .addQueryParameter(DEVICE_TYPE, networkConfiguration.getDeviceType())
                        .addQueryParameter(DELIVERY_PLATFORM, networkConfiguration.getDeliveryPlatform())
                        .addQueryParameter(DEVICE_BROWSER, networkConfiguration.getDeviceBrowser())
                        .addQueryParameter(OS_NAME, networkConfiguration.getOsName())
                        .addQueryParameter(OS_VERSION, networkConfiguration.getOsVersion());

        // The blackbox parameter is added only when a value is passed; the changePassword path
        // passes null and leaves it out.
        if (iovationBlackbox != null)
            urlBuilder.addQueryParameter(IOVATION_BLACKBOX, iovationBlackbox);

        String content;
        // The body is chosen by the original password, not the converted one: password login
        // first, then the external token under the configured parameter name, else the session
        // token.
        if (!TextUtils.isEmpty(originalPassword))
            content = String.format("password=%1$s&username=%2$s", formEncode(password), formEncode(convertedUserName));
        else if (!TextUtils.isEmpty(externalToken))
            content = String.format("%1$s=%2$s&username=%3$s", getExternalTokenParameter(), formEncode(externalToken), formEncode(convertedUserName));
        else
            content = String.format("%1$s=%2$s&username=%3$s", "sessionToken", formEncode(sessionToken), formEncode(convertedUserName));

        // Errors reported by the server, including a non-zero error code, are thrown from
        // sendRequest before the validation checks below run.
        LoginResponseMessage responseMessage = sendRequest(urlBuilder.build(), content, LoginResponseMessage.class);

        if (responseMessage.getSessionValidationData() != null) {
            if (responseMessage.getSessionValidationData().getSessionValidationByTCVersionData() != null) {
                // Only the first terms entry is kept, for acceptTermsAndConditions, before the
                // login fails with the terms URL.
                sessionValidationByTCVersionData = responseMessage.getSessionValidationData().getSessionValidationByTCVersionData()[0];
                final String tcVersionUrl = sessionValidationByTCVersionData.getTcVersionUrl();
                throw new TermsAndConditionsException(tcVersionUrl);
            } else if (responseMessage.getSessionValidationData().getSessionValidationByPasswordChangeData() != null) {
                throw new ChangePasswordException();
            }
        }
    }

    private String getExternalTokenParameter() {
        // A null setting falls back to "externalToken" as the body parameter name.
        String parameterFromConfig = repository.getLicenseeEnvironmentConfig().getPasTokenParameter();
        return parameterFromConfig == null ? "externalToken" : parameterFromConfig;
    }

    private SessionToken sendCasinoAuthTokenRequest() throws Throwable {
        // Each token getter looks up its TokenInfo by a fixed type name and returns only the
        // session token from the reply.
        TokenInfo tokenInfo = getTokenInfo("Casino");
        SessionTokenResponseMessage responseMessage = sendTokenRequest(tokenInfo, SYSTEM_ID_PARAM);
        String token = responseMessage.getSessionTokenData().getSessionToken();
        String userName = responseMessage.getUserName();
        // The third SessionToken argument is always null here.
        return new SessionToken(token, userName, null);
    }

    private SessionToken sendUmsAuthTokenRequest() throws Throwable {
        // Same request as the casino token, but with the "Secret" configuration.
        TokenInfo tokenInfo = getTokenInfo("Secret");
        SessionTokenResponseMessage responseMessage = sendTokenRequest(tokenInfo, SYSTEM_ID_UMS_PARAM);
        String token = responseMessage.getSessionTokenData().getSessionToken();
        String userName = responseMessage.getUserName();
        return new SessionToken(token, userName, null);
    }

    private String sendTokenCasinoAuthRequest() throws Throwable {
        TokenInfo tokenInfo = getTokenInfo("Casino");
        SessionTokenResponseMessage responseMessage = sendTokenRequest(tokenInfo, SYSTEM_ID_PARAM);
        return responseMessage.getSessionTokenData().getSessionToken();
    }

    private String sendTokenLiveRequest() throws Throwable {
        TokenInfo tokenInfo = getTokenInfo("Live");
        // Calls the three-argument overload directly; this has the same effect as the TokenInfo
        // overload used by the other getters.
        SessionTokenResponseMessage responseMessage = sendTokenRequest(SYSTEM_ID_PARAM, tokenInfo.getServiceType(), tokenInfo.getSystemId());
        return responseMessage.getSessionTokenData().getSessionToken();
    }

    private String sendTokenLive2Request() throws Throwable {
        TokenInfo tokenInfo = getTokenInfo("Live2");
        SessionTokenResponseMessage responseMessage = sendTokenRequest(SYSTEM_ID_LIVE2, tokenInfo.getServiceType(), tokenInfo.getSystemId());
        return responseMessage.getSessionTokenData().getSessionToken();
    }

    private String sendHtmlTokenRequest() throws Throwable {
        TokenInfo tokenInfo = getTokenInfo("HTML5");
        SessionTokenResponseMessage responseMessage = sendTokenRequest(SYSTEM_ID_PARAM, tokenInfo.getServiceType(), tokenInfo.getSystemId());
        return responseMessage.getSessionTokenData().getSessionToken();
    }

    private String sendCashierTempRequest() throws Throwable {
        TokenInfo tokenInfo = getTokenInfo("Cashier");
        SessionTokenResponseMessage responseMessage = sendTokenRequest(tokenInfo, SYSTEM_ID_PARAM);
        return responseMessage.getSessionTokenData().getSessionToken();
    }

    private String sendWebChatTokenRequest() throws Throwable {
        TokenInfo tokenInfo = getTokenInfo("WebChat");
        SessionTokenResponseMessage responseMessage = sendTokenRequest(tokenInfo, SYSTEM_ID_PARAM);
        return responseMessage.getSessionTokenData().getSessionToken();
    }

    private TokenInfo getTokenInfo(String tokenType) {
        // Token types come from the network configuration; a missing one ends the call with a
        // RuntimeException naming the type.
        TokenInfo tokenInfo = networkConfiguration.getTokenInfo(tokenType);
        if (tokenInfo == null) {
            throw new RuntimeException(String.format("TokenInfo for %s tokenType is absent", tokenType));
        }
        return tokenInfo;
    }

    private SessionTokenResponseMessage sendTokenRequest(
            TokenInfo tokenInfo,
            String systemIdParam) throws Throwable {
        // Unpacks the configured service type and system id for the request below.
        return sendTokenRequest(systemIdParam, tokenInfo.getServiceType(), tokenInfo.getSystemId());
    }

    private SessionTokenResponseMessage sendTokenRequest(
            String systemIdParam,
            String serviceType,
            String systemId) throws Throwable {
        // Each call builds its own URL, so each token request gets its own flowId; the system id
        // is sent under the key passed in.
        HttpUrl url = createUrlBuilder()
                .addPathSegment(GET_TEMP_AUTH_TOKEN_SCRIPT)
                .addQueryParameter(CASINO_NAME, networkConfiguration.getCasinoName())
                .addQueryParameter(SERVICE_TYPE, serviceType)
                .addQueryParameter(systemIdParam, systemId)
                .addQueryParameter(REAL_MODE, networkConfiguration.getMode())
                .addQueryParameter(RESPONSE_TYPE, networkConfiguration.getResponseType())
                .build();

        // Token requests carry an empty form body; all their parameters are in the query.
        return sendRequest(url, "", SessionTokenResponseMessage.class);
    }

    private PassResponseMessage sendAcceptTermsAndConditionsRequest() throws Throwable {
        HttpUrl url = createUrlBuilder()
                .addPathSegment(ACCEPT_TERM_AND_CONDITIONS_SCRIPT)
                .addQueryParameter(CASINO_NAME, networkConfiguration.getCasinoName())
                .addQueryParameter(CLIENT_TYPE, networkConfiguration.getClientType())
                .addQueryParameter(CLIENT_VERSION, networkConfiguration.getClientVersion())
                .addQueryParameter(LANGUAGE_CODE, networkConfiguration.getLanguage())
                .addQueryParameter(CLIENT_PLATFORM, networkConfiguration.getClientPlatform())
                .addQueryParameter(REAL_MODE, networkConfiguration.getMode())
                .addQueryParameter(RESPONSE_TYPE, networkConfiguration.getResponseType())
                .addQueryParameter(SERVICE_TYPE, "GamePlay")
                .addQueryParameter(VALIDATION_TYPE, "TCVersion")
                .build();
        // The term version reference is placed in the body as stored, without form encoding.
        String content = String.format("accept=1&termVersionReference=%s", sessionValidationByTCVersionData.getTermVersionReference());

        return sendRequest(url, content, PassResponseMessage.class);
    }

    private PassResponseMessage sendForgotPasswordRequest(String userName, String dateOfBirth, String email) throws Throwable {
        HttpUrl url = createUrlBuilder()
                .addPathSegment(FORGOT_PASSWORD_SCRIPT)
                .addQueryParameter(CASINO_NAME, networkConfiguration.getCasinoName())
                .addQueryParameter(RESPONSE_TYPE, networkConfiguration.getResponseType())
                .build();
        // Each user-entered value is form encoded so characters such as '&' or '=' cannot break
        // the body fields.
        String content = String.format("username=%1$s&birthDate=%2$s&email=%3$s",
                formEncode(userName), formEncode(dateOfBirth), formEncode(email));

        return sendRequest(url, content, PassResponseMessage.class);
    }

    private PassResponseMessage sendChangePasswordRequest(String oldPassword, String newPassword) throws Throwable {
        HttpUrl url = createUrlBuilder()
                .addPathSegment(CHANGE_PASSWORD_SCRIPT)
                .addQueryParameter(CASINO_NAME, networkConfiguration.getCasinoName())
                .addQueryParameter(CLIENT_TYPE, networkConfiguration.getClientType())
                .addQueryParameter(CLIENT_VERSION, networkConfiguration.getClientVersion())
                .addQueryParameter(LANGUAGE_CODE, networkConfiguration.getLanguage())
                .addQueryParameter(CLIENT_PLATFORM, networkConfiguration.getClientPlatform())
                .addQueryParameter(REAL_MODE, networkConfiguration.getMode())
                .addQueryParameter(RESPONSE_TYPE, networkConfiguration.getResponseType())
                .addQueryParameter(SERVICE_TYPE, "GamePlay")
                .addQueryParameter(VALIDATION_TYPE, "PasswordChange")
                .build();
        // The passwords sent here are the raw values, not those produced by the credential policy.
        String content = String.format("oldPassword=%1$s&newPassword=%2$s&changePassword=1",
                formEncode(oldPassword), formEncode(newPassword));

        return sendRequest(url, content, PassResponseMessage.class);
    }

    private static String formEncode(String value) throws UnsupportedEncodingException {
        // Uses form encoding, so spaces become '+': "a b&c" becomes "a+b%26c"; a null value stays
        // null.
        return value == null ? null : URLEncoder.encode(value, "UTF-8");
    }

    private <C extends PassResponseMessage> C sendRequest(HttpUrl url, String content, Class<C> responseClass) throws Throwable {
        long time = System.currentTimeMillis();
        // The flowId from the URL is a local that shadows the field; the field is only set after
        // the reply parses.
        String flowId = url.queryParameter("flowId");
        // Keeps the numeric part before ":0" for analytics, e.g. "393217:0|ab12..." gives
        // "393217"; an empty or missing flowId gives "".
        String flowIdPart = TextUtils.isEmpty(flowId) ? "" : flowId.substring(0, flowId.indexOf(":0"));
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .header("User-Agent", System.getProperty("http.agent"))
                    .post(RequestBody.create(mediaType, content))
                    .build();
            Logger.v(LOG_TAG, "request " + request.toString());

            // A synchronous call that blocks the subscribing thread for up to the connect and read
            // timeouts.
            Response response = httpClient.newCall(request).execute();

            // string() reads the whole body into memory before the response is closed.
            String stringResponse = response.body().string();
            response.close();
            Logger.v(LOG_TAG, "response " + stringResponse);

            // A body that is not valid JSON for the class throws a Gson exception, which goes to
            // the Exception handler below without an event being sent.
            C responseMessage = gson.fromJson(stringResponse, responseClass);
            // Set before the error-code check, so a reply with an error code still updates
            // getFlowId.
            this.flowId = flowId;

            // Zero means success; any other code is turned into a failure below.
            if (responseMessage.getErrorCode() != RESPONSE_CODE_OK) {
                // This runs first so that its own error, if it throws one, is reported before the
                // generic error message.
                GamStopUtil.ensureNotSelfExcluded(responseMessage, repository.getRegulationConfig().getGamstopTemplates());

                // Prefers the first action message; with no actions or an empty message list it
                // falls back to the player message.
                if (responseMessage.getActions() != null && responseMessage.getActions().getMessages() != null && responseMessage.getActions().getMessages().length > 0)
                    throw new Throwable(responseMessage.getActions().getMessages()[0].getMessage());
                else
                    throw new Throwable(responseMessage.getPlayerMessage());
            }
            String flowIdForEvent = flowIdPart;
            // The success event is sent later, when the host's IP lookup emits, and carries the
            // elapsed time from the start of this method.
            AndroidUtils.getIpAdress(url.host()).subscribe(ip -> {
                AnalyticsEvent event = Events
                        .multiStepEvent("pas_request_to_service_success", time)
                        .withPlaceholder("{details}", url.encodedPath())
                        .withPlaceholder("{targetHost}", url.host())
                        .withPlaceholder("{targetIp}", ip)
                        .withPlaceholder("{flowId}", flowIdForEvent);
                analytics.sendEvent(event);
            });
            return responseMessage;
        } catch (final Exception e) {
            // Only network errors produce the connection-failure events; other Exceptions are
            // rethrown without any event.
            if (e instanceof IOException) {
                String flowIdForEvent = flowIdPart;
                AndroidUtils.getIpAdress(url.host()).subscribe(ip -> {
                    AnalyticsEvent event = Events
                            .just("pas_connection_failure")
                            .withPlaceholder("{details}", e.getMessage())
                            .withPlaceholder("{targetHost}", url.host())
                            .withPlaceholder("{targetIp}", ip)
                            .withPlaceholder("{flowId}", flowIdForEvent);
                    analytics.sendEvent(event);
                    // Sent together with the per-host event for every network failure.
                    analytics.sendEvent(Events.just("pas_connection_failure_on_all_domains"));
                });
            }
            throw e;
        } catch (Throwable throwable) {
            // Reached by the plain Throwables made above for server error codes and by
            // non-Exception errors; these get a failure event without the target IP.
            String flowIdForEvent = flowIdPart;
            AndroidUtils.getIpAdress(url.host()).subscribe(ip -> {
                AnalyticsEvent event = Events
                        .multiStepEvent("pas_request_to_service_failed", time)
                        .withPlaceholder("{details}", throwable.getMessage())
                        .withPlaceholder("{targetHost}", url.host())
                        .withPlaceholder("{flowId}", flowIdForEvent);
                analytics.sendEvent(event);
            });
            // Rethrown so the Completable or Single wrapper turns it into the stream's error.
            throw throwable;
        }
    }

    private HttpUrl.Builder createUrlBuilder() {
        // The configured address is first passed through the multi-domain mapping; only its scheme
        // and host are used, and the script name is then added as the path.
        Uri passAddress = Uri.parse(multiDomain.processUrl(networkConfiguration.getPassAddress()));
        // Every URL gets a fresh flowId as its first query parameter.
        return new HttpUrl.Builder()
                .scheme(passAddress.getScheme())
                .host(passAddress.getHost())
                .addQueryParameter(FLOW_ID, generateFlowId());
    }

    private String generateFlowId() {
        // 42 random bits shifted left by 17 leave the low 17 bits free for the time part.
        BigInteger random = new BigInteger(42, new Random()).shiftLeft(17);
        // The low 17 bits of the current epoch seconds, e.g. 131073 seconds (0x20001) gives 1.
        BigInteger timeComponent17bits = BigInteger.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) & 0x1FFFF);

        BigInteger bitwiseOrResult = random.or(timeComponent17bits);

        // With random 3 the shifted value is 393216; OR with time 1 gives 393217, so the result is
        // "393217:0".
        final String flowIdResult = bitwiseOrResult + ":0";

        String shaFromFlowIdAndUsername = null;

        try {
            // The hash mixes in the logged-in user's name, or "UNKNOWN" when nobody is logged in,
            // such as during login itself.
            String s = repository.getUserInfo().isLoggedIn() ? repository.getUserInfo().getLoginCredentials().getUserName() : "UNKNOWN";
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset.
            final byte[] hashbytes = digest.digest((flowIdResult + s).getBytes());
            // Formats the digest as exactly 64 lowercase hex digits, keeping leading zeros.
            shaFromFlowIdAndUsername = String.format("%064x", new BigInteger(1, hashbytes));
        } catch (NoSuchAlgorithmException e) {
            Logger.e(e);
        }

        // If SHA-256 is not available, the string concatenation gives "393217:0|null".
        return flowIdResult + "|" + shaFromFlowIdAndUsername;
    }
}
