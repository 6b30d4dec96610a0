/*
 * Reads the repository's error config when the returned stream is subscribed. A recognised code
 * opens an error screen through the lobby, passing the update link stored for this app's package
 * name, and then fails the stream.
 */
package com.bralevo.middle.model.config

import android.content.Context

import com.bralevo.middle.Lobby
import com.bralevo.middle.data.Repository

import io.reactivex.Completable

class DynamicErrorManager(
        val context: Context,
        val repository: Repository,
        val lobby: Lobby
) {
    /**
     * The stream completes when there is no config or its code is unknown. For example, code 2
     * matches no entry and completes, while code 6 shows the screen and then emits
     * ExternalJsonException.
     */
    fun handleErrors(): Completable =
            Completable.defer {
                val error = repository.errorConfig
                val code = Bet365ErrorCodes.forCode(error?.code)
                if (code == null) Completable.complete()
                else {
                    lobby.showJsonErrorActivity(context, code, getApkUrlFromJson())
                    Completable.error(ExternalJsonException())
                }
            }

    // Empty string only when there is no error config or no update links; a missing package entry yields null.
    private fun getApkUrlFromJson() = repository.errorConfig?.linksForUpdate.let { links ->
        if (links != null) links[context.packageName] else ""
    }

    enum class Bet365ErrorCodes constructor(val errorCode: Int) {
        JSON_VALIDATION_ERROR(1),
        JSON_SYSTEM_ERROR(3),
        JSON_UNSUPPORTED_VERSION_ERROR(6),
        JSON_COUNTRY_REQUEST_ERROR(99);

        companion object {
            /**
             * A null code or an unmatched value returns null, which handleErrors treats as no
             * error.
             */
            @JvmStatic
            fun forCode(code: Int?) = values().find { code != null && it.errorCode == code }
        }
    }

    class ExternalJsonException : Exception()
}
