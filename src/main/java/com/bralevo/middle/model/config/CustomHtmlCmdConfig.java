package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Rules that turn page URLs into htcmd URLs, tried in list order.
 */
public class CustomHtmlCmdConfig {

    @SerializedName("custom_html_cmds")
    public final List<CustomHtmlCmd> customHtmlCmds;

    public CustomHtmlCmdConfig(List<CustomHtmlCmd> customHtmlCmds) {
        this.customHtmlCmds = customHtmlCmds;
    }

    /**
     * A null matcher field matches any URL. paramMap renames query parameters; its "key" and
     * "value" entries name a query parameter and the value it must have.
     */
    public static class CustomHtmlCmd {
        @SerializedName("scheme")
        public String scheme;

        @SerializedName("host")
        public String host;

        @SerializedName("path")
        public String path;

        @SerializedName("inurl")
        public String inurl;

        @SerializedName("parameters")
        public Map<String, String> paramMap;

        @SerializedName("action")
        public String action;

        @SerializedName("data")
        public String data;
    }
}
