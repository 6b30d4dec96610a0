/*
 * Runs a message-list dialog on behalf of ToasterDialog. It builds the dialog and fills a
 * RecyclerView with the given messages through ToasterAdapter. It also turns user actions into a
 * deposit screen, a URL, a real-money game launch or a submitted dialog response. Calls must come
 * in lifecycle order: onCreate loads middleLayer and style, and onViewCreated creates the adapter
 * that onResume, showToaster and onDestroy use. onResume starts a one-second timer and, in
 * MultipleGamesActivity, a busy-state listener, both refreshing the adapter; onPause stops both
 * and tells the messages manager it paused.
 */
package com.bralevo.unified.dialogs.toaster

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import com.google.gson.Gson
import com.bralevo.casino.client.game.proxy.api.platform.IGameService
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.features.toastermessage.json.SubmitInfoJson
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.dialogs.MessageLifecycleListener
import com.bralevo.unified.commons.game.GameLauncher
import com.bralevo.unified.commons.webkit.DepositNavigator
import com.bralevo.unified.commons.webkit.ExternalPageNavigator
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.commons.webkit.params.HtcmdCommandParamsData
import com.bralevo.unified.multiple.MultipleGamesActivity

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * messages is read only once, in onViewCreated; later messages arrive through showToaster.
 */
class ToasterDelegate(private val toasterDialog: ToasterDialog, private val messages: ArrayList<String>) {

    /**
     * Set in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ToasterAdapter
    private var busyStateSubscription: Subscription? = null
    /**
     * Reassigned on every onResume, so onPause before any onResume throws because the property is
     * still uninitialised.
     */
    private lateinit var timerSubscription: Subscription
    private lateinit var middleLayer: MiddleLayer

    /**
     * Null until onCreate; onViewCreated force-unwraps it, so a missing "toaster:toaster_message"
     * style throws there.
     */
    private var style: Style? = null

    val activity: Activity?
        get() = toasterDialog.fragmentActivity
    val dialog: Dialog
        get() = toasterDialog.dialog

    /**
     * Null when the repository has no command params mapping.
     */
    val htcmdCommandParamsData: HtcmdCommandParamsData?
        get() {
            val repository = middleLayer.repository
            val commandParamsMapping = repository.commandParamsMapping
            return commandParamsMapping?.htcmdCommandParamsData
        }

    fun onCreate() {
        // Throws if activity is null or its application is not a LobbyApplication, since the cast
        // is to a non-null type.
        middleLayer = (activity?.application as LobbyApplication).middleLayer
        style = middleLayer.repository.commonStyles.getConfigStyle("toaster:toaster_message")
    }

    fun onCreateDialog(): Dialog {
        // Back presses go to the host activity instead of cancelling the dialog, so closing is
        // left to the activity's own handling.
        return object : Dialog(activity, R.style.Theme_AlertDialog) {
            override fun onBackPressed() {
                activity?.onBackPressed()
            }
        }
    }

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        // requestFeature must run before the dialog gets content, which is why it happens here
        // before the layout is returned.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.toaster_container, container, false)
    }

    fun onViewCreated(view: View) {
        adapter = ToasterAdapter(style!!,this)

        // Items swipe away left or right through adapter.deleteItem; dragging is off because
        // dragDirs defaults to 0 and onMove returns false.
        val callback = SwipeToDeleteCallback(adapter)
        val itemTouchHelper = ItemTouchHelper(callback)

        val mRecyclerView = view.findViewById<RecyclerView>(com.bralevo.middle.R.id.container)
        itemTouchHelper.attachToRecyclerView(mRecyclerView)
        mRecyclerView.addOnItemTouchListener(OnToasterTouchListener())
        // Reporting predictive animation support lets DefaultItemAnimator animate items moving in
        // and out.
        mRecyclerView.layoutManager = object : LinearLayoutManager(activity) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return true
            }
        }
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mRecyclerView.adapter = adapter
        // Messages are added one at a time in list order, so an empty list leaves the view empty.
        for (i in messages.indices) {
            adapter.addToaster(messages[i])
        }
    }

    /**
     * Each action reaches the activity only if it implements the matching interface; otherwise
     * nothing happens. The dialog is dismissed in every case, including action types not listed
     * here.
     */
    fun doAction(action: ToasterAction) {
        val currentActivity = activity
        if (action is OpenDeposit) {
            if (currentActivity is DepositNavigator) {
                (currentActivity as DepositNavigator).showDeposit()
            }
        } else if (action is OpenUrl) {
            if (currentActivity is ExternalPageNavigator) {
                (currentActivity as ExternalPageNavigator).openUrlInNativeWebView(ExternalPageParams(action.url), false)
            }
        } else if (action is OpenGame) {
            if (currentActivity is GameLauncher) {
                (currentActivity as GameLauncher).runGameForReal(action.gameCode, null)
            }
        }
        dismiss()
    }

    /**
     * Tells the messages manager the dialog is visible again, then reapplies the window setup on
     * each resume.
     */
    fun onResume() {
        (middleLayer.toasterMessagesManager as MessageLifecycleListener).onMessageResumed()
        setupWindow()

        val currentActivity = activity
        if (currentActivity is MultipleGamesActivity) {
            // busyObservable may be null, which leaves the subscription null; each emission
            // rebinds every visible item.
            busyStateSubscription = currentActivity.busyObservable?.subscribe { adapter.notifyDataSetChanged() }
        }

        // Ticks once a second on the main thread, and ticks are dropped if it falls behind. An
        // error is only printed and ends the timer until the next onResume.
        timerSubscription = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).onBackpressureDrop()
                .subscribe({ adapter.updateTimeToDisplay() }) { throwable -> throwable.printStackTrace() }
    }

    private fun setupWindow() {
        val window = dialog.window

        if (window != null) {
            window.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it, and
            // clearing the dim keeps that window fully visible.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            // On a 1080 px wide screen, 1080 × 0.97 = 1047.6, truncated to 1047 px.
            val size = (AndroidUtils.getScreenWidth() * 0.97).toInt()
            window.setLayout(size, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Each subscription is unsubscribed only if still active; busyStateSubscription stays null
     * outside MultipleGamesActivity, hence the null check.
     */
    fun onPause() {
        (middleLayer.toasterMessagesManager as MessageLifecycleListener).onMessagePaused()
        if (!timerSubscription.isUnsubscribed) {
            timerSubscription.unsubscribe()
        }
        if (busyStateSubscription != null && !busyStateSubscription!!.isUnsubscribed) {
            busyStateSubscription!!.unsubscribe()
        }
    }

    fun dismiss() {
        toasterDialog.dismiss()
    }

    fun showToaster(message: String) {
        adapter.addToaster(message)
    }

    /**
     * True for any activity that is not a MultipleGamesActivity, including a null activity.
     */
    val isGameNotBusy: Boolean
        get() {
            val currentActivity = activity
            return currentActivity !is MultipleGamesActivity || (currentActivity as MultipleGamesActivity).canShowDialog()
        }

    fun onDestroy() {
        // Needs onViewCreated to have run, since adapter is lateinit.
        adapter.destroy()
    }

    /**
     * Wraps dialogId and input in SubmitInfoJson and sends its Gson JSON to the game service; with
     * Gson defaults, null fields are left out of the JSON.
     */
    fun accept(dialogId: String?, input: String?) {
        val network = middleLayer.network
        val service = network.networkManager.getServiceImplementation(IGameService::class.java)
        val dialogSubmitJson = SubmitInfoJson()
        dialogSubmitJson.setDialogId(dialogId)
        dialogSubmitJson.setInput(input)

        service.dialogSubmit(Gson().toJson(dialogSubmitJson).toString())
    }

    class SwipeToDeleteCallback(val adapter: ToasterAdapter, dragDirs: Int = 0, swipeDirs: Int = ((ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT))) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
            // The position is passed to deleteItem unchanged, so the adapter receives whatever
            // adapterPosition reports.
            val position = viewHolder.adapterPosition
            adapter.deleteItem(position)
        }
    }

    private inner class OnToasterTouchListener : RecyclerView.OnItemTouchListener {
        // Forwards down, up and scroll events to the child under the pointer without intercepting them
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            var child: View? = null
            when (e.action) {
                MotionEvent.ACTION_SCROLL,
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_DOWN -> child = rv.findChildViewUnder(e.x, e.y)
            }
            child?.onTouchEvent(e)
            // Returning false means this listener never claims the gesture, so RecyclerView and
            // ItemTouchHelper still see swipes.
            return false
        }

        /**
         * Left empty because RecyclerView calls this only after onInterceptTouchEvent returns
         * true, which never happens here.
         */
        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }
    }
}
