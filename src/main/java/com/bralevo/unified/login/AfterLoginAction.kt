/*
 * An open Parcelable base for the actions that login fragments carry out after sign-in.
 */
package com.bralevo.unified.login

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
open class AfterLoginAction : Parcelable
