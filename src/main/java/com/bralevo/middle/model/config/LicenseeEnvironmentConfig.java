/*
 * Holds licensee environment settings that Gson fills from JSON, with each @SerializedName key
 * mapped onto a private field, and exposes them through getters. Most getters return the stored
 * value unchanged. The CDN getters pass the stored URL through ConfigManager.Utils.processUrl each
 * time they are called, and getConfigsCdn falls back to ConfigManager.Utils.getConfigCDN when no
 * configs CDN was read. Pass token entries arrive as a list and are indexed by name only on the
 * first getTokenInfo call.
 */
package com.bralevo.middle.model.config;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.bralevo.middle.configmanager.ConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LicenseeEnvironmentConfig {

    @SerializedName("address")
    private String address;

    @SerializedName("port")
    private String port;

    @SerializedName("SSL_enabled")
    private boolean sslEnabled;

    @SerializedName("front_end_server")
    private String frontEndServer;

    @SerializedName("front_end_port")
    private String frontEndPort;

    @SerializedName("casino_name")
    private String casinoName;

    /**
     * A value to define whether local storage needs to be cleared before external page open
     */
    @SerializedName("clear_local_storage_before_external_page_open")
    private boolean clearLocalStorage;

    @SerializedName("fingerprint_cookies")
    private List<String> fingerprintCookies;

    @SerializedName("storing_cookies")
    private List<String> storingCookies;

    /**
     * Identify if biometrics (fingerprint) if being handled by device or by licensee
     */
    @SerializedName("biometricsHandledByLicensee")
    private boolean biometricsHandledByLicensee;

    @SerializedName(value = "configs_CDN")
    private String configsCdn;

    @SerializedName("games_CDN")
    private String gamesCdn;

    @SerializedName("lobby_assets_CDN")
    private String lobbyAssetsCdn;

    @SerializedName("games_assets_CDN")
    private String gamesAssetsCdn;

    @SerializedName("shared_configs_CDN")
    private String sharedConfigsCdn;

    @SerializedName("jackpot_tickers_url")
    private String jackpotUrl;

    @SerializedName("skywind_jackpot_tickers_url")
    private String skywindJackpotUrl;

    @SerializedName("pass_address")
    private String passAddress;

    @SerializedName("pass_enabled")
    private boolean passEnabled;

    @SerializedName("clientPlatform")
    private String clientPlatform;
    @SerializedName("clientType")
    private String clientType;
    @SerializedName("clientVersion")
    private String clientVersion;

    /**
     * Gson keeps this pattern and the UTC zone below when the JSON omits their keys, because it
     * builds the object through the no-argument constructor, which runs these initializers.
     */
    @SerializedName("last_login_response_time_format")
    private String lastLoginResponseTimeFormat = "yyyy-MM-dd HH:mm:ss.SSS";
    @SerializedName("last_login_response_time_zone")
    private String lastLoginResponseTimeZone = "UTC";

    @SerializedName("default_maintenance_url")
    private Map<String, String> defaultMaintenanceUrls;

    /**
     * Determine if pas token should be used for other apps urls
     */
    @SerializedName("use_pass_token_for_external_urls")
    private boolean usePassTokenForExternalUrls;

    /**
     * Determine name of the parameter used to add pass_token
     */
    @SerializedName("pas_token_parameter")
    private String pasTokenParameter;

    private String usernameCaseSensitivityPolicy;
    private String passwordEncryptionPolicy;

    @SerializedName("pass_tokens")
    private List<TokenInfo> passTokens;
    /**
     * Lookup cache that getTokenInfo builds from passTokens; it stays null until the first lookup.
     */
    private Map<String, TokenInfo> tokenInfoMap;

    private SparseArray<String> versions;

    /**
     * Gson uses this constructor, which keeps the field initializers in effect for keys that are
     * absent.
     */
    public LicenseeEnvironmentConfig() {
    }

    public String getCasinoName() {
        return casinoName;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }

    public String getConfigsCdn() {
        // Only a null value falls back to the global config CDN; an empty string is not null, so
        // it still goes through processUrl.
        return (configsCdn != null) ? ConfigManager.Utils.processUrl(configsCdn) : ConfigManager.Utils.getConfigCDN();
    }

    public String getGamesCdn() {
        // Unlike getConfigsCdn, this has no fallback, so a null gamesCdn is handed to processUrl
        // as is.
        return ConfigManager.Utils.processUrl(gamesCdn);
    }

    public String getLobbyAssetsCdn() {
        return ConfigManager.Utils.processUrl(lobbyAssetsCdn);
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public String getPassAddress() {
        return passAddress;
    }

    public boolean isPassEnabled() {
        return passEnabled;
    }

    public String getFrontEndServer() {
        return frontEndServer;
    }

    public String getFrontEndPort() {
        return frontEndPort;
    }

    public String getClientPlatform() {
        return clientPlatform;
    }

    public String getClientType() {
        return clientType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getUsernameCaseSensitivityPolicy() {
        return usernameCaseSensitivityPolicy;
    }

    public String getPasswordEncryptionPolicy() {
        return passwordEncryptionPolicy;
    }

    public boolean getUsePassTokenForExternalUrls() {
        return usePassTokenForExternalUrls;
    }

    public String getSharedConfigsCdn() {
        return ConfigManager.Utils.processUrl(sharedConfigsCdn);
    }

    public String getJackpotUrl() {
        return jackpotUrl;
    }

    public Map<String, String> getDefaultMaintenanceUrls() {
        return defaultMaintenanceUrls;
    }

    /**
     * Builds tokenInfoMap from passTokens on the first call, and later calls reuse it, so
     * passTokens is not read again. If passTokens is null, the map stays empty and every lookup
     * returns null. For duplicate names the later list entry wins because put overwrites: with
     * tokens named x, y, x in that order, x maps to the third entry.
     */
    public TokenInfo getTokenInfo(String tokenType) {
        if (tokenInfoMap == null) {
            tokenInfoMap = new HashMap<>();
            if (passTokens != null) {
                for (TokenInfo tokenInfo : passTokens) {
                    tokenInfoMap.put(tokenInfo.getName(), tokenInfo);
                }
            }
        }
        return tokenInfoMap.get(tokenType);
    }

    public String getLastLoginResponseTimeFormat() {
        return lastLoginResponseTimeFormat;
    }

    public String getLastLoginResponseTimeZone() {
        return lastLoginResponseTimeZone;
    }

    public String getGamesAssetsCdn() {
        return ConfigManager.Utils.processUrl(gamesAssetsCdn);
    }

    public boolean isBiometricsHandledByLicensee() { return biometricsHandledByLicensee; }

    public List<String> getFingerprintCookies() { return fingerprintCookies; }

    public boolean needClearLocalStorage() {
        return clearLocalStorage;
    }

    /**
     * Overrides the value read from JSON, which changes what later needClearLocalStorage calls
     * return.
     */
    public void setClearLocalStorage(boolean clearLocalStorage) {
        this.clearLocalStorage = clearLocalStorage;
    }

    public String getPasTokenParameter() {
        return pasTokenParameter;
    }

    /**
     * Stores the raw value; getGamesAssetsCdn still runs it through processUrl on every read.
     */
    public void setGamesAssetsCdn(String gamesAssetsCdn) {
        this.gamesAssetsCdn = gamesAssetsCdn;
    }

    public String getSkywindJackpotUrl() {
        return skywindJackpotUrl;
    }

    public List<String> getStoringCookies() {
        return storingCookies;
    }
}
