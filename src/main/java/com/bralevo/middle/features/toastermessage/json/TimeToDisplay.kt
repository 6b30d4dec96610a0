package com.bralevo.middle.features.toastermessage.json

import com.google.gson.annotations.SerializedName

/**
 * How long a toaster stays, e.g. {"value":30,"timeUnit":"SECONDS"}. timeUnit is the name of a
 * java.util.concurrent.TimeUnit constant; a value of 0 keeps the toaster until it is closed.
 */
class TimeToDisplay(
        @SerializedName("value")
        var value: Int? = null,
        @SerializedName("timeUnit")
        val timeUnit: String? = null
)
