package com.bralevo.gameplatform.messengers;

import android.os.Handler;
import android.os.Looper;

import com.bralevo.gameplatform.interfaces.GLThreadExecutor;
import com.bralevo.ngm.messenger.api.IMessageCallback;
import com.bralevo.ngm.messenger.api.IMessageHandler;
import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.unified.utils.Logger;

/**
 * Sends the platform's requests to the running game. The game registers its handler through
 * initHandler; every request is handed to it on the game's GL thread, and its answer reaches the
 * platform's callback on the main thread while the game is registered and not logging out.
 * Requests made while no handler is registered are dropped.
 */
public class MessengerAndroid<T> implements IMessenger<T> {

    private static final String LOG_TAG = MessengerAndroid.class.getSimpleName();

    private final GLThreadExecutor glThreadExecutor;
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private volatile IMessageHandler<T> handler;
    /**
     * Set once the platform tells the game to log out (GameLogoutRequest, as the game's state is
     * cleared): its answers to earlier requests then reach no one.
     */
    private volatile boolean loggingOut;

    public MessengerAndroid(GLThreadExecutor glThreadExecutor) {
        this.glThreadExecutor = glThreadExecutor;
    }

    /**
     * A null handler detaches the game, e.g. when it shuts down.
     */
    @Override
    public void initHandler(IMessageHandler<T> handler) {
        this.handler = handler;
        loggingOut = false;
    }

    @Override
    public void request(final T message, final IMessageCallback<T> callback) {
        final IMessageHandler<T> currentHandler = handler;
        if (String.valueOf(message).contains("\"GameLogoutRequest\"")) {
            loggingOut = true;
        }
        if (currentHandler == null) {
            Logger.d(LOG_TAG, "No game handler, request dropped: " + message);
            return;
        }
        glThreadExecutor.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                currentHandler.handle(message, callback == null ? null : response -> mainThreadHandler.post(() -> {
                    if (!loggingOut && handler == currentHandler) {
                        callback.done(response);
                    }
                }));
            }
        });
    }
}
