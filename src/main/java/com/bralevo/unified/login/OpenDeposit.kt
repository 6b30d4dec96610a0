package com.bralevo.unified.login

import kotlinx.android.parcel.Parcelize

/**
 * Open the cashier after login.
 */
@Parcelize
object OpenDeposit : AfterLoginAction()
