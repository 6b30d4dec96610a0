/*
 * Android implementation of the network manager, built on a dynamic-proxy base and a single JSON
 * socket connector. It records which response types have handlers so they can all be cleared, and
 * adds each such type to the connector's resolver so incoming JSON can be deserialized into it.
 * Before connecting, it resolves the server host name when the connector has no address yet and
 * stores the result in the connector by reflection. apiCall and registerEventHandler wrap handler
 * registration in RxJava types and remove the handlers when a result arrives or the subscriber
 * disposes. Subclasses supply the connectivity check and the server host name.
 */
package com.bralevo.unified.network;

import android.content.Context;

import com.bralevo.core.client.api.ErrorEvent;
import com.bralevo.core.client.api.IEventHandler;
import com.bralevo.core.client.services.proxy.DynamicProxyNetworkManager;
import com.bralevo.core.messages.api.IMessage;
import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.core.messages.api.ResponseMessage;
import com.bralevo.unified.utils.Logger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Cancellable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public abstract class NCNetworkManagerImpl extends DynamicProxyNetworkManager implements NCNetworkManager {

    private static final String FAILED_TO_SEND_ERROR_MESSAGE = "SocketConnector: Failed to send message";
    /**
     * Generic errors whose message starts with one of these prefixes cause a reconnect instead of
     * failing a pending apiCall.
     */
    private static final String[] ERROR_MESSAGE_TO_SKIP = {"SocketConnector: Failed to deserialize received message"};

    private final Context context;
    /**
     * Used as a concurrent set of registered types; every key maps to the shared value object,
     * which carries no meaning.
     */
    private final Map<Class, Object> handlers;
    private NCJsonSocketConnector connector;
    private static final Object value = new Object();
    private ClearHandlersListener clearHandlersListener;


    public NCNetworkManagerImpl(final Context context, final NCJsonSocketConnector connector) {
        super(connector);
        this.handlers = new ConcurrentHashMap<Class, Object>();
        this.context = context;
        this.connector = connector;
    }

    /**
     * Registers through the base class only, so the type is neither added to the resolver nor
     * tracked for clearAllHandlers.
     */
    public <T extends ResponseMessage> void registerEventHandlerForLobby(IEventHandler<T> handler, Class<T> type) {
        super.registerEventHandler(handler, type);
    }

    /**
     * The handler is registered first, then its type is added to the resolver. If the resolver
     * fails, the error is rethrown unchecked without its cause and the type is not recorded in
     * handlers.
     */
    @Override
    public <T extends IMessage> void registerEventHandler(IEventHandler<T> handler, Class<T> type) {
        super.registerEventHandler(handler, type);
        try {
            getConnector().getResolver().addType((Class) type);
        } catch (Exception e) {
            throw new RuntimeException("Failed to resolve type " + type);
        }
        handlers.put(type, value);
    }

    @Override
    public <T extends IMessage> void clearMessageHandlers(Class<T> type) {
        super.clearMessageHandlers(type);
        handlers.remove(type);
    }

    /**
     * Each key is cleared through clearMessageHandlers, which also removes it from the map;
     * ConcurrentHashMap allows this during iteration. The listener is told only after the map is
     * empty.
     */
    @Override
    public void clearAllHandlers() {
        for(Class clazz : handlers.keySet()){
            clearMessageHandlers(clazz);
        }
        handlers.clear();
        if(clearHandlersListener != null){
            clearHandlersListener.onAllHandlersCleared();
        }
    }

    @Override
    public boolean hasConnection() {
        return hasConnection(context);
    }

    protected abstract boolean hasConnection(Context context);

    /**
     * Removes just this one handler from the connector's event manager; the type stays recorded in
     * handlers.
     */
    @Override
    public <R extends ResponseMessage> void removeHandler(IEventHandler<R> handler, Class<R> clazz) {
        connector.getEventManager().removeEventHandler(handler, clazz);
    }

    @Override
    public NCJsonSocketConnector getConnector() {
        return connector;
    }

    /**
     * The host is resolved only when the connector has no address and the subclass reports
     * connectivity. If the name cannot be resolved, the error is logged and null is written, so
     * the address stays unset. super.connect runs in every case.
     */
    @Override
    public void connect() {
        if (connector.getHostAddress() == null) {
            if (hasConnection(context)) {
                InetAddress hostAddress = null;
                try {
                    hostAddress = InetAddress.getByName(getServerAddress());
                } catch (UnknownHostException e) {
                    Logger.e(e);
                }
                changePrivateFinalField(connector, NCAbstractSocketConnector.class, "hostAddress", hostAddress);
            }
        }
        super.connect();
    }

    /**
     * Host name or literal address, passed to InetAddress.getByName.
     */
    protected abstract String getServerAddress();

    @Override
    public void addMessageListener(MessageListener messageListener) {
        connector.addMessageListener(messageListener);
    }

    @Override
    public void removeMessageListener(MessageListener messageListener) {
        connector.removeMessageListener(messageListener);
    }

    @Override
    public void setRequestInterceptor(RequestInterceptor requestInterceptor) {
        connector.setRequestInterceptor(requestInterceptor);
    }

    @Override
    public void setGameThreadExecutor(GameThreadExecutor gameThreadExecutor) {
        connector.setGameThreadExecutor(gameThreadExecutor);
    }

    @Override
    public void setClearHandlersListener(ClearHandlersListener clearHandlersListener) {
        this.clearHandlersListener = clearHandlersListener;
    }

    /**
     * Same as the four-argument form with catchGenericError false, so ErrorEvents do not affect
     * the call.
     */
    @Override
    public <R extends ResponseMessage, ErrorResponse extends ResponseMessage>
    Single<R> apiCall(final Class<R> responseClass, final Class<ErrorResponse> errorResponseClass, final NetworkCall networkCall) {
        return apiCall(responseClass, errorResponseClass, networkCall, false);
    }

    @Override
    public <R extends ResponseMessage, ErrorResponse extends ResponseMessage>
    Single<R> apiCall(final Class<R> responseClass, final Class<ErrorResponse> errorResponseClass,
                      final NetworkCall networkCall, final boolean catchGenericError) {
        // Handlers are registered on each subscription. After 10 seconds without a result the
        // Single fails with a TimeoutException; disposal or timeout removes these handlers.
        return Single.create(new SingleOnSubscribe<R>() {

            // Kept in fields so whichever handler fires first can remove the other two.
            private IEventHandler<R> responseHandler;
            private IEventHandler<ErrorResponse> errorResponseHandler;
            private IEventHandler<ErrorEvent> genericErrorHandler;

            @Override
            public void subscribe(final SingleEmitter<R> singleSubscriber) {
                // A null responseClass registers no success handler, so the Single can then only
                // fail or time out.
                if (responseClass != null) {
                    responseHandler = new IEventHandler<R>() {
                        @Override
                        public void onEvent(R value) {
                            if (!singleSubscriber.isDisposed()) {
                                singleSubscriber.onSuccess(value);
                            }
                            // Handlers are removed even if the subscriber was already disposed, so
                            // a late response still cleans up.
                            removeHandler(this, responseClass);
                            if (errorResponseClass != null) {
                                removeHandler(errorResponseHandler, errorResponseClass);
                            }
                            if (genericErrorHandler != null) {
                                removeHandler(genericErrorHandler, ErrorEvent.class);
                            }
                        }
                    };
                    registerEventHandler(responseHandler, responseClass);
                }
                if (errorResponseClass != null) {
                    errorResponseHandler = new IEventHandler<ErrorResponse>() {
                        @Override
                        public void onEvent(ErrorResponse value) {
                            if (!singleSubscriber.isDisposed()) {
                                // The error response is reported as a plain Exception carrying its
                                // toString, not as a NetworkException.
                                singleSubscriber.onError(new Exception(value.toString()));
                            }
                            if (responseHandler != null) {
                                removeHandler(responseHandler, responseClass);
                            }
                            removeHandler(this, errorResponseClass);
                            if (genericErrorHandler != null) {
                                removeHandler(genericErrorHandler, ErrorEvent.class);
                            }
                        }
                    };
                    registerEventHandler(errorResponseHandler, errorResponseClass);
                }
                if (catchGenericError) {
                    genericErrorHandler = new IEventHandler<ErrorEvent>() {
                        @Override
                        public void onEvent(ErrorEvent value) {
                            // Send failures, such as the ErrorEvent from
                            // NCJsonSocketConnector.write(Socket, String), trigger a reconnect,
                            // and so do messages matched by isErrorMessageToSkip. In both cases
                            // this call stays pending, so it still succeeds on a later response or
                            // fails after the 10-second timeout.
                            if (value.getMessage() != null &&
                                    value.getMessage().startsWith(FAILED_TO_SEND_ERROR_MESSAGE)) {
                                reconnect();
                            } else if (isErrorMessageToSkip(value.getMessage())) {
                                reconnect();
                            } else {
                                if (!singleSubscriber.isDisposed()) {
                                    if (value.getCause() != null) {
                                        // Example: an ErrorEvent caused by an IOException that
                                        // wraps another exception fails the Single with the
                                        // innermost exception's message.
                                        singleSubscriber.onError(new Exception(findRootCause(value.getCause()).getMessage()));
                                    } else {
                                        singleSubscriber.onError(new Exception(value.getMessage()));
                                    }
                                }
                                if (responseHandler != null) {
                                    removeHandler(responseHandler, responseClass);
                                }
                                removeHandler(this, ErrorEvent.class);
                                if (errorResponseHandler != null) {
                                    removeHandler(errorResponseHandler, errorResponseClass);
                                }
                            }
                        }
                    };
                    registerEventHandler(genericErrorHandler, ErrorEvent.class);
                }
                // Runs when the Single is disposed, including after the timeout; handlers that
                // already removed themselves may be removed a second time here.
                singleSubscriber.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        if (responseHandler != null) {
                            removeHandler(responseHandler, responseClass);
                        }
                        if (errorResponseHandler != null) {
                            removeHandler(errorResponseHandler, errorResponseClass);
                        }
                        if (genericErrorHandler != null) {
                            removeHandler(genericErrorHandler, ErrorEvent.class);
                        }
                    }
                });
                // Called last, after every handler is registered, so a fast reply cannot arrive
                // before its handler exists. Because of subscribeOn(Schedulers.io()), this runs on
                // an IO thread.
                networkCall.doNetworkCall(NCNetworkManagerImpl.this);
            }
        })
                .subscribeOn(Schedulers.io())
                .timeout(10, TimeUnit.SECONDS);
    }

    /**
     * Follows getCause down to the deepest throwable: A caused by B caused by C returns C, and a
     * throwable without a cause returns itself.
     */
    private static Throwable findRootCause(Throwable t){
        return t.getCause() != null ? findRootCause(t.getCause()) : t;
    }

    /**
     * Matches the message by prefix against ERROR_MESSAGE_TO_SKIP; a null message gives false.
     */
    private boolean isErrorMessageToSkip(String message) {
        if (message != null) {
            for (String messageToSkip : ERROR_MESSAGE_TO_SKIP) {
                if (message.startsWith(messageToSkip)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each subscriber gets its own handler, which stays registered until disposal; the stream
     * never completes or errors. BUFFER keeps every event until the downstream consumes it, and
     * the Flowable is then exposed as an Observable.
     */
    @Override
    public <R extends ResponseMessage> Observable<R> registerEventHandler(final Class<R> responseClass) {
        return Flowable.create(new FlowableOnSubscribe<R>() {
            @Override
            public void subscribe(final FlowableEmitter<R> emitter) {
                final IEventHandler<R> handler = new IEventHandler<R>() {
                    @Override
                    public void onEvent(R value) {
                        emitter.onNext(value);
                    }
                };
                // The disposable is set before registration, so disposing at any point removes the
                // handler.
                emitter.setDisposable(new Disposable() {
                    private boolean unsubscribed = false;

                    @Override
                    public void dispose() {
                        unsubscribed = true;
                        removeHandler(handler, responseClass);
                    }

                    @Override
                    public boolean isDisposed() {
                        return unsubscribed;
                    }
                });

                registerEventHandler(handler, responseClass);

            }
        }, BackpressureStrategy.BUFFER).toObservable();
    }

    /**
     * Completes once the connector has queued the message on its own thread, not when the message
     * has been written to the socket.
     */
    @Override
    public Completable sendMessage(final RequestMessage requestMessage) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                getConnector().write(requestMessage);
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * Sets the field by reflection on the class that declares it, here the base connector class.
     * Any failure, such as a wrong field name, is only logged and the field keeps its old value.
     */
    private static void changePrivateFinalField(Object obj, Class cls, String fieldName, Object newValue) {
        try {
            final Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(obj, newValue);
        } catch (Exception ex) {
            Logger.e("NetworkManager", "Error occurred while changing private  final field '" + fieldName + "' in class " + cls.getSimpleName());
            Logger.e(ex);
        }
    }

    /**
     * connect resolves the host again only if the connector's address is null.
     */
    private void reconnect() {
        disconnect();
        connect();
    }
}
