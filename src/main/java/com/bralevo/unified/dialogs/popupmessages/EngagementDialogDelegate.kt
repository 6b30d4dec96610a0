/*
 * Parses a JSON popup-message description into a DialogInfo and drives the fragment's dialog
 * through lifecycle calls that the fragment forwards here. onCreate must run first, because it
 * sets dialogInfo and middleLayer, which all later steps read. onCreateView sizes the window and
 * inflates the layout, and onViewCreated fills in the message, image and buttons from the parsed
 * data. Every shown button shares one click listener, which reads the button model stored as the
 * view tag, runs its action (game, URL, cashier, shop or map page) and submits the button's input
 * to the game service before closing the fragment.
 */
package com.bralevo.unified.dialogs.popupmessages

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.MovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.bralevo.casino.client.game.proxy.api.platform.IGameService
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.features.toastermessage.json.DialogInfo
import com.bralevo.middle.features.toastermessage.json.SubmitInfoJson
import com.bralevo.middle.features.krise.KRiseHelper
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.game.GameLauncher
import com.bralevo.unified.commons.utils.rx.RxBridge
import com.bralevo.unified.commons.webkit.DepositNavigator
import com.bralevo.unified.commons.webkit.ExternalPageNavigator
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.dialogs.CustomMovementMethod
import com.bralevo.unified.dialogs.UrlClickListener
import com.bralevo.unified.utils.GlideImageProvider
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.StyleHelper

import java.util.LinkedList

class EngagementDialogDelegate(
    private val iEngagementDialogFragment: IEngagementDialogFragment,
    private val json: String
) {
    /**
     * Both getters read from the fragment on each access, so they always return the fragment's
     * current activity and dialog rather than a cached copy.
     */
    private val activity: Activity get() = iEngagementDialogFragment.fragmentActivity
    private val dialog: Dialog get() = iEngagementDialogFragment.dialog

    /**
     * Set only when the data contains a "cancel" button; it stays null otherwise.
     */
    private var cancelButton: Button? = null
    /**
     * Both lateinit fields are assigned in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialogInfo: DialogInfo
    private lateinit var middleLayer: MiddleLayer

    /**
     * The cast fails with ClassCastException if the host application is not a LobbyApplication.
     */
    fun onCreate(savedInstanceState: Bundle?) {
        val gson = Gson()
        this.dialogInfo = gson.fromJson(json, DialogInfo::class.java)
        val app = activity.application as LobbyApplication
        middleLayer = app.middleLayer
    }

    /**
     * Back presses are forwarded to the host activity instead of the dialog's default cancel
     * handling.
     */
    fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity, R.style.Theme_AlertDialog) {

            override fun onBackPressed() {
                activity.onBackPressed()
            }
        }
    }


    /**
     * These lifecycle hooks do no work, so the fragment can call them unconditionally.
     */
    fun onResume() {
    }


    fun onPause() {

    }

    fun onSaveInstanceState(outState: Bundle) {

    }

    fun onConfigurationChanged(newConfig: Configuration) {
    }

    /**
     * requestFeature has to run before the dialog's content is set, which is why it sits here
     * before the layout is returned; the width is fixed at 320dp converted to pixels.
     */
    fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        val params = dialog.window!!.attributes
        params.width = AndroidUtils.dpToPixels(activity, 320)
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        dialog.window!!.attributes = params
        return inflater.inflate(R.layout.popup_message_layout, container, false)
    }

    /**
     * Applies the same 320dp width and no-outside-cancel rule, and also sets FLAG_NOT_FOCUSABLE so
     * the window does not take input focus.
     */
    private fun adjustAppearance() {
        dialog.setCanceledOnTouchOutside(false)
        val params: WindowManager.LayoutParams = dialog.window!!.attributes
        params.width = AndroidUtils.dpToPixels(activity, 320)
        dialog.window!!.attributes = params
        dialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
    }

    /**
     * One of the two ViewStub layouts is inflated first, depending on hasImageAndMessage, before
     * the styling and view lookups that follow.
     */
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (dialogInfo.hasImageAndMessage) {
          view.findViewById<ViewStub>(R.id.image_and_text_content).inflate()
        } else {
            view.findViewById<ViewStub>(R.id.image_or_text_content).inflate()
        }
        applyViewStyle(view)
        // mTitle holds textView2, which receives the message body, not a title.
        val mTitle = view.findViewById<TextView>(R.id.textView2)
        view.findViewById<Button>(com.bralevo.middle.R.id.close).setOnClickListener(onClickListener)
        val message: String? = dialogInfo.message
        // The message holder is made visible only for a non-blank message; otherwise it keeps its
        // layout visibility.
        if (!message.isNullOrBlank()) {
            view.findViewById<View>(R.id.message_holder).visibility = View.VISIBLE
            mTitle.setText(Html.fromHtml(dialogInfo.message))
        }

        val imageUrl: String? = dialogInfo.dialogData?.imageUrl
        // The image view is shown and loaded only when the URL is non-blank; Glide loads it
        // without transformation.
        if (!imageUrl.isNullOrBlank()) {
            val imageView: ImageView = view.findViewById<ImageView>(R.id.imageView2)
            imageView.visibility = View.VISIBLE
            GlideImageProvider.ImageLoaderBuilder.forView(imageView)
                .doNotTransform(true)
                .path(Uri.parse(dialogInfo.dialogData?.imageUrl))
                .build()
        }
        // Links inside the message open in a non-fullscreen web view, and openUrl then dismisses
        // the dialog.
        val movementMethod: MovementMethod =
            CustomMovementMethod.Builder().withUrlClickListener(object : UrlClickListener {
                override fun onUrlClicked(address: String?) {
                    openUrl(address, false)
                }
            }).withHtcmdCommandParamsData(middleLayer.repository?.commandParamsMapping?.htcmdCommandParamsData)
                .build()
        mTitle.movementMethod = movementMethod

        // button2 to button4 are the actionable slots; the LinkedList copy serves as a queue, so
        // poll hands them out in layout order.
        val buttons = listOf<Button>(
            view.findViewById(R.id.button2),
            view.findViewById(R.id.button3),
            view.findViewById(R.id.button4)
        )
        val buttons1 = LinkedList<Button>(buttons)


        val buttonsNumber: Int = dialogInfo.dialogData?.buttons?.size ?: 0
        // Too many actionable buttons alongside a cancel button: drop the first actionable slot
        val isButtonsLimitExceeded =
            dialogInfo.dialogData?.buttons?.count { it.buttonType == "actionable" }
                ?: 0 >= MAX_BUTTONS && dialogInfo.dialogData?.buttons?.any {
                it.buttonType == "cancel"
            } ?: false
        // Example: three actionable buttons plus one cancel gives a count of 3 >= MAX_BUTTONS with
        // a cancel present, so button2 is dropped. The actionable buttons then take button3 and
        // button4, and the third one finds the queue empty.
        if (isButtonsLimitExceeded) {
            buttons1.poll()
        }
        // Data buttons are processed in their JSON order, so the earliest actionable entries get
        // the remaining slots.
        for (i in 0 until buttonsNumber) {

            val button = dialogInfo.dialogData?.buttons?.get(i)
            var currentButton: Button? = null
            when (button?.buttonType) {
                "cancel" -> {
                    // Cancel always uses the separate button1 view, with its own style entry.
                    cancelButton = view.findViewById<Button>(R.id.button1)
                    currentButton = cancelButton
                    currentButton?.text =  Html.fromHtml(button.buttonText)
                    StyleHelper.applyButtonStyle(
                        currentButton,
                        middleLayer.lobbyRepository.commonStyles.getConfigStyle(POPUP_MESSAGE_STYLE)
                            .getContentStyle("button:cancel_button")
                    )
                }
                "close" -> currentButton =
                    view.findViewById(com.bralevo.middle.R.id.close)
                "actionable" -> {
                    // When the queue is empty, continue skips the tag, visibility and listener
                    // below, so extra actionable buttons stay hidden.
                    if (buttons1.isEmpty()) {
                        continue
                    }
                    currentButton = buttons1.poll()
                    currentButton?.text = Html.fromHtml(button.buttonText)
                    StyleHelper.applyButtonStyle(
                        currentButton,
                        middleLayer.lobbyRepository.commonStyles.getConfigStyle(POPUP_MESSAGE_STYLE)
                            .getContentStyle("button:actionable_button")
                    )
                }
            }
            // The tag carries the data model so the shared listener can read its action and
            // buttonInput. Unknown button types leave currentButton null, and these lines then do
            // nothing.
            currentButton?.tag= button
            currentButton?.visibility = View.VISIBLE
            currentButton?.setOnClickListener(onClickListener)
        }
    }

    /**
     * Action types not matched below fall through to the final sendResponseAndDismiss call. For
     * game, URL and cashier actions, the helper dismisses first and that call then submits the
     * input.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener {
        val button: com.bralevo.middle.features.toastermessage.json.Button? =
            it.tag as com.bralevo.middle.features.toastermessage.json.Button?
        if (it.id != com.bralevo.middle.R.id.close) {
            when (button?.action?.type) {
                "com.pt.casino.platform.playermessage.DialogButtonActionOpenGame" -> {
                    openGame(button!!.action!!.gameCode!!)
                }
                "com.pt.casino.platform.playermessage.DialogButtonActionOpenUrl" -> {
                    // The iniframe flag is passed as openUrl's fullScreen argument.
                    val isBonusWheelGame = button!!.action!!.iniframe
                    openUrl(button.action!!.url, isBonusWheelGame)
                }
                "com.pt.casino.platform.playermessage.DialogButtonActionOpenCashier" -> {
                    openDeposit()
                }
                "com.pt.casino.platform.playermessage.DialogButtonActionOpenGameFeatureShop" -> {
                    // The "krise" URL is resolved asynchronously, rewritten to the shop page and
                    // opened fullscreen. On success an analytics event is sent and then the input
                    // is submitted.
                    RxBridge.create(
                        middleLayer.urls.getUrl(
                            "krise",
                            null
                        )
                    )
                        .map { url: String ->
                            KRiseHelper.toShopPage().replacePlaceholders(url)
                        }
                        .subscribe(
                            { url: String ->
                                openUrl(url, true)
                                middleLayer.analytics.sendEvent(
                                    Events.just("shop_opened")
                                        .withPlaceholder("{source}", "balance_pop_up")
                                )
                                sendResponseAndDismiss(button?.buttonInput)
                            }
                        ) { throwable: Throwable? -> Logger.e(throwable) }
                    return@OnClickListener
                }
                "com.pt.casino.platform.playermessage.DialogButtonActionOpenGameSuiteMap" -> {
                    // Same flow as the shop branch, using the map page; it sends the same event
                    // name and source.
                    RxBridge.create(
                        middleLayer.urls.getUrl(
                            "krise",
                            null
                        )
                    )
                        .map { url: String ->
                            KRiseHelper.toMapPage().replacePlaceholders(url)
                        }
                        .subscribe(
                            { url: String ->
                                openUrl(url, true)
                                middleLayer.analytics.sendEvent(
                                    Events.just("shop_opened")
                                        .withPlaceholder("{source}", "balance_pop_up")
                                )
                                sendResponseAndDismiss(button?.buttonInput)
                            }
                        ) { throwable: Throwable? -> Logger.e(throwable) }
                    return@OnClickListener
                }
            }
        }
        sendResponseAndDismiss(button?.buttonInput)
    }

    /**
     * All style keys come from the single POPUP_MESSAGE_STYLE config. The label style is applied
     * to textView2 as a label, and again as a view style only when it is non-null.
     */
    private fun applyViewStyle(view: View) {
        val popUpMessageContentStyles =
            middleLayer.lobbyRepository.commonStyles.getConfigStyle(POPUP_MESSAGE_STYLE)
        StyleHelper.applyButtonStyle(view.findViewById(com.bralevo.middle.R.id.close), popUpMessageContentStyles.getContentStyle("button:close_button"))
        StyleHelper.applyViewStyle(view.findViewById(R.id.message_holder), popUpMessageContentStyles.getContentStyle("view:text_area_background"))
        StyleHelper.applyViewStyle(view.findViewById(R.id.buttonsHolder), popUpMessageContentStyles.getContentStyle("view:buttons_bar_background"))
        StyleHelper.applyLabelStyle(view.findViewById(R.id.textView2), popUpMessageContentStyles.getContentStyle("label:popup_message"))
        popUpMessageContentStyles.getContentStyle("label:popup_message")?.let { contentStyle ->
            StyleHelper.applyViewStyle(view.findViewById(R.id.textView2) , contentStyle)
        }

    }

    /**
     * With null input nothing is sent and the dialog is just dismissed. Otherwise dialogId and the
     * input are serialized to JSON and submitted.
     */
    fun sendResponseAndDismiss(message: String?) {
        if (message != null) {
            val iGameService = middleLayer.network.networkManager
                .getServiceImplementation(IGameService::class.java)
            val json = Gson()
            val input = SubmitInfoJson()
            input.dialogId = dialogInfo.dialogId
            input.input = message
            val jsonString = json.toJson(input)
            iGameService.dialogSubmit(jsonString)
        }
        dismiss()
    }

    /**
     * If the activity is not a DepositNavigator, no cashier opens, but the dialog is still
     * dismissed.
     */
    fun openDeposit() {
        activity.let {
             if (it is DepositNavigator) {
                 it.showDeposit()
             }
        }
        dismiss()
    }

    /**
     * fullScreen=true gives link-load-only, swipe-to-close and no loader; false shows a loader in
     * a non-fullscreen view. A null URL or a non-navigator activity only dismisses.
     */
    fun openUrl(url: String?, fullScreen: Boolean) {
        activity.let {
            if (it is ExternalPageNavigator && url != null) {
                it.openUrlInNativeWebView(
                    ExternalPageParams(
                        url,
                        linkLoadOnly = fullScreen,
                        swipeToClose = fullScreen,
                        showLoader = !fullScreen,
                        fullScreen = fullScreen,
                    ), fullScreen
                )
            }
        }
        dismiss()
    }

    /**
     * The game code is passed with a null second argument, and only when the activity is a
     * GameLauncher.
     */
    fun openGame(gameCode: String) {
        activity.let {
            if (it is GameLauncher) {
                it.runGameForReal(gameCode, null)
            }
        }
        dismiss()
    }

    /**
     * Allowing state loss lets this run from async callbacks after the fragment's state has been
     * saved.
     */
    private fun dismiss() {
        iEngagementDialogFragment.dismissFragmentAllowingStateLoss()
    }

    companion object {
        val POPUP_MESSAGE_STYLE: String = "enhanced_message:popup_message"
        /**
         * Equals the number of actionable slots, button2 to button4.
         */
        val MAX_BUTTONS: Int = 3
    }
}
