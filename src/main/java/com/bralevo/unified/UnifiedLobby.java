/*
 * Implements the middle layer's Lobby interface for the app. It acts as the factory and navigator
 * that shared game code calls into: it builds styled views (loading screens, notification panels,
 * clock and regulation panels) from the repository's game UI config, starts activities through
 * intents with string-keyed extras, and hands dialog requests to helper objects it creates once.
 * Many methods read the LobbyRepository stored by injectRepository, so that call must happen
 * before them; the constructor only keeps the application. The dialog and bonus methods come in
 * pairs for the support and framework FragmentManager types and delegate the same way.
 */
package com.bralevo.unified;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.game.download.GameState;
import com.bralevo.gameplatform.overlay.view.game.GameRegulationsPanel;
import com.bralevo.gameplatform.overlay.view.game.IClockWidget;
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationsPanel;
import com.bralevo.gameplatform.overlay.view.game.ILoginTimerPanel;
import com.bralevo.gameplatform.overlay.view.game.regulations.czech.NetLossCoolDownPanelFragment;
import com.bralevo.middle.Lobby;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.model.config.DynamicErrorManager;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.windowsession.BonusNotification;
import com.bralevo.nativeclient.view.ClockWidget;
import com.bralevo.nativeclient.view.LoginTimerPanelView;
import com.bralevo.unified.chat.ChatActivity;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.ReconnectionManager;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.dialogs.CommonDialogs;
import com.bralevo.unified.commons.dialogs.MessageBehaviorInterface;
import com.bralevo.unified.commons.dialogs.italy.ItalyDialogs;
import com.bralevo.unified.commons.dialogs.realitycheck.RealityCheckDialogs;
import com.bralevo.unified.commons.dialogs.spain.SpainDialogs;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.game.IGameLoadingScreenView;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.game.QuickGameSwitch;
import com.bralevo.unified.commons.game.multiple.MultipleGamesWheel;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.menu.INotificationPanel;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.webkit.ExternalPageParams;
import com.bralevo.unified.debug.DebugWindow;
import com.bralevo.unified.dialogs.BlockedGameDialog;
import com.bralevo.unified.dialogs.CommonDialogsImpl;
import com.bralevo.unified.dialogs.ReconnectionDialogs;
import com.bralevo.unified.dialogs.WindowSessionDialogs;
import com.bralevo.unified.dialogs.alert.list.OnItemClickListener;
import com.bralevo.unified.dialogs.fingerprint.FingerprintDialogs;
import com.bralevo.unified.dialogs.italy.ItalyDialogsImpl;
import com.bralevo.unified.dialogs.realitycheck.RealityCheckDialogsImpl;
import com.bralevo.unified.dialogs.spain.SpainDialogsImpl;
import com.bralevo.unified.externalpage.ExternalPageActivity;
import com.bralevo.unified.game.gameswheel.MultipleGamesWheelView;
import com.bralevo.unified.game.loadingscreen.ngm.SkywindLoadingScreenView;
import com.bralevo.unified.game.loadingscreen.ngm.WhiteLabelLoadingScreenView;
import com.bralevo.unified.game.quickswitch.QuickGameSwitchView;
import com.bralevo.unified.gameadvisor.GameAdvisorActivity;
import com.bralevo.unified.gamedetails.GameDetailsActivity;
import com.bralevo.unified.gametour.GameTourFinishActivity;
import com.bralevo.unified.ingamelobby.InGameLobbyActivity;
import com.bralevo.unified.login.LoginActivity;
import com.bralevo.unified.menu.NotificationPanelView;
import com.bralevo.unified.multiple.MultipleGamesActivity;
import com.bralevo.unified.newgamemenu.GameMenuDialogKotlin;
import com.bralevo.unified.splashscreen.DynamicErrorHandlingActivity;
import com.bralevo.unified.submenu.SubmenuActivity;
import com.bralevo.unified.utils.GlideImageProvider;
import com.bralevo.unified.utils.PicassoUtils;
import com.bralevo.unified.utils.StyleHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class UnifiedLobby implements Lobby {

    /**
     * Shared click handler for both bonus-with-games dialogs. It casts the context to Activity and
     * the application context to LobbyApplication, so it must be given an Activity of this app. An
     * installed game starts at once, with real mode equal to the login state. Any other game state
     * opens the details screen instead, with request code 1000 and zero opened games, the same
     * code openGameInfo uses.
     */
    private static OnItemClickListener<LobbyGameInfo> onItemClickListener = (context, item) -> {
        MiddleLayer middle = ((LobbyApplication) context.getApplicationContext()).getMiddleLayer();
        // Install state is asked of the game layer for this item, not read from the item.
        GameState gameState = middle.getGameLayer().getGameState(item);
        if (gameState == GameState.Installed) {

            // realMode follows login state: a logged-out user launches with realMode false.
            boolean realMode = middle.getUserService().getUserState().isLoggedIn;

            middle.getGameLayer().startGame((Activity) context,
                    new LaunchGameParams()
                            .gameInfo(item)
                            .realMode(realMode));
        } else {
            // The details screen gets the repository's copy of the game, looked up by the item's
            // id, not the clicked item itself.
            Intent intent = GameDetailsActivity.createStartingIntent(context,
                    middle.getLobbyRepository().getLobbyGame(item.getId()), 0);
            ((Activity) context).startActivityForResult(intent, 1000);
        }
    };
    /**
     * Dialog helpers are created once per lobby instance; the getters below return these same
     * objects on every call.
     */
    private final ReconnectionDialogs reconnectionDialogs = new ReconnectionDialogs();
    private final WindowSessionDialogs windowSessionDialogs = new WindowSessionDialogs();
    private final CommonDialogsImpl commonDialogs = new CommonDialogsImpl();
    /**
     * The Italy dialogs get this lobby, so they can reach its other methods.
     */
    private final ItalyDialogs italyDialogs = new ItalyDialogsImpl(this);
    private final SpainDialogs spainDialogs = new SpainDialogsImpl();
    private RealityCheckDialogs realityCheckDialogs = new RealityCheckDialogsImpl();
    private final LobbyApplication application;
    /**
     * Stays null until injectRepository runs. Any method that dereferences it before then throws
     * NullPointerException.
     */
    private LobbyRepository repository;
    /**
     * Rx function that turns one list of menu item styles into an Observable emitting a single
     * filtered list. The more-apps URL is resolved once per call, not once per item.
     */
    private final Func1<List<MenuItemWrapperStyle>, Observable<List<MenuItemWrapperStyle>>> menuFilterFunction = new Func1<List<MenuItemWrapperStyle>, Observable<List<MenuItemWrapperStyle>>>() {
        @Override
        public Observable<List<MenuItemWrapperStyle>> call(List<MenuItemWrapperStyle> menuItemStyles) {
            // blockingGet holds the calling thread until the URL lookup finishes, so this function
            // must not run where blocking matters.
            final String moreAppsUrl = application.getMiddleLayer()
                    .getUrls()
                    .getUrl(UrlType.MORE_APPS_PLAY)
                    .blockingGet();
            return Observable.from(menuItemStyles)
                    .filter(new Func1<MenuItemWrapperStyle, Boolean>() {
                        @Override
                        public Boolean call(MenuItemWrapperStyle menuItemStyle) {
                            // The build flag is read for each item. Builds without the flag keep
                            // every item. With the flag set, only items whose action is
                            // OpenExternalAppsScreen or OpenMoreApps can be removed, and only when
                            // the more-apps URL is empty. Example: flag set, empty URL,
                            // [OpenMoreApps, OpenChat] gives [OpenChat].
                            final boolean isGooglePlaySource = application.getResources().getBoolean(R.bool.is_google_play_build);
                            return !isGooglePlaySource ||
                                    ((menuItemStyle.getAction() != Action.OpenExternalAppsScreen && menuItemStyle.getAction() != Action.OpenMoreApps) || !TextUtils.isEmpty(moreAppsUrl));
                        }
                    })
                    .toList();
        }
    };

    public UnifiedLobby(LobbyApplication application) {
        this.application = application;
    }

    @Override
    public void injectRepository(LobbyRepository lobbyRepository) {
        // Must be called before any method that reads the repository, such as the view factories,
        // page openers and the status-bar check.
        this.repository = lobbyRepository;
    }

    @Override
    public <LS extends View & IGameLoadingScreenView> LS createGameLoadingScreen(Context context, ViewGroup container, String gameId, boolean showWatermark) {
        // The provider of the repository's game entry picks the loading screen. Games matching the
        // checked provider get a view built from context and container only. Every other game gets
        // the white-label view, styled by the common style "screen_splash:game_splash_screen" and
        // told whether to show the watermark. Both unchecked casts depend on the created view
        // fitting the caller's LS type.
        return repository.getLobbyGame(gameId).getGameProvider() == GameInfo.GameProvider.SKYWIND?
                 (LS) SkywindLoadingScreenView.Companion.newInstance(context, container)
                 : (LS) WhiteLabelLoadingScreenView.newInstance(context, container, repository.getCommonStyles().getConfigStyle("screen_splash:game_splash_screen"), showWatermark);
    }

    @Override
    public QuickGameSwitch createQuickGameSwitch(Context context, ViewGroup container) {
        // Login state is read once, when the switch is created, and passed in as a plain boolean.
        return QuickGameSwitchView.newInstance(context, container, application.getMiddleLayer().getUserService().getUserState().isLoggedIn);
    }

    @Override
    public CommonDialogs getCommonDialogs() {
        return commonDialogs;
    }

    @Override
    public ItalyDialogs getItalyDialogs() {
        return italyDialogs;
    }

    @Override
    public SpainDialogs getSpainDialogs() {
        return spainDialogs;
    }

    @Override
    public void openLogin(Activity activity, int requestCode, String gameId) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // The game id travels with the login request. The second extra asks the login screen to
        // close when fingerprint login is cancelled; the result comes back to the caller under
        // requestCode.
        intent.putExtra("gameId", gameId);
        intent.putExtra("closeLoginAfterFingerprintCancel", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void showBlockedGameDialog(FragmentManager fragmentManager) {
        BlockedGameDialog.showDialog(fragmentManager, application.getMiddleLayer());
    }

    @Override
    public void openGameAdvisor(Activity activity, int requestCode, String gameId, Bundle requestData) {
        // The analytics event is sent before the screen opens, with the game id filled into its
        // "{gameId}" placeholder.
        application.getMiddleLayer().getAnalytics().sendEvent(Events.just("open_game_adviser")
                .withPlaceholder("{gameId}", gameId));
        Intent intent = new Intent(activity, GameAdvisorActivity.class);
        // Standard intent keys are reused as carriers: EXTRA_SUBJECT holds the game id and
        // EXTRA_TEMPLATE holds the caller's request bundle.
        intent.putExtra(Intent.EXTRA_SUBJECT, gameId);
        intent.putExtra(Intent.EXTRA_TEMPLATE, requestData);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void openGameTourFinishPage(Activity activity, GameTourModel gameTour, int requestCode) {
        Intent intent = new Intent(activity, GameTourFinishActivity.class);
        // The tour model goes into the intent as an extra, so it must be of a type putExtra
        // accepts.
        intent.putExtra("gameTour", gameTour);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void openGameInfo(Context context, String gameId, int numberOfOpenedGames) {
        // Request code 1000 is fixed here and in the bonus click handler, so the calling activity
        // sees one code for both routes into game details.
        Intent intent = GameDetailsActivity.createStartingIntent(
                context,
                repository.getLobbyGame(gameId),
                numberOfOpenedGames
        );
        ((Activity) context).startActivityForResult(intent, 1000);
    }

    @Override
    public <T extends Fragment, GameMenuCommunicator> void showGameMenu(T targetFragment) {
        GameMenuDialogKotlin.Companion.show(targetFragment);
    }

    @Override
    public <T extends Fragment, GameMenuCommunicator> void showDebugWindow(FragmentManager manager) {
        DebugWindow.Companion.show(manager);
    }


    @Override
    public void hideGameMenu(FragmentManager fm) {
        GameMenuDialogKotlin.Companion.hide(fm);
    }

    @Override
    public INotificationPanel getFreeSpinsNotificationView(Context context, ViewGroup container) {
        // The three notification factories follow the same steps: create the panel, subscribe it
        // to the toaster manager's behavior, then style it with an image key, a label key and a
        // shared background URL. They differ only in the style block and image key used.
        NotificationPanelView view = NotificationPanelView.Companion.newInstance(context, container);
        // The toaster messages manager is cast to MessageBehaviorInterface; any other
        // implementation would throw ClassCastException here.
        view.subscribe(((MessageBehaviorInterface) application.getMiddleLayer().getToasterMessagesManager()).getBehavior());

        // The background is looked up by key in the game menu's common content map and cast to
        // Style. A missing key yields null from the map, and calling getUrl on it throws.
        view.applyStyle(repository.getGameUiConfig().getFreeSpinsNotification(),
                "imageview:game_free_spin_bonus_image",
                "label:free_spin_bonus_label",
                ((Style) repository.getGameUiConfig().getGameMenuCommon().getContent().get("imageview:quick_menu_notification_background")).getUrl()
        );

        return view;
    }

    @Override
    public INotificationPanel getGoldenChipsNotificationView(Context context, ViewGroup container) {
        NotificationPanelView view = NotificationPanelView.Companion.newInstance(context, container);
        view.subscribe(((MessageBehaviorInterface) application.getMiddleLayer().getToasterMessagesManager()).getBehavior());

        view.applyStyle(repository.getGameUiConfig().getGoldenChipsNotification(),
                "imageview:game_golden_chips_image",
                "label:golden_chips_label",
                ((Style) repository.getGameUiConfig().getGameMenuCommon().getContent().get("imageview:quick_menu_notification_background")).getUrl()
        );

        return view;
    }

    @Override
    public INotificationPanel getNotificationView(Context context, ViewGroup container) {
        NotificationPanelView view = NotificationPanelView.Companion.newInstance(context, container);
        view.subscribe(((MessageBehaviorInterface) application.getMiddleLayer().getToasterMessagesManager()).getBehavior());

        // Reuses the free-spins style with a null image key and the free-spins label key, so only
        // the label and background are styled.
        view.applyStyle(repository.getGameUiConfig().getFreeSpinsNotification(),
                null,
                "label:free_spin_bonus_label",
                ((Style) repository.getGameUiConfig().getGameMenuCommon().getContent().get("imageview:quick_menu_notification_background")).getUrl()
        );

        // Adds the phone_10dp_h dimension as left and right padding on the text and sets top and
        // bottom to zero, replacing any padding already there.
        view.getTextView()
                .setPadding(context.getResources().getDimensionPixelSize(R.dimen.phone_10dp_h),
                        0,
                        context.getResources().getDimensionPixelSize(R.dimen.phone_10dp_h),
                        0);

        return view;
    }

    @Override
    public View getMenuAlertView(Activity context, ViewGroup container) {
        // Inflated with attachToRoot false, so the caller must add the returned view to a parent
        // itself.
        final View view = context.getLayoutInflater().inflate(R.layout.menu_alert_view, container, false);

        // Label style and background image both come from the game UI config's menu notice
        // entries.
        StyleHelper.applyLabelStyle((TextView) view.findViewById(R.id.text), repository.getGameUiConfig().getMenuNoticeLabelStyle());
        StyleHelper.setBgImage(view.findViewById(R.id.background), repository.getGameUiConfig().getMenuNoticeBackground().getUrl());

        return view;
    }

    @Override
    public void openInGameLobby(Activity activity, int requestCode, String currentGameId) {
        // The current game id goes into the in-game lobby intent; the result returns under
        // requestCode.
        Intent intent = InGameLobbyActivity.inGameLobbyIntent(activity, currentGameId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void openGameHistory(Context context, String gameCode) {
        // Opens the game history as an in-app page with the ims action. EXTRA_TEXT carries the URL
        // id of GAME_HISTORY, not a URL. The game code is passed as the query parameter
        // "game_code", and zoom is enabled.
        Intent intent = new Intent(context, ExternalPageActivity.class);

        Bundle extras = new Bundle();
        extras.putString(Intent.EXTRA_TITLE, I18N.get("LOBBY_GAME_HISTORY_SCREEN_TITLE"));
        extras.putString(Intent.EXTRA_TEXT, UrlType.GAME_HISTORY.id());

        intent.setAction("com.bralevo.unified.externalpage.ims");
        // The status-bar flag is put straight on the intent, while title, URL id, query and zoom
        // go in a bundle merged in by putExtras.
        intent.putExtra("com.bralevo.unified.view.TimeStatusBarView", hideTimeStatusBarOnExternalPage(context));

        Bundle query = new Bundle();
        query.putString("game_code", gameCode);

        extras.putBundle("com.bralevo.unified.query.params", query);
        extras.putBoolean("com.bralevo.unified.zoomSupported", true);
        intent.putExtras(extras);

        context.startActivity(intent);
    }

    @Override
    public void openGameInfo(Context context, String gameId) {
        // Shorthand for the three-argument form, with zero opened games.
        openGameInfo(context, gameId, 0);
    }

    @Override
    public void openDeposit(Context context) {
        // Shorthand that never offers the cashier submenu.
        openDeposit(context, false);
    }

    @Override
    public void openDeposit(Context context, boolean submenuSupported) {
        // The submenu needs both the caller's permission and the feature flag. Example:
        // submenuSupported true with the native cashier submenu disabled falls back to the deposit
        // page. Either route marks the screen as noDeposit true.
        if (submenuSupported && repository.getFeatureConfig().isNativeCashierSubmenuEnabled()) {
            // The submenu parent id is the string form of the configured cashier submenu style.
            openSubmenu(context, repository.getMenuConfig().getCashierSubmenuStyle().toString(), true);
        } else {
            openImsPage(context, I18N.get("LOBBY_DEPOSIT_SCREEN_TITLE"), UrlType.DEPOSIT.id(), true);
        }
    }

    @Override
    public void openImsPage(Context context, String title, String urlId) {
        openImsPage(context, title, urlId, false);
    }

    @Override
    public void openImsPage(Context context, String title, String urlId, boolean noDeposit) {
        // Only a non-empty id equal to the DEPOSIT or CASHIER id, with the external-cashier
        // regulation on, leaves the app. The URL is then resolved asynchronously and opened in the
        // external browser; lookup errors are only printed. Example: the CASHIER id with external
        // cashier off takes the in-app branch.
        if (!TextUtils.isEmpty(urlId) && (urlId.equals(UrlType.DEPOSIT.id()) || urlId.equals(UrlType.CASHIER.id())) && repository.getRegulationConfig().isExternalCashier()) {
            application.getMiddleLayer().getUrls().getUrl(urlId).subscribe(result -> AndroidUtils.openUrlInExternalBrowser(context, result), Throwable::printStackTrace);
        } else {
            Intent intent = new Intent(context, ExternalPageActivity.class);
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_TEXT, urlId);
            intent.putExtra("com.bralevo.unified.view.TimeStatusBarView", hideTimeStatusBarOnExternalPage(context));
            intent.setAction("com.bralevo.unified.externalpage.ims");
            // The subheader is hidden for logged-out users.
            intent.putExtra("com.bralevo.unified.hideSubheader", !repository.getUserInfo().isLoggedIn());
            // Set only on this in-app branch; the external-browser branch ignores noDeposit.
            intent.putExtra("com.bralevo.unified.noDeposit", noDeposit);
            context.startActivity(intent);
        }
    }

    @Override
    public void openImsPageWithCallback(Activity activity, String title, String urlId, int requestCode) {
        // Same extras as the in-app branch of openImsPage, except noDeposit. It skips the
        // external-cashier check and starts for a result, so cashier ids always open in the app
        // here.
        Intent intent = new Intent(activity, ExternalPageActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, urlId);
        intent.putExtra("com.bralevo.unified.view.TimeStatusBarView", hideTimeStatusBarOnExternalPage(activity));
        intent.setAction("com.bralevo.unified.externalpage.ims");
        intent.putExtra("com.bralevo.unified.hideSubheader", !repository.getUserInfo().isLoggedIn());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void openUrl(Context context, String title, String url, Bundle urlParams) {
        // Wraps the plain arguments into ExternalPageParams. The four booleans are positional, so
        // their order must match that constructor.
        openUrl(context, new ExternalPageParams(url, title, false, false, true, false, urlParams));
    }

    @Override
    public void openUrl(Context context, ExternalPageParams externalPageParams) {
        // Unlike the ims pages, this uses the plain external-page action, and EXTRA_TEXT carries
        // the URL itself rather than a URL id.
        Intent intent = new Intent(context, ExternalPageActivity.class);

        intent.putExtra(Intent.EXTRA_TITLE, externalPageParams.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, externalPageParams.getUrl());
        intent.putExtra("com.bralevo.unified.view.TimeStatusBarView", hideTimeStatusBarOnExternalPage(context));
        intent.setAction("com.bralevo.unified.externalpage");
        // Full-screen pages hide both header and subheader. Otherwise the subheader is hidden only
        // for logged-out users. Example: logged in, not full screen gives false for both.
        intent.putExtra("com.bralevo.unified.hideSubheader", !repository.getUserInfo().isLoggedIn() || externalPageParams.isFullScreen());
        intent.putExtra("com.bralevo.unified.hideHeader", externalPageParams.isFullScreen());
        // This key was already set a few lines above. The later put replaces that value, so for
        // this extra either the full-screen flag or the game-context check hides the status bar.
        intent.putExtra("com.bralevo.unified.view.TimeStatusBarView", externalPageParams.isFullScreen() || hideTimeStatusBarOnExternalPage(context));
        intent.putExtra("com.bralevo.unified.openNewWindowUrlsInExternalBrowser", externalPageParams.getOpenNewWindowUrlsInExternalBrowser());
        intent.putExtra("com.bralevo.unified.showBonusMessages", externalPageParams.getShowBonusMessages());
        Bundle extras = new Bundle();
        // Query parameters are nested under their own key in a bundle that putExtras merges into
        // the intent.
        extras.putBundle("com.bralevo.unified.query.params", externalPageParams.getUrlParams());
        intent.putExtras(extras);

        context.startActivity(intent);
    }

    /**
     * True only when the feature flag is on and the context is a game context. Example: the flag
     * on, called from a MultipleGamesActivity, gives true; the same flag from any other screen
     * gives false.
     */
    private boolean hideTimeStatusBarOnExternalPage(Context context) {
        boolean hideTimeStatusBar = repository.getFeatureConfig().shouldHideTimeStatusBarOnExternalPageFromGame();
        //time status bar should be hidden only in game context
        return isGameContext(context) && hideTimeStatusBar;
    }

    private boolean isGameContext(Context context) {
        // isInstance also matches subclasses of MultipleGamesActivity. An application or service
        // context never matches.
        return MultipleGamesActivity.class.isInstance(context);
    }

    @Override
    public void openSampleUrl(Context context, String title, String url) {
        // Uses the sample action and sets only title, URL and the status-bar flag, with no
        // subheader or query extras.
        Intent intent = new Intent(context, ExternalPageActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.putExtra("com.bralevo.unified.view.TimeStatusBarView", hideTimeStatusBarOnExternalPage(context));
        intent.setAction("com.bralevo.unified.externalpage.sample");
        context.startActivity(intent);
    }

    @Override
    public void openSubmenu(Context context, String parentId, boolean noDeposit) {
        // The parent id and noDeposit flag travel under submenu-specific keys.
        Intent intent = new Intent(context, SubmenuActivity.class);
        intent.putExtra("com.bralevo.unified.submenu.PARENT_ID", parentId);
        intent.putExtra("com.bralevo.unified.submenu.NO_DEPOSIT", noDeposit);
        context.startActivity(intent);
    }

    @Override
    public void openChat(Activity context) {
        context.startActivity(new Intent(context, ChatActivity.class));
    }

    @Override
    public void showNoConnectionDialog(FragmentManager fragmentManager, ReconnectionManager.DialogAction... actions) {
        // Reconnection dialogs for both FragmentManager types are handled entirely by the single
        // ReconnectionDialogs helper, so show, hide and visibility checks refer to the same
        // dialogs.
        reconnectionDialogs.showNoConnectionDialog(fragmentManager, actions);
    }

    @Override
    public void showCannotConnectDialog(FragmentManager fragmentManager, ReconnectionManager.DialogAction... actions) {
        reconnectionDialogs.showCannotConnectDialog(fragmentManager, actions);
    }

    @Override
    public void hideNoConnectionDialog(FragmentManager fragmentManager) {
        reconnectionDialogs.hideNoConnectionDialog(fragmentManager);
    }

    @Override
    public void hideCannotConnectDialog(FragmentManager fragmentManager) {
        reconnectionDialogs.hideCannotConnectDialog(fragmentManager);
    }

    @Override
    public void hideFingerprintDialog(FragmentManager fragmentManager) {
        // Fingerprint dialogs are hidden through the FingerprintDialogs singleton, not a per-lobby
        // helper.
        FingerprintDialogs.INSTANCE.hideFingerprintDialog(fragmentManager);
    }

    @Override
    public boolean isNoConnectionDialogVisible(FragmentManager fragmentManager) {
        return reconnectionDialogs.isNoConnectionDialogVisible(fragmentManager);
    }

    @Override
    public void showNoConnectionDialog(android.app.FragmentManager fragmentManager, ReconnectionManager.DialogAction... actions) {
        reconnectionDialogs.showNoConnectionDialog(fragmentManager, actions);
    }

    @Override
    public void showCannotConnectDialog(android.app.FragmentManager fragmentManager, ReconnectionManager.DialogAction... actions) {
        reconnectionDialogs.showCannotConnectDialog(fragmentManager, actions);
    }

    @Override
    public void hideNoConnectionDialog(android.app.FragmentManager fragmentManager) {
        reconnectionDialogs.hideNoConnectionDialog(fragmentManager);
    }

    @Override
    public void hideCannotConnectDialog(android.app.FragmentManager fragmentManager) {
        reconnectionDialogs.hideCannotConnectDialog(fragmentManager);
    }

    @Override
    public void hideFingerprintDialog(android.app.FragmentManager fragmentManager) {
        FingerprintDialogs.INSTANCE.hideFingerprintDialog(fragmentManager);
    }

    @Override
    public boolean isNoConnectionDialogVisible(android.app.FragmentManager fragmentManager) {
        return reconnectionDialogs.isNoConnectionDialogVisible(fragmentManager);
    }

    @Override
    public void showBonusNotification(android.app.FragmentManager fragmentManager,
                                      BonusNotification bonusNotification, String dialogTag) {
        // Both bonus notification overloads hand the notification and tag unchanged to the
        // window-session dialogs.
        windowSessionDialogs.showBonusDialog(fragmentManager, bonusNotification, dialogTag);
    }

    @Override
    public void showBonusNotification(FragmentManager fragmentManager,
                                      BonusNotification bonusNotification, String dialogTag) {
        windowSessionDialogs.showBonusDialog(fragmentManager, bonusNotification, dialogTag);
    }

    @Override
    public void showBonusNotificationWithGames(android.app.FragmentManager fragmentManager,
                                               ArrayList<String> gamesCode, String dialogTag) {
        // The games dialog receives the shared static click handler, so tapping a listed game
        // either launches it or opens its details.
        windowSessionDialogs.showBonusWithGamesDialog(
                fragmentManager,
                gamesCode, onItemClickListener,
                dialogTag);
    }

    @Override
    public void showBonusNotificationWithGames(FragmentManager fragmentManager,
                                               ArrayList<String> gamesCode, String dialogTag) {
        windowSessionDialogs.showBonusWithGamesDialog(
                fragmentManager,
                gamesCode, onItemClickListener,
                dialogTag);
    }

    /**
     * Math.round is needed because the product is often not whole: 19.99 * 100 in double
     * arithmetic is 1998.9999999999998, which rounds to 1999.
     */
    @Override
    public String formatMoney(double cents) {
        // The value is multiplied by 100 and rounded to the nearest whole cent, so -0.019 becomes
        // -2. By Java's rules, NaN becomes 0 and anything beyond the long
        // range clamps to Long.MAX_VALUE or Long.MIN_VALUE.
        return application.getMiddleLayer().getUserService().formatMoney(Math.round(cents * 100));
    }

    @Override
    public RealityCheckDialogs getRealityCheckDialogs() {
        // Returns the same reality-check dialogs object on each call.
        return realityCheckDialogs;
    }

    @Override
    public void showMainScreen(Activity activity) {
        final Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task and drops the
        // existing back stack, so Back cannot return to the previous screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void clearImagesCache() {
        // Both the Glide and Picasso caches are cleared, each with the application context rather
        // than an activity.
        new GlideImageProvider().clearCache(application.getApplicationContext());
        PicassoUtils.clearCache(application.getApplicationContext());
    }

    @Override
    public MultipleGamesWheel createMultipleGamesWheel(Context context, ViewGroup container, boolean handRight) {
        // Login state is captured at creation; handRight is passed through unchanged.
        return MultipleGamesWheelView.newInstance(context, container, application.getMiddleLayer().getUserService().getUserState().isLoggedIn, handRight);
    }

    @Override
    public void showJsonErrorActivity(Context context, DynamicErrorManager.Bet365ErrorCodes code, String updateUrl) {
        final Intent intent = new Intent(context, DynamicErrorHandlingActivity.class);
        // A null code is sent as an empty string, so the key is always present.
        intent.putExtra("ERROR_CODE", code != null ? code.name() : "");
        intent.putExtra("UPDATE_URL", updateUrl);
        // The error screen replaces the current task and its back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public IGameRegulationsPanel getGameRegulationsPanel(Context context) {
        // Regulation panel, clock and login timer are each created new per call and styled from
        // their own block of the game UI config.
        GameRegulationsPanel panel = new GameRegulationsPanel(context);
        panel.applyStyle(repository.getGameUiConfig().getLimitationPanel());
        return panel;
    }

    @Override
    public IClockWidget getClockWidget(Context context) {
        ClockWidget clockWidget = new ClockWidget(context);
        clockWidget.applyStyle(repository.getGameUiConfig().getSessionPanel());
        return clockWidget;
    }

    @Override
    public ILoginTimerPanel getLoginTimerPanel(ViewGroup root) {
        // The login timer panel receives this lobby as well as the root view.
        LoginTimerPanelView loginTimerPanelView = new LoginTimerPanelView(root, this);
        loginTimerPanelView.applyStyle(repository.getGameUiConfig().getLoginTimerPanel());
        return loginTimerPanelView;
    }

    @Override
    public void openImsPage(Context context, String pageType) {
        // The page type is mapped to a URL id through the CP pages mapping and cast to String. An
        // unmapped type gives null, which fails the non-empty check in openImsPage and opens the
        // in-app page with a null URL id. The title is empty and noDeposit is false.
        String externalPageUrlId =
                (String) application.getMiddleLayer().getRepository().getCpPagesMapping()
                .getMapping().get(pageType);
        openImsPage(context, "", externalPageUrlId);
    }

    @Override
    public void showNetLossCoolDownPanel(@IdRes int containerId, FragmentManager supportFragmentManager) {
        // The panel fragment is placed in the given container by its own show helper.
        NetLossCoolDownPanelFragment.Companion.show(containerId, supportFragmentManager);
    }
}
