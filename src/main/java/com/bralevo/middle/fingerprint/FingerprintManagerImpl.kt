/*
 * Wraps the platform fingerprint sensor and an RSA key store, so that a secret encrypted with the
 * key can be read back only through a cipher the sensor unlocks. authenticate turns one sensor
 * session into an Observable of results. The CancellationSignal of the newest session is also kept
 * in a field, so cancelAuthentication can stop it from outside. A lockout is written to the
 * settings as an expiry time that isBlocked compares with the clock. A single instance is shared
 * through getInstance.
 */
package com.bralevo.middle.fingerprint

import android.content.Context
import android.os.Build
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat
import android.support.v4.os.CancellationSignal
import com.bralevo.middle.fingerprint.keystore.FingerprintKeyStore
import com.bralevo.middle.fingerprint.keystore.RsaFingerprintKeyStore
import com.bralevo.middle.settings.Settings
import com.bralevo.unified.utils.Logger
import io.reactivex.Observable

/**
 * FingerprintManager on the support library's FingerprintManagerCompat and an RSA key in the
 * Android key store. A lockout reported by the sensor is remembered in the settings until it
 * expires, so it survives a restart of the app.
 */
class FingerprintManagerImpl private constructor(context: Context, private val settings: Settings) : FingerprintManager {

    /**
     * Built on the application context, so the shared instance holds no activity.
     */
    private val fingerprintManager = FingerprintManagerCompat.from(context.applicationContext)
    private var keyStore: FingerprintKeyStore? = null
    private var cancellationSignal: CancellationSignal? = null

    override fun isHardwareDetected(): Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintManager.isHardwareDetected

    override fun hasEnrolledFingerprints(): Boolean =
            isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()

    override fun isFingerprintAvailable(): Boolean = hasEnrolledFingerprints() && keyStore() != null

    /**
     * Example: a lockout at time T stores T + 30000, so isBlocked is true for the 30 seconds after
     * it.
     */
    override fun isBlocked(): Boolean =
            System.currentTimeMillis() < settings.fingerprintDisabledExpirationTimeInMillis

    override fun encrypt(secret: String): String = keyStore()?.encrypt(secret) ?: ""

    override fun authenticate(encryptedSecret: String): Observable<FingerprintAuthResult> =
            Observable.create<FingerprintAuthResult> { emitter ->
                if (isBlocked()) {
                    emitter.onNext(FingerprintAuthResult.Blocked)
                    emitter.onComplete()
                    return@create
                }
                val store = keyStore()
                // An empty secret has nothing to decrypt, so no cipher is made and the result is
                // UnexpectedResult, the same as when the key store is missing.
                val cipher = if (encryptedSecret.isEmpty()) null else store?.createDecryptCipher()
                if (store == null || cipher == null) {
                    emitter.onNext(FingerprintAuthResult.UnexpectedResult)
                    emitter.onComplete()
                    return@create
                }

                val signal = CancellationSignal()
                cancellationSignal = signal
                // Disposing the subscription cancels this session's signal; the check skips a
                // signal that cancelAuthentication has already cancelled.
                emitter.setCancellable {
                    if (!signal.isCanceled) {
                        signal.cancel()
                    }
                }

                fingerprintManager.authenticate(FingerprintManagerCompat.CryptoObject(cipher), 0, signal,
                        object : FingerprintManagerCompat.AuthenticationCallback() {
                            override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                                // Decryption uses the cipher handed back by the sensor, the one
                                // the accepted finger unlocked, not the local one.
                                val unlockedCipher = result?.cryptoObject?.cipher
                                val secret = if (unlockedCipher != null) store.decrypt(encryptedSecret, unlockedCipher) else null
                                emitter.onNext(if (secret != null) FingerprintAuthResult.Success(secret) else FingerprintAuthResult.UnexpectedResult)
                                emitter.onComplete()
                            }

                            override fun onAuthenticationFailed() {
                                emitter.onNext(FingerprintAuthResult.Failed)
                            }

                            override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
                                emitter.onNext(FingerprintAuthResult.Help(helpString?.toString() ?: ""))
                            }

                            override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
                                // Both lockout codes record the same 30-second expiry. A cancel
                                // emits no item and only completes, so stopping a session ends the
                                // stream quietly.
                                if (errMsgId == ERROR_LOCKOUT || errMsgId == ERROR_LOCKOUT_PERMANENT) {
                                    settings.setFingerprintDisableExpirationTime(System.currentTimeMillis() + LOCKOUT_MILLIS)
                                    emitter.onNext(FingerprintAuthResult.Blocked)
                                } else if (errMsgId != ERROR_CANCELED) {
                                    emitter.onNext(FingerprintAuthResult.Error(errMsgId, errString?.toString() ?: ""))
                                }
                                emitter.onComplete()
                            }
                        }, null)
            }

    override fun cancelAuthentication() {
        cancellationSignal?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
        // Cleared so that a later call does nothing until authenticate stores a new signal.
        cancellationSignal = null
    }

    /**
     * Made on first use: the Android key store exists only on devices.
     */
    @Synchronized
    private fun keyStore(): FingerprintKeyStore? {
        // A failed creation leaves the field null, so the next call tries again; without enrolled
        // fingerprints no key store is made.
        if (keyStore == null && hasEnrolledFingerprintsWithoutKey()) {
            keyStore = try {
                RsaFingerprintKeyStore(true)
            } catch (e: Exception) {
                Logger.e(e)
                null
            }
        }
        return keyStore
    }

    private fun hasEnrolledFingerprintsWithoutKey(): Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()

    companion object {
        // FingerprintManager error codes
        private const val ERROR_CANCELED = 5
        private const val ERROR_LOCKOUT = 7
        private const val ERROR_LOCKOUT_PERMANENT = 9

        /**
         * How long the sensor stays locked after too many attempts.
         */
        private const val LOCKOUT_MILLIS = 30_000L

        // Volatile, together with the synchronized second check in getInstance, so only one
        // instance is made even when threads race.
        @Volatile
        private var instance: FingerprintManagerImpl? = null

        fun getInstance(context: Context, settings: Settings): FingerprintManager =
                instance ?: synchronized(this) {
                    instance ?: FingerprintManagerImpl(context, settings).also { instance = it }
                }
    }
}
