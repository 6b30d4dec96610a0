/*
 * Decides from the feature config, the settings and the sensor state whether fingerprint login may
 * be used or offered, and stores or clears the credentials it needs. saveCredentials encrypts the
 * password through the FingerprintManager and writes the login name, the encrypted password and
 * the enabled flag to the settings. The later checks read these values back and treat a missing
 * value as empty.
 */
package com.bralevo.middle.fingerprint

import com.bralevo.middle.cookie.Cookies
import com.bralevo.middle.data.Repository
import com.bralevo.middle.settings.Settings

/**
 * Keeps the login name and the fingerprint-encrypted password in the settings. When the licensee
 * handles biometrics on its own login page, the saved credentials are that page's fingerprint
 * cookies instead.
 */
class FingerprintLoginImpl(private val settings: Settings,
                           private val repository: Repository,
                           private val cookies: Cookies,
                           private val fingerprintManager: FingerprintManager) : FingerprintLogin {

    /**
     * Every condition must hold, and a saved login name alone is not enough: clearCredentials
     * empties the password but keeps the name. The sensor checks come last.
     */
    override fun shouldLoginWithNativeFingerprint(): Boolean =
            !isHandledByLicensee()
                    && isFeatureEnabled()
                    && settings.isFingerprintEnabled
                    && loginName().isNotEmpty()
                    && encryptedPassword().isNotEmpty()
                    && !fingerprintManager.isBlocked()
                    && fingerprintManager.isFingerprintAvailable()

    override fun shouldOfferFingerprint(): Boolean =
            isFeatureEnabled()
                    && settings.needOfferFingerprintLogin()
                    && fingerprintManager.isFingerprintAvailable()

    override fun isFingerprintEnable(): Boolean = settings.isFingerprintEnabled

    override fun setFingerprintEnabled(enabled: Boolean) {
        settings.isFingerprintEnabled = enabled
        // Enabling asks for the fingerprint offer to be shown again; disabling drops the stored
        // password and the fingerprint cookies.
        if (enabled) {
            settings.setNeedOfferFingerprintLogin(true)
        } else {
            clearCredentials()
        }
    }

    override fun isFingerprintToggleSettingAllowed(): Boolean =
            isFeatureEnabled() && fingerprintManager.isFingerprintAvailable()

    override fun saveCredentials(loginName: String, password: String): Boolean {
        val encrypted = fingerprintManager.encrypt(password)
        // An empty result means encryption failed; then nothing is written and the enabled flag
        // stays as it was.
        if (encrypted.isEmpty()) {
            return false
        }
        settings.saveLogin(loginName)
        settings.saveEncryptedPassword(encrypted)
        settings.isFingerprintEnabled = true
        return true
    }

    override fun encryptedPassword(): String = settings.encryptedPassword ?: ""

    override fun loginName(): String = settings.login ?: ""

    /**
     * The login name is kept, so only the encrypted password and the cookies are removed.
     */
    override fun clearCredentials() {
        settings.saveEncryptedPassword("")
        cookies.removeFingerprintLoginCookies()
    }

    override fun resetFingerprintState() {
        fingerprintManager.cancelAuthentication()
    }

    private fun isFeatureEnabled(): Boolean = repository.featureConfig?.isTouchIdEnabled ?: false

    private fun isHandledByLicensee(): Boolean = repository.licenseeEnvironmentConfig?.isBiometricsHandledByLicensee ?: false
}
