/*
 * Runs the lobby's main screen: it hosts the lobby's screens as fragments in a main container and
 * a popup container, and it turns requests from those screens, the side menu, promotions, push or
 * launch intents and deep links into fragment transactions, alert dialogs, login flows and game
 * launches. onCreate builds the LobbyMenu and the first screen, but only when the middle layer
 * needs no validation. onResume opens a fresh CompositeSubscription for app events, game download
 * results and downloaded apps, and handles a pending deep link. onPause cancels that subscription
 * and removes the lifecycle listener. A menu click is held in menuCloseAction and runs only after
 * the drawer has finished closing.
 */
package com.bralevo.unified;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.bralevo.game.GameLayer;
import com.bralevo.game.download.GameState;
import com.bralevo.middle.IMiddleLayer;
import com.bralevo.middle.bonusdetails.BonusDetailsManager;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.downloadmanager.DownloadItem;
import com.bralevo.middle.downloadmanager.DownloadManager;
import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.middle.model.AppInfo;
import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.LobbyActionData;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuStyle;
import com.bralevo.unified.about.AboutContract;
import com.bralevo.unified.about.AboutFragment;
import com.bralevo.unified.category.CategoryContract;
import com.bralevo.unified.category.CategoryFragment;
import com.bralevo.unified.chat.ChatContract;
import com.bralevo.unified.chat.ChatFragment;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.model.message.WaitingMessage;
import com.bralevo.unified.commons.utils.CustomDrawerListener;
import com.bralevo.unified.commons.utils.SimpleActivityLifecycleCallbacks;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.commons.webkit.ExternalPageParams;
import com.bralevo.unified.debug.DebugWindow;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.dialogs.alert.AlertDialogFragmentSupport;
import com.bralevo.unified.dialogs.fingerprint.FingerprintDialogs;
import com.bralevo.unified.dialogs.virtualcard.VirtualCard;
import com.bralevo.unified.dialogs.virtualcard.VirtualCardData;
import com.bralevo.unified.dialogs.virtualcard.VirtualCardDialog;
import com.bralevo.unified.externalpage.ExternalPageContract;
import com.bralevo.unified.externalpage.ExternalPageFragment;
import com.bralevo.unified.favorites.FavoritesContract;
import com.bralevo.unified.favorites.FavoritesFragment;
import com.bralevo.unified.game.download.GameDownloadErrorHelper;
import com.bralevo.unified.gamedetails.GameDetailsContract;
import com.bralevo.unified.gamedetails.GameDetailsFragment;
import com.bralevo.unified.gamemanagement.auto.GameManagementAutoContract;
import com.bralevo.unified.gamemanagement.auto.GameManagementAutoFragment;
import com.bralevo.unified.gamemanagement.manual.GameManagementManualContract;
import com.bralevo.unified.gamemanagement.manual.GameManagementManualFragment;
import com.bralevo.unified.gametour.GameTourContract;
import com.bralevo.unified.gametour.GameTourFragment;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.ice2017.configure.AppConfigureContract;
import com.bralevo.unified.ice2017.configure.AppConfigureFragment;
import com.bralevo.unified.inappsearch.SearchContract;
import com.bralevo.unified.inappsearch.SearchFragment;
import com.bralevo.unified.login.AfterLoginAction;
import com.bralevo.unified.login.BaseLoginContract;
import com.bralevo.unified.login.BaseLoginFragment;
import com.bralevo.unified.login.LaunchGame;
import com.bralevo.unified.login.LoginFragmentFactory;
import com.bralevo.unified.login.MenuItemAction;
import com.bralevo.unified.login.None;
import com.bralevo.unified.login.OpenAccount;
import com.bralevo.unified.login.OpenDeposit;
import com.bralevo.unified.login.autologin.AutoLoginContract;
import com.bralevo.unified.login.autologin.AutoLoginFragment;
import com.bralevo.unified.login.changepassword.ChangePasswordFragment;
import com.bralevo.unified.login.forgotpassword.ForgotPasswordFragment;
import com.bralevo.unified.main.MainScreenContract;
import com.bralevo.unified.main.MainScreenFragment;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.main.withtabs.MainScreenWithTabsContract;
import com.bralevo.unified.main.withtabs.MainScreenWithTabsFragment;
import com.bralevo.unified.menu.LobbyMenu;
import com.bralevo.unified.menu.MenuItemListener;
import com.bralevo.unified.menu.defaultmenu.DefaultItemBuilder;
import com.bralevo.unified.moreapp.MoreAppsContract;
import com.bralevo.unified.moreapp.MoreAppsFragment;
import com.bralevo.unified.multiple.MultipleGamesActivity;
import com.bralevo.unified.promotions.PromotionsContract;
import com.bralevo.unified.promotions.PromotionsFragment;
import com.bralevo.unified.promotions.details.MoreInfoContract;
import com.bralevo.unified.promotions.details.MoreInfoFragment;
import com.bralevo.unified.recentlydownloaded.RecentlyDownloadedToast;
import com.bralevo.unified.settings.SettingsContract;
import com.bralevo.unified.settings.SettingsFragment;
import com.bralevo.unified.splashscreen.SplashScreenActivity;
import com.bralevo.unified.submenu.SubmenuContract;
import com.bralevo.unified.submenu.SubmenuFragment;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.utils.Utils;
import com.bralevo.utils.FeatureHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * Every Navigator and Callback interface listed here is served by this one activity, so a screen's
 * request to move to login, a game, a web page, a category or a dialog ends up in one of the
 * methods below rather than in the screen's own fragment code.
 */
public class MainActivity extends BaseActivity implements MainScreenContract.Navigator,
        GameDetailsContract.Navigator, CategoryContract.Navigator, MainScreenWithTabsContract.Navigator,
        BaseLoginContract.Navigator, FavoritesContract.Navigator, SettingsContract.Navigator,
        AboutContract.Navigator, PromotionsContract.Navigator, MoreInfoContract.Navigator,
        MoreAppsContract.Navigator, ExternalPageContract.Navigator, GameManagementManualContract.Navigator,
        SearchContract.Navigator, AutoLoginContract.Navigator, AppConfigureContract.Navigator,
        SubmenuContract.Navigator, HeaderFragment.Callback, RecentlyDownloadedToast.Navigator,
        ChatContract.Navigator, GameTourContract.Navigator, GameManagementAutoContract.Navigator {

    /**
     * Log tag used by the deep link logging in handleDeepLink and its more-apps lookup.
     */
    private String TAG = MainActivity.class.getSimpleName();

    /**
     * An Intent parameter with the id of a game whose details should be shown.
     */
    public static final String EXTRA_KEY_GAME_ID = "game_id";
    /**
     * An Intent parameter to open LoginFragment.
     * Values: true / false
     */
    public static final String SHOW_LOGIN = "show_login";

    private final static int UPDATE_REQUEST_CODE = 1;

    /**
     * Fragment manager tags for the dialogs shown here; the game download error tag is also looked
     * up before showing, so a second error does not stack a second dialog.
     */
    private final static String FM_CLOSE_DIALOG = "CloseDialog";
    private final static String FM_GAME_NOT_FOUND_DIALOG = "GameNotFound";
    private final static String FM_BONUS_DETAIL = "BonusDetailDialog";
    private final static String FM_SUCCESSFUL_REGISTRATION_DIALOG = "SuccessfulRegistrationDialog";
    private final static String FM_LOGOUT_CONFIRMATION_DIALOG = "LogoutConfirmationDialog";
    private final static String FM_ERROR = "DialogError";
    private final static String FM_VIRTUAL_CARD_DIALOG = "VirtualCardDialog";
    /**
     * Back stack entry names; popping one of these names with POP_BACK_STACK_INCLUSIVE removes the
     * older entry and everything above it, which keeps at most one such screen on the stack.
     */
    private final static String GAME_DETAILS_FRAGMENT_STACK_NAME = "gameDetailsFragment";
    /**
     * Joined with a menu item id, so each submenu or external page from the menu gets its own back
     * stack entry name.
     */
    private final static String SUBMENU_FRAGMENT_STACK_NAME_PREFIX = "submenuFragment_";
    private final static String EXTERNAL_PAGE_STACK_NAME_PREFIX = "externalPageFragment_";
    private final static String LOGIN_FRAGMENT_STACK_NAME = "loginFragment";
    private final static String REGISTRATION_FRAGMENT_STACK_NAME = "registrationFragment";
    private final static String CHAT_FRAGMENT_STACK_NAME = "chatFragment";
    /**
     * Request ids given to Alert.builder and matched again in onAlertButtonClicked;
     * ALERT_ID_GAME_DOWNLOAD_ERROR goes to the dialog from GameDownloadErrorHelper instead.
     */
    private final static int ALERT_ID_CLOSE = 100;
    private final static int ALERT_ID_GAME_NOT_FOUND = 101;
    private final static int ALERT_ID_SUCCESSFUL_REGISTRATION = 104;
    private final static int ALERT_ID_LOGOUT_CONFIRMATION = 103;
    private final static int ALERT_ID_ERROR = 105;
    private static final String FM_GAME_DOWNLOAD_ERROR_DIALOG = "GameDownloadError";
    private static final int ALERT_ID_GAME_DOWNLOAD_ERROR = 102;
    private static final String APPSFLYER = "AppsFlyer";

    /**
     * Built in onCreate from the repository's menu config; selected screen action, saved state and
     * pause or resume calls all go through it.
     */
    private LobbyMenu menu;

    /**
     * Lives only from onResume to onPause and is recreated on every resume, so all subscriptions
     * added while the screen is visible are cancelled together at pause.
     */
    private CompositeSubscription compositeSubscription;
    private RecentlyDownloadedToast recentlyDownloadedToast;

    /**
     * Work chosen by a menu click and run once the drawer has closed; null means the drawer was
     * closed without choosing an item.
     */
    private Runnable menuCloseAction = null;

    /**
     * Clicks do not act at once: onClick only stores a runnable, and drawerListener runs it after
     * the drawer animation ends, so the next screen is not opened under a closing drawer.
     */
    private MenuItemListener menuListener = new MenuItemListener() {
        @Override
        public void onClick(MenuItemWrapperStyle menuItemStyle) {
            menuCloseAction = () -> {
                String title = I18N.get(menuItemStyle.getName());
                middleLayer.getAnalytics().sendEvent(Events.just("menu_item_click").withPlaceholder("{menuItemName}", title));
                // An item that needs login while the user is logged out opens login with a
                // MenuItemAction that carries the item id, instead of handling the item.
                if (menuItemStyle.isRequireLogin() && !middleLayer.getUserService().getUserState().isLoggedIn) {
                    showLogin(new MenuItemAction(menuItemStyle.getId()));
                } else {
                    handleMenuAction(menuItemStyle);
                }
            };
        }

        // Switch toggles in the menu are ignored here.
        @Override
        public void onSwitch(MenuItemWrapperStyle menuItemStyle, boolean isSwitchOn) {
        }
    };

    /**
     * Handles each game download error by showing one dialog; if a dialog with
     * FM_GAME_DOWNLOAD_ERROR_DIALOG is still in the fragment manager the new error is dropped.
     */
    private final Action1<Throwable> gameDownloadErrorHandler = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            if (getSupportFragmentManager().findFragmentByTag(FM_GAME_DOWNLOAD_ERROR_DIALOG) == null) {
                showGameDownloadErrorDialog(throwable);
            }
        }
    };

    /**
     * Passes each finished download to the toast; its subscription observes on the main thread
     * because the toast is a view.
     */
    private Action1<LobbyGameInfo> gameDownloadedHandler = new Action1<LobbyGameInfo>() {
        @Override
        public void call(LobbyGameInfo gameInfo) {
            recentlyDownloadedToast.onGameDownloaded(gameInfo);
        }
    };

    /**
     * Runs on every drawer close: a stored menu action runs once and is cleared, otherwise a
     * "menu_close" event is sent. For example a tap on Favorites stores a runnable, the drawer
     * closes, Favorites opens and the field goes back to null, so the next plain close reports
     * "menu_close".
     */
    private final DrawerLayout.DrawerListener drawerListener = CustomDrawerListener.closedListener(v -> {
        if (menuCloseAction != null) {
            menuCloseAction.run();
            menuCloseAction = null;
        } else {
            middleLayer.getAnalytics().sendEvent(Events.just("menu_close"));
        }
    });
    /**
     * Drops menu items that cannot work on a Google Play build: the more-apps items are kept there
     * only when a MORE_APPS_PLAY url is cached.
     */
    private final Func1<List<MenuItemWrapperStyle>,
            Observable<List<MenuItemWrapperStyle>>> menuFilterFunction
            = new Func1<List<MenuItemWrapperStyle>, Observable<List<MenuItemWrapperStyle>>>() {
        @Override
        public Observable<List<MenuItemWrapperStyle>> call(List<MenuItemWrapperStyle> menuItemStyles) {
            // The cached url is read once per menu list, not once per item.
            final String moreAppsUrl = middleLayer.getUrls().getUrlFromCache(UrlType.MORE_APPS_PLAY.id());
            return Observable.from(menuItemStyles)
                    .filter(new Func1<MenuItemWrapperStyle, Boolean>() {
                        @Override
                        public Boolean call(MenuItemWrapperStyle menuItemStyle) {
                            boolean isGooglePlaySource = getResources().getBoolean(R.bool.is_google_play_build);
                            // Traced: on a Play build with an OpenMoreApps item and an empty url,
                            // the three terms are false, false, false, so the item is dropped; the
                            // same item with any non-empty url is kept; on a non-Play build the
                            // first term is true and every item is kept.
                            return !isGooglePlaySource
                                    || (menuItemStyle.getAction() != Action.OpenExternalAppsScreen
                                    && menuItemStyle.getAction() != Action.OpenMoreApps)
                                    || !TextUtils.isEmpty(moreAppsUrl);
                        }
                    })
                    .toList();
        }
    };

    /**
     * Registered in onResume and removed in onPause; when a MultipleGamesActivity is destroyed
     * while a deep link is still pending, the link is handled then, because onResume skips it
     * while a game is in the stack.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new SimpleActivityLifecycleCallbacks() {
        @Override
        public void onActivityDestroyed(Activity activity) {
            if ((activity instanceof MultipleGamesActivity) && (middleLayer.getDeepLink() != null)) {
                handleDeepLink();
            }
        }
    };

    /**
     * All setup is inside the needValidation check; when validation is needed no layout is set and
     * menu stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d("MainActivity#onCreate");
        enableStrictMode();

        if (!middleLayer.needValidation()) {
            setContentView(R.layout.activity_main);
            // The debug button is shown only when the application info reports debugging enabled;
            // onDebug opens the debug window.
            findViewById(R.id.debug_button).setVisibility(AndroidUtils.isDebugEnabled(getApplicationInfo()) ? View.VISIBLE : View.GONE);

            timeStatusBarView = findViewById(R.id.time_view);

            final DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
            // The drawer listener is attached before the menu is built so the first close already
            // runs a stored menu action.
            drawerLayout.addDrawerListener(drawerListener);

            recentlyDownloadedToast = findViewById(R.id.recentlyDownloadedToast);
            recentlyDownloadedToast.init(this, middleLayer);

            Repository repository = middleLayer.getRepository();
            // The menu takes its properties, ordered content and the filter above from the
            // repository's menu config, plus the content filter and whether system time is shown.
            menu = new LobbyMenu(drawerLayout, R.id.menu_container, R.id.menuItemsContainer,
                                    middleLayer.getAnalytics(),
                                    repository.getMenuConfig().getMenuStyle().getMenuProperties(),
                                    middleLayer.getContentFilter(), new DefaultItemBuilder(middleLayer, null),
                                    FeatureHelper.isSystemTimeEnabled(repository),
                                    repository.getMenuConfig().getMenuStyle().getContent().getOrderedContent(),
                                    menuFilterFunction);
            menu.setListener(menuListener);

            // A null bundle means a fresh start: load analytics, main screen, consent dialogs,
            // Home selection and the launch intent. On recreation the fragment manager restores
            // the screens and only the menu state is restored here.
            if (savedInstanceState == null) {
                middleLayer.getAnalytics().sendEvent(
                        Events.just("on_app_load")
                                .withPlaceholder("{realOrFunClient}", middleLayer.getRepository().getUserInfo().isLoggedIn() ? "Real Client" : "Fun Client"));
                showMainScreen();

                // Age verification is asked first; showGdprDialog needs the age to be verified
                // already, so on a first run with no age check only the age dialog is shown in
                // this pass.
                showAgeVerificationDialog();

                showGdprDialog();

                menu.setSelectedScreenAction(Action.Home);

                if (getIntent() != null) {
                    // The intent is processed after the main screen is placed, so game details or
                    // login open on top of it.
                    processIntent(getIntent());
                }
            } else {
                menu.restoreState(savedInstanceState);
            }
        }
    }

    private void enableStrictMode() {
    }

    private void showAgeVerificationDialog() {
        // Shown only when the feature config enables age verification and the settings do not yet
        // record it.
        if (middleLayer.getLobbyRepository().getFeatureConfig().isAgeVerificationEnabled() && !middleLayer.getSettings().isAgeVerified()) {
            middleLayer.getLobby().getCommonDialogs().showAgeVerificationDialog(this);
        }
    }

    private void showGdprDialog() {
        // Also keyed on the age verification feature flag, and shown only once age is verified and
        // GDPR is not.
        if (middleLayer.getLobbyRepository().getFeatureConfig().isAgeVerificationEnabled() && middleLayer.getSettings().isAgeVerified() && !middleLayer.getSettings().isGdprVerified()) {
            middleLayer.getLobby().getCommonDialogs().showGDPR(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the menu state that onCreate restores with menu.restoreState when the activity is
        // recreated.
        menu.saveState(outState);
    }

    /**
     * A new intent to the running activity goes through the same processing as the launch intent,
     * but the main screen is not rebuilt first.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    public void onDebug(View view) {
        DebugWindow.Companion.show(getSupportFragmentManager());
    }

    /**
     * Subscriptions are created here and dropped in onPause, so events arriving while paused are
     * not handled by this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        menu.onResume();
        compositeSubscription = new CompositeSubscription();
        // App events are routed to handleAppEvent; only type 1 does anything there.
        compositeSubscription.add(RxBridge.create(middleLayer.getAppEventObservable()).subscribe(this::handleAppEvent));
        // Each error item goes to gameDownloadErrorHandler; an error ending the stream itself is
        // logged and, for a DownloadGameException, reported with the game id; after that the
        // stream stays ended until the next resume subscribes again.
        compositeSubscription.add(RxBridge.create(middleLayer.getGameLayer().getGameDownloadErrorsObservable()).subscribe(gameDownloadErrorHandler, throwable -> {
            Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
            if (throwable instanceof GameLayer.DownloadGameException) {
                middleLayer.getAnalytics().sendEvent(
                        Events.just("game_failed_to_download")
                                .withPlaceholder("{gameId}", ((GameLayer.DownloadGameException)throwable).gameInfo.getId()));
            }
        }));
        compositeSubscription.add(RxBridge.create(middleLayer.getGameLayer().getGameDownloadedObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(gameDownloadedHandler, throwable -> Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable))));
        // For each app the more-apps model reports as downloaded, its download item is fetched and
        // the item's first file is handed to the installer.
        compositeSubscription.add(middleLayer.getMoreAppsModel().downloadedAppsObservable()
                .flatMap(appInfo -> middleLayer.getMoreAppsModel().downloadItemForApp(this, appInfo).toObservable())
                .subscribe(downloadItem -> {
                    File file = downloadItem.getFiles().get(0);
                    AndroidUtils.installApplication(file, MainActivity.this);
                }, throwable -> Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable))));
        ((LobbyApplication)getApplication()).addActivityLifecycleListener(lifecycleCallbacks);
        // A pending deep link is handled now only when no game is in the stack; otherwise
        // lifecycleCallbacks handles it when the game activity is destroyed.
        if ((middleLayer.getDeepLink() != null) && !((LobbyApplication)this.getApplication()).isGameInStack()) {
            handleDeepLink();
        }
        middleLayer.getMoreAppsModel().onResume();
    }

    /**
     * Hides the soft keyboard when the user touches outside a focused text field, or touches
     * anywhere while nothing has focus.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();

        if (v != null) {
            // Only up and move events are checked, so a down event alone never hides the keyboard.
            if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText) {
                int scrCoords[] = new int[2];
                v.getLocationOnScreen(scrCoords);
                // Converts the screen touch point into the coordinates of the field's parent, the
                // frame getLeft and getRight use. Example: field at screen x 100, left 20, right
                // 220; a touch at raw x 350 gives 350 + 20 - 100 = 270, which is past 220, so the
                // keyboard is hidden.
                float x = ev.getRawX() + v.getLeft() - scrCoords[0];
                float y = ev.getRawY() + v.getTop() - scrCoords[1];

                if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
        } else
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);

        // The touch is always passed on; hiding the keyboard does not consume it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Mirrors onResume: all subscriptions are cancelled at once and the field is cleared, and the
     * deep link listener is removed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        menu.onPause();
        middleLayer.getMoreAppsModel().onPause();
        compositeSubscription.unsubscribe();
        compositeSubscription = null;
        ((LobbyApplication)getApplication()).removeLifecycleListener(lifecycleCallbacks);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back is handled in order: an open menu is closed first, an empty back stack asks whether to
     * close the app, and otherwise the last screen is popped unless a login screen blocks back or
     * the activity's back lock is set.
     */
    @Override
    public void onBackPressed() {
        if (menu.isShown()) {
            menu.hide();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0){
            showCloseDialog();
        } else {
            boolean blockBackButton = false;

            // The main container is checked first; the popup container is only checked when the
            // main container does not hold a login fragment.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
            if (currentFragment instanceof BaseLoginFragment) {
                blockBackButton = ((BaseLoginFragment) currentFragment).isBlockBackButton();
            } else {
                Fragment popupFragment = getSupportFragmentManager().findFragmentById(getPopupFragmentContainerId());
                if (popupFragment instanceof BaseLoginFragment) {
                    blockBackButton = ((BaseLoginFragment) popupFragment).isBlockBackButton();
                }
            }

            if (!blockBackButton && !isBackButtonLocked) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Request 10000 returns to the main screen on result 10000, and on result 10010 shows the
     * "extraGames" list as games not available. Request 1000 runs the game named by "gameID" on
     * RESULT_OK, and also returns to the main screen on result 10000; the two result checks there
     * are independent.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10000) {
            if (resultCode == 10000) {
                navigateToMainScreen();
            } else if (resultCode == 10010){
                if (data.getExtras() != null) {
                    List<String> games = data.getExtras().getStringArrayList("extraGames");
                    middleLayer.getLobby().getCommonDialogs().showGamesNotAvailableMessage(this, games);
                }
            }
        } else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                //Game id when user selected game
                String gameId = data.getStringExtra("gameID");
                // runGame forces real mode, so the chosen game always starts in real mode.
                runGame(new LaunchGameParams().gameId(gameId));
            }

            if (resultCode == 10000) {
                navigateToMainScreen();
            }
        }
    }

    /**
     * Only button 0 acts for the close and logout dialogs; the game-not-found and registration
     * dialogs need no follow-up.
     */
    @Override
    public void onAlertButtonClicked(int requestId, int buttonClicked, Bundle extras) {
        super.onAlertButtonClicked(requestId, buttonClicked, extras);

        switch (requestId) {
            case ALERT_ID_GAME_NOT_FOUND:
                break;
            case ALERT_ID_CLOSE:
                if (buttonClicked == 0) {
                    // Closing sends the close and exit events, invalidates the middle layer, then
                    // finishes with the exit transition.
                    middleLayer.getAnalytics().sendEvent(Events.just("on_app_close").withPlaceholder("{source}", "Main Screen")
                            .withPlaceholder("{realOrFunClient}", middleLayer.getRepository().getUserInfo().isLoggedIn() ? "Real Client" : "Fun Client"));
                    middleLayer.getAnalytics().sendEvent(Events.just("exit"));
                    middleLayer.invalidateOnExit();
                    supportFinishAfterTransition();
                }
                break;
            case ALERT_ID_SUCCESSFUL_REGISTRATION:
                break;
            case ALERT_ID_LOGOUT_CONFIRMATION:
                if (buttonClicked == 0) {
                    // Logout returns to the main screen, which also removes any alert dialogs
                    // still showing.
                    middleLayer.getUserService().logout();
                    navigateToMainScreen();
                }
                break;
            case 5:
                showMessageDetails(extras);
                break;
            // Request 12 acts only for buttons 105 and 106: both show the message details, then
            // 105 reports status "1" and 106 reports "0" for the dialog id read from the extras.
            case 12:
                if (buttonClicked == 105 || buttonClicked == 106) {
                    String dialogId = showMessageDetails(extras);
                    String status = buttonClicked == 105 ? "1" : "0";
                    middleLayer.getUmsService().sendBonusMessageResponse(dialogId, status);
                }

                break;
        }
    }

    /**
     * Method tries to show message details if there is waiting message in extras, and returns message ID
     *
     * @param extras Message details
     */
    private String showMessageDetails(Bundle extras) {
        // Both extras are optional and a missing bundle or key leaves the value null; bonus
        // details are fetched only for a waiting message flagged withGames, and the returned id
        // comes from "dialogId", not from the message.
        String dialogId = null;
        WaitingMessage waitingMessage = null;

        if (extras != null) {
            if (extras.containsKey("dialogId")) {
                dialogId = extras.getString("dialogId");
            }
            if (extras.containsKey("waitingMessage")) {
                waitingMessage = extras.getParcelable("waitingMessage");
            }
        }

        if (waitingMessage != null && waitingMessage.withGames) {
            // The message's own id is what is passed to the bonus details request.
            requestBonusDetails(waitingMessage.id);
        }

        return dialogId;
    }

    /**
     * Method requests new bonus with items from package and shows dialog
     */
    private void requestBonusDetails(String dialogId) {
        // A new manager is built per request, and this subscription is not added to
        // compositeSubscription, so onPause does not cancel it.
        BonusDetailsManager bonusDetailsManager = new BonusDetailsManager(middleLayer.getUmsService());
        RxBridge.create(bonusDetailsManager.requestBonusDetailsGameCodes(dialogId))
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> gameCodes) {
                        // The game codes are shown in a bonus notification tagged FM_BONUS_DETAIL;
                        // the cast requires the emitted list to be an ArrayList instance.
                        middleLayer.getLobby().showBonusNotificationWithGames(getSupportFragmentManager(),
                                (ArrayList)gameCodes, FM_BONUS_DETAIL);
                    }
                }, throwable -> throwable.printStackTrace());
    }

    /**
     * The main container id comes from the middle module's resources, while the popup container id
     * comes from this module's.
     */
    @Override
    @IdRes
    public int getFragmentContainerId() {
        return com.bralevo.middle.R.id.container;
    }

    @Override
    @IdRes
    protected int getPopupFragmentContainerId() {
        return R.id.popup_container;
    }

    @Override
    public void showMenu() {
        menu.show();
    }

    @Override
    public void showSearch() {
        addFragment(SearchFragment.newInstance());
    }

    /**
     * Force update and app launch are both delegated to the base activity, with the maintenance
     * check flag passed through.
     */
    @Override
    public void navigateToForceUpdateScreen() {
        super.startForceUpdateScreen();
    }

    @Override
    public void launchApp(boolean checkMaintenancePage) {
        super.startSplashScreen(checkMaintenancePage);
    }

    @Override
    public void showSearch(String tag) {
        addFragment(SearchFragment.newInstance(tag));
    }

    @Override
    public void showDeposit() {
        showDeposit(UrlType.DEPOSIT, I18N.get("LOBBY_DEPOSIT_SCREEN_TITLE"));
    }

    @Override
    public void removeAutoLoginScreen() {
        removeLastTargetFragment(AutoLoginFragment.class);
    }

    @Override
    public void goToMainScreen() {
        showMainScreen();
    }

    /**
     * Goes through onBackPressed, so the open menu, the empty back stack dialog and the back locks
     * all apply.
     */
    @Override
    public void closeCurrentScreen() {
        onBackPressed();
    }

    /**
     * Pops the back stack asynchronously and skips every check onBackPressed makes.
     */
    @Override
    public void enqueueClosingCurrentScreen() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void showLogin() {
        showLogin(None.INSTANCE);
    }

    /**
     * When fingerprint login applies, a fingerprint dialog is shown instead of a login screen;
     * otherwise, in popup mode the selected menu action is passed to the login fragment, and in
     * full screen mode null is passed.
     */
    private void showLogin(AfterLoginAction loginAction) {
        if (middleLayer.getFingerprintLogin().shouldLoginWithNativeFingerprint()) {
            FingerprintDialogs.INSTANCE.showCommonLoginDialog(loginAction, false, getSupportFragmentManager());
        } else {
            Action action = FeatureHelper.isLoginPopup(middleLayer) ? menu.getSelectedScreenAction() : null;
            Fragment loginFragment = LoginFragmentFactory.INSTANCE.newInstance(middleLayer.getRepository(),
                    middleLayer.getUrls(), loginAction, action);
            showLogin(loginFragment);
        }
    }

    /**
     * Skips the fingerprint check; onFingerprintError uses this, so a failed fingerprint falls
     * back to the normal login screen rather than reopening the fingerprint dialog.
     */
    @Override
    public void showStandardLogin(AfterLoginAction afterLoginAction) {
        Fragment loginFragment = LoginFragmentFactory.INSTANCE.newInstance(middleLayer.getRepository(),
                middleLayer.getUrls(), afterLoginAction, null);
        showLogin(loginFragment);
    }

    @Override
    public void showRegistration(GameInfo gameInfo) {
        middleLayer.getAnalytics().sendEvent(Events.just("registration_opened"));
        // Any registration page already on the stack is removed first, so at most one registration
        // page exists.
        getSupportFragmentManager().popBackStackImmediate(REGISTRATION_FRAGMENT_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = ExternalPageFragment.builderWithBack()
                .withTitle(I18N.get("LOBBY_REGISTRATION_SCREEN_TITLE"))
                .withUrlId(UrlType.REGISTRATION.id())
                .withGameInfo(gameInfo)
                .noLoginButton()
                .noSubHeader()
                .noSearch()
                .build();
        // Registration is a web page without login button, sub header or search, and carries the
        // game info so the page knows which game, if any, led to it.
        addFragment(fragment, REGISTRATION_FRAGMENT_STACK_NAME, false, true);
    }

    @Override
    public void showAutoLogin(String username, String password, String temptoken, String externalToken, Bundle bundle) {
        Fragment fragment = AutoLoginFragment.newInstance(username, password, temptoken, externalToken, bundle);
        replaceFragment(fragment, false, true);
    }

    /**
     * Opens login with a LaunchGame action for the given game; a null game does nothing. App
     * events of type 1 arrive here.
     */
    public void showLogin(GameInfo gameInfo, Map<String, String> analyticParams, GameTourModel gameTour) {
        if (gameInfo != null) {
            showLogin(new LaunchGame(gameInfo, analyticParams, gameTour));
        }
    }

    @Override
    public void closeLoginScreen() {
        // Ignored while the activity is not resumed, since popBackStackImmediate throws once the
        // state has been saved.
        if (isResumed) {
            // With an empty back stack there is no login entry to pop, so the main screen is shown
            // instead.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                goToMainScreen();
            } else {
                // Pops the login entry and everything above it; if the user is now logged in and
                // the revealed screen is a HeaderFragment with a non-empty name, that screen is
                // reported as opened.
                getSupportFragmentManager().popBackStackImmediate(LOGIN_FRAGMENT_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (middleLayer.getUserService().getUserState().isLoggedIn) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
                    if (fragment instanceof HeaderFragment) {
                        String screenName = ((HeaderFragment) fragment).getScreenName();
                        if (!TextUtils.isEmpty(screenName)) {
                            middleLayer.getStatistics().onScreenOpened(screenName);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFingerprintError() {
        showStandardLogin(None.INSTANCE);
    }

    @Override
    public void fireMenuAction(MenuItemWrapperStyle menuItemStyle) {
        handleMenuAction(menuItemStyle);
    }

    @Override
    public void showMyAccount() {
        // The account page uses the menu header and marks OpenAccount as its action; it replaces
        // the current screen.
        ExternalPageFragment accountFragment = ExternalPageFragment.builderWithMenu()
                .withTitle(I18N.get("LOBBY_MY_ACCOUNT_SCREEN_TITLE"))
                .withUrlId(UrlType.MY_ACCOUNT.id())
                .withAction(Action.OpenAccount)
                .noSearch()
                .build();
        replaceFragment(accountFragment, true, true);
    }

    @Override
    public void showForgotPasswordScreen(GameInfo gameInfo, String userName) {
        Fragment fragment;
        // The feature config chooses between a web forgot-password page and the native screen; the
        // web page ignores the game and user name.
        if (middleLayer.getRepository().getFeatureConfig().isWebForgotPasswordEnabled()) {
            fragment = ExternalPageFragment.builder()
                    .withTitle(I18N.get("LOBBY_FORGOT_PASSWORD_SCREEN_TITLE"))
                    .withUrlId(UrlType.FORGOT.id())
                    .noSubHeader()
                    .noSearch()
                    .build();
        } else {
            fragment = ForgotPasswordFragment.newInstance(gameInfo, userName);
        }

        addFragment(fragment, true);
    }

    @Override
    public void closeForgotPasswordScreen() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void showChangePasswordScreen(GameInfo gameInfo) {
        ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.newInstance(gameInfo);
        // The feature helper decides whether change password opens as a popup or in the main
        // container.
        if (FeatureHelper.isChangePasswordPopup(middleLayer)) {
            addPopupFragment(changePasswordFragment, true);
        } else {
            addFragment(changePasswordFragment, true);
        }
    }

    @Override
    public void closeChangePasswordScreen() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void navigateToRedirectUrl(String url) {
        // The redirect page is placed with a fresh main screen fragment, both passed together to
        // replaceAllFragments.
        final Fragment fragment = ExternalPageFragment.builderWithBack()
                .withUrl(url)
                .hideSearch()
                .build();
        replaceAllFragments(createMainScreenFragment(), fragment);
    }

    @Override
    public void runGame(LaunchGameParams params) {
        // The downloaded toast is hidden before the game starts, and real mode is set whatever the
        // caller passed.
        recentlyDownloadedToast.setVisibility(View.GONE);
        middleLayer.runGame(this, params.realMode(true));
    }

    @Override
    public void runGameForDemo(GameInfo gameInfo, Bundle gameInitOptions, Map<String, String> analyticParams) {
        // Demo launch uses only the game id and always sets real mode to false.
        middleLayer.runGame(this, new LaunchGameParams()
                .gameId(gameInfo.getId())
                .options(gameInitOptions)
                .realMode(false)
                .analyticParams(analyticParams)
                );
    }

    @Override
    public void startMainScreen() {

    }

    @Override
    public void showGameDetails(LobbyGameInfo curGame, IGameItemView gameItemView) {
        // Same as the three-argument form with no game tour.
        showGameDetails(curGame, gameItemView, null);
    }

    @Override
    public void showGameDetails(LobbyGameInfo curGame, IGameItemView gameItemView, GameTourModel gameTour) {
        // The game name is sent under two placeholder spellings, "{gameName}" and "{game_name}".
        middleLayer.getAnalytics().sendEvent(Events.just("game_info_opened")
                .withPlaceholder("{gameCategory}", curGame.getGameType())
                .withPlaceholder("{gameName}", curGame.getName())
                .withPlaceholder("{game_name}", curGame.getName())
                .withPlaceholder("{gameId}", curGame.getId()));
        GameDetailsFragment fragment = GameDetailsFragment.newInstance(curGame, gameTour);

        View transitionView = null;
        if (gameItemView != null) {
            transitionView = gameItemView.getTransitionView();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(com.bralevo.middle.R.id.container);

        // Removes any earlier game details entry; the pop and the new transaction are both queued
        // and run in that order, so only one details screen stays on the stack.
        fragmentManager.popBackStack(GAME_DETAILS_FRAGMENT_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(com.bralevo.middle.R.id.container, fragment).addToBackStack(GAME_DETAILS_FRAGMENT_STACK_NAME);
        // The shared element animation only runs when a tile view was given; calls from
        // promotions, intents and deep links pass null and get a plain replace.
        if (transitionView != null) {
            fragmentTransaction.addSharedElement(transitionView, "gameDetailsFragmentGameIcon");
            fragmentTransaction.setCustomAnimations(R.anim.fade_out, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in);
            // Shared element transitions need API 21; older devices only get the fade animations.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Transition changeTransform = TransitionInflater.from(this).
                        inflateTransition(R.transition.change_image_transition);
                fragment.setSharedElementEnterTransition(changeTransform);
            }
        }
        fragmentTransaction.commit();
    }

    @Override
    public void openImsPage(UrlType urlType, String title) {
        // false is the disable-deposit flag that showExternalPage sets only for the
        // "deposit_button" item.
        final Fragment fragment = ExternalPageFragment.forUrlId(title, urlType.id(), false);
        addFragment(fragment, true);
    }

    @Override
    public void openUrlInBrowser(String url) {
        // Any failure, such as no app handling the url or a null url, is logged and the tap does
        // nothing.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void openExternalApp(String externalAppPackageName) {
        // A package with no launch intent, for example one not installed, is ignored.
        Intent intent = getPackageManager().getLaunchIntentForPackage(externalAppPackageName);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Every promotion click is reported, then the promotion's action picks the target; OpenUrl and
     * OpenUrlInBrowser do nothing when the action data has no url.
     */
    @Override
    public void handlePromotionClick(PromotionItem promotionItem) {
        middleLayer.getAnalytics().sendEvent(Events.just("promotions_opened"));

        switch (promotionItem.getAction()) {
            case OpenUrl:
                if (promotionItem.getActionData().getUrl() != null) {
                    openUrlInNativeWebView(new ExternalPageParams(promotionItem.getActionData().getUrl()), false);
                }
                break;
            case OpenUrlInBrowser:
                if (promotionItem.getActionData().getUrl() != null) {
                    openUrlInBrowser(promotionItem.getActionData().getUrl());
                }
                break;
            case OpenApp:
                DownloadItem downloadItem = Utils.getDownloadItemForPromotions(this, promotionItem);

                // An installed app is opened first, even if a downloaded package exists; a
                // downloaded package is installed next; otherwise a Google Play link opens the
                // store and any other link starts a download.
                if (AndroidUtils.isInstalled(this, promotionItem.getActionData().getAppPackageName())) {
                    openExternalApp(promotionItem.getActionData().getAppPackageName());
                } else if (downloadItem.getState().equals(DownloadItem.State.Downloaded)) {
                    // The downloaded file is copied to internal memory before it is installed.
                    File file = AndroidUtils.copyFileToInternalMemory(downloadItem.getFiles().get(0), this);
                    AndroidUtils.installApplication(file, this);
                } else {
                    if (AndroidUtils.isGooglePlayLink(promotionItem.getActionData().getUrl())) {
                        AndroidUtils.openInGooglePlay(this, promotionItem.getActionData().getUrl());
                    } else {
                        DownloadManager.Companion.get().download(downloadItem);
                    }
                }
                break;
            case LaunchGame:
                String gameId = promotionItem.getActionData().getGameId();
                if (gameId != null) {
                    LobbyGameInfo gameInfo = middleLayer.getLobbyRepository().getLobbyGame(gameId);
                    if (gameInfo != null) {
                        middleLayer.getAnalytics().sendEvent(
                                Events.just("game_start_promotion")
                                        .withPlaceholder("{gameId}", gameId));

                        // An installed game starts at once, tagged as started from a promotion
                        // image; otherwise its details screen opens so it can be downloaded.
                        if (middleLayer.getGameLayer().getGameState(gameInfo) == GameState.Installed) {
                            runGame(new LaunchGameParams().gameInfo(gameInfo).analyticParams(GameLayer.Helper.analyticsParams("Promotion image title")));
                        } else {
                            showGameDetails(gameInfo, null);
                        }
                    }
                }
                break;
            case OpenLogin:
            case Login:
                // Login is opened only for a logged-out user; a logged-in user sees nothing
                // happen.
                if (!middleLayer.getUserService().getUserState().isLoggedIn)
                    showLogin();
                break;
            case OpenCashier:
                if (middleLayer.getUserService().getUserState().isLoggedIn)
                    showDeposit();
                else
                    showLogin(OpenDeposit.INSTANCE);
                break;
            case None:
                // Empty action does nothing
                break;
            case OpenGameCategory:
                Category category = null;

                String categoryId = promotionItem.getActionData().getCategoryId();

                // An empty or unknown category id returns to the main screen instead of opening a
                // category.
                if (!TextUtils.isEmpty(categoryId)) {
                    category = middleLayer.getGameLayer().getCategory(categoryId);
                }

                if (category != null) {
                    openCategory(category);
                } else {
                    navigateToMainScreen();
                }

                break;
            // Actions not listed above highlight Promotions in the menu and open the promotion's
            // details screen.
            default:
                // All other types of promotion action should navigate to details screen
                menu.setSelectedScreenAction(Action.OpenPromotions);
                openPromotionDetails(promotionItem);
        }

    }

    /**
     * Ignored while not resumed; otherwise opens the category with no preloaded games.
     */
    @Override
    public void openCategory(Category category) {
        if (isResumed) {
            openCategory(category, null);
        }
    }

    /**
     * Only the category id reaches the new screen; the games list parameter is not used.
     */
    @Override
    public void openCategory(Category category, ArrayList<LobbyGameInfo> games) {

        middleLayer.getAnalytics().sendEvent(
                Events.just("category_open")
                        .withPlaceholder("{gameCategory}", category.getName()));

        addFragment(CategoryFragment.newInstance(category.getId()));
    }

    @Override
    public void openAppConfigure() {
        addFragment(AppConfigureFragment.newInstance());
    }

    @Override
    public void showGameManagementScreen() {
        addFragment(GameManagementManualFragment.newInstance());
    }

    public void showGameManagementAutoScreen() {
        addFragment(GameManagementAutoFragment.newInstance());
    }

    @Override
    public void handleWebViewScheme(String url) {
        AndroidUtils.handleWebViewScheme(this, url);
    }

    @Override
    public void showAboutScreen() {
        addFragment(AboutFragment.newInstance());
    }

    @Override
    public void openPromotionDetails(PromotionItem promotionItem) {
        final Fragment fragment = MoreInfoFragment.newInstance(promotionItem.getId());
        addFragment(fragment);
    }

    /**
     * Does nothing when the item has no action data or no url; the url may be a url id or a full
     * url, and Utils.isUrlId decides which builder is used.
     */
    public void showExternalPage(MenuItemWrapperStyle menuItemStyle) {
        LobbyActionData actionData = menuItemStyle.getMenuItemWrapperActionData();
        if (actionData != null) {
            String url = actionData.getUrl();
            if (url != null) {
                // Deposit is disabled on the page opened by the item with id "deposit_button".
                boolean disableDeposit = menuItemStyle.getId().equals("deposit_button");
                String title = I18N.get(menuItemStyle.getName());
                ExternalPageFragment externalPageFragment = Utils.isUrlId(url)
                        ? ExternalPageFragment.forUrlId(title, url, disableDeposit)
                        : ExternalPageFragment.forUrl(title, url, disableDeposit);
                // Each menu item gets its own stack entry, named from
                // EXTERNAL_PAGE_STACK_NAME_PREFIX and the item id.
                addFragment(externalPageFragment, EXTERNAL_PAGE_STACK_NAME_PREFIX + menuItemStyle.getId(), true, true);
            }
        }
    }

    @Override
    public void showMoreAppsScreen() {
        // A Play build opens the MORE_APPS_PLAY web page with an empty title; any other build
        // opens the native more-apps screen.
        boolean isGooglePlaySource = getResources().getBoolean(R.bool.is_google_play_build);
        if (isGooglePlaySource) {
            openImsPage(UrlType.MORE_APPS_PLAY, "");
        } else {
            Fragment fragment = MoreAppsFragment.newInstance();
            addFragment(fragment);
        }
    }

    @Override
    public void navigateToMainScreen() {
        // Alert dialogs are removed before the main screen replaces the current one.
        removeAllAlertDialogFragments();
        showMainScreen();
    }

    @Override public void showSuccessfulRegistrationMessage() {
        Alert.builder()
                .requestId(ALERT_ID_SUCCESSFUL_REGISTRATION)
                .message(I18N.get("LOBBY_REGISTRATION_SUCCESSFUL_MESSAGE"))
                .positiveButton(I18N.get("LOBBY_POPUP_YES"))
                .show(getSupportFragmentManager(), FM_SUCCESSFUL_REGISTRATION_DIALOG);
    }

    @Override
    public void openGameTour(GameTourModel gameTour) {
        addFragment(GameTourFragment.newInstance(gameTour));
    }

    @Override
    public void startGameTour(GameTourModel gameTour) {
        middleLayer.getGameTour().startGameTour(this, gameTour);
    }

    @Override
    public void runGame(LobbyGameInfo gameInfo, Bundle gameInitOptions, Map<String, String> analyticParams, GameTourModel gameTour) {
        middleLayer.runGame(this, new LaunchGameParams()
                .gameInfo(gameInfo)
                .options(gameInitOptions)
                .realMode(true)
                .analyticParams(analyticParams)
                .gameTour(gameTour));
    }

    @Override
    public void applyNewLayout() {
        // Invalidates the middle layer and restarts from the splash screen with its video turned
        // off, finishing this activity so it is not on the stack.
        middleLayer.invalidate();
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra("playSplashVideoExtra", false);
        startActivity(intent);
        finish();
    }

    @Override
    public void highlightMenuItem(Action action) {
        // Highlights the given action in the menu without opening anything.
        menu.setSelectedScreenAction(action);
    }

    private void processIntent(Intent intent) {
        // Sends "app_started_from_push" when the push flag extra is true; every intent is then
        // passed to the push handler.
        if ((intent.getExtras() != null) && intent.getExtras().getBoolean("com.bralevo.unified.PUSH_OPEN", false)) {
            middleLayer.getAnalytics().sendEvent(Events.just("app_started_from_push"));
        }
        middleLayer.getPush().onNewIntent(intent, this);
        String gameId = intent.getStringExtra(EXTRA_KEY_GAME_ID);
        if (gameId != null) {
            LobbyGameInfo gameInfo = middleLayer.getLobbyRepository().getLobbyGame(gameId);
            // A known game hides the menu, opens its details and returns, so the login extra is
            // not checked; an unknown id shows the not-found dialog and the login check still
            // runs.
            if (gameInfo != null) {
                menu.hide();
                showGameDetails(gameInfo, null);
                return;
            } else {
                showGameNotFoundDialog();
            }
        }

        // Login from the intent is skipped while a deep link is pending; the screen has no search
        // and blocks back, which onBackPressed reads through isBlockBackButton.
        if (intent.getBooleanExtra(SHOW_LOGIN, false) && middleLayer.getDeepLink() == null) {
            BaseLoginFragment.Builder builder = LoginFragmentFactory.INSTANCE.builder(middleLayer.getRepository(),
                    middleLayer.getUrls());
            builder.noSearch();
            builder.blockBackButton();

            showLogin(builder.build());
        }
    }

    private Fragment createMainScreenFragment() {
        // The content setting fixedCategoriesBar chooses the tabbed main screen over the plain
        // one.
        boolean tabsEnabled = middleLayer.getLobbyRepository().getContent().fixedCategoriesBar();
        return tabsEnabled
                ? MainScreenWithTabsFragment.newInstance()
                : new MainScreenFragment.Builder().build();
    }

    private void showMainScreen() {
        replaceFragment(createMainScreenFragment(), true);
    }

    private void showLogin(Fragment loginFragment) {
        // Removes any registration page first, then adds login under LOGIN_FRAGMENT_STACK_NAME in
        // either container, which is the name closeLoginScreen pops.
        getSupportFragmentManager().popBackStackImmediate(REGISTRATION_FRAGMENT_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (FeatureHelper.isLoginPopup(middleLayer)) {
            addPopupFragment(loginFragment, LOGIN_FRAGMENT_STACK_NAME, true, true);
        } else {
            addFragment(loginFragment, LOGIN_FRAGMENT_STACK_NAME, true, true);
        }
    }

    private void showCloseDialog() {
        // Button 0 of this dialog is the one onAlertButtonClicked treats as closing the app.
        Alert.builder()
                .requestId(ALERT_ID_CLOSE)
                .message(I18N.get("LOBBY_MAIN_SCREEN_CLOSE_APP_LABEL"))
                .positiveButton(I18N.get("LOBBY_MAIN_SCREEN_CLOSE_APP_YES"))
                .negativeButton(I18N.get("LOBBY_MAIN_SCREEN_CLOSE_APP_NO"))
                .show(getSupportFragmentManager(), FM_CLOSE_DIALOG);
    }

    private void showGameNotFoundDialog() {
        Alert.builder()
                .requestId(ALERT_ID_GAME_NOT_FOUND)
                .message(I18N.get("LOBBY_MAIN_SCREEN_GAME_NOT_FOUND_LABEL"))
                .positiveButton(I18N.get("LOBBY_MAIN_SCREEN_GAME_NOT_FOUND_OK"))
                .show(getSupportFragmentManager(), FM_GAME_NOT_FOUND_DIALOG);
    }

    private void showLogoutConfirmationDialog() {
        // The negative button is set before the positive one; ALERT_ID_LOGOUT_CONFIRMATION with
        // button 0 logs out.
        Alert.builder()
                .requestId(ALERT_ID_LOGOUT_CONFIRMATION)
                .message(I18N.get("LOBBY_LOGOUT_MESSAGE"))
                .negativeButton(I18N.get("LOBBY_POPUP_NO"))
                .positiveButton(I18N.get("LOBBY_MENU_LOGOUT"))
                .show(getSupportFragmentManager(), FM_LOGOUT_CONFIRMATION_DIALOG);
    }

    private void showVirtualCardDialog() {
        VirtualCard virtualCard = new VirtualCard();
        // Card data is loaded asynchronously; success shows the card dialog, and any error shows
        // an error dialog with the localized virtual card message.
        Subscription subscription = virtualCard.getVirtualCardData(middleLayer)
                .subscribe(new Action1<VirtualCardData>() {
                    @Override
                    public void call(VirtualCardData virtualCardData) {
                        VirtualCardDialog dialog = VirtualCardDialog.newInstance(virtualCardData);
                        dialog.show(getSupportFragmentManager(), FM_VIRTUAL_CARD_DIALOG);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        MainActivity.this.showErrorDialog(I18N.get("LOBBY_VIRTUAL_CARD_ERROR"));
                    }
                });

            // Added to the resumed-period subscription, so pausing cancels a card request still in
            // flight.
            compositeSubscription.add(subscription);
    }

    private void showErrorDialog(String message) {
        Alert.builder()
                .requestId(ALERT_ID_ERROR)
                .message(message)
                .positiveButton(I18N.get("LOBBY_POPUP_YES"))
                .show(getSupportFragmentManager(), FM_ERROR);
    }

    private void showGameDownloadErrorDialog(Throwable throwable) {
        // The helper builds the dialog from the throwable; the tag is what
        // gameDownloadErrorHandler checks before showing another.
        AlertDialogFragmentSupport dialogFragment = GameDownloadErrorHelper.createDialogFragment(ALERT_ID_GAME_DOWNLOAD_ERROR, throwable);
        dialogFragment.show(getSupportFragmentManager(), FM_GAME_DOWNLOAD_ERROR_DIALOG);
    }

    @Override
    public void handleMenuAction(MenuItemWrapperStyle menuItemStyle) {
        Action action = menuItemStyle.getAction();
        // A null action and any action not listed in the switch do nothing.
        if (action != null) {
            switch (action) {
                case Home:
                    // Home replaces the current screen with a new main screen fragment.
                    replaceFragment(createMainScreenFragment());
                    break;
                case OpenFavorites:
                    openFavorites();
                    break;
                case Logout:
                    showLogoutConfirmationDialog();
                    break;
                case OpenSettings:
                    addFragment(SettingsFragment.newInstance());
                    break;
                case OpenAccount:
                    // Account and cashier require login: a logged-out user gets login with an
                    // action object that names the target.
                    if (middleLayer.getUserService().getUserState().isLoggedIn) {
                        showMyAccount();
                    } else {
                        showLogin(OpenAccount.INSTANCE);
                    }
                    break;
                case VirtualCard:
                    showVirtualCardDialog();
                    break;
                case OpenCashier:
                    if (middleLayer.getUserService().getUserState().isLoggedIn) {
                        showDeposit();
                    } else {
                        showLogin(OpenDeposit.INSTANCE);
                    }
                    break;
                case OpenMenu:
                    // A submenu opens only when the item defines a submenu style; the stack entry
                    // is named from SUBMENU_FRAGMENT_STACK_NAME_PREFIX and the item id.
                    MenuStyle submenuStyle = menuItemStyle.getMenuItemWrapperActionData().getSubmenuStyle();
                    if (submenuStyle != null) {
                        SubmenuFragment submenuFragment = SubmenuFragment.newInstance(menuItemStyle.getId());
                        addFragment(submenuFragment, SUBMENU_FRAGMENT_STACK_NAME_PREFIX + menuItemStyle.getId(), true, false);
                    }
                    break;
                case OpenPromotions:
                    openPromotion(menuItemStyle.getMenuItemWrapperActionData(), menuItemStyle.getName());
                    break;
                case OpenAbout:
                    showAboutScreen();
                    break;
                case OpenForgotPassword:
                    showForgotPasswordScreen(null, null);
                    break;
                case OpenMoreApps:
                case OpenExternalAppsScreen:
                    // On a Play build the item's own url page opens; elsewhere the native
                    // more-apps screen opens. menuFilterFunction already hides these items on a
                    // Play build when no url is cached.
                    boolean isGooglePlaySource = getResources().getBoolean(R.bool.is_google_play_build);
                    if (isGooglePlaySource) {
                        showExternalPage(menuItemStyle);
                    } else {
                        showMoreAppsScreen();
                    }
                    break;
                case OpenUrl:
                    showExternalPage(menuItemStyle);
                    break;
                case ShareApp:
                    showShareDialog();
                    break;
                case OpenGameManagement:
                    showGameManagementScreen();
                    break;
                case OpenGameManagementAutomatically:
                    showGameManagementAutoScreen();
                    break;
                case OpenChat:
                    openChat();
                    break;
            }
        }
    }

    private void openPromotion(LobbyActionData actionData, String title) {
        Fragment fragment;
        // A promotions item with a url opens that page with the menu header and reloads it on
        // resume after the user state changes; without a url the native promotions list opens.
        if (actionData != null && !TextUtils.isEmpty(actionData.getUrl())) {
            ExternalPageFragment.Builder builder = ExternalPageFragment.builderWithMenu();
            builder
                    .withTitle(I18N.get(title))
                    .withAction(Action.OpenPromotions)
                    .reloadPageOnResumeAfterUserStateChanged(true);
            String url = actionData.getUrl();
            // Utils.isUrlId decides whether the url is passed as a url id or as an address.
            if (Utils.isUrlId(url)) {
                builder.withUrlId(url);
            } else {
                builder.withUrl(url);
            }
            fragment = builder.noSearch().build();
        } else {
            fragment = PromotionsFragment.newInstance();
        }

        replaceFragment(fragment);
    }

    private void openChat() {
        Fragment fragment = ChatFragment.newInstance();
        // Chat is added under CHAT_FRAGMENT_STACK_NAME.
        addFragment(fragment, CHAT_FRAGMENT_STACK_NAME, true, true);
    }

    private void handleAppEvent(IMiddleLayer.AppEvent appEvent) {
        // Only event type 1 is handled: it opens login for the event's game, analytics params and
        // game tour.
        switch (appEvent.type) {
            case 1:
                showLogin(appEvent.gameInfo, appEvent.analyticsParams, appEvent.gameTour);
                break;
        }
    }

    public void handleDeepLink() {
        Uri uri = middleLayer.getDeepLink();
        Logger.d(TAG, "handleDeepLink" + uri.toString());
        // The stored link is cleared before anything else, so a link dropped by the check below is
        // not tried again on the next resume.
        middleLayer.setDeepLink(null);

        // The link is handled only with a connection and no error code: a null error config, a
        // null code or code 0 passes, while any other code, or no connection, returns.
        if (!((middleLayer.getRepository().getErrorConfig() == null || (middleLayer.getRepository().getErrorConfig().getCode() == null || middleLayer.getRepository().getErrorConfig().getCode() == 0))
                && AndroidUtils.hasConnection(this))) {
            return;
        }

        // Routing uses the host and then the last path segment; for example a link with host
        // "pages" and path "/games?category=x" reaches showGames with category "x".
        String host = uri.getHost();
        String path = uri.getLastPathSegment();
        if ("pages".equals(host)) {
            if ("promotions".equals(path)) {
                showPromotions();
            } else if ("promotiondetail".equals(path)) {
                showPromotionDetails(uri);
            } else if ("games".equals(path)) {
                showGames(uri);
            } else if ("gameinfo".equals(path)) {
                showGameInfo(uri);
            } else if ("moreapps".equals(path)) {
                showMoreAppsScreen();
            } else if ("webpage".equals(path)) {
                // A link from outside the app opens a web address (http or https) or a url id in
                // the app's web view; any other address, such as a file: or content: one, is not
                // loaded.
                String url = uri.getQueryParameter("url");
                if (URLUtil.isNetworkUrl(url) || !URLUtil.isValidUrl(url)) {
                    openUrlInNativeWebView(new ExternalPageParams(url), false);
                }
            } else if ("favorites".equals(path)) {
                openFavorites();
            } else if ("about".equals(path)) {
                showAboutScreen();
            } else if ("deposit".equals(path)) {
                showDeposit();
            } else if ("login".equals(path)) {
                showLogin();
            } else if ("forgotPassword".equals(path)) {
                showForgotPasswordScreen(null, null);
            } else if ("registration".equals(path)) {
                showRegistration(null);
            } else if ("responsibleGambling".equals(path)) {
                // The responsible gaming and account pages open with a null title.
                openImsPage(UrlType.RESPONSIBLE_GAMING, null);
            } else if ("search".equals(path)) {
                showSearch();
            } else if ("myAccount".equals(path)) {
                openImsPage(UrlType.ACCOUNT, null);
            }
        } else if ("launchgame".equals(host)) {
            String gamecode = uri.getQueryParameter("gamecode");
            // An unknown or missing game code does nothing; a known installed game starts,
            // otherwise its details open.
            LobbyGameInfo gameInfo = middleLayer.getLobbyRepository().getLobbyGame(gamecode);
            if (gameInfo != null) {
                if (middleLayer.getGameLayer().getGameState(gameInfo) == GameState.Installed) {
                    runGame(new LaunchGameParams().gameInfo(gameInfo).analyticParams(GameLayer.Helper.analyticsParams("Promotion image title")));
                } else {
                    showGameDetails(gameInfo, null);
                }
            }
        } else if ("launchapp".equals(host)) {
            String appId = uri.getQueryParameter("appid");
            String url = uri.getQueryParameter("link");
            // Looks up the app whose id matches "appid", ignoring case; a missing appid never
            // matches, and no match does nothing. This subscription is not tracked by
            // compositeSubscription.
            middleLayer.getMoreAppsModel().getMoreApps(this).subscribe(new Action1<List<AppInfo>>() {
                @Override
                public void call(List<AppInfo> appInfos) {
                    Logger.d(TAG, "moreapps" + Arrays.toString(appInfos.toArray()));
                    AppInfo appModel = null;
                    for (AppInfo appInfo : appInfos) {
                        if (appInfo.getApplicationId().equalsIgnoreCase(appId)) {
                            appModel = appInfo;
                            break;
                        }
                    }
                    if (appModel != null) {
                        // A final copy is needed because the lambda below can only capture
                        // effectively final locals.
                        AppInfo appModelFinal = appModel;
                        middleLayer.getMoreAppsModel().downloadItemForApp(MainActivity.this, appModel).subscribe((downloadItem) -> {
                            // Installed apps open; a downloaded package is installed; otherwise a
                            // Google Play link opens the store and any other link starts the
                            // download. The more-apps screen opens after each case.
                            if (appModelFinal.isInstalled()) {
                                openExternalApp(appModelFinal.getApplicationId());
                            } else {
                                if (downloadItem.getState().equals(DownloadItem.State.Downloaded)) {
                                    AndroidUtils.installApplication(downloadItem.getFiles().get(0), MainActivity.this);
                                } else {
                                    if (AndroidUtils.isGooglePlayLink(appModelFinal.getGooglePlayLink())) {
                                        AndroidUtils.openInGooglePlay(MainActivity.this, appModelFinal.getGooglePlayLink());
                                    } else {
                                        middleLayer.getMoreAppsModel().downloadApp(appModelFinal, downloadItem);
                                    }
                                }
                            }
                            showMoreAppsScreen();
                        }, throwable -> Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable)));
                    }
                }
            }, throwable -> Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable)));
        } else if ("promotions".equals(uri.getHost())) {
            showPromotions();
        } else if ("promotiondetail".equals(uri.getHost())) {
            showPromotionDetails(uri);
        } else if ("gameinfo".equals(uri.getHost())) {
            showGameInfo(uri);
        } else if ("games".equals(uri.getHost())) {
            showGames(uri);
        }
    }

    private void showPromotions() {
        // Null action data always takes the native promotions list branch of openPromotion.
        openPromotion(null, null);
    }

    private void showPromotionDetails(Uri uri) {
        // The "url" query value opens in an external browser, not in the app.
        String url = uri.getQueryParameter("url");
        openUrlInBrowser(url);
    }

    private void showGameInfo(Uri uri) {
        String gamecode = uri.getQueryParameter("gamecode");
        // An unknown game code does nothing.
        LobbyGameInfo gameInfo = middleLayer.getLobbyRepository().getLobbyGame(gamecode);
        if (gameInfo != null) {
            showGameDetails(gameInfo, null);
        }
    }

    private void showGames(Uri uri) {
        String view = uri.getQueryParameter("view");
        // Only the "category" query value is used; a missing or unknown category does nothing.
        String categoryId = uri.getQueryParameter("category");
        if (categoryId != null) {
            Category category = middleLayer.getGameLayer().getCategory(categoryId);
            if (category != null) {
                openCategory(category);
            }
        }
    }

    private void openFavorites() {
        // Favorites replace the current screen rather than stacking on it.
        replaceFragment(FavoritesFragment.newInstance());
    }
}
