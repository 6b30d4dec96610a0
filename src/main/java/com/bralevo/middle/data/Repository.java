/*
 * Holds, in memory, the configuration objects and session values that the rest of the app reads.
 * Most fields are plain getter/setter pairs that store and return references with no copying or
 * validation, and stay null until set. The SDK config alone is backed by a RepositoryDataSource:
 * it is read lazily on first get and written through on every set. The constructor gives each
 * instance a random client session id, an empty UserInfo and an empty LanguagesConfig.
 * setGameVersionsConfig also rebuilds the about info from the new engine version, so it depends on
 * the about info having been set first.
 */
package com.bralevo.middle.data;

import com.google.gson.JsonElement;
import com.bralevo.middle.lobby.model.AboutInfo;
import com.bralevo.middle.model.config.CallbackUrlsConfig;
import com.bralevo.middle.model.config.CommandParamsMapping;
import com.bralevo.middle.model.config.CpPagesMapping;
import com.bralevo.middle.model.config.CurrencyConfig;
import com.bralevo.middle.model.config.CustomHtmlCmdConfig;
import com.bralevo.middle.model.config.DefaultUrlsConfig;
import com.bralevo.middle.model.config.ErrorConfig;
import com.bralevo.middle.model.config.FeatureConfig;
import com.bralevo.middle.model.config.GameInfoParamsConfig;
import com.bralevo.middle.model.config.GameTourConfig;
import com.bralevo.middle.model.config.GameUiConfig;
import com.bralevo.middle.model.config.GameVersionsConfig;
import com.bralevo.middle.model.config.GamesAutoremovalConfig;
import com.bralevo.middle.model.config.InGameLobbyConfig;
import com.bralevo.middle.model.config.InstallerConfig;
import com.bralevo.middle.model.config.LanguagesConfig;
import com.bralevo.middle.model.config.LicenseeEnvironmentConfig;
import com.bralevo.middle.model.config.LicenseeScriptConfig;
import com.bralevo.middle.model.config.LicenseeSdkConfig;
import com.bralevo.middle.model.config.LocalNotificationsConfig;
import com.bralevo.middle.model.config.MoreAppsConfig;
import com.bralevo.middle.model.config.RegulationConfig;
import com.bralevo.middle.model.config.UrlsConfig;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.LobbyContent;
import com.bralevo.middle.model.config.lobby.LobbyStyles;
import com.bralevo.middle.model.config.lobby.footer.LobbyFooterConfig;
import com.bralevo.middle.model.config.promotions.PromotionsBannerConfig;
import com.bralevo.middle.model.config.promotions.PromotionsPageContentConfig;
import com.bralevo.middle.model.layouts.LayoutsConfig;
import com.bralevo.middle.model.menu.MenuConfig;
import com.bralevo.nativeclient.game.CoreBuildConfig;
import com.bralevo.unified.commons.model.UserInfo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Repository implements RepositoryDataSource {
    /**
     * Null until set; CookiesImpl reads the storing and fingerprint cookie name lists from it and
     * treats null as having no such cookies.
     */
    private LicenseeEnvironmentConfig licenseeEnvironmentConfig;
    /**
     * Game versions config
     */
    private GameVersionsConfig gameVersionsConfig;
    /**
     * Created in the constructor and never replaced, since there is no setter; callers share and
     * change this one instance.
     */
    private UserInfo userInfo;
    private CurrencyConfig currencyConfig;
    private AboutInfo aboutInfo;
    private GameInfoParamsConfig gameInfoParamsConfig;
    /**
     * Config for different features management
     */
    private FeatureConfig featureConfig;
    private MoreAppsConfig moreAppsConfig;
    /**
     * Cached in memory, otherwise read from the shared preferences data source
     */
    private LicenseeSdkConfig sdkConfig;
    private LicenseeScriptConfig scriptConfig;
    private LayoutsConfig layoutsConfig;

    private LobbyContent lobbyContent;
    private LobbyStyles lobbyStyles;
    /**
     * Stored by reference as given, so changes the caller later makes to the map are seen by every
     * reader.
     */
    private Map<String, JsonElement> basicStylesMap;
    private LobbyCommonStyles commonStyles;
    private LobbyFooterConfig footerConfig;
    /**
     * Information about menu items
     */
    private MenuConfig menuConfig;
    private PromotionsBannerConfig promotionsBannerConfig;
    private PromotionsPageContentConfig promotionsPageContentConfig;
    private RegulationConfig regulationConfig;
    /**
     * Information about remote urls
     */
    private UrlsConfig urlsConfig;
    /**
     * Information about initial urls
     */
    private DefaultUrlsConfig defaultUrlsConfig;
    /**
     * Current country code. Initial value is empty string.
     */
    private String currentCountryCode = "";
    /**
     * Adapter.js's as string
     */
    private String adapterJs;
    /**
     * Map for raw json of config objects
     */
    private Map<Class, String> rawConfigJsonMapping = new ConcurrentHashMap<>();

    /**
     * Information about languages
     */
    private LanguagesConfig languagesConfig;

    /**
     * Information about error configuration
     */
    private ErrorConfig errorConfig;
    /**
     * Information about game tour configuration
     */
    private GameTourConfig gameTourConfig;

    /**
     * Information about config for installer
     */
    private InstallerConfig installerConfig;

    private CommandParamsMapping commandParamsMapping;

    private CpPagesMapping cpPagesMapping;

    private LocalNotificationsConfig localNotificationsConfig;

    /**
     * Information about custom HTML command configurations
     */
    private CustomHtmlCmdConfig customHtmlCmdConfig;

    /**
     * Information about games autoremoval configuration
     */
    private GamesAutoremovalConfig autoremovalConfig;

    /**
     * Information about InGameLobbyConfig
     */
    private InGameLobbyConfig inGameLobbyConfig;
    /**
     * Backing store for the SDK config only; every other field lives only in this object's memory.
     */
    private final RepositoryDataSource sharedPreferencesDataSource;
    /**
     * Fixed in the constructor and has no setter, so it stays the same for this instance, and a
     * new Repository gets a new id.
     */
    private String clientSessionId;
    private GameUiConfig gameUiConfig;

    private CallbackUrlsConfig callbackUrlsConfig;

    public Repository(RepositoryDataSource sharedPreferencesDataSource) {
        // Starts as an empty config, so getLanguagesConfig returns non-null until null is set
        // explicitly.
        languagesConfig = new LanguagesConfig();
        this.sharedPreferencesDataSource = sharedPreferencesDataSource;
        // Random UUID text in the usual 36-character 8-4-4-4-12 form.
        this.clientSessionId = UUID.randomUUID().toString();
        this.userInfo = new UserInfo();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public LicenseeEnvironmentConfig getLicenseeEnvironmentConfig() {
        return licenseeEnvironmentConfig;
    }

    public void setLicenseeEnvironmentConfig(LicenseeEnvironmentConfig licenseeEnvironmentConfig) {
        this.licenseeEnvironmentConfig = licenseeEnvironmentConfig;
    }

    public GameVersionsConfig getGameVersionsConfig() {
        return gameVersionsConfig;
    }

    public void setGameVersionsConfig(GameVersionsConfig gameVersionsConfig) {
        this.gameVersionsConfig = gameVersionsConfig;
        // A null config is stored but leaves aboutInfo as it was. Otherwise the current aboutInfo
        // is read, so setAboutInfo must have been called first. Its version name, build number and
        // date are kept. The asset version becomes the engine version from the new config, or ""
        // when that is null, and CoreBuildConfig.VERSIONS is passed in.
        if (gameVersionsConfig != null) {
            String assetsVersion = gameVersionsConfig.getGameEngineVersion(null, 2);
            AboutInfo info = new AboutInfo(this.aboutInfo.getVersionName(), this.aboutInfo.getBuildNumber(), (assetsVersion == null ? "" : assetsVersion), this.aboutInfo.getDate(), CoreBuildConfig.VERSIONS);
            setAboutInfo(info);
        }
    }

    public void setCurrencyConfig(CurrencyConfig currencyConfig) {
        this.currencyConfig = currencyConfig;
    }

    public CurrencyConfig getCurrencyConfig() {
        return currencyConfig;
    }

    /**
     * Replaces aboutInfo outright; calling this after setGameVersionsConfig overrides the rebuilt
     * value that method stored.
     */
    public void setAboutInfo(AboutInfo aboutInfo) {
        this.aboutInfo = aboutInfo;
    }

    public AboutInfo getAboutInfo() {
        return aboutInfo;
    }

    public GameInfoParamsConfig getGameInfoParamsConfig() {
        return gameInfoParamsConfig;
    }

    public void setGameInfoParamsConfig(GameInfoParamsConfig gameInfoParamsConfig) {
        this.gameInfoParamsConfig = gameInfoParamsConfig;
    }

    public FeatureConfig getFeatureConfig() {
        return featureConfig;
    }

    public void setFeatureConfig(FeatureConfig featureConfig) {
        this.featureConfig = featureConfig;
    }

    public MoreAppsConfig getMoreAppsConfig() {
        return moreAppsConfig;
    }

    public void setMoreAppsConfig(MoreAppsConfig moreAppsConfig) {
        this.moreAppsConfig = moreAppsConfig;
    }

    @Override
    public LicenseeSdkConfig getSdkConfig() {
        // Loads from the data source on first use. If that also returns null, nothing is cached
        // and each later call asks the data source again.
        if (sdkConfig == null) {
            sdkConfig = sharedPreferencesDataSource.getSdkConfig();
        }
        return sdkConfig;
    }

    @Override
    public void setSdkConfig(LicenseeSdkConfig sdkConfig) {
        // Updates memory first, then writes through to the data source; setting null makes the
        // next get fall back to the data source.
        this.sdkConfig = sdkConfig;
        sharedPreferencesDataSource.setSdkConfig(sdkConfig);
    }

    public void setScriptsConfig(LicenseeScriptConfig scriptsConfig) {
        this.scriptConfig = scriptsConfig;
    }

    public LicenseeScriptConfig getScriptConfig() {
        return scriptConfig;
    }

    public LayoutsConfig getLayoutsConfig() {
        return layoutsConfig;
    }

    public void setLayoutsConfig(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    /**
     * Returns what setLobbyContent stored; getStyles below likewise returns what setLobbyStyles
     * stored.
     */
    public LobbyContent getContent() {
        return lobbyContent;
    }

    public void setLobbyContent(LobbyContent lobbyContent) {
        this.lobbyContent = lobbyContent;
    }

    public LobbyStyles getStyles() {
        return lobbyStyles;
    }

    public void setLobbyStyles(LobbyStyles lobbyStyles) {
        this.lobbyStyles = lobbyStyles;
    }

    public LobbyCommonStyles getCommonStyles() {
        return commonStyles;
    }

    public void setCommonStyles(LobbyCommonStyles commonStyles) {
        this.commonStyles = commonStyles;
    }

    public LobbyFooterConfig getFooterConfig() {
        return footerConfig;
    }

    public void setFooterConfig(LobbyFooterConfig footerConfig) {
        this.footerConfig = footerConfig;
    }

    public MenuConfig getMenuConfig() {
        return menuConfig;
    }

    public void setMenuConfig(MenuConfig menuConfig) {
        this.menuConfig = menuConfig;
    }

    public PromotionsBannerConfig getPromotionsBannerConfig() {
        return promotionsBannerConfig;
    }

    public void setPromotionsBannerConfig(PromotionsBannerConfig promotionsBannerConfig) {
        this.promotionsBannerConfig = promotionsBannerConfig;
    }

    public PromotionsPageContentConfig getPromotionsPageContentConfig() {
        return promotionsPageContentConfig;
    }

    public void setPromotionsPageContentConfig(PromotionsPageContentConfig promotionsPageContentConfig) {
        this.promotionsPageContentConfig = promotionsPageContentConfig;
    }

    public RegulationConfig getRegulationConfig() {
        return regulationConfig;
    }

    public void setRegulationConfig(RegulationConfig regulationConfig) {
        this.regulationConfig = regulationConfig;
    }

    public void setInstallerConfig(InstallerConfig installerConfig) {
        this.installerConfig = installerConfig;
    }

    public InstallerConfig getInstallerConfig() {
        return installerConfig;
    }

    public CustomHtmlCmdConfig getCustomHtmlCmdConfig() {
        return customHtmlCmdConfig;
    }

    public void setCustomHtmlCmdConfig(CustomHtmlCmdConfig customHtmlCmdConfig) {
        this.customHtmlCmdConfig = customHtmlCmdConfig;
    }

    public void setInGameLobbyConfig(InGameLobbyConfig inGameLobbyConfig) {
        this.inGameLobbyConfig = inGameLobbyConfig;
    }

    public InGameLobbyConfig getInGameLobbyConfig() {
        return inGameLobbyConfig;
    }

    public GameUiConfig getGameUiConfig() {
        return gameUiConfig;
    }

    public void setGameUiConfig(GameUiConfig gameUiConfig) {
        this.gameUiConfig = gameUiConfig;
    }

    /**
     * Kept apart from defaultUrlsConfig; this class never merges the two.
     */
    public void setUrlsConfig(UrlsConfig urlsConfig) {
        this.urlsConfig = urlsConfig;
    }

    public UrlsConfig getUrlsConfig() {
        return urlsConfig;
    }

    /**
     * Stores the value that getDefaultUrlsConfig returns.
     */
    public void setDefaultConfig(DefaultUrlsConfig defaultUrlsConfig) {
        this.defaultUrlsConfig = defaultUrlsConfig;
    }

    public DefaultUrlsConfig getDefaultUrlsConfig() {
        return defaultUrlsConfig;
    }

    public String getCurrentCountryCode() {
        return currentCountryCode;
    }

    /**
     * Takes effect on later isWatermarkOnLoadingScreenEnabled calls, which read the code at call
     * time.
     */
    public void setCurrentCountryCode(String currentCountryCode) {
        this.currentCountryCode = currentCountryCode;
    }

    /**
     * Answers for the current country code, which is "" until set. regulationConfig is
     * dereferenced without a check, so setRegulationConfig must have run first.
     */
    public boolean isWatermarkOnLoadingScreenEnabled() {
        return regulationConfig.isWatermarkOnLoadingScreenEnabled(currentCountryCode);
    }

    public void setAdapterJs(String adapterJs) {
        this.adapterJs = adapterJs;
    }

    public String getAdapterJs() {
        return adapterJs;
    }

    /**
     * Hands out the live map rather than a copy, so entries that callers put, keyed by config
     * class such as ErrorConfig.class, are visible to every reader. As a ConcurrentHashMap it
     * rejects null keys and values.
     */
    public Map<Class, String> getRawConfigJsonMapping() {
        return rawConfigJsonMapping;
    }

    public void setLanguagesConfig(LanguagesConfig languagesConfig) {
        this.languagesConfig = languagesConfig;
    }

    public LanguagesConfig getLanguagesConfig() {
        return languagesConfig;
    }

    public void setErrorConfig(ErrorConfig errorConfig) {
        this.errorConfig = errorConfig;
    }

    public ErrorConfig getErrorConfig() {
        return errorConfig;
    }

    public GameTourConfig getGameTourConfig() {
        return gameTourConfig;
    }

    public void setGameTourConfig(GameTourConfig gameTourConfig) {
        this.gameTourConfig = gameTourConfig;
    }

    public CommandParamsMapping getCommandParamsMapping() {
        return commandParamsMapping;
    }

    /**
     * Stores into commandParamsMapping, which getCommandParamsMapping reads back.
     */
    public void setCommandParamsMapping(CommandParamsMapping cpParamsMapping) {
        this.commandParamsMapping = cpParamsMapping;
    }

    public void setCpPagesMapping(CpPagesMapping cpPagesMapping) {
        this.cpPagesMapping = cpPagesMapping;
    }

    public CpPagesMapping getCpPagesMapping() {
        return cpPagesMapping;
    }

    public void setLocalNotificationsConfig(LocalNotificationsConfig localNotificationsConfig) {
        this.localNotificationsConfig = localNotificationsConfig;
    }

    public LocalNotificationsConfig getLocalNotificationsConfig() {
        return localNotificationsConfig;
    }

    public void setAutoremovalConfig(GamesAutoremovalConfig autoremovalConfig) {
        this.autoremovalConfig = autoremovalConfig;
    }

    public GamesAutoremovalConfig getAutoremovalConfig() {
        return autoremovalConfig;
    }

    public CallbackUrlsConfig getCallbackUrlsConfig() {
        return callbackUrlsConfig;
    }

    public void setCallbackUrlsConfig(CallbackUrlsConfig callbackUrlsConfig) {
        this.callbackUrlsConfig = callbackUrlsConfig;
    }

    /**
     * Returns the same id on every call for this instance.
     */
    public String getClientSessionId() {
        return this.clientSessionId;
    }

    public void setBasicStylesMap(Map<String, JsonElement> basicStylesMap) {
        this.basicStylesMap = basicStylesMap;
    }

    public Map<String, JsonElement> getBasicStylesMap() {
        return basicStylesMap;
    }
}
