/*
 * Runs the splash screen. It plays a splash video while the initial configs load through the
 * middle layer, and it starts initialization only once both have finished, in whichever order they
 * end. The shared flags splashVideoFinished, configsLoaded and configLoadingThrowable let each
 * path see whether the other is done. On success it records the launch and may open the language
 * selector. Otherwise it unpacks pre-downloaded games, may offer games for removal, then runs a
 * chosen next-screen action. Config errors are mapped to view states or navigation targets. Both
 * subscriptions are dropped in onPause.
 */
package com.bralevo.unified.splashscreen;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.configmanager.JsonAdapter;
import com.bralevo.middle.downloadmanager.DownloadItem;
import com.bralevo.middle.downloadmanager.DownloadItemProvider;
import com.bralevo.middle.downloadmanager.DownloadManager;
import com.bralevo.middle.geturls.GetUrls;
import com.bralevo.middle.location.strategy.LocationNotEnabledException;
import com.bralevo.middle.maintenance.Maintenance;
import com.bralevo.middle.model.config.DynamicErrorManager;
import com.bralevo.middle.model.config.InstallerConfig;
import com.bralevo.middle.model.config.InstallerMappings;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.permissions.PermissionManager;
import com.bralevo.middle.regulation.LobbyRegulationManager;
import com.bralevo.middle.update.UpdateManager;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.utils.AppPreferences;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import rx.Completable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Each lifecycle callback must arrive on the main thread, because all subscriber callbacks that
 * touch the view are observed on the Android main scheduler.
 */
public class SplashScreenPresenter implements SplashScreenContract.Presenter {
    private static final String LOG_TAG = SplashScreenPresenter.class.getSimpleName();

    private static final String SPLASH_VIDEO_FILE = "splash_video";
    private static final String SPLASH_VIDEO_FILE_WITH_FORMAT = SPLASH_VIDEO_FILE + ".mp4";
    private static final String RAW_TYPE = "raw";
    private static final String PUSH_OPEN_ACTION = "com.bralevo.unified.PUSH_OPEN";
    /**
     * The %s is replaced with the package name in the constructor. The result is a resource URI
     * that points at the bundled raw splash_video resource.
     */
    private String localSplashVideoAssetPath = "android.resource://%s/raw/" + SPLASH_VIDEO_FILE;

    private final SplashScreenContract.View view;
    private final SplashScreenContract.Navigator navigator;

    /**
     * Holds the last path segment of an android-app VIEW deep link, or null when there is none. It
     * decides both the default next screen and whether auto-removal is offered.
     */
    private String gameId;
    /**
     * Non-null only when the launch extras carried a configJson string. In that case
     * handleInitializationSuccess also initializes the installer mappings.
     */
    private InstallerConfig installerConfig;
    private Bundle pushBundle;
    /**
     * The context is held weakly so the presenter does not keep it alive.
     * loadSplashVideoFromNetworkIfNeed returns early once the context has been cleared.
     */
    private WeakReference<Context> contextWeakReference;
    private MiddleLayer middleLayer = null;
    /**
     * Set when the video ends, or when no video can be played. The config callbacks read it to
     * decide whether to initialize now or wait for the video.
     */
    private boolean splashVideoFinished = false;
    /**
     * Set when the config load has succeeded or failed. splashVideoFinished reads it to decide
     * whether to act on the stored outcome.
     */
    private boolean configsLoaded = false;
    private boolean isOptionalUpdateCancelled = false;
    /**
     * A config error is stored here when it arrives before the video ends, so splashVideoFinished
     * can report it later.
     */
    private Throwable configLoadingThrowable;
    /**
     * Start timestamp for the load-time analytics event, set on each call to loadInitialConfigs.
     */
    private long startEventTime;

    private boolean checkMaintenancePage;

    public SplashScreenPresenter(Context contextWeakReference, MiddleLayer middleLayer, SplashScreenContract.View view,
                                 SplashScreenContract.Navigator navigator, boolean checkMaintenancePage,
                                 String action, Uri data, Bundle extras) {
        // Despite its name, the parameter is a plain Context. It is wrapped here and immediately
        // read back on the next lines, so it is still strongly reachable during construction.
        this.contextWeakReference = new WeakReference<>(contextWeakReference);
        this.middleLayer = middleLayer;
        this.view = view;
        this.navigator = navigator;
        localSplashVideoAssetPath = String.format(localSplashVideoAssetPath, this.contextWeakReference.get().getPackageName());
        this.checkMaintenancePage = checkMaintenancePage;
        // Must run after middleLayer is assigned, because parsing a configJson extra writes into
        // middleLayer's repository.
        processIntent(action, data, extras);
    }

    @Override
    public void onResume() {
        view.showLoadingScreen(middleLayer.getSettings().isFirstLaunch());
        PermissionManager permissionManager = middleLayer.getPermissionManager();
        // There are three cases. With no denied permissions, startup begins at once. If
        // permissions were already requested and no request is pending, the denied groups are
        // shown. Otherwise a request is started.
        if (!permissionManager.hasDeniedPermissions()) {
            startPlaySplashVideo();
            loadInitialConfigs(checkMaintenancePage);
        } else if (permissionManager.werePermissionsRequested() && !permissionManager.isPermissionRequestActive()) {
            view.showPermissionsDenied(permissionManager.getDeniedPermissionGroupNameList());
        } else {
            // Stored so onPause can cancel it. A grant result that arrives after pausing is
            // therefore dropped, and the next onResume checks again.
            permissionSubscription = permissionManager.requestDeniedPermissions()
                    .subscribe(accessGranted -> {
                        if (accessGranted) {
                            startPlaySplashVideo();
                            loadInitialConfigs(checkMaintenancePage);
                        } else {
                            view.showPermissionsDenied(permissionManager.getDeniedPermissionGroupNameList());
                        }
                    });
        }
    }

    /**
     * Called only after a successful config load, because the remote video URL comes from the
     * regulation config. A bundled raw video always takes priority, so nothing is downloaded when
     * one exists.
     */
    private void loadSplashVideoFromNetworkIfNeed() {
        if (contextWeakReference.get() == null) {
            return;
        }

        if (Utils.isRawResourceExist(contextWeakReference.get(), SPLASH_VIDEO_FILE, RAW_TYPE, contextWeakReference.get().getPackageName())) {
            return;
        }

        Single.fromCallable(() -> {
            DownloadItem downloadItem = null;
            String splashRemoteUrl = middleLayer.getRepository().getRegulationConfig().getSplashVideoUrl();
            String splashLocalUrl = AppPreferences.instance(contextWeakReference.get()).getSplashVideoUrl();
            File splashVideoFile = new File(contextWeakReference.get().getFilesDir(), SPLASH_VIDEO_FILE_WITH_FORMAT);

            // A download is needed when the remote URL is non-empty and one of these holds: no URL
            // was saved, the saved URL differs ignoring case, or the file is missing. For example,
            // saved "a" and remote "b" saves "b", deletes the old file and queues a fresh
            // download.
            if (!TextUtils.isEmpty(splashRemoteUrl)
                    && (   TextUtils.isEmpty(splashLocalUrl)
                        || !splashLocalUrl.equalsIgnoreCase(splashRemoteUrl)
                        || !splashVideoFile.exists() )) {
                AppPreferences.instance(contextWeakReference.get()).setSplashVideoUrl(splashRemoteUrl);

                if (splashVideoFile.exists()) {
                    splashVideoFile.delete();
                }

                downloadItem = DownloadItemProvider.get().forSimpleUrl(splashRemoteUrl, splashVideoFile);
            }

            // Null means nothing needs downloading. The subscriber checks for null before calling
            // the download manager.
            return downloadItem;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadItem -> {
                    if (downloadItem != null) {
                        DownloadManager.Companion.get().download(downloadItem);
                    }
                });

    }

    /**
     * The guard stops the video from replaying on later resumes once it has ended, including the
     * case where no video existed.
     */
    private void startPlaySplashVideo() {
        if (splashVideoFinished) {
            return;
        }

        // The file existence check runs on the IO scheduler. The playback choice then happens on
        // the main thread.
        Single.fromCallable(() -> {
            File splashVideoFile = new File(contextWeakReference.get().getFilesDir() + "/" + SPLASH_VIDEO_FILE_WITH_FORMAT);
            return new Pair<>(splashVideoFile, splashVideoFile.exists());
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileBooleanPair -> {
                    // Playback order is the bundled raw resource first, then a previously
                    // downloaded file. With neither, the video counts as finished at once, which
                    // can trigger initialization immediately if configs are already in.
                    if (Utils.isRawResourceExist(contextWeakReference.get(), SPLASH_VIDEO_FILE, RAW_TYPE, contextWeakReference.get().getPackageName())) {
                        view.playSplashVideo(localSplashVideoAssetPath);
                    } else if (fileBooleanPair.second) {
                        view.playSplashVideo(fileBooleanPair.first.getPath());
                    } else {
                        splashVideoFinished();
                    }
                });
    }

    @Override
    public void onPause() {
        if (permissionSubscription != null && !permissionSubscription.isUnsubscribed()) {
            permissionSubscription.unsubscribe();
        }

        // Cancelling the config load here lets loadInitialConfigs start a new one on the next
        // resume, because its guard checks isUnsubscribed.
        if (configSubscription != null && !configSubscription.isUnsubscribed()) {
            configSubscription.unsubscribe();
        }
    }

    @Override
    public void onBackPressed() {
        closeApplication();
    }

    @Override
    public void onEnableServicesClicked() {
        middleLayer.getPermissionManager().reset();
        navigator.navigateToApplicationInfo();
    }

    @Override
    public void retryClicked() {
        // Any running load is cancelled first so the two callbacks are not fed by two loads at
        // once. Retry calls reloadConfig instead of loadInitialConfigs and does not reset
        // startEventTime.
        if (configSubscription != null && !configSubscription.isUnsubscribed()) {
            configSubscription.unsubscribe();
        }
        view.showLoadingScreen(middleLayer.getSettings().isFirstLaunch());
        configSubscription = RxBridge.create(middleLayer.reloadConfig())
                .subscribe(onSuccessConfig, onErrorConfig);
    }

    @Override
    public void splashVideoFinished() {
        // Acts only if configs have already resolved. If they have not, the config callbacks see
        // the flag set below and act when they arrive.
        if (configsLoaded) {
            if (configLoadingThrowable == null) {
                handleInitializationSuccess();
            } else {
                handleInitializationError(configLoadingThrowable);
            }
        }
        splashVideoFinished = true;
    }

    @Override
    public void goToSettingsClicked() {
        navigator.navigateToSettings();
    }

    @Override
    public void onBackFromUpdateScreen(boolean isContinue) {
        if (isContinue) {
            // The flag makes handleInitializationError ignore a later
            // OptionalUpdateAvailableException instead of reopening the update screen.
            isOptionalUpdateCancelled = true;
            // if it is just optional proceed to initialization
            handleInitializationSuccess();
        } else {
            closeApplication();
        }
    }

    @Override
    public void removeGames(List<LobbyGameInfo> toBeRemoved) {
        // Both error and completion continue navigation, so a failed removal still leaves the
        // splash screen.
        middleLayer.getGameManagement()
                .removeGames(toBeRemoved)
                .doOnError(throwable -> {
                    Logger.e(throwable);
                    navigateToNextScreen();
                })
                .doOnComplete(this::navigateToNextScreen)
                .subscribe();
    }

    @Override
    public void navigateToNextScreen() {
        // there are was no games to remove or removing is completed. We can continue navigation
        if (afterSplashAction != null) {
            afterSplashAction.call();
        } else {
            // default action
            navigator.navigateToMainScreen();
        }
    }

    private final Action0 onSuccessConfig = () -> {
        // If video has been already played out, continue initialization
        if (splashVideoFinished) {
            handleInitializationSuccess();
        }
        if (middleLayer != null) {
            // The event name depends on the first-launch flag at this moment.
            // handleInitializationSuccess, when called just above, has already cleared that flag.
            middleLayer.getAnalytics().sendEvent(Events.multiStepEvent(middleLayer.getSettings().isFirstLaunch()
                    ? "first_app_load_time" : "app_load_time", startEventTime));
        }
        configsLoaded = true;
        loadSplashVideoFromNetworkIfNeed();
    };

    /**
     * Called when the config load fails. The failure is handled now if the video has ended, or
     * saved for splashVideoFinished otherwise.
     */
    private final Action1<Throwable> onErrorConfig = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            if (splashVideoFinished) {
                handleInitializationError(throwable);
            } else {
                // save throwable and wait for video to finish
                configLoadingThrowable = throwable;
                configsLoaded = true;
            }
        }
    };

    private void closeApplication() {
        // Sends the exit event through trySendEvent, then invalidates the middle layer before the
        // navigator closes the app.
        middleLayer.getAnalytics().trySendEvent(Events.just("exit"));
        middleLayer.invalidateOnExit();
        navigator.closeApplication();
    }

    private void loadInitialConfigs(boolean checkMaintenancePage) {
        startEventTime = System.currentTimeMillis();
        // Prevents a second parallel load when onResume runs again while a load is still active.
        if (configSubscription == null || configSubscription.isUnsubscribed()) {
            configSubscription = RxBridge.create(middleLayer.loadInitialConfigs(checkMaintenancePage))
                    .subscribe(onSuccessConfig, onErrorConfig);
        }
    }

    /**
     * Runs once both the video and the config load have succeeded, or after the user skips an
     * optional update. It ends by choosing and running a navigation action, or by opening the
     * removal dialog.
     */
    private void handleInitializationSuccess() {
        if (installerConfig != null) {
            InstallerMappings.initRepository(middleLayer.getRepository());
        }

        // The first-launch value is read before it is cleared. Only the first launch downloads
        // games from previous builds.
        boolean isFirstLaunch = middleLayer.getSettings().isFirstLaunch();
        middleLayer.getSettings().setFirstLaunch(false);
        middleLayer.getSettings().onAppLaunched();

        boolean needToSelectLanguage = middleLayer.getLanguageManager().languageSelectorEnabled()
                && !middleLayer.getLanguageManager().languageSelected();

        // When a language must be chosen, the rest of this method is skipped. Game cleanup,
        // unpacking and afterSplashAction are not set up on this path.
        if (needToSelectLanguage) {
            navigator.navigateToLanguageSelector();
        } else {
            Single<List<LobbyGameInfo>> suggestedGamesToRemove;

            middleLayer.getGameLayer().removeUnnecessaryGames();
            if (isFirstLaunch) {
                middleLayer.getGameLayer().downloadGamesFromPreviousBuilds();
            }

            // Unpacking runs on the IO scheduler. andThen makes the removal suggestions start only
            // after unpacking completes.
            Completable unpackGames =
                    RxBridge.create(middleLayer.getGameLayer().unpackPreDownloadedGames()).subscribeOn(Schedulers.io());

            // if game id is not set, so propose to remove most listed games
            if (gameId == null && middleLayer.getGameManagement().getAutoRemovingStatus() &&
                    middleLayer.getRepository().getFeatureConfig().isAutomaticGameManagementEnabled()) {
                suggestedGamesToRemove = unpackGames.andThen(
                        RxBridge.create(middleLayer.getGameManagement().observeSuggestedForRemovingGames()));
            } else {
                suggestedGamesToRemove = unpackGames.andThen(Single.just(Collections.emptyList()));
            }

            // A failed unpack or suggestion goes on as if there were no games to remove.
            suggestedGamesToRemove.onErrorReturn(throwable -> {
                Logger.e(throwable);
                return Collections.emptyList();
            }).subscribe(list -> {

                // Targets are checked in priority order: the welcome screen when login is required
                // on start and the user is logged out, then the push, then the main screen, then
                // game details. For example, a push bundle together with a game id opens the push.
                if (middleLayer.getRepository().getRegulationConfig().showLoginOnStart() && !middleLayer.getRepository().getUserInfo().isLoggedIn()){
                    afterSplashAction = navigator::navigateToWelcomeScreen;
                } else if (pushBundle != null) {
                    afterSplashAction = () -> navigator.navigateToPush(pushBundle);
                } else if (gameId == null) {
                    afterSplashAction = navigator::navigateToMainScreen;
                } else {
                    afterSplashAction = () -> navigator.navigateToGameDetailsScreen(gameId);
                }

                // An empty list navigates at once. Otherwise the dialog is shown, and the flow
                // continues through removeGames or navigateToNextScreen.
                if (list.isEmpty()) {
                    navigateToNextScreen();
                } else {
                    showRemovalDialog(list);
                }
            });
        }
    }

    private void showRemovalDialog(List<LobbyGameInfo> gamesForRemoval) {
        view.showAutoRemovalDialog(gamesForRemoval);
    }

    /**
     * Maps each known error type to a view state or navigation target. Any unrecognized error
     * shows the cannot-connect error.
     */
    private void handleInitializationError(Throwable throwable) {
        if (throwable instanceof LobbyRegulationManager.BlockedCountryException) {
            view.showBlockedCountry();
        } else if (throwable instanceof LobbyRegulationManager.UnknownCountryException) {
            view.showUnknownCountry();
        } else if (throwable instanceof TimeoutException) {
            // A timeout opens the default maintenance page when one is configured, and shows the
            // connection error otherwise.
            String maintenanceUrl = middleLayer.getMaintenance().getDefaultPageUrl();
            if (maintenanceUrl != null) {
                navigator.navigateToMaintenancePage(maintenanceUrl);
            } else {
                view.showCannotConnectToServerError();
            }
        } else if (throwable instanceof LocationNotEnabledException) {
            view.showLocationNotEnabled((LocationNotEnabledException) throwable);
        } else if (throwable instanceof UpdateManager.ForceUpdateAvailableException) {
            navigator.navigateToUpdateScreen(true, false);
        } else if (throwable instanceof UpdateManager.OptionalUpdateAvailableException) {
            //if optional update is canceled we must not navigate to update screen again if there is exception
            if (isOptionalUpdateCancelled) {
                Logger.d(LOG_TAG, "handleInitializationError: " + throwable.getClass().getName() + " " + throwable.getMessage());
                Logger.d(LOG_TAG, "Skipping optional update navigation");
                // Returns before the shared logging below, so a skipped optional update leaves the
                // screen as it is.
                return;
            }
            navigator.navigateToUpdateScreen(false, false);
        } else if (throwable instanceof UpdateManager.GooglePlayForceUpdateAvailableException) {
            navigator.navigateToUpdateScreen(true, true);
        } else if (throwable instanceof UpdateManager.GooglePlayOptionalUpdateAvailableException) {
            navigator.navigateToUpdateScreen(false, true);
        } else if (throwable instanceof Network.NoInternetException) {
            view.showNoInternetError();
        } else if (throwable instanceof GetUrls.GetUrlsException &&
                ((GetUrls.GetUrlsException) throwable).getError() == GetUrls.Error.NO_CONNECTION) {
            view.showNoInternetError();
        } else if (throwable instanceof Maintenance.MaintenanceHappeningException) {
            navigator.navigateToMaintenancePage(((Maintenance.MaintenanceHappeningException) throwable).pageUrl);
        } else if (throwable instanceof DynamicErrorManager.ExternalJsonException) {
            // there was an error with loading json from the external url. We just need to close current screen
            navigator.closeCurrentScreen();
        } else if(throwable instanceof JsonAdapter.JsonAdapterException){
            view.showRetry(throwable.getMessage());
        } else {
            view.showCannotConnectToServerError();
            throwable.printStackTrace();
        }
        // Reached by every branch except the skipped optional update.
        Logger.d(LOG_TAG, "handleInitializationError: " + throwable.getClass().getName() + " " + throwable.getMessage());
        throwable.printStackTrace();
    }

    private void processIntent(String action, Uri data, Bundle bundle) {
        gameId = "android.intent.action.VIEW".equals(action) &&
                data != null &&
                "android-app".equals(data.getScheme()) ? data.getLastPathSegment() : null;

        if (PUSH_OPEN_ACTION.equalsIgnoreCase(action) && bundle != null) {
            // The push bundle is marked with a boolean stored under the action string as its key.
            // It is then kept for navigateToPush.
            bundle.putBoolean(PUSH_OPEN_ACTION, true);
            pushBundle = bundle;
        }

        // A configJson extra is parsed with Gson into an InstallerConfig and stored in the
        // repository. A null string leaves installerConfig unset.
        if (bundle != null && bundle.containsKey("configJson")) {
            String jsonConfigExtra = bundle.getString("configJson");
            if (jsonConfigExtra != null) {
                Gson gson = new Gson();
                installerConfig = gson.fromJson(jsonConfigExtra, InstallerConfig.class);
                middleLayer.getRepository().setInstallerConfig(installerConfig);
            }
        }
    }

    // Next scene after SplashScreen can be conditionally selected
    private Action0 afterSplashAction;
    /**
     * Shared by the initial load and retries, and cancelled in onPause.
     */
    private Subscription configSubscription;
    /**
     * Set only when onResume has to request permissions.
     */
    private Subscription permissionSubscription;
}
