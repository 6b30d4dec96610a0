/*
 * Hosts one native game inside an activity by stacking two child fragments, a Core2GameFragment
 * engine and a GameUiFragment overlay, and routes lobby, dialog, regulation and analytics events
 * between them and the host activity. The host activity must implement GameWrapper: onCreate
 * derives the lobby from it, and onViewCreated adds the children and pulls the window,
 * waiting-message, login-popup and tour managers from that lobby. onStart then builds the bonus
 * helper and busy listener, which need the engine fragment as ComponentProvider, so onResume and
 * onPause rely on that order. Children are looked up by tag on every access rather than cached.
 * Load completion chains the engine's loading stream, its main-scene signal and, for locked games,
 * an unlock signal.
 */
package com.bralevo.gameplatform

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralevo.gameplatform.component.ComponentProvider
import com.bralevo.gameplatform.context.GameContext
import com.bralevo.gameplatform.context.GameUiState
import com.bralevo.gameplatform.fragments.Core2GameFragment
import com.bralevo.gameplatform.nativeui.GameUiFragment
import com.bralevo.gameplatform.platform.BigGamePlatform
import com.bralevo.gameplatform.platform.Platform
import com.bralevo.gameplatform.regulations.common.RegulationAction
import com.bralevo.gameplatform.regulations.common.RegulationCallback
import com.bralevo.gameplatform.regulations.feature.bonus.BonusMessageHelper
import com.bralevo.gameplatform.regulations.type.it.ItalianRegulation
import com.bralevo.middle.userservice.LoginState
import com.bralevo.nativeclient.analytics.GameAnalytics
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.IWindowSessionManager
import com.bralevo.unified.commons.LoginPopupsManager
import com.bralevo.unified.commons.WaitingMessagesManager
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.game.GameContract
import com.bralevo.unified.commons.game.GameTour
import com.bralevo.unified.commons.game.GameWrapper
import com.bralevo.unified.commons.game.LaunchGameParams
import rx.Completable
import rx.Observable
import rx.Subscription
import rx.functions.Action0
import rx.subjects.PublishSubject

class NativeGameFragment : Fragment(), GameContract.View, GameUiFragment.Callback, GameStateController, GameFragmentWrapper {

    /**
     * Only its completion matters: alert request 27 with button 103 completes it, and
     * gameLoadedCompletable waits for that after loading when the game is locked.
     */
    private val gameUnlockedSubject = PublishSubject.create<Boolean>()
    /**
     * Numeric slot id read from the arguments under ID and handed back to gameWrapper in
     * finishGame, onGameLoaded and onGameStateChanged; it stays 0 when there are no arguments.
     */
    private var gameId: Int = 0
    private var gameLayout: ViewGroup? = null
    private lateinit var gamePlatform: Platform
    private lateinit var bonusMessageHelper: BonusMessageHelper
    private lateinit var windowSessionManager: IWindowSessionManager
    private lateinit var waitingMessagesManager: WaitingMessagesManager
    private var loginPopupsManager: LoginPopupsManager? = null
    private lateinit var gameTour: GameTour
    private lateinit var gamePreferences: GamePreferences
    private lateinit var lobby: Lobby
    /**
     * Set when doOnGameLoaded starts and used as the start of the game_launching_time analytics
     * event.
     */
    private var startEventTime: Long = 0
    private lateinit var gameBusyListener: GameBusyListener
    /**
     * Last value from onResize; while false, onResume mutes sound whatever the lobby setting.
     */
    private var isFullScreen = true

    /**
     * Resolved by tag on each access and cast to a non-null type, so it throws if read before
     * onViewCreated has added the engine fragment.
     */
    private val gameFragment: IGameFragment
        get() = childFragmentManager.findFragmentByTag("Core2GameFragment") as IGameFragment

    /**
     * Same tag lookup as gameFragment, valid only once onViewCreated has added the UI fragment.
     */
    private val gameUiFragment: GameUiFragment
        get() = childFragmentManager.findFragmentByTag("GameUiFragment") as GameUiFragment

    /**
     * Created in onCreate and released in onDestroy, so it lives across view recreation.
     */
    private lateinit var userStateSubscription: Subscription

    /**
     * Replaced on every onStart and unsubscribed in onStop, so a pending load callback never
     * outlives the started state.
     */
    private var gameLoadedSubscription: Subscription? = null

    override fun isGpasGame(): Boolean
        = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any other lifecycle step, since every later method reads lobby;
        // gameWrapper casts the activity, so the host must implement GameWrapper.
        lobby = GamesLobbyInterfaceWrapper(gameWrapper.lobby) as Lobby

        // On each login event that is LoggedIn while launching in real mode, the engine is told
        // through its messenger, but only if the game context is not busy; otherwise the event is
        // dropped.
        userStateSubscription = lobby.loginEventObservable
                .map { loginEvent -> loginEvent.loginState }
                .subscribe { loginState -> if (loginState === LoginState.LoggedIn && GameLaunchMode.REAL_MODE == lobby.gameLaunchMode) {
                    val gameContext = getPrimaryComponentProvider().gameContext
                    if (!gameContext.isBusy) {
                        getPrimaryComponentProvider().messenger.request("{\"classifier\":\"ICasinoLoggedInRequest\", \"loggedIn\": true}", null)
                    }
                } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_native_game, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gameLayout = view.findViewById(R.id.game_container) as ViewGroup
        val fragmentManager = childFragmentManager
        // After recreation the fragment manager restores the UI fragment, so it is reused; a new
        // one is created only on first launch, because the platform below needs this exact
        // instance.
        var uiFragment = fragmentManager.findFragmentByTag("GameUiFragment") as GameUiFragment?
        if (uiFragment == null) {
            uiFragment = GameUiFragment()
        }
        gamePlatform = BigGamePlatform(activity, uiFragment)
        gamePreferences = NCGamePlatform.get().gamePreferences
        // The flag is written into the same arguments bundle before it is handed to
        // Core2GameFragment.newInstance below.
        arguments?.let {
            gameId = it.getInt(ID)
            it.putBoolean("should_handle_orientation", true)
        }
        // On first creation the engine goes into game_container before the UI fragment; on
        // recreation the restored engine only receives the freshly built platform.
        var fragment: Fragment? = fragmentManager.findFragmentByTag("Core2GameFragment")
        if (fragment == null) {
            fragment = Core2GameFragment.newInstance(getArguments())
            val gameFragment = fragment as IGameFragment
            gameFragment.setPlatform(gamePlatform)
            fragmentManager
                    .beginTransaction()
                    .add(R.id.game_container, fragment, "Core2GameFragment")
                    .commit()
            // Runs the add at once so the tag lookups in gameFragment and gameUiFragment succeed
            // in onStart.
            fragmentManager.executePendingTransactions()
            fragmentManager
                    .beginTransaction()
                    .add(R.id.ui_fragment_container, uiFragment, "GameUiFragment")
                    .commit()
            fragmentManager.executePendingTransactions()
        } else {
            val gameFragment = fragment as IGameFragment
            gameFragment.setPlatform(gamePlatform)
            fragmentManager.executePendingTransactions()
        }
        windowSessionManager = lobby.windowSessionManager
        waitingMessagesManager = lobby.waitingMessagesManager
        loginPopupsManager = lobby.loginPopupManager
        gameTour = lobby.gameTour
        // Tour callbacks go to the UI fragment; onGameStart gets the string game id from the
        // arguments, which may be null.
        gameTour.setCallback(uiFragment)
        gameTour.onGameStart(arguments?.getString(GAME_ID))
    }

    override fun onStart() {
        super.onStart()

        // Built here rather than in onViewCreated's callers because both need
        // getPrimaryComponentProvider, which requires the engine fragment to be attached.
        bonusMessageHelper = BonusMessageHelper(activity as AppCompatActivity, windowSessionManager, getPrimaryComponentProvider())
        gameBusyListener = GameBusyListener(lobby, getPrimaryComponentProvider())
        gameUiFragment.onGameFragmentChanged()
        // Restarts launch timing and the load subscription on every start.
        doOnGameLoaded()
    }

    override fun onResume() {
        super.onResume()
        // With an invalid configuration the game returns to the lobby and none of the resume
        // registrations below are made.
        if (!lobby.isConfigurationValid) {
            gameWrapper.goToLobby()
            return
        }
        windowSessionManager.setRegulationDialogPolicy(getPrimaryComponentProvider().regulation)
        bonusMessageHelper.onResume()
        gameBusyListener.onResume()
        waitingMessagesManager.onResume(activity)
        gameTour.onResume(activity)
        // Mutes whenever not full screen; in full screen it mutes only if lobby sound is off.
        // Example: full screen with sound enabled gives muteSound(false).
        getPrimaryComponentProvider().coreManager.gameEvents.muteSound(
                if (isFullScreen) !lobby.isSoundEnabled else true)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        AndroidUtils.changeLocalization(activity, lobby.getLanguage(false))
    }

    override fun onPause() {
        super.onPause()
        bonusMessageHelper.onPause()
        // Clears the policy set in onResume, so regulation dialog policy applies only between
        // resume and pause.
        windowSessionManager.setRegulationDialogPolicy(null)
        gameBusyListener.onPause()
        waitingMessagesManager.onPause()
        gameTour.onPause()
    }

    override fun onStop() {
        // Drops a load callback that has not fired yet; the next onStart subscribes again with a
        // new start time.
        gameLoadedSubscription?.unsubscribe()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!userStateSubscription.isUnsubscribed) {
            userStateSubscription.unsubscribe()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showLogin() {
        gameWrapper.showLogin()
    }

    override fun logout() {
        lobby.commonDialogs.showLogoutDialog(activity, null)
    }

    override fun openGameAdvisor() {
        openGameAdvisor(false)
    }

    override fun getPrimaryComponentProvider(): ComponentProvider {
        return gameFragment as ComponentProvider
    }

    override fun getGamesView(): View? {
        return gameLayout
    }

    override fun showInGameLobby() {
        if (activity != null) {
            lobby.showInGameLobby(activity, 1000, getCurrentGameCode())
        }
    }

    override fun openCashier(submenuSupported: Boolean) {
        lobby.openDepositPage(activity, submenuSupported)
    }

    override fun openImsUrl(title: String, urlId: String) {
        lobby.openImsPage(activity, title, urlId)
    }

    override fun openExternalUrl(title: String, url: String) {
        lobby.openExternalPage(activity, title, url)
    }

    override fun onMenuButtonStateChanged(isEnabled: Boolean) {
        // Passes the inverse of the menu state, so a disabled menu is reported as true.
        gameWrapper.onGameStateChanged(gameId, !isEnabled)
    }

    override fun onResize(isFullScreen: Boolean) {
        this.isFullScreen = isFullScreen
        // Sound plays only in full screen with lobby sound on; the engine gets volume "1" in that
        // case and "0" otherwise, and nothing is sent without a messenger.
        val shouldPlaySound = if (isFullScreen) lobby.isSoundEnabled else false
        if (getPrimaryComponentProvider().messenger != null) {
            getPrimaryComponentProvider().messenger.request(String.format(
                    "{\"classifier\":\"ISetSoundRequest\", \"volume\":\"%d\"}",
                    if (shouldPlaySound) 1 else 0), null)
        }
        // The drawer menu follows the same full-screen flag as sound.
        gameUiFragment.setDrawerMenuVisible(isFullScreen)
    }

    override fun onBackPressed() {
        val fragment = gameFragment
        // Back closes the game only when the engine allows it, and then with the exit dialog
        // requested.
        if (fragment.isBackButtonEnabled()) {
            closeGame(true)
        }
    }

    override fun closeGame(showCloseDialog: Boolean) {
        val fragment = gameFragment
        // handleBackButton is called only when a dialog was requested; the dialog is kept only if
        // the engine did not consume back itself and back is enabled. Example: true,
        // handleBackButton false, enabled, preference false gives exitGame(false).
        val showExitDialog = if (showCloseDialog)
            !fragment.handleBackButton() && fragment.isBackButtonEnabled() else
            false
        val showExitDialogByPreference = gamePreferences.showExitDialog()
        exitGame(showExitDialog && showExitDialogByPreference)
    }

    override fun onFinishing() {
        val fragment = gameFragment
        if (fragment != null) {
            // Records close_game with the current game code, then clears engine state with all
            // three clearGameState flags false.
            GameAnalytics.get().tracker.sendEvent(Events
                    .just("close_game")
                    .withPlaceholder("{gameId}", fragment.currentGameCode))
            fragment.clearGameState(false, false, false)
        }
    }

    override fun onAlertButtonClicked(requestId: Int, buttonType: Int, extras: Bundle?) {
        // Dispatches alert clicks by request id; ids not listed here go to the current regulation,
        // so a new id handled here stops reaching it.
        when (requestId) {
            6 -> {
                // Only button 107 acts on request 6, and it exits without the exit dialog, taking
                // the advisor, regulation or finish path in exitGame.
                if (buttonType == 107) {
                    exitGame(false)
                }
            }

            9 -> {
                gameFragment.onRemoteMessageClosed(extras)
            }

            10 -> {
                // Launch mode picks the action: 107 opens deposit in real mode, relaunches the
                // current game in real mode from fun-in-real, or shows login in fun mode; 108
                // resets the balance to 100000 in both lobby and engine, only outside real mode.
                val gameLaunchMode = lobby.gameLaunchMode
                when (buttonType) {
                    107 -> when (gameLaunchMode) {
                        GameLaunchMode.REAL_MODE -> openDepositPage()
                        GameLaunchMode.FUN_IN_REAL_MODE -> launchGame(LaunchGameParams().gameId(getCurrentGameCode()).realMode(true))
                        GameLaunchMode.FUN_MODE -> showLogin()
                        else -> {
                        }
                    }
                    108 -> if (gameLaunchMode !== GameLaunchMode.REAL_MODE) {
                        lobby.setGameBalance(lobby.currencyCode, 100000)
                        getPrimaryComponentProvider().coreManager.gameEvents.setGameBalance(100000)
                    }
                }
            }

            25 -> {
                // Acts only when the current regulation is ItalianRegulation; other regulations
                // ignore this request.
                if (buttonType == 107 && getPrimaryComponentProvider().regulation is ItalianRegulation) {
                    (getPrimaryComponentProvider().regulation as ItalianRegulation).showBringDialog()
                }
            }

            21 -> {
                // Without extras the click is ignored; 108 stops the reality check and then leaves
                // for the lobby, while 107 only continues. dialogId may be null if the extra is
                // missing.
                if (extras != null) {
                    val dialogId = extras.getString("dialogId")
                    when (buttonType) {
                        107 -> gameFragment.realityCheckContinueClicked(dialogId)

                        108 -> {
                            gameFragment.realityCheckStopClicked(dialogId)
                            goToLobby()
                        }
                    }
                }
            }

            27 -> {
                // 102 finishes the slot; 103 completes gameUnlockedSubject, which lets locked
                // gameLoadedCompletable subscribers finish.
                if (buttonType == 102) {
                    closeGame()
                } else if (buttonType == 103) {
                    gameUnlockedSubject.onCompleted()
                }
            }

            else -> {
                getPrimaryComponentProvider().regulation.onAlertButtonClicked(requestId, buttonType, extras)
            }
        }
    }

    private fun openDepositPage() {
        // Uses the in-app cashier when the resource flag says one is present, otherwise the
        // lobby's own deposit page.
        if (resources.getBoolean(R.bool.cashier_present)) {
            openCashier(false)
        } else {
            lobby.openDepositPage(activity)
        }
    }

    private fun launchGame(launchGameParams: LaunchGameParams) {
        gameWrapper.launchGame(launchGameParams)
    }

    override fun onAlertCheckBoxStateChanged(requestId: Int, isChecked: Boolean) {
        when (requestId) {
            // Only request 6's checkbox is stored, through setDoNotShowAgainExitDialog; other ids
            // are ignored.
            6 -> gamePreferences.setDoNotShowAgainExitDialog(isChecked)
        }
    }

    override fun onAlertUrlClicked(requestId: Int, url: String) {
        lobby.openUrl(activity, "", url)
    }

    override fun onLoggedIn() {
        val gameFragment = this.gameFragment
        // The network is reinitialised in every mode, but login notifications and the server time
        // check happen only in real mode.
        gameFragment.reinitNetwork()
        if (GameLaunchMode.REAL_MODE == lobby.gameLaunchMode) {
            gameFragment.onUserLoggedIn()
            gameUiFragment.onUserLoggedIn()
            gamePlatform.checkServerTimeOption()
        }
    }

    override fun onGameAdvisorResult(resultCode: Int, data: Intent, closeGame: Boolean) {
        // A cancelled advisor that asked to close first offers the regulation exit dialog and
        // finishes directly only when regulation does not take the action; an OK result launches
        // the chosen game tagged with source Game Advisor.
        if (resultCode == Activity.RESULT_CANCELED && closeGame) {
            if (!showRegulationsExitDialog()) {
                closeGame()
            }
        } else if (resultCode == Activity.RESULT_OK) {
            val params = HashMap<String, String>()
            params.put("{source}", "Game Advisor")
            startGameFromResultIntent(data, params)
        }
    }

    override fun setQuickSwitchEnabled(isEnabled: Boolean) {
        val fragment = gameUiFragment
        fragment?.setQuickSwitchEnabled(isEnabled)
    }

    override fun isSupportBothScreenOrientations(): Boolean {
        return gameFragment.isSupportBothScreenOrientations()
    }

    override fun isMultiGameSwitchingEnabled(): Boolean {
        return true
    }

    override fun isGameNotBusy(): Boolean {
        val gameContext: GameContext = getPrimaryComponentProvider().gameContext
        // Not busy only when both the game context and its UI state report not busy.
        if (!gameContext.isBusy) {
            val gameUiState: GameUiState = gameContext.gameUiState
            if (gameUiState.isGameNotBusy) {
                return true
            }
        }
        return false
    }

    override fun onAutoSpinStarted() {
        gameWrapper.onAutoPlayStarted()
        // Hides the menu on the UI thread; nothing is posted when the fragment has no activity.
        activity?.runOnUiThread(Runnable { gameUiFragment.hideMenu() })
    }

    override fun onAutoSpinStopped() {
        gameWrapper.onAutoPlayStopped()
    }

    override val gameLoadedCompletable: Completable
        get() = if (lobby.gameLockScreen.isGameLocked(getCurrentGameCode()))
            Completable.concat(
                    gameLoaded(),
                    gameUnlockedSubject.toCompletable()) else
            gameLoaded()

    private val gameWrapper: GameWrapper
        get() = activity as GameWrapper

    override fun getCurrentGameCode(): String {
        return gameFragment.getCurrentGameCode()
    }

    override fun clearGameState(switchCore: Boolean, logout: Boolean, shouldStayAlive: Boolean) {
        val fragment = gameFragment
        // Engine state is cleared first, then the slot is finished through the wrapper.
        fragment?.clearGameState(switchCore, logout, shouldStayAlive)
        gameWrapper.finishGame(gameId)
    }

    override fun getCurrentGame(): PlatformGameInfo {
        return gameFragment.getCurrentGame()
    }

    override fun getGameLoadingObservable(): Observable<Int> {
        return gameFragment.getGameLoadingObservable()
    }

    private fun exitGame(showExitDialog: Boolean) {
        // Order of fallbacks: the exit dialog; else the game advisor when the engine has one and
        // the lobby asks for it; else the regulation exit dialog; else finishing directly.
        if (showExitDialog) {
            lobby.commonDialogs.showGameExitDialog(activity, null)
        } else {
            val showGameAdvisor = gameFragment.hasGameAdvisor() && lobby.shouldShowGameAdvisorOnClose()
            if (showGameAdvisor) {
                openGameAdvisor(true)
            } else {
                if (!showRegulationsExitDialog()) {
                    closeGame()
                }
            }
        }
    }

    private fun showRegulationsExitDialog(): Boolean {
        // Returns true only in real mode when the regulation accepts SHOW_EXIT_DIALOG; its success
        // callback finishes the slot. Outside real mode the regulation is never asked, so callers
        // finish immediately.
        val callback = object : RegulationCallback() {
            override fun onSuccess() {
                this@NativeGameFragment.closeGame()
            }
        }
        return GameLaunchMode.REAL_MODE == lobby.gameLaunchMode &&
                gameFragment.getRegulation().sendAction(RegulationAction.SHOW_EXIT_DIALOG, callback)
    }

    private fun goToLobby() {
        gameWrapper.goToLobby()
    }

    private fun closeGame() {
        // Unlike closeGame(Boolean), this finishes the slot with no dialog or state clearing.
        gameWrapper.finishGame(gameId)
    }

    private fun openGameAdvisor(closeOnReturn: Boolean) {
        gameWrapper.openGameAdvisor(getCurrentGameCode(), closeOnReturn)
    }

    override fun onReconnected() {
        val callback = object : RegulationCallback() {
            override fun onSuccess() {
                lobby.switchGame(this@NativeGameFragment.activity, LaunchGameParams()
                        .gameId(this@NativeGameFragment.getCurrentGameCode()).realMode(true))
            }
        }
        // After a reconnect the regulation may show its exit dialog first; on success, or when it
        // declines, the current game is relaunched in real mode through lobby.switchGame.
        if (!gameFragment.getRegulation().sendAction(RegulationAction.SHOW_EXIT_DIALOG, callback)) {
            callback.onSuccess()
        }
    }

    private fun startGameFromResultIntent(data: Intent, analyticsParams: Map<String, String>) {
        val gameId = data.getStringExtra(GAME_ID)
        // Without a GAME_ID extra nothing happens. realMode is set only when that extra is
        // present, leaving the params default otherwise.
        if (gameId != null) {
            val callback = object : RegulationCallback() {
                override fun onSuccess() {
                    val params = LaunchGameParams()
                            .gameId(gameId)
                            .analyticParams(analyticsParams)

                    if (data.hasExtra(REAL_MODE)) {
                        params.realMode(data.getBooleanExtra(REAL_MODE, false))
                    }

                    this@NativeGameFragment.gameWrapper.launchGame(params)
                }
            }
            // Launches at once outside real mode or when the regulation declines; otherwise the
            // launch waits for the regulation's success callback.
            if (lobby.gameLaunchMode != GameLaunchMode.REAL_MODE ||
                    !gameFragment.getRegulation().sendAction(RegulationAction.SHOW_EXIT_DIALOG, callback)) {
                callback.onSuccess()
            }
        }
    }

    private fun doOnGameLoaded() {
        startEventTime = System.currentTimeMillis()
        // Replacing the previous subscription keeps repeated starts from reporting the launch
        // twice. On completion it reports timing, notifies the wrapper and, for locked games,
        // shows the blocked-game dialog.
        gameLoadedSubscription?.unsubscribe()
        gameLoadedSubscription = gameLoaded().subscribe(Action0 {
            GameAnalytics.get().tracker.sendEvent(Events
                    .multiStepEvent("game_launching_time", startEventTime)
                    .withPlaceholder("{gameId}", this@NativeGameFragment.arguments?.getString(GAME_ID)))

            this@NativeGameFragment.gameWrapper.onGameLoaded(gameId)
            if (lobby.gameLockScreen.isGameLocked(getCurrentGameCode())) {
                lobby.showBlockedGameDialog(fragmentManager)
            }

        })
    }

    private fun gameLoaded(): Completable {
        // concat subscribes to the main-scene signal only after the loading stream completes;
        // loading progress values are discarded.
        return Completable.concat(
                gameFragment
                        .getGameLoadingObservable()
                        .toCompletable(),
                gameFragment.getGameMainSceneLoadedCompletable())
    }

    override fun canShowBonusMessage(canShowInGameBusyState: Boolean): Boolean {
        return bonusMessageHelper.canShowBonusMessage(canShowInGameBusyState)
    }

    override fun onClose() {

    }

    override fun setLoadingView(isVisible: Boolean) {
        if (isVisible) {
            gameUiFragment.showLoadingScreen()
        } else {
            gameUiFragment.hideLoadingScreen()
        }
    }

    override fun getGameBusy(): Observable<Boolean> {
        // Valid only after onStart has created gameBusyListener.
        return gameBusyListener.gameBusy
    }

    companion object {

        /**
         * Keys into the arguments bundle: newInstance adds REAL_MODE, ID and BRAND_NAME to the
         * bundle from NGMLauncher, while GAME_ID is read from that bundle.
         */
        private var ID: String? = "ID"
        private var GAME_ID: String? = "gameID"
        private const val GAME_ENGINE_TYPE = "gameEngineType"
        private var REAL_MODE: String? = "realMode"
        private var BRAND_NAME: String? = "BRAND_NAME"

        fun newInstance(id: Int, gameId: String, gameName: String, isRealMode: Boolean, brandName: String): NativeGameFragment {
            val fragment = NativeGameFragment()
            val args = NGMLauncher.get().createGameBundle(gameId, gameName)
            args.putBoolean(REAL_MODE, isRealMode)
            args.putInt(ID, id)
            args.putString(BRAND_NAME, brandName)
            fragment.arguments = args
            return fragment
        }
    }

}
