/*
 * Base activity for the lobby screens. On creation it either sends the user to the splash screen,
 * when the middle layer held by the application needs validation, or caches that layer's services
 * and styles in fields. The resume and pause callbacks pass on to the reconnection, reality-check,
 * window-session and waiting-message managers, and the isResumed flag decides whether back
 * presses, fragment changes and the no-connection alert go ahead. The fragment helpers work on two
 * containers whose ids subclasses supply, and alert button clicks are routed by dialog id and
 * button type to those managers. When the system-time feature is on, onStart subscribes to
 * user-state and setting changes, and each change recomputes a server-time offset for the status
 * bar view until onStop releases the subscriptions.
 */
package com.bralevo.unified;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bralevo.game.GameWrapper;
import com.bralevo.game.GameWrapperFactory;
import com.bralevo.game.download.GameDownloadInfo;
import com.bralevo.game.download.GameState;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.LobbyStyles;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.middle.realitycheck.RealityCheck;
import com.bralevo.middle.reconnection.BaseReconnectionManager;
import com.bralevo.middle.settings.Settings;
import com.bralevo.middle.ums.UmsService;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.middle.windowsession.WindowSessionManager;
import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.common.LockBackButtonInterface;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.IMSEngagementMessagesListener;
import com.bralevo.unified.commons.ReconnectionManager;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.WaitingMessagesManager;
import com.bralevo.unified.commons.dialogs.AlertButtonListener;
import com.bralevo.unified.commons.dialogs.AlertUrlListener;
import com.bralevo.unified.commons.game.GameLauncher;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.model.UserState;
import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification;
import com.bralevo.unified.commons.utils.AndroidBug5497Workaround;
import com.bralevo.unified.commons.utils.SupportFragmentManagerHelper;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.commons.webkit.ExternalPageNavigator;
import com.bralevo.unified.commons.webkit.ExternalPageParams;
import com.bralevo.unified.commons.webkit.WebviewPermissionHandler;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.dialogs.alert.AlertDialogFragmentSupport;
import com.bralevo.unified.externalpage.ExternalPageContract;
import com.bralevo.unified.externalpage.ExternalPageFragment;
import com.bralevo.unified.splashscreen.SplashScreenActivity;
import com.bralevo.unified.submenu.SubmenuFragment;
import com.bralevo.unified.update.UpdateActivity;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.view.TimeStatusBarView;
import com.bralevo.utils.FeatureHelper;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Subclasses must supply the main and popup container ids. The listener and navigator interfaces
 * are implemented here with defaults, and several are no-op hooks for subclasses to override.
 */
public abstract class BaseActivity extends AppCompatActivity implements ReconnectionManager.ReconnectionListener,
        AlertButtonListener,
        AlertUrlListener,
        GameLauncher,
        IMSEngagementMessagesListener,
        ExternalPageNavigator,
        LockBackButtonInterface,
        ExternalPageContract.Navigator,
        WebviewPermissionHandler.ContextProvider {
    /**
     * Request id that onAlertButtonClicked checks, together with button type 1001, before it
     * restarts a download or an update for the game passed in the alert's bundle.
     */
    protected static final int ALERT_ID_GAME_DOWNLOAD_ERROR = 102;
    private static final String FM_SHARE = "DialogShare";
    protected MiddleLayer middleLayer;
    /**
     * Starts true and is cleared only in onPause. So before the first onResume it already allows
     * back handling, the tagged and replace fragment transactions, and the no-connection alert.
     */
    protected boolean isResumed = true;
    /**
     * Set through setBackButtonLocked. While true, onBackPressed still offers the press to the
     * current fragment but never falls through to the default back behaviour.
     */
    protected boolean isBackButtonLocked = false;
    private BaseReconnectionManager reconnectionManager;
    private WindowSessionManager windowSessionManager;
    private WaitingMessagesManager waitingMessagesManager;
    private UserService userService;
    private Repository repository;
    private Settings settings;
    /**
     * Registered in onCreate with recursive callbacks, so it can list nested fragments as well.
     * removeLastTargetFragment and removeAllAlertDialogFragments get their fragments from it.
     */
    private SupportFragmentManagerHelper fragmentManagerHelper;
    private LobbyCommonStyles commonStyles;
    private LobbyStyles lobbyStyles;
    private UmsService umsService;
    /**
     * Created only in onStart, and only when the header style exists, the system-time feature is
     * on and timeStatusBarView is set. Otherwise it stays null, which is why onStop checks for
     * null.
     */
    private CompositeSubscription subscriptions;
    /**
     * Not assigned in this class. onStart skips all status-bar setup while it is null, so
     * subclasses must set it before onStart.
     */
    protected TimeStatusBarView timeStatusBarView;
    private RealityCheck realityCheck;
    /**
     * Holds the latest server-time subscription so that checkServerTimeSetting can take it out of
     * the composite before it subscribes again.
     */
    private Subscription liveServerTimeSubscription;

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Casts the application unconditionally, so this activity only works when the app's
        // Application class is LobbyApplication.
        middleLayer = ((LobbyApplication) getApplication()).getMiddleLayer();

        // Read before super.onCreate because the answer decides whether the saved state is passed
        // on to the framework.
        boolean middleNeedValidation = middleLayer.needValidation();

        fragmentManagerHelper = new SupportFragmentManagerHelper();
        // Registered before super.onCreate so that the helper also sees fragments the framework
        // restores during that call.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentManagerHelper, true);

        // When a redirect is coming, the saved state is dropped so that no fragments are restored
        // into an activity that finishes at once.
        super.onCreate(middleNeedValidation ? null : savedInstanceState);

        if (middleNeedValidation) {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.putExtra("playSplashVideoExtra", false);
            startActivity(intent);

            // Calling finish() inside onCreate makes the framework skip onStart and onResume. That
            // matters here because on this path the service and style fields below stay null.
            finish();
        } else {
            repository = middleLayer.getRepository();
            commonStyles = repository.getCommonStyles();
            lobbyStyles = repository.getStyles();

            settings = middleLayer.getSettings();
            userService = middleLayer.getUserService();
            umsService = middleLayer.getUmsService();
            reconnectionManager = middleLayer.getReconnectionManager();
            windowSessionManager = middleLayer.getWindowSessionManager();
            waitingMessagesManager = middleLayer.getWaitingMessagesManager();
            realityCheck = middleLayer.getRealityCheck();


            // The full-screen flag set here is what onPostCreate tests before it applies
            // AndroidBug5497Workaround.
            if (FeatureHelper.isSystemTimeEnabled(repository)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Tests the FLAG_FULLSCREEN bit on the window attributes, so the workaround also applies
        // when something other than onCreate set the flag.
        if (attrs != null && (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0) {
            AndroidBug5497Workaround.assistActivity(this);
        }
    }

    private static final String DEFAULT_LOGO_STYLE_KEY = "navigation_header:header";

    @Override
    protected void onStart() {
        super.onStart();

        // If the header style is missing or the system-time feature is off, the else branch hides
        // the bar instead of configuring it.
        Style navigationHeaderStyle = lobbyStyles.get(DEFAULT_LOGO_STYLE_KEY);
        if (navigationHeaderStyle != null && FeatureHelper.isSystemTimeEnabled(repository)) {
            if (timeStatusBarView != null) {

                ViewGroup.LayoutParams layoutParams = timeStatusBarView.getLayoutParams();
                // Sizes the bar to the platform status bar height read from resources.
                layoutParams.height = AndroidUtils.getStatusBarHeight(getResources());

                timeStatusBarView.applyLobbyConfig(commonStyles, navigationHeaderStyle);

                // A new composite is needed on each start: onStop unsubscribes the old one, and an
                // unsubscribed CompositeSubscription at once unsubscribes anything added to it
                // later.
                subscriptions = new CompositeSubscription();
                if (FeatureHelper.isSystemTimeEnabled(repository)) {
                    observeServerTimeSetting();
                }

                // Initial visibility depends on the regulation config type and the login state.
                // checkServerTimeSetting repeats this on each user-state or setting change.
                timeStatusBarView.setVisibility(middleLayer.getRepository().getRegulationConfig().getType(),
                        userService.getUserState().isLoggedIn);
            }
        } else {
            if (timeStatusBarView != null) {
                timeStatusBarView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Each manager is activated on resume and deactivated in onPause in the same set, so the
        // two methods must stay paired.
        reconnectionManager.onResume(supportFragmentManager, this);
        realityCheck.activate(this);
        waitingMessagesManager.onResume(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Bonus dialogs are shown only once the activity is resumed.
        windowSessionManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared after super.onPause. From this point the fragment helpers that check isResumed,
        // and onBackPressed, do nothing until the next onResume.
        isResumed = false;
        reconnectionManager.onPause();
        realityCheck.deactivate();
        windowSessionManager.onPause();
        waitingMessagesManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // subscriptions is null when onStart skipped the time-bar setup, so the null check is
        // required.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    @CallSuper
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to the user service. @CallSuper makes subclasses
        // keep this forwarding.
        middleLayer.getUserService().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back presses that arrive while paused are dropped entirely, not queued.
        if (isResumed) {
            @IdRes int fragmentContainerId = getFragmentContainerId();
            Fragment currentFragment = getSupportFragmentManager()
                    .findFragmentById(fragmentContainerId);
            // The fragment in the main container gets the first chance; if it implements
            // BackButtonSupportFragment and returns true, the press is consumed. Only otherwise,
            // and only while unlocked, does the default back run.
            if (currentFragment == null || !(currentFragment instanceof BackButtonSupportFragment)
                    || !((BackButtonSupportFragment) currentFragment).onSystemBackButtonPressed()) {
                if (!isBackButtonLocked) {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Empty hook; subclasses override it to react after the reconnection manager reports success.
     */
    @Override
    public void onReconnected() {

    }

    /**
     * Empty hook for the reconnection manager's failure callback.
     */
    @Override
    public void onFailedToReconnect() {

    }

    @Override
    public void runGameForReal(@NonNull String gameId, @Nullable Map<String, String> analyticsParams) {
        // Looks the game up in the lobby repository. If it is known and Installed it runs; in any
        // other state the details screen opens; if the id is unknown the main screen shows.
        // Nothing happens unless this activity also implements ICommonNavigator.
        LobbyGameInfo gameInfo = middleLayer.getLobbyRepository().getLobbyGame(gameId);
        ICommonNavigator navigator = null;
        // Runtime check equivalent to instanceof, so activities without a navigator skip every
        // branch below.
        if (ICommonNavigator.class.isInstance(this)) {
            navigator = (ICommonNavigator) this;
        }

        if (gameInfo != null) {
            if (navigator != null) {
                GameState gameState = middleLayer.getGameLayer().getGameState(gameInfo);

                if (gameState == GameState.Installed) {
                    navigator.runGame(new LaunchGameParams().gameId(gameId));
                } else {
                    navigator.showGameDetails(gameInfo, null);
                }
            }
        } else if (navigator != null) {
            navigator.goToMainScreen();
        }
    }

    @Override
    public void handleWebViewScheme(@NonNull String scheme) {
        // Starting the VIEW intent can throw when no app handles the scheme; the exception is
        // logged instead of crashing the activity.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            startActivity(intent);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @CallSuper
    @Override
    public void onAlertButtonClicked(int id, int type, @NonNull Bundle argument) {
        // Download-error retry: a Paused or Non state restarts the download, CheckingUpdate or
        // WaitingForUpdate restarts the update, and any other state does nothing. This block is
        // not part of the else-if chain below, so that chain is still checked for the same id.
        if (id == ALERT_ID_GAME_DOWNLOAD_ERROR && type == 1001) {
            GameInfo gameInfo = argument.getParcelable("gameInfo");
            GameWrapper gameWrapper = GameWrapperFactory.getGameWrapper(gameInfo);
            GameDownloadInfo downloadInfo = gameWrapper.createDownloadInfo(gameInfo);
            if (downloadInfo.getState() == GameState.Paused
                    || downloadInfo.getState() == GameState.Non) {
                middleLayer.getGameLayer().downloadGame(gameInfo, true);
            } else if (downloadInfo.getState() == GameState.CheckingUpdate
                    || downloadInfo.getState() == GameState.WaitingForUpdate) {
                middleLayer.getGameLayer().updateGame(gameInfo, true);
            }
        }
        // Dialog id 1 is the request id checkConnection uses for its alert. Button type 102 maps
        // to Close and 101 to Retry on the reconnection manager; other types are ignored.
        if (id == 1) {
            if (type == 102) {
                reconnectionManager.onReconnectionDialogButtonClicked(
                        ReconnectionManager.DialogAction.Close);
            } else if (type == 101) {
                reconnectionManager.onReconnectionDialogButtonClicked(
                        ReconnectionManager.DialogAction.Retry);
            }
        } else if (id == 2) {
            reconnectionManager.onReconnectionDialogButtonClicked(
                    ReconnectionManager.DialogAction.Ok);
        } else if (id == 3) {
            // The notification comes back from the alert's bundle. Button type 105 is passed as
            // the accept flag, and manual-close notifications are also removed from the manager's
            // queue.
            WindowSessionNotification wsDialog = argument.getParcelable(WindowSessionNotification.BUNDLE_KEY);
            windowSessionManager.acceptDialog(type == 105, wsDialog);
            if(wsDialog != null && wsDialog.isManualClose()) {
                windowSessionManager.removeCurrentNotificationFromQueue();
            }
        }
        else if (id == 5 || id == 12) {
            waitingMessagesManager.onAlertDialogClosed();
        }
        else if (id == 21) {
            // The dialog id read from the bundle is passed back so the reality check knows which
            // of its dialogs was answered; types other than 107 and 108 are ignored.
            String dialogId = argument.getString("dialogId");
            if (type == 107) {
                realityCheck.realityCheckContinueClicked(dialogId);
            } else if (type == 108) {
                realityCheck.realityCheckStopClicked(dialogId);
            }
        }
        else if (id == 46) {
            WindowSessionNotification wsDialog = argument.getParcelable(WindowSessionNotification.BUNDLE_KEY);
            if(wsDialog != null && wsDialog.isManualClose()) {
                windowSessionManager.removeCurrentNotificationFromQueue();
            }
        }
        else if (id == 47) {
            // Button type 108 ends the process through System.exit. Any other type opens the GDPR
            // dialog and stores the age check as passed.
            if (type == 108) {
                System.exit(0);
            } else {
                middleLayer.getLobby().getCommonDialogs().showGDPR(this);
                settings.setAgeVerified(true);
            }
        }
        else if (id == 52) {
            settings.setGdprVerified(true);
        }
        else if (50 == id && type == 107) {
            shareApplication();
        }
    }

    @Override
    public void onAlertUrlClicked(int id, @NonNull String url) {
        // The id is ignored; every URL is opened through the lobby with an empty bundle.
        middleLayer.getLobby().openUrl(this, "", url, new Bundle());
    }

    /**
     * findFragmentToRemove looks in the popup container, so showing a main-container fragment also
     * removes any popup that is still added. The new fragment goes on the back stack without a
     * name.
     */
    protected void addFragment(Fragment fragment) {
        Fragment oldFragment = findFragmentToRemove();

        @IdRes int fragmentContainerId = getFragmentContainerId();
        addFragmentToContainer(fragmentContainerId, fragment, oldFragment, false);
    }

    protected void addFragment(Fragment fragment, boolean withConnectionCheck) {
        Fragment oldFragment = findFragmentToRemove();

        @IdRes int fragmentContainerId = getFragmentContainerId();
        addFragmentToContainer(fragmentContainerId, fragment, oldFragment, withConnectionCheck);
    }

    /**
     * popCurrentFragment is passed on as cleanStack: the stack is popped back through the entry
     * with this tag before the new fragment is added under the same tag.
     */
    protected void addFragment(Fragment fragment, String tag, boolean popCurrentFragment, boolean withConnectionCheck) {
        Fragment oldFragment = findFragmentToRemove();

        @IdRes int fragmentContainerId = getFragmentContainerId();
        addFragmentToContainer(fragmentContainerId, fragment, oldFragment, tag, popCurrentFragment, withConnectionCheck);
    }

    /**
     * Clears the whole back stack before replacing, with no connection check, and does nothing
     * while paused.
     */
    protected void replaceFragment(Fragment fragment) {
        Fragment oldFragment = findFragmentToRemove();

        @IdRes int fragmentContainerId = getFragmentContainerId();
        replaceFragmentInContainer(fragmentContainerId, fragment, oldFragment, true, false, false);
    }

    /**
     * force sets ignoreOnResume, so this variant still replaces the fragment while the activity is
     * paused.
     */
    protected void replaceFragment(Fragment fragment, boolean force) {
        Fragment oldFragment = findFragmentToRemove();

        @IdRes int fragmentContainerId = getFragmentContainerId();
        replaceFragmentInContainer(fragmentContainerId, fragment, oldFragment, true, false, force);
    }

    protected void replaceFragment(Fragment fragment, boolean withClear, boolean withConnectionCheck) {
        Fragment oldFragment = findFragmentToRemove();

        @IdRes int fragmentContainerId = getFragmentContainerId();
        replaceFragmentInContainer(fragmentContainerId, fragment, oldFragment, withClear, withConnectionCheck, false);
    }

    /**
     * The popup variants pass no old fragment, because replacing in the popup container already
     * swaps out what it held.
     */
    protected void addPopupFragment(Fragment fragment) {
        addFragmentToContainer(getPopupFragmentContainerId(), fragment, null, false);
    }

    protected void addPopupFragment(Fragment fragment, boolean withConnectionCheck) {
        addFragmentToContainer(getPopupFragmentContainerId(), fragment, null, withConnectionCheck);
    }

    protected void addPopupFragment(Fragment fragment, String tag, boolean popCurrentFragment, boolean withConnectionCheck) {
        addFragmentToContainer(getPopupFragmentContainerId(), fragment, null, tag, popCurrentFragment, withConnectionCheck);
    }

    protected void replacePopupFragment(Fragment fragment) {
        replaceFragmentInContainer(getPopupFragmentContainerId(), fragment, null, true, false, false);
    }

    protected void replacePopupFragment(Fragment fragment, boolean withClear, boolean withConnectionCheck) {
        replaceFragmentInContainer(getPopupFragmentContainerId(), fragment, null, withClear, withConnectionCheck, false);
    }

    /**
     * Walks the fragment list from the end and acts only on the first instance of the class it
     * finds. Before removing that fragment it pops the entire back stack, not just the entries
     * above it.
     */
    protected void removeLastTargetFragment(Class fragment) {
        List<Fragment> fragments = fragmentManagerHelper.getAllFragmentsByManager(getSupportFragmentManager());
        if (!fragments.isEmpty()) {

            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment f = fragments.get(i);
                if (fragment.isInstance(f)) {

                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                    break;
                }
            }
        }
    }

    public void navigateToRedirectUrl(String url) {

    }

    /**
     * Clears everything and installs the given fragments in order. The first replaces the main
     * container without a back-stack entry, and each later one is pushed. For A, B, C the screen
     * shows C, back shows B, then A.
     */
    protected void replaceAllFragments(Fragment... fragments) {
        FragmentManager fm = getSupportFragmentManager();

        // The name is null and the flag inclusive, so every back-stack entry is popped.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Fragment fragmentById = fm.findFragmentById(getFragmentContainerId());
        if (fragmentById != null) {
            // commitNow removes the main fragment at once, so the findFragmentById call for the
            // popup container and the replaces below do not see it.
            fm.beginTransaction()
              .setAllowOptimization(true)
              .remove(fragmentById)
              .commitNow();
        }

        fragmentById = fm.findFragmentById(getPopupFragmentContainerId());
        if (fragmentById != null) {
            fm.beginTransaction()
              .setAllowOptimization(true)
              .remove(fragmentById)
              .commit();
        }

        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            FragmentTransaction transaction = fm.beginTransaction()
              .setAllowOptimization(true)
              .replace(getFragmentContainerId(), fragment);

            if (i > 0) {
                transaction.replace(getFragmentContainerId(), fragment)
                  .addToBackStack(null);
            }

            transaction.commit();
        }
    }

    /**
     * Fragments already being removed are skipped. dismissAllowingStateLoss lets this run even
     * after the activity has saved its state.
     */
    protected void removeAllAlertDialogFragments() {
        for (AlertDialogFragmentSupport fragment : fragmentManagerHelper.getAllFragmentsByType(AlertDialogFragmentSupport.class)) {
            if (!fragment.isRemoving()) {
                fragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Returns false with no network. The alert, with request id 1, is shown only while resumed, so
     * a paused caller just gets false; its buttons come back through onAlertButtonClicked.
     */
    protected boolean checkConnection() {
        if (!AndroidUtils.hasConnection(this)) {
            if (isResumed) {
                Alert.builder()
                        .requestId(1)
                        .message(I18N.get("LOBBY_NO_INTERNET_MESSAGE"))
                        .show(getSupportFragmentManager(), null);
            }
            return false;
        }
        return true;
    }

    protected void startForceUpdateScreen() {
        Intent intent = new Intent(this, UpdateActivity.class);
        // The is_force extra is read by UpdateActivity. This activity is not finished here, unlike
        // in startSplashScreen.
        intent.putExtra("is_force", true);
        startActivity(intent);
    }

    protected void startSplashScreen(boolean checkMaintenance) {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra("playSplashVideoExtra", false);
        intent.putExtra("checkMaintenance", checkMaintenance);
        startActivity(intent);
        // Finishing here keeps the activity from staying under the splash screen.
        finish();
    }

    @IdRes
    public abstract int getFragmentContainerId();

    @IdRes
    protected abstract int getPopupFragmentContainerId();

    /**
     * Returns the popup container's current fragment only while it is added, so the add and
     * replace helpers never try to remove a fragment that is not attached.
     */
    private Fragment findFragmentToRemove() {
        @IdRes int fragmentContainerId = getPopupFragmentContainerId();
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment oldFragment = fragmentManager.findFragmentById(fragmentContainerId);

        if (oldFragment != null && !oldFragment.isAdded()) {
            oldFragment = null;
        }
        return oldFragment;
    }

    private void addFragmentToContainer(@IdRes int fragmentContainerId, Fragment fragment, Fragment oldFragment, boolean withConnectionCheck) {
        // This variant skips the isResumed check. It removes the old fragment in its own
        // transaction, committed before the replace transaction, and pushes an unnamed back-stack
        // entry.
        if (withConnectionCheck && !checkConnection()) return;

        if (oldFragment != null) {
            FragmentTransaction removeFmTransaction = getSupportFragmentManager().beginTransaction();
            removeFmTransaction.remove(oldFragment);
            removeFmTransaction.commit();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void addFragmentToContainer(@IdRes int fragmentContainerId, Fragment fragment, Fragment oldFragment, String tag, boolean cleanStack, boolean withConnectionCheck) {
        // Unlike the untagged variant, this one does nothing while paused.
        if (!isResumed || (withConnectionCheck && !checkConnection())) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (cleanStack) {
            // Pops up to and including the entry with this tag; a null tag pops the whole stack.
            // The old fragment is dropped if it is no longer added, so it is not removed twice.
            fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (oldFragment != null && !oldFragment.isAdded()) {
                oldFragment = null;
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(fragmentContainerId, fragment);
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }
        transaction.addToBackStack(tag)
                .commit();
    }

    private void replaceFragmentInContainer(@IdRes int fragmentContainerId, Fragment fragment, Fragment oldFragment, boolean clearBackStack, boolean withConnectionCheck, boolean ignoreOnResume) {
        // Both the connection check and the paused check stop the call; ignoreOnResume bypasses
        // only the second.
        if ((withConnectionCheck && !checkConnection()) || (!isResumed && !ignoreOnResume)) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (clearBackStack) {
            // Popping immediately runs the pop now, so the isAdded check below already sees
            // fragments the pop took away.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (oldFragment != null && !oldFragment.isAdded()) {
                oldFragment = null;
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .replace(fragmentContainerId, fragment);
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }
        // No addToBackStack here, so a replace never adds a back-stack entry and back cannot undo
        // it.
        transaction.commit();
    }

    private void observeServerTimeSetting() {
        // Any user-state emission, such as a login or logout, makes the status bar re-evaluate its
        // timer and offset.
        Subscription userStateSubscription = RxBridge.create(userService.getUserStateObservable()).subscribe(new Action1<UserState>() {
            @Override
            public void call(UserState userState) {
                checkServerTimeSetting();
            }
        });
        subscriptions.add(userStateSubscription);

        // Re-evaluates whenever the isServerTimeEnabled setting changes.
        Subscription settingSubscription = RxBridge
                .create(settings.observeChanges("isServerTimeEnabled"))
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String key) {
                        checkServerTimeSetting();
                    }
                });
        subscriptions.add(settingSubscription);
    }

    private void checkServerTimeSetting() {
        // CompositeSubscription.remove also unsubscribes the old server-time stream, so at most
        // one such stream feeds the bar at a time.
        if (liveServerTimeSubscription != null) {
            subscriptions.remove(liveServerTimeSubscription);
            liveServerTimeSubscription = null;
        }
        // The session timer gets the login flag and the last session start time from the user
        // service.
        timeStatusBarView.setSessionTimerState(userService.getUserState().isLoggedIn,
                userService.getLastUserSessionStartTime());

        timeStatusBarView.setVisibility(middleLayer.getRepository().getRegulationConfig().getType(),
                userService.getUserState().isLoggedIn);

        // Server time is used only when the regulation config allows it, the user setting enables
        // it and the user is logged in; otherwise the offset is reset to zero.
        if (middleLayer.getRepository().getRegulationConfig().isServerTimeEnabled()
                && settings.isServerTimeEnabled()
                && userService.getUserState().isLoggedIn) {
            // Each call replaces the previous server-time subscription in the composite. It is
            // released in onStop.
            Subscription serverTimeSubscription = RxBridge.create(umsService.getLiveServerTime())
                    .map(new Func1<Date, Long>() {
                        @Override
                        public Long call(Date date) {
                            // The offset is the local clock minus the server time in milliseconds.
                            // For example, local 10:00:05.000 and server 10:00:00.000 give 5000.
                            return new Date().getTime() - date.getTime();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long offset) {
                            timeStatusBarView.setTimeOffset(offset);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On an error the bar falls back to a zero offset, the same as when
                            // server time is disabled.
                            timeStatusBarView.setTimeOffset(0L);
                        }
                    });

            liveServerTimeSubscription = serverTimeSubscription;
            subscriptions.add(serverTimeSubscription);
        } else {
            timeStatusBarView.setTimeOffset(0L);
        }
    }

    public void showShareDialog() {
        // Only when sharing is enabled in the feature config. The dialog image URL comes from the
        // share_dialog config style, which is used without a null check.
        if(repository.getFeatureConfig().isShareEnabled()) {
            Style configStyle = middleLayer.getLobbyRepository().getCommonStyles().getConfigStyle("popup_shared:share_dialog");
            middleLayer.getLobby().getCommonDialogs().showShareDialog(this, configStyle.getContentStyle("imageview:dialog_image").getUrl());
        }
    }

    protected void shareApplication() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The invite text is a format string filled with the configured share path, then parsed as
        // HTML before it goes into the send intent.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(I18N.get("SHARE_DIALOG_INVITE_MESSAGE"),middleLayer.getRepository().getDefaultUrlsConfig().getSharePath())));
        intent.setType("text/html");
        startActivity(Intent.createChooser(intent, I18N.get("SHARE_DIALOG_INVITE_TITTLE")));

    }

    /**
     * Default for the window-session and waiting-message listeners; subclasses override it to hold
     * back dialogs.
     */
    @Override
    public boolean canShowDialog() {
        return true;
    }

    @Override
    public boolean isGpasGameLaunched() {
        // Default answer for the listener query; subclasses that launch such games override it.
        return false;
    }

    protected void showDeposit(UrlType urlId, String title) {
        // With an external cashier the URL is resolved asynchronously and opened in the browser,
        // and errors are only printed.
        if (repository.getRegulationConfig().isExternalCashier()) {
            middleLayer.getUrls()
                    .getUrl(urlId)
                    .subscribe(url -> AndroidUtils.openUrlInExternalBrowser(this, url), Throwable::printStackTrace);
        } else {
            Repository repository = middleLayer.getRepository();
            Fragment fragment;
            // Otherwise a native submenu or an external page fragment is shown. Both go through
            // addFragment, so any popup is removed and the screen is pushed on the back stack.
            if (repository.getFeatureConfig().isNativeCashierSubmenuEnabled()) {
                String parentId = repository.getMenuConfig().getCashierSubmenuStyle().toString();
                fragment = SubmenuFragment.newInstance(parentId, true, true);
            } else {
                fragment = ExternalPageFragment.builderWithBack()
                        .withTitle(title)
                        .withUrlId(urlId.id())
                        .noDepositButton()
                        .noSearch()
                        .build();
            }

            addFragment(fragment);
        }
    }

    @Override
    public void openUrlInNativeWebView(ExternalPageParams pageParams, boolean noHeader) {
        // Either hands the page to the lobby to open in its own activity, or pushes an external
        // page fragment, which needs a live connection.
        if (pageParams.openInActivity()) {
            middleLayer.getLobby().openUrl(this, pageParams);
        } else {
            addFragment(ExternalPageFragment.forUrl(pageParams.getUrl(), noHeader), true);
        }
    }

    @Override
    public void setBackButtonLocked(boolean backButtonLocked) {
        this.isBackButtonLocked = backButtonLocked;
    }

    @NotNull
    @Override
    public Context getContext() {
        // The activity itself is the context the webview permission handler asks for.
        return this;
    }

    @Override
    public void openUrlInBrowser(@NonNull String url) {
        // As in handleWebViewScheme, a failure to start the VIEW intent is logged and swallowed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    // Retained headless fragment that keeps an action across configuration changes.
    public static class ActionRetainFragment extends Fragment {

        /**
         * Single tag shared by save, clear and get, so all three work on the fragment found under
         * it.
         */
        private static final String TAG = "actionRetain";

        /**
         * Kept only in memory; it lasts through configuration changes because the instance is
         * retained, but it is lost if the process dies.
         */
        private Action0 action0;

        /**
         * Commits synchronously so that getAction can find the fragment right after this returns.
         * Each call adds a new fragment under the same tag.
         */
        public static void saveAction(AppCompatActivity activity, Action0 action) {
            ActionRetainFragment fragment = new ActionRetainFragment();
            fragment.action0 = action;

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(fragment, TAG)
                    .commitNow();
        }

        /**
         * Removes the fragment found by tag synchronously; with none present, nothing happens.
         */
        public static void clearAction(AppCompatActivity activity) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);

            if (fragment != null) {
                activity.getSupportFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commitNow();
            }
        }

        /**
         * Returns null when no fragment is found under the tag.
         */
        public static Action0 getAction(AppCompatActivity activity) {
            ActionRetainFragment fragment = (ActionRetainFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
            return fragment != null ? fragment.action0 : null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Retaining the instance keeps the same fragment, and so its action field, across
            // activity recreation.
            setRetainInstance(true);
        }

    }
}
