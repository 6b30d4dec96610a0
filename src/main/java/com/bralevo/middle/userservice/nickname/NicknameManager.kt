/*
 * Declares nickname operations: a one-shot nickname update and a stream of nickname notifications
 * pushed by the server.
 */
package com.bralevo.middle.userservice.nickname

import com.bralevo.system.gateway.security.authentication.messages.NicknameNotification

import io.reactivex.Completable
import io.reactivex.Observable

interface NicknameManager {
    fun updateNickname(nickname: String): Completable

    fun observeUserNicknameNotification(): Observable<NicknameNotification>
}
