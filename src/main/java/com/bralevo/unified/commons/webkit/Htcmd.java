package com.bralevo.unified.commons.webkit;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A native command sent by a web page as a URL with the "htcmd" scheme, e.g.
 * "htcmd:goToExternalPage?pageUrl=https%3A%2F%2Fexample.com&title=Help" or
 * "htcmd://login?username=a&password=b". The action is the part before '?', and the query params
 * are decoded once.
 */
public class Htcmd {

    public static final String SCHEME = "htcmd";

    /**
     * Param that carries the rule data or the original URL of a command made by an HtcmdUrlAdapter.
     */
    public static final String DATA_PARAM = "CUSTOM_HTCMD_DATA";

    private static final String PREFIX = SCHEME + ":";

    private final String action;
    private final Map<String, String> params;

    public Htcmd(String action, Map<String, String> params) {
        this.action = action;
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }

    public static boolean isHtcmd(String url) {
        return url != null && url.toLowerCase(Locale.US).startsWith(PREFIX);
    }

    /**
     * Null when the URL is not an htcmd URL. When a param occurs more than once, the first value
     * is kept.
     */
    public static Htcmd parse(String url) {
        if (!isHtcmd(url)) {
            return null;
        }
        String rest = url.substring(PREFIX.length());
        if (rest.startsWith("//")) {
            rest = rest.substring(2);
        }
        int fragmentStart = rest.indexOf('#');
        if (fragmentStart >= 0) {
            rest = rest.substring(0, fragmentStart);
        }
        String query = "";
        int queryStart = rest.indexOf('?');
        if (queryStart >= 0) {
            query = rest.substring(queryStart + 1);
            rest = rest.substring(0, queryStart);
        }
        while (rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int separator = pair.indexOf('=');
            String key = decode(separator >= 0 ? pair.substring(0, separator) : pair);
            String value = separator >= 0 ? decode(pair.substring(separator + 1)) : "";
            if (!params.containsKey(key)) {
                params.put(key, value);
            }
        }
        return new Htcmd(decode(rest), params);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    public String getAction() {
        return action;
    }

    /**
     * Null when the command has no such param.
     */
    public String get(String param) {
        return params.get(param);
    }

    /**
     * The value of DATA_PARAM, null when absent.
     */
    public String getData() {
        return params.get(DATA_PARAM);
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        // Params may hold credentials, so only their names are shown.
        return "Htcmd{action='" + action + "', params=" + params.keySet() + '}';
    }
}
