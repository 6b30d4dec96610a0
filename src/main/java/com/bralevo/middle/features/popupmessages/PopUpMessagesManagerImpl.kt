/*
 * Receives player dialog notifications from the network, validates each dialog's JSON, and then
 * does one of three things: shows it through CommonDialogs on the stored activity, queues it, or
 * reports a submit failure through IGameService. subscribe registers handlers for dialog and close
 * notifications, and registers them again whenever the network emits a resubscribe event while
 * enabled. onResume stores the activity, sets canShow and handles one queued message. onPause
 * clears canShow. The queue is emptied on logout and pruned when a close notification matches a
 * queued dialog id, and setEnabled gates the lifecycle, resubscription and pending-message paths.
 */
package com.bralevo.middle.features.popupmessages

import android.app.Activity
import com.google.gson.Gson
import com.bralevo.casino.client.game.proxy.api.platform.IGameService
import com.bralevo.casino.gateway.game.messages.common.PlayerDialogNotification
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.features.toastermessage.json.DialogInfo
import com.bralevo.middle.network.Network
import com.bralevo.middle.userservice.UserService
import com.bralevo.ums.gateway.authentication.messages.UMSGW_NotifyActionClosedNotification
import com.bralevo.unified.commons.IMSEngagementMessagesListener
import com.bralevo.unified.commons.IMSEngagementMessagesManager
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.utils.Logger
import com.bralevo.utils.Utils
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentLinkedQueue

class PopUpMessagesManagerImpl(
    private val network: Network,
    private val commonDialogs: CommonDialogs,
    userService: UserService,
    private val gamesRepository: GamesRepository
) : IMSEngagementMessagesManager {
    private var subscription: Disposable? = null
    private var reSubscription: Disposable? = null
    private var closeDialogSubscription: Disposable? = null

    /**
     * Written by onResume and onPause, and read by canShowDialog from io-scheduler work started in
     * processPendingMessages.
     */
    @Volatile
    private var canShow = false
    private var activity: Activity? = null
    private var enabled = false

    /**
     * Holds dialogs that could not be shown yet; it is touched from notification callbacks, the io
     * scheduler and the user-state callback.
     */
    private val pendingMessage = ConcurrentLinkedQueue<PlayerDialogNotification>()

    init {
        // On logout, queued dialogs are dropped so they are not shown once a user is logged in
        // again.
        userService.userStateObservable.subscribe { userState: UserState ->
            if (!userState.isLoggedIn) {
                pendingMessage.clear()
            }
        }
    }

    override fun subscribe() {
        if (network.networkManager != null) {
            // Disposes the earlier resubscribe listener so repeated subscribe calls do not stack
            // listeners.
            if (reSubscription != null && !reSubscription!!.isDisposed) {
                reSubscription!!.dispose()
            }
            reSubscription = network.reSubscribeEventObservable.subscribe { _: String ->
                if (enabled) {
                    subscribeOnPopupMessage()
                }
            }
            subscribeOnPopupMessage()
        }
    }

    private fun subscribeOnPopupMessage() {
        // Disposing first makes each resubscription replace the two handlers instead of adding
        // duplicates.
        dispose()

        subscription = network.networkManager.registerEventHandler(
            PlayerDialogNotification::class.java
        )
            .subscribe { responseMessage: PlayerDialogNotification ->
                Logger.d("PlayerToasterDialogNotification received: $responseMessage")
                // While the activity reports a launched game, incoming dialogs are dropped, not
                // queued.
                if (!skipMessage()) {
                    processMessage(responseMessage)
                }
            }

        closeDialogSubscription = network.networkManager.registerEventHandler(
            UMSGW_NotifyActionClosedNotification::class.java
        )
            .subscribe { responseMessage: UMSGW_NotifyActionClosedNotification ->
                Logger.d("UMSGW_NotifyActionClosedNotification received: $responseMessage")
                // Closes the visible dialog and also removes any queued copy, so a dialog that was
                // already closed is not shown later.
                closePopupDialog(responseMessage)
                removeMessageFromPending(responseMessage)
            }
    }

    override fun onResume(activity: Activity) {
        if (enabled) {
            Logger.d("onResume")
            this.activity = activity
            canShow = true
            processPendingMessages()
        }
    }

    private fun closePopupDialog(responseMessage: UMSGW_NotifyActionClosedNotification) {
        activity?.let { commonDialogs.closePopupMessage(it, responseMessage.data.actionId) }
    }

    private fun removeMessageFromPending(responseMessage: UMSGW_NotifyActionClosedNotification) {
        val iterator: MutableIterator<PlayerDialogNotification> = pendingMessage.iterator()
        while (iterator.hasNext()) {
            val dialogId =
                Gson().fromJson(
                    iterator.next().data.dialigInfoJson,
                    DialogInfo::class.java
                ).dialogId
            if (dialogId == responseMessage.data.actionId) {
                iterator.remove()
            }
        }
    }

    /**
     * The game code is inserted into the array unquoted; processMessage always passes an empty
     * string, giving "unsupportedGameCodes": [].
     */
    private fun sendError(dialogId: String, gameCode: String) {
        val json =
            "{\"_type\": \"com.pt.casino.platform.playermessage.PlayerDialogSubmitFailureRequest\"," +
                    "\"dialogId\": \"$dialogId\"," +
                    "\"unsupportedGameCodes\": [$gameCode]," +
                    "\"unsupportedCashierPages\": []}"
        Logger.d("sendError")
        val iGameService = network.networkManager.getServiceImplementation(IGameService::class.java)
        iGameService.dialogSubmitFailure(json)
    }

    override fun processPendingMessages() {
        if (enabled) {
            Logger.d("processPendingMessage")
            // Runs the check on the io scheduler, and each call handles at most one queued
            // message, so a later onResume or call is needed to drain the rest.
            Completable
                .defer {
                    if (!pendingMessage.isEmpty()) {
                        if (canShowDialog()) {
                            val message = pendingMessage.poll()
                            processMessage(message)
                        }
                    }
                    Completable.complete()
                }
                .subscribeOn(Schedulers.io())
                .subscribe()
        }
    }

    private fun processMessage(responseMessage: PlayerDialogNotification) {
        Logger.d("processMessage $responseMessage")
        val json = responseMessage.data.dialigInfoJson
        val dialogInfo: DialogInfo
        var hasWrongLinksOrBurgerItems = false
        var dialogId = ""
        val gameCode = ""
        try {
            dialogInfo = Gson().fromJson(json, DialogInfo::class.java)
            dialogId = dialogInfo.dialogId
            val dialogData = dialogInfo.dialogData
            if (dialogData != null && dialogData.buttons != null) {
                for (buttonInfo in dialogData.buttons) {
                    // Only open-game and open-URL buttons are checked; cashier, suite-map and
                    // feature-shop actions pass as they are, and unknown types are ignored.
                    when (buttonInfo.action?.type) {
                        "com.pt.casino.platform.playermessage.DialogButtonActionOpenGame" -> {
                            // A button that opens a game missing from the repository marks the
                            // dialog invalid and stops the button scan.
                            if (gamesRepository.getGame(buttonInfo.action?.gameCode) == null) {
                                hasWrongLinksOrBurgerItems = true
                                break
                            }
                        }

                        "com.pt.casino.platform.playermessage.DialogButtonActionOpenCashier" -> {
                        }

                        "com.pt.casino.platform.playermessage.DialogButtonActionOpenUrl" -> {
                            val url = buttonInfo.action?.url
                            if (url.isNullOrBlank()) {
                                hasWrongLinksOrBurgerItems = true
                                break
                            }
                        }

                        "com.pt.casino.platform.playermessage.DialogButtonActionOpenGameSuiteMap" -> {
                        }

                        "com.pt.casino.platform.playermessage.DialogButtonActionOpenGameFeatureShop" -> {
                        }
                    }
                }
            }

            if (!hasWrongLinksOrBurgerItems) {
                // The dialog is invalid when it has a non-blank image URL that Utils reports as
                // not accessible, or when both the image URL and the message are blank. For
                // example, a blank imageUrl with message "Hi" passes, while a blank imageUrl with
                // a blank message fails.
                hasWrongLinksOrBurgerItems = dialogInfo.dialogData?.imageUrl?.isNotBlank() ==
                        true && !Utils.isUrlAccessible(dialogInfo.dialogData?.imageUrl)
                        || (dialogInfo.dialogData?.imageUrl.isNullOrBlank() && dialogInfo.message.isNullOrBlank())
            }

        } catch (e: Exception) {
            // A malformed JSON or any exception during validation drops the message without
            // sending a failure report.
            e.printStackTrace()
            return
        }

        if (hasWrongLinksOrBurgerItems) {
            sendError(dialogId, gameCode)
            return
        }

        // showImmediately bypasses the canShow and listener checks. In that branch nothing is
        // shown and nothing is queued when no activity is stored.
        if (dialogInfo.dialogData?.showImmediately == true || canShowDialog()) {
            activity?.runOnUiThread {
                commonDialogs.showPopupMessage(
                    activity,
                    responseMessage.data.dialigInfoJson,
                    dialogInfo.dialogId
                )
            }
        } else {
            // Queued messages are handled again from processPendingMessages, normally after
            // onResume.
            pendingMessage.add(responseMessage)
        }
    }

    override fun onPause() {
        // The activity reference survives ordinary pauses and is cleared only when the activity is
        // finishing or changing configuration.
        if (activity?.isFinishing == true || activity?.isChangingConfigurations == true) {
            activity = null
        }
        if (enabled) {
            canShow = false
            Logger.d("onPause")
        }
    }

    /**
     * Requires canShow; an activity that does not implement the listener interface counts as
     * allowing the dialog.
     */
    private fun canShowDialog(): Boolean {
        if (canShow) {
            val listener =
                activity as? IMSEngagementMessagesListener
                    ?: return true
            return listener.canShowDialog()
        }
        return false
    }

    /**
     * Without a listener activity, messages are never skipped.
     */
    private fun skipMessage(): Boolean {
        val listener =
            activity as? IMSEngagementMessagesListener
                ?: return false
        return listener.isGpasGameLaunched
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        // Only the two notification handlers are disposed here. The resubscribe listener stays
        // registered but does nothing while disabled, because of the enabled check in subscribe.
        if (!enabled && subscription != null) {
            subscription!!.dispose()
        }
        if (!enabled && closeDialogSubscription != null) {
            closeDialogSubscription!!.dispose()
        }
    }

    private fun dispose() {
        if (subscription != null && !subscription!!.isDisposed) {
            subscription!!.dispose()
        }
        if (closeDialogSubscription != null && !closeDialogSubscription!!.isDisposed) {
            closeDialogSubscription!!.dispose()
        }
    }

    companion object {
        private val TAG = PopUpMessagesManagerImpl::class.java.simpleName
    }
}
