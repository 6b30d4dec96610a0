/*
 * Shows a debug dialog whose buttons inject canned gateway messages into the app or open the
 * update screen. Each message button parses a hard-coded JSON string with Gson into a message
 * class. It then hands the result to the event manager reached through the LobbyApplication middle
 * layer and dismisses the dialog. The two update buttons start UpdateActivity with an is_force
 * flag and leave the dialog open. The companion's show adds a new instance under TAG.
 */
package com.bralevo.unified.debug

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.gson.Gson
import com.bralevo.casino.gateway.game.messages.WaitingMessagesResponse
import com.bralevo.casino.gateway.game.messages.common.PlayerDialogNotification
import com.bralevo.casino.gateway.game.messages.common.PlayerToasterDialogNotification
import com.bralevo.gateway.api.messages.NoMoreConnectionsNotification
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.newgamemenu.GameMenuDialogKotlin
import com.bralevo.unified.update.UpdateActivity

class DebugWindow : DialogFragment() {

    companion object {
        // Resolves to the simple name of the companion object's class
        val TAG: String = DebugWindow.javaClass.simpleName

        /**
         * Creates a fresh instance on each call, so calling it twice adds two dialogs under the
         * same tag.
         */
        fun show(fragmentManager: FragmentManager) {
            DebugWindow().show(fragmentManager, TAG)
        }

        /**
         * Looks up the fragment under TAG in the framework fragment manager; if none is found or
         * it is not a GameMenuDialogKotlin, the safe cast yields null and nothing is dismissed.
         */
        fun hide(fm: android.app.FragmentManager) {
            val dialogFragment = fm.findFragmentByTag(TAG) as? GameMenuDialogKotlin
            dialogFragment?.dismissAllowingStateLoss()
        }
    }

    /**
     * Inflates without attaching to container, because the fragment machinery adds the returned
     * view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.debug_window, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needs the fragment attached to an activity whose application is a LobbyApplication;
        // otherwise this non-null cast throws before any button is wired.
        val middleLayer = ((activity?.application) as LobbyApplication).middleLayer

        view.findViewById<Button>(R.id.no_more_connection).setOnClickListener {
            // Dispatches a new notification instance with no parsed payload, so listeners on the
            // connector's event manager receive it directly.
            middleLayer.network.networkManager.connector.eventManager.dispatchEvent(NoMoreConnectionsNotification())
            // The state-loss variant dismisses even after the host has saved its state, where
            // plain dismiss would throw.
            dismissAllowingStateLoss()
        }

        view.findViewById<Button>(R.id.waiting_message).setOnClickListener {
            // Holds one waiting toaster message whose toasterInfoJson is itself an escaped JSON
            // string, so its quotes are escaped twice in this literal.
            val message = "{\"data\":{\"waitingAlerts\":[],\"waitingDialogMessages\":[],\"waitingDialogs\":[],\"waitingLogins\":[],\"waitingToasterMessages\":[{\"toasterInfoJson\":\"{\\\"_type\\\":\\\"com.pt.casino.platform.playermessage.PlayerDialogNotification\\\",\\\"dialogData\\\":{\\\"timeToDisplay\\\":{\\\"value\\\":30,\\\"timeUnit\\\":\\\"SECONDS\\\"},\\\"dialogAsButtonInput\\\":\\\"toaster_clicked\\\",\\\"displayBehavior\\\":\\\"immediate\\\",\\\"_type\\\":\\\"com.pt.casino.platform.playermessage.ToasterDialogData\\\",\\\"closeButtonInput\\\":\\\"toaster_closed\\\"},\\\"message\\\":\\\"BonusTest3\\\",\\\"dialogId\\\":\\\"uN1I0GYQLL+OSB8I19qOBw\\\"}\"}]},\"ID\":48301,\"umid\":53}"
            // A malformed literal makes fromJson throw inside the click handler.
            val response = Gson().fromJson(message, WaitingMessagesResponse::class.java)
            middleLayer.network.networkManager.connector.eventManager.dispatchEvent(response)
            dismissAllowingStateLoss()
        }

        view.findViewById<Button>(R.id.blocked_games_dialog).setOnClickListener {

        }

        view.findViewById<Button>(R.id.toaster_message).setOnClickListener {
            // Unlike the toaster inside the waiting-messages payload, this one carries an image, a
            // game-launch action on tap and a display behavior tied to game rounds and autoplay.
            val message = "{\"data\":{\"dialogInfoJson\":\"{\\\"feature\\\":\\\"engagement\\\",\\\"_type\\\":\\\"com.pt.casino.platform.playermessage.PlayerDialogNotification\\\",\\\"dialogData\\\":{\\\"timeToDisplay\\\":{\\\"value\\\":10,\\\"timeUnit\\\":\\\"SECONDS\\\"},\\\"dialogAsButtonInput\\\":\\\"launch_game\\\",\\\"displayBehavior\\\":\\\"afterGameRoundAndAutoplay\\\",\\\"imageUrl\\\":\\\"https://portal.example/library/Messaging/JLGPASToaster.png\\\",\\\"_type\\\":\\\"com.pt.casino.platform.playermessage.ToasterDialogData\\\",\\\"closeButtonInput\\\":\\\"Close\\\",\\\"dialogAsButtonAction\\\":{\\\"_type\\\":\\\"com.pt.casino.platform.playermessage.DialogButtonActionOpenGame\\\",\\\"gameCode\\\":\\\"anwild\\\"}},\\\"messageId\\\":\\\"Native Toaster GPAS Cross-launch (Native Game)\\\",\\\"message\\\":\\\"Toaster message with launch Anaconda Wild game\\\",\\\"dialogId\\\":\\\"DHb+8KHcI5ePTd+BJLVd6A\\\"}\"},\"ID\":47868,\"umid\":172}"
            val response = Gson().fromJson(message, PlayerToasterDialogNotification::class.java)
            middleLayer.network.networkManager.connector.eventManager.dispatchEvent(response)
            dismissAllowingStateLoss()
        }

        // The two update buttons differ only in the is_force extra, and neither of them dismisses
        // this dialog.
        view.findViewById<Button>(R.id.force_update).setOnClickListener {
            val intent = Intent(context, UpdateActivity::class.java)
            intent.putExtra("is_force", true)
            startActivity(intent)
        }

        // Same as above, but with is_force set to false.
        view.findViewById<Button>(R.id.optional_update).setOnClickListener {
            val intent = Intent(context, UpdateActivity::class.java)
            intent.putExtra("is_force", false)
            startActivity(intent)
        }

        view.findViewById<Button>(R.id.engagement_dialog).setOnClickListener {
            // Parsed as PlayerDialogNotification; the data object holds two escaped dialog
            // payloads with an image and a button list, and only the first adds a cancel-type
            // button.
            val message = "{\"data\":{\"dialigInfoJson\":\"{\\\"feature\\\":\\\"engagement\\\",\\\"_type\\\":\\\"com.pt.casino.platform.playermessage.PlayerDialogNotification\\\",\\\"dialogData\\\":{\\\"buttons\\\":[{\\\"buttonInput\\\":\\\"86899169-bb06-4a0d-9be3-c0a77020d24a\\\",\\\"buttonText\\\":\\\"launch game\\\",\\\"buttonType\\\":\\\"actionable\\\",\\\"action\\\":{\\\"_type\\\":\\\"com.pt.casino.platform.playermessage.DialogButtonActionOpenGame\\\",\\\"gameCode\\\":\\\"bib\\\"}},{\\\"buttonInput\\\":\\\"26ea0980-d216-429d-a197-d91ef77d7025\\\",\\\"buttonText\\\":\\\"info\\\",\\\"buttonType\\\":\\\"actionable\\\",\\\"action\\\":{\\\"_type\\\":\\\"com.pt.casino.platform.playermessage.DialogButtonActionOpenUrl\\\",\\\"url\\\":\\\"https://youtu.be/4VBc_3QHorE\\\"}},{\\\"buttonInput\\\":\\\"9030c9de-acb6-46ab-9174-305251b81a6d\\\",\\\"buttonText\\\":\\\"close\\\",\\\"buttonType\\\":\\\"close\\\"}, {\\\"buttonInput\\\":\\\"9030c9de-acb6-46ab-9174-305251b81a6d\\\",\\\"buttonText\\\":\\\"No Thanks\\\",\\\"buttonType\\\":\\\"cancel\\\"}],\\\"imageUrl\\\":\\\"http://cdn.example/nativeclient/Age-of-the-Gods_1280x531.jpg\\\",\\\"_type\\\":\\\"com.pt.casino.platform.playermessage.CustomImageAndButtonsDialogData\\\"},\\\"messageId\\\":\\\"engagement_dialogs_test_message\\\",\\\"message\\\":\\\"Test text message\\\",\\\"dialogId\\\":\\\"6jJKjK5WwbBdRNGYsE1x3A\\\"}\",\"dialogInfoJson\":\"{\\\"feature\\\":\\\"engagement\\\",\\\"_type\\\":\\\"com.pt.casino.platform.playermessage.PlayerDialogNotification\\\",\\\"dialogData\\\":{\\\"buttons\\\":[{\\\"buttonInput\\\":\\\"86899169-bb06-4a0d-9be3-c0a77020d24a\\\",\\\"buttonText\\\":\\\"launch game\\\",\\\"buttonType\\\":\\\"actionable\\\",\\\"action\\\":{\\\"_type\\\":\\\"com.pt.casino.platform.playermessage.DialogButtonActionOpenGame\\\",\\\"gameCode\\\":\\\"zeus\\\"}},{\\\"buttonInput\\\":\\\"26ea0980-d216-429d-a197-d91ef77d7025\\\",\\\"buttonText\\\":\\\"info\\\",\\\"buttonType\\\":\\\"actionable\\\",\\\"action\\\":{\\\"_type\\\":\\\"com.pt.casino.platform.playermessage.DialogButtonActionOpenUrl\\\",\\\"url\\\":\\\"https://youtu.be/4VBc_3QHorE\\\"}},{\\\"buttonInput\\\":\\\"9030c9de-acb6-46ab-9174-305251b81a6d\\\",\\\"buttonText\\\":\\\"close\\\",\\\"buttonType\\\":\\\"close\\\"}],\\\"imageUrl\\\":\\\"http://news.example/live/wp-content/uploads/2016/06/Age-of-the-Gods_1280x531.jpg\\\",\\\"_type\\\":\\\"com.pt.casino.platform.playermessage.CustomImageAndButtonsDialogData\\\"},\\\"messageId\\\":\\\"engagement_dialogs_test_message\\\",\\\"message\\\":\\\"Test text message\\\",\\\"dialogId\\\":\\\"6jJKjK5WwbBdRNGYsE1x3A\\\"}\"},\"ID\":47867,\"umid\":84}"
            val response = Gson().fromJson(message, PlayerDialogNotification::class.java)
            middleLayer.network.networkManager.connector.eventManager.dispatchEvent(response)
            dismissAllowingStateLoss()
        }
    }
}
