/*
 * Turns a JSON array of jackpot entries in an HTTP response body into JackpotManager.JackpotInfo
 * objects. parse reads the whole body as text and has Gson build SkywindJackpotInfo objects. Each
 * entry then maps to one JackpotInfo, in the same order.
 */
package com.bralevo.middle.jackpot.network.parser

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bralevo.middle.jackpot.JackpotManager
import com.bralevo.middle.jackpot.network.JackpotParser
import com.bralevo.middle.jackpot.network.data.SkywindJackpotInfo
import okhttp3.ResponseBody
import java.io.IOException

class SkywindJackpotParser : JackpotParser {

    @Throws(IOException::class)
    override fun parse(responseBody: ResponseBody): List<JackpotManager.JackpotInfo> {
        // string() reads the body to its end, so this body cannot be read again afterwards.
        val response = responseBody.string()
        val gson = Gson()
        // The anonymous TypeToken keeps the generic element type, so Gson builds
        // SkywindJackpotInfo items rather than plain maps.
        val token = object : TypeToken<List<SkywindJackpotInfo>>() {}.type
        return transformJackpotList(gson.fromJson<List<SkywindJackpotInfo>>(response, token))
    }

    private fun transformJackpotList(skywindJackpotList: List<SkywindJackpotInfo>): List<JackpotManager.JackpotInfo> {
        val jackpotList = arrayListOf<JackpotManager.JackpotInfo>()
        skywindJackpotList.forEach {
            jackpotList.add(map(it))
        }

        return jackpotList
    }

    // Uses the largest pool amount, scaled by 100, keyed by the number of pools
    private fun map(skywindJackpot: SkywindJackpotInfo): JackpotManager.JackpotInfo {
        val jackpotInfo = JackpotManager.JackpotInfo()

        // Example: amounts 12.5 and 30.25 give 30.25 * 100 = 3025.0, stored as 3025 under key 2.
        val maxJackpotValue: Float = skywindJackpot.pools.values.maxByOrNull { it.amount }?.amount!!.toFloat() * 100
        jackpotInfo.jackpotId = skywindJackpot.jackpotId
        jackpotInfo.values.put(skywindJackpot.pools.size, maxJackpotValue.toLong())
        return jackpotInfo
    }
}
