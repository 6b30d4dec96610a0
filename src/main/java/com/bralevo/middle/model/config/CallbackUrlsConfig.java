/*
 * Holds a list of callback URL rules parsed from JSON with Gson, each pairing an action and a
 * navigation-cancel flag with a Matcher of scheme, host, path and inurl strings.
 */
package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallbackUrlsConfig {
    /**
     * Starts empty, but setCallbackUrls stores whatever list it is given, including null, so
     * callers of the getter can see null.
     */
    private List<CallbackUrl> callbackUrlList = new ArrayList<>();

    public void setCallbackUrls(List<CallbackUrl> callbackUrls){
        this.callbackUrlList = callbackUrls;
    }

    public List<CallbackUrl> getCallbackUrlList() {
        return callbackUrlList;
    }

    public enum CallbackUrlAction {
        /**
         * The JSON value "open_application" maps to OpenUrlInBrowser and "none" maps to None.
         */
        @SerializedName("open_application")
        OpenUrlInBrowser,
        @SerializedName("none")
        None;
    }

    public static final class CallbackUrl {
        @SerializedName("action")
        private CallbackUrlAction action = CallbackUrlAction.None;

        @SerializedName("cancels_navigation")
        private boolean cancelsNavigation;

        @SerializedName("matcher")
        private Matcher matcher;

        public CallbackUrlAction getAction() {
            return action;
        }

        public boolean isCancelsNavigation() {
            return cancelsNavigation;
        }

        public Matcher getMatcher() {
            return matcher;
        }
    }

    public static final class Matcher {
        @SerializedName("scheme")
        public final String scheme;

        @SerializedName("host")
        public final String host;

        @SerializedName("path")
        public final String path;

        @SerializedName("inurl")
        public final String inurl;

        public Matcher(
                String scheme,
                String host,
                String path,
                String inurl,
                @SuppressWarnings("unused") Map<String, String> parameters
        ) {
            this.scheme = scheme;
            this.host = host;
            this.path = path;
            this.inurl = inurl;
        }
    }
}
