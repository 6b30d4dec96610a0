package com.bralevo.unified.login

import kotlinx.android.parcel.Parcelize

/**
 * Nothing to do after login besides closing the login screen.
 */
@Parcelize
object None : AfterLoginAction()
