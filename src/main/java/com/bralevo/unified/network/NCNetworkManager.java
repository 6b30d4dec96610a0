/*
 * Declares the network manager API used by the rest of the client: registering and removing
 * response handlers, and sending requests. It also turns a request/response exchange into an
 * RxJava Single and a stream of events into an Observable. Nested callback types let callers see
 * raw received lines, alter outgoing requests and choose the thread that runs response dispatch.
 * They also let callers learn when all handlers have been cleared.
 */
package com.bralevo.unified.network;

import com.bralevo.core.client.api.IEventHandler;
import com.bralevo.core.client.api.INetworkManager;
import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.core.messages.api.ResponseMessage;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

public interface NCNetworkManager extends INetworkManager {

    void addMessageListener(MessageListener messageListener);

    void removeMessageListener(MessageListener messageListener);

    void setRequestInterceptor(NCNetworkManager.RequestInterceptor requestInterceptor);

    void setGameThreadExecutor(GameThreadExecutor gameThreadExecutor);

    void clearAllHandlers();

    boolean hasConnection();

    <R extends ResponseMessage> void removeHandler(IEventHandler<R> handler, Class<R> clazz);

    void setClearHandlersListener(ClearHandlersListener clearHandlersListener);

    NCJsonSocketConnector getConnector();

    /**
     * Convenience method to automatically register all necessary handlers and remove them when the response is handled or on error
     */
    <R extends ResponseMessage, ErrorResponse extends ResponseMessage>
    Single<R> apiCall(Class<R> responseClass, Class<ErrorResponse> errorResponseClass, NetworkCall networkCall);

    <R extends ResponseMessage, ErrorResponse extends ResponseMessage>
    Single<R> apiCall(Class<R> responseClass, Class<ErrorResponse> errorResponseClass, NetworkCall networkCall, boolean catchGenericError);

    <R extends ResponseMessage>
    Observable<R> registerEventHandler(Class<R> responseClass);

    Completable sendMessage(RequestMessage requestMessage);

    /**
     * Carries the request to send; apiCall invokes it only after its response and error handlers
     * are registered.
     */
    interface NetworkCall {

        void doNetworkCall(NCNetworkManager networkManager);
    }

    interface ClearHandlersListener{

        void onAllHandlersCleared();

    }

    /**
     * When set, it receives one runnable per incoming response and must run it for the event
     * handlers to be called.
     */
    interface GameThreadExecutor{

        void onNetworkEvent(Runnable runnable);

    }

    /**
     * Called with each outgoing request on the sending thread, before the request is queued for
     * writing.
     */
    interface RequestInterceptor {

        void interceptRequest(RequestMessage requestMessage);

    }

    /**
     * Receives each received line as raw text, before or alongside its deserialization.
     */
    interface MessageListener {

        void onMessage(String message);

    }

    /**
     * The error response must not be null, since its toString becomes the exception message.
     */
    class NetworkException extends Exception {

        public final ResponseMessage errorResponse;

        public NetworkException(ResponseMessage errorResponse) {
            super(errorResponse.toString());
            this.errorResponse = errorResponse;
        }

    }
}
