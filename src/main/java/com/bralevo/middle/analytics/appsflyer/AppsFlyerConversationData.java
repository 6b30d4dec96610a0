/*
 * Keeps attribution values in one lazily created shared instance and uses them to fill
 * placeholders in a URL template. setConversationData or setFacebookConversationData map an
 * install's keys onto member, channel, three sub-parameters and gclid. addConversationData merges
 * every map it receives and takes btag and PRID from the merged result. replaceUrlParameters then
 * URL-encodes each value into its placeholder and drops btag or PRID query parameters left empty;
 * because the fields hold defaults until data arrives, a URL can be filled at any time.
 */
package com.bralevo.middle.analytics.appsflyer;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URIBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class keep conversion data and make replacement during register url generation.
 */
public class AppsFlyerConversationData {

    private static final String BTAG = "btag";
    private static final String PRID = "PRID";

    private static final String CHANNEL = "clickid";
    private static final String GCLID = "gclid";
    private static final String AF_SUB1 = "af_sub1";
    private static final String AF_SUB2 = "af_sub2";
    private static final String AF_SUB3 = "af_sub3";
    private static final String DEFAULT = "DEFAULT";
    private static final String COMPAIGN_NAME = "campaign";
    private static final String FACEBOOK_COMPAIGN_NAME = "campaign_name";
    private static final String FACEBOOK_AD_GROUP = "adgroup";
    private static final String FACEBOOK_AD_SET = "adset";

    private static final String EMPTY = "";
    private static final String DEFAULT_MEMBER = "androidptmedcal";

    private static AppsFlyerConversationData instance;

    /**
     * Query parameter names, matched case-sensitively, that are removed when their value is empty;
     * other empty parameters stay in the URL.
     */
    private final List<String> emptyParamsToRemove = new ArrayList<String>() {{
        add(BTAG);
        add(PRID);
    }};

    /**
     * Defaults used before any conversion data is set and whenever a key is missing or null.
     */
    private String member = DEFAULT_MEMBER;
    private String channel = DEFAULT;
    private String subParam1 = EMPTY;
    private String subParam2 = EMPTY;
    private String subParam3 = EMPTY;
    private String gclid = EMPTY;
    private String btag = EMPTY;
    private String prid = EMPTY;

    /**
     * Grows across calls; a key received again overwrites its earlier value.
     */
    private Map<String, String> fullConversationData = new HashMap<>();

    private AppsFlyerConversationData() {
    }

    public static AppsFlyerConversationData getInstance() {
        if (instance == null) {
            instance = new AppsFlyerConversationData();
        }
        return instance;
    }

    /**
     * Every field is reassigned, so one absent from this map returns to its default rather than
     * keeping an earlier value; btag and PRID are not touched here.
     */
    public void setConversationData(Map<String, String> conversationData) {
        this.member = conversationData.get(COMPAIGN_NAME) != null ? conversationData.get(COMPAIGN_NAME) : DEFAULT_MEMBER;
        this.channel = conversationData.get(CHANNEL) != null ? conversationData.get(CHANNEL) : DEFAULT;
        this.subParam1 = conversationData.get(AF_SUB1) != null ? conversationData.get(AF_SUB1) : EMPTY;
        this.subParam2 = conversationData.get(AF_SUB2) != null ? conversationData.get(AF_SUB2) : EMPTY;
        this.subParam3 = conversationData.get(AF_SUB3) != null ? conversationData.get(AF_SUB3) : EMPTY;
        this.gclid = conversationData.get(GCLID) != null ? conversationData.get(GCLID) : EMPTY;
    }

    /**
     * btag and PRID come from the merged map, so a value from an earlier call survives a later map
     * that lacks the key.
     */
    public void addConversationData(Map<String, String> fullConversationData) {
        this.fullConversationData.putAll(fullConversationData);
        this.btag = this.fullConversationData.get(BTAG) != null ? this.fullConversationData.get(BTAG) : EMPTY;
        this.prid = this.fullConversationData.get(PRID) != null ? this.fullConversationData.get(PRID) : EMPTY;
    }

    /**
     * Returns the internal map itself, so changes made through it change the stored data.
     */
    public Map<String, String> getFullConversationData() {
        return fullConversationData;
    }

    public void setFacebookConversationData(Map<String, String> conversationData) {
        // Member prefers campaign_name, then campaign, then the default; adgroup and adset fill
        // the first two sub-parameters in place of af_sub1 and af_sub2.
        this.member = conversationData.get(FACEBOOK_COMPAIGN_NAME) != null ? conversationData.get(FACEBOOK_COMPAIGN_NAME) : conversationData.get(COMPAIGN_NAME) != null ? conversationData.get(COMPAIGN_NAME) : DEFAULT_MEMBER;
        this.channel = conversationData.get(CHANNEL) != null ? conversationData.get(CHANNEL) : DEFAULT;
        this.subParam1 = conversationData.get(FACEBOOK_AD_GROUP) != null ? conversationData.get(FACEBOOK_AD_GROUP) : EMPTY;
        this.subParam2 = conversationData.get(FACEBOOK_AD_SET) != null ? conversationData.get(FACEBOOK_AD_SET) : EMPTY;
        this.subParam3 = conversationData.get(AF_SUB3) != null ? conversationData.get(AF_SUB3) : EMPTY;
        this.gclid = conversationData.get(GCLID) != null ? conversationData.get(GCLID) : EMPTY;
    }

    public String replaceUrlParameters(String url) {
        // String.replace swaps every occurrence. Example: "?m={member}&btag={btag}" with member
        // "Spring Sale" and an empty btag becomes "?m=Spring%20Sale&btag=", and the cleanup then
        // drops btag.
        return removeEmptyParameters(
                url.replace("{member}", encode(member))
                        .replace("{channel}", encode(channel))
                        .replace("{var1}", encode(subParam1))
                        .replace("{var2}", encode(subParam2))
                        .replace("{var3}", encode(subParam3))
                        .replace("{gclid}", encode(gclid))
                        .replace("{btag}", encode(btag))
                        .replace("{PRID}", encode(prid))
        );
    }

    private static String encode(String value) {
        try {
            // URLEncoder uses form encoding, which turns spaces into "+"; those become "%20",
            // while a literal "+" in the value was already encoded as "%2B" and is unaffected.
            // Example: "a b&c" gives "a%20b%26c".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch is not expected to run; it returns the
            // value unencoded.
            return value;
        }
    }

    private String removeEmptyParameters(String url) {
        try {
            // A URL that cannot be parsed is returned exactly as it came in, after the stack trace
            // is printed.
            URIBuilder uriBuilder = new URIBuilder(url);
            List<NameValuePair> queryParameters = uriBuilder.getQueryParams();
            Iterator<NameValuePair> queryParameterItr = queryParameters.iterator();
            while (queryParameterItr.hasNext()) {
                NameValuePair nameValuePair = queryParameterItr.next();
                if (emptyParamsToRemove.contains(nameValuePair.getName()) && "".equals(nameValuePair.getValue())) {
                    queryParameterItr.remove(); // It need to remove only empty btag and PRID
                }
            }
            // The filtered list replaces the whole query, keeping the remaining parameters in
            // their order.
            uriBuilder.setParameters(queryParameters);
            url = uriBuilder.build().toString();
        } catch (URISyntaxException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return url;
    }
}
