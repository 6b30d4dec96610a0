package com.bralevo.middle.fingerprint

/**
 * One outcome of a fingerprint authentication, as FingerprintManager.authenticate emits them.
 */
sealed class FingerprintAuthResult {

    /**
     * The finger was recognised and the stored secret decrypted with the unlocked key.
     */
    data class Success(val secret: String) : FingerprintAuthResult()

    /**
     * A finger that was not recognised; the sensor keeps listening.
     */
    object Failed : FingerprintAuthResult()

    /**
     * A recoverable problem the user can fix (e.g. "finger moved too fast"); the sensor keeps
     * listening.
     */
    data class Help(val message: String) : FingerprintAuthResult()

    /**
     * Too many attempts: the sensor is locked for a while.
     */
    object Blocked : FingerprintAuthResult()

    /**
     * The finger was recognised but the stored secret could not be read (no key, key invalidated
     * by new fingerprints, or nothing stored).
     */
    object UnexpectedResult : FingerprintAuthResult()

    /**
     * The sensor stopped with an error (FingerprintManager error code and its text).
     */
    data class Error(val code: Int, val message: String) : FingerprintAuthResult()
}
