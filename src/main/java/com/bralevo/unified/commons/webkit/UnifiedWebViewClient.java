package com.bralevo.unified.commons.webkit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralevo.unified.commons.webkit.params.HtcmdCommandParamsData;
import com.bralevo.unified.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * WebViewClient of the lobby's web pages and HTML games.
 * <ul>
 * <li>Runs htcmd commands: a link with the "htcmd" scheme, or one that the HtcmdUrlAdapter turns
 * into such a link, goes to the handlers registered for its action and is not loaded.</li>
 * <li>Reports the page state to a StateChangedListener, including a page that does not finish
 * loading in time.</li>
 * <li>Bridges messages from the page: text passed to {@code AndroidInterface.postMessage} comes out
 * of getMessagesObservable, and post messages (window.nw.postMessage, or window messages from
 * frames) come out of getPostMessagesObservable, both on the main thread.</li>
 * <li>Optionally keeps its own history of loaded pages.</li>
 * </ul>
 */
public class UnifiedWebViewClient extends WebViewClient {

    private static final String LOG_TAG = "UnifiedWebViewClient";

    public static final String JS_INTERFACE_NAME = "AndroidInterface";
    public static final String POST_MESSAGE_INTERFACE_NAME = "AndroidPostMessage";

    private static final long PAGE_TIMEOUT_MS = 30000L;

    /**
     * Defines window.nw.postMessage for the page and, unless the page has its own,
     * window.nw.sendToCP, which passes native messages on to the page's frames. Window messages
     * from frames reach native too. Run after every page load; a second run does nothing.
     */
    private static final String POST_MESSAGE_BRIDGE_JS = "(function() {"
            + "if (window.nw && window.nw.__nativeBridge) { return; }"
            + "var nw = window.nw || {};"
            + "nw.__nativeBridge = true;"
            + "nw.postMessage = function(message) {"
            + "  " + POST_MESSAGE_INTERFACE_NAME + ".postMessage(typeof message === 'string' ? message : JSON.stringify(message));"
            + "};"
            + "if (!nw.sendToCP) {"
            + "  nw.sendToCP = function(message) {"
            + "    var frames = document.getElementsByTagName('iframe');"
            + "    for (var i = 0; i < frames.length; i++) { frames[i].contentWindow.postMessage(message, '*'); }"
            + "  };"
            + "}"
            + "window.nw = nw;"
            + "window.addEventListener('message', function(event) {"
            + "  if (event.source !== window) { nw.postMessage(event.data); }"
            + "});"
            + "})();";

    /**
     * Told about the pages of the WebView. shouldOverrideUrlLoading is asked only for links that
     * are not htcmd commands.
     */
    public interface StateChangedListener {

        boolean shouldOverrideUrlLoading(WebView webView, String url);

        void onPageStarted(WebView webView, String url, Bitmap favicon);

        void onPageFinished(WebView webView, String url);

        void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

        void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError);

        void onPageTimeout();
    }

    private final HtcmdUrlAdapter htcmdUrlAdapter;
    private final boolean jsInterfaceEnabled;
    private final boolean keepBackStack;
    private final HtcmdCommandParamsData htcmdCommandParamsData;

    private final Map<String, List<HtcmdCommandHandler>> commandHandlers = new LinkedHashMap<>();
    private final LinkedList<String> backStack = new LinkedList<>();
    private final PublishSubject<String> messagesSubject = PublishSubject.create();
    private final PublishSubject<String> postMessagesSubject = PublishSubject.create();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private StateChangedListener stateListener;
    private boolean ignoreSslErrors;
    private boolean timeoutEnabled = true;
    private boolean postMessageInterfaceInjected;
    private boolean pageLoading;
    private boolean paused;

    private final Runnable pageTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            pageLoading = false;
            Logger.w(LOG_TAG, "Page did not finish loading in " + PAGE_TIMEOUT_MS + " ms");
            if (stateListener != null) {
                stateListener.onPageTimeout();
            }
        }
    };

    public UnifiedWebViewClient(HtcmdUrlAdapter htcmdUrlAdapter, boolean jsInterfaceEnabled) {
        this(htcmdUrlAdapter, jsInterfaceEnabled, false, null);
    }

    public UnifiedWebViewClient(HtcmdUrlAdapter htcmdUrlAdapter, boolean jsInterfaceEnabled, HtcmdCommandParamsData htcmdCommandParamsData) {
        this(htcmdUrlAdapter, jsInterfaceEnabled, false, htcmdCommandParamsData);
    }

    /**
     * @param htcmdUrlAdapter        may be null, then only htcmd links are commands.
     * @param jsInterfaceEnabled     whether injectJavaScriptInterface adds the message interface.
     * @param keepBackStack          whether canGoBack and goBack use the client's own history of
     *                               loaded pages; without it there is nothing to go back to.
     * @param htcmdCommandParamsData renames the params of commands; may be null.
     */
    public UnifiedWebViewClient(HtcmdUrlAdapter htcmdUrlAdapter, boolean jsInterfaceEnabled, boolean keepBackStack,
                                HtcmdCommandParamsData htcmdCommandParamsData) {
        this.htcmdUrlAdapter = htcmdUrlAdapter;
        this.jsInterfaceEnabled = jsInterfaceEnabled;
        this.keepBackStack = keepBackStack;
        this.htcmdCommandParamsData = htcmdCommandParamsData;
    }

    public void setWebViewStateListener(StateChangedListener listener) {
        this.stateListener = listener;
    }

    /**
     * When set, pages with certificate errors load anyway; otherwise they are cancelled.
     */
    public void setIgnoreSslErrors(boolean ignoreSslErrors) {
        this.ignoreSslErrors = ignoreSslErrors;
    }

    public void disableTimeout() {
        timeoutEnabled = false;
        mainHandler.removeCallbacks(pageTimeoutRunnable);
    }

    // ------------------------------------------------------------------ htcmd commands

    /**
     * A handler may be registered for several actions; actions match ignoring case.
     */
    public void registerHtcmdCommandHandler(String action, HtcmdCommandHandler handler) {
        String key = action.toLowerCase();
        List<HtcmdCommandHandler> handlers = commandHandlers.get(key);
        if (handlers == null) {
            handlers = new ArrayList<>();
            commandHandlers.put(key, handlers);
        }
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * Removes the handler from every action it was registered for.
     */
    public void unregisterHtcmdCommandHandler(HtcmdCommandHandler handler) {
        Iterator<Map.Entry<String, List<HtcmdCommandHandler>>> iterator = commandHandlers.entrySet().iterator();
        while (iterator.hasNext()) {
            List<HtcmdCommandHandler> handlers = iterator.next().getValue();
            handlers.remove(handler);
            if (handlers.isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns false when the URL is not a command, so the caller goes on with it.
     */
    private boolean handleCommand(String url) {
        String commandUrl = url;
        if (!Htcmd.isHtcmd(commandUrl) && htcmdUrlAdapter != null) {
            commandUrl = htcmdUrlAdapter.adapt(url);
        }
        Htcmd command = Htcmd.parse(commandUrl);
        if (command == null) {
            return false;
        }
        command = mapParams(command);
        List<HtcmdCommandHandler> handlers = commandHandlers.get(command.getAction().toLowerCase());
        if (handlers == null || handlers.isEmpty()) {
            Logger.d(LOG_TAG, "No handler for htcmd " + command.getAction());
        } else {
            for (HtcmdCommandHandler handler : new ArrayList<>(handlers)) {
                handler.onCommand(command);
            }
        }
        return true;
    }

    private Htcmd mapParams(Htcmd command) {
        if (htcmdCommandParamsData == null) {
            return command;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, String> param : command.getParams().entrySet()) {
            String name = htcmdCommandParamsData.getParamName(command.getAction(), param.getKey());
            if (!params.containsKey(name)) {
                params.put(name, param.getValue());
            }
        }
        return new Htcmd(command.getAction(), params);
    }

    // ------------------------------------------------------------------ page messages

    /**
     * Messages that the page passes to AndroidInterface.postMessage.
     */
    public Observable<String> getMessagesObservable() {
        return messagesSubject;
    }

    /**
     * Post messages of the page, as text (objects are sent as JSON).
     */
    public Observable<String> getPostMessagesObservable() {
        return postMessagesSubject;
    }

    /**
     * Adds the AndroidInterface object to the page when the JS interface is enabled.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void injectJavaScriptInterface(WebView webView) {
        if (jsInterfaceEnabled) {
            webView.addJavascriptInterface(new MessageInterface(messagesSubject), JS_INTERFACE_NAME);
        }
    }

    /**
     * Adds the post message bridge; it is set up in every page that finishes loading from now on,
     * and in the current one.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void injectPostMessageInterface(WebView webView) {
        if (!postMessageInterfaceInjected) {
            postMessageInterfaceInjected = true;
            webView.addJavascriptInterface(new MessageInterface(postMessagesSubject), POST_MESSAGE_INTERFACE_NAME);
        }
        evaluatePostMessageBridge(webView);
    }

    private void evaluatePostMessageBridge(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(POST_MESSAGE_BRIDGE_JS, null);
        } else {
            webView.loadUrl("javascript:" + POST_MESSAGE_BRIDGE_JS);
        }
    }

    /**
     * JavaScript calls come on a WebView thread; the message is handed on on the main thread.
     */
    private final class MessageInterface {

        private final PublishSubject<String> subject;

        private MessageInterface(PublishSubject<String> subject) {
            this.subject = subject;
        }

        @JavascriptInterface
        public void postMessage(final String message) {
            mainHandler.post(() -> subject.onNext(message));
        }
    }

    // ------------------------------------------------------------------ history

    public boolean canGoBack() {
        return keepBackStack && backStack.size() > 1;
    }

    /**
     * Loads the page before the current one; the current one leaves the history.
     */
    public void goBack(WebView webView) {
        if (canGoBack()) {
            backStack.removeLast();
            webView.loadUrl(backStack.getLast());
        }
    }

    public void clearBackStack() {
        backStack.clear();
    }

    private void addToBackStack(String url) {
        if (keepBackStack && url != null && (backStack.isEmpty() || !url.equals(backStack.getLast()))) {
            backStack.addLast(url);
        }
    }

    // ------------------------------------------------------------------ lifecycle

    /**
     * A page still loading gets a full timeout again.
     */
    public void onResume() {
        paused = false;
        if (pageLoading) {
            scheduleTimeout();
        }
    }

    /**
     * The timeout does not run while paused.
     */
    public void onPause() {
        paused = true;
        mainHandler.removeCallbacks(pageTimeoutRunnable);
    }

    private void scheduleTimeout() {
        mainHandler.removeCallbacks(pageTimeoutRunnable);
        if (timeoutEnabled && !paused) {
            mainHandler.postDelayed(pageTimeoutRunnable, PAGE_TIMEOUT_MS);
        }
    }

    private void stopTimeout() {
        pageLoading = false;
        mainHandler.removeCallbacks(pageTimeoutRunnable);
    }

    // ------------------------------------------------------------------ WebViewClient

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (handleCommand(url)) {
            return true;
        }
        return stateListener != null && stateListener.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageLoading = true;
        scheduleTimeout();
        addToBackStack(url);
        if (stateListener != null) {
            stateListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        stopTimeout();
        if (postMessageInterfaceInjected) {
            evaluatePostMessageBridge(view);
        }
        if (stateListener != null) {
            stateListener.onPageFinished(view, url);
        }
    }

    /**
     * Also reached on newer platforms, where the framework forwards main-frame errors here.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        stopTimeout();
        Logger.e(LOG_TAG, "Error " + errorCode + " " + description + " for " + failingUrl);
        if (stateListener != null) {
            stateListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @SuppressLint("WebViewClientOnReceivedSslError")
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (ignoreSslErrors) {
            handler.proceed();
        } else {
            stopTimeout();
            handler.cancel();
        }
        if (stateListener != null) {
            stateListener.onReceivedSslError(view, handler, error);
        }
    }
}
