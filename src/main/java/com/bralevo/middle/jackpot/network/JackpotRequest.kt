/*
 * Fetches jackpot data over HTTP. Subclasses supply the URL template and the parser. execute fills
 * the template's placeholders, or falls back to backupUrl, then runs a blocking call and parses
 * the body. The companion caches the comma-joined list of Skywind jackpot ids, which every request
 * shares.
 */
package com.bralevo.middle.jackpot.network

import android.text.TextUtils
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.jackpot.JackpotManager
import com.bralevo.unified.utils.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

abstract class JackpotRequest(
    protected val gamesRepository: GamesRepository,
    protected val repository: Repository,
    private val okHttpClient: OkHttpClient,
    private val currency: String,
    private val backupUrl: String = ""
) {

    abstract fun externalUrl(): String?

    @Throws(IOException::class)
    fun execute(): List<JackpotManager.JackpotInfo>? {
        val request = Request.Builder().url(configureUrl()).build()
        // This is a blocking call on the current thread, and an IOException from it reaches the
        // caller.
        val response = okHttpClient.newCall(request).execute()

        // use closes the response even if parsing throws. A missing body makes execute return
        // null.
        return response.use {
            response.body()?.let { responseBody ->
                createJackpotParser().parse(responseBody)
            }
        }
    }

    abstract fun createJackpotParser(): JackpotParser

    private fun replaceUrlPlaceholders(url: String): String {
        val licenseeEnvironmentConfig = repository.licenseeEnvironmentConfig
        val casinoName = licenseeEnvironmentConfig.casinoName
        // Matching is case-sensitive. For example, template "{casino}/{jackpotIds}/{currency}"
        // with casino "demo", ids "sw-a,sw-b" and currency "eur" becomes "demo/sw-a,sw-b/EUR".
        return url
            .replace("{casino}", casinoName, ignoreCase = false)
            .replace("{jackpotIds}", SkywindJackpotProvider.getSkywindJackpots(gamesRepository), ignoreCase = false)
            .replace("{currency}", currency.toUpperCase(), ignoreCase = false)
    }

    private fun configureUrl(): String {
        // A null or empty externalUrl selects backupUrl, which defaults to "".
        return if (!TextUtils.isEmpty(externalUrl())) {
            replaceUrlPlaceholders(externalUrl()!!)
        } else {
            backupUrl
        }
    }

    companion object SkywindJackpotProvider {
        private const val SKYWIND_JACKPOT_PREFIX = "sw-"

        /**
         * Null means not yet computed. Setting it back to null forces recomputation on the next
         * call.
         */
        var skywindJackpots: String? = null

        // Computed once from the game list and cached for all requests
        fun getSkywindJackpots(gamesRepository: GamesRepository): String {
            if (skywindJackpots == null) {
                Logger.d("Skywind jackpots calculate")
                // For example, ids ["sw-a", null, "ab-1", "sw-a", "sw-b"] give "sw-a,sw-b". An
                // empty result is cached as "", which is non-null and so is not recomputed.
                skywindJackpots = gamesRepository.getGames(true)
                    .mapNotNull { dashboardGame -> dashboardGame.jackpotId }
                    .filter { jackpot -> jackpot.startsWith(SKYWIND_JACKPOT_PREFIX) }
                    .distinct()
                    .joinToString(separator = ",")
            }
            Logger.d("Skywind jackpots value: $skywindJackpots")
            return skywindJackpots ?: ""
        }
    }
}
