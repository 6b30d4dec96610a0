/*
 * Sends JSON requests over one TCP channel and turns the first response of the requested class
 * into a Single. postRequest opens the channel lazily and then registers a response listener on
 * the current message handler. Only after that does it write the serialized request. The connect
 * and request steps are subscribed on a single-thread scheduler, and the 10-second timeout covers
 * the whole chain. The shared fields tcpChannel, tcpMessageHandler and connection are replaced on
 * each new connect and cleared on disconnect.
 */
package com.bralevo.middle.frontend.tcp;

import com.google.gson.Gson;
import com.bralevo.middle.frontend.FENetworkManager;
import com.bralevo.middle.frontend.entity.BaseRequest;
import com.bralevo.middle.frontend.entity.FEResponse;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Cancellable;
import io.reactivex.schedulers.Schedulers;

import java.net.ConnectException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class TcpFeNetworkManager implements FENetworkManager {
    private final String serverUrl;
    private final int port;
    private TcpMessageHandler tcpMessageHandler;
    private TcpChannel tcpChannel;
    /**
     * Connect step reused by requests until connected() reports a running channel again.
     */
    private Completable connection;
    private final Scheduler netScheduler = Schedulers.single();
    private final Gson gson = new Gson();

    public TcpFeNetworkManager(String serverUrl, String port) {
        this.serverUrl = serverUrl;
        this.port = Integer.parseInt(port);
    }

    @Override
    public <R extends FEResponse> Single<R> postRequest(final BaseRequest request, final Class<R> responseClass) {
        return Completable.defer(new Callable<CompletableSource>() {
                @Override
                public CompletableSource call() {
                    // A request that finds the channel still connecting waits for the same connection.
                    if (!connected()) {
                        // cache() runs the handshake once and replays its completion or error to
                        // every later subscriber, so concurrent requests do not each build a new
                        // TcpChannel.
                        connection = connect().cache();
                    }
                    return connection;
                }
            })
            .andThen(requestSingle(responseClass, request))
            .timeout(10, TimeUnit.SECONDS)
            .subscribeOn(netScheduler);
    }

    private Completable connect() {
        return connected() ? Completable.complete() : Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter singleSubscriber) {
                // A fresh handler is created per connect, and requestSingle registers listeners on
                // whichever handler is current. The emitter completes only when the socket reports
                // it is connected.
                tcpMessageHandler = new TcpMessageHandler(TcpFeNetworkManager.this) {
                    @Override
                    public void onSocketConnected() {
                        super.onSocketConnected();
                        singleSubscriber.onComplete();
                    }

                    @Override
                    public void onSocketDisconnected() {
                        // Killing and nulling the channel makes connected() false, so the next
                        // postRequest builds a new connection.
                        if (tcpChannel.isRunning()) {
                            tcpChannel.kill();
                        }
                        tcpChannel = null;
                    }
                };
                try {
                    tcpChannel = new TcpChannel(serverUrl, port, true, tcpMessageHandler);
                } catch (Exception e) {
                    // Any failure while constructing the channel is reported as a plain
                    // ConnectException, so the original cause is not passed on.
                    singleSubscriber.onError(new ConnectException());
                }
            }
        });
    }

    private <R extends FEResponse> Single<R> requestSingle(final Class<R> responseClass, final BaseRequest request) {
        return Single.create(new SingleOnSubscribe<R>() {
            // Holds the registration so onResponse can remove its own listener once the first
            // matching response arrives.
            private TcpMessageHandler.ListenerRegistration listenerRegistration;

            @Override
            public void subscribe(final SingleEmitter<R> singleSubscriber) {
                listenerRegistration = tcpMessageHandler.registerListener(responseClass, new TcpMessageHandler.ResponseListener<R>() {
                    @Override
                    public void onResponse(R response) {
                        listenerRegistration.unregister();
                        singleSubscriber.onSuccess(response);
                    }
                });
                // A local copy is captured for the cancellable, which unregisters the listener
                // when the subscriber disposes or the timeout fires.
                final TcpMessageHandler.ListenerRegistration registration = listenerRegistration;
                singleSubscriber.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        registration.unregister();
                    }
                });
                // The write comes after listener registration, so a response arriving immediately
                // still finds a listener.
                tcpChannel.write(gson.toJson(request));
            }
        });
    }

    private boolean connected() {
        return tcpChannel != null && tcpChannel.isRunning();
    }
}
