/*
 * Decides whether an update is needed from the repository's error config. isLatestVersion()
 * reports false only when the config carries the unsupported-JSON-version error code and a
 * non-blank update link for this package. checkGooglePlayVersion() turns false into a force-update
 * exception handled by the inherited onErrorResumeNext. updateType() is always force, and
 * getUpdateUrl() returns the same package link.
 */
package com.bralevo.middle.update

import android.content.Context
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.config.DynamicErrorManager
import io.reactivex.Completable
import io.reactivex.Single

class ExternalJsonUpdateDelegate(middleLayer: MiddleLayer, context: Context): UpdateDelegate(middleLayer, context) {

    override fun checkGooglePlayVersion(): Completable {
        return isLatestVersion()
                .flatMap{
                    // True completes normally; false fails with the force-update exception, which
                    // goes to onErrorResumeNext along with any other error.
                    if (it) {
                        Single.just("")
                    } else {
                        Single.error(UpdateManager.GooglePlayForceUpdateAvailableException())
                    }
                }
                .toCompletable()
                .onErrorResumeNext(onErrorResumeNext)
    }

    override fun isLatestVersion(): Single<Boolean> {
        return Single.create { emitter ->
            val errorConfig = middleLayer.repository.getErrorConfig()
            val code = errorConfig?.code
            // A null config, a null code or any other code all count as up to date.
            if (code == null || code != DynamicErrorManager.Bet365ErrorCodes.JSON_UNSUPPORTED_VERSION_ERROR.errorCode) {
                emitter.onSuccess(true)
                return@create
            }
            // errorConfig is non-null here because its code matched; the links map is keyed by
            // package name.
            val updateLink = errorConfig.linksForUpdate?.get(context.packageName)
            if (updateLink.isNullOrBlank()) {
                emitter.onSuccess(true)
                return@create
            } else {
                emitter.onSuccess(false)
            }
        }
    }

    override fun updateType(): Single<Int> {
        // Always force, whatever the config contains.
        return Single.just(UpdateManager.UPDATE_TYPE_FORCE)
    }

    /**
     * The link is looked up by package name, so it is empty when no entry exists.
     */
    override fun getUpdateUrl(updateType: Int): Single<String?> {
        // A null error config also yields "".
        val linksForUpdate = middleLayer.repository.getErrorConfig()?.linksForUpdate
        return Single.just(linksForUpdate?.get(context.packageName) ?: "")

    }
}
