/*
 * Implements nickname handling on top of the shared network manager. Updates are sent as a typed
 * call to the game service. Notifications come in as registered event streams. No state is held
 * beyond the injected Network.
 */
package com.bralevo.middle.userservice.nickname

import com.bralevo.casino.gateway.game.messages.common.UpdateNicknameErrorResponse
import com.bralevo.casino.gateway.game.messages.common.UpdateNicknameResponse
import com.bralevo.middle.network.Network
import com.bralevo.system.gateway.security.authentication.messages.NicknameNotification
import com.bralevo.unified.network.NCNetworkManager

import io.reactivex.Completable
import io.reactivex.Observable

class NicknameManagerImpl(val network: Network) : NicknameManager {

    override fun updateNickname(nickname: String): Completable {
        // Wraps the Single returned by apiCall so callers see only completion or error, and the
        // UpdateNicknameResponse value is discarded. UpdateNicknameErrorResponse is passed
        // alongside the success type.
        return Completable.fromSingle(network.networkManager.apiCall(UpdateNicknameResponse::class.java,
                UpdateNicknameErrorResponse::class.java,
                NCNetworkManager.NetworkCall {
                    it.getServiceImplementation(com.bralevo.casino.client.game.proxy.api.IGameService::class.java).updateNickname(nickname)
                }))
    }

    override fun observeUserNicknameNotification(): Observable<NicknameNotification> {
        // Returns the network manager's event stream for NicknameNotification messages.
        return network.networkManager.registerEventHandler(NicknameNotification::class.java)
    }
}
