/*
 * Contract for turning a jackpot response body into a list of jackpot entries; I/O or XML errors
 * propagate.
 */
package com.bralevo.middle.jackpot.network

import com.bralevo.middle.jackpot.JackpotManager
import okhttp3.ResponseBody
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

interface JackpotParser {
    @Throws(IOException::class, XmlPullParserException::class)
    fun parse(responseBody: ResponseBody): List<JackpotManager.JackpotInfo>
}
