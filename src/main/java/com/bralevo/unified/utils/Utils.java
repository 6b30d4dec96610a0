/*
 * Static helpers used across the app: a density override for listed device models, URL
 * classification and resolution against a base, choosing an in-app web view or the external
 * browser from query parameters, slot-category detection, currency sign lookup, promotion download
 * targets, and size and date formatting. The only shared state is the density map, which the
 * static block fills once. openUrlWithMode builds on obtainUrlOpenMode, and the other methods
 * stand alone.
 */
package com.bralevo.unified.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.downloadmanager.DownloadItem;
import com.bralevo.middle.downloadmanager.DownloadItemProvider;
import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.model.UserInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class Utils {

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private static final String SLOT_CATEGORY_INDICATOR = "slot";

    /**
     * Maps a Build.MODEL string to the densityDpi forced for that model; lookups match the exact,
     * case-sensitive model name.
     */
    private static final Map<String, Integer> fixedDensityDpiMap = new HashMap<>();

    static {
        fixedDensityDpiMap.put("Nexus 5X", 480);
        fixedDensityDpiMap.put("Nexus 6P", 640);
        fixedDensityDpiMap.put("Lenovo A850+", 290);
        fixedDensityDpiMap.put("Pixel", 500);
        fixedDensityDpiMap.put("Pixel XL", 664);
        fixedDensityDpiMap.put("Pixel C", 300);
        fixedDensityDpiMap.put("MI NOTE LTE", 480);
        fixedDensityDpiMap.put("SM-N910H", 664);
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private Utils() {
    }

    /**
     * Call it before inflating views or loading dimensions, because it changes the Configuration
     * held by this context's Resources, and later resource lookups read the new densityDpi. Models
     * not in the map, and API levels up to JELLY_BEAN, are left unchanged.
     */
    public static void fixDensityDpi(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            String model = Build.MODEL;
            if (fixedDensityDpiMap.containsKey(model)) {
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                configuration.densityDpi = fixedDensityDpiMap.get(model);
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
    }

    public static boolean isUrlId(String url) {
        return url != null && !url.startsWith(HTTP_PREFIX) && !url.startsWith(HTTPS_PREFIX);
    }

    public static String handleRelativeUrl(String url, String baseUrl) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(baseUrl) &&
                !url.startsWith(HTTP_PREFIX) && !url.startsWith(HTTPS_PREFIX)) {
            //handle relative url and return absolute url.
            while (url.startsWith("/")) {
                url = url.substring(1);
            }
            Uri baseUri = Uri.parse(baseUrl);
            url = new Uri.Builder().scheme(baseUri.getScheme())
                    .authority(baseUri.getHost())
                    .appendEncodedPath(url)
                    .build().toString();
        }
        return url;
    }

    /**
     * Returns true as soon as one non-empty category contains "slot" in any letter case, so "Video
     * Slots" counts. A null game, a null category list or no match gives false.
     */
    public static boolean isSlotGame(LobbyGameInfo gameInfo) {
        boolean result = false;
        if (gameInfo != null && gameInfo.getCategories() != null) {
            Iterator<String> iterator = gameInfo.getCategories().iterator();
            String category;
            // The loop skips empty or non-matching categories. Running out of categories returns
            // the still-false result, and falling out of the loop means a match was found.
            do {
                if (!iterator.hasNext()) {
                    return result;
                }
                category = iterator.next();
            } while (TextUtils.isEmpty(category) || !category.toLowerCase().contains(SLOT_CATEGORY_INDICATOR));

            result = true;
        }
        return result;
    }

    /**
     * Assumes the repository has user info with balance info; a null at either level throws
     * NullPointerException.
     */
    public static String getUserCurrency(Repository repository) {
        UserInfo userInfo = repository.getUserInfo();
        String currencyId = userInfo.getBalanceInfo().getCurrencyId();
        return repository.getCurrencyConfig().getCurrencySign(currencyId);
    }

    /**
     * Logic on how url will be opened depend on provided url query param
     * openinbrowser=true or openIn=browser
     *
     * @param url url to inspect
     * @return webview if no valid query param provided
     */
    public static String obtainUrlOpenMode(final String url) {

        // The default is kept whenever neither query flag matches or parsing fails.
        String urlOpenMode = "webview"; //BY_DEFAULT

        try {
            Uri uri = Uri.parse(url);
            Set<String> args = uri.getQueryParameterNames();

            // && binds tighter than ||, so either pair of name and value alone selects the
            // browser. The values are compared exactly and case-sensitively.
            if (args.contains("openinbrowser")
                    && uri.getQueryParameter("openinbrowser").equals("true")
                    || (args.contains("openIn")
                    && uri.getQueryParameter("openIn").equals("browser"))) {
                urlOpenMode = "browser";
            }
        } catch (Exception e) {
            // Covers a null url and URIs that cannot list query parameters; the failure is logged
            // and "webview" is returned.
            Logger.e(e);
        }

        return urlOpenMode;
    }

    public static void openUrlWithMode(final Context context, final String url) {

        String urlOpenMode = obtainUrlOpenMode(url);

        switch (urlOpenMode) {
            case "webview":
                AndroidUtils.openUrlInWebView(context, url, false);
                break;
            case "browser":
                // The flags are removed only where they directly follow "?", so a flag joined with
                // "&" stays in the URL passed to the browser.
                AndroidUtils.openUrlInExternalBrowser(context, url
                        .replaceAll("\\?openinbrowser=true", "")
                        .replaceAll("\\?openIn=browser", ""));
                break;
        }
    }

    public static DownloadItem getDownloadItemForPromotions(final Context context, final PromotionItem promotionItem) {

        // The file name is the last path segment of the action URL, so two URLs that share a last
        // segment map to the same file.
        String fileName = Uri.parse(promotionItem.getActionData().getUrl()).getLastPathSegment();
        String path = "/promotions/" + fileName;

        // The child path starts with "/", but File still resolves it under the files directory,
        // giving filesDir/promotions/<name>.
        File destination = new File(context.getFilesDir(), path);

        return DownloadItemProvider.get().forSimpleUrl(promotionItem.getActionData().getUrl(), destination);
    }

    public static String formatFileSize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Divides by 1024 twice and keeps two decimals; 1572864 bytes gives "1.50 MB". The decimal
        // separator follows the default locale.
        return decimalFormat.format(size / 1024.0 / 1024.0).concat(" MB");
    }

    public static boolean isRawResourceExist(Context context, final String resourceName, final String resourceType, final String packageName) {
        // getIdentifier returns 0 when no resource matches the name, type and package, so 0 means
        // absent. A null context also gives false.
        return context != null && context.getResources().getIdentifier(resourceName, resourceType, packageName) != 0;
    }

    public static String formatDate(String inputDate){
        // Parsed with the Date(String) constructor, which throws IllegalArgumentException on text
        // it cannot read. The output uses the default time zone.
        Date date = new Date(inputDate);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }
}
