/*
 * Rewrites an incoming web URL into an htcmd command URL when it matches a configured custom
 * command rule, and otherwise returns it unchanged. Rules are tried in list order, and the first
 * one whose parts all agree with the URL decides the command URL.
 */
package com.bralevo.game.web;

import android.net.Uri;
import android.text.TextUtils;

import com.bralevo.middle.model.config.CustomHtmlCmdConfig;
import com.bralevo.unified.commons.webkit.HtcmdUrlAdapter;
import com.bralevo.unified.utils.Logger;

import java.util.Set;

public final class Html5HtcmdUrlAdapter implements HtcmdUrlAdapter {
    private final CustomHtmlCmdConfig config;

    public Html5HtcmdUrlAdapter(CustomHtmlCmdConfig config) {
        this.config = config;
    }

    @Override
    public String adapt(String originalUrl) {
        // Returned as is when no rule matches, when the rule list is null or when parsing throws.
        String url = originalUrl;

        try {
            if (this.config.customHtmlCmds != null) {
                Uri uri = Uri.parse(originalUrl);

                for (CustomHtmlCmdConfig.CustomHtmlCmd cmd : this.config.customHtmlCmds) {
                    if (cmd != null) {
                        // The else-if chain stops at the first non-null part that differs, so null
                        // parts act as wildcards and every part that is set must agree.
                        boolean isTheSameRule = true;
                        if (cmd.scheme != null && !cmd.scheme.equals(uri.getScheme())) {
                            isTheSameRule = false;
                        } else if (cmd.host != null && !cmd.host.equals(uri.getHost())) {
                            isTheSameRule = false;
                        } else if (cmd.path != null && !cmd.path.equals(uri.getPath())) {
                            isTheSameRule = false;
                        } else if (cmd.inurl != null && !originalUrl.contains(cmd.inurl)) {
                            isTheSameRule = false;
                        }

                        Set<String> queryParams = uri.getQueryParameterNames();
                        // A non-empty paramMap also requires the query parameter named by its
                        // "key" entry to equal its "value" entry. For example, {key:id, value:7}
                        // needs id=7.
                        if (isTheSameRule && cmd.paramMap != null && !cmd.paramMap.isEmpty()) {
                            String key = cmd.paramMap.get("key");
                            String val = cmd.paramMap.get("value");
                            if (queryParams.contains(key) && uri.getQueryParameter(key).equals(val)) {
                                isTheSameRule = true;
                            } else {
                                isTheSameRule = false;
                            }
                        }

                        // Skipped when the URL has no action parameter. If action is repeated, one
                        // value equal to cmd.action is enough.
                        if (isTheSameRule && queryParams.contains("action") && cmd.action != null) {
                            boolean actionFound = false;
                            for (String val : uri.getQueryParameters("action")) {
                                actionFound = cmd.action.equals(val);
                                if (actionFound) {
                                    break;
                                }
                            }
                            isTheSameRule = actionFound;
                        }

                        if (isTheSameRule) {
                            Uri.Builder uriBuilder = new Uri.Builder();
                            uriBuilder.scheme("htcmd").authority(cmd.action);
                            // Query parameters are copied only when paramMap is non-empty, and
                            // each is renamed through paramMap if it has an entry for that name.
                            if (queryParams != null && !queryParams.isEmpty() && cmd.paramMap != null && !cmd.paramMap.isEmpty()) {
                                for (String key : queryParams) {
                                    String val = cmd.paramMap.get(key);
                                    if (val == null) {
                                        val = key;
                                    }

                                    uriBuilder.appendQueryParameter(val, uri.getQueryParameter(key));
                                }
                            }

                            String val;
                            if (!TextUtils.isEmpty(cmd.data)) {
                                val = cmd.data;
                            } else {
                                val = originalUrl;
                            }

                            uriBuilder.appendQueryParameter("CUSTOM_HTCMD_DATA", val);
                            url = uriBuilder.build().toString();
                            // Stops at the first match.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        return url;
    }
}
