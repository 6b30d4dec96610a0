/*
 * Drives the in-game overlay menu: it binds the top and bottom bar views once in init, fills them
 * from the lobby and the component provider, and then keeps them current as balance, play mode,
 * visibility and regulation events arrive. The clock widget and the regulations panel are created
 * only when config and real-mode conditions allow, so most methods that touch them tolerate null.
 * Game-mode changes arrive through an RxJava 2 subscription and the server time offset through an
 * RxJava 1 subscription, and onActivityDestroy releases both. Menu button clicks and enable-state
 * changes fan out to registered GameMenuListener instances. EventBus registration happens only
 * once a regulations panel exists, so registerBusEventHandler has an effect only after init or
 * onUserLoggedIn has created one.
 */
package com.bralevo.gameplatform.overlay.view.game

import android.content.Context
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bralevo.gameplatform.GameLaunchMode
import com.bralevo.gameplatform.Lobby
import com.bralevo.gameplatform.NCGamePlatform
import com.bralevo.gameplatform.R
import com.bralevo.gameplatform.component.ComponentProvider
import com.bralevo.gameplatform.event.regulation.SpainPanelVisibilityEvent
import com.bralevo.gameplatform.event.regulation.UpdateSpainRegulationsEvent
import com.bralevo.gameplatform.event.regulation.UpdateTimeSpainRegulationsEvent
import com.bralevo.gameplatform.overlay.view.AbstractView
import com.bralevo.nativeclient.utils.ViewUtils
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.localization.I18N

import de.greenrobot.event.EventBus

import io.reactivex.disposables.Disposable

import rx.Subscription

/**
 * childFragmentManager is used here to host the net-loss cool-down panel when the time-and-loss
 * panel is not shown.
 */
class GameMenuView constructor(val childFragmentManager: FragmentManager,
                               view: View, context: Context,
                               private val componentProvider: ComponentProvider)
    : AbstractView(view, context) {

    /**
     * Listeners are notified in insertion order, and add does not check for duplicates, so a
     * listener added twice is called twice.
     */
    private val listeners = ArrayList<GameMenuListener>()
    private val lobby: Lobby
    private val coinsImage: ImageView

    private val balanceTextView: TextView

    private val playForFunLabel: TextView
    private val logo: ImageView
    private val gameCodeLabel: View

    private val gameCodeTextView: TextView
    private val respGamingLabel: View
    private val respGamingImage: View

    private val menuButtonContainer: View

    private val menuButton: View

    private val bottomBar: View

    private val versionLabel: TextView
    private val textViewUserName: TextView
    private val userNameContainer: View

    private val topLayout: LinearLayout

    /**
     * Mirrors the menu button's enabled state; setEnabled notifies listeners on every call, even
     * when the value does not change.
     */
    private var isEnabled: Boolean = true

    /**
     * Stays null until setClockWidget first finds the clock both enabled and allowed; after that
     * the same widget is only shown or hidden.
     */
    private var topClockWidget: IClockWidget? = null

    /**
     * Taken from the clock widget, so it exists only after setupClockWidget has run.
     */
    private var topUserName: TextView? = null

    private var serverTimeOffsetSubscription: Subscription? = null

    private var regulationsPanel: IGameRegulationsPanel? = null

    /**
     * Extra top margin pushed onto the menu button container by configureTopLayout; it stays 0
     * until a regulations panel is created.
     */
    private var regulationsPanelHeight: Int = 0

    private var gameModeSubscription: Disposable? = null

    /**
     * Read from game config only inside setupClockWidget, so it stays false if the clock widget is
     * never set up, which hides the user name in both bars.
     */
    private var showUserName: Boolean = false

    fun isEnabled() = isEnabled

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
        menuButton.isEnabled = enabled
        menuButtonContainer.isEnabled = enabled
        fireGameMenuStateChanged(enabled)
    }

    /**
     * Disables the clicked view and re-enables it 300 ms later, so taps inside that window are
     * ignored while listeners are still notified once.
     */
    private val menuButtonListener: (View) -> Unit = {
        it.isEnabled = false
        it.postDelayed({ it.isEnabled = true }, 300) //prevent "multiple clicks" issue
        fireMenuButtonPressed()
    }

    /**
     * Every view must be bound before the setup calls below, because they dereference these
     * fields.
     */
    init {
        lobby = NCGamePlatform.get().lobby
        coinsImage = findViewById(R.id.coinsImage) as ImageView
        balanceTextView = findViewById(R.id.balance) as TextView
        playForFunLabel = findViewById(R.id.playingForFunLabel) as TextView
        logo = (findViewById(R.id.bralevoLogo) as ImageView)
        gameCodeLabel = findViewById(R.id.gameCodeLabel)
        gameCodeTextView = findViewById(R.id.gameCodee) as TextView
        respGamingLabel = findViewById(R.id.responsibleGamingLabel)
        respGamingImage = findViewById(R.id.responsibleGamingImage)
        menuButtonContainer = findViewById(R.id.menuButtonContainer)
        menuButton = findViewById(R.id.menuButton)
        bottomBar = findViewById(R.id.bottomBar)

        if (context.resources.getBoolean(R.bool.is_logo_in_game_visible)) {
            logo.setImageResource(R.drawable.default_icon)
        }

        // The !! makes construction fail fast with a NullPointerException if the layout lacks any
        // of these three views.
        versionLabel = (findViewById(ID_VERSION_LABEL) as TextView?)!!
        textViewUserName = (findViewById(R.id.userName) as TextView?)!!
        val textViewUserNameLabel = (findViewById(R.id.userNameLabel) as TextView?)!!
        userNameContainer = findViewById(R.id.userNameContainer)
        topLayout = findViewById(R.id.top_layout) as LinearLayout


        // Uses the current mode here; later mode changes reach setClockWidget through
        // subscribeOnGameModeChange.
        setClockWidget(lobby.userGameService.isRealMode)
        setVersion()
        // The bottom bar always starts in play-for-fun mode with the good-balance icon until
        // setBalance or setPlayingMode changes it.
        setBottomBarMode(BOTTOM_BAR_MODE_PLAY_FOR_FUN)
        setBalanceType(BALANCE_TYPE_GOOD)
        initListeners()
        initCheatsView()
        initRegulationsView()
        subscribeOnGameModeChange()

        textViewUserNameLabel.text = I18N.get("GAMEUI_BOTTOM_BAR_USERNAME_TITLE")
    }

    /**
     * Does nothing when the lobby clock is disabled. If the regulation allows the clock, the first
     * call builds the widget and later calls just show it; if not allowed, an existing widget is
     * hidden, but only when it reports itself enabled.
     */
    private fun setClockWidget(isRealMode: Boolean) {
        if (lobby.isClockEnable()) {
            if (componentProvider.regulation.canShowClockWidget(isRealMode)) {
                if (topClockWidget == null) {
                    setupClockWidget()
                } else {
                    setClockVisibility(true)
                }
            } else {
                topClockWidget?.let {
                    if (it.isClockWidgetEnable) {
                        setClockVisibility(false)
                    }
                }
            }
        }
    }

    /**
     * Precondition: topClockWidget is non-null, which both callers guarantee before calling.
     */
    private fun setClockVisibility(visible: Boolean) {
        topClockWidget!!.showClockWidgetEnable(visible)
        topClockWidget!!.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * With isFullDataFormat true the widget gets "yyyy-MM-dd HH:mm:ss", otherwise "HH:mm". Showing
     * local time sets a prefix and skips the server offset entirely; otherwise
     * checkServerTimeOption decides the offset.
     */
    private fun setupClockWidget() {
        val context = context
        val res = context.resources

        val isFullDataFormat = res.getBoolean(R.bool.isFullDataFormat)
        val dateFormat = if (isFullDataFormat) "yyyy-MM-dd HH:mm:ss" else "HH:mm"

        topClockWidget = lobby.getClockWidget(context)
        topClockWidget!!.showClockWidgetEnable(lobby.isClockEnable())
        (findViewById(R.id.clock_widget_container) as FrameLayout).addView(topClockWidget!!.view)
        topUserName = topClockWidget!!.topUserName
        topUserName!!.visibility = View.GONE
        topClockWidget!!.setDateFormat(dateFormat)
        showUserName = lobby.gameConfig.showUserName()

        // The session timer is shown only when it is enabled and the user plays in real mode.
        topClockWidget!!.showTimer(lobby.isSessionTimerEnabled() && lobby.userGameService.isRealMode)
        topClockWidget!!.setTimerFormat(lobby.getDateFormat())

        topClockWidget!!.showClock(lobby.isInGameClockEnabled())

        if (lobby.gameConfig.isShowLocalTime) {
            topClockWidget!!.setPrefix(I18N.get("GAMEUI_TOP_BAR_LOCAL_TIME_PREFIX"))
        } else {
            checkServerTimeOption()
        }
    }

    /**
     * Each emitted boolean is the real-mode flag, and it re-runs the whole show/create/hide
     * decision for the clock.
     */
    private fun subscribeOnGameModeChange() {
        gameModeSubscription = lobby.userGameService.gameModeObservable().subscribe {
            setClockWidget(it)
        }
    }

    override fun onActivityStart() {
        super.onActivityStart()
        startUpdateTime()
    }

    override fun onActivityStop() {
        super.onActivityStop()
        stopUpdateTime()
    }

    /**
     * The margin depends on regulationsPanelHeight, which only means something once the panel
     * exists.
     */
    override fun onActivityConfigurationChanged() {
        super.onActivityConfigurationChanged()
        if (regulationsPanel != null) {
            configureTopLayout()
        }
    }

    /**
     * The state checks skip subscriptions that were never created or are already released.
     */
    override fun onActivityDestroy() {
        if (serverTimeOffsetSubscription?.isUnsubscribed == false) {
            serverTimeOffsetSubscription?.unsubscribe()
        }
        if (gameModeSubscription?.isDisposed == false) {
           gameModeSubscription?.dispose()
        }
    }

    fun addOnGameMenuStateChangeListener(listener: GameMenuListener) {
        listeners.add(listener)
    }

    fun removeOnGameMenuStateChangeListener(listener: GameMenuListener) {
        listeners.remove(listener)
    }

    /**
     * The balance is divided by 100 for display, so 1050 shows as 10.5 formatted by the lobby.
     * Values of 1000 or less (10.00) switch to the alert icon. Work is posted to the layout's
     * queue, so the views are updated on the UI thread.
     */
    fun setBalance(balance: Long) {
        layout.post {
            balanceTextView.text = lobby.formatMoney(balance / 100.0)
            val balanceType = if (balance <= MIN_NON_ALERT_BALANCE) BALANCE_TYPE_ALERT else BALANCE_TYPE_GOOD
            setBalanceType(balanceType)
        }
    }

    /**
     * Fun mode resets the balance to DEFAULT_BALANCE, 100000, which displays as 1000.0. The user
     * name container is visible only when config allows it and the launch mode is REAL_MODE.
     */
    fun setPlayingMode(real: Boolean) {
        if (!real) {
            playForFunLabel.text = I18N.get("GAMEUI_BOTTOM_BAR_PLAYING_FOR_FUN")
            setBalance(DEFAULT_BALANCE)
        } else {
            playForFunLabel.text = I18N.get("GAMEUI_BOTTOM_BAR_PLAYING_FOR_REAL")
        }

        if (!showUserName) {
            userNameContainer.visibility = View.GONE
        } else {
            userNameContainer.visibility = if (GameLaunchMode.REAL_MODE == lobby.getGameLaunchMode()) View.VISIBLE else View.GONE
            textViewUserName.text = lobby.userName
        }
    }

    /**
     * INVISIBLE keeps the container's space in the layout, so surrounding views do not shift.
     */
    fun setMenuButtonVisibility(visible: Boolean) {
        menuButtonContainer.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Has an effect only when a regulations panel exists; the clock follows the flag directly,
     * while the panel stays GONE for table games.
     */
    fun setRegulationsPanelVisibility(visible: Boolean) {
        regulationsPanel?.let {
            topClockWidget?.setVisibility(if (visible) View.VISIBLE else View.GONE)
            it.setVisibility(if (visible && !componentProvider.gameConfig.settings.isTableGame) View.VISIBLE else View.GONE)
        }
    }

    /**
     * When the bottom bar is hidden in real mode, the user name moves to the clock widget's top
     * label so it stays on screen.
     */
    fun setBottomBarVisibility(visible: Boolean) {
        bottomBar.visibility = if (visible) View.VISIBLE else View.INVISIBLE

        topUserName?.let {

            if (GameLaunchMode.REAL_MODE == lobby.gameLaunchMode && !visible && showUserName) {
                it.visibility = View.VISIBLE
                it.text = lobby.userName
            } else {
                it.visibility = View.GONE
            }
        }
    }


    fun checkServerTimeOption() {
        setServerTimeEnabled(lobby.isServerTimeEnabled)
    }

    /**
     * The offset comes from the lobby only when a server time setting exists, the mode is real and
     * enabled is true; every other path, including a failed offset request, sets the offset to 0.
     */
    fun setServerTimeEnabled(enabled: Boolean) {
        topClockWidget?.setSessionTimerState(GameLaunchMode.REAL_MODE == lobby.getGameLaunchMode(), lobby.getSessionStartTime())

        if (lobby.hasServerTimeSetting() && GameLaunchMode.REAL_MODE == lobby.getGameLaunchMode()) {
            if (enabled) {
                serverTimeOffsetSubscription = lobby.getServerTimeOffset()
                        .subscribe({ timeOffset ->
                            topClockWidget?.setTimeOffset(timeOffset!!)
                        }, {
                            topClockWidget?.setTimeOffset(0)
                        })
            } else {
                topClockWidget?.setTimeOffset(0)
            }
        } else {
            topClockWidget?.setTimeOffset(0)
        }
    }

    /**
     * Re-evaluates the regulation conditions, which depend on the launch mode and the regulation
     * record, after login.
     */
    fun onUserLoggedIn() {
        initRegulationsView()
    }

    /**
     * Registering only with a panel present means the onEvent handlers below never run without
     * one.
     */
    fun registerBusEventHandler(bus: EventBus) {
        if (regulationsPanel != null) {
            bus.register(this)
        }
    }

    fun unregisterBusEventHandler(bus: EventBus) {
        if (regulationsPanel != null) {
            bus.unregister(this)
        }
    }

    /**
     * EventBus calls these onEvent methods by reflection, which is why they are marked unused.
     */
    @Suppress("unused")
    fun onEvent(event: SpainPanelVisibilityEvent) {
        regulationsPanel?.setVisibility(if (event.isVisible && !componentProvider.gameConfig.settings.isTableGame) View.VISIBLE else View.GONE)
    }

    @Suppress("unused")
    fun onEvent(event: UpdateSpainRegulationsEvent) {
        regulationsPanel?.let {
            it.updateLimitDifference(event.wins - event.bets)
            it.updateTimeLimit(event.time)
            it.updateBets(event.bets)
            it.updateWins(event.wins)
        }
    }

    @Suppress("unused")
    fun onEvent(event: UpdateTimeSpainRegulationsEvent) {
        regulationsPanel?.updateTimeLimit(event.time)
    }

    /**
     * The time-and-loss panel takes priority over the net-loss cool-down panel; both require real
     * mode, and only the panel branch also excludes table games.
     */
    private fun initRegulationsView() {
        val regulationsStubView = findViewById(R.id.regulations_view_stub) as FrameLayout

        if (componentProvider.regulation.record.isTimeAndLossEnabled &&
                !componentProvider.gameConfig.settings.isTableGame &&
                GameLaunchMode.REAL_MODE == lobby.getGameLaunchMode()) {
            regulationsPanel = lobby.getGameRegulationsPanel(context)
            regulationsPanel!!.setCurrency(componentProvider.regulation.currencySign)
            regulationsStubView.addView(regulationsPanel!!.view)
            regulationsPanelHeight = context.resources.getDimensionPixelSize(R.dimen.game_top_panel_height)
            configureTopLayout()
        } else if (componentProvider.regulation.record.isNetLossCoolDownEnabled &&
                GameLaunchMode.REAL_MODE == lobby.getGameLaunchMode()) {
            lobby.showNetLossCoolDownPanel(R.id.regulations_view_stub, childFragmentManager)
        }
    }

    /**
     * The cheats view replaces the ViewStub in place and is wired to the same core and network
     * managers as the rest of the overlay.
     */
    private fun initCheatsView() {
        if (lobby.isCheatsEnabled(context)) {
            val stub = findViewById(R.id.cheats_view_stub) as ViewStub
            val cheatsView = CheatsView(context)
            cheatsView.setCoreManager(componentProvider.coreManager)
            cheatsView.setNetworkManager(componentProvider.networkManager)
            ViewUtils.replaceView(stub, cheatsView)
        }
    }

    private fun initListeners() {
        menuButtonContainer.setOnClickListener(menuButtonListener)
    }

    /**
     * The menu button's top margin becomes the top layout's margin plus the panel height; for
     * example, 8 px plus 48 px gives 56 px.
     */
    private fun configureTopLayout() {
        val layoutParams = topLayout.layoutParams as ViewGroup.MarginLayoutParams
        val topLayoutMarginTop = layoutParams.topMargin
        val layoutParams1 = menuButtonContainer.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams1.topMargin = topLayoutMarginTop + regulationsPanelHeight
    }

    /**
     * The clock widget's show and hide calls follow activity start and stop, so the time display
     * is active only while the activity is started.
     */
    private fun startUpdateTime() {
        topClockWidget?.show()
    }

    private fun stopUpdateTime() {
        topClockWidget?.hide()
    }

    /**
     * If showVersionName is false, neither the text nor the visibility is touched, and the label
     * keeps its layout defaults.
     */
    private fun setVersion() {
        if (AndroidUtils.getResourceBooleanById(context, R.bool.showVersionName)) {
            versionLabel.text = lobby.getVersionLabel(context)
            if (AndroidUtils.getResourceBooleanById(context, R.bool.showVersionAppGameMenu)) {
                versionLabel.visibility = View.VISIBLE
            } else {
                versionLabel.visibility = View.GONE
            }
        }
    }

    /**
     * Any value other than BALANCE_TYPE_GOOD shows the alert icon.
     */
    private fun setBalanceType(balanceType: Int) {
        val goodBalance = balanceType == BALANCE_TYPE_GOOD
        coinsImage.setImageResource(
                if (goodBalance) R.drawable.coins
                else R.drawable.alert)
    }

    /**
     * Unknown modes throw. Play-for-fun hides the game code and responsible-gaming views and shows
     * the fun label; the logo collapses to width 0 unless the showLogoBottomBar flag is set and
     * the mode is play-for-fun.
     */
    private fun setBottomBarMode(mode: Int) {
        if (mode != BOTTOM_BAR_MODE_PLAY_FOR_FUN && mode != BOTTOM_BAR_MODE_RESP_GAMING)
            throw IllegalArgumentException("Incorect Bottom Bar mode")

        val playForFunMode = mode == BOTTOM_BAR_MODE_PLAY_FOR_FUN
        gameCodeTextView.visibility = if (playForFunMode) View.GONE else View.VISIBLE
        gameCodeLabel.visibility = if (playForFunMode) View.GONE else View.VISIBLE

        respGamingImage.visibility = if (playForFunMode) View.GONE else View.VISIBLE
        respGamingLabel.visibility = if (playForFunMode) View.GONE else View.VISIBLE

        playForFunLabel.visibility = if (playForFunMode) View.VISIBLE else View.GONE

        if (!AndroidUtils.getResourceBooleanById(context, R.bool.showLogoBottomBar)
                || !playForFunMode) {
            logo.layoutParams.width = 0
        }
    }

    private fun fireMenuButtonPressed() {
        for (listener in listeners) {
            listener.menuButtonPressed()
        }
    }

    private fun fireGameMenuStateChanged(enabled: Boolean) {
        for (listener in listeners) {
            listener.gameMenuStateChanged(enabled)
        }
    }

    /**
     * Callbacks for menu button presses and for the enabled state changes made through setEnabled.
     */
    interface GameMenuListener {
        fun menuButtonPressed()
        fun gameMenuStateChanged(enabled: Boolean)
    }

    /**
     * MIN_NON_ALERT_BALANCE and DEFAULT_BALANCE use the same unit as setBalance, 100 per displayed
     * unit.
     */
    companion object {
        private val BALANCE_TYPE_GOOD = 0
        private var BALANCE_TYPE_ALERT = 1
        private val BOTTOM_BAR_MODE_PLAY_FOR_FUN = 0
        private var BOTTOM_BAR_MODE_RESP_GAMING = 1
        private val ID_VERSION_LABEL = R.id.gameMenuVersionLabel
        private var MIN_NON_ALERT_BALANCE: Long = 1000
        private var DEFAULT_BALANCE: Long = 100000
    }
}
