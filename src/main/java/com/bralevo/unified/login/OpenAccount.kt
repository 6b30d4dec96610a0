package com.bralevo.unified.login

import kotlinx.android.parcel.Parcelize

/**
 * Open the player's account page after login.
 */
@Parcelize
object OpenAccount : AfterLoginAction()
