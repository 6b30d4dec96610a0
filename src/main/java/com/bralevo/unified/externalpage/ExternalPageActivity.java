/*
 * Activity that hosts an ExternalPageFragment web page, picking its setup from the intent action
 * and configuring it from intent extras: title, URL or URL id, header, subheader, deposit, zoom
 * and time bar flags, and a query bundle. It also serves as the auto-login navigator and
 * bonus/engagement listener. It ignores some requests, finishes itself for others, opens
 * registration or redirect pages inside itself, and passes force-update and splash to
 * BaseActivity. Between onStart and onStop it watches login events and finishes once the user is
 * not logged in.
 */
package com.bralevo.unified.externalpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.userservice.LoginEvent;
import com.bralevo.middle.userservice.LoginState;
import com.bralevo.unified.BaseActivity;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.IMSEngagementMessagesListener;
import com.bralevo.unified.commons.IWindowSessionManager;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.login.AfterLoginAction;
import com.bralevo.unified.login.autologin.AutoLoginContract;
import com.bralevo.unified.login.autologin.AutoLoginFragment;
import com.bralevo.unified.view.TimeStatusBarView;

import rx.Subscription;
import rx.functions.Action1;

public class ExternalPageActivity extends BaseActivity implements AutoLoginContract.Navigator , IWindowSessionManager.BonusListener,
                                                                                IMSEngagementMessagesListener {

    /**
     * Intent actions: the plain action loads a URL, the IMS action resolves a URL id, and the
     * sample action, or any other action, uses the sample page.
     */
    public final static String ACTION_EXTERNAL_PAGE = "com.bralevo.unified.externalpage";
    public final static String ACTION_EXTERNAL_PAGE_IMS = "com.bralevo.unified.externalpage.ims";
    public final static String ACTION_EXTERNAL_PAGE_SAMPLE = "com.bralevo.unified.externalpage.sample";

    /**
     * Intent extra keys read in onCreate.
     */
    public static final String OPEN_NEW_WINDOW_URLS_IN_EXTERNAL_BROWSER = "com.bralevo.unified.openNewWindowUrlsInExternalBrowser";
    public static final String ZOOM_SUPPORTED = "com.bralevo.unified.zoomSupported";
    public static final String HIDE_HEADER = "com.bralevo.unified.hideHeader";
    public static final String HIDE_SUBHEADER = "com.bralevo.unified.hideSubheader";
    public static final String HIDE_TIME_STATUS_BAR = "com.bralevo.unified.view.TimeStatusBarView";
    public static final String SHOW_BONUS_MESSAGES = "com.bralevo.unified.showBonusMessages";
    public static final String NO_DEPOSIT = "com.bralevo.unified.noDeposit";
    public static final String QUERY_PARAMS_INTENT_KEY = "com.bralevo.unified.query.params";

    /**
     * Read from the intent, defaulting to true, and returned by canShowBonusMessage.
     */
    private boolean showBonusMessages;
    private MiddleLayer middleLayer;
    /**
     * Created in onStart and released in onStop, so it exists only while the activity is started.
     */
    private Subscription loginSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        timeStatusBarView = (TimeStatusBarView) findViewById(R.id.time_view);
        middleLayer = ((LobbyApplication) getApplication()).getMiddleLayer();
        showBonusMessages = getIntent().getBooleanExtra(SHOW_BONUS_MESSAGES, true);

        // Fragments are only added on first creation; after recreation the system restores the
        // previous fragment, and adding again would duplicate it.
        if (savedInstanceState == null) {
            // Stays canceled unless something later sets another result.
            setResult(Activity.RESULT_CANCELED);
            String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
            // For the IMS action this extra holds a URL id, not a full URL.
            String url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            boolean noHeader = getIntent().getBooleanExtra(HIDE_HEADER, false);
            boolean noSubheader = getIntent().getBooleanExtra(HIDE_SUBHEADER, false);
            boolean noDeposit = getIntent().getBooleanExtra(NO_DEPOSIT, false);
            boolean allowZoom = getIntent().getBooleanExtra(ZOOM_SUPPORTED, false);
            boolean noTimeStatusBar = getIntent().getBooleanExtra(HIDE_TIME_STATUS_BAR, false);
            boolean openInExternalBrowser = getIntent().getBooleanExtra(OPEN_NEW_WINDOW_URLS_IN_EXTERNAL_BROWSER, false);
            Bundle query = getIntent().getBundleExtra(QUERY_PARAMS_INTENT_KEY);
            String action = getIntent().getAction();
            switch (action) {
                case ACTION_EXTERNAL_PAGE:
                    ExternalPageFragment.Builder builderPopup = (ExternalPageFragment.Builder) ExternalPageFragment
                                    .builder()
                                    .withTitle(title)
                                    .withUrl(url)
                                    .hideSearch()
                                    .hiddenTimeStatusBar(noTimeStatusBar)
                                    .withQuery(query)
                                    .openNewWindowUrlInExternalBrowser(openInExternalBrowser)
                                    .noDepositButton(noDeposit);
                    if (noHeader) {
                        builderPopup.noHeader();
                    }
                    if (noSubheader) {
                        builderPopup.noSubHeader();
                    }
                    if (allowZoom) {
                        builderPopup.withZoom();
                    }
                    replaceFragment(builderPopup.build());
                    break;

                // Differs from the plain action: the text extra is used as a URL id, and
                // HIDE_HEADER is not applied.
                case ACTION_EXTERNAL_PAGE_IMS:
                    ExternalPageFragment.Builder builderIms = (ExternalPageFragment.Builder) ExternalPageFragment
                            .builder()
                            .withTitle(title)
                            .withUrlId(url)
                            .hideSearch()
                            .hiddenTimeStatusBar(noTimeStatusBar)
                            .withQuery(query)
                            .openNewWindowUrlInExternalBrowser(openInExternalBrowser)
                            .noDepositButton(noDeposit);
                    if (noSubheader) {
                        builderIms.noSubHeader();
                    }
                    if (allowZoom) {
                        builderIms.withZoom();
                    }
                    replaceFragment(builderIms.build());
                    break;


                // The sample page gets only the title, URL and time bar flag; the other extras are
                // ignored.
                case ACTION_EXTERNAL_PAGE_SAMPLE:
                default:
                    replaceFragment(ExternalPageFragment.forSampleUrl(title, url, noTimeStatusBar));
                    break;
            }
        }
        // Checked outside the saved-state guard, so the bar is hidden again after recreation; the
        // field is then set to null.
        if (getIntent().getBooleanExtra(HIDE_TIME_STATUS_BAR, false)) {
            timeStatusBarView.setVisibility(View.GONE);
            timeStatusBarView = null;
        }
    }

    @Override
    @IdRes
    public int getFragmentContainerId() {
        return R.id.content_layout;
    }

    @Override
    @IdRes
    protected int getPopupFragmentContainerId() {
        return R.id.popup_content_layout;
    }

    @Override
    public void closeCurrentScreen() {
        finish();
    }

    @Override
    public void enqueueClosingCurrentScreen() {
        supportFinishAfterTransition();
    }

    /**
     * Login requests are ignored on this screen.
     */
    @Override
    public void showLogin() {
    }

    @Override
    public void showStandardLogin(AfterLoginAction afterLoginAction) {
    }

    /**
     * Opens registration as a page stacked inside this activity, carrying the game info, with no
     * login button, subheader or search.
     */
    @Override
    public void showRegistration(GameInfo gameInfo) {
        Fragment registrationFragment = ExternalPageFragment.builderWithBack()
                .withTitle(I18N.get("LOBBY_REGISTRATION_SCREEN_TITLE"))
                .withUrlId(UrlType.REGISTRATION.id())
                .withGameInfo(gameInfo)
                .noLoginButton()
                .noSubHeader()
                .noSearch()
                .build();
        addFragment(registrationFragment, true);
    }

    @Override
    public void showMenu() {
        // nothing
    }

    @Override
    public void showSearch() {
        // nothing
    }

    @Override
    public void navigateToForceUpdateScreen() {
        super.startForceUpdateScreen();
    }

    @Override
    public void launchApp(boolean checkMaintenancePage) {
        super.startSplashScreen(checkMaintenancePage);
    }

    @Override
    public void showSearch(String searchText) {
        // nothing
    }

    @Override
    public void removeAutoLoginScreen() {
        // nothing
    }

    /**
     * Uses the deposit URL type with a localized title.
     */
    @Override
    public void showDeposit() {
        showDeposit(UrlType.DEPOSIT, I18N.get("LOBBY_DEPOSIT_SCREEN_TITLE"));
    }

    @Override
    public void goToMainScreen() {
        navigateToMainScreen();
    }

    @Override
    public void showAutoLogin(String login, String password, String temptoken, String externalToken, Bundle initDataBundle) {
        replaceFragment(AutoLoginFragment.newInstance(login, password, temptoken, externalToken, initDataBundle));
    }

    /**
     * Games launched from here always run in real mode.
     */
    @Override
    public void runGame(LaunchGameParams gameParams) {
        middleLayer.runGame(this, gameParams.realMode(true));
    }

    @Override
    public void navigateToRedirectUrl(String url) {
        // A redirect replaces the current page with a back-enabled page without search.
        replaceFragment(ExternalPageFragment.builderWithBack().withUrl(url).noSearch().build(), false, true);
    }

    /**
     * The main screen is reached by finishing this activity and returning to whatever launched it.
     */
    @Override
    public void navigateToMainScreen() {
        finish();
    }

    @Override
    public void showSuccessfulRegistrationMessage() {
        // nothing
    }

    /**
     * The busy-state flag is ignored; only the intent setting decides.
     */
    @Override
    public boolean canShowBonusMessage(boolean canShowInGameBusyState) {
        return showBonusMessages;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new subscription is made each time the activity starts.
        loginSubscription = RxBridge.create(middleLayer.getUserService().getLoginEventObservable())
                .subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent loginEvent) {
                        // close the page as soon as the user is no longer logged in
                        if (loginEvent.loginState != LoginState.LoggedIn) {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with onStart; onStart always runs first, so the subscription is set here.
        loginSubscription.unsubscribe();
    }
}
