/*
 * Encrypts a secret string with RSA-OAEP under a key pair held in the Android keystore under one
 * alias, whose private key needs user authentication before use. The constructor loads the
 * keystore and creates the pair if the alias is absent. encrypt builds a cipher from the public
 * key and returns Base64 text. Decryption takes a cipher from createDecryptCipher, which the
 * caller passes to decrypt. If loading either cipher throws KeyPermanentlyInvalidatedException,
 * the pair is deleted, regenerated and the load retried; other failures yield "" or null rather
 * than throwing.
 */
package com.bralevo.middle.fingerprint.keystore

import android.annotation.TargetApi
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/**
 * When hasFingerprints is false, generateKeyPair creates nothing, so key lookups fail and both
 * cipher factories return null.
 */
class RsaFingerprintKeyStore(val hasFingerprints: Boolean) : FingerprintKeyStore {
    private val androidKeyStore = "AndroidKeyStore"
    private val keyAlias = "passwordKeyAlias"
    private val transformation = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"

    /**
     * NO_WRAP keeps the Base64 output on one line; decrypt decodes with the same flag so the round
     * trip matches.
     */
    private val base64Mode = Base64.NO_WRAP

    private val keyStore = KeyStore.getInstance(androidKeyStore)

    init {
        // The AndroidKeyStore must be loaded with a null parameter before containsAlias or getKey
        // can be used.
        keyStore.load(null)
        if (!keyStore.containsAlias(keyAlias))
            generateKeyPair()
    }

    private fun reGenerateKeyPair() {
        keyStore.load(null)
        // The invalidated entry is removed first so the new pair is generated under the same
        // alias.
        keyStore.deleteEntry(keyAlias)
        generateKeyPair()
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun generateKeyPair() {
        // Below API 23 no key is generated, so every later cipher load fails and the factories
        // return null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        if (hasFingerprints) {
            val keyGenerator: KeyPairGenerator
            try {
                keyGenerator =
                        KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, androidKeyStore)

                val builder = KeyGenParameterSpec.Builder(
                        keyAlias,
                        KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
                )
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setUserAuthenticationRequired(true)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and above, enrolling a new fingerprint does not invalidate the
                    // key.
                    builder.setInvalidatedByBiometricEnrollment(false)
                }
                keyGenerator.initialize(builder.build())

                keyGenerator.generateKeyPair()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns "" both when no cipher could be created and when encryption throws.
     */
    override fun encrypt(secretData: String) = try {
        createEncryptCipher()?.let {
            Base64.encodeToString(
                    it.doFinal(secretData.toByteArray()),
                    base64Mode
            )
        } ?: ""
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    override fun decrypt(encryptedData: String, decryptCipher: Cipher) = try {
        // The plaintext is encoded as UTF-8 by encrypt and decoded as UTF-8 here; any decode or
        // padding error yields null.
        String(decryptCipher.doFinal(Base64.decode(encryptedData, base64Mode)))
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun createDecryptCipher(): Cipher? = try {
        loadDecryptedCipher()
    } catch (e: KeyPermanentlyInvalidatedException) {
        reGenerateKeyPair()
        loadDecryptedCipher()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun createEncryptCipher(): Cipher? = try {
        loadEncryptedCipher()
    } catch (e: KeyPermanentlyInvalidatedException) {
        reGenerateKeyPair()
        loadEncryptedCipher()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    private fun loadEncryptedCipher(): Cipher {
        val publicKey = publicKey()
        // The key is rebuilt from its X.509 encoding, giving an ordinary key object that a regular
        // provider can use instead of the keystore entry.
        val restrictedPublicKey = KeyFactory.getInstance(publicKey.algorithm)
                .generatePublic(X509EncodedKeySpec(publicKey.encoded))
        // OAEP uses SHA-256 as its digest but SHA-1 for MGF1. The decrypt cipher is initialised
        // without parameters, so it depends on the transformation's defaults matching these.
        val params = OAEPParameterSpec(
                "SHA-256",
                "MGF1",
                MGF1ParameterSpec.SHA1,
                PSource.PSpecified.DEFAULT
        )

        return Cipher.getInstance(transformation).apply {
            init(Cipher.ENCRYPT_MODE, restrictedPublicKey, params)
        }
    }

    private fun loadDecryptedCipher() = Cipher.getInstance(transformation).apply {
        init(Cipher.DECRYPT_MODE, privateKey())
    }

    /**
     * No password is used. If the alias is missing, the result is null and the cast throws, which
     * the callers' catch blocks turn into null.
     */
    private fun privateKey() = keyStore.getKey(keyAlias, null) as PrivateKey

    private fun publicKey(): PublicKey = keyStore.getCertificate(keyAlias).publicKey
}
