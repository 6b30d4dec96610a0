/*
 * Runs the launch screen: it may play a splash video, then shows whichever state the presenter
 * picks (loading, denied permissions, blocked or unknown country, retry, location settings) and
 * opens the next screen. The activity is both the presenter's view and its navigator. The
 * presenter is built in onCreate from the launching intent, gets resume and pause calls, and
 * receives every click, activity result and alert callback. Video position and the finished flag
 * are saved across recreation so playback resumes instead of restarting.
 */
package com.bralevo.unified.splashscreen

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.bralevo.middle.location.strategy.LocationNotEnabledException
import com.bralevo.middle.sdk.localytics.LocalyticsWrapper
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.MainActivity
import com.bralevo.unified.R
import com.bralevo.unified.common.PermissionCheckActivity
import com.bralevo.unified.commons.analytics.Events
import com.bralevo.unified.commons.dialogs.AlertButtonListener
import com.bralevo.unified.commons.dialogs.AlertCheckBoxListener
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.dialogs.alert.Alert
import com.bralevo.unified.language.LanguageSelectorActivity
import com.bralevo.unified.maintenance.MaintenanceActivity
import com.bralevo.unified.update.UpdateActivity
import com.bralevo.unified.utils.CenterCropDrawable
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.StyleHelper

import kotlinx.android.synthetic.main.activity_splash_screen.*

import rx.functions.Action1

class SplashScreenActivity : PermissionCheckActivity(), SplashScreenContract.View, SplashScreenContract.Navigator, View.OnClickListener,
        AlertButtonListener, AlertCheckBoxListener {


    /**
     * Assigned in onCreate after the content view is set; any callback that reaches it before then
     * would throw, since it is lateinit.
     */
    private lateinit var presenter: SplashScreenContract.Presenter

    /**
     * Read from EXTRA_PLAY_SPLASH_VIDEO, so a launch without that extra plays the video.
     */
    private var shouldPlayVideo: Boolean = false

    /**
     * Set only when playback completes or errors, and restored from saved state; once true,
     * playSplashVideo skips the video and reports it finished straight away.
     */
    private var splashVideoFinished: Boolean = false

    /**
     * Playback position in milliseconds, taken in onPause and saved with the instance state;
     * playSplashVideo seeks to it once and then resets it to 0.
     */
    private var videoProgress: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash_screen)


        enableStrictMode()

        LocalyticsWrapper.registerPush()

        // Completion hides the video container, records it as finished and lets the presenter
        // continue.
        video_player.setOnCompletionListener { videoPlayingFinished() }

        // Returning true marks the error as handled, so the player shows no error dialog and
        // does not also fire completion after the presenter is told playback is over.
        video_player.setOnErrorListener { _, _, _ ->
            videoPlayingFinished()
            true
        }

        // Also run from onConfigurationChanged, so background and padding are re-read from
        // resources for the current orientation.
        updateLayoutForOrientation()

        val middleLayer = (application as LobbyApplication).middleLayer

        val intent = intent
        // Both extras default to true, so a plain launch plays the video and checks maintenance.
        shouldPlayVideo = intent.getBooleanExtra(EXTRA_PLAY_SPLASH_VIDEO, true)
        val checkMaintenancePage = intent.getBooleanExtra(EXTRA_CHECK_MAINTENANCE, true)


        // The activity is passed twice, once as view and once as navigator.
        presenter = SplashScreenPresenter(
                applicationContext,
                middleLayer,
                this,
                this,
                checkMaintenancePage,
                intent.action,
                intent.data,
                intent.extras
        )

        enableServices.setText(R.string.splash_screen_enable_services)
        enableServices.setOnClickListener(this)

        retry.setText(R.string.splash_screen_retry)
        retry.setOnClickListener(this)

        goToSettings.setOnClickListener(this)

        // Null on a first launch, so the video fields keep false and 0; after recreation they hold
        // the values written in onSaveInstanceState.
        if (savedInstanceState != null) {
            splashVideoFinished = savedInstanceState.getBoolean(SPLASH_VIDEO_FINISHED, false)
            videoProgress = savedInstanceState.getInt(VIDEO_PROGRESS)
        }
    }

    private fun enableStrictMode() {

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutForOrientation()
    }

    override fun onResume() {
        super.onResume()
        // The video resumes before the presenter, so it is running again before the presenter gets
        // onResume.
        video_player.resume()
        presenter.onResume()
    }

    override fun onPause() {
        video_player.pause()
        // The position is read after pausing, so the saved value matches the frame left on screen.
        videoProgress = video_player.currentPosition
        presenter.onPause()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the values captured in onPause, so a rotation mid-video resumes from the same
        // point.
        outState.putInt(VIDEO_PROGRESS, videoProgress)
        outState.putBoolean(SPLASH_VIDEO_FINISHED, splashVideoFinished)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // This code returns both from the system location dialog and from the settings screen,
            // and retries whatever the result code.
            ENABLE_LOCATION_REQUEST_CODE ->
                presenter.retryClicked()
            // Only RESULT_OK counts as success; a cancel or back press from the update screen
            // passes false.
            UPDATE_REQUEST_CODE ->
                presenter.onBackFromUpdateScreen(resultCode == RESULT_OK)
        }
    }

    override fun onBackPressed() {
        val middleLayer = (application as LobbyApplication).middleLayer
        // Back handling is left to the presenter; this method itself only logs the close event.
        middleLayer.analytics.sendEvent(Events.just("on_app_close").withPlaceholder("{source}", "Initialization screen"))

        presenter.onBackPressed()
    }

    override fun showLoadingScreen(showFirstLaunchText: Boolean) {
        loadingFrame.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the content's space in the layout while the loading
        // frame covers it.
        splash_content.visibility = View.INVISIBLE

        val progressBar = loadingFrame.progressView
        progressBar.isIndeterminate = true

        if (showFirstLaunchText) {
            loadingFrame.setText(getString(R.string.splash_screen_first_launch_initialization))
        } else {
            loadingFrame.hideText()
        }

        retryFrame.visibility = View.GONE
        blockedCountryFrame.visibility = View.GONE
        goToSettingsFrame.visibility = View.GONE
    }

    /**
     * Names are joined with the separator and put into the label format; for example ["Location",
     * "Phone"] with ", " gives "Location, Phone". An empty array puts an empty string into the
     * format.
     */
    override fun showPermissionsDenied(permissionGroupNames: Array<String>) {
        val deniedServicesFormat = getString(R.string.splash_screen_enable_services_label_format)
        val deniedServicesSeparator = getString(R.string.splash_screen_enable_services_separator)

        val groupsBuilder = StringBuilder()

        if (permissionGroupNames.isNotEmpty()) {
            // All names but the last get a trailing separator; the last is added on its own so the
            // text does not end with one.
            for (i in 0 until permissionGroupNames.size - 1) {
                groupsBuilder.append(permissionGroupNames[i]).append(deniedServicesSeparator)
            }

            groupsBuilder.append(permissionGroupNames[permissionGroupNames.size - 1])
        }

        deniedServicesLabel.text = String.format(deniedServicesFormat, groupsBuilder.toString())

        loadingFrame.visibility = View.GONE
        splash_content.visibility = View.VISIBLE
        deniedServicesFrame.visibility = View.VISIBLE
        retryFrame.visibility = View.GONE
        blockedCountryFrame.visibility = View.GONE
        goToSettingsFrame.visibility = View.GONE
    }

    override fun showBlockedCountry() {
        // The label is parsed as HTML and given LinkMovementMethod so links in the localized text
        // can be tapped.
        blockedCountryLabel.text = Html.fromHtml(I18N.get("LOBBY_LOCATION_BLOCKED_COUNTRY_LABEL"))
        blockedCountryLabel.movementMethod = LinkMovementMethod.getInstance()

        val style = (application as LobbyApplication)
                .middleLayer.repository.commonStyles
                .getConfigStyle("screen_launch:launch")
        // Each lookup step may be null; if the style, its content or the label key is missing, the
        // label keeps its layout styling.
        style?.let {
            it.content?.let {
                it["label:blocked_country"]?.let {
                    StyleHelper.applyLabelStyle(blockedCountryLabel, it)
                }
            }
        }

        loadingFrame.visibility = View.GONE
        splash_content.visibility = View.VISIBLE
        deniedServicesFrame.visibility = View.GONE
        retryFrame.visibility = View.GONE
        blockedCountryFrame.visibility = View.VISIBLE
        goToSettingsFrame.visibility = View.GONE
    }

    override fun showUnknownCountry() {
        // The retry button text is replaced with the localized one before the shared retry state
        // is shown.
        retry.text = I18N.get("LOBBY_POPUP_RETRY")
        val message = I18N.get("LOBBY_LOCATION_UNKNOWN_COUNTRY_LABEL")
        showRetry(message)
    }

    override fun showLocationNotEnabled(throwable: LocationNotEnabledException) {
        // A resolvable RESOLUTION_REQUIRED status opens the system dialog, and its result comes
        // back as ENABLE_LOCATION_REQUEST_CODE. Any other status, or no exception, shows the
        // settings view. A failure to start the dialog is only logged.
        if (throwable.exception?.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            try {
                (throwable.exception as ResolvableApiException?)?.let {
                    it.startResolutionForResult(this, ENABLE_LOCATION_REQUEST_CODE)
                }
            } catch (e: Exception) {
                Logger.e(e)
            }
        } else {
            // Texts are set from localized strings before the settings frame is made visible.
            goToSettings.text = I18N.get("LOBBY_LOCATION_NOT_ENABLED_BUTTON")
            goToSettingsLabel.text = I18N.get("LOBBY_LOCATION_NOT_ENABLED_LABEL")

            loadingFrame.visibility = View.GONE
            splash_content.visibility = View.VISIBLE
            deniedServicesFrame.visibility = View.GONE
            retryFrame.visibility = View.GONE
            blockedCountryFrame.visibility = View.GONE
            goToSettingsFrame.visibility = View.VISIBLE
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // getIntent is not replaced here, so extras read later, as in navigateToLanguageSelector,
        // still come from the launching intent.
        LocalyticsWrapper.onNewIntent(this, intent)
    }

    override fun showRetry(message: String) {
        // An empty or whitespace-only message falls back to the cannot-connect string.
        errorLabel.text = if (message.isNotBlank()) message else getString(R.string.com_pt_download_failed_cannot_connect_to_server)

        loadingFrame.visibility = View.GONE
        splash_content.visibility = View.VISIBLE
        deniedServicesFrame.visibility = View.GONE
        retryFrame.visibility = View.VISIBLE
        blockedCountryFrame.visibility = View.GONE
        goToSettingsFrame.visibility = View.GONE
    }

    override fun showNoInternetError() {
        showRetry(getString(R.string.Your_device_is_not_connected_to_the_Internet))
    }

    override fun showCannotConnectToServerError() {
        showRetry(getString(R.string.com_pt_download_failed_cannot_connect_to_server))
    }

    override fun closeApplication() {
        supportFinishAfterTransition()
    }

    override fun closeCurrentScreen() {
        supportFinishAfterTransition()
    }

    override fun navigateToMainScreen() {
        startMainActivity(null, null)
    }

    override fun navigateToSettings() {
        // The result returns as ENABLE_LOCATION_REQUEST_CODE, which makes onActivityResult retry.
        startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), ENABLE_LOCATION_REQUEST_CODE)
    }

    override fun navigateToGameDetailsScreen(gameId: String) {
        startMainActivity(gameId, null)
    }

    override fun navigateToUpdateScreen(isForceUpdate: Boolean, isGooglePlayUpdate: Boolean) {
        val intent = Intent(this, UpdateActivity::class.java)
        // The update screen's result comes back as UPDATE_REQUEST_CODE and is reported as a
        // boolean to the presenter.
        intent.putExtra("is_force", isForceUpdate)
        intent.putExtra("is_google_play", isGooglePlayUpdate)
        startActivityForResult(intent, UPDATE_REQUEST_CODE)
    }

    override fun navigateToPush(pushBundle: Bundle) {
        startMainActivity(null, pushBundle)
    }

    override fun navigateToApplicationInfo() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A package URI naming this app opens its system details page, where denied permissions
        // can be granted.
        val uri = Uri.fromParts(SCHEME_PACKAGE, application.packageName, null)

        intent.data = uri

        startActivity(intent)
    }

    override fun navigateToLanguageSelector() {
        val intent = Intent(this, LanguageSelectorActivity::class.java)
        val data = this.intent
        // The configJson extra is copied only when the launching intent has it.
        val config = data?.extras?.getString("configJson")
        config?.let {
            intent.putExtra("configJson", it)
        }

        startActivity(intent)
        // Finishing keeps the splash screen off the back stack.
        finish()
    }

    override fun navigateToLogin() {
        val pushBundle = Bundle()
        // The flag is merged into MainActivity's extras through startMainActivity.
        pushBundle.putBoolean("show_login", true)

        startMainActivity(null, pushBundle)
    }

    override fun navigateToMaintenancePage(url: String) {
        val maintenanceIntent = Intent(this, MaintenanceActivity::class.java)
        // The maintenance URL travels as EXTRA_TEXT.
        maintenanceIntent.putExtra(Intent.EXTRA_TEXT, url)
        startActivity(maintenanceIntent)
        finish()
    }

    override fun playSplashVideo(path: String) {
        // When video is off or already finished, the presenter is told at once. Otherwise a
        // nonzero position means playback is running, and the call does nothing.
        if (shouldPlayVideo && !splashVideoFinished) {
            if (video_player.currentPosition == 0) {
                fl_video_container.visibility = View.VISIBLE
                // Playback runs fullscreen and in the orientation given by the integer resource.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                requestedOrientation = resources.getInteger(R.integer.splash_screen_orientation)

                video_player.setVideoPath(path)

                // After recreation the new player starts at 0, so the saved position is applied
                // once; for example 4200 seeks to 4.2 s and then resets to 0.
                if (videoProgress != 0) {
                    video_player.seekTo(videoProgress)
                    videoProgress = 0
                }

                video_player.start()
            }
        } else {
            presenter.splashVideoFinished()
        }
    }

    override fun showAutoRemovalDialog(games: List<LobbyGameInfo>) {
        val gameIds = ArrayList<String?>(games.size)

        for (game in games) {
            gameIds.add(game.id)
        }

        // The tag check stops repeat calls or recreation from stacking a second dialog.
        if (supportFragmentManager.findFragmentByTag(APPROVE_DIALOG) == null) {
            val message = constructApproveMessage(games)

            // The games ride in the alert extras so onAlertButtonClicked gets the same list back.
            val extras = Bundle().also { it.putParcelableArrayList(GAMES_EXTRA, ArrayList(games)) }

            Alert.builder()
                    .requestId(APPROVE_REQUEST)
                    .extras(extras)
                    .title(I18N.get("LOBBY_ALERT_GAME_MANAGEMENT_AUTO_REMOVAL_TITTLE"))
                    .message(message)
                    .checkbox(I18N.get("LOBBY_ALERT_GAME_MANAGEMENT_AUTO_REMOVAL_DONT_ASK"), false)
                    .negativeButton(I18N.get("LOBBY_ALERT_GAME_MANAGEMENT_AUTO_REMOVAL_NEGATIVE"))
                    .positiveButton(I18N.get("LOBBY_ALERT_GAME_MANAGEMENT_AUTO_REMOVAL_POSITIVE"))
                    .show(supportFragmentManager, APPROVE_DIALOG)
        }
    }

    /**
     * Appends each game name after the description with a <br> before it, for example
     * description<br>A<br>B.
     */
    private fun constructApproveMessage(games: List<LobbyGameInfo>): String {
        val message = StringBuilder(I18N.get("LOBBY_ALERT_GAME_MANAGEMENT_AUTO_REMOVAL_DESCRIPTION"))

        for (i in games.indices) {
            val name = games[i].name
            message.append("<br>").append(name)
        }

        return message.toString()
    }

    override fun onClick(view: View) {
        // Clicks on any other view are ignored.
        when (view.id) {
            R.id.enableServices -> presenter.onEnableServicesClicked()
            R.id.goToSettings -> presenter.goToSettingsClicked()
            R.id.retry -> presenter.retryClicked()
            else -> {
            }
        }
    }

    private fun updateLayoutForOrientation() {
        // The root background is wrapped so it is drawn center-cropped.
        val rootBackgroundDrawable = resources.getDrawable(R.drawable.splash_screen_root_background)
        root.background = CenterCropDrawable(rootBackgroundDrawable)

        loadingFrame.update()

        splash_content.setPadding(
                0,
                resources.getDimensionPixelOffset(R.dimen.splash_screen_logo_top_margin),
                0,
                resources.getDimensionPixelOffset(R.dimen.splash_screen_logo_bottom_margin)
        )
    }

    private fun videoPlayingFinished() {
        fl_video_container.visibility = View.GONE
        // The flag is set before the presenter is told, so a later playSplashVideo call skips the
        // video.
        splashVideoFinished = true
        presenter.splashVideoFinished()
    }

    /**
     * Opens MainActivity with an optional game id and merged extras. It turns off the transition
     * animation and finishes the splash screen.
     */
    private fun startMainActivity(gameId: String?, extras: Bundle?) {
        val intent = Intent(this, MainActivity::class.java)

        if (gameId != null) {
            intent.putExtra("game_id", gameId)
        }

        if (extras != null) {
            intent.putExtras(extras)
        }

        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

    override fun requestContext(action: Action1<Context>) {
        // Always the application context, delivered synchronously.
        action.call(applicationContext)
    }

    override fun onAlertButtonClicked(requestId: Int, buttonType: Int, extras: Bundle?) {
        // Button type 0 removes the games stored in the alert extras, a null list if the extras
        // are missing; any other button moves on to the next screen.
        if (buttonType == 0) {
            val gameList  = extras?.getParcelableArrayList<LobbyGameInfo>(GAMES_EXTRA)
            presenter.removeGames(gameList)
        } else {
            presenter.navigateToNextScreen()
        }
    }

    override fun onAlertCheckBoxStateChanged(requestId: Int, isChecked: Boolean) {
        // Checking the box turns automatic removal off, because the stored status is the inverse
        // of isChecked.
        if (requestId == APPROVE_REQUEST) {
            val middleLayer = (application as LobbyApplication).middleLayer
            val gameManagement = middleLayer.gameManagement
            gameManagement.setAutoRemovingStatus(!isChecked)
        }
    }

    companion object {

        const val EXTRA_PLAY_SPLASH_VIDEO = "playSplashVideoExtra"
        const val EXTRA_CHECK_MAINTENANCE = "checkMaintenance"
        private const val SPLASH_VIDEO_FINISHED = "splash_video_finished"
        private const val VIDEO_PROGRESS = "video_progress"
        private const val SCHEME_PACKAGE = "package"
        const val APPROVE_DIALOG = "approveDialog"
        const val GAMES_EXTRA = "gamesExtra"
        /**
         * This is an alert request id, not an activity request code, so sharing the value 1 with
         * ENABLE_LOCATION_REQUEST_CODE does not clash.
         */
        private const val APPROVE_REQUEST = 1

        private const val ENABLE_LOCATION_REQUEST_CODE = 1
        private const val UPDATE_REQUEST_CODE = 2
    }
}
