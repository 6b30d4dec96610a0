/*
 * Drives the chat screen between onResume and onPause. Unless an error is already showing, it
 * shows progress and subscribes on the main thread to the chat's events and to a request for its
 * WebView. Both subscriptions sit in one CompositeSubscription that onPause releases. The WebView
 * is passed to the view, and progress is hidden either at once, if the chat already reports itself
 * initialized, or on a later INITIALIZED event. Failure or timeout shows the error and resets the
 * chat. A HIDDEN or CLOSED event, or dismissing the error, resets the chat and asks the navigator
 * to close the screen.
 */
package com.bralevo.unified.chat;

import android.webkit.WebView;

import com.bralevo.middle.IMiddleLayer;
import com.bralevo.middle.chat.Chat;
import com.bralevo.middle.chat.ChatEvent;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.ui.BasePresenter;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public final class ChatPresenter extends BasePresenter<ChatContract.View, ChatContract.Navigator> implements ChatContract.Presenter {

    /**
     * Seconds to wait for the chat view before the error path runs with a timeout error.
     */
    private static final long TIMEOUT_SEC = 20L;

    private final Chat chat;

    private CompositeSubscription chatSubscriptions;

    /**
     * Once set, later resumes skip subscribing, so the error alert is not raised twice; nothing in
     * this class clears it again.
     */
    private boolean isErrorShown;

    public ChatPresenter(ChatContract.View view, ChatContract.Navigator navigator, IMiddleLayer middle, boolean errorShown) {
        super(view, navigator);
        this.chat = middle.getChat();
        this.isErrorShown = errorShown;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isErrorShown) {
            view.showProgress();
            // A fresh composite each time, because RxJava unsubscribes anything added to an
            // already unsubscribed CompositeSubscription at once.
            chatSubscriptions = new CompositeSubscription();
            chatSubscriptions.add(observeChatEvents());
            chatSubscriptions.add(observeChat());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause when onResume never subscribed because an error was
        // already showing.
        if (chatSubscriptions != null && !chatSubscriptions.isUnsubscribed()) {
            chatSubscriptions.unsubscribe();
        }
    }

    @Override
    public void onErrorClosed() {
        onChatClose();
    }

    private Subscription observeChat() {
        return RxBridge
                .create(chat.createChatView().timeout(TIMEOUT_SEC, TimeUnit.SECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WebView>() {
                    @Override
                    public void call(WebView webView) {
                        view.showChat(webView);
                        // Checked here as well as on the INITIALIZED event, so progress is hidden
                        // whichever comes first.
                        if (chat.isInitialized()) {
                            onChatInitialized();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The flag is set before the alert appears, so a pause and resume while it
                        // is open do not start loading again.
                        isErrorShown = true;
                        view.showError();
                        view.hideProgress();
                        chat.reset();
                    }
                });
    }

    private Subscription observeChatEvents() {
        return RxBridge
                .create(chat.observe())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ChatEvent>() {
                    @Override
                    public void call(ChatEvent event) {
                        // Event values other than these three are ignored.
                        switch (event) {
                            case INITIALIZED:
                                onChatInitialized();
                                break;
                            case HIDDEN:
                                onChatHide();
                                break;
                            case CLOSED:
                                onChatClose();
                                break;
                        }
                    }
                });
    }

    private void onChatInitialized() {
        view.hideProgress();
    }

    /**
     * Hiding is handled exactly like closing.
     */
    private void onChatHide() {
        onChatClose();
    }

    private void onChatClose() {
        chat.reset();
        navigator.closeCurrentScreen();
    }
}
