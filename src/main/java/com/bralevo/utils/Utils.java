package com.bralevo.utils;

import android.content.Context;
import android.util.Base64;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.model.config.RegulationConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.functions.Func2;

public final class Utils {

    private static final long DEFAULT_URL_TIMEOUT = 10000L;

    private Utils() {
    }

    /**
     * True when some element of the iterable is equal to the item by the given comparison.
     */
    public static <T> boolean containedInIterable(Iterable<T> iterable, T item, Func2<T, T, Boolean> equals) {
        for (T element : iterable) {
            if (Boolean.TRUE.equals(equals.call(element, item))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null-safe equality.
     */
    public static boolean equals(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static String decodeBase64String(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), Charset.forName("UTF-8"));
    }

    /**
     * The language code the lobby uses for the locale of the given context: the regulation config
     * picks it from its supported languages, and without that config it is the device language.
     */
    public static String getLanguage(Context context, Repository repository) {
        Locale locale = context.getResources().getConfiguration().locale;
        RegulationConfig regulationConfig = repository.getRegulationConfig();
        if (regulationConfig != null) {
            return regulationConfig.getLanguageForLocale(locale);
        }
        return LanguageUtils.isChineseLanguage(locale)
                ? LanguageUtils.getChineseLanguageCode(locale)
                : LanguageUtils.getLanguageCodeForLocale(locale);
    }

    /**
     * Same elements with the same number of occurrences, in any order.
     */
    public static <T> boolean haveSameElements(List<T> first, List<T> second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null || first.size() != second.size()) {
            return false;
        }
        Map<T, Integer> counts = new HashMap<>();
        for (T element : first) {
            Integer count = counts.get(element);
            counts.put(element, count == null ? 1 : count + 1);
        }
        for (T element : second) {
            Integer count = counts.get(element);
            if (count == null || count == 0) {
                return false;
            }
            counts.put(element, count - 1);
        }
        return true;
    }

    public static boolean isUrlAccessible(String url) throws IOException {
        return isUrlAccessible(url, DEFAULT_URL_TIMEOUT);
    }

    /**
     * Sends a HEAD request; a 2xx or 3xx answer within the timeout (milliseconds) counts as
     * accessible. Connection failures are thrown.
     */
    public static boolean isUrlAccessible(String url, long timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout((int) timeout);
            connection.setReadTimeout((int) timeout);
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            return code >= 200 && code < 400;
        } finally {
            connection.disconnect();
        }
    }
}
