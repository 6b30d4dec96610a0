/*
 * Builds a WebView hosting a web chat widget and keeps one shared, cached instance until reset.
 * createChatView lazily starts a chain that fetches three chat URLs. It then downloads an HTML
 * template from the configs CDN while resolving the user's name and a chat token, fills the
 * template's placeholders, and loads the result into a JavaScript-enabled WebView created on the
 * main thread. JavaScript in the page reports back through ChatWebViewCallbacks, and an
 * INITIALIZED event marks the chat initialized. Each change between logged-in and logged-out state
 * tears the WebView down, so the next request builds one with the new credentials.
 */
package com.bralevo.middle.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.geturls.GetUrls;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.UserState;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles creating of web view with chat support.
 */
public final class ChatImpl implements Chat {

    private static final String LOG_TAG = "ChatImpl";

    private static final String CHAT_WRAPPER_TEMPLATE_FILE = "chat_wrapper.template";

    private static final String MIME_TYPE_HTML = "text/html";
    private static final String ENCODING_UTF_8 = "UTF-8";

    /**
     * Tokens in the downloaded template; buildHtmlData replaces every occurrence of each one
     * literally.
     */
    private static final String PLACEHOLDER_CHAT_CONFIG_URL = "{chat_config_url}";
    private static final String PLACEHOLDER_CHAT_WIDGET_URL = "{chat_widget_url}";
    private static final String PLACEHOLDER_INIT_CALLBACK = "{init_callback}";
    private static final String PLACEHOLDER_HIDE_CALLBACK = "{hide_callback}";
    private static final String PLACEHOLDER_CLOSE_CALLBACK = "{close_callback}";
    private static final String PLACEHOLDER_LANGUAGE = "{language}";
    private static final String PLACEHOLDER_USERNAME = "{username}";
    private static final String PLACEHOLDER_TOKEN = "{token}";

    /**
     * The template's callback calls are derived from the same name that initializeWebView
     * registers the bridge under, so the page's calls resolve to ChatWebViewCallbacks methods.
     */
    private static final String JS_OBJECT_CALLBACKS = "callbacks";
    private static final String JS_INIT_CALLBACK = JS_OBJECT_CALLBACKS + ".onInitChat()";
    private static final String JS_HIDE_CALLBACK = JS_OBJECT_CALLBACKS + ".onHideChat()";
    private static final String JS_CLOSE_CALLBACK = JS_OBJECT_CALLBACKS + ".onCloseChat()";

    /**
     * Values substituted for logged-out users; the token then becomes an empty string in the page.
     */
    private static final String DEFAULT_USERNAME = "undefined";
    private static final String DEFAULT_TOKEN = "";

    private final Context context;
    private final Repository repository;
    private final GetUrls getUrls;
    private final UserService userService;
    private final ChatWebViewCallbacks chatCallbacks;

    /**
     * Null until createChatView is first subscribed, and null again after reset. Otherwise it
     * holds a cached load that replays the same WebView or error to every subscriber.
     */
    private Single<WebView> chatSingle;
    /**
     * Volatile because it is written from the event subscription, which can run on the thread the
     * WebView uses for JavaScript bridge calls, and read by callers on other threads.
     */
    private volatile boolean isInitialized;

    public ChatImpl(Context context,
                    Repository repository,
                    GetUrls getUrls,
                    UserService userService) {
        this.context = context;
        this.repository = repository;
        this.getUrls = getUrls;
        this.userService = userService;
        this.chatCallbacks = new ChatWebViewCallbacks();
        chatSingle = null;
        isInitialized = false;
        // Subscriptions are set up at construction so login changes and chat events are tracked
        // from the start.
        subscribe();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Single<WebView> createChatView() {
        // Deferring moves the null check to subscription time, so building the chain never starts
        // a load. cache makes concurrent and later subscribers share a single load and WebView
        // instead of creating several.
        return Single.defer(new Callable<SingleSource<? extends WebView>>() {
            @Override
            public SingleSource<? extends WebView> call() throws Exception {
                Logger.d("createChatView: is new chatSingle - " + (chatSingle == null));
                if (chatSingle == null) {
                    chatSingle = initializeChat().cache();
                }
                return chatSingle;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        Logger.d("reset: isInitialized = " + isInitialized);
        // Subscribing here waits for a pending load, so a WebView that finishes after reset is
        // still handled. It is removed from any ViewGroup parent and then destroyed.
        if (chatSingle != null) {
            chatSingle.subscribe(new Consumer<WebView>() {
                @Override
                public void accept(WebView webView) {
                    Logger.d("reset WebView");
                    // Remove and destroy WebView instance from UI hierarchy
                    ViewParent parent = webView.getParent();
                    if (parent instanceof ViewGroup) {
                        ViewGroup parentView = (ViewGroup) parent;
                        parentView.removeView(webView);
                    }
                    webView.destroy();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                    Logger.w("reset WebView error: " + throwable.getMessage());
                }
            });
            // Cleared immediately, without waiting for that subscription, so the next
            // createChatView starts a fresh load; a failed load only logs its error.
            chatSingle = null;
            isInitialized = false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Observable<ChatEvent> observe() {
        return chatCallbacks.observe();
    }

    private Single<WebView> initializeChat() {
        Logger.d("initializeChat");
        return getUrls.getUrls(Arrays.asList(
                        UrlType.CHAT_BASE.id(),
                        UrlType.CHAT_CONFIG.id(),
                        UrlType.CHAT_WIDGET.id()))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Map<String, String>, Single<WebView>>() {
                    @Override
                    public Single<WebView> apply(Map<String, String> urls) {
                        // Results are keyed by the mapped name of each id, not by the id itself.
                        String chatBaseUrl = urls.get(getUrls.getUrlMapping(UrlType.CHAT_BASE.id()));
                        String chatConfigUrl = urls.get(getUrls.getUrlMapping(UrlType.CHAT_CONFIG.id()));
                        String chatWidgetUrl = urls.get(getUrls.getUrlMapping(UrlType.CHAT_WIDGET.id()));
                        // All three URLs must be non-empty. Any missing one fails the chain with
                        // ChatInitializationException, which the cached single then replays until
                        // reset.
                        if (!TextUtils.isEmpty(chatBaseUrl) && !TextUtils.isEmpty(chatConfigUrl) && !TextUtils.isEmpty(chatWidgetUrl)) {
                            return initializeChatView(chatBaseUrl, chatConfigUrl, chatWidgetUrl);
                        }
                        return Single.error(new ChatInitializationException());
                    }
                });
    }

    private Single<WebView> initializeChatView(final String baseUrl, final String configUrl, final String widgetUrl) {
        return buildHtmlData(configUrl, widgetUrl)
                .flatMap(new Function<String, Single<? extends WebView>>() {
                    @Override
                    public Single<? extends WebView> apply(String data) {
                        // WebView construction and loading are forced onto the main thread, since
                        // Android requires WebView calls on the UI thread, while the HTML was
                        // assembled on IO.
                        return initializeWebView(baseUrl, data)
                                .subscribeOn(AndroidSchedulers.mainThread());
                    }
                });
    }

    private Single<String> buildHtmlData(final String configUrl, final String widgetUrl) {
        // Template download and credential lookup run in parallel; if either fails, the zipped
        // Single fails. Example: for a logged-out user, "{username}" becomes "undefined" and
        // "{token}" becomes empty.
        return Single.zip(
                loadHtmlTemplate(),
                getUserCredentials(),
                new BiFunction<String, Pair<String, String>, String>() {
                    @Override
                    public String apply(String htmlTemplate, Pair<String, String> credentialsPair) {
                        String username = credentialsPair.first;
                        String token = credentialsPair.second;

                        return htmlTemplate
                                .replace(PLACEHOLDER_CHAT_CONFIG_URL, configUrl)
                                .replace(PLACEHOLDER_CHAT_WIDGET_URL, widgetUrl)
                                .replace(PLACEHOLDER_INIT_CALLBACK, JS_INIT_CALLBACK)
                                .replace(PLACEHOLDER_HIDE_CALLBACK, JS_HIDE_CALLBACK)
                                .replace(PLACEHOLDER_CLOSE_CALLBACK, JS_CLOSE_CALLBACK)
                                .replace(PLACEHOLDER_LANGUAGE, I18N.get().getCurrentLocale())
                                .replace(PLACEHOLDER_USERNAME, username)
                                .replace(PLACEHOLDER_TOKEN, token);
                    }
                }
        ).subscribeOn(Schedulers.io());
    }

    private Single<String> loadHtmlTemplate() {
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The template URL is the configs CDN base plus a slash and the file name. It is
                // read on each load, and the template is not kept between loads.
                String templateUrl = repository.getLicenseeEnvironmentConfig().getConfigsCdn()
                        + "/" + CHAT_WRAPPER_TEMPLATE_FILE;
                Request request = new Request.Builder().get().url(templateUrl).build();
                Response response = new OkHttpClient.Builder().build().newCall(request).execute();
                // A non-success status closes the response and fails the Single with an
                // IOException carrying the status code. On success, ResponseBody.string reads the
                // whole body and closes it.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Chat template request failed: " + response.code());
                }
                return response.body().string();
            }
        }).subscribeOn(Schedulers.io());
    }

    private Single<Pair<String, String>> getUserCredentials() {
        // Deferred so the login state is read when the chain subscribes, not when it is built.
        return Single.defer(new Callable<SingleSource<? extends Pair<String, String>>>() {
            @Override
            public SingleSource<? extends Pair<String, String>> call() throws Exception {
                final Single<Pair<String, String>> result;
                final UserState userState = userService.getUserState();
                // Logged-in users need a temporary chat token from UserService, paired with the
                // stored login name; the whole chain fails if the token request fails.
                if (userState.isLoggedIn) {
                    result = userService.getWebChatTempToken()
                            .map(new Function<String, Pair<String, String>>() {
                                @Override
                                public Pair<String, String> apply(String token) {
                                    return new Pair<>(repository.getUserInfo().getLoginCredentials().getLoginName(), token);
                                }
                            });
                } else {
                    result = Single.just(new Pair<>(DEFAULT_USERNAME, DEFAULT_TOKEN));
                }
                return result;
            }
        }).subscribeOn(Schedulers.io());
    }

    private Single<WebView> initializeWebView(final String baseUrl, final String data) {
        Logger.d("initializeWebView");
        return Single.fromCallable(new Callable<WebView>() {
            @Override
            public WebView call() throws Exception {
                final WebView webView = createWebView();
                // The bridge is added before loading so the page's callback calls find the
                // callbacks object from the first script run.
                webView.addJavascriptInterface(chatCallbacks, JS_OBJECT_CALLBACKS);
                // The base URL gives the inline HTML the chat origin, so relative resources
                // resolve against it; no history URL is set.
                webView.loadDataWithBaseURL(baseUrl, data, MIME_TYPE_HTML, ENCODING_UTF_8, null);
                return webView;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        final WebView webView = new WebView(context);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(false);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);

        // Third-party cookie acceptance and mixed-content compatibility mode exist only from
        // Lollipop on; older versions keep the defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        return webView;
    }

    private void subscribe() {
        userService.getUserStateObservable()
                .distinctUntilChanged(new BiPredicate<UserState, UserState>() {
                    @Override
                    public boolean test(UserState userState, UserState userState2) {
                        return userState.isLoggedIn == userState2.isLoggedIn;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserState>() {
                    @Override
                    public void accept(UserState userState) {
                        reset();
                    }
                });

        chatCallbacks.observe().subscribe(new Consumer<ChatEvent>() {
            @Override
            public void accept(ChatEvent event) {
                // Only INITIALIZED changes state here. HIDDEN and CLOSED are left to observers of
                // observe, and reset clears the flag.
                if (event == ChatEvent.INITIALIZED) {
                    isInitialized = true;
                }
            }
        });
    }
}
