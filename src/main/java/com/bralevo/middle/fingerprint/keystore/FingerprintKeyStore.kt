package com.bralevo.middle.fingerprint.keystore

import javax.crypto.Cipher

/**
 * Encrypts secrets so that only a fingerprint-unlocked cipher can read them back.
 */
interface FingerprintKeyStore {
    /**
     * Gives the Base64 text of the encrypted data, or "" when it could not be encrypted.
     */
    fun encrypt(secretData: String): String

    /**
     * decryptCipher must come from createDecryptCipher and be unlocked by the fingerprint; null
     * when decryption fails.
     */
    fun decrypt(encryptedData: String, decryptCipher: Cipher): String?

    fun createDecryptCipher(): Cipher?
}
