/*
 * Builds the login fragment, choosing between the web and native versions from the configuration
 * and the cached URLs. Every path goes through builder, which removes the login button. The
 * newInstance overloads then add back navigation, turn off search, and add options for a game or
 * an after-login action. buildAfterLoginAction turns launch inputs into one AfterLoginAction, and
 * the third newInstance turns that action back into builder calls.
 */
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

/**
 * The builders' fluent methods are generic in their own return type, which Kotlin cannot infer
 * from a raw Java bound, so each call names it.
 */
private typealias LoginBuilder = BaseLoginFragment.Builder<BaseLoginFragment<BaseLoginContract.Presenter, BaseLoginContract.Navigator>>

object LoginFragmentFactory {

    private fun isWebLogin(repository: Repository, getUrls: GetUrls): Boolean {
        // orEmpty treats a missing config, missing data or a null referrer as an empty referrer.
        // An installer login also needs a non-empty login URL in the cache.
        val isWebInstallerLogin = repository.installerConfig?.data?.getcRefferer().orEmpty().isNotEmpty()
                && !getUrls.getUrlFromCache(UrlType.LOGIN.id()).isNullOrEmpty()
        // The feature flag alone is enough to choose web login.
        return repository.featureConfig.isWebLoginEnabled || isWebInstallerLogin
    }

    // Each branch returns its own builder subtype, and the unchecked cast gives both the shared
    // LoginBuilder type.
    @Suppress("UNCHECKED_CAST")
    fun builder(repository: Repository, getUrls: GetUrls): BaseLoginFragment.Builder<BaseLoginFragment<BaseLoginContract.Presenter, BaseLoginContract.Navigator>> {
        return (if (isWebLogin(repository, getUrls)) {
            WebLoginFragment.builder()
                    .noLoginButton<WebLoginFragment.Builder>()
        } else {
            LoginFragment.builder()
                    .noLoginButton<LoginFragment.Builder>()
        }) as LoginBuilder
    }

    fun newInstance(repository: Repository, getUrls: GetUrls): BaseLoginFragment<*, *> {
        return builder(repository, getUrls)
                .withBack<LoginBuilder>()
                .noSearch<LoginBuilder>()
                .build()
    }

    fun newInstance(repository: Repository, getUrls: GetUrls, gameInfo: GameInfo): BaseLoginFragment<*, *> {
        return builder(repository, getUrls)
                .withGameInfo<LoginBuilder>(gameInfo)
                .withBack<LoginBuilder>()
                .noSearch<LoginBuilder>()
                .build()
    }

    // The exit action, the after-login action, back and no search are applied before the when, so
    // every branch below carries them.
    fun newInstance(repository: Repository,
                    getUrls: GetUrls,
                    action: AfterLoginAction?,
                    exitAction: Action?): BaseLoginFragment<*, *> {

        val builder = builder(repository, getUrls)
                .withExitAction<LoginBuilder>(exitAction)
                .withAfterLoginAction<LoginBuilder>(action)
                .withBack<LoginBuilder>()
                .noSearch<LoginBuilder>()

        // LaunchGame passes on its game, tour and analytics. A null action, None or any other
        // subtype falls to a plain build.
        return when (action) {
            is LaunchGame -> {
                builder
                        .withGameInfo<LoginBuilder>(action.gameInfo)
                        .withGameTour<LoginBuilder>(action.gameTour)
                        .withAnalyticsParams<LoginBuilder>(action.analyticParams)
                        .build()
            }
            // OpenAccount and OpenDeposit are matched by equality, not by type, and both also turn
            // on the menu.
            OpenAccount -> {
                builder
                        .showMyAccount<LoginBuilder>()
                        .withMenu<LoginBuilder>()
                        .build()
            }
            OpenDeposit -> {
                builder
                        .showCashier<LoginBuilder>()
                        .withMenu<LoginBuilder>()
                        .build()
            }
            is MenuItemAction -> {
                builder
                        .withMenuItem<LoginBuilder>(action.menuItemId)
                        .withMenu<LoginBuilder>()
                        .build()
            }
            else -> builder.build()
        }
    }

    // The checks run in order, so the first match wins. For example, a non-null gameInfo with
    // action OpenCashier gives LaunchGame, not OpenDeposit. Null analytics become an empty map.
    fun buildAfterLoginAction(action: Action?,
                              gameInfo: GameInfo?,
                              gameTour: GameTourModel?,
                              menuItemStyle: MenuItemWrapperStyle?,
                              analyticsParams: Map<String, String>?) =
            when {
                gameInfo != null -> LaunchGame(gameInfo, analyticsParams ?: emptyMap(), gameTour)
                action == Action.OpenAccount -> OpenAccount
                action == Action.OpenCashier -> OpenDeposit
                // The id is read a second time here, and the !! asserts that it is still non-null
                // after the check.
                menuItemStyle?.id != null -> MenuItemAction(menuItemStyle.id!!)
                else -> com.bralevo.unified.login.None
            }
}
