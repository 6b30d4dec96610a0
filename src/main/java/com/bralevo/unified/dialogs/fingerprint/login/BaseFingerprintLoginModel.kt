/*
 * Parcelable dialog model that holds only whether try-again is shown; it starts as false.
 */
package com.bralevo.unified.dialogs.fingerprint.login

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class BaseFingerprintLoginModel(override var isTryAgainShown: Boolean = false) :
    BaseFingerprintLoginDialogContract.Model, Parcelable
