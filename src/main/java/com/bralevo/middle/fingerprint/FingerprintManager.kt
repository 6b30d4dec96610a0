package com.bralevo.middle.fingerprint

import io.reactivex.Observable

/**
 * The device's fingerprint sensor, and a key that only an accepted fingerprint unlocks.
 */
interface FingerprintManager {

    fun isHardwareDetected(): Boolean

    fun hasEnrolledFingerprints(): Boolean

    /**
     * Hardware present, at least one finger enrolled and a key store to hold the key.
     */
    fun isFingerprintAvailable(): Boolean

    /**
     * True while the sensor is locked after too many failed attempts.
     */
    fun isBlocked(): Boolean

    /**
     * Encrypts the secret with the fingerprint key; "" when that is not possible.
     */
    fun encrypt(secret: String): String

    /**
     * Listens to the sensor and emits every result. It completes after Success, Blocked,
     * UnexpectedResult or Error; disposing stops listening.
     */
    fun authenticate(encryptedSecret: String): Observable<FingerprintAuthResult>

    fun cancelAuthentication()
}
