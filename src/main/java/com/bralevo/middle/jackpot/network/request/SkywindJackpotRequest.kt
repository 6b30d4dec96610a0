/*
 * Sets up JackpotRequest to fetch from the licensee environment's skywindJackpotUrl and to parse
 * responses with SkywindJackpotParser. No backup URL is passed to the base class.
 */
package com.bralevo.middle.jackpot.network.request

import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.jackpot.network.JackpotRequest
import com.bralevo.middle.jackpot.network.parser.SkywindJackpotParser
import okhttp3.OkHttpClient

class SkywindJackpotRequest(
    gamesRepository: GamesRepository,
    repository: Repository,
    okHttpClient: OkHttpClient,
    currency: String
) : JackpotRequest(gamesRepository, repository, okHttpClient, currency) {

    /**
     * Declared nullable, so anything using externalUrl must handle a missing URL.
     */
    override fun externalUrl(): String? {
        return repository.licenseeEnvironmentConfig.skywindJackpotUrl
    }

    override fun createJackpotParser(): SkywindJackpotParser {
        return SkywindJackpotParser()
    }
}
