package com.bralevo.unified.login.fingerprint

/**
 * The player's answer to the offer to log in with the fingerprint from now on.
 */
sealed class OfferFingerprintResult

/**
 * Use the fingerprint for the next logins.
 */
object Accepted : OfferFingerprintResult()

/**
 * Do not use the fingerprint.
 */
object Denied : OfferFingerprintResult()

/**
 * Ask again at a later login.
 */
object NotNow : OfferFingerprintResult()
