/*
 * Owns the socket connection to the gateway and turns its callbacks into Rx signals and a
 * connected flag. connect builds one connector and two NCNetworkManagers that share it: a live one
 * that checks device connectivity and an offline one that always reports a connection and starts
 * in offline mode. Before the live manager connects, handlers are registered for server pings,
 * connect, disconnect, reconnect and connection failures; they update isConnected, push onto the
 * subjects and send analytics. Server pings are answered at once, and if none follows within 20
 * seconds the keep-alive service is asked to ping. checkNetworkConnection and forceReconnect reuse
 * the live manager by disconnecting and connecting it again.
 */
package com.bralevo.middle.network;

import android.content.Context;
import android.os.SystemClock;

import com.bralevo.core.client.api.ConnectEvent;
import com.bralevo.core.client.api.DisconnectEvent;
import com.bralevo.core.client.api.IEventHandler;
import com.bralevo.core.client.keepalive.proxy.api.IKeepAliveService;
import com.bralevo.core.messages.api.ITypeResolver;
import com.bralevo.gateway.api.messages.ServerPingMessage;
import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.language.LanguageManager;
import com.bralevo.middle.ums.message.GetPlayerInfoErrorResponse;
import com.bralevo.middle.ums.message.GetPlayerInfoResponse;
import com.bralevo.middle.ums.message.UmsLoginByTokenResponse;
import com.bralevo.core.client.ums.messages.UMSGW_UMSLoginErrorResponse;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.network.NCEventDispatcherThread;
import com.bralevo.unified.network.NCJsonSocketConnector;
import com.bralevo.unified.network.NCNetworkManager;
import com.bralevo.unified.network.NCNetworkManagerImpl;
import com.bralevo.unified.network.OgwConnectionFailure;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

public class NetworkImpl implements Network {

    /**
     * Milliseconds, compared against SystemClock.elapsedRealtime, which also counts milliseconds.
     */
    private static final int PING_TIMEOUT = 20 * 1000;

    /**
     * Null until init reaches its construction; replaced on every later connect after the old one
     * is disconnected.
     */
    private NCNetworkManager networkManager;
    private NCNetworkManager offlineNetworkManager;
    private NetworkConfiguration networkConfiguration;
    private final Analytics analytics;

    /**
     * PublishSubjects replay nothing, so observers only see signals emitted after they subscribe;
     * each signal is an empty string.
     */
    private PublishSubject<String> onConnectEventSubject = PublishSubject.create();
    private PublishSubject<String> onReSubscribeEventSubject = PublishSubject.create();
    private PublishSubject<String> onReconnectSubject = PublishSubject.create();

    /**
     * elapsedRealtime of the latest server ping, set only by serverPingMessageHandler.
     */
    private Long lastPingTime;
    private IKeepAliveService keepAliveService;

    /**
     * volatile because the event handlers write it on the thread the manager delivers events on,
     * while callers read it from others.
     */
    private volatile boolean isConnected;


    public NetworkImpl(Repository repository, LanguageManager languageManager, Context context, Analytics analytics) {
        networkConfiguration = new DefaultNetworkConfiguration(repository, languageManager, context);
        this.analytics = analytics;
    }

    @Override
    public Completable connect(Context context, String portStr, String address, boolean secure) {
        // Uses a default timeout of 15 seconds.
        return connect(context, portStr, address, secure, 15);
    }

    @Override
    public Completable connect(Context context, String portStr, String address, boolean secure, int timoutSec) {
        // defer runs init only on subscription, once per subscription; any exception from it, such
        // as a non-numeric port, becomes an error of the returned Completable rather than being
        // thrown to the caller. If init has not returned within timoutSec seconds, the timeout
        // operator errors with a TimeoutException.
        return Completable.defer(() -> {
            Completable comp;
            try {
                init(context, portStr, address, secure);
                comp = Completable.complete();
            } catch (Exception e) {
                comp = Completable.error(e);
            }
            return comp;
        }).timeout(timoutSec, TimeUnit.SECONDS);
    }

    private void init(Context context, String portStr, String address, boolean secure) throws Exception {
        NCJsonSocketConnector connector = createConnector("V1", portStr, address, secure);

        // The old live manager is disconnected before being replaced, so its connection does not
        // stay open alongside the new one.
        if (networkManager != null) {
            networkManager.disconnect();
        }

        // hasConnection defers to the device's connectivity state; getServerAddress reports the
        // address string as passed, not the resolved InetAddress.
        networkManager = new NCNetworkManagerImpl(context, connector) {
            @Override
            protected boolean hasConnection(Context context) {
                return AndroidUtils.hasConnection(context);
            }

            @Override
            protected String getServerAddress() {
                return address;
            }
        };

        // When the manager reports all handlers cleared, this puts back the ping, connect,
        // disconnect and reconnect handlers. Unlike subscribe, it restores neither the success
        // analytics nor the OgwConnectionFailure handler.
        networkManager.setClearHandlersListener(new NCNetworkManager.ClearHandlersListener() {
            @Override
            public void onAllHandlersCleared() {
                networkManager.registerEventHandler(serverPingMessageHandler, ServerPingMessage.class);

                networkManager.registerEventHandler(new IEventHandler<ConnectEvent>() {
                    @Override
                    public void onEvent(ConnectEvent responseMessage) {
                        isConnected = true;
                    }
                }, ConnectEvent.class);

                networkManager.registerEventHandler(new IEventHandler<DisconnectEvent>() {
                    @Override
                    public void onEvent(DisconnectEvent responseMessage) {
                        isConnected = false;
                    }
                }, DisconnectEvent.class);

                networkManager.registerEventHandler(new IEventHandler<NCEventDispatcherThread.ReconnectEvent>() {
                    @Override
                    public void onEvent(NCEventDispatcherThread.ReconnectEvent responseMessage) {
                        onReconnectSubject.onNext("");
                    }
                }, NCEventDispatcherThread.ReconnectEvent.class);
            }
        });

        // Shares the connector with the live manager; hasConnection is forced to true and offline
        // mode is set just below.
        offlineNetworkManager = new NCNetworkManagerImpl(context, connector) {
            @Override
            protected boolean hasConnection(Context context) {
                return true;
            }

            @Override
            protected String getServerAddress() {
                return address;
            }
        };

        offlineNetworkManager.setOffline(true);

        // Must run after networkManager is assigned, since it reaches the resolver through that
        // manager's connector.
        addCustomTypes();

        // Fetched before subscribe and connect because serverPingMessageHandler calls pong on it
        // as soon as a ping arrives.
        keepAliveService = networkManager.getServiceImplementation(IKeepAliveService.class);

        // Handlers are registered before connect, so events from this connection find them in
        // place.
        subscribe();

        networkManager.connect();

        // Emitted right after connect() returns, so it marks a connect attempt rather than a
        // confirmed ConnectEvent; isConnected tracks the latter.
        onConnectEventSubject.onNext("");
    }

    /**
     * Registers the UMS login and player-info response classes with the connector's type resolver;
     * on an exception it is logged and the remaining addType calls are skipped.
     */
    private void addCustomTypes() {
        ITypeResolver resolver = networkManager.getConnector().getResolver();
        try {
            resolver.addType(UmsLoginByTokenResponse.class);
            resolver.addType(UMSGW_UMSLoginErrorResponse.class);
            //responses
            resolver.addType(GetPlayerInfoResponse.class);
            resolver.addType(GetPlayerInfoErrorResponse.class);

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public Completable checkNetworkConnection() {
        // Reconnects only if a manager exists and it is either flagged offline or no ConnectEvent
        // has been seen since the last DisconnectEvent; otherwise it completes at once. The
        // offline flag is cleared as soon as this method is called, while the disconnect and
        // connect run later, on the io scheduler, upon subscription.
        if (networkManager != null && (networkManager.isOffline() || !isConnected)) {
            networkManager.setOffline(false);
            return Completable.fromAction(new Action() {
                @Override
                public void run() {
                    networkManager.disconnect();
                    networkManager.connect();
                }
            }).subscribeOn(Schedulers.io());
        }
        return Completable.complete();
    }

    @Override
    public Completable forceReconnect() {
        // Setting the offline flag first makes checkNetworkConnection take its reconnect branch
        // even while connected. Deferred, so this happens at subscription; before any connect,
        // networkManager is null and the subscription ends in an error.
        return Completable.defer(new Callable<Completable>() {
            @Override
            public Completable call() {
                networkManager.setOffline(true);
                return checkNetworkConnection();
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void reSubscribe() {
        // Observers of getReSubscribeEventObservable are notified only after the handlers have
        // been cleared.
        networkManager.clearAllHandlers();
        onReSubscribeEventSubject.onNext("");
    }

    @Override
    public NCNetworkManager getNetworkManager() {
        return networkManager;
    }

    @Override
    public NCNetworkManager getOfflineNetworkManager() {
        return offlineNetworkManager;
    }

    @Override
    public Observable<String> getConnectEventObservable() {
        return onConnectEventSubject;
    }

    @Override
    public Observable<String> getReconnectObservable() {
        return onReconnectSubject;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public Observable<String> getReSubscribeEventObservable() {
        return onReSubscribeEventSubject;
    }

    @Override
    public NetworkConfiguration getNetworkConfiguration() {
        return networkConfiguration;
    }

    private NCJsonSocketConnector createConnector(String version, String port, String server, boolean useSsl) throws Exception {
        // Throws NumberFormatException for a non-numeric port, which connect turns into an error.
        int portInt = Integer.parseInt(port);

        InetAddress addressObj = null;
        // An unresolvable host is only logged; the connector is then built with a null address.
        try {
            addressObj = InetAddress.getByName(server);
        } catch (UnknownHostException e) {
            Logger.e(e);
        }

        // With SSL, the connector uses the platform's default SSLContext.
        return useSsl
                ? new NCJsonSocketConnector(version, addressObj, portInt, SSLContext.getDefault())
                : new NCJsonSocketConnector(version, addressObj, portInt);
    }

    private void subscribe() {
        final NetworkImpl self = this;

        networkManager.registerEventHandler(serverPingMessageHandler, ServerPingMessage.class);

        networkManager.registerEventHandler(new IEventHandler<ConnectEvent>() {
            @Override
            public void onEvent(ConnectEvent responseMessage) {
                self.isConnected = true;
                // Host name and IP are read from the connector's resolved address when the connect
                // event arrives.
                analytics.sendEvent(Events.just("ogw_connection_success")
                        .withPlaceholder("{targetHost}", networkManager.getConnector().getHostAddress().getHostName())
                        .withPlaceholder("{targetIp}", networkManager.getConnector().getHostAddress().getHostAddress()));
            }
        }, ConnectEvent.class);

        networkManager.registerEventHandler(new IEventHandler<DisconnectEvent>() {
            @Override
            public void onEvent(DisconnectEvent responseMessage) {
                self.isConnected = false;
            }
        }, DisconnectEvent.class);

        networkManager.registerEventHandler(new IEventHandler<NCEventDispatcherThread.ReconnectEvent>() {
            @Override
            public void onEvent(NCEventDispatcherThread.ReconnectEvent responseMessage) {
                onReconnectSubject.onNext("");
            }

        }, NCEventDispatcherThread.ReconnectEvent.class);

        // Start times are stored once per init, so a failure event's duration runs from the start
        // of this connect attempt.
        analytics.saveEventStartTime("ogw_connection_failure", System.currentTimeMillis());
        analytics.saveEventStartTime("ogw_connection_failure_on_all_domains", System.currentTimeMillis());
        networkManager.registerEventHandler(new IEventHandler<OgwConnectionFailure>() {
            @Override
            public void onEvent(OgwConnectionFailure responseMessage) {
                // Each event is given the value removeEventStartTime returns for its name; the IP
                // placeholder falls back to an empty string when the connector has no resolved
                // address.
                analytics.sendEvent(Events.multiStepEvent("ogw_connection_failure", analytics.removeEventStartTime("ogw_connection_failure"))
                        .withPlaceholder("{details}", responseMessage.getCause().getMessage())
                        .withPlaceholder("{targetHost}", responseMessage.socketAddressStr)
                        .withPlaceholder("{targetIp}", networkManager.getConnector().getHostAddress() != null ? networkManager.getConnector().getHostAddress().getHostAddress() : ""));

                analytics.sendEvent(Events.multiStepEvent("ogw_connection_failure_on_all_domains", analytics.removeEventStartTime("ogw_connection_failure_on_all_domains")));
            }

        }, OgwConnectionFailure.class);

    }

    /**
     * Answers every server ping with a pong and records when it arrived. The delayed chain below
     * then calls ping on the keep-alive service PING_TIMEOUT (20 s) later, unless a newer server
     * ping has arrived by then.
     */
    private final IEventHandler<ServerPingMessage> serverPingMessageHandler = new IEventHandler<ServerPingMessage>() {
        @Override
        public void onEvent(ServerPingMessage serverPingMessage) {
            // The pong is sent at once, before any timing logic runs.
            keepAliveService.pong();

            lastPingTime = SystemClock.elapsedRealtime();

            // Each ping schedules its own check 20 s later on RxJava's computation scheduler, and
            // that check pings only if lastPingTime is at least 20 s old by then. Example: pings
            // arrive at 100000 and 110000 ms; the first check, at 120000, sees 110000 + 20000 =
            // 130000 > 120000 and does nothing, while the second, at about 130000, finds 130000 <=
            // now and pings.
            Observable.just(0)
                    .delaySubscription(PING_TIMEOUT, TimeUnit.MILLISECONDS)
                    .map(integer -> (lastPingTime + PING_TIMEOUT) <= SystemClock.elapsedRealtime())
                    .subscribe(needPing -> {
                        if (needPing) {
                            keepAliveService.ping();
                        }
                    });

        }
    };

}
