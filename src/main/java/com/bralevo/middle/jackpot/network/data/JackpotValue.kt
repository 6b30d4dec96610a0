/*
 * Holds one jackpot pool's amount, read from JSON by Gson.
 */
package com.bralevo.middle.jackpot.network.data

import com.google.gson.annotations.SerializedName

data class JackpotValue(
    @SerializedName("amount")
    val amount: Double
)
