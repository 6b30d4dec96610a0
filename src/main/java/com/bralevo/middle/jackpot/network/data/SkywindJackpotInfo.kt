/*
 * Describes one jackpot entry in the JSON array that SkywindJackpotParser reads, with its id, its
 * type and its pools keyed by string.
 */
package com.bralevo.middle.jackpot.network.data

import com.google.gson.annotations.SerializedName

data class SkywindJackpotInfo(
    @SerializedName("jackpotId")
    val jackpotId: String,
    @SerializedName("jackpotType")
    val jackpotType: String,
    @SerializedName("pools")
    val pools: HashMap<String, JackpotValue>
)
