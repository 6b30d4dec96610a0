/*
 * Holds regulation settings that Gson fills from JSON, mostly flags, type codes and lists that
 * getters return unchanged. A few methods derive values from them. getLanguageForLocale and
 * getLanguageWithCountryCode resolve a device locale against supportedLanguages. getBalances
 * flattens the expanded balances list into one ordered map on first use.
 * isWatermarkOnLoadingScreenEnabled decides from a country code alone. No explicit constructor is
 * declared, so Gson runs the field initializers, and their defaults hold for keys that are absent.
 */
package com.bralevo.middle.model.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.bralevo.middle.model.RegulationFooter;
import com.bralevo.unified.commons.model.RegulationType;
import com.bralevo.utils.LanguageUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RegulationConfig {
    /**
     * Only this country code, compared ignoring case, turns the loading screen watermark off.
     */
    private static final String AUSTRALIA_COUNTRY_CODE = "AU";

    /**
     * Default regulation type for JSON that has no type key.
     */
    @SerializedName("type")
    private RegulationType type = RegulationType.DEFAULT;
    @SerializedName("regulation_footer")
    private List<RegulationFooter> regulationFooter;
    @SerializedName("login_type")
    private int loginType;
    @SerializedName("registration_type")
    private int registrationType;
    @SerializedName("cashier_type")
    private int cashierType;
    @SerializedName("forgot_password_type")
    private int forgotPasswordType;
    @SerializedName("location_check_enabled")
    private boolean locationCheckEnabled;
    @SerializedName("location_check_type")
    private int locationCheckType;
    @SerializedName("clock_time_format")
    private String dateFormat;
    @SerializedName("country_codes_black_list")
    private List<String> countryCodesBlackList;
    @SerializedName("country_codes_white_list")
    private List<String> countryCodesWhiteList;
    /**
     * Empty-string defaults make getLicenseeName and getBrandName return "" rather than null when
     * the key is absent.
     */
    @SerializedName("licensee_name")
    private String licenseeName = "";
    @SerializedName("brand_name")
    private String brandName = "";
    /**
     * The JSON key is spelled as shown and must match the incoming data exactly. Both language
     * methods iterate or query this list without a null check, so they require it to be present.
     */
    @SerializedName("supported_langueges")
    private List<String> supportedLanguages;
    @SerializedName("default_language")
    private String defaultLanguage;
    @SerializedName("gameLockScreen")
    private GameLockScreen gameLockScreen;
    @SerializedName("language_selector_enabled")
    private boolean languageSelectorEnabled;
    @SerializedName("show_login_on_start")
    private boolean showLoginOnStart;
    @SerializedName("external_cashier")
    private boolean externalCashier;
    @SerializedName("show_local_time")
    private boolean showLocalTime;
    /**
     * Defaults to true when the key is absent, and so does the close FSB button flag below.
     */
    @SerializedName("check_url_enabled")
    private boolean checkUrlEnabled = true;
    @SerializedName("close_fsb_button_enabled")
    private boolean isCloseFsbButtonEnabled = true;
    @SerializedName("show_loading_on_external_web_pages")
    private boolean showLoadingOnExternalWebPages;
    /**
     * Read from the clock_visibility key and exposed through isGameClockEnable.
     */
    @SerializedName("clock_visibility")
    private boolean gameClockEnable;
    @SerializedName("reality_check_in_lobby_enabled")
    private boolean realityCheckInLobbyEnabled;
    @SerializedName("skip_terms_and_conditions_dialog")
    private boolean skipTermsAndConditionsDialog;
    @SerializedName("extended_balance_enabled")
    private boolean extendedBalanceEnabled;
    /**
     * Raw list of name-to-value maps; getBalances merges them into balances.
     */
    @SerializedName("expanded_balances")
    private List<Map<String, String>> balancesConfig;
    /**
     * LinkedHashMap keeps insertion order, so names appear in list order and then in each map's
     * key order.
     */
    private Map<String, String> balances = new LinkedHashMap<>();
    /**
     * Set only after a non-empty balancesConfig has been merged; while false, each getBalances
     * call checks the config again.
     */
    private boolean balancesInitialized;
    @SerializedName("broken_games")
    private BrokenGameConfig brokenGameConfig;
    @SerializedName("netloss_cooldown_enabled")
    private boolean netLossCoolDownEnabled;
    @SerializedName("server_time_enabled")
    private boolean serverTimeEnabled;
    @SerializedName("session_timer_enabled")
    private boolean sessionTimerEnabled;

    /**
     * Determine if user name should be displayed in game
     */
    @SerializedName("show_user_name_in_game")
    private boolean showUserName;

    /**
     * Determine if url template should be used in all getting urls methods
     */
    @SerializedName("url_template_enabled")
    private boolean urlTemplateEnabled;

    /**
     * Determine if login timer enabled
     */
    @SerializedName("login_timer_enabled")
    private boolean loginTimerEnabled;

    /**
     * Determine splash screen video
     */
    @SerializedName("splash_video_url")
    private String splashVideoUrl;

    @SerializedName("enable_multiple_games")
    private boolean enableMultipleGames;

    @SerializedName("last_login_enabled")
    private boolean lastLoginEnabled;

    @SerializedName("nickname_support")
    private boolean nicknameSupport;

    @SerializedName("gamstop_templates")
    private List<String> gamstopTemplates;

    public RegulationType getType() {
        return type;
    }

    public List<RegulationFooter> getRegulationFooter() {
        return regulationFooter;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getRegistrationType() {
        return registrationType;
    }

    public int getCashierType() {
        return cashierType;
    }

    public int getForgotPasswordType() {
        return forgotPasswordType;
    }

    public boolean isLocationCheckEnabled() {
        return locationCheckEnabled;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public int getLocationCheckType() {
        return locationCheckType;
    }

    public List<String> getCountryCodesBlackList() {
        return countryCodesBlackList;
    }

    public List<String> getCountryCodesWhiteList() {
        return countryCodesWhiteList;
    }

    public String getLicenseeName() {
        return licenseeName;
    }

    public List<String> getSupportedLanguages() {
        return supportedLanguages;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public GameLockScreen getGameLockScreen() {
        return gameLockScreen;
    }

    public boolean isLanguageSelectorEnabled() {
        return languageSelectorEnabled;
    }

    public boolean showLoginOnStart() {
        return showLoginOnStart;
    }

    public boolean isExternalCashier() {
        return externalCashier;
    }

    public boolean showLocalTime() {
        return showLocalTime;
    }

    public boolean isCheckUrlEnabled() {
        return checkUrlEnabled;
    }

    public boolean isShowLoadingOnExternalWebPages() {
        return showLoadingOnExternalWebPages;
    }

    public boolean isGameClockEnable() {
        return gameClockEnable;
    }

    public boolean isLoginTimerEnabled() {
        return loginTimerEnabled;
    }

    public BrokenGameConfig getBrokenGameConfig() {
        return brokenGameConfig;
    }

    /**
     * Gets the device code for Chinese locales from getChineseLanguageCode and for all other
     * locales from getLanguageCodeForLocale.
     */
    public String getLanguageForLocale(Locale locale) {
        String deviceLang;
        if (LanguageUtils.isChineseLanguage(locale)) {
            deviceLang = LanguageUtils.getChineseLanguageCode(locale);
        } else {
            deviceLang = LanguageUtils.getLanguageCodeForLocale(locale);
        }
        // The configured default wins unless the device language is supported; with no default,
        // the device code is used whatever the list holds.
        String language = getDefaultLanguage();
        if (language == null) {
            language = deviceLang;
        }
        // A match requires a list entry that equals the device code in all lowercase or all
        // uppercase, and the device code itself is returned, not the list entry. Example: default
        // en, device de, list [en, DE] gives de. A mixed-case entry such as De never matches.
        if (supportedLanguages.contains(deviceLang.toLowerCase()) || supportedLanguages.contains(deviceLang.toUpperCase())) {
            language = deviceLang;
        }
        return language;
    }

    public String getLanguageWithCountryCode(Locale locale) {
        // Locale.toString joins language and country with an underscore, such as en_GB. The match
        // against list entries ignores case, and the list's own spelling is returned. The method
        // returns null when nothing matches or the locale string is empty.
        String deviceLangWithCountryCode = locale.toString();
        if (!TextUtils.isEmpty(deviceLangWithCountryCode)) {
            for (String lang : supportedLanguages) {
                if (deviceLangWithCountryCode.equalsIgnoreCase(lang)) {
                    return lang;
                }
            }
        }
        return null;
    }

    public boolean isServerTimeEnabled() {
        return serverTimeEnabled;
    }

    public boolean isSessionTimerEnabled() {
        return sessionTimerEnabled;
    }

    public boolean showUserName() {
        return showUserName;
    }

    public boolean isUrlTemplateEnabled() {
        return urlTemplateEnabled;
    }

    public boolean isExtendedBalanceEnabled() {
        return extendedBalanceEnabled;
    }

    public String getSplashVideoUrl() {
        return splashVideoUrl;
    }

    public boolean isWatermarkOnLoadingScreenEnabled(String countryCode) {
        // Any other code, including null, returns true, since equalsIgnoreCase(null) is false.
        return !AUSTRALIA_COUNTRY_CODE.equalsIgnoreCase(countryCode);
    }

    public boolean isRealityCheckInLobbyEnabled() {
        return realityCheckInLobbyEnabled;
    }

    public boolean isSkipTermsAndConditionsDialog() {
        return skipTermsAndConditionsDialog;
    }

    /**
     * Merges every map in balancesConfig into balances, and a later map overwrites an earlier
     * value for the same name. Example: [{cash: A}, {bonus: B, cash: C}] yields cash to C and
     * bonus to B, in that order. With a null or empty config it returns the empty map and tries
     * again on the next call.
     */
    public Map<String, String> getBalances() {
        if (!balancesInitialized) {
            if (balancesConfig != null && !balancesConfig.isEmpty()) {
                for (Map<String, String> balance : balancesConfig) {
                    for (String balanceName : balance.keySet()) {
                        if (balances != null) {
                            balances.put(balanceName, balance.get(balanceName));
                        }
                    }
                }
                // Setting the flag here means a non-empty config is merged once, so repeat calls
                // do not re-put entries.
                balancesInitialized = true;
            }
        }
        return balances;
    }

    public boolean isEnableMultipleGames() {
        return enableMultipleGames;
    }

    public boolean isLastLoginEnabled() {
        return lastLoginEnabled;
    }

    public boolean isNicknameSupport() {
        return nicknameSupport;
    }

    public List<String> getGamstopTemplates() {
        return gamstopTemplates;
    }

    public String getBrandName() {
        return brandName;
    }

    public boolean isCloseFsbButtonEnabled() {
        return isCloseFsbButtonEnabled;
    }

    public boolean isNetLossCoolDownEnabled() {
        return netLossCoolDownEnabled;
    }
}
