/*
 * Downloads the app's remote JSON configuration in a fixed order, parses it, and stores each
 * result in the Repository, GamesRepository, GameInfo or I18N singletons. loadConfigs first finds
 * the base config CDN from a bootstrap file and saves it in SharedPreferences through the nested
 * Utils. It then loads layouts.json, the licensee environment config of the current layout, and
 * the basic styles. Most later URLs are built from the environment config's CDN paths, and configs
 * loaded with style links have their '$' references replaced from the basic styles map. Shared and
 * general configs come next, then the per-layout configs, which are zipped and stored together,
 * and finally blocked games, translations, game titles and descriptions, game content and callback
 * URLs. Many loaders swap in an empty default on failure so one missing file does not stop the
 * rest, and the raw JSON of each parsed config is cached by class in the repository.
 */
package com.bralevo.middle.configmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.bralevo.middle.R;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.frontend.multidomain.MultiDomain;
import com.bralevo.middle.language.LanguageManager;
import com.bralevo.middle.layouts.Layouts;
import com.bralevo.middle.model.config.CallbackUrlsConfig;
import com.bralevo.middle.model.config.CommandParamsMapping;
import com.bralevo.middle.model.config.CpPagesMapping;
import com.bralevo.middle.model.config.CurrencyConfig;
import com.bralevo.middle.model.config.CustomHtmlCmdConfig;
import com.bralevo.middle.model.config.DefaultUrlsConfig;
import com.bralevo.middle.model.config.FeatureConfig;
import com.bralevo.middle.model.config.GameContentConfig;
import com.bralevo.middle.model.config.GameInfoParamsConfig;
import com.bralevo.middle.model.config.GameLockScreen;
import com.bralevo.middle.model.config.GameTourConfig;
import com.bralevo.middle.model.config.GameUiConfig;
import com.bralevo.middle.model.config.GameVersionsConfig;
import com.bralevo.middle.model.config.GamesAutoremovalConfig;
import com.bralevo.middle.model.config.InGameLobbyConfig;
import com.bralevo.middle.model.config.LanguagesConfig;
import com.bralevo.middle.model.config.LicenseeEnvironmentConfig;
import com.bralevo.middle.model.config.LicenseeScriptConfig;
import com.bralevo.middle.model.config.LicenseeSdkConfig;
import com.bralevo.middle.model.config.LocalNotificationsConfig;
import com.bralevo.middle.model.config.MoreAppsConfig;
import com.bralevo.middle.model.config.RegulationConfig;
import com.bralevo.middle.model.config.UrlsConfig;
import com.bralevo.middle.model.config.lobby.AvailableNativeGames;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.LobbyContent;
import com.bralevo.middle.model.config.lobby.LobbyStyles;
import com.bralevo.middle.model.config.lobby.footer.LobbyFooterConfig;
import com.bralevo.middle.model.config.lobby.style.JackpotsMapping;
import com.bralevo.middle.model.config.promotions.PromotionsBannerConfig;
import com.bralevo.middle.model.config.promotions.PromotionsPageContentConfig;
import com.bralevo.middle.model.layouts.LayoutInfo;
import com.bralevo.middle.model.layouts.LayoutsConfig;
import com.bralevo.middle.model.menu.MenuConfig;
import com.bralevo.unified.commons.game.GameInfo;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.utils.rx.RxUtils;
import com.bralevo.unified.utils.Logger;
import com.bralevo.utils.ListUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning for SharedPreferences.commit() is suppressed because Utils.setConfigCDN uses
 * commit, which blocks until the new CDN URL is written.
 */
@SuppressLint("ApplySharedPref")
public class ConfigManager {
    /**
     * Resolved directly against the config CDN rather than through buildConfigFileUrl, because the
     * environment config that buildConfigFileUrl needs has not been loaded when layouts.json is
     * fetched.
     */
    public static final String LAYOUTS_FILE = "layouts.json";
    private static final String CONFIG_MANAGER_PREFERENCES_NAME = "config_manager";
    /**
     * Key in the bootstrap JSON that is preferred over initial_url when it is present and
     * non-empty.
     */
    private static final String INITIAL_URL_ANDROID_KEY = "initial_url_android";
    private static final String INITIAL_URL_KEY = "initial_url";
    /**
     * %1$s is the current layout id, so layout L1 gives layouts/L1/LicenseeEnvironmentConfig.json
     * under the config CDN.
     */
    private static final String LICENSEE_ENVIRONMENT_CONFIG = "layouts/%1$s/LicenseeEnvironmentConfig.json";
    /**
     * Passed through String.format with the layout id like the layout-specific names, but it holds
     * no format specifier, so format returns it unchanged and the URL is the same for every
     * layout; the same applies to the other names below that lack %1$s.
     */
    private static final String BASIC_STYLES_FILE_NAME = "Basic_Styles.json";
    private static final String FEATURE_FILE_NAME = "Feature.json";
    private static final String SDK_FILE_NAME = "Licensee_SDK.json";
    private static final String LANGUAGES_CONFIG = "LanguagesConfig.json";
    private static final String SCRIPTS_FILE_NAME = "Licensee_Scripts.json";
    private static final String GAME_VERSIONS_FILE_NAME = "Game_Versions_Config.json";
    /**
     * Appended to the environment config's shared configs CDN by the one-argument
     * loadGameInfoParamsConfig.
     */
    private static final String GAME_INFO_PARAMS_SHARED_FILE_NAME = "gameInfoParams.json";
    private static final String GAME_INFO_PARAMS_FILE_NAME = "gameInfoParams.json";
    private static final String GAME_CONTENT_FILE_NAME = "Game_Content.json";
    private static final String GAME_AUTOREMOVAL_FILE_NAME = "Games_Autoremoval_Config.json";
    private static final String BUILT_IN_GAME_CONTENT = "built_in_game_list.json";
    /**
     * The {1} placeholder is replaced with the ISO language code by constructUrlWithLocale, not by
     * String.format.
     */
    private static final String GAME_TITLE_LOCALIZATION_CONFIG_PATH = "translations/gameTitles/{1}.json";
    private static final String GAME_TITLE_CONFIG = "translations/gameTitlesConfig.json";
    /**
     * Formatted with a language code to build the value that replaces {1} in
     * GAME_DESCRIPTION_CONFIG, e.g. "de" gives
     * translations/gameDescriptions/gameDescriptions_de.json.
     */
    private static final String GAME_DESCRIPTION_PREFIX = "gameDescriptions_%s";
    private static final String GAME_DESCRIPTION_CONFIG = "translations/gameDescriptions/{1}.json";
    private static final String LICENSEE_TRANSLATION_FILE_NAME = "translations/{1}.json";

    private static final String LOBBY_COMMON_STYLES_FILE_NAME = "Lobby_Common.json";
    private static final String URLS_CONFIG = "URLs_Config.json";
    private static final String DEFAULT_URLS_CONFIG = "Default_URLs.json";
    private static final String CURRENCY_CONFIG = "Currency_Config.json";
    private static final String REGULATION_FILE_NAME = "layouts/%1$s/Licensee_Regulation.json";
    private static final String LOBBY_CONTENT_FILE_NAME = "Lobby_Layout_Content.json";
    private static final String LOBBY_STYLES_FILE_NAME = "Lobby_Layout.json";
    private static final String LOBBY_FOOTER_FILE_NAME = "Lobby_Footer.json";
    private static final String MENU_CONFIG = "Menu_Config.json";
    private static final String PROMOTIONS_PAGE_CONFIG_FILE_NAME = "Promotions_Page.json";
    private static final String PROMOTIONS_PAGE_CONTENT_CONFIG_FILE_NAME = "Promotions_Page_Content.json";
    private static final String PROMOTIONS_BANNER_CONFIG_FILE_NAME = "Promotions_Banner_Content.json";
    private static final String CALLBACK_URLS_CONFIG = "Callback_URLs_Config.json";
    private static final String CUSTOM_HTML_CMD_FILE_NAME = "layouts/%1$s/Custom_Html_Cmd_Config.json";
    private static final String IN_GAME_LOBBY_FILE_NAME = "In_Game_Lobby_Config.json";
    private static final String GAME_UI_FILE_NAME = "Game_UI_Config.json";
    private static final String FEATURE_MORE_APPS_NAME = "More_From_Config.json";
    private static final String ADAPTER_JS = "adapter.js";
    private static final String AVAILABLE_NATIVE_GAMES = "Available_Native_Games.json";
    private static final String GAME_TOUR_CONFIG = "Game_Tour_Config.json";
    private static final String JACKPOTS_MAPPING = "Jackpots_Mapping.json";
    private static final String CP_PAGES_MAPPING = "Client_Platform_Interface_HTML5_PageTypes.json";
    private static final String LOCAL_NOTIFICATIONS = "Local_Notifications.json";
    private static final String COMMAND_PARAMS_MAPPING = "Command_Params_Mapping.json";
    /**
     * Evaluates to "translations/{1}.json", the same pattern as LICENSEE_TRANSLATION_FILE_NAME;
     * loadTranslations resolves this one against the shared CDN and the other against the licensee
     * CDN.
     */
    private static final String TRANSLATION_FILE_NAME = TextUtils.concat("translations/", "{1}", ".json").toString();
    /**
     * SharedPreferences key under which Utils stores the resolved config CDN URL.
     */
    public static final String KEY_CONFIGS_CDN = "CONFIGS_CDN";
    private final static String TAG = ConfigManager.class.getSimpleName();

    private final Repository repository;
    private final GamesRepository gamesRepository;
    private final Layouts layouts;
    private final LanguageManager languageManager;
    private final MultiDomain multiDomain;
    private final ConfigJsonParser configJsonParser;
    /**
     * Static, so every instance shares it. Each loadConfigs call sets it from the configs_CDN
     * string resource, and Utils.getConfigCDN returns it when no URL has been stored yet.
     */
    private static String defaultConfigsCDN;

    public ConfigManager(Repository repository, GamesRepository gamesRepository, Layouts layouts, LanguageManager languageManager, MultiDomain multiDomain, Context context, ConfigJsonParser configJsonParser) {
        this.repository = repository;
        this.gamesRepository = gamesRepository;
        this.layouts = layouts;
        this.languageManager = languageManager;
        this.multiDomain = multiDomain;
        // Sets the static preferences used by Utils, so getConfigCDN and setConfigCDN work only
        // after a ConfigManager has been constructed.
        Utils.initSharedPreferences(context);
        this.configJsonParser = configJsonParser;
    }

    /**
     * Each step reads state that the previous step stored: the saved CDN, the layouts config, the
     * environment config and the basic styles map. The steps are chained with andThen and
     * flatMapCompletable so they run one after another.
     */
    public Completable loadConfigs(Context context, FilesLoader filesLoader) {
        /**
         * clear config cache map
         * @see Repository#getRawConfigJsonMapping()
         */
        repository.getRawConfigJsonMapping().clear();

        /**
         * Step 1:
         * Load custom configs CDN if exists (initial_url)
         */
        defaultConfigsCDN = context.getString(R.string.configs_CDN);
        // The bootstrap file at the configs_CDN resource URL is downloaded and waited on inside
        // fromAction. This part and step 2 run on the subscribing thread, because the
        // subscribeOn(Schedulers.io()) at the end only applies to the chain inside
        // flatMapCompletable (steps 3 to 5).
        return Completable.fromAction(() -> filesLoader.loadFileSingle(multiDomain.processUrl(context.getString(R.string.configs_CDN))).map(s -> {
            String configsCDN;
            try {
                JSONObject json = new JSONObject(s);
                if (json.has(INITIAL_URL_ANDROID_KEY) && !TextUtils.isEmpty(json.getString(INITIAL_URL_ANDROID_KEY))) {
                    configsCDN = multiDomain.processUrl(json.getString(INITIAL_URL_ANDROID_KEY));
                } else {
                    configsCDN = multiDomain.processUrl(json.getString(INITIAL_URL_KEY));
                }
                // An empty result is turned into a JSONException so it takes the same resource-URL
                // fallback as malformed JSON.
                if (configsCDN.isEmpty()) {
                    throw new JSONException("initial_url is empty");
                }
            } catch (JSONException e) {
                Logger.e(e.getMessage());
                configsCDN = multiDomain.processUrl(context.getString(R.string.configs_CDN));
            }
            return configsCDN;
        }).onErrorReturn(throwable -> {
            Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
            ThrowableExtension.printStackTrace(throwable);
            return multiDomain.processUrl(context.getString(R.string.configs_CDN));
        }).flatMapCompletable(s -> Completable.fromAction(() -> Utils.setConfigCDN(s))).blockingAwait())

                /**
                 * Step 2:
                 * Load layouts.json from CDN
                 */
                .andThen(Single.defer(() -> loadLayouts(filesLoader, Utils.getConfigCDN())))

                /**
                 * Step 3:
                 * Set basic config into repository to get layout for building paths for loading all configs
                 * Load ENV config to get sharedConfigCdn
                 */
                .flatMapCompletable(layoutsConfig -> Completable.fromAction(() -> {
                    // Stored before the environment config is loaded, because that loader builds
                    // its URL from layouts.getCurrentLayout(). The blockingGet that follows on a
                    // Completable returns an error instead of throwing it, and that return value
                    // is ignored, so a failed environment config load does not stop steps 4 and 5.
                    repository.setLayoutsConfig(layoutsConfig);
                    // load app environment config
                    loadLicenseeEnvConfig(filesLoader, Utils.getConfigCDN()).blockingGet();
                })

                        /**
                         * Step 4:
                         * Load Basic_Styles
                         * that need for correct reference resolving in configs
                         */
                        .andThen(Completable.defer(() -> loadBasicStyles(filesLoader, layouts.getCurrentLayout().getId())))

                        /**
                         * Step 5
                         * Load all configs.
                         * Then set into repository all layouts configs
                         */
                        .andThen(Completable.defer(() -> Completable.concatArray(
                                // load shared configs
                                loadSharedConfigs(filesLoader),
                                // load remaining configs
                                Completable.fromAction(() -> zipAllExternalConfigs(context, filesLoader))
                        )))
                        .subscribeOn(Schedulers.io()));
    }

    /**
     * Runs synchronously and blocks until every remaining config has been attempted. The final
     * blockingGet returns any error instead of throwing it, so failures here are logged but do not
     * make loadConfigs fail.
     */
    private void zipAllExternalConfigs(Context context, FilesLoader filesLoader) {
        Logger.d("ZIP LOADING LAYOUT CONFIGS: " + Thread.currentThread().getName());
        // Single.zip calls the zipper only when all eight sources succeed. Feature, SDK, game
        // versions and currency configs have no fallback, so if any of them fails none of these
        // setters run, and the onErrorReturn below just logs and lets the layout configs load
        // anyway.
        Single.defer(() -> Single.zip(loadFeatureConfig(filesLoader, buildConfigFileUrl(FEATURE_FILE_NAME)),
                loadSdkConfig(filesLoader, buildConfigFileUrl(SDK_FILE_NAME)),
                loadScriptsConfig(filesLoader, buildConfigFileUrl(SCRIPTS_FILE_NAME)),
                loadGameVersionsConfig(filesLoader, buildConfigFileUrl(GAME_VERSIONS_FILE_NAME)),
                loadCurrencyConfig(filesLoader, buildConfigFileUrl(CURRENCY_CONFIG)),
                loadWebConfigs(filesLoader).toSingleDefault(""),
                loadDefaultUrlsConfig(filesLoader),
                loadLanguagesConfig(filesLoader),
                (featureConfig, licenseeSdkConfig, licenseeScriptConfig, gameVersionsConfig, currencyConfig, aVoid, defaultUrlsConfig, languagesConfig) -> {
                    // aVoid is the empty string from loadWebConfigs, which stores its own configs
                    // inside its zipper.
                    Logger.d("zipAllExternalConfigs");
                    repository.setFeatureConfig(featureConfig);
                    repository.setSdkConfig(licenseeSdkConfig);
                    repository.setGameVersionsConfig(gameVersionsConfig);
                    repository.setCurrencyConfig(currencyConfig);
                    repository.setDefaultConfig(defaultUrlsConfig);
                    repository.setScriptsConfig(licenseeScriptConfig);
                    repository.setLanguagesConfig(languagesConfig);
                    return "";
                })).onErrorReturn(throwable -> {
            Logger.e(throwable);
            return "";
        }).flatMapCompletable(aVoid -> {
            Logger.d("START LOADING LAYOUT CONFIGS: " + Thread.currentThread().getName());
            // Layout configs load only after the general configs have been attempted;
            // loadLayoutsConfigs reads the current layout id and the environment config's CDN when
            // it is deferred here.
            return Completable.defer(() -> loadLayoutsConfigs(filesLoader));
        })

                /**
                 * Step 6
                 * Post-loading phase.
                 * Set next loaded config to repository
                 * Load translations
                 * Load game titles and descriptions
                 */
                .andThen(Completable.defer(() -> {
                    // Set before the tasks below, because translations and game info ask
                    // languageManager for the default and localized languages.
                    Logger.d("END LOADING LAYOUT CONFIGS: " + Thread.currentThread().getName());
                    languageManager.setRepository(repository);
                    // Completable.concat runs the tasks one after another and stops at the first
                    // error. If no common translation file can be loaded, game info, game content,
                    // built-in content and callback URLs are all skipped.
                    List<Completable> tasks = new ArrayList<>();
                    tasks.add(loadTranslations(context, filesLoader));
                    tasks.add(loadGamesInfo(context, filesLoader));
                    tasks.add(loadGameContent(filesLoader));
                    tasks.add(loadBuiltInGameContent(context));
                    tasks.add(loadCallbackUrlConfigTask(filesLoader, buildConfigFileUrl(CALLBACK_URLS_CONFIG)));
                    return Completable.concat(tasks);
                }))
                .doOnError(throwable -> Logger.e(throwable))
                .doOnComplete(() -> Logger.d("END LOADING REST CONFIGS: " + Thread.currentThread().getName()))
                .blockingGet();
    }

    /**
     * Wraps loadCallbackUrlsConfig so the parsed config is stored in the repository as one
     * Completable step of the post-loading phase.
     */
    private Completable loadCallbackUrlConfigTask(FilesLoader filesLoader, String configsCdn) {
        return loadCallbackUrlsConfig(filesLoader, buildConfigFileUrl(CALLBACK_URLS_CONFIG)).onErrorReturn(throwable -> null).flatMapCompletable(callbackUrlsConfig -> {
            repository.setCallbackUrlsConfig(callbackUrlsConfig);
            return Completable.complete();
        });
    }

    /**
     * The file is a JSON array of LayoutInfo. Each entry is kept in the list and also put into the
     * layouts map under its id so it can be looked up by id. It is called inside Single.defer, so
     * Utils.getConfigCDN is read after step 1 has saved the CDN.
     */
    private Single<LayoutsConfig> loadLayouts(FilesLoader filesLoader, String configsCdn) {
        return filesLoader.loadFileSingle(configsCdn + "/" + LAYOUTS_FILE).map(json -> {
            LayoutsConfig layoutsConfig = new LayoutsConfig();
            final Type type = new TypeToken<ArrayList<LayoutInfo>>() {
            }.getType();
            final List<LayoutInfo> layouts = configJsonParser.fromJson(json, type);
            layoutsConfig.setLayouts(layouts);
            for (LayoutInfo layout : layouts) {
                layoutsConfig.getLayoutsMap().put(layout.getId(), layout);
            }
            return layoutsConfig;
        });
    }

    /**
     * Callback_URLs_Config.json is a JSON array of callback URL entries wrapped into one
     * CallbackUrlsConfig. It is parsed here instead of through loadConfig, so its raw JSON is not
     * put in the raw config map.
     */
    private Single<CallbackUrlsConfig> loadCallbackUrlsConfig(FilesLoader filesLoader, String url) {
        return filesLoader.loadFileSingle(url)
                .map(json -> {
                    CallbackUrlsConfig callbackUrlsConfig = new CallbackUrlsConfig();
                    final Type type = new TypeToken<ArrayList<CallbackUrlsConfig.CallbackUrl>>() {
                    }.getType();
                    final List<CallbackUrlsConfig.CallbackUrl> callbackUrls = configJsonParser.fromJson(json, type);
                    callbackUrlsConfig.setCallbackUrls(callbackUrls);
                    return callbackUrlsConfig;
                });
    }

    private Completable loadLicenseeEnvConfig(FilesLoader filesLoader, String configsCdn) {
        final String layoutId = layouts.getCurrentLayout().getId();
        final String url = configsCdn + "/" + String.format(LICENSEE_ENVIRONMENT_CONFIG, layoutId);
        return loadConfig(filesLoader, url, LicenseeEnvironmentConfig.class)
                .flatMapCompletable(licenseeEnvironmentConfig -> {
                    repository.setLicenseeEnvironmentConfig(licenseeEnvironmentConfig);
                    return Completable.complete();
                });
    }

    /**
     * The per-layout loaders are combined by RxUtils.zip and passed to call, which stores them.
     * Blocked games load afterwards because loadBlockedGames reads the regulation config that call
     * stores.
     */
    private Completable loadLayoutsConfigs(FilesLoader filesLoader) {
        final String id = layouts.getCurrentLayout().getId();
        // Lobby content, styles, common styles, regulation, menu, promotions, game UI and
        // autoremoval loaders have no error fallback of their own; the others turn a failure into
        // an empty default.
        return RxUtils
                .zip(loadLobbyContent(filesLoader, id),
                        loadLobbyStyles(filesLoader, id),
                        loadLobbyCommonStyles(filesLoader, id),
                        loadLobbyFooter(filesLoader, id),
                        loadRegulationConfig(filesLoader, id),
                        loadMenuConfig(filesLoader, id),
                        loadPromotions(filesLoader, id),
                        loadCustomHtmlCmdConfig(filesLoader, id),
                        loadInGameLobbyConfig(filesLoader, id),
                        loadGameUiConfig(filesLoader, id),
                        loadMoreAppsConfig(filesLoader, id),
                        loadAdapterJs(filesLoader, id),
                        loadAvailableNativeGames(filesLoader, id),
                        loadJackpotsMapping(filesLoader, id),
                        loadCpPagesMapping(filesLoader, id),
                        loadLocalNotificationsConfig(filesLoader, id),
                        loadGameAutoremovalConfig(filesLoader),
                        loadGameTourConfig(filesLoader, id),
                        this::call)
                .toCompletable()
                .andThen(Completable.defer(() -> loadBlockedGames(filesLoader)));
    }

    /**
     * Builds the flat lookup map that preProcessJson uses to resolve '$' references in configs
     * loaded with processStyleLinks. It therefore has to finish before those configs load, which
     * loadConfigs ensures by running it as step 4.
     */
    private Completable loadBasicStyles(FilesLoader filesLoader, String id) {
        final String url = buildConfigFileUrl(String.format(BASIC_STYLES_FILE_NAME, id));
        return filesLoader.loadFileSingle(url)
                .flatMapCompletable(new Function<String, Completable>() {
                    @Override
                    public Completable apply(String basicStylesJson) throws Exception {
                        final JsonParser jsonParser = new JsonParser();
                        final JsonObject jo = jsonParser.parse(basicStylesJson).getAsJsonObject();
                        // Resolves references between the basic style entries first. It needs
                        // style:attributes, style:styles and style:fonts objects to exist;
                        // otherwise get returns null, the getAsJsonObject call throws, and this
                        // Completable fails.
                        preProcessBasicStyleJson(jo);

                        final Type mapType = new TypeToken<Map<String, JsonObject>>() {
                        }.getType();
                        final Type primitiveType = new TypeToken<Map<String, JsonPrimitive>>() {
                        }.getType();
                        // The five sections are merged into one HashMap in this order, so a name
                        // found in several sections keeps the value from the later one, e.g. a
                        // name in both style:attributes and style:forms maps to the style:forms
                        // object.
                        Map<String, JsonElement> m = new HashMap<>();
                        m.putAll((Map<? extends String, ? extends JsonPrimitive>) configJsonParser.fromJson(jo.get("style:attributes"), primitiveType));
                        m.putAll((Map<? extends String, ? extends JsonPrimitive>) configJsonParser.fromJson(jo.get("style:attributes_references"), primitiveType));
                        m.putAll((Map<? extends String, ? extends JsonObject>) configJsonParser.fromJson(jo.get("style:fonts"), mapType));
                        m.putAll((Map<? extends String, ? extends JsonObject>) configJsonParser.fromJson(jo.get("style:styles"), mapType));
                        m.putAll((Map<? extends String, ? extends JsonObject>) configJsonParser.fromJson(jo.get("style:forms"), mapType));

                        repository.setBasicStylesMap(m);

                        return Completable.complete();
                    }
                });
    }

    /**
     * Loads gameInfoParams.json from the environment config's shared configs CDN and stores it. It
     * runs first in step 5, before the general configs are zipped.
     */
    private Completable loadSharedConfigs(FilesLoader filesLoader) {
        return loadGameInfoParamsConfig(filesLoader)
                .flatMapCompletable(gameInfoParamsConfig -> Completable.fromAction(() -> repository.setGameInfoParamsConfig(gameInfoParamsConfig)));
    }

    /**
     * @see GameLockScreen#setBlockedGames(GameLockScreen.BlockedGames)
     * @see GameLockScreen#isEnabled()
     */
    private Completable loadBlockedGames(FilesLoader filesLoader) {
        // Reads the regulation config stored by call, so it must run after the layout zip. When
        // the lock screen is absent or disabled, nothing is loaded and the step completes at once.
        Completable completable = null;
        final GameLockScreen gameLockScreen = repository.getRegulationConfig().getGameLockScreen();
        if (gameLockScreen != null && gameLockScreen.isEnabled()) {
            // pathToConfig is used as the full URL as it is, with no CDN prefix and no
            // buildConfigFileUrl.
            final String blockedGamesUrl = gameLockScreen.getPathToConfig();
            completable = loadConfig(filesLoader, blockedGamesUrl, GameLockScreen.BlockedGames.class)
                    .flatMapCompletable(new Function<GameLockScreen.BlockedGames, Completable>() {
                        @Override
                        public Completable apply(GameLockScreen.BlockedGames blockedGames) throws Exception {
                            // Changes the GameLockScreen held by the stored regulation config, so
                            // no repository setter is needed.
                            gameLockScreen.setBlockedGames(blockedGames);
                            return Completable.complete();
                        }
                    })
                    .onErrorResumeNext(new Function<Throwable, Completable>() {
                        @Override
                        public Completable apply(Throwable throwable) throws Exception {
                            // Only UnknownServiceException is passed on and fails the load; any
                            // other error, such as a missing or malformed blocked games file, is
                            // swallowed and loading continues without a blocked list.
                            return (throwable instanceof UnknownServiceException) ? Completable.error(throwable) : Completable.complete();
                        }
                    });
        } else {
            completable = Completable.complete();
        }
        return completable;
    }

    /**
     * Both promotion files must load for the zip to succeed. They are stored inside the zipper,
     * and the emitted Single is only a placeholder that call receives as aVoid.
     */
    private Single loadPromotions(FilesLoader filesLoader, String layoutId) {
        final String promotionsConfigUrl = buildConfigFileUrl(String.format(PROMOTIONS_BANNER_CONFIG_FILE_NAME, layoutId));
        final String promotionsPageContentConfigUrl = buildConfigFileUrl(String.format(PROMOTIONS_PAGE_CONTENT_CONFIG_FILE_NAME, layoutId));

        return Single.zip(
                loadConfig(filesLoader, promotionsConfigUrl, PromotionsBannerConfig.class),
                loadConfig(filesLoader, promotionsPageContentConfigUrl, PromotionsPageContentConfig.class),
                new BiFunction<PromotionsBannerConfig, PromotionsPageContentConfig, Single>() {
                    @Override
                    public Single apply(PromotionsBannerConfig promotionsBannerConfig, PromotionsPageContentConfig
                            promotionsPageContentConfig) throws Exception {
                        repository.setPromotionsBannerConfig(promotionsBannerConfig);
                        repository.setPromotionsPageContentConfig(promotionsPageContentConfig);
                        return Single.just("");
                    }
                }
        );
    }

    private Single<CurrencyConfig> loadCurrencyConfig(FilesLoader filesLoader, String url) {
        return loadConfig(filesLoader, url, CurrencyConfig.class);
    }

    private Single<FeatureConfig> loadFeatureConfig(FilesLoader filesLoader, String url) {
        return loadConfig(filesLoader, url, FeatureConfig.class);
    }

    private Single<LicenseeSdkConfig> loadSdkConfig(FilesLoader filesLoader, String url) {
        return loadConfig(filesLoader, url, LicenseeSdkConfig.class);
    }

    /**
     * A failed load becomes an empty LicenseeScriptConfig, so the scripts file alone cannot make
     * the general configs zip fail.
     */
    private Single<LicenseeScriptConfig> loadScriptsConfig(FilesLoader filesLoader, String url) {
        return loadConfig(filesLoader, url, LicenseeScriptConfig.class)
                .onErrorReturn(new Function<Throwable, LicenseeScriptConfig>() {
                    @Override
                    public LicenseeScriptConfig apply(Throwable throwable) throws Exception {
                        return new LicenseeScriptConfig();
                    }
                });
    }

    private Single<GameVersionsConfig> loadGameVersionsConfig(FilesLoader filesLoader, String url) {
        return loadConfig(filesLoader, url, GameVersionsConfig.class);
    }

    private Single<GameContentConfig> loadGamesContentConfig(FilesLoader filesLoader, String layoutId) {
        final String url = buildConfigFileUrl(String.format(GAME_CONTENT_FILE_NAME, layoutId));
        return loadConfig(filesLoader, url, GameContentConfig.class);
    }

    /**
     * No fallback: a failure here fails the post-loading concat, so the built-in game content and
     * callback URL tasks after it do not run.
     */
    private Completable loadGameContent(FilesLoader filesLoader) {
        return loadGamesContentConfig(filesLoader, layouts.getCurrentLayout().getId())
                .flatMapCompletable(new Function<GameContentConfig, Completable>() {
                    @Override
                    public Completable apply(GameContentConfig gameContentConfig) throws Exception {
                        gamesRepository.setGameContentConfig(gameContentConfig);
                        return Completable.complete();
                    }
                });
    }

    /**
     * Reads built_in_game_list.json from the app's assets rather than from a CDN; a missing asset
     * or a parse failure makes the Completable fail. Completable.fromCallable ignores the
     * callable's null result.
     */
    private Completable loadBuiltInGameContent(Context context) {
        return Completable.fromCallable(() -> {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(BUILT_IN_GAME_CONTENT)));
            GameContentConfig gameContentConfig = configJsonParser.fromJson(bufferedReader, GameContentConfig.class);
            gamesRepository.setBuiltInGameContentConfig(gameContentConfig);
            return null;
        });
    }

    private Completable loadGamesInfo(Context context, FilesLoader filesLoader) {
        // Deferred so the environment config, feature config and languages are read when the
        // post-loading phase subscribes, after they have been stored.
        return Completable.defer(new Callable<Completable>() {
            @Override
            public Completable call() {
                final String commonSharedConfigsPath = repository.getLicenseeEnvironmentConfig().getSharedConfigsCdn();
                final String configsCdn = repository.getLicenseeEnvironmentConfig().getConfigsCdn();
                final String defaultLang = languageManager.getDefaultLanguage().getIsoCode();
                final String currentLang = languageManager.getLocalizedLanguage(context).getIsoCode();
                // Descriptions use the prefixed name, e.g. language "de" gives <shared
                // CDN>/translations/gameDescriptions/gameDescriptions_de.json; titles below
                // substitute the bare code, giving <CDN>/translations/gameTitles/de.json.
                final String defaultGameDescriptionUrl = constructUrlWithLocale(commonSharedConfigsPath, GAME_DESCRIPTION_CONFIG, String.format(GAME_DESCRIPTION_PREFIX, defaultLang));
                final String localeGameDescriptionUrl = constructUrlWithLocale(commonSharedConfigsPath, GAME_DESCRIPTION_CONFIG, String.format(GAME_DESCRIPTION_PREFIX, currentLang));

                final String defaultLicenseeGameDescriptionUrl = constructUrlWithLocale(configsCdn, GAME_DESCRIPTION_CONFIG, String.format(GAME_DESCRIPTION_PREFIX, defaultLang));
                final String localeLicenseeGameDescriptionUrl = constructUrlWithLocale(configsCdn, GAME_DESCRIPTION_CONFIG, String.format(GAME_DESCRIPTION_PREFIX, currentLang));

                final String defaultGameTitlesUrl = constructUrlWithLocale(commonSharedConfigsPath, GAME_TITLE_LOCALIZATION_CONFIG_PATH, defaultLang);
                final String localeGameTitlesUrl = constructUrlWithLocale(commonSharedConfigsPath, GAME_TITLE_LOCALIZATION_CONFIG_PATH, currentLang);

                final String defaultLicenseeGameTitlesUrl = constructUrlWithLocale(configsCdn, GAME_TITLE_LOCALIZATION_CONFIG_PATH, defaultLang);
                final String localeLicenseeGameTitlesUrl = constructUrlWithLocale(configsCdn, GAME_TITLE_LOCALIZATION_CONFIG_PATH, currentLang);

                // The shared titles config URL goes through multiDomain.processUrl with the shared
                // CDN, while the licensee one goes through buildConfigFileUrl with the configs
                // CDN.
                final String gameTitleConfig = multiDomain.processUrl(commonSharedConfigsPath) + "/" + GAME_TITLE_CONFIG;
                final String licenseeGameTitleConfig = buildConfigFileUrl(GAME_TITLE_CONFIG);

                // Shared and licensee title configs are passed to setDefaultGameTitles one after
                // the other inside one try, so if the shared file fails to load, the licensee file
                // is not tried.
                try {
                    String gameTitle = filesLoader.loadFile(gameTitleConfig);
                    GameInfo.get().setDefaultGameTitles(gameTitle);
                    String licenseeGameTitle = filesLoader.loadFile(licenseeGameTitleConfig);
                    GameInfo.get().setDefaultGameTitles(licenseeGameTitle);
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }

                // Localized titles load only when the feature config turns on title translation,
                // while descriptions below always load; in both cases shared files come before
                // licensee files.
                if (repository.getFeatureConfig().isTranslateGameTitles()) {
                    loadLocalizedGameTitles(filesLoader, defaultGameTitlesUrl, localeGameTitlesUrl, currentLang);
                    loadLocalizedGameTitles(filesLoader, defaultLicenseeGameTitlesUrl, localeLicenseeGameTitlesUrl, currentLang);
                }

                loadLocalizedGameDescriptions(filesLoader, defaultGameDescriptionUrl, localeGameDescriptionUrl, currentLang);
                loadLocalizedGameDescriptions(filesLoader, defaultLicenseeGameDescriptionUrl, localeLicenseeGameDescriptionUrl, currentLang);

                // Load errors inside the try block and the helpers are logged and swallowed, so
                // this step completes even when no title or description file could be loaded.
                return Completable.complete();
            }
        });
    }

    /**
     * Loads the current-language titles and the default-language titles, then passes both to
     * GameInfo.
     */
    private boolean loadLocalizedGameTitles(FilesLoader filesLoader, String defUrl, String localeUrl, String currentLang) {
        String defaultGameTitlesFile = null;
        String gameTitlesFile = null;

        try {
            gameTitlesFile = filesLoader.loadFile(localeUrl);
            // The locale file is also passed to setDefaultGameTitles before the per-locale call at
            // the end.
            GameInfo.get().setDefaultGameTitles(gameTitlesFile);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

        try {
            // When the two URLs match ignoring case, as when the current language is the default
            // one, the locale content is reused instead of being downloaded again.
            if (defUrl.equalsIgnoreCase(localeUrl)) {
                defaultGameTitlesFile = gameTitlesFile;
            } else {
                defaultGameTitlesFile = filesLoader.loadFile(defUrl);
            }
            // Returns false without calling GameInfo only when both loads gave null. If loading
            // the default file throws, the catch skips this check and the setter below is still
            // called with whatever loaded.
            if (gameTitlesFile == null && defaultGameTitlesFile == null) {
                return false;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

        GameInfo.get().setGameTitlesWithLocale(currentLang, gameTitlesFile, defaultGameTitlesFile);
        return true;
    }

    /**
     * Same flow as loadLocalizedGameTitles, except the locale file is not also sent to a default
     * setter; both files go to setGameDescriptions.
     */
    private boolean loadLocalizedGameDescriptions(FilesLoader filesLoader, String defUrl, String localeUrl, String currentLang) {
        String defaultGameDescriptionFile = null;
        String gameDescriptionFile = null;

        try {
            gameDescriptionFile = filesLoader.loadFile(localeUrl);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

        try {
            if (defUrl.equalsIgnoreCase(localeUrl)) {
                defaultGameDescriptionFile = gameDescriptionFile;
            } else {
                defaultGameDescriptionFile = filesLoader.loadFile(defUrl);
            }
            if (gameDescriptionFile == null && defaultGameDescriptionFile == null) {
                return false;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

        GameInfo.get().setGameDescriptions(currentLang, gameDescriptionFile, defaultGameDescriptionFile);
        return true;
    }

    /**
     * If the licensee config has the same game code as default game code, it overrides default game code
     */
    private Single<GameInfoParamsConfig> loadGameInfoParamsConfig(FilesLoader filesLoader, String layoutId) {
        final String url = buildConfigFileUrl(String.format(GAME_INFO_PARAMS_FILE_NAME, layoutId));

        return loadConfig(filesLoader, url, GameInfoParamsConfig.class)
                .zipWith(loadGameInfoParamsConfig(filesLoader), (licenseeConfig, defaultConfig) -> {
                    if (licenseeConfig != null && licenseeConfig.entryList != null) {
                        ListUtils.updateList(defaultConfig.entryList, licenseeConfig.entryList,
                                (dst, src) -> dst.gameCode != null && dst.gameCode.equalsIgnoreCase(src.gameCode));
                    }

                    return defaultConfig;
                });
    }

    private Single<GameInfoParamsConfig> loadGameInfoParamsConfig(FilesLoader filesLoader) {
        final String url = repository.getLicenseeEnvironmentConfig().getSharedConfigsCdn() + "/" + GAME_INFO_PARAMS_SHARED_FILE_NAME;
        return loadConfig(filesLoader, url, GameInfoParamsConfig.class);
    }

    /**
     * This name does use the layout id, e.g. layout L1 gives <configs
     * CDN>/layouts/L1/Licensee_Regulation.json. There is no error fallback, and loadBlockedGames
     * later requires this config to be stored.
     */
    private Single<RegulationConfig> loadRegulationConfig(FilesLoader filesLoader, String layoutId) {
        final String url = buildConfigFileUrl(String.format(REGULATION_FILE_NAME, layoutId));
        return loadConfig(filesLoader, url, RegulationConfig.class);
    }

    private Single<CustomHtmlCmdConfig> loadCustomHtmlCmdConfig(FilesLoader filesLoader, String layoutId) {
        // The layout id fills the path, e.g. layouts/L1/Custom_Html_Cmd_Config.json; on failure a
        // CustomHtmlCmdConfig built with null is used instead.
        final String url = buildConfigFileUrl(String.format(CUSTOM_HTML_CMD_FILE_NAME, layoutId));
        return loadConfig(filesLoader, url, CustomHtmlCmdConfig.class)
                .onErrorReturn(new Function<Throwable, CustomHtmlCmdConfig>() {
                    @Override
                    public CustomHtmlCmdConfig apply(Throwable throwable) throws Exception {
                        return new CustomHtmlCmdConfig(null);
                    }
                });
    }

    private Single<InGameLobbyConfig> loadInGameLobbyConfig(FilesLoader filesLoader, String layoutId) {
        final String url = buildConfigFileUrl(String.format(IN_GAME_LOBBY_FILE_NAME, layoutId));
        // A failed load becomes an empty InGameLobbyConfig so the layout zip is not failed by this
        // file.
        return loadConfig(filesLoader, url, InGameLobbyConfig.class).onErrorReturn(new Function<Throwable, InGameLobbyConfig>() {
            @Override
            public InGameLobbyConfig apply(Throwable throwable) throws Exception {
                return new InGameLobbyConfig();
            }
        });
    }

    private Single<GameUiConfig> loadGameUiConfig(FilesLoader filesLoader, String layoutId) {
        final String url = buildConfigFileUrl(String.format(GAME_UI_FILE_NAME, layoutId));
        // Loaded with style links on, so '$' references are replaced from the basic styles map
        // before parsing; there is no fallback.
        return loadConfig(filesLoader, url, GameUiConfig.class, true);
    }

    private Single<GamesAutoremovalConfig> loadGameAutoremovalConfig(FilesLoader filesLoader) {
        // Not layout specific: loaded from the configs CDN root, and no fallback is given.
        final String url = buildConfigFileUrl(GAME_AUTOREMOVAL_FILE_NAME);
        return loadConfig(filesLoader, url, GamesAutoremovalConfig.class);
    }

    private Single<LobbyCommonStyles> loadLobbyCommonStyles(FilesLoader filesLoader, String layoutId) {
        final String url = buildConfigFileUrl(String.format(LOBBY_COMMON_STYLES_FILE_NAME, layoutId));
        // initialize runs on the parsed object right after parsing, before call stores it and
        // reads its shared style.
        return loadConfig(filesLoader, url, LobbyCommonStyles.class, true)
                .doOnSuccess(new Consumer<LobbyCommonStyles>() {
                    @Override
                    public void accept(LobbyCommonStyles lobbyCommonConfig) {
                        lobbyCommonConfig.initialize();
                    }
                });
    }

    private Single<LobbyContent> loadLobbyContent(FilesLoader filesLoader, String layoutId) {
        final String url = buildConfigFileUrl(String.format(LOBBY_CONTENT_FILE_NAME, layoutId));
        // Loaded with style links on, so this depends on the basic styles loaded in step 4; there
        // is no fallback.
        return loadConfig(filesLoader, url, LobbyContent.class, true);
    }

    private Single<LobbyStyles> loadLobbyStyles(FilesLoader filesLoader, String layoutId) {
        final String url = buildConfigFileUrl(String.format(LOBBY_STYLES_FILE_NAME, layoutId));
        // Loaded with style links on, like the lobby content; call later applies the common shared
        // style to this object.
        return loadConfig(filesLoader, url, LobbyStyles.class, true);
    }

    private Single<LobbyFooterConfig> loadLobbyFooter(FilesLoader filesLoader, String layoutId) {
        final String url = buildConfigFileUrl(String.format(LOBBY_FOOTER_FILE_NAME, layoutId));
        // A missing or failed footer becomes a config with an empty list. The fallback instance is
        // created once, when this Single is assembled.
        return loadConfig(filesLoader, url, LobbyFooterConfig.class).onErrorResumeNext(Single.just(new LobbyFooterConfig(new ArrayList<>())));
    }

    private Single<MenuConfig> loadMenuConfig(FilesLoader filesLoader, String layoutId) {
        final String url = buildConfigFileUrl(String.format(MENU_CONFIG, layoutId));
        // Loaded with style links on; there is no fallback, so a failure here fails the layout
        // zip.
        return loadConfig(filesLoader, url, MenuConfig.class, true);
    }

    private Completable loadWebConfigs(FilesLoader filesLoader) {
        // Both sources fall back to empty objects, so the zip gets values even when the files are
        // missing. The caller turns this into a Single with toSingleDefault so it fits the general
        // configs zip.
        return Completable.fromSingle(Single.zip(
                loadUrlsConfig(filesLoader),
                loadParamsMapping(filesLoader),
                (urlsConfig, paramsMapping) -> {
                    repository.setUrlsConfig(urlsConfig);
                    repository.setCommandParamsMapping(paramsMapping);
                    return "";
                }));
    }

    private Single<UrlsConfig> loadUrlsConfig(FilesLoader filesLoader) {
        final String url = buildConfigFileUrl(URLS_CONFIG);
        return loadConfig(filesLoader, url, UrlsConfig.class).onErrorResumeNext(Single.just(new UrlsConfig()));
    }

    private Single<CommandParamsMapping> loadParamsMapping(FilesLoader filesLoader) {
        final String configUrl = buildConfigFileUrl(COMMAND_PARAMS_MAPPING);
        return loadConfig(filesLoader, configUrl, CommandParamsMapping.class).onErrorResumeNext(Single.just(new CommandParamsMapping()));
    }

    private Single<DefaultUrlsConfig> loadDefaultUrlsConfig(FilesLoader filesLoader) {
        final String url = buildConfigFileUrl(DEFAULT_URLS_CONFIG);
        return loadConfig(filesLoader, url, DefaultUrlsConfig.class).onErrorResumeNext(Single.just(new DefaultUrlsConfig()));
    }

    private Single<LanguagesConfig> loadLanguagesConfig(FilesLoader filesLoader) {
        final String url = buildConfigFileUrl(LANGUAGES_CONFIG);
        return loadConfig(filesLoader, url, LanguagesConfig.class).onErrorResumeNext(Single.just(new LanguagesConfig()));
    }

    private Single<GameTourConfig> loadGameTourConfig(FilesLoader filesLoader, String layoutId) {
        // Built from the environment config's configs CDN without multiDomain.processUrl, unlike
        // buildConfigFileUrl; the CP pages, adapter.js, native games, jackpots and local
        // notifications loaders below build their URLs the same way.
        final String url = repository.getLicenseeEnvironmentConfig().getConfigsCdn() + "/" + String.format(GAME_TOUR_CONFIG, layoutId);
        return loadConfig(filesLoader, url, GameTourConfig.class).onErrorResumeNext(Single.just(new GameTourConfig()));
    }

    private Single<CpPagesMapping> loadCpPagesMapping(FilesLoader filesLoader, String layoutId) {
        final String url = repository.getLicenseeEnvironmentConfig().getConfigsCdn() + "/" + String.format(CP_PAGES_MAPPING, layoutId);
        // The failure is logged only at debug level and replaced by a mapping with an empty map.
        return loadConfig(filesLoader, url, CpPagesMapping.class)
                .doOnError(e -> Logger.d(e.getMessage()))
                .onErrorResumeNext(Single.just(new CpPagesMapping(new HashMap<>())));
    }

    private Single<MoreAppsConfig> loadMoreAppsConfig(FilesLoader filesLoader, String layoutId) {
        final String url = buildConfigFileUrl(String.format(FEATURE_MORE_APPS_NAME, layoutId));
        return loadConfig(filesLoader, url, MoreAppsConfig.class).onErrorResumeNext(Single.just(new MoreAppsConfig()));
    }

    /**
     * adapter.js is raw script text, so it is fetched without loadConfig and is neither parsed nor
     * cached. On failure the enhanced stack trace is logged and an empty string is stored instead.
     */
    private Single<String> loadAdapterJs(FilesLoader filesLoader, String layoutId) {
        final String url = repository.getLicenseeEnvironmentConfig().getConfigsCdn() + "/" + String.format(ADAPTER_JS, layoutId);
        Logger.d("Loading: " + ADAPTER_JS + " from: " + url);
        return filesLoader.loadFileSingle(url)
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                        Logger.d("Failed to load: " + url);
                    }
                })
                .onErrorResumeNext(throwable -> Single.just(""));
    }

    private Single<AvailableNativeGames> loadAvailableNativeGames(FilesLoader filesLoader, String layoutId) {
        final String url = repository.getLicenseeEnvironmentConfig().getConfigsCdn() + "/" + String.format(AVAILABLE_NATIVE_GAMES, layoutId);
        // A failed load becomes a list of zero native game entries.
        return loadConfig(filesLoader, url, AvailableNativeGames.class).onErrorResumeNext(Single.just(new AvailableNativeGames(new String[0])));
    }

    private Single<JackpotsMapping> loadJackpotsMapping(FilesLoader filesLoader, String layoutId) {
        final String url = repository.getLicenseeEnvironmentConfig().getConfigsCdn() + "/" + String.format(JACKPOTS_MAPPING, layoutId);
        Logger.d("Loading: JackpotsMapping from: " + url);
        // A failed load becomes an empty two-dimensional mapping array.
        return loadConfig(filesLoader, url, JackpotsMapping.class)
                .onErrorResumeNext(Single.just(new JackpotsMapping(new String[0][])));
    }

    private Single<LocalNotificationsConfig> loadLocalNotificationsConfig(FilesLoader filesLoader, String layoutId) {
        final String url = repository.getLicenseeEnvironmentConfig().getConfigsCdn() + "/" + String.format(LOCAL_NOTIFICATIONS, layoutId);
        // A failed load becomes a config with three empty strings and an empty list.
        return loadConfig(filesLoader, url, LocalNotificationsConfig.class)
                .onErrorResumeNext(Single.just(new LocalNotificationsConfig("", "", "", new ArrayList<>())));
    }

    private <C> Single<C> loadConfig(FilesLoader filesLoader, String url, Class<C> aClass) {
        // Loads without resolving style references.
        return loadConfig(filesLoader, url, aClass, false);
    }

    /**
     * @param processStyleLinks - 'true' means JSON is pre-processed to resolve style references ('$' prefix)
     *                          against the basic styles loaded by {@link #loadBasicStyles(FilesLoader, String)}.
     */
    private <C> Single<C> loadConfig(FilesLoader filesLoader, String url, Class<C> aClass, boolean processStyleLinks) {
        // The file text is optionally rewritten with resolved style references, cached in the raw
        // config map under the config class, and then parsed into aClass by configJsonParser.
        return filesLoader.loadFileSingle(url)
                .map(s -> {
                    Logger.d("LOADED: " + " from: " + url);

                    /**
                     * Process JSON file for replacing all '$' references
                     */
                    if (processStyleLinks) {
                        final JsonParser jsonParser = new JsonParser();
                        // With style links on, the top-level JSON must be an object; an array or a
                        // primitive makes this cast throw and the Single fails.
                        JsonObject jo = (JsonObject) jsonParser.parse(s);
                        preProcessJson(jo);
                        s = jo.toString();
                    }
                    // The cached text is the version after reference resolution; the map is
                    // cleared at the start of each loadConfigs call.
                    repository.getRawConfigJsonMapping().put(aClass, s);
                    return configJsonParser.fromJson(s, aClass);
                })
                .doOnError(throwable -> Logger.d("Failed to load: " + url));
    }


    private Completable loadTranslations(Context context, FilesLoader filesLoader) {
        // Deferred so the languages and environment config are read when the post-loading phase
        // subscribes.
        return Completable.defer(() -> {
            final String defaultLang = languageManager.getDefaultLanguage().getIsoCode();
            final String currentLang = languageManager.getLocalizedLanguage(context).getIsoCode();

            final String commonSharedConfigsPath = repository.getLicenseeEnvironmentConfig().getSharedConfigsCdn();
            final String licenseeTranslationsPath = repository.getLicenseeEnvironmentConfig().getConfigsCdn();

            // Both shared and licensee files use the bare language code, e.g. "de" gives <shared
            // CDN>/translations/de.json and <configs CDN>/translations/de.json.
            final String defaultUrl = constructUrlWithLocale(commonSharedConfigsPath, TRANSLATION_FILE_NAME, defaultLang);
            final String localeUrl = constructUrlWithLocale(commonSharedConfigsPath, TRANSLATION_FILE_NAME, currentLang);

            final String defaultLicenseeUrl = constructUrlWithLocale(licenseeTranslationsPath, LICENSEE_TRANSLATION_FILE_NAME, defaultLang);
            final String localeLicenseeUrl = constructUrlWithLocale(licenseeTranslationsPath, LICENSEE_TRANSLATION_FILE_NAME, currentLang);

            Completable completable;
            Map<String, String> commonTranslationsMap = loadTranslationsWithLocale(filesLoader, localeUrl, defaultUrl);

            String localeFile = commonTranslationsMap.get(localeUrl);
            String defaultFile = commonTranslationsMap.get(defaultUrl);
            // Only the shared files are required: if neither the locale nor the default shared
            // file loaded, the step fails with "No localization file.". Licensee files may both be
            // null and are passed on as they are.
            if (localeFile == null && defaultFile == null) {
                completable = Completable.error(new RuntimeException("No localization file."));
            } else {
                Map<String, String> licenseeTranslationsMap = loadTranslationsWithLocale(filesLoader, localeLicenseeUrl, defaultLicenseeUrl);

                final String localeLicenseeFile = licenseeTranslationsMap.get(localeLicenseeUrl);
                final String defaultLicenseeFile = licenseeTranslationsMap.get(defaultLicenseeUrl);

                // Both shared and licensee files reach I18N only after at least one shared file
                // has loaded.
                I18N.get().setFiles(currentLang, localeFile, defaultFile);
                I18N.get().setLicenseeFiles(localeLicenseeFile, defaultLicenseeFile);
                completable = Completable.complete();
            }

            return completable;
        });
    }

    /**
     * Load common and licensee translations {1}.json files for provided paths
     */
    private Map<String, String> loadTranslationsWithLocale(FilesLoader filesLoader, String localeUrl, String defaultUrl) {
        // Returns both file contents keyed by their URLs. A failed load is silently ignored and
        // shows up as a null value, which callers use to decide whether anything loaded.
        Map<String, String> translationsMap = new HashMap<>();
        String localeFile = null;
        String defaultFile = null;
        try {
            localeFile = filesLoader.loadFile(localeUrl);
        } catch (Exception e) {
        }
        try {
            // URLs that match ignoring case reuse the locale content instead of loading the same
            // file again.
            if (defaultUrl.equalsIgnoreCase(localeUrl)) {
                defaultFile = localeFile;
            } else {
                defaultFile = filesLoader.loadFile(defaultUrl);
            }
        } catch (Exception e) {
        }
        translationsMap.put(localeUrl, localeFile);
        translationsMap.put(defaultUrl, defaultFile);
        return translationsMap;
    }

    private String buildConfigFileUrl(String s) {
        return multiDomain.processUrl(repository.getLicenseeEnvironmentConfig().getConfigsCdn()) + "/" + s;
    }

    private String constructUrlWithLocale(String path, String s, String locale) {
        // Every "{1}" in s is replaced, e.g. path P, "translations/{1}.json" and "en" give P' +
        // "/translations/en.json", where P' is P after multiDomain.processUrl.
        return multiDomain.processUrl(path) + "/" + s.replace("{1}", locale);
    }

    /**
     * Walks the config tree depth first and replaces style references in place, using the
     * flattened basic styles map built by loadBasicStyles.
     */
    private void preProcessJson(JsonObject jsonObject) {
        for (Map.Entry<String, JsonElement> e : jsonObject.entrySet()) {
            final JsonElement element = e.getValue();
            // Only nested objects are visited; arrays and JSON null values are left as they are,
            // so references inside arrays are not resolved.
            if (element instanceof JsonObject) {
                preProcessJson((JsonObject) element);
            } else if (element.isJsonPrimitive()) {
                String string = element.getAsString();
                // Any string containing '$' counts as a reference, and its first character is
                // dropped to form the key, e.g. "$title_font" looks up title_font; the '$' is
                // therefore expected at the start.
                if (string.contains("$")) {
                    string = string.substring(1);
                    final JsonElement value = repository.getBasicStylesMap().get(string);
                    if (value != null) {
                        // The entry's value is replaced by the element from the basic styles map;
                        // an unknown key is logged and the original string is kept.
                        e.setValue(value);
                    } else {
                        Logger.e("REFERENCED STYLE IS ABSENT - " + string);
                    }
                }
            }
        }
    }

    /**
     * Resolves '$' references inside the basic styles document itself, looking them up only in its
     * own style:attributes, style:styles and style:fonts sections.
     */
    private void preProcessBasicStyleJson(JsonObject jsonObject) {
        final JsonObject attributes = jsonObject.get("style:attributes").getAsJsonObject();
        final JsonObject styles = jsonObject.get("style:styles").getAsJsonObject();
        final JsonObject fonts = jsonObject.get("style:fonts").getAsJsonObject();

        // The queue starts with the top-level entries, and each nested object's entries are added
        // at the end when reached, giving a breadth-first walk without recursion; arrays are not
        // walked.
        final LinkedList<Map.Entry<String, JsonElement>> fifo = new LinkedList<>(jsonObject.entrySet());
        while (!fifo.isEmpty()) {
            final Map.Entry<String, JsonElement> e = fifo.removeFirst();
            final JsonElement element = e.getValue();
            if (element instanceof JsonObject) {
                fifo.addAll(((JsonObject) element).entrySet());
            } else if (element.isJsonPrimitive()) {
                String string = element.getAsString();
                if (string.contains("$")) {
                    final String key = string.substring(1);
                    final JsonElement element1 = attributes.get(key);
                    final JsonElement element2 = styles.get(key);
                    // Lookup order is attributes, then styles, then fonts. style:forms and
                    // style:attributes_references are walked for references but are never searched
                    // as sources.
                    final JsonElement value = (element1 != null) ? element1 : (element2 != null) ? element2 : fonts.get(key);
                    if (value != null) {
                        // One pass only: a reference to an entry that is itself still an
                        // unresolved reference gets that unresolved string. Example: attributes
                        // a:"$b", b:"$c", c:"red" are visited in order a, b, c; a takes b's value
                        // "$c", then b becomes "red", so a is left as "$c".
                        e.setValue(value);
                    } else {
                        Logger.e("REFERENCED STYLE IS ABSENT - " + key);
                    }
                }
            }
        }
    }

    /**
     * Zipper for loadLayoutsConfigs; its parameter order must match the order of the sources given
     * to RxUtils.zip. The empty string it returns is dropped by toCompletable.
     */
    private String call(LobbyContent lobbyContent,
                        LobbyStyles lobbyStyles,
                        LobbyCommonStyles lobbyCommonStyles,
                        LobbyFooterConfig lobbyFooterConfig,
                        RegulationConfig regulationConfig,
                        MenuConfig menuConfig,
                        Object aVoid,
                        CustomHtmlCmdConfig customHtmlCmdConfig,
                        InGameLobbyConfig inGameLobbyConfig,
                        GameUiConfig gameUiConfig,
                        MoreAppsConfig moreAppsConfig,
                        String adapterJs,
                        AvailableNativeGames nativeGames,
                        JackpotsMapping jackpotsMapping,
                        CpPagesMapping cpPagesMapping,
                        LocalNotificationsConfig localNotificationsConfig,
                        GamesAutoremovalConfig autoremovalConfig,
                        GameTourConfig gameTourConfig) {
        repository.setLobbyContent(lobbyContent);
        repository.setLobbyStyles(lobbyStyles);
        repository.setCommonStyles(lobbyCommonStyles);
        repository.setFooterConfig(lobbyFooterConfig);
        repository.setRegulationConfig(regulationConfig);
        repository.setMenuConfig(menuConfig);
        repository.setCustomHtmlCmdConfig(customHtmlCmdConfig);
        repository.setInGameLobbyConfig(inGameLobbyConfig);
        repository.setGameUiConfig(gameUiConfig);
        repository.setMoreAppsConfig(moreAppsConfig);
        repository.setAdapterJs(adapterJs);
        repository.setCpPagesMapping(cpPagesMapping);
        repository.setLocalNotificationsConfig(localNotificationsConfig);
        repository.setAutoremovalConfig(autoremovalConfig);
        repository.setGameTourConfig(gameTourConfig);
        // Runs after the setters and changes the already stored lobbyStyles object, applying the
        // "shared:shared_" style taken from the common styles.
        lobbyStyles.applySharedConfig(lobbyCommonStyles.getConfigStyle("shared:shared_"));
        return "";
    }

    /**
     * Static helpers for the saved config CDN URL and for resolving relative paths against it; its
     * SharedPreferences field stays null until a ConfigManager is constructed.
     */
    public static class Utils {
        private static SharedPreferences sharedPreferences;

        private static void initSharedPreferences(Context context) {
            sharedPreferences = context.getSharedPreferences(CONFIG_MANAGER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        }

        /**
         * Returns the part after the last "./", e.g. "../../a/b.json" gives "a/b.json". processUrl
         * calls it only for paths containing "./" or "../", so lastIndexOf is not -1 for those
         * calls.
         */
        protected static String normalizePath(String path) {
            String pattern = "./";
            return path.substring(path.lastIndexOf(pattern) + pattern.length());
        }

        public static String processUrl(String url) {
            // Resolves against the stored CDN, or against defaultConfigsCDN when none is stored.
            return processUrl(url, getConfigCDN());
        }

        public static String processUrl(String url, String configsCDN) {
            // Only one leading slash is removed, so "/a.json" becomes "a.json" and is returned
            // unchanged unless one of the rules below applies.
            if (url.startsWith("/")) {
                url = url.substring(1);
            }

            Pattern pattern = Pattern.compile("\\.\\.\\/");
            Matcher matcher = pattern.matcher(url);

            // Counts every "../" anywhere in the URL, not just at its start; each one removes one
            // trailing segment of the CDN.
            int groupsCount = 0;
            while (matcher.find()) {
                groupsCount++;
            }

            if (groupsCount > 0) {
                String[] configCDNParts = configsCDN.split("/");
                StringBuilder configSCNBuilder = new StringBuilder();
                for (int i = 0; i < configCDNParts.length - groupsCount; i++) {
                    configSCNBuilder.append(configCDNParts[i]).append("/");
                }
                url = configSCNBuilder.append(normalizePath(url)).toString();
            }

            return (url.startsWith("./") || url.startsWith("/./")) ? configsCDN + "/" + normalizePath(url) : url;
        }

        public static String getConfigCDN() {
            // Returns defaultConfigsCDN when nothing has been stored yet, which is null before the
            // first loadConfigs call.
            return sharedPreferences.getString(KEY_CONFIGS_CDN, defaultConfigsCDN);
        }

        private static void setConfigCDN(String configsCDN) {
            // commit writes synchronously, so the new value is already saved when this action
            // completes.
            sharedPreferences.edit().putString(KEY_CONFIGS_CDN, configsCDN).commit();
        }
    }
}
