/*
 * Keeps the WebView cookie store in step with app configuration through the platform
 * CookieManager. Inside this class every cookie write goes through addCookie(url, cookie), which
 * persists at once: CookieSyncManager.sync before Lollipop, CookieManager.flush from Lollipop on.
 * Per-urlId name/value pairs wait in an in-memory map until addCookieForUrlId writes them to a
 * given URL. clear reads the configured storing cookies on an io thread. Then, on the main thread,
 * it snapshots the fingerprint cookies, wipes the whole store and, unless told to clear
 * everything, writes both snapshots back. Cookie names come from the licensee environment config
 * in Repository, and fingerprint URLs come from the loginUrlSet string set in Settings.
 */
package com.bralevo.middle.cookie;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.geturls.GetUrls;
import com.bralevo.middle.settings.Settings;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Wrapper for {@link CookieManager}
 *
 * Works with cookies in WebView
 */

public class CookiesImpl implements Cookies {
    private Repository repository;
    private Settings settings;
    private GetUrls getUrls;
    private CookieManager cookieManager;
    /**
     * Created only below Lollipop and left null otherwise; every use sits behind the same SDK
     * check, so any new call must keep that check.
     */
    private CookieSyncManager cookieSyncManager;
    /**
     * One cookie name/value pair per urlId, filled by putCookieForUrlId; putting again for the
     * same urlId replaces the earlier pair.
     */
    private Map<String, Pair<String, String>> urlIdCookieMap;

    public CookiesImpl(Context context,
                       Repository repository,
                       Settings settings,
                       GetUrls getUrls) {
        this.repository = repository;
        this.settings = settings;
        this.getUrls = getUrls;

        // If getting or setting up the CookieManager throws AndroidRuntimeException, the whole
        // process ends with exit code 0.
        try {
            cookieManager = CookieManager.getInstance();
            urlIdCookieMap = new ArrayMap<>();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cookieSyncManager = CookieSyncManager.createInstance(context);
            }
            // Cookies are accepted explicitly so the values written and read below are actually
            // stored by the WebView.
            cookieManager.setAcceptCookie(true);
        } catch (AndroidRuntimeException e) {
            System.exit(0);
        }
    }

    @Override
    public void putCookieForUrlId(String urlId, String cookieKey, String cookieValue) {
        urlIdCookieMap.put(urlId, Pair.create(cookieKey, cookieValue));
    }

    @Override
    public void removeCookieForUrlId(String urlId) {
        urlIdCookieMap.remove(urlId);
    }

    @Override
    public void addCookie(String url, String cookie) {
        cookieManager.setCookie(url, cookie);
        // Persists the new cookie immediately instead of waiting for the platform's own periodic
        // write.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieSyncManager.sync();
        } else {
            cookieManager.flush();
        }
    }

    @Override
    public void addCookie(String url, String cookieKey, String cookieValue) {
        // Builds a plain name=value entry with no attributes; for key sid and value 42 the string
        // is "sid=42; ".
        addCookie(url, cookieKey + "=" + cookieValue + "; ");
    }

    private void addCookieItem(CookieItem cookieItem) {
        // Writes back a snapshot taken before a wipe, in the same name=value form, to the URL it
        // was read from.
        addCookie(cookieItem.url, cookieItem.name + "=" + cookieItem.value + "; ");
    }

    @Override
    public void addCookieForUrlId(String urlId, String url) {
        // Does nothing when no pair was put for this urlId; the pair stays in the map after
        // writing, so later calls can write it again to other URLs.
        if (urlIdCookieMap.containsKey(urlId)) {
            Pair<String, String> cookiePair = urlIdCookieMap.get(urlId);
            addCookie(url, AndroidUtils.buildCookieString(url, cookiePair.first, cookiePair.second));
        }
    }

    @Override
    public void clear() {
        clear(false);
    }

    @Override
    public void clear(boolean clearStoringCookies) {
        // Returns at once. The storing cookies are read on an io thread, and the wipe and restore
        // run later on the main thread, so callers can't expect an empty store when this returns.
        // If reading fails, the error path still wipes, with no storing cookies to restore.
        Single.create((SingleSubscriber<? super List<CookieItem>> singleSubscriber) -> {
            if (!singleSubscriber.isUnsubscribed()) {
                singleSubscriber.onSuccess(getStoringCookiesValues());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cookies -> handleStoringCookies(cookies, clearStoringCookies),
                        throwable -> handleStoringCookies(new ArrayList<>(), clearStoringCookies));
    }

    private void handleStoringCookies(List<CookieItem> storingCookiesValues, boolean clearStoringCookies) {
        // Fingerprint values are read before the wipe below because afterwards getCookieValue
        // would find nothing to restore; clear reads the storing values before the wipe for the
        // same reason.
        List<CookieItem> fingerprintCookiesValues = getFingerprintCookiesValues();
        // Old API: all cookies and session cookies are removed inside a start/stop sync window,
        // then a sync is forced. From Lollipop on, the removals take no callback and flush
        // persists the result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieSyncManager.startSync();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        } else {
            cookieManager.removeAllCookies(null);
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        }
        // Restoring happens only when clearStoringCookies is false, as with clear(); clear(true)
        // leaves the store empty. A null list means no names were configured or no URL was found.
        if (storingCookiesValues != null &&
                !clearStoringCookies) {
            for (CookieItem cookieItem : storingCookiesValues) {
                addCookieItem(cookieItem);
            }
        }
        if (fingerprintCookiesValues != null &&
                !clearStoringCookies) {
            for (CookieItem cookieItem : fingerprintCookiesValues) {
                addCookieItem(cookieItem);
            }
        }
    }

    @Override
    public void removeFingerprintLoginCookies() {
        List<CookieItem> fingerprintCookiesValues = getFingerprintCookiesValues();
        // For each URL in the saved login set that holds a fingerprint cookie, once per such
        // cookie, this writes the same name with an empty value and an expiry in the past.
        if (fingerprintCookiesValues != null) {
            for (CookieItem cookieItem : fingerprintCookiesValues) {
                addCookie(cookieItem.url, cookieItem.name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            }
        }
    }

    @Nullable
    private List<String> getStoringCookies() {
        // Null when no licensee environment config has been set yet; callers treat that as having
        // no storing cookies.
        return repository.getLicenseeEnvironmentConfig() == null ? null :
                repository.getLicenseeEnvironmentConfig().getStoringCookies();
    }

    /**
     * Reads the current values of the configured storing cookies for the login URL.
     */
    private List<CookieItem> getStoringCookiesValues() {
        // Null, not an empty list, when no names are configured or the login URL is empty. A
        // configured name whose cookie is missing or empty is skipped, so the list can still come
        // back empty.
        List<CookieItem> storingCookiesValues = null;
        List<String> storingCookies = getStoringCookies();
        String url = AndroidUtils.getFinalUrl(getUrls.getUrlFromCache(UrlType.LOGIN.id()));
        if (storingCookies != null &&
                !storingCookies.isEmpty() &&
                !TextUtils.isEmpty(url)) {
            storingCookiesValues = new ArrayList<>();
            String cookieValue;
            for (String cookieName : storingCookies) {
                cookieValue = getCookieValue(url, cookieName);
                if (cookieValue != null) {
                    storingCookiesValues.add(new CookieItem(url, cookieName, cookieValue));
                }
            }
        }
        return storingCookiesValues;
    }

    /**
     * Reads the current values of the configured fingerprint cookies for every saved login URL.
     */
    private List<CookieItem> getFingerprintCookiesValues() {
        // Looks up every configured name at every saved URL, so two URLs and three names mean six
        // lookups and at most six items; null when either collection is missing or empty.
        List<CookieItem> storingCookiesValues = null;
        List<String> fingerprintCookies = getFingerprintCookies();
        Set<String> fingerprintLoginURLs = getFingerprintLoginURLs();
        if (fingerprintCookies != null &&
                !fingerprintCookies.isEmpty() &&
                fingerprintLoginURLs != null &&
                !fingerprintLoginURLs.isEmpty()) {
            storingCookiesValues = new ArrayList<>();
            String cookieValue;
            for (String url : fingerprintLoginURLs) {
                for (String cookieName : fingerprintCookies) {
                    cookieValue = getCookieValue(url, cookieName);
                    if (cookieValue != null) {
                        storingCookiesValues.add(new CookieItem(url, cookieName, cookieValue));
                    }
                }
            }
        }
        return storingCookiesValues;
    }

    private Set<String> getFingerprintLoginURLs() {
        return settings.getCustomStringSet("loginUrlSet");
    }

    private List<String> getFingerprintCookies() {
        // Same null rule as getStoringCookies: no environment config means no fingerprint cookie
        // names.
        return repository.getLicenseeEnvironmentConfig() == null ? null :
                repository.getLicenseeEnvironmentConfig().getFingerprintCookies();
    }

    @Override
    public void appendUrlCookiesToList(HttpUrl url, List<Cookie> list) {
        // The WebView returns one header-style string such as "a=1; b=2", which is split on ';'
        // and parsed against the request URL. Entries OkHttp cannot parse come back null and are
        // skipped, and cookiePredicate stops a cookie already in the list from being added twice.
        String cookiesString = cookieManager.getCookie(url.toString());
        if (!TextUtils.isEmpty(cookiesString)) {
            for (String cookieString : cookiesString.split(";")) {
                Cookie cookie = Cookie.parse(url, cookieString);
                if (cookie != null &&
                        !Utils.containedInIterable(list, cookie, cookiePredicate)) {
                    list.add(cookie);
                }
            }
        }
    }

    @Override
    public String getCookieValue(String url, String cookieName) {
        // Scans entries from the end, so the last one with that name wins: in "a=1; b=2; a=3" the
        // value for a is 3. An entry like "a=" splits into one part and is skipped, so an empty
        // value gives null. For "token=ab=c" the split has three parts, the name matches, and
        // removing "token=" leaves "ab=c".
        String cookie = cookieManager.getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            String[] array = cookie.split(";");
            for (int i = array.length - 1; i >= 0; --i) {
                String s = array[i];
                String[] pair = s.trim().split("=");
                if (pair.length > 1 &&
                        pair[0].equals(cookieName)) {
                    return s.trim().replace(cookieName + "=", "");
                }
            }
        }
        return null;
    }

    /**
     * Snapshot of one cookie as URL, name and value, taken before a wipe and written back by
     * addCookieItem.
     */
    private static final class CookieItem {
        final String url;
        final String name;
        final String value;

        CookieItem(String url, String name, String value) {
            this.url = url;
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Two cookies match only when domain, path, name and value are equal by Utils.equals and
     * expiresAt is equal by ==. Two nulls match; a null and a non-null don't.
     */
    private final Func2<Cookie, Cookie, Boolean> cookiePredicate = (cookie1, cookie2) -> {
        if (cookie1 == null &&
                cookie2 == null) {
            return true;
        } else if (cookie1 == null ||
                cookie2 == null) {
            return false;
        } else {
            return Utils.equals(cookie1.domain(), cookie2.domain()) &&
                    Utils.equals(cookie1.path(), cookie2.path()) &&
                    Utils.equals(cookie1.name(), cookie2.name()) &&
                    Utils.equals(cookie1.value(), cookie2.value()) &&
                    cookie1.expiresAt() == cookie2.expiresAt();
        }
    };
}
