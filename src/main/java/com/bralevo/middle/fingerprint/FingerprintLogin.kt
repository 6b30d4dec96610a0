package com.bralevo.middle.fingerprint

/**
 * Login with a fingerprint instead of the password: the password is kept encrypted with the
 * fingerprint key and read back when an enrolled finger is accepted.
 */
interface FingerprintLogin {

    /**
     * The app can log in with the fingerprint now: fingerprint login is on, credentials are saved
     * and the sensor is usable.
     */
    fun shouldLoginWithNativeFingerprint(): Boolean

    /**
     * The player can be offered to use the fingerprint for the next logins.
     */
    fun shouldOfferFingerprint(): Boolean

    fun isFingerprintEnable(): Boolean

    /**
     * Turning it off drops the saved credentials.
     */
    fun setFingerprintEnabled(enabled: Boolean)

    /**
     * Whether the settings menu may show the fingerprint switch.
     */
    fun isFingerprintToggleSettingAllowed(): Boolean

    /**
     * Encrypts and stores the password for loginName and turns fingerprint login on; false when
     * the password could not be encrypted.
     */
    fun saveCredentials(loginName: String, password: String): Boolean

    fun encryptedPassword(): String

    fun loginName(): String

    fun clearCredentials()

    /**
     * Called on logout: stops any fingerprint authentication in progress.
     */
    fun resetFingerprintState()
}
