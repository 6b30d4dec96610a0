package com.bralevo.middle.chat;

import android.webkit.JavascriptInterface;

import com.bralevo.unified.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * {@link Chat} javascript web view callbacks wrapper.
 * Allows to receive events from web view.
 */
public final class ChatWebViewCallbacks {

    private static final String LOG_TAG = "ChatWebViewCallbacks";

    /**
     * A PublishSubject replays nothing, so subscribers only see events emitted after they
     * subscribe.
     */
    private final PublishSubject<ChatEvent> eventSubject;

    public ChatWebViewCallbacks() {
        eventSubject = PublishSubject.create();
    }

    public Observable<ChatEvent> observe() {
        return eventSubject;
    }

    /**
     * Should be called from webView when chat is initialized.
     */
    @JavascriptInterface
    public void onInitChat() {
        Logger.d(LOG_TAG, "onInitChat");
        // JavaScript interface methods run on a WebView background thread, so subscribers receive
        // events there, not on the main thread.
        eventSubject.onNext(ChatEvent.INITIALIZED);
    }

    /**
     * Should be called from webView when chat window is hidden.
     */
    @JavascriptInterface
    public void onHideChat() {
        Logger.d(LOG_TAG, "onHideChat");
        eventSubject.onNext(ChatEvent.HIDDEN);
    }

    /**
     * Should be called from webView when chat window is closed.
     */
    @JavascriptInterface
    public void onCloseChat() {
        Logger.d(LOG_TAG, "onCloseChat");
        eventSubject.onNext(ChatEvent.CLOSED);
    }
}
