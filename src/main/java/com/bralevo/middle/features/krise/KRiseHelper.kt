/*
 * Fills bracketed placeholders such as [mode] or [subpage] in game-suite URLs from shared state,
 * and handles JSON messages from the game-suite client. All state sits in the companion object as
 * static-like fields, so every caller shares one page, mode and sound value. toMapPage, toShopPage
 * and withSound return the companion so they can be chained before replacePlaceholders, which
 * reads whatever those calls last set. getKRisePendingGames sends a pending-features request, then
 * turns the first reply into a KriseGames or NoBrokenGames result.
 */
package com.bralevo.middle.features.krise

import com.bralevo.casino.client.game.proxy.api.platform.IGameService
import com.bralevo.casino.gateway.game.messages.common.GameSuitePendingFeaturesResponse
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.network.Network
import com.bralevo.middle.userservice.BrokenGamesInfo
import com.bralevo.middle.userservice.KriseGames
import com.bralevo.middle.userservice.NoBrokenGames
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.utils.Logger
import io.reactivex.Maybe
import io.reactivex.subjects.Subject
import org.json.JSONObject
import rx.functions.Action1
import java.util.concurrent.TimeUnit

class KRiseHelper {

    companion object {

        val modeReal = "real"
        val modeFun = "fun"


        val kriseType = "krise"
        /**
         * Built once on first use; these three keys are filled in every replacePlaceholders call.
         */
        private val defaultPlaceholders : Map<String, String> by lazy {
            hashMapOf(
                    "clientType" to "casino",
                    "clientPlatform" to "mobile",
                    "gamesuite" to "kingdoms_rise"
            )
        }

        private val languagePlaceholder = "language"
        private val pagePlaceholder = "subpage"
        private val modePlaceholder = "mode"
        private val soundPlaceholder = "soundmuted"

        val map = "gamesuitemap"
        val shop = "featureshop"

        /**
         * Read from I18N once, on first access, so a later locale change is not reflected here.
         */
        private val language: String? by lazy {
            I18N.get().currentLocale
        }

        /**
         * Stays null until setUserStateSubject gets its first emission; while null, the [mode]
         * placeholder is not filled and is later stripped.
         */
        var mode: String? = null
        var lastVisitedPage: String? = null
        private var page: String? = null
        private var sound: Boolean? = null

        fun toMapPage() = apply {
            page = map
            lastVisitedPage = page
        }

        fun toShopPage() = apply {
            page = shop
            lastVisitedPage = page
        }

        /**
         * Each emitted UserState overwrites mode, so the latest login state wins.
         */
        fun setUserStateSubject(subject: Subject<UserState>) {
            subject.subscribe {
                mode = if (it.isLoggedIn) modeReal else modeFun
            }
        }

        /**
         * Matching is case-insensitive, and any placeholder still unfilled is removed together
         * with its name= prefix, and its leading & if there is one. For example, with mode null,
         * "a?mode=[mode]&x=[foo]" first loses "&x=[foo]" and then "mode=[mode]", leaving "a?". A
         * string with no bracket token is returned unchanged.
         */
        fun replacePlaceholders(string: String): String =
            if (string.contains("[A-Za-z =]*\\[[A-Za-z ]*\\]".toRegex())) {
                //кусок подмены плешхолдера
                var string = string
                defaultPlaceholders.keys.forEach { key ->
                    string = string.replace("[$key]", defaultPlaceholders[key]!!, true)
                }

                language?.let {
                    string = string.replace("[$languagePlaceholder]", it, true)
                }


                page?.let {
                    string = string.replace("[$pagePlaceholder]", it, true)
                }

                mode?.let {
                    string = string.replace("[$modePlaceholder]", it, true)
                }

                sound?.let {
                    string = string.replace("[$soundPlaceholder]", it.toString(), true)
                }

                //кусок удаления не нужных плейсхолдеров
                string = string.replace("\\&[A-Za-z =]*\\[[A-Za-z ]*\\]".toRegex(), "")
                string.replace("[A-Za-z =]*\\[[A-Za-z ]*\\]".toRegex(), "")

            } else string



        /**
         * Only sends the request; the reply is not handled in this method.
         */
        fun makeBalanceRequest(network: Network) {
            network.networkManager.getServiceImplementation(IGameService::class.java).playerGameSuitInfo()
        }
        /**
         * Resolves to NoBrokenGames if nothing arrives within 10 seconds, or if the reply cannot
         * be parsed.
         */
        fun getKRisePendingGames(middleLayer: IMiddleLayer) : Maybe<BrokenGamesInfo> {
            val network = middleLayer.network
            network.networkManager.getServiceImplementation(IGameService::class.java).gameSuitePendingFeatures()
            // The handler is registered after the request is sent, and doFinally clears it once
            // the first element or an error ends the stream.
            return network.networkManager.registerEventHandler(GameSuitePendingFeaturesResponse::class.java)
                    .map {
                        val result = JSONObject(it.data.pendingFeaturesJson)
                        var list = arrayListOf<LobbyGameInfo>()
                        // A missing or empty pendingFeatures array yields an empty list; each
                        // gameCode is looked up in gamesRepository in array order.
                        if ((result.has("pendingFeatures")) && (result.getJSONArray("pendingFeatures").length() > 0)) {
                            var i = result.getJSONArray("pendingFeatures").length()
                            for (i in 0 until i) {
                                val code = result.getJSONArray("pendingFeatures").getJSONObject(i).getString("gameCode")
                                list.add(middleLayer.gamesRepository.getLobbyGame(code))
                            }
                        }
                        list
                    }
                    .timeout(10, TimeUnit.SECONDS)
                    .onErrorReturn { arrayListOf() }
                    .firstElement()
                    .doFinally { network.networkManager.clearMessageHandlers(GameSuitePendingFeaturesResponse::class.java) }
                    .map {
                        if (it.isNotEmpty()) {
                            // Only the first pending game is reported; for
                            // [{"gameCode":"a"},{"gameCode":"b"}] the result is KriseGames with
                            // the id of game a.
                            val id = it[0].id!!
                            KriseGames(id)
                        } else {
                            NoBrokenGames
                        }
                    }

        }

        fun withSound(enable: Boolean) = apply {
            sound = enable
        }


        /**
         * Builds the reply to GetClientOptionsRequest, using the sound flag set by withSound.
         */
        fun makeClientOptionsResponse(): String {
            val response = JSONObject()
            response.put("_type", "com.pt.casino.client.integration.gamesuite.options.GetClientOptionsResponse")
            response.put("sound", JSONObject())
            // If withSound was never called, sound is null, and org.json drops the muted key
            // instead of writing false.
            response.getJSONObject("sound").put("muted", sound)
            response.getJSONObject("sound").put("soundLevel", 100)
            return response.toString()
        }

    }

    /**
     * Subclasses supply how replies are sent, how a game is opened and how the suite closes; call
     * only does the JSON dispatch.
     */
    abstract class RequestConsumer: Action1<String> {
        override fun call(t: String?) {
            Logger.d(t)
            // The literal "undefined" is skipped; any other text must be a JSON object, and
            // messages without _type are ignored.
            if (!t.equals("undefined")) {
                val obj = JSONObject(t)
                if (obj.has("_type")) {
                    val type= obj.get("_type")
                    var response: String? = null
                    // Only the options request produces a reply; close and open notifications just
                    // call the subclass hooks, and unknown types do nothing.
                    when (type) {
                        "com.pt.casino.client.integration.gamesuite.options.GetClientOptionsRequest" -> response = makeClientOptionsResponse()
                        "com.pt.casino.client.integration.gamesuite.CloseGameSuiteClientNotification" -> {
                            close()
                        }
                        "com.pt.casino.client.integration.gamesuite.OpenGameNotification" -> {
                            val gameId = JSONObject(t).getString("gameCode")
                            openGame(gameId)

                        }
                    }
                    Logger.d(response)
                    if (response != null) {
                        makeRequest(response)
                    }
                }
            }
        }

        abstract fun makeRequest(request: String)
        abstract fun openGame(gameId: String)
        abstract fun close()
    }
}
