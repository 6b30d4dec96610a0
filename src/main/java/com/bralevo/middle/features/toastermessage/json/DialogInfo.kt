package com.bralevo.middle.features.toastermessage.json

import com.google.gson.annotations.SerializedName

/**
 * A player dialog (toaster or pop-up message) as sent by the server in the dialog info JSON, e.g.
 * {"dialogId":"d1","messageId":"m1","message":"Hello","dialogData":{...}}.
 */
class DialogInfo(
        @SerializedName("dialogId")
        val dialogId: String = "",
        @SerializedName("messageId")
        val messageId: String? = null,
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("dialogData")
        val dialogData: DialogData? = null
) {
    /**
     * True when the dialog shows both an image and a text.
     */
    val hasImageAndMessage: Boolean
        get() = !dialogData?.imageUrl.isNullOrBlank() && !message.isNullOrBlank()

    override fun toString(): String = "DialogInfo(dialogId=$dialogId, messageId=$messageId)"
}
