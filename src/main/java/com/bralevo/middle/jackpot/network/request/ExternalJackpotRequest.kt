/*
 * Sets up JackpotRequest to fetch from the licensee environment's jackpotUrl and to parse
 * responses with JackpotXmlParser. Unlike SkywindJackpotRequest, it also hands a backup URL to the
 * base class.
 */
package com.bralevo.middle.jackpot.network.request

import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.jackpot.network.JackpotRequest
import com.bralevo.middle.jackpot.network.parser.JackpotXmlParser
import okhttp3.OkHttpClient

class ExternalJackpotRequest(
    gamesRepository: GamesRepository,
    repository: Repository,
    okHttpClient: OkHttpClient,
    currency: String,
    backupUrl: String
) : JackpotRequest(gamesRepository, repository, okHttpClient, currency, backupUrl) {

    /**
     * The URL is read from the repository's config on each call and is not cached here.
     */
    override fun externalUrl(): String {
        return repository.licenseeEnvironmentConfig.jackpotUrl
    }

    override fun createJackpotParser(): JackpotXmlParser {
        return JackpotXmlParser()
    }
}
