/*
 * Resolves the address an external web page should load and keeps the small amount of state that
 * page needs across login flows. getUrl uses a fixed url when one was given. Otherwise it resolves
 * urlId through GetUrls and analytics parameter replacement. On success it stores a cookie and
 * sends an analytics event for the result. Query parameters are copied once from the Bundle at
 * construction and used by both paths, while Htcmd handler registration is forwarded to the shared
 * web view client.
 */
package com.bralevo.unified.externalpage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.cookie.Cookies;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.features.krise.KRiseHelper;
import com.bralevo.middle.geturls.GetUrls;
import com.bralevo.middle.settings.Settings;
import com.bralevo.middle.urltemplate.UrlTemplate;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.commons.webkit.Htcmd;
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler;
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient;

import java.util.HashMap;
import java.util.Map;

import rx.Single;
import rx.functions.Action1;
import rx.functions.Func1;

public class ExternalPageModel implements ExternalPageContract.Model {

    private final Context context;
    private final UnifiedWebViewClient webViewClient;
    private final String urlId;
    private final String url;
    private final GetUrls getUrls;
    private final UrlTemplate urlTemplate;
    private final Cookies cookies;
    private final Analytics analytics;
    private final GameInfo currentGame;
    /**
     * Holds only non-empty String values from the given Bundle; it is never null and is empty when
     * no Bundle was passed.
     */
    private final Map<String, String> queryParams;
    private final Repository repository;
    /**
     * Page state set and read by callers; these stay null or false until first set.
     */
    private String backUrl;
    private boolean stayOnPageAfterLogin;
    private Htcmd lastLoginCommand;
    private Settings settings;

    public ExternalPageModel(Context context,
                             UnifiedWebViewClient webViewClient,
                             MiddleLayer middle,
                             String urlId,
                             String url,
                             GameInfo currentGame,
                             Bundle queryParams) {
        this.context = context;
        this.webViewClient = webViewClient;
        this.urlId = urlId;
        this.url = url;
        this.getUrls = middle.getUrls();
        urlTemplate = middle.getUrlTemplate();
        cookies = middle.getCookies();
        this.currentGame = currentGame;
        this.repository = middle.getRepository();
        this.analytics = middle.getAnalytics();
        this.queryParams = bundleToQueryMap(queryParams);
        this.settings = middle.getSettings();
    }

    @Override
    public boolean openInExternalBrowser() {
        // True only for a non-empty urlId that matches the cashier or deposit id ignoring case,
        // and only while the regulation config asks for an external cashier. An empty or null id
        // returns false before the repository is consulted.
        return !TextUtils.isEmpty(urlId) && (urlId.equalsIgnoreCase(UrlType.CASHIER.id()) || urlId.equalsIgnoreCase(UrlType.DEPOSIT.id()))
                && repository.getRegulationConfig().isExternalCashier();
    }

    @Override
    public Single<String> getUrl() {
        // Only an explicit, non-asset url needs a connection check here; a null url skips it, and
        // asset pages load offline.
        if (needInternet(url) && !AndroidUtils.hasConnection(context)) {
            return Single.error(new GetUrls.GetUrlsException(GetUrls.Error.NO_CONNECTION));
        }
        // An explicit url wins over urlId, though urlId is still used for the cookie and the
        // analytics event.
        if (url != null) {
            return RxBridge.create(
                    urlTemplate.processUrl(null, url, queryParams)
                            .map(url -> {
                                        // Inside the lambda url is the templated string, not the
                                        // field. Placeholders are replaced for any url whenever
                                        // the feature is on, without the sound setting used in the
                                        // urlId path.
                                        if (repository.getFeatureConfig().isKriseEnabled()) {
                                            return KRiseHelper.Companion.toMapPage().replacePlaceholders(url);
                                        }
                                        return url;
                                    }
                            )
            ).doOnSuccess(new Action1<String>() {
                @Override
                public void call(String url) {
                    cookies.addCookieForUrlId(urlId, url);
                    analytics.sendUrlEvent(urlId, url);
                }
            });
        }
        // With no url, an empty or null urlId cannot be resolved, so the error is returned without
        // calling GetUrls.
        if ((TextUtils.isEmpty(this.urlId))) {
            return Single.error(new GetUrls.GetUrlsException(GetUrls.Error.URL_NOT_AVAILABLE));
        }
        return
        RxBridge.create(getUrls.getUrl(urlId, queryParams))
                .flatMap(new Func1<String, Single<? extends String>>() {
                    @Override
                    public Single<? extends String> call(String s) {
                        // The resolved address gets its parameters filled from analytics data
                        // before any placeholder replacement runs.
                        return Single.just(replaceUrlParametersWithAnalyticsData(urlId, s));
                    }
                })
                .map(url -> {
                    // This is a case-sensitive match on the id, unlike openInExternalBrowser, and
                    // the sound preference is read at emission time.
                    if (repository.getFeatureConfig().isKriseEnabled() && urlId.equals("krise")) {
                        return KRiseHelper.Companion.toMapPage().withSound(settings.isSoundEnabled())
                                .replacePlaceholders(url);
                    }
                    return url;
                })
                .doOnSuccess(new Action1<String>() {
                    // These side effects run only on success, so a failed lookup leaves no cookie
                    // and sends no event.
                    @Override
                    public void call(String url) {
                        cookies.addCookieForUrlId(urlId, url);
                        analytics.sendUrlEvent(urlId, url);
                    }
                });
    }

    private String replaceUrlParametersWithAnalyticsData(String urlId, String url) {
         return analytics.replaceUrlParameters(urlId, url);
    }

    private boolean needInternet(String url) {
        // Null means no connection is required here, and asset URLs refer to files bundled in the
        // app.
        return url != null && !URLUtil.isAssetUrl(url);
    }

    private Map<String, String> bundleToQueryMap(Bundle queryParams) {
        Map<String, String> map = new HashMap<>();
        if (queryParams != null) {
            for (String key : queryParams.keySet()) {
                // getString with a default yields null for missing or non-String values, so those
                // are dropped along with empty strings; for example {a="1", b="", c=5} becomes
                // {a=1}.
                String value = queryParams.getString(key, null);
                if (!TextUtils.isEmpty(value)) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    @Override
    public GameInfo getCurrentGame() {
        return currentGame;
    }

    @Override
    public boolean isOpenCashierAfterSignUp() {
        return repository.getFeatureConfig().isOpenCashierAfterSignUp();
    }

    @Override
    public void registerHtcmdCommandHandler(String name, HtcmdCommandHandler handler) {
        webViewClient.registerHtcmdCommandHandler(name, handler);
    }

    @Override
    public void unregisterHtcmdCommandHandler(HtcmdCommandHandler handler) {
        webViewClient.unregisterHtcmdCommandHandler(handler);
    }

    @Override
    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    @Override
    public String getBackUrl() {
        return backUrl;
    }

    @Override
    public boolean stayOnPageAfterLogin() {
        return stayOnPageAfterLogin;
    }

    @Override
    public void stayOnPageAfterLogin(boolean value) {
        this.stayOnPageAfterLogin = value;
    }

    @Override
    public void storeLastLoginCommand(Htcmd htcmd) {
        this.lastLoginCommand = htcmd;
    }

    @Override
    public Htcmd lastLoginCommand() {
        return lastLoginCommand;
    }

}
