package com.bralevo.middle.features.toastermessage.json

import com.google.gson.annotations.SerializedName

/**
 * A button of a pop-up message. buttonType is "actionable", "cancel" or "close"; buttonInput is
 * submitted when it is pressed.
 */
class Button(
        @SerializedName("buttonType")
        val buttonType: String? = null,
        @SerializedName("buttonText")
        val buttonText: String? = null,
        @SerializedName("action")
        val action: ButtonAction? = null,
        @SerializedName("buttonInput")
        val buttonInput: String? = null
)
