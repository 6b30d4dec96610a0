/*
 * Listens for no-more-connections notifications from the network manager between ON_START and
 * ON_STOP, and answers one by forcing a reconnect. A notification that arrives while the game
 * context is busy is dropped, and the subscription stays open. The first one that arrives while
 * the game is idle triggers the reconnect and ends the subscription until the next ON_START.
 */
package com.bralevo.gameplatform.reconnection.features.NoMoreConnection

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.bralevo.gameplatform.context.GameContext
import com.bralevo.gateway.api.messages.NoMoreConnectionsNotification
import com.bralevo.unified.commons.ReconnectionManager
import com.bralevo.unified.network.NCNetworkManager

import io.reactivex.disposables.Disposable

/**
 * Currently:
 * If game is loading when NoMoreConnection is received just ignore it.
 */
class NoMoreConnectionController(
        val networkManager : NCNetworkManager,
        val gameContext: GameContext,
        val reconnectionManager : ReconnectionManager) : LifecycleObserver {

    /**
     * Set on each ON_START; the handler reads it so it can dispose of its own subscription.
     */
    private var subscription : Disposable? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun connect() {
        subscription = networkManager.registerEventHandler(NoMoreConnectionsNotification::class.java).subscribe {
            if(!gameContext.isBusy) {
                reconnectionManager.forceReconnect()
                subscription?.let {
                    if (!it.isDisposed) it.dispose()
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun disconnect() {
        subscription?.let {
            if (!it.isDisposed) it.dispose()
        }
    }

}
