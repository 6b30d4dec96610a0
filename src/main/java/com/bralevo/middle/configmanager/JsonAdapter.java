/*
 * Builds the lobby and game configuration by running an operator-supplied adapter script in an
 * off-screen WebView and storing the sections of the JSON it returns. processJson first resolves
 * the asset library base URLs into two fields and then downloads the operator JSON through
 * loadJson. It fills the stored adapter script's placeholders with JSON literals made by
 * toJsonLiteral, runs the script, and waits for the script to call back through WebAppInterface.
 * The returned object is split into optional sections that are parsed and written to the
 * repositories. The asset fields are set in the first step and read in the later steps, so the
 * chain must run in order.
 */
package com.bralevo.middle.configmanager;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bralevo.game.GameLayer;
import com.bralevo.game.download.GameDownloadInfoProvider;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.geturls.GetUrls;
import com.bralevo.middle.model.config.DefaultUrlsConfig;
import com.bralevo.middle.model.config.ErrorConfig;
import com.bralevo.middle.model.config.GameContentConfig;
import com.bralevo.middle.model.config.GameInfoParamsConfig;
import com.bralevo.middle.model.config.GameUiConfig;
import com.bralevo.middle.model.config.MoreAppsConfig;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.LobbyContent;
import com.bralevo.middle.model.config.lobby.LobbyStyles;
import com.bralevo.middle.model.config.promotions.PromotionsBannerConfig;
import com.bralevo.middle.model.config.promotions.PromotionsPageContentConfig;
import com.bralevo.middle.model.menu.MenuConfig;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.game.GameInfo;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each call to processJson mutates the shared repositories and the two asset library fields, so
 * overlapping runs can overwrite each other's values.
 */
public class JsonAdapter {

    private final static String TAG = JsonAdapter.class.getSimpleName();

    /**
     * Each *_json constant is a literal token inside the adapter script that is replaced, wherever
     * it occurs, by a JSON value before the script runs.
     */
    private static final String GAME_CONTENT_EXAMPLE_JSON = "Game_Content_json";
    private static final String DEFAULT_URLS_JSON_KEY = "Default_URLs_json";
    private static final String MENU_CONFIG_KEY = "Menu_Config_json";
    private static final String GAME_UI_CONFIG_KEY = "Game_UI_Config_json";
    private static final String LOBBY_LAYOUT_EXAMPLE_KEY = "Lobby_Layout_json";
    private static final String LOBBY_LAYOUT_CONTENT_JSON_KEY = "Lobby_Layout_Content_json";
    private static final String LOBBY_COMMON_KEY = "Lobby_Common_json";
    private static final String BET365_JSON_KEY = "bet365json_json";
    /**
     * The whole declaration is matched as text and rebuilt with the boolean resource value, so the
     * script must contain it exactly as written here.
     */
    private static final String GOOGLE_PLAY_BUILD = "var isGooglePlayBuild = false;";
    /**
     * The bare declaration is rewritten into an assignment of the quoted lobby assets URL.
     */
    private static final String IMAGE_LIBRARY = "var assetsBaseURL;";
    private static final String IMAGES_PATH_PREFIX_KEY = "const relativePathsPrefix;";
    /**
     * Name under which the bridge object is visible to the script; the same name is used when the
     * interface is removed on cancellation.
     */
    private static final String JS_INTERFACE = "jsInterface";
    /**
     * Used to wrap the adapter code when it is plain JavaScript rather than an HTML page.
     */
    private static final String START_JAVASCRIPT_TAG = "<script type=\"text/javascript\">";
    private static final String END_JAVASCRIPT_TAG = "</script>";

    private final GamesRepository gamesRepository;
    private Repository repository;
    private GameDownloadInfoProvider mGameDownloadInfoProvider;
    private final GetUrls getUrls;
    private final FilesLoader onlineFilesLoader;
    private GameMapper gameMapper;
    private final Context context;
    private final ConfigJsonParser gson;
    private GameLayer gameLayer;
    /**
     * Written by the first step of processJson and read by later steps: the lobby value goes into
     * the script, the games value goes into the game content config.
     */
    String gamesAssetsLibrary = "";
    String lobbyAssetsLibrary = "";

    public JsonAdapter(Context context, GetUrls getUrls,
                       FilesLoader onlineFilesLoader, Repository repository,
                       GamesRepository gamesRepository, final GameDownloadInfoProvider gameDownloadInfoProvider,
                       GameLayer gameLayer, ConfigJsonParser configJsonParser) {
        this.getUrls = getUrls;
        this.onlineFilesLoader = onlineFilesLoader;
        this.repository = repository;
        this.gamesRepository = gamesRepository;
        this.context = context;
        this.gson = configJsonParser;
        this.gameMapper = new GameMapper();
        this.mGameDownloadInfoProvider = gameDownloadInfoProvider;
        this.gameLayer = gameLayer;
    }

    /**
     * Resolves the JSON URL, then moves to the io scheduler so that the download through the given
     * loader does not run on the thread that produced the URL.
     */
    private Single<String> loadJson(FilesLoader filesLoader) {
        return getUrls
                .getUrl(UrlType.IMS_URL_JSON)
                .observeOn(Schedulers.io())
                .flatMap(new Function<String, Single<String>>() {
                    @Override
                    public Single<String> apply(String imsUrl) {
                        Logger.d(TAG, "acme json url - " + imsUrl);
                        return filesLoader.loadFileSingle(imsUrl);
                    }
                });
    }

    /**
     * Bridge object that the page calls with its result; it holds the emitter of the pending
     * Single so the script's reply completes that Single.
     */
    private class WebAppInterface {
        Context mContext;
        SingleEmitter<? super String> mSubscriber;

        WebAppInterface(Context c) {
            mContext = c;
        }

        public void setSubscriber(SingleEmitter<? super String> subscriber) {
            this.mSubscriber = subscriber;
        }

        @JavascriptInterface
        public void messageHandlers(String str) {
            // The text is passed on after each literal "u003C" is turned into "<". RxJava keeps
            // only the first onSuccess, so further calls from the script have no effect.
            mSubscriber.onSuccess(str.replaceAll("u003C", "<"));
        }
    }

    /**
     * Returns a Completable that finishes once every section found in the script result has been
     * stored; it errors when the script result is empty, "null" or not delivered within 20
     * seconds.
     */
    public Completable processJson(final FilesLoader filesLoader) {
        Completable compoundAdapter;
        // With the external config feature off, nothing is loaded and the repository keeps its
        // current values.
        if (!repository.getFeatureConfig().isExternalConfigEnabled()) {
            compoundAdapter = Completable.complete();
        } else {
            List<String> uriIds = Arrays.asList(UrlType.GAMES_ASSETS_LIBRARY.id(), UrlType.LOBBY_ASSETS_LIBRARY.id(), UrlType.IMAGE_LIBRARY.id());
            // A failure to fetch these URLs is turned into an empty map, so the chain goes on with
            // the CDN values from the licensee environment.
            compoundAdapter = getUrls.getUrls(uriIds)
                    .onErrorResumeNext(throwable -> Single.just(new HashMap<>()))
                    .flatMap(map -> {
                        // check if urls were fetched
                        if (map != null) {
                            // The lookup key is the id remapped through the URLs config when it
                            // has an entry for it, and otherwise the id itself. For example, if
                            // the config maps the games id to "gamesLib", map.get("gamesLib") is
                            // used.
                            gamesAssetsLibrary = map.get(repository.getUrlsConfig().containsKey(UrlType.GAMES_ASSETS_LIBRARY.id()) ? repository.getUrlsConfig().get(UrlType.GAMES_ASSETS_LIBRARY.id()) : UrlType.GAMES_ASSETS_LIBRARY.id());
                            lobbyAssetsLibrary = map.get(repository.getUrlsConfig().containsKey(UrlType.LOBBY_ASSETS_LIBRARY.id()) ? repository.getUrlsConfig().get(UrlType.LOBBY_ASSETS_LIBRARY.id()) : UrlType.LOBBY_ASSETS_LIBRARY.id());
                            // An absent or empty games value falls back to the licensee games CDN.
                            if (gamesAssetsLibrary == null || gamesAssetsLibrary.isEmpty())
                                gamesAssetsLibrary = repository.getLicenseeEnvironmentConfig().getGamesAssetsCdn();
                            // The lobby value falls back first to the image library URL, resolved
                            // with the same key rule, and then to the licensee lobby CDN.
                            if (lobbyAssetsLibrary == null || lobbyAssetsLibrary.isEmpty())
                                lobbyAssetsLibrary = map.get(repository.getUrlsConfig().containsKey(UrlType.IMAGE_LIBRARY.id()) ? repository.getUrlsConfig().get(UrlType.IMAGE_LIBRARY.id()) : UrlType.IMAGE_LIBRARY.id());
                            if (lobbyAssetsLibrary == null || lobbyAssetsLibrary.isEmpty())
                                lobbyAssetsLibrary = repository.getLicenseeEnvironmentConfig().getLobbyAssetsCdn();
                            // When enabled, the resolved games URL also replaces the CDN stored in
                            // the licensee environment, so other readers of that config see it.
                            if (repository.getFeatureConfig().isExternalImageLibraryEnabled()) {
                                repository.getLicenseeEnvironmentConfig().setGamesAssetsCdn(gamesAssetsLibrary);
                            }
                        }
                        // get the operator json for compound adapter
                        return loadJson(filesLoader);
                    }).subscribeOn(Schedulers.computation())
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(final String bet365json) {
                            String adapterJS = repository.getAdapterJs();
                            if (TextUtils.isEmpty(adapterJS))
                                return null;

                            // The raw JSON text of each config, looked up by its model class,
                            // becomes the value injected for the matching placeholder.
                            String Game_Content_json = repository.getRawConfigJsonMapping().get(GameContentConfig.class);
                            String Lobby_Layout = repository.getRawConfigJsonMapping().get(LobbyStyles.class);
                            String Lobby_Common = repository.getRawConfigJsonMapping().get(LobbyCommonStyles.class);
                            String Menu_Config = repository.getRawConfigJsonMapping().get(MenuConfig.class);
                            String GameUiConfig = repository.getRawConfigJsonMapping().get(GameUiConfig.class);
                            String DefaultUrls = repository.getRawConfigJsonMapping().get(DefaultUrlsConfig.class);
                            String Lobby_Layout_Content = repository.getRawConfigJsonMapping().get(LobbyContent.class);
                            // Swaps "false" for the resource value, so a true resource yields "var
                            // isGooglePlayBuild = true;", and a false one leaves the text
                            // unchanged.
                            String googlePlayBuildString = GOOGLE_PLAY_BUILD.replace("false", String.valueOf(context.getResources().getBoolean(com.bralevo.middle.R.bool.is_google_play_build)));

                            // For a lobby value of "assets/" this gives var assetsBaseURL =
                            // "assets/";. A null value is quoted as the string "null".
                            String assetsPath = IMAGE_LIBRARY.replace(";", " = " + JSONObject.quote(String.valueOf(lobbyAssetsLibrary)) + ";");
                            // The downloaded operator JSON is injected through its own placeholder
                            // next to the stored configs. Each token is replaced at every place it
                            // occurs.
                            return adapterJS.replace(LOBBY_LAYOUT_EXAMPLE_KEY, toJsonLiteral(Lobby_Layout))
                                    .replace(LOBBY_COMMON_KEY, toJsonLiteral(Lobby_Common))
                                    .replace(MENU_CONFIG_KEY, toJsonLiteral(Menu_Config))
                                    .replace(GAME_UI_CONFIG_KEY, toJsonLiteral(GameUiConfig))
                                    .replace(GAME_CONTENT_EXAMPLE_JSON, toJsonLiteral(Game_Content_json))
                                    .replace(BET365_JSON_KEY, toJsonLiteral(bet365json))
                                    .replace(GOOGLE_PLAY_BUILD, googlePlayBuildString)
                                    .replace(IMAGE_LIBRARY, assetsPath)
                                    .replace(LOBBY_LAYOUT_CONTENT_JSON_KEY, toJsonLiteral(Lobby_Layout_Content))
                                    .replace(DEFAULT_URLS_JSON_KEY, toJsonLiteral(DefaultUrls));
                        }
                    })
                    .flatMap(new Function<String, Single<String>>() {
                        @Override
                        public Single<String> apply(String adapterJs) {
                            // The WebView work has to run on the main thread, hence
                            // subscribeOn(mainThread). The timeout replaces a missing reply after
                            // 20 seconds with a JsonAdapterException carrying the localized
                            // validation message.
                            return Single.create(new SingleOnSubscribe<String>() {
                                @Override
                                public void subscribe(SingleEmitter<String> singleSubscriber) throws Exception {
                                    // With no script there is nothing to run, and the Single fails
                                    // right away.
                                    if (TextUtils.isEmpty(adapterJs)) {
                                        singleSubscriber.onError(new Throwable("adapterJs is empty"));
                                    } else {
                                        WebView w = new WebView(context);
                                        // On dispose or timeout the bridge is removed and the
                                        // WebView destroyed, posted to the main thread because
                                        // WebView calls must run there.
                                        singleSubscriber.setCancellable(() -> AndroidSchedulers.mainThread().scheduleDirect(() -> {
                                            w.removeJavascriptInterface(JS_INTERFACE);
                                            w.destroy();
                                        }));
                                        w.getSettings().setJavaScriptEnabled(true);
                                        w.getSettings().setDefaultTextEncodingName("utf-8");
                                        WebAppInterface webAppInterface = new WebAppInterface(context);
                                        webAppInterface.setSubscriber(singleSubscriber);
                                        // The interface is added before the script page loads,
                                        // because a JavaScript interface only appears to pages
                                        // loaded after it is added.
                                        w.loadUrl("about:blank");
                                        w.addJavascriptInterface(webAppInterface, JS_INTERFACE);

                                        // Code without a closing script tag is treated as bare
                                        // JavaScript and wrapped, so both plain scripts and full
                                        // HTML pages can be loaded.
                                        if (!adapterJs.contains(END_JAVASCRIPT_TAG)) {
                                            w.loadDataWithBaseURL(null, START_JAVASCRIPT_TAG + adapterJs + END_JAVASCRIPT_TAG, "text/html; charset=utf-8", "utf-8", null);
                                        } else {
                                            w.loadDataWithBaseURL(null, adapterJs, "text/html; charset=utf-8", "utf-8", null);
                                        }
                                    }
                                }
                            }).timeout(20, TimeUnit.SECONDS, Single.error(new JsonAdapterException(I18N.get("LOBBY_JSON_VALIDATION_ERROR"))))
                                    .subscribeOn(AndroidSchedulers.mainThread());
                        }
                    }).observeOn(Schedulers.computation()).flatMapCompletable(compoundJson -> {
                        Logger.d("JsonAdapter", compoundJson);
                        // A script that replies with nothing or with the text "null" is treated as
                        // a failure.
                        if (TextUtils.isEmpty(compoundJson) || "null".equals(compoundJson)) {
                            return Completable.error(new Throwable("Error parsing adapterJs"));
                        }
                        try {
                            JSONObject obj = new JSONObject(compoundJson);
                            // Download info and the default-CDN flag are reset before any section
                            // is applied, even if the result then has no known section.
                            mGameDownloadInfoProvider.reset();
                            gamesRepository.setUseDefaultCdn(false);

                            // Each top-level key is optional; only the sections present replace
                            // the stored values, and the others are left as they were.
                            if (obj.has("gameTitlesConfig")) {
                                GameInfo.get().setDefaultGameTitles(obj.get("gameTitlesConfig").toString());
                            }
                            if (obj.has("Game_Content")) {
                                // The games assets URL resolved earlier goes in with the mapped
                                // content, and the recently played cache is refreshed so that it
                                // reflects the new game list.
                                gamesRepository.setGameContentConfig(gameMapper.transform(gson.fromJson(obj.get("Game_Content").toString(), GameContentConfig.class)), gamesAssetsLibrary);
                                gameLayer.getRecentlyPlayed().refreshCachedGamesList();
                            }
                            if (obj.has("Promotions_Banner_Content")) {
                                repository.setPromotionsBannerConfig(gson.fromJson(obj.get("Promotions_Banner_Content").toString(),
                                        PromotionsBannerConfig.class));
                            }
                            if (obj.has("Promotions_Page_Content")) {
                                repository.setPromotionsPageContentConfig(gson.fromJson(obj.get("Promotions_Page_Content").toString(),
                                        PromotionsPageContentConfig.class));
                            }
                            if (obj.has("Lobby_Layout_Content")) {
                                repository.setLobbyContent(gson.fromJson(obj.get("Lobby_Layout_Content").toString(), LobbyContent.class));
                            }
                            if (obj.has("More_From_Config")) {
                                repository.setMoreAppsConfig(gson.fromJson(obj.get("More_From_Config").toString(), MoreAppsConfig.class));
                            }
                            if (obj.has("Lobby_Layout")) {
                                repository.setLobbyStyles(gson.fromJson(obj.get("Lobby_Layout").toString(), LobbyStyles.class));
                            }
                            if (obj.has("Lobby_Common")) {
                                LobbyCommonStyles lobbyCommonConfig = gson.fromJson(obj.get("Lobby_Common").toString(), LobbyCommonStyles.class);
                                // The parsed styles are initialized before they are stored, so
                                // readers of the repository get the initialized object.
                                lobbyCommonConfig.initialize();
                                repository.setCommonStyles(lobbyCommonConfig);
                            }
                            if (obj.has("gameInfoParams")) {
                                repository.setGameInfoParamsConfig(gameMapper.transform(gson.fromJson(obj.get("gameInfoParams").toString(), GameInfoParamsConfig.class)));
                            }
                            if (obj.has("Menu_Config")) {
                                repository.setMenuConfig(gson.fromJson(obj.get("Menu_Config").toString(), MenuConfig.class));
                            }
                            if (obj.has("Game_UI_Config")) {
                                repository.setGameUiConfig(gson.fromJson(obj.get("Game_UI_Config").toString(), GameUiConfig.class));
                            }
                            if (obj.has("Error")) {
                                repository.setErrorConfig(gson.fromJson(obj.get("Error").toString(), ErrorConfig.class));
                            }
                            if (obj.has("Default_URLs")) {
                                repository.setDefaultConfig(gson.fromJson(obj.get("Default_URLs").toString(), DefaultUrlsConfig.class));
                            }
                        } catch (JSONException e) {
                            // A malformed result is logged and the Completable still completes,
                            // which leaves whatever sections were applied before the failure.
                            Logger.e(e);
                        }
                        return Completable.complete();
                    });
        }
        return compoundAdapter;

    }

    /**
     * Re-serializes stored raw JSON into a literal that can be pasted into JavaScript: "{ \"a\": 1
     * }" becomes {"a":1}, the JSON string "\"hi\"" stays a quoted string, and "42" stays 42. A
     * null input returns null.
     */
    private static String toJsonLiteral(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Only the first value in the text is read, so anything after it is ignored.
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString();
            }
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            // Numbers, booleans and JSON null come out in their plain text form.
            return String.valueOf(value);
        } catch (JSONException e) {
            // Text that cannot be parsed becomes an unchecked exception; thrown inside the map
            // step, RxJava passes it on as an error of the chain.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Used as the error when the adapter script does not reply within the timeout.
     */
    public static class JsonAdapterException extends Exception {
        public JsonAdapterException(String message) {
            super(message);
        }
    }

}
