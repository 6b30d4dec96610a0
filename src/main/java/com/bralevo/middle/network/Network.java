/*
 * Declares the connection contract for the middle layer: asynchronous connect and reconnect as Rx
 * Completables, access to an online and an offline NCNetworkManager, and String signals for
 * connect, reconnect and resubscribe moments. NoInternetException is a message-only checked
 * exception nested here.
 */
package com.bralevo.middle.network;

import android.content.Context;

import com.bralevo.unified.network.NCNetworkManager;

import io.reactivex.Completable;
import io.reactivex.Observable;

public interface Network {
    Completable connect(Context context, String portStr, String address, boolean secure);

    Completable connect(Context context, String portStr, String address, boolean secure, int timeoutSec);

    Completable checkNetworkConnection();

    Completable forceReconnect();

    void reSubscribe();

    NCNetworkManager getNetworkManager();

    NCNetworkManager getOfflineNetworkManager();

    Observable<String> getConnectEventObservable();

    Observable<String> getReconnectObservable();

    Observable<String> getReSubscribeEventObservable();

    boolean isConnected();

    NetworkConfiguration getNetworkConfiguration();

    class NoInternetException extends Exception {
        public NoInternetException(String s) {
            super(s);
        }
    }
}
