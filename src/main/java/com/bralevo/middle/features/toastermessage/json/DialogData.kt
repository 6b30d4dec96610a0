package com.bralevo.middle.features.toastermessage.json

import com.google.gson.annotations.SerializedName

/**
 * How a player dialog looks and acts. dialogAsButtonAction is what a tap on the whole toaster does;
 * closeButtonInput and dialogAsButtonInput are the inputs submitted for closing it and for that tap.
 */
class DialogData(
        @SerializedName("imageUrl")
        val imageUrl: String? = null,
        @SerializedName("buttons")
        val buttons: List<Button>? = null,
        @SerializedName("showImmediately")
        val showImmediately: Boolean = false,
        @SerializedName("displayBehavior")
        val displayBehavior: Behavior? = null,
        @SerializedName("timeToDisplay")
        val timeToDisplay: TimeToDisplay? = null,
        @SerializedName("closeButtonInput")
        val closeButtonInput: String? = null,
        @SerializedName("dialogAsButtonAction")
        val dialogAsButtonAction: ButtonAction? = null,
        @SerializedName("dialogAsButtonInput")
        val dialogAsButtonInput: String? = null
) {
    /**
     * Immediate dialogs are shown even over a busy game; Queued ones wait until dialogs may be
     * shown.
     */
    enum class Behavior {
        Immediate,
        Queued
    }
}
