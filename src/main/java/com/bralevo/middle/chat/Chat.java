/*
 * Contract for lazily building a chat WebView, reporting whether the chat signalled readiness,
 * discarding it, and streaming its events.
 */
package com.bralevo.middle.chat;

import android.webkit.WebView;

import io.reactivex.Observable;
import io.reactivex.Single;

public interface Chat {

    Single<WebView> createChatView();

    boolean isInitialized();

    void reset();

    Observable<ChatEvent> observe();


    final class ChatInitializationException extends Exception {

    }

}
