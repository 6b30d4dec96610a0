package com.bralevo.middle.model.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * One outside SDK of the licensee SDK config: its keys, optional development and production
 * sections with their own keys, and how lobby events map to the SDK's events, parameters, tags
 * and screen names.
 */
public class SdkInfo {

    @SerializedName("name")
    private String name;

    @SerializedName("key")
    private String key;

    @SerializedName("id")
    private String id;

    @SerializedName("api_key")
    private String apiKey;

    @SerializedName("base_url")
    private String baseUrl;

    @SerializedName("playstore_key")
    private String playstoreKey;

    @SerializedName("gcm_sender_id")
    private String gcmSenderId;

    @SerializedName("development")
    private SdkInfo development;

    @SerializedName("production")
    private SdkInfo production;

    /**
     * SDK event names keyed by lobby event action.
     */
    @SerializedName("events")
    private Map<String, String> eventsMap;

    /**
     * Event parameters keyed by lobby event action, then by parameter name.
     */
    @SerializedName("params")
    private Map<String, Map<String, EventParam>> params;

    @SerializedName("screen_tags")
    private Map<String, String> screenTags;

    @SerializedName("tags")
    private Map<String, List<TagInfo>> tags;

    /**
     * Replacement values of the {game_type} placeholder.
     */
    @SerializedName("game_types")
    private Map<String, String> gameTypes;

    @SerializedName("push_data_keys")
    private Map<String, String> pushDataKeys;

    @SerializedName("tags_enabled")
    private boolean tagsEnabled;

    @SerializedName("decode_base64")
    private boolean decodeBase64;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getId() {
        return id;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getPlaystoreKey() {
        return playstoreKey;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public SdkInfo getDevelopment() {
        return development;
    }

    public SdkInfo getProduction() {
        return production;
    }

    public Map<String, String> getEventsMap() {
        return eventsMap;
    }

    public Map<String, Map<String, EventParam>> getParams() {
        return params;
    }

    public Map<String, String> getScreenTags() {
        return screenTags;
    }

    public Map<String, List<TagInfo>> getTags() {
        return tags;
    }

    public Map<String, String> getGameTypes() {
        return gameTypes;
    }

    public Map<String, String> getPushDataKeys() {
        return pushDataKeys;
    }

    public boolean getTagsEnabled() {
        return tagsEnabled;
    }

    public boolean getDecodeBase64() {
        return decodeBase64;
    }

    /**
     * The development section in a debuggable build, the production section otherwise; this
     * config itself when that section is missing.
     */
    public SdkInfo getSdkInfoForBuildType(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        SdkInfo section = debuggable ? development : production;
        return section != null ? section : this;
    }
}
