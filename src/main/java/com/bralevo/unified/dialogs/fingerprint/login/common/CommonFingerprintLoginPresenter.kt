/*
 * Drives the fingerprint login dialog: a fingerprint result becomes a user-service login, and the
 * login events that follow are routed to the view or the navigator. On resume it subscribes to the
 * login popup streams and, if the user is not yet logged in, to the login event stream; if the
 * user is already logged in, it replays the latest login event instead. A LoggedIn event asks the
 * popup manager for pending popups, and once they have been shown the stored after-login action
 * runs. On pause all subscriptions are dropped, so resume must subscribe again.
 */
package com.bralevo.unified.dialogs.fingerprint.login.common

import android.os.Handler
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.userservice.LoginEvent
import com.bralevo.middle.userservice.LoginState
import com.bralevo.unified.commons.LoginPopupsManager
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.dialogs.fingerprint.login.BaseFingerprintLoginDialogContract
import com.bralevo.unified.dialogs.fingerprint.login.BaseFingerprintLoginDialogPresenter
import com.bralevo.unified.login.AfterLoginAction
import com.bralevo.unified.login.BaseLoginContract
import com.bralevo.unified.login.LaunchGame
import com.bralevo.unified.login.MenuItemAction
import com.bralevo.unified.login.OpenAccount
import com.bralevo.unified.login.OpenDeposit
import io.reactivex.disposables.CompositeDisposable

class CommonFingerprintLoginPresenter(override val view: CommonFingerprintLoginContract.View,
                                      model: BaseFingerprintLoginDialogContract.Model,
                                      private val navigator: BaseLoginContract.Navigator?,
                                      private val afterLoginAction: AfterLoginAction?,
                                      private val middleLayer: IMiddleLayer,
                                      private val loginPopupsManager: LoginPopupsManager
)
    : BaseFingerprintLoginDialogPresenter(middleLayer.fingerprintManager, middleLayer.fingerprintLogin, view, model),
        CommonFingerprintLoginContract.Presenter {

    /**
     * Holds every subscription made in onResume so that onPause can drop them together.
     */
    private var compositeDisposable = CompositeDisposable()

    override fun onResume() {
        super.onResume()
        subscribeToLoginPopupsEvents()
        if (!middleLayer.userService.userState.isLoggedIn) {
            subscribeToLoginEvents()
        } else {
            // The latest event is processed in a posted message rather than inline, so it runs
            // after onResume has returned.
            Handler().post { processLoginEvent(middleLayer.userService.latestLoginEvent) }
        }
    }

    private fun subscribeToLoginPopupsEvents() {
        val launchGameDisposable = loginPopupsManager.launchGameListener().subscribe { gameId ->
            view.close()
            // Analytics parameters come only from a LaunchGame action; any other action, or none,
            // gives an empty map.
            navigator?.runGame(LaunchGameParams(gameId, analyticsParams = (afterLoginAction as? LaunchGame)?.analyticParams ?: emptyMap()))
            navigator?.closeLoginScreen()
        }
        // Fires after pending popups are shown, and only acts if the user is still logged in; this
        // is the one caller of performAfterLoginAction, passing true for both skip flags.
        val loginPopupsShownDisposable = loginPopupsManager.loginPopupsShown().subscribe {
            if (middleLayer.userService.userState.isLoggedIn) {
                performAfterLoginAction(true, true)
            }
        }
        compositeDisposable.add(launchGameDisposable)
        compositeDisposable.add(loginPopupsShownDisposable)
    }

    override fun onPause() {
        super.onPause()
        // clear rather than dispose keeps the composite usable, so the next onResume can add new
        // subscriptions to it.
        compositeDisposable.clear()
    }

    override fun onShowStandardLoginClick() {
        navigator?.showStandardLogin(afterLoginAction)
    }

    override fun onCancelClick() {
        // do nothing
    }

    /**
     * Declining closes the dialog and forces a logout; accepting lets the user service go on, and
     * its outcome arrives as a later login event.
     */
    override fun acceptTermsAndConditions(accept: Boolean) {
        if (accept) {
            middleLayer.userService.acceptTermsAndConditions()
        } else {
            view.close()
            middleLayer.userService.forceLogout()
        }
    }

    override fun onErrorButtonOkClicked() {
        view.close()
        navigator?.onFingerprintError()
    }

    override fun onFingerprintBlocked() {
        view.close()
        navigator?.showStandardLogin(afterLoginAction)
    }

    override fun onFingerprintSuccess(result: String) {
        // The fingerprint result is used as the password, paired with the login name stored by
        // fingerprintLogin; the outcome arrives through loginEventObservable.
        login(middleLayer.fingerprintLogin.loginName(), result)
    }

    override fun onFingerprintUnexpectedResult() {
        // Stored credentials are cleared before falling back to the standard login screen.
        middleLayer.fingerprintLogin.clearCredentials()
        view.close()
        navigator?.showStandardLogin(afterLoginAction)
    }

    private fun login(login: String, password: String) {
        middleLayer.userService.login(login, password)
    }

    private fun subscribeToLoginEvents() {
        val disposable = middleLayer.userService.loginEventObservable.subscribe { loginEvent ->
            processLoginEvent(loginEvent)
        }
        compositeDisposable.add(disposable)
    }

    /**
     * Each handled state returns early; any state not listed, such as an unknown one, falls
     * through to close the dialog.
     */
    private fun processLoginEvent(loginEvent: LoginEvent) {
        when (loginEvent.loginState) {
            LoginState.Loading -> return
            LoginState.LoggedIn -> {
                // The dialog is not closed here; closing happens later, when loginPopupsShown
                // triggers performAfterLoginAction.
                loginPopupsManager.showPendingPopups()
                return
            }
            LoginState.Error -> {
                view.showError(loginEvent.data)
                return
            }
            LoginState.ShowTermsAndConditions -> {
                view.showTermsAndConditions(loginEvent.data)
                return
            }
            LoginState.NeedToResetPassword -> {
                // The game info is passed only when the action is LaunchGame; otherwise it is
                // null.
                navigator?.showChangePasswordScreen((afterLoginAction as? LaunchGame)?.gameInfo)
                return
            }
            LoginState.LoggedOut -> {
                view.close()
                return
            }
            LoginState.ForceUpdate -> {
                navigator?.navigateToForceUpdateScreen()
                return
            }
            LoginState.GamStopSelfExcluded -> {
                view.showError(loginEvent.data)
                return
            }
            else -> {}
        }
        view.close()
    }

    /**
     * With no arguments skipKRiseCheck is the inverse of skipBrokenGameCheck, for example false
     * gives true; the one caller passes both as true.
     */
    private fun performAfterLoginAction(skipBrokenGameCheck: Boolean = false, skipKRiseCheck: Boolean = !skipBrokenGameCheck) {
        if (afterLoginAction != null) {
            when (afterLoginAction) {
                is OpenAccount -> navigator?.showMyAccount()
                is OpenDeposit -> navigator?.showDeposit()
                is LaunchGame -> {
                    // A game tour, when present, takes the place of launching the game directly.
                    if (afterLoginAction.gameTour != null) {
                        navigator?.startGameTour(afterLoginAction.gameTour)
                    } else {
                        navigator?.runGame(LaunchGameParams(afterLoginAction.gameInfo.id, skipBrokenGameCheck = skipBrokenGameCheck, skipKriseCheck = skipKRiseCheck, analyticsParams = afterLoginAction.analyticParams ?: emptyMap()))
                    }
                }
                is MenuItemAction -> {
                    val menuItemStyle = middleLayer.repository.menuConfig.getMenuItemStyleById(afterLoginAction.menuItemId)
                    if (menuItemStyle != null) {
                        navigator?.fireMenuAction(menuItemStyle)
                    }
                }
                else -> navigator?.showShareDialog()
            }
        }

        // The analytics event is sent and the screens are closed even when afterLoginAction is
        // null.
        val event = Events.just("touch_id_login")
        event.addField("screenName", "Home Screen")
        middleLayer.analytics.sendEvent(event)

        view.close()
        navigator?.closeLoginScreen()
    }
}
