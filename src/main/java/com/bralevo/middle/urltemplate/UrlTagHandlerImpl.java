/*
 * Supplies the value for each url template placeholder, one method per placeholder. Plain values
 * are read at call time from several sources: the middle layer's repository (licensee config, user
 * info, login credentials), the network configuration, the device build and network interfaces,
 * AppsFlyer data and the extra placeholder map given at construction. Token values come back as a
 * Single from the user or UMS service. The protected helpers repository(), credentials() and
 * isLoggedIn() go through the middle layer again on each call, so a value reflects the state at
 * the moment it is asked for. Subclasses override single handlers to change one placeholder's
 * behaviour.
 */
package com.bralevo.middle.urltemplate;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.analytics.appsflyer.AppsFlyerConversationData;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.frontend.multidomain.MultiDomain;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.model.LoginCredentials;
import com.bralevo.unified.commons.webkit.Htcmd;

import io.reactivex.Single;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Values of the url template placeholders, taken from the logged-in player, the licensee config,
 * the device and the caller's extra placeholders (game_code, table_id, network_id,
 * physical_table_id). A value that is not known gives "".
 */
public class UrlTagHandlerImpl implements UrlTagHandler {

    /**
     * Keys read from the caller's extraPlaceholders map. They are package-private, so classes in
     * this package can use the same key names.
     */
    static final String GAME_CODE_KEY = "game_code";
    static final String TABLE_ID_KEY = "table_id";
    static final String NETWORK_ID_KEY = "network_id";
    static final String PHYSICAL_TABLE_ID_KEY = "physical_table_id";
    static final String BACK_URL_KEY = "backUrl";

    private static final String AF_SUB1 = "af_sub1";
    private static final String EXTERNAL_TOKEN_2 = "ExternalToken2";
    /**
     * Pages leave through these urls; the web views turn the htcmd command into going back to the
     * lobby.
     */
    private static final String GO_TO_LOBBY_URL = Htcmd.SCHEME + ":goToLobby";
    /**
     * Handed to MultiDomain.processUrl in handleDomain; getting it back unchanged means no domain
     * was substituted.
     */
    private static final String SUPER_DOMAIN_PLACEHOLDER = "[superdomain]";
    private static final String REAL_MODE = "1";
    private static final String FUN_MODE = "0";
    private static final String EMPTY = "";

    protected final Context context;
    protected final MiddleLayer middleLayer;
    protected final Map<String, String> extraPlaceholders;

    public UrlTagHandlerImpl(Context context, MiddleLayer middleLayer, Map<String, String> extraPlaceholders) {
        this.context = context;
        this.middleLayer = middleLayer;
        // A null map becomes an empty one, so each extra-placeholder handler can call get directly
        // and gets "" for a missing key.
        this.extraPlaceholders = extraPlaceholders != null ? extraPlaceholders : Collections.<String, String>emptyMap();
    }

    @Override
    public String appsflyerAfSub1() {
        // A missing af_sub1 entry in the conversation data gives "".
        return orEmpty(AppsFlyerConversationData.getInstance().getFullConversationData().get(AF_SUB1));
    }

    @Override
    public String backUrl() {
        String backUrl = extraPlaceholders.get(BACK_URL_KEY);
        // Both a missing and an empty backUrl fall back to the htcmd go-to-lobby url.
        return TextUtils.isEmpty(backUrl) ? GO_TO_LOBBY_URL : backUrl;
    }

    @Override
    public String closeUrl() {
        return GO_TO_LOBBY_URL;
    }

    @Override
    public String getAppsFlyerConversationData() {
        return new Gson().toJson(new HashMap<>(AppsFlyerConversationData.getInstance().getFullConversationData()));
    }

    @Override
    public String getAppsFlyerDeviceId() {
        return orEmpty(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
    }

    @Override
    public String handleAppVersion() {
        return orEmpty(AndroidUtils.getVersionName(context));
    }

    /**
     * Not guarded by login here; ExternalJsonAwareTagHandler overrides this to return "" while
     * logged out.
     */
    @Override
    public Single<String> handleCashierPassToken() {
        return middleLayer.getUserService().getCashierPassToken();
    }

    @Override
    public String handleClientType() {
        return orEmpty(repository().getLicenseeEnvironmentConfig().getClientType());
    }

    @Override
    public String handleCountryCode() {
        return orEmpty(repository().getCurrentCountryCode());
    }

    @Override
    public String handleCurrency() {
        // The credentials' currency wins. When it is null or empty, the balance info currency is
        // used, and if that is null too the result is "".
        String currency = credentials().getCurrencyId();
        if (TextUtils.isEmpty(currency)) {
            currency = repository().getUserInfo().getBalanceInfo().getCurrencyId();
        }
        return orEmpty(currency);
    }

    @Override
    public String handleDeviceModel() {
        return orEmpty(Build.MODEL);
    }

    @Override
    public String handleDeviceModelLang() {
        // Built from the two other handlers, so a missing part still leaves the dash: model "M1"
        // and language "en" give "M1-en", and an unknown model gives "-en".
        return handleDeviceModel() + "-" + handleLanguage();
    }

    /**
     * The super domain chosen by the multi-domain feature; fails (so the placeholder stays) when
     * the feature has no domain.
     */
    @Override
    public Single<String> handleDomain() {
        final MultiDomain multiDomain = middleLayer.getMultiDomain();
        // The callable runs only after checkInitializationByCdn completes, so the domain is read
        // from an initialized MultiDomain; if that step fails, the Single fails without calling
        // it.
        return multiDomain.checkInitializationByCdn()
                .andThen(Single.fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // A disabled feature, an empty result or the placeholder returned
                        // unchanged all count as no domain and end in the IllegalStateException.
                        String domain = multiDomain.enabled() ? multiDomain.processUrl(SUPER_DOMAIN_PLACEHOLDER) : null;
                        if (TextUtils.isEmpty(domain) || SUPER_DOMAIN_PLACEHOLDER.equals(domain)) {
                            throw new IllegalStateException("No super domain");
                        }
                        return domain;
                    }
                }));
    }

    @Override
    public String handleExternalToken() {
        // The custom ExternalToken2 token takes precedence; the plain external token is used when
        // it is null or empty.
        String token = credentials().getCustomToken(EXTERNAL_TOKEN_2);
        return orEmpty(TextUtils.isEmpty(token) ? credentials().getExternalToken() : token);
    }

    @Override
    public String handleGameCode() {
        return orEmpty(extraPlaceholders.get(GAME_CODE_KEY));
    }

    @Override
    public String handleHtcmd() {
        return Htcmd.SCHEME;
    }

    @Override
    public Single<String> handleHtmlTempToken() {
        return middleLayer.getUserService().getHtmlTempToken();
    }

    @Override
    public String handleHub() {
        return orEmpty(repository().getLicenseeEnvironmentConfig().getCasinoName());
    }

    @Override
    public String handleIsAuthenticated() {
        // Gives the text "true" or "false".
        return String.valueOf(isLoggedIn());
    }

    @Override
    public String handleLanguage() {
        // The language comes from the network configuration, not from the device locale.
        return orEmpty(middleLayer.getNetwork().getNetworkConfiguration().getLanguage());
    }

    @Override
    public Single<String> handleLive2ttoken() {
        return middleLayer.getUserService().getLive2TempToken();
    }

    @Override
    public Single<String> handleLiveToken() {
        return middleLayer.getUserService().getLiveTempToken();
    }

    @Override
    public String handleNetworkId() {
        return orEmpty(extraPlaceholders.get(NETWORK_ID_KEY));
    }

    @Override
    public String handlePassword() {
        return orEmpty(credentials().getPassword());
    }

    @Override
    public String handlePhysicalTableId() {
        return orEmpty(extraPlaceholders.get(PHYSICAL_TABLE_ID_KEY));
    }

    @Override
    public String handleRealMode() {
        // Logged in maps to real mode "1", logged out to fun mode "0".
        return isLoggedIn() ? REAL_MODE : FUN_MODE;
    }

    /**
     * The device's own IPv4 address on its active network interface.
     */
    @Override
    public String handleRemoteIp() {
        try {
            // Interfaces are checked in the order the platform lists them. The result is the first
            // non-loopback IPv4 address on the first interface that is up and has one; IPv6
            // addresses are passed over.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // getNetworkInterfaces can return null, which makes Collections.list throw
            // NullPointerException. That case and socket errors both give "".
            return EMPTY;
        }
        // Reached when no interface has a usable IPv4 address, for example only loopback or IPv6,
        // so the result is "".
        return EMPTY;
    }

    @Override
    public String handleTableId() {
        return orEmpty(extraPlaceholders.get(TABLE_ID_KEY));
    }

    /**
     * A temporary token of the player's session: from PAS when it is enabled, from UMS otherwise.
     */
    @Override
    public Single<String> handleTempToken() {
        // The PAS switch is read again on each call, so a config change moves the token source for
        // the next url.
        return repository().getLicenseeEnvironmentConfig().isPassEnabled()
                ? middleLayer.getUserService().getCashierPassToken()
                : middleLayer.getUmsService().getCashierTempToken();
    }

    @Override
    public String handleUkey() {
        return orEmpty(credentials().getSecretKey());
    }

    @Override
    public String handleUserIdHash() {
        return orEmpty(credentials().getUserHashId());
    }

    @Override
    public String handleUserName() {
        String userName = credentials().getUserName();
        // The display user name comes first; the login name is used when it is null or empty.
        return orEmpty(TextUtils.isEmpty(userName) ? credentials().getLoginName() : userName);
    }

    @Override
    public String handleUserSessionId() {
        return orEmpty(repository().getClientSessionId());
    }

    @Override
    public String registrationSuccessUrl() {
        return GO_TO_LOBBY_URL;
    }

    /**
     * Reads user info afresh on every call, so the answer follows login and logout.
     * ExternalJsonAwareTagHandler relies on this to skip token requests while logged out.
     */
    protected boolean isLoggedIn() {
        return repository().getUserInfo().isLoggedIn();
    }

    protected Repository repository() {
        return middleLayer.getRepository();
    }

    protected LoginCredentials credentials() {
        return repository().getUserInfo().getLoginCredentials();
    }

    /**
     * Turns null into "" and returns every other value, including "", unchanged.
     */
    protected static String orEmpty(String value) {
        return value != null ? value : EMPTY;
    }
}
