package com.bralevo.unified.login

import com.bralevo.middle.data.Repository
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.game.GameTourModel
import com.bralevo.unified.commons.menu.Action
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.login.nativelogin.LoginFragment
import com.bralevo.unified.login.weblogin.WebLoginFragment

object LoginFragmentFactory {

    /**
     * Web login is used when the feature flag is on. It is also used when the installer config has
     * a non-empty cRefferer and a LOGIN url is cached; both must hold.
     */
    private fun isWebLogin(repository: Repository, getUrls: GetUrls): Boolean {
        val isWebInstallerLogin = repository.installerConfig?.data?.cRefferer.orEmpty().isNotEmpty()
                && !getUrls.getUrlFromCache(UrlType.LOGIN.id()).isNullOrEmpty()
        return repository.featureConfig.isWebLoginEnabled || isWebInstallerLogin
    }

    /**
     * Both variants drop the login button. Callers add the remaining options.
     */
    fun builder(repository: Repository, getUrls: GetUrls): BaseLoginFragment.Builder<out BaseLoginFragment<*, *>> {
        return if (isWebLogin(repository, getUrls)) {
            WebLoginFragment.builder()
                    .noLoginButton()
        } else {
            LoginFragment.builder()
                    .noLoginButton()
        }
    }

    fun newInstance(repository: Repository, getUrls: GetUrls): BaseLoginFragment<*, *> {
        return builder(repository, getUrls)
                .withBack()
                .noSearch()
                .build()
    }

    fun newInstance(repository: Repository, getUrls: GetUrls, gameInfo: GameInfo): BaseLoginFragment<*, *> {
        return builder(repository, getUrls)
                .withGameInfo(gameInfo)
                .withBack()
                .noSearch()
                .build()
    }

    fun newInstance(repository: Repository,
                    getUrls: GetUrls,
                    action: AfterLoginAction?,
                    exitAction: Action?): BaseLoginFragment<*, *> {

        val builder = builder(repository, getUrls)
                .withExitAction(exitAction)
                .withAfterLoginAction(action)
                .withBack()
                .noSearch()

        // LaunchGame and MenuItemAction match by type, OpenAccount and OpenDeposit by identity.
        // Any other action, null included, builds with only the common options. The exit action
        // and after-login action are set in every branch.
        return when (action) {
            is LaunchGame -> {
                builder
                        .withGameInfo(action.gameInfo)
                        .withGameTour(action.gameTour)
                        .withAnalyticsParams(action.analyticParams)
                        .build()
            }
            OpenAccount -> {
                builder
                        .showMyAccount()
                        .withMenu()
                        .build()
            }
            OpenDeposit -> {
                builder
                        .showCashier()
                        .withMenu()
                        .build()
            }
            is MenuItemAction -> {
                builder
                        .withMenuItem(action.menuItemId)
                        .withMenu()
                        .build()
            }
            else -> builder.build()
        }
    }

    fun buildAfterLoginAction(action: Action?,
                              gameInfo: GameInfo?,
                              gameTour: GameTourModel?,
                              menuItemStyle: MenuItemWrapperStyle?,
                              analyticsParams: Map<String, String>?) =
            when {
                // Order sets priority: a game wins over account, cashier and menu item. Null
                // analytics become an empty map.
                gameInfo != null -> LaunchGame(gameInfo, analyticsParams ?: emptyMap(), gameTour)
                action == Action.OpenAccount -> OpenAccount
                action == Action.OpenCashier -> OpenDeposit
                // The null check on the line itself is what makes the !! hold.
                menuItemStyle?.id != null -> MenuItemAction(menuItemStyle.id!!)
                else -> com.bralevo.unified.login.None
            }
}
