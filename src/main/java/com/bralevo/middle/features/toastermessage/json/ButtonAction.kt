package com.bralevo.middle.features.toastermessage.json

import com.google.gson.annotations.SerializedName

/**
 * What a button does. type is the server's action class name, e.g.
 * "com.pt.casino.platform.playermessage.DialogButtonActionOpenGame" with gameCode, or
 * "...DialogButtonActionOpenUrl" with url (iniframe: open it inside the app, full screen).
 */
class ButtonAction(
        @SerializedName("_type")
        val type: String? = null,
        @SerializedName("gameCode")
        val gameCode: String? = null,
        @SerializedName("url")
        val url: String? = null,
        @SerializedName("iniframe")
        val iniframe: Boolean = false
)
