/*
 * Hosts up to three game fragments, native or HTML, in one screen: one slot fills the screen and
 * the others float as small bordered windows at the bottom left and bottom right. The presenter
 * and model decide which of the slots keyed 1 to 3 is big or small and call back into this
 * activity, which resizes the slot views and adds or removes fragments. Fragments are found again
 * by their slot tag, and broadcasts reach only fragments in visible slots. Activity results, alert
 * buttons, reconnection events and regulation checks are routed to the lobby, the presenter or the
 * fragments. The lobby configuration is checked in onCreate before any other setup runs.
 */
package com.bralevo.unified.multiple;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralevo.gameplatform.LobbyAnalyticWrapper;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.NativeGameFragment;
import com.bralevo.gameplatform.component.SimpleComponentProvider;
import com.bralevo.gameplatform.context.GameContext;
import com.bralevo.gameplatform.nativeui.GameUiFragment;
import com.bralevo.gameplatform.overlay.view.game.ILoginTimerPanel;
import com.bralevo.gameplatform.reconnection.NgmReconnectionManager;
import com.bralevo.gameplatform.regulations.Regulations;
import com.bralevo.gameplatform.regulations.common.RegulationAction;
import com.bralevo.gameplatform.regulations.common.RegulationCallback;
import com.bralevo.gameplatform.regulations.type.AbstractRegulation;
import com.bralevo.middle.userservice.BrokenGames;
import com.bralevo.nativeclient.analytics.GameAnalytics;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.GamesLobbyInterface;
import com.bralevo.unified.commons.IMSEngagementMessagesListener;
import com.bralevo.unified.commons.IWindowSessionManager;
import com.bralevo.unified.commons.ReconnectionManager;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.dialogs.AlertButtonListener;
import com.bralevo.unified.commons.dialogs.AlertCheckBoxListener;
import com.bralevo.unified.commons.dialogs.AlertUrlListener;
import com.bralevo.unified.commons.game.GameContract;
import com.bralevo.unified.commons.game.GameLauncher;
import com.bralevo.unified.commons.game.GameWrapper;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.game.multiple.MultipleGamesWheel;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.model.windowsession.WindowSessionNotification;
import com.bralevo.unified.commons.webkit.DepositNavigator;
import com.bralevo.unified.commons.webkit.ExternalPageNavigator;
import com.bralevo.unified.commons.webkit.ExternalPageParams;
import com.bralevo.unified.html.game.HtmlGameFragment;
import com.bralevo.unified.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class MultipleGamesActivity extends AppCompatActivity implements
        GameWrapper, GameContract.Navigator, MultipleGamesContract.View,
        AlertButtonListener,
        AlertCheckBoxListener,
        AlertUrlListener,
        IMSEngagementMessagesListener,
        GameLauncher,
        ReconnectionManager.ReconnectionListener,
        ExternalPageNavigator,
        DepositNavigator,
        IWindowSessionManager.BonusListener {
    /**
     * Fragment manager tags, one for each slot, so each slot's fragment can be found again by tag.
     * The three tags must differ, or lookups would return the wrong game.
     */
    private static final String FIRST_GAME_FRAGMENT = "firstGameFragment";
    private static final String SECOND_GAME_FRAGMENT = "secondGameFragment";
    private static final String THIRD_GAME_FRAGMENT = "thirdGameFragment";

    /**
     * Intent key for the brand name, which onCreate stores and which is passed to every game
     * fragment created later.
     */
    public static final String BRAND_NAME = "brand_name";

    // intent keys
    public static final String GAME_ID = "GAME_ID";
    /**
     * createIntent writes GAME_NAME and ENGINE_TYPE, but onCreate takes the game data from the
     * GAME_INFO extra.
     */
    public static final String GAME_NAME = "GAME_NAME";
    /**
     * The REAL_MODE key is also put into the Game Advisor bundle. GAME_ID and ANALYTIC_PARAMS are
     * read back from the extras of alert dialog 29.
     */
    public static final String REAL_MODE = "REAL_MODE";
    public static final String ENGINE_TYPE = "ENGINE_TYPE";
    public static final String MULTIPLE_GAMES_ENABLED = "MULTIPLE_GAMES_ENABLED";
    public static final String ANALYTIC_PARAMS = "ANALYTIC_PARAMS";
    public static final String GAME_INFO = "GAME_INFO";

    /**
     * A result for this code reaches onLoginResult only when it comes back with RESULT_OK. Other
     * results for it are ignored.
     */
    public static final int LOGIN_REQUEST_CODE = 1;
    /**
     * The Game Advisor result is forwarded to the big game fragment, together with the
     * close-on-return flag read from the result extras.
     */
    public static final int GAME_ADVISOR_REQUEST_CODE = 2;

    /**
     * For this code, RESULT_OK switches to the game carried in the result intent. Any other result
     * makes the presenter check pending games, but only when no big game fragment exists.
     */
    public static final int REQUEST_CODE_GAME_DETAILS = 1000;

    /**
     * Result code
     */
    public static final int LOBBY_RESULT_CODE = 4;
    /**
     * For this request code, any result closes the activity through close(false).
     */
    public static final int GAME_TOUR_FINISH_REQUEST_CODE = 3;

    /**
     * Bundle key for the presenter's count of opened games, sent along when Game Advisor is
     * opened.
     */
    public static final String NUMBER_OF_OPENED_GAMES = "NUMBER_OF_OPENED_GAMES";
    /**
     * Sentinel for smallGameX meaning the right small window has never been dragged.
     * resizeSmallRightLayout compares against it to choose plain right alignment over a computed
     * offset.
     */
    private static final float DEFAULT_VALUE = -1000;

    /**
     * Views of one game slot. layoutView is the whole slot and its visibility marks the slot as in
     * use. contentView gets the border and padding when small. switchView takes taps and drags on
     * a small game. closeView closes it. containerId and tag are used to place the fragment and
     * find it again.
     */
    private static class LayoutWrapper {
        View layoutView;
        View contentView;
        View switchView;
        View closeView;
        @IdRes int containerId;
        String tag;
    }

    /**
     * Bundle key put into the Game Advisor request and read back from its result extras. A missing
     * intent or missing extras count as false.
     */
    private static final String KEY_GA_CLOSE_ON_RETURN = "ga_close_on_return";

    /**
     * Keys 1, 2 and 3 are the layout ids that the presenter and model use. Any other id yields
     * null from getLayoutWrapper.
     */
    private Map<Integer, LayoutWrapper> layoutWrappers = new HashMap<>();
    private GamesLobbyInterface lobby;

    private BehaviorSubject<Boolean> gameBusyObservable = BehaviorSubject.create(false);

    /**
     * Read from the intent. While false, the games wheel is never opened or closed.
     */
    private boolean isMultipleGamesEnabled;
    /**
     * Set on the first openGame and never reset. onReconnected uses it to choose between
     * restarting the activity and notifying the open games.
     */
    private boolean isAnyGameOpened = false;
    /**
     * Stays null when the lobby creates no wheel, so every use checks for null first.
     */
    private MultipleGamesWheel gamesWheel;

    /**
     * Border drawable shared by both small slots. prepareBigLayout removes it from the slot it
     * enlarges.
     */
    private Drawable smallGameBackground;
    /**
     * Slot last prepared as big or last filled by showGameFragment. getActiveGameFragment falls
     * back to slot 1 while it is null.
     */
    private LayoutWrapper bigLayout;

    // Current screen percentage location of Anchor point of small games.
    private float smallGameX = DEFAULT_VALUE;
    private float smallGameLandX = DEFAULT_VALUE;

    private MultipleGamesContract.Presenter presenter;
    private MultipleGamesContract.Model model;
    private NgmReconnectionManager reconnectionManager;
    private GestureListener gestureListener;
    /**
     * Built in onCreate. It decides whether the login timer and clock widget may show, and whether
     * an exit dialog must come before a game closes or a new one launches.
     */
    private AbstractRegulation regulation;
    private ILoginTimerPanel loginTimerPanelView;
    private Subscription fragmentBusySubscription;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lobby is fetched before super.onCreate. When the configuration is invalid, null
        // replaces the saved state, so the framework does not restore game fragments into an
        // activity that finishes at once.
        lobby = MultipleGamesPlatform.get().getLobby();
        // without a valid lobby configuration the activity is closed right away
        boolean isConfigurationValid = lobby != null && lobby.isConfigurationValid();
        super.onCreate(isConfigurationValid ? savedInstanceState : null);
        if (!isConfigurationValid) {
            finish();
            return;
        }

        setContentView(R.layout.activity_multiple_games);
        // The debug button shows only when AndroidUtils reports debugging as enabled for this
        // application.
        findViewById(R.id.debug_button).setVisibility(AndroidUtils.isDebugEnabled(getApplicationInfo()) ? View.VISIBLE : View.GONE);
        // Assumes the intent carries extras. The initial game arrives as a LobbyGameInfo under
        // GAME_INFO.
        LobbyGameInfo info = (LobbyGameInfo) getIntent().getExtras().get(GAME_INFO);
        boolean isRealMode = getIntent().getBooleanExtra(REAL_MODE, true);
        isMultipleGamesEnabled = getIntent().getBooleanExtra(MULTIPLE_GAMES_ENABLED, false);
        // These string keys match the ones that createIntent writes and that onLoginResult reads.
        boolean isSkipBrokenGameCheck = getIntent().getBooleanExtra("SKIP_BROKEN_GAME_CHECK_KEY", false);
        boolean isSkipKRiseCheck = getIntent().getBooleanExtra("SKIP_KRISE_CHECK_KEY",false);
        brandName = getIntent().getStringExtra(BRAND_NAME);
        // Login time out
        LinearLayout loginTimerView = (LinearLayout) findViewById(R.id.regulation_top_panel_parent);
        // The container is emptied so that only the panel supplied by the lobby is shown in it.
        loginTimerView.removeAllViews();
        loginTimerPanelView = lobby.getLoginTimerPanel(loginTimerView);
        loginTimerView.addView(loginTimerPanelView.getView());

        // The provider returns a new GameContext for this activity and a newly built EventBus on
        // each call, so the regulation shares no bus with other code here.
        regulation = Regulations.createRegulation(getApplicationContext(),new SimpleComponentProvider() {
            @Override
            public GameContext getGameContext() {
                return new GameContext(MultipleGamesActivity.this);
            }

            @Override
            public EventBus getEventBus() {
                return EventBus.builder().build();
            }
        });


        // Each slot groups the views from activity_multiple_games that belong to one game
        // position, plus the container and tag for its fragment.
        LayoutWrapper firstItem = new LayoutWrapper();
        firstItem.layoutView = findViewById(R.id.first_layout);
        firstItem.contentView = findViewById(R.id.first_content_layout);
        firstItem.switchView = findViewById(R.id.first_switch_view);
        firstItem.closeView = findViewById(R.id.first_close_view);
        firstItem.containerId = R.id.first_game_container;
        firstItem.tag = FIRST_GAME_FRAGMENT;

        LayoutWrapper secondItem = new LayoutWrapper();
        secondItem.layoutView = findViewById(R.id.second_layout);
        secondItem.contentView = findViewById(R.id.second_content_layout);
        secondItem.switchView = findViewById(R.id.second_switch_view);
        secondItem.closeView = findViewById(R.id.second_close_view);
        secondItem.containerId = R.id.second_game_container;
        secondItem.tag = SECOND_GAME_FRAGMENT;

        LayoutWrapper thirdItem = new LayoutWrapper();
        thirdItem.layoutView = findViewById(R.id.third_layout);
        thirdItem.contentView = findViewById(R.id.third_content_layout);
        thirdItem.switchView = findViewById(R.id.third_switch_view);
        thirdItem.closeView = findViewById(R.id.third_close_view);
        thirdItem.containerId = R.id.third_game_container;
        thirdItem.tag = THIRD_GAME_FRAGMENT;

        // These keys are the layout ids that the model hands back for the big, left and right
        // positions.
        layoutWrappers.put(1, firstItem);
        layoutWrappers.put(2, secondItem);
        layoutWrappers.put(3, thirdItem);
        smallGameBackground = getResources().getDrawable(R.drawable.small_game_border);

        // The model holds the game mode, the initial game and the two skip flags taken from the
        // intent.
        model = new MultipleGamesModel(isRealMode,false,info,isSkipBrokenGameCheck,isSkipKRiseCheck);
        presenter = new MultipleGamesPresenter(this, model, lobby);
        // Runs after the presenter exists, because setupGameWheelMenu asks it for the available
        // games.
        setupGameWheelMenu(lobby.isLeftHanded());
        // Cast to the NGM implementation. onResume, onPause, alert handling and login results all
        // use it.
        reconnectionManager = (NgmReconnectionManager) lobby.getReconnectionManager();

        // Only a fresh start asks the presenter to open games. On recreation the saved state is
        // handed to super.onCreate, and the fragment manager brings back the game fragments
        // itself.
        if (savedInstanceState == null) {
            presenter.onCreate();
        }

        // Resets the drag offset of the right small window if a gesture listener has already been
        // made.
        if(gestureListener != null)
            gestureListener.refresh();

        GameAnalytics.get().init(new LobbyAnalyticWrapper(lobby));

    }

    /**
     * Rebuilds the wheel from scratch. The lobby receives !isLeftHanded, and the wheel's game list
     * is reloaded from the presenter. When the lobby returns no wheel, the container is left
     * empty.
     */
    private void setupGameWheelMenu(boolean isLeftHanded) {
        FrameLayout gamesWheelContainer = (FrameLayout) findViewById(R.id.games_wheel_container);
        if (gamesWheelContainer.getChildCount() > 0) {
            gamesWheelContainer.removeAllViews();
        }

        gamesWheel = lobby.createMultipleGamesWheel(this, gamesWheelContainer, !isLeftHanded);
        if (gamesWheel == null) return;
        gamesWheelContainer.addView(gamesWheel.getView());
        // A wheel tap goes through onGameItemOnWheelClicked, which checks orientation support
        // before the presenter sees it.
        gamesWheel.setOnGameClickListener(this::onGameItemOnWheelClicked);
        setAvailableMultipleGames(presenter.getAvailableGames());
    }

    @Override
    public void onChangeLeftRightHand(boolean isLeft) {
        // The flag goes in unchanged as isLeftHanded.
        setupGameWheelMenu(isLeft);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // The reconnection manager receives this activity's fragment manager and this activity as
        // its listener on each resume. onPause detaches it again.
        reconnectionManager.onResume(getSupportFragmentManager(), this);
        // Puts the dragged right small window back at its layout position after each resume.
        if(gestureListener != null)
            gestureListener.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
        reconnectionManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Timer updates stop while the activity is not visible.
        loginTimerPanelView.stopUpdateTime();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An activity closed in onCreate for an invalid configuration has no presenter.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the big game handles back. super.onBackPressed is not called, so the back key never
        // finishes the activity by itself.
        GameContract.View currentFragment = findBigGameFragment();
        if (currentFragment != null) {
            currentFragment.onBackPressed();
        }
    }

    /**
     * Takes the tapped view so it fits the signature of a click handler. It opens the lobby's
     * debug window.
     */
    public void onDebug(final View view) {
        lobby.showDebugWindow(getSupportFragmentManager());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            onLoginResult(data);
        } else if (requestCode == GAME_ADVISOR_REQUEST_CODE) {
            // The result intent and its extras may both be null. Either case reads as false.
            boolean closeOnReturn = data != null && data.getExtras() != null && data.getExtras().getBoolean(KEY_GA_CLOSE_ON_RETURN);
            GameContract.View bigFragment = findBigGameFragment();
            if (bigFragment != null) {
                bigFragment.onGameAdvisorResult(resultCode, data, closeOnReturn);
            }
        } else if (requestCode == REQUEST_CODE_GAME_DETAILS) {
            if (resultCode == RESULT_OK) {
                // Builds the launch parameters from the result intent and lets the lobby switch
                // this activity to that game.
                lobby.switchGame(this, LaunchGameParams.Companion.fromIntent(data));
            } else if (findBigGameFragment() == null) {
                presenter.checkPendingGames();
            }
        } else if (requestCode == GAME_TOUR_FINISH_REQUEST_CODE) {
            close(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change handled here keeps the same views, so the small slots are sized
        // again from the dimension resources. A null wrapper, from an unused position id, makes
        // the resize methods return early.
        resizeSmallLeftLayout(getLayoutWrapper(model.getLeftSmallLayout()));
        resizeSmallRightLayout(getLayoutWrapper(model.getRightSmallLayout()));

        // Drops any drag offset so the right small window returns to its layout position.
        if(gestureListener != null)
            gestureListener.refresh();
    }

    @Override
    public GamesLobbyInterface getLobby() {
        return lobby;
    }

    @Override
    public void onGameLoaded(int layoutId) {
        // Assumes the model has a state for this slot with a game id, which is put into the
        // game_opened screen name.
        String gameId = model.getLayoutState(layoutId).gameId;
        lobby.getAnalytics().tagScreen(Events.screen("game_opened").withPlaceholder("{gameId}", gameId));
        // Posted to the main looper so the panel is shown on the UI thread even when the callback
        // comes from another thread.
        new Handler(Looper.getMainLooper()).post(() -> loginTimerPanelView.show());
    }

    @Override
    public void setLoginTimer(long offset) {
        loginTimerPanelView.setLoginTimerOffset(offset);
    }

    @Override
    public boolean canShowLoginTimer() {
        return regulation.canShowLoginTimer();
    }


    @Override
    public void hideRegulationPanel() {
        loginTimerPanelView.hide();
    }

    @Override
    public void showKRisePendingDialog() {
        lobby.getCommonDialogs().showKRisePendingDialog(this);
    }

    @Override
    public void onAutoPlayStarted() {
        presenter.onAutoPlayStarted();
    }

    @Override
    public void onAutoPlayStopped() {
        presenter.onAutoPlayStopped();
    }

    @Override
    public void onGameStateChanged(int layoutId, boolean isBusy) {
        presenter.onGameStateChanged(layoutId, isBusy);
        // The login timer panel is disabled while the game reports itself busy, and enabled again
        // when it is not.
        loginTimerPanelView.setEnabled(!isBusy);
    }

    // =============================== UI operations ===============================
    @Override
    public void finishGame(int layoutId) {
        presenter.onFinishGame(layoutId);
    }

    @Override
    public void openGame(int layoutId, LobbyGameInfo gameInfo, boolean isRealMode) {
        // The fragment is shown first, then the flag is set that onReconnected reads.
        showGameFragment(layoutId, gameInfo, isRealMode);
        isAnyGameOpened = true;
    }

    @Override
    public void showBrokenGamesDialog(BrokenGames brokenGames) {
        lobby.getCommonDialogs().showBrokenGameDialog(this, brokenGames.getGames(), brokenGames.isForce());
    }

    @Override
    public void setLoadingView(boolean visible) {
        // Reaches only games in visible slots that have a fragment.
        forEachGameFragment(gameContract -> gameContract.setLoadingView(visible));
    }

    @Override
    public void minimizeGameToRight(int layoutId) {
        prepareRightSmallLayout(getLayoutWrapper(layoutId));
    }

    @Override
    public void minimizeGameToLeft(int layoutId) {
        prepareLeftSmallLayout(getLayoutWrapper(layoutId));
    }

    @Override
    public void maximizeGame(int layoutId) {
        prepareBigLayout(getLayoutWrapper(layoutId));
    }

    @Override
    public void updateGameState(int layoutId, MultipleGamesContract.LayoutState layoutState) {
        // Only for a small slot that holds an opened game. The close button is hidden while that
        // game is busy and shown again when it is not.
        if (model.isSmallLayout(layoutId) && layoutState.isOpened) {
            layoutWrappers.get(layoutId).closeView.setVisibility(layoutState.isGameBusy ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void showGamesWheel() {
        // The wheel opens only with multiple games enabled, a wheel present and fewer than two
        // games open. With two or more games open, the call does nothing.
        if (isMultipleGamesEnabled && gamesWheel != null && getNumberOfOpenedGames() < 2) {
            gamesWheel.open();
            // hide native single game menu
            Fragment fragment = findBigGameFragment();
            if (fragment != null && fragment instanceof NativeGameFragment) {
                // The native game's menu lives in a child fragment tagged GameUiFragment. It is
                // hidden on the UI thread so the menu and the wheel do not show together.
                GameUiFragment gameUiFragment = (GameUiFragment) (fragment.getChildFragmentManager().findFragmentByTag("GameUiFragment"));
                if (gameUiFragment != null) {
                    runOnUiThread(gameUiFragment::hideMenu);
                }
            }

        }
    }

    @Override
    public void hideGamesWheel() {
        // Closing needs the same two conditions as opening but ignores the count of open games.
        if (isMultipleGamesEnabled && gamesWheel != null) {
            gamesWheel.close();
        }
    }

    @Override
    public void setQuickSwitchEnabled(boolean enabled) {
        forEachGameFragment(gameFragment -> gameFragment.setQuickSwitchEnabled(enabled));
    }

    @Override
    public void closeGame(int layoutId) {
        // The slot is hidden before its fragment is closed. After that, forEachGameFragment skips
        // this slot even if the fragment is still being removed.
        LayoutWrapper wrapper = getLayoutWrapper(layoutId);
        wrapper.layoutView.setVisibility(View.GONE);
        closeGameFragment(findGameFragmentByTag(wrapper.tag));
    }

    /**
     * The fragment gets onClose, then onFinishing, and only then is removed from the fragment
     * manager. A null fragment is ignored.
     */
    private <T extends Fragment & GameContract.View> void closeGameFragment(T gameFragment) {
        if (gameFragment != null) {
            gameFragment.onClose();
            gameFragment.onFinishing();
            getSupportFragmentManager().beginTransaction().remove(gameFragment).commit();
        }
    }

    @Override
    public void goToLobby() {
        close(false);
    }

    @Override
    public void launchGameInNewActivity(LaunchGameParams params) {
        // When the params carry no game id, the id falls back to the one in gameInfo, if there is
        // one.
        String gameId = params.getGameId();
        if (gameId == null && params.getGameInfo() != null) {
            gameId = params.getGameInfo().getId();
        }
        // An installed game replaces this whole screen: every open game is closed and the lobby
        // launches the new one. A game that is not installed opens its info page instead.
        if (lobby.isGameInstalled(gameId)) {
            close(false); // Close all opened games
            lobby.launchGame(this, params);
        } else {
            lobby.openGameInfo(this, gameId);
        }
    }

    @Override
    public void switchGamesToLoginState() {
        // Each visible game fragment is told that the user has logged in.
        forEachGameFragment(GameContract.View::onLoggedIn);
    }

    @Override
    public void showGameUnavailableMessage(List<String> failedGames, boolean shouldClose) {
        // With shouldClose, the failed game ids are put under extraGames with result code 10010.
        // This method does not call finish. Without shouldClose, a dialog lists the failed games.
        if (shouldClose) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("extraGames", new ArrayList<>(failedGames));
            intent.putExtras(bundle);
            setResult(10010, intent);
        } else {
            lobby.getCommonDialogs().showGamesNotAvailableMessage(this, failedGames);
        }
    }

    @Override
    public void goToLobbyMainScreen() {
        // goToLobby ends in close, which sets result 10000 again before finishing.
        setResult(10000);
        goToLobby();
    }

    // =============================== GameWrapper implementation ===============================

    public void close(boolean gameSwitch) {
        // Visible games get onFinishing before the activity finishes, and the result is set to
        // 10000.
        forEachGameFragment(GameContract.View::onFinishing);
        setResult(10000);
        finish();
        // The game tour is told about the exit only when no game switch is under way, so it always
        // receives false.
        if (!gameSwitch) {
            lobby.getGameTour().onGameExit(gameSwitch);
        }
    }

    @Override
    public void showLogin() {
        // The big game's id is sent with the login request. onLoginResult compares the returned id
        // against it to tell whether another game was asked for.
        lobby.showLogin(this, LOGIN_REQUEST_CODE, model.getBigLayoutState().gameId);
    }


    /**
     * @param gameId id of the game passed to Game Advisor
     * @param closeOnReturn flag handed back to the big game fragment with the Game Advisor result
     */
    @Override
    public void openGameAdvisor(String gameId, boolean closeOnReturn) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_GA_CLOSE_ON_RETURN, closeOnReturn);
        bundle.putBoolean(REAL_MODE, model.isRealMode());
        bundle.putInt(NUMBER_OF_OPENED_GAMES, presenter.getNumberOfOpenedGames());
        lobby.showGameAdvisor(gameId, this, GAME_ADVISOR_REQUEST_CODE, bundle);
    }

    @Override
    public int getNumberOfOpenedGames() {
        return presenter.getNumberOfOpenedGames();
    }

    @Override
    public void closeGameWithRegulation(Runnable doCloseAction) {
        // The close action runs only from onSuccess.
        RegulationCallback regulationCallback = new RegulationCallback() {
            @Override
            public void onSuccess() {
                doCloseAction.run();
            }
        };

        // A logged-out user, or a regulation that does not take the SHOW_EXIT_DIALOG action, gets
        // the close at once. Otherwise the regulation calls onSuccess itself later, after its exit
        // dialog.
        if(!lobby.getUserInfo().isLoggedIn() || !regulation.sendAction(RegulationAction.SHOW_EXIT_DIALOG, regulationCallback)) {
            regulationCallback.onSuccess();
        }
    }

    @Override
    public void onAlert(int requestId, int alertButton, Bundle data) {
        // Alert callbacks through this interface go to the regulation, not to the games.
        regulation.onAlertButtonClicked(requestId, alertButton, data);
    }

    // ______________________________ GameLauncher Implementation ___________________________________
    @Override
    public void launchGame(LaunchGameParams params) {
        // Relaunching the current big game keeps the model's skip-broken-game flag. The ids are
        // compared without regard to case, and the big slot must hold a game id.
        if (model.getBigLayoutState().gameId.equalsIgnoreCase(params.gameId()) && model.isSkipBrokenGameCheck()) {
            params.setSkipBrokenGameCheck(true);
        }
        presenter.onLaunchGameInNewScreen(params);
    }

    @Override
    public void launchNgmGameWithRegulationCheck(LaunchGameParams params) {

        // Follows the same pattern as closeGameWithRegulation, with launchGame as the deferred
        // action.
        RegulationCallback regulationCallback = new RegulationCallback() {
            @Override
            public void onSuccess() {
                launchGame(params);
            }
        };

        // When the user is logged out or the regulation declines the action, the game launches at
        // once.
        if(!lobby.getUserInfo().isLoggedIn() || !regulation.sendAction(RegulationAction.SHOW_EXIT_DIALOG, regulationCallback)) {
            regulationCallback.onSuccess();
        }
    }

    @Override
    public void setAvailableMultipleGames(List<LobbyGameInfo> availableParameters) {
        // With no wheel, the list is dropped.
        if (gamesWheel != null) {
            gamesWheel.setGames(availableParameters);
        }
    }

    private void onGameItemOnWheelClicked(LobbyGameInfo info) {
        GameContract.View bigFragment = findBigGameFragment();
        // A second game can be added only while a big game exists and supports both orientations.
        // Otherwise the user sees a localized message and the presenter is not called.
        if (bigFragment == null || !bigFragment.isSupportBothScreenOrientations()) {
            lobby.getCommonDialogs().builder()
                    .message(I18N.get("MULTI_GAME_NOT_AVAILABLE_CAUSE_ORIENTATION"))
                    .show(this);
        } else {
            presenter.onGameItemClicked(info);
        }
    }

    // =============================== Layout preparation ===============================

    private void prepareBigLayout(LayoutWrapper layoutItem) {
        // The fragment is told about the new size before its views are stretched to fill the
        // screen.
        GameContract.View gameFragment = findGameFragmentByTag(layoutItem.tag);
        if (gameFragment != null) {
            gameFragment.onResize(true);
        }

        // Fills the parent with no margins, undoing the size, alignment and margins of the small
        // layouts.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, 0, 0);

        layoutItem.layoutView.setLayoutParams(layoutParams);
        layoutItem.switchView.setVisibility(View.GONE);
        layoutItem.closeView.setVisibility(View.GONE);
        // Clears any horizontal drag offset the slot kept from being the right small window.
        layoutItem.layoutView.setTranslationX(0);

        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) layoutItem.contentView.getLayoutParams();
        contentParams.topMargin = 0;
        contentParams.rightMargin = 0;
        // Removes the small-game border and padding, so the game content reaches the slot edges.
        layoutItem.contentView.setBackground(null);
        layoutItem.contentView.setPadding(0, 0, 0, 0);

        // Z 0 keeps the big game under the small windows, which use Z 1.
        ViewCompat.setZ(layoutItem.layoutView, 0);
        layoutItem.layoutView.setLayoutParams(layoutParams);
        // getActiveGameFragment and getBusyObservable read this slot.
        this.bigLayout = layoutItem;
    }

    private void prepareRightSmallLayout(LayoutWrapper layoutItem) {
        GameContract.View gameFragment = findGameFragmentByTag(layoutItem.tag);
        if (gameFragment != null) {
            gameFragment.onResize(false);
        }
        // The small window takes its width, height and margins from dimension resources. Only
        // bottom alignment is set as a rule.
        Resources resources = getResources();
        Point gameSize = getSmallGameSize();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(gameSize.x, gameSize.y);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        // The parent is switched to right-to-left so the slot, which has no horizontal rule,
        // starts at the right edge. The slot itself is kept left-to-right so its own content is
        // not mirrored.
        ViewCompat.setLayoutDirection((View)layoutItem.layoutView.getParent(), ViewCompat.LAYOUT_DIRECTION_RTL);

        ViewCompat.setLayoutDirection(layoutItem.layoutView, ViewCompat.LAYOUT_DIRECTION_LTR);
        int bottomMargin = resources.getDimensionPixelSize(R.dimen.multiple_games_small_fragment_margin_bottom);
        int rightMargin = resources.getDimensionPixelSize(R.dimen.multiple_games_small_fragment_margin_right);
        layoutParams.setMargins( 0, 0, rightMargin, bottomMargin);
        layoutItem.layoutView.setLayoutParams(layoutParams);

        // Top and right content margins leave room for the close button at the corner.
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams)layoutItem.contentView.getLayoutParams();
        contentParams.topMargin = resources.getDimensionPixelOffset(R.dimen.multiple_games_close_button_margin);
        contentParams.rightMargin = resources.getDimensionPixelOffset(R.dimen.multiple_games_close_button_margin);

        // The padding equals the border width, so the game sits inside the border drawable.
        int padding = resources.getDimensionPixelOffset(R.dimen.multiple_games_small_fragment_border_width);
        layoutItem.contentView.setBackground(smallGameBackground);
        layoutItem.contentView.setPadding(padding, padding, padding, padding);
        layoutItem.switchView.setVisibility(View.VISIBLE);


        // A new listener replaces the field each time, so refresh calls always act on the slot
        // most recently made right small.
        gestureListener = new GestureListener(layoutItem);
        final GestureDetector detector = new GestureDetector(gestureListener);
        // Returns the detector's result so the switch view claims the gesture only when the
        // detector handles it.
        layoutItem.switchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });

        layoutItem.closeView.setVisibility(View.VISIBLE);
        // The presenter decides what closing the right small game does.
        layoutItem.closeView.setOnClickListener(v -> presenter.onRightSmallGameCloseClicked());
        // Z 1 draws the small window above the big game.
        ViewCompat.setZ(layoutItem.layoutView, 1);

    }

    /**
     * Emits the active game's busy state only when it changes, delivered on the main thread.
     * Returns null when no active fragment exists.
     */
    public Observable<Boolean> getBusyObservable(){
       GameContract.View gameFragment = getActiveGameFragment();
       return gameFragment != null ? gameFragment.getGameBusy().distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()) : null;
    }

    private <T extends Fragment & GameContract.View> T getActiveGameFragment(){
        // Before any slot has been made big or shown, slot 1 is used.
        return bigLayout != null ? (T) findGameFragmentByTag(bigLayout.tag) : (T) findGameFragmentByTag(layoutWrappers.get(1).tag);
    }

    private void prepareLeftSmallLayout(@NonNull LayoutWrapper layoutItem) {
        GameContract.View gameFragment = findGameFragmentByTag(layoutItem.tag);
        if (gameFragment != null) {
            gameFragment.onResize(false);
        }
        Resources resources = getResources();
        Point gameSize = getSmallGameSize();
        // Same size as the right small window, aligned to the bottom-left corner.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(gameSize.x, gameSize.y);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        int bottomMargin = resources.getDimensionPixelSize(R.dimen.multiple_games_small_fragment_margin_bottom);
        // The right-margin dimension is used as the left inset, so both small windows sit the same
        // distance from their edges.
        int leftMargin = resources.getDimensionPixelSize(R.dimen.multiple_games_small_fragment_margin_right);
        layoutParams.setMargins(leftMargin, 0, 0, bottomMargin);
        layoutItem.layoutView.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams)layoutItem.contentView.getLayoutParams();
        contentParams.topMargin = resources.getDimensionPixelOffset(R.dimen.multiple_games_close_button_margin);
        contentParams.rightMargin = resources.getDimensionPixelOffset(R.dimen.multiple_games_close_button_margin);

        int padding = resources.getDimensionPixelOffset(R.dimen.multiple_games_small_fragment_border_width);
        layoutItem.contentView.setBackground(smallGameBackground);
        layoutItem.contentView.setPadding(padding, padding, padding, padding);
        layoutItem.switchView.setVisibility(View.VISIBLE);
        // Any drag handling left from an earlier role as the right window is removed. The left
        // window only reacts to plain clicks.
        layoutItem.switchView.setOnTouchListener(null);
        layoutItem.switchView.setOnClickListener(v -> presenter.onLeftSmallGameClicked());
        layoutItem.closeView.setVisibility(View.VISIBLE);
        layoutItem.closeView.setOnClickListener(v -> presenter.onLeftSmallGameCloseClicked());
        ViewCompat.setZ(layoutItem.layoutView, 1);
    }

    /**
     * Changes width, height and margins on the slot's existing layout params object. The alignment
     * rules are not touched.
     */
    private void resizeSmallLeftLayout(LayoutWrapper wrapper) {
        if (wrapper == null) return;
        Point gameSize = getSmallGameSize();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wrapper.layoutView.getLayoutParams();
        layoutParams.width = gameSize.x;
        layoutParams.height = gameSize.y;
        int bottomMargin = getResources().getDimensionPixelSize(R.dimen.multiple_games_small_fragment_margin_bottom);
        int leftMargin = getResources().getDimensionPixelSize(R.dimen.multiple_games_small_fragment_margin_right);
        layoutParams.setMargins(leftMargin, 0, 0, bottomMargin);
    }

    private void resizeSmallRightLayout(LayoutWrapper wrapper) {
        if (wrapper == null) return;
        Resources resources = getResources();
        Point gameSize = getSmallGameSize();
        // New params are built on every call. Only the bottom rule is set here, so the right-hand
        // placement comes from the branch below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(gameSize.x, gameSize.y);
        int bottomMargin = resources.getDimensionPixelSize(R.dimen.multiple_games_small_fragment_margin_bottom);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, 0, bottomMargin);

        Logger.d("resizeSmallRightLayout margin" + ((smallGameX * Resources.getSystem().getDisplayMetrics().widthPixels) - gameSize.x / 2));
        // A window never dragged is simply aligned to the right edge.
        if (smallGameX == DEFAULT_VALUE) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            wrapper.layoutView.setLayoutParams(layoutParams);
        } else {
            // Converts the stored centre fraction into a left offset. Example: fraction 0.5,
            // screen 1080 px, window 300 px gives 540 - 150 = 390. The offset is then clamped to 0
            // to 1080 - 300 = 780, so fraction 0.95 gives 876, capped to 780.
            int rightMargin = (int) ((smallGameX * Resources.getSystem().getDisplayMetrics().widthPixels) - gameSize.x / 2);
            if(rightMargin < 0)
                rightMargin = 0;
            if(gameSize.x + rightMargin > Resources.getSystem().getDisplayMetrics().widthPixels)
                rightMargin = Resources.getSystem().getDisplayMetrics().widthPixels - gameSize.x;

            // The offset is applied as translation with no animation time. The params set
            // afterwards keep only bottom alignment.
            wrapper.layoutView.animate().x(0).translationX(rightMargin).setDuration(0).start();
            wrapper.layoutView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Read from resources on each call, so the values current after a configuration change are
     * used.
     */
    private Point getSmallGameSize() {
        Point gameSize = new Point();
        Resources resources = getResources();
        gameSize.x = resources.getDimensionPixelSize(R.dimen.multiple_games_small_fragment_width);
        gameSize.y = resources.getDimensionPixelSize(R.dimen.multiple_games_small_fragment_height);
        return gameSize;
    }

    // =============================== Fragment operations ===============================

    private void showGameFragment(int layoutId, LobbyGameInfo info, boolean isRealMode) {
        LayoutWrapper wrapper = getLayoutWrapper(layoutId);
        // The slot is made visible even when the activity is already destroyed and the fragment is
        // never added.
        wrapper.layoutView.setVisibility(View.VISIBLE);
        if (isDestroyed()) return;
        // replace drops any earlier game in this slot. State loss is allowed so the transaction
        // can run after the activity has saved its state.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(wrapper.containerId, createGameFragment(layoutId, info, isRealMode), wrapper.tag)
                .commitAllowingStateLoss();
        lobby.getAnalytics().tagScreen(Events.screen("game_loading"));
        // The newly filled slot is counted as big until a prepare method changes that.
        bigLayout = wrapper;
    }

    private String brandName;

    private <T extends Fragment & GameContract.View> T createGameFragment(
            int layoutId, LobbyGameInfo game, boolean isRealMode) {
        Fragment gameFragment;
        // Engine type 2 gets a native fragment, types 3 and 4 get an HTML fragment, and any other
        // value throws. An engine type of 5, for example, raises a RuntimeException naming 5.
        switch (game.getEngineType()) {
            case 2:
                gameFragment = NativeGameFragment.Companion.newInstance(layoutId, game.getId(), game.getName(), isRealMode, brandName);
                break;
            case 3:
            case 4:
                gameFragment = HtmlGameFragment.newInstance(layoutId, game, isRealMode, brandName);
                break;
            default:
                throw new RuntimeException(String.format(Locale.getDefault(),
                        "Game engine = %d is not supported for multiple games mode", game.getEngineType()));
        }
        // Unchecked cast. Both fragment types are expected to implement GameContract.View.
        return (T) gameFragment;
    }

    // =============================== Helper methods ===============================

    private void updateMinimizeGames(String gameId, boolean show) {
        updateVisibilityMinimizeGameCloseButton(gameId, show, model.getLeftSmallLayoutState(), model.getLeftSmallLayout());
        updateVisibilityMinimizeGameCloseButton(gameId, show, model.getRightSmallLayoutState(), model.getRightSmallLayout());
    }

    private void updateVisibilityMinimizeGameCloseButton(String gameId, boolean show,
                                                         MultipleGamesContract.LayoutState layoutState, int srcLayoutId) {
        if (layoutState.isOpened && !TextUtils.isEmpty(layoutState.gameId) && layoutState.gameId.equalsIgnoreCase(gameId)) {
            LayoutWrapper layout = layoutWrappers.get(srcLayoutId);
            layout.closeView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private <T extends Fragment & GameContract.View> T findGameFragmentByTag(String tag) {
        // The cast is unchecked, so a fragment under this tag that is not a game view fails only
        // when it is used.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null ? (T) fragment : null;
    }

    private <T extends Fragment & GameContract.View> T findBigGameFragment() {
        // The model's big layout id must be 1, 2 or 3, because the wrapper is dereferenced without
        // a null check.
        LayoutWrapper wrapper = getLayoutWrapper(model.getBigLayout());
        return findGameFragmentByTag(wrapper.tag);
    }

    private <T extends Fragment & GameContract.View> T findSmallGameFragment() {
        // The right small slot is looked up first. The left slot is tried only when the right one
        // has no fragment.
        T fragment = findGameFragmentByTag(getLayoutWrapper(model.getRightSmallLayout()).tag);
        if (fragment == null) {
            fragment = findGameFragmentByTag(getLayoutWrapper(model.getLeftSmallLayout()).tag);
        }
        return fragment;
    }

    /**
     * Needs non-null game info in the params. Every key that onCreate reads is written here,
     * including the two skip flags under their string keys.
     */
    public static Intent createIntent(Activity context, LaunchGameParams params) {
        Intent intent = new Intent(context, MultipleGamesActivity.class);
        intent.putExtra(GAME_ID, params.getGameInfo().getId());
        intent.putExtra(GAME_NAME, params.getGameInfo().getName());
        intent.putExtra(ENGINE_TYPE, params.getGameInfo().getEngineType());
        intent.putExtra(REAL_MODE, params.isRealMode());
        intent.putExtra(MULTIPLE_GAMES_ENABLED, params.getMultipleGamesEnabled());
        intent.putExtra(BRAND_NAME, params.getBrandName());
        intent.putExtra(GAME_INFO,params.getGameInfo());
        intent.putExtra("SKIP_BROKEN_GAME_CHECK_KEY", params.getSkipBrokenGameCheck());
        intent.putExtra("SKIP_KRISE_CHECK_KEY",params.getSkipKriseCheck());
        return intent;
    }

    @Override
    public void goToGame(String gameId) {
        // Builds params with only the id, so launchGame takes the same path as any other launch.
        launchGame(new LaunchGameParams().gameId(gameId));
    }

    @Override
    public void openGameInfo(String nextGameId) {
        lobby.openGameInfo(this, nextGameId);
    }

    @Override
    public void onAlertButtonClicked(int dialogId, int buttonId, Bundle extras) {
        // Dialog 1 maps buttons 101 and 102 to retry and close on the reconnection manager. Other
        // buttons of dialog 1 are ignored.
        if (dialogId == 1) {
            switch (buttonId) {
                case 101:
                    reconnectionManager.onReconnectionDialogButtonClicked(
                            ReconnectionManager.DialogAction.Retry);
                    break;

                case 102:
                    reconnectionManager.onReconnectionDialogButtonClicked(
                            ReconnectionManager.DialogAction.Close);
                    break;
            }
        } else if (dialogId == 2) {
            reconnectionManager.onReconnectionDialogButtonClicked(ReconnectionManager.DialogAction.Ok);
        } else if (dialogId == 3) {
            // The notification travels in the extras. Button 105 is passed as the accept flag, and
            // a manually closed notification is first removed from the queue.
            if (extras != null) {
                WindowSessionNotification windowSessionNotification = extras.getParcelable(
                        WindowSessionNotification.BUNDLE_KEY);
                if (windowSessionNotification != null && windowSessionNotification.isManualClose()) {
                    lobby.getWindowSessionManager().removeCurrentNotificationFromQueue();
                }
                lobby.getWindowSessionManager().acceptDialog(buttonId == 105,
                        windowSessionNotification);
            }
        } else if (dialogId == 5) {
            lobby.getWaitingMessagesManager().onAlertDialogClosed();
        } else if (dialogId == 6) {
            // Dialog 6 goes only to the big game, not to every visible game.
            GameContract.View bigGameFragment = findBigGameFragment();
            if (bigGameFragment != null) {
                bigGameFragment.onAlertButtonClicked(dialogId, buttonId, extras);
            }
        } else if (dialogId == 7) {
            // Button 107 logs out and returns to the lobby. Dialog 8 does both for any button.
            if (buttonId == 107) {
                lobby.logout();
                goToLobby();
            }
        }
        else if(dialogId == 8){
            lobby.logout();
            goToLobby();
        }
        else if (dialogId == 11) {
            // nothing to do
        }
        else if(dialogId == 12){
            lobby.getWaitingMessagesManager().onAlertDialogClosed();
        }
        else if(dialogId == 22){
            showLogin();
        }else if(dialogId == 29){
            // With button 107, a new game launch is confirmed from the id and analytics bundle in
            // the extras. Missing extras mean nothing happens.
            if(buttonId == 107){
                if(extras != null) {
                    LaunchGameParams params = new LaunchGameParams()
                            .gameId(extras.getString(GAME_ID))
                            .analyticParams(AndroidUtils.bundleToMap(extras.getBundle(ANALYTIC_PARAMS)));

                    presenter.onLaunchGameInNewScreenConfirmed(params);
                }
            }
        }else if(dialogId == 39) {
            if(buttonId == 107){
                // Goes through the NCGamePlatform singleton's lobby, not the lobby field.
                NCGamePlatform.get().getLobby().sendPanicButtonInUseRequest();
            }
        }else if(dialogId == 40){
            // The extras must not be null here, because they are read without a check.
            if(extras.getBoolean("doLogout"))
            {
                goToLobby();
            }
        }
        else if(dialogId == 46){
            if (extras != null) {
                WindowSessionNotification windowSessionNotification = extras.getParcelable(
                        WindowSessionNotification.BUNDLE_KEY);
                if (windowSessionNotification != null && windowSessionNotification.isManualClose()) {
                    lobby.getWindowSessionManager().removeCurrentNotificationFromQueue();
                }
                // Any button other than 105 returns to the lobby. Without extras nothing happens.
                if (buttonId != 105) {
                    goToLobby();
                }
            }
        }
        else if (dialogId == 50) {
            if (buttonId == 107) {
                shareApplication();
            }
        }
        else if(dialogId == 51){
            // Button 108 defers the broken game. Button 107 resumes it using brokenGameKey from
            // the extras, which defaults to an empty id.
            if (buttonId == 108) {
                presenter.processBrokenGameLater();
                return;
            }
            else if (buttonId == 107 && extras != null) {
                String gameId = extras.getString("brokenGameKey","");
                presenter.resumeBrokenGame(gameId);
            }
        }else if(dialogId == 55){
            // The presenter learns whether button 107 was pressed and the loading view is hidden
            // before the games receive the event.
            presenter.showPendingFeature(buttonId == 107);
            setLoadingView(false);
            // the games get this button as well
            forEachGameFragment(gameContract -> gameContract.onAlertButtonClicked(dialogId, buttonId, extras));
        }
        else {
            // Dialog ids not listed above go to every visible game.
            forEachGameFragment(gameContract -> gameContract.onAlertButtonClicked(dialogId, buttonId, extras));
        }
    }



    /**
     * Switching is refused as soon as any visible game refuses it. Visible slots without a
     * fragment are skipped, so with no games the result is true.
     */
    private boolean isMultiGameSwitchingEnabled(){
        boolean result = true;
        for (LayoutWrapper layoutItem : layoutWrappers.values()) {
            if (layoutItem.layoutView.getVisibility() != View.VISIBLE) continue;
            GameContract.View gameFragment = findGameFragmentByTag(layoutItem.tag);
            if (gameFragment != null && !gameFragment.isMultiGameSwitchingEnabled()) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public void onAlertCheckBoxStateChanged(int dialogId, boolean isChecked) {
        forEachGameFragment(gameContract -> gameContract.onAlertCheckBoxStateChanged(dialogId, isChecked));
    }

    @Override
    public void onAlertUrlClicked(int requestId, String url) {
        forEachGameFragment(gameContract -> gameContract.onAlertUrlClicked(requestId, url));
    }

    /**
     * A fragment with no view that holds an Action0. Because setRetainInstance(true) is set in
     * onCreate, the same instance and its action outlive the activity's recreation.
     */
    public static class ActionRetainFragment extends Fragment {
        private static final String TAG = "actionRetain";
        private Action0 action0;

        public static void saveAction(AppCompatActivity activity, Action0 action){
            ActionRetainFragment retainFragment = new ActionRetainFragment();
            retainFragment.action0 = action;
            // commit runs later, so getAction may return null until the transaction executes. An
            // earlier fragment under the same tag is not removed here.
            activity.getSupportFragmentManager().beginTransaction().add(retainFragment,TAG).commit();
        }

        public static void clearAction(AppCompatActivity activity){
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
            if(fragment != null){
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }

        public static Action0 getAction(AppCompatActivity activity) {
            ActionRetainFragment retainFragment = (ActionRetainFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
            // Returns null when no fragment with the tag is present.
            return retainFragment != null ? retainFragment.action0 : null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }

    @Override
    public void onReconnected() {
        // Only real-mode sessions react to reconnection.
        if (model.isRealMode()) {
            if (isAnyGameOpened == false) {
                // With no game opened yet, the activity restarts from its own intent on the main
                // thread. Otherwise every visible game is told about the reconnection.
                new Handler(Looper.getMainLooper()).post(() -> {
                    finish();
                    startActivity(getIntent());
                });
            } else {
                forEachGameFragment(GameContract.View::onReconnected);
            }
        }
    }

    @Override
    public void onFailedToReconnect() {

    }

    @Override
    public void navigateToMainScreen() {
        goToLobbyMainScreen();
    }

    private void onLoginResult(Intent data) {
        LaunchGameParams params = LaunchGameParams.Companion.fromIntent(data);
        // The skip flag from the login result is stored in the model before the requested game is
        // checked.
        if (data != null && data.getBooleanExtra("SKIP_BROKEN_GAME_CHECK_KEY", false)) {
            model.setSkipBrokenGameCheck(true);
        }
        // A non-empty id that differs from the big game's id, compared with case here, switches
        // game. When that game is not installed, this activity also closes.
        if (!TextUtils.isEmpty(params.gameId()) && !model.getBigLayoutState().gameId.equals(params.gameId())) {
            lobby.switchGame(this, params);
            if(!lobby.isGameInstalled(params.getGameId())){
                close(false);
            }
        } else {
            // For the current game, a login shows the share dialog, updates the presenter and, if
            // the user is really logged in, tells the reconnection manager.
            showShareDialog();
            presenter.onLoggedIn();
            if (lobby.getUserInfo().isLoggedIn()) {
                reconnectionManager.onUserLoggedIn(getSupportFragmentManager(), this);
            }
        }
    }

    public void showShareDialog() {
        lobby.showShareDialog(this);
    }

    protected void shareApplication() {
        lobby.shareApplication(this);
    }

    private void forEachGameFragment(Action1<GameContract.View> action){
        // Hidden slots and slots without a fragment are skipped. The order of calls follows the
        // HashMap, not the big or small role of each slot.
        for (LayoutWrapper layoutItem : layoutWrappers.values()) {
            if (layoutItem.layoutView.getVisibility() != View.VISIBLE) continue;
            GameContract.View gameFragment = findGameFragmentByTag(layoutItem.tag);
            if (gameFragment != null) {
                action.call(gameFragment);
            }
        }
    }

    private LayoutWrapper getLayoutWrapper(int layoutId) {
        return layoutWrappers.get(layoutId);
    }

    @Override
    public boolean canShowDialog() {
        GameContract.View bigFragment = findBigGameFragment();
        // False when there is no big game or it is busy.
        return bigFragment != null && bigFragment.isGameNotBusy();
    }

    @Override
    public boolean isGpasGameLaunched() {
        GameContract.View gameFragment = findBigGameFragment();
        return gameFragment != null && gameFragment.isGpasGame();
    }

    @Override
    public void runGameForReal(String gameId, Map<String, String> analyticParam) {
        // Always real mode, with the lobby's info for the id.
        LaunchGameParams params = new LaunchGameParams()
                .gameId(gameId)
                .gameInfo(lobby.getLobbyGameInfo(gameId))
                .realMode(true)
                .analyticParams(analyticParam);
        launchGame(params);
    }

    @Override
    public void openUrlInNativeWebView(ExternalPageParams params, boolean hidePageHeader) {
        // The lobby opens the page for this activity.
        lobby.openUrl(this, params);
    }

    @Override
    public void showDeposit() {
        lobby.openDepositPage(this);
    }

    @Override
    public boolean canShowRegulationClock(boolean isRealMode) {
        return regulation.canShowClockWidget(isRealMode);
    }

    @Override
    public boolean canShowBonusMessage(boolean isBusy) {
        GameContract.View gameFragment = findBigGameFragment();
        // The big game must exist and allow the message. A small game, the right one checked
        // before the left, must also allow it when present. Example: big allows and right small
        // refuses gives false. The non-short-circuit & still asks the small game.
        boolean result = gameFragment != null && gameFragment.canShowBonusMessage(isBusy);
        gameFragment = findSmallGameFragment();
        if (gameFragment != null) {
            result = result & gameFragment.canShowBonusMessage(isBusy);
        }
        return result;
    }

    /**
     * Handles taps and horizontal drags on the right small window's switch view.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener{

        private float dX = Float.MIN_VALUE, dY;
        private final LayoutWrapper layoutWrapper;

        public GestureListener(@NonNull final LayoutWrapper layoutItem) {
            this.layoutWrapper = layoutItem;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The slot's start position is recorded on the first touch only.
            if (dX == Float.MIN_VALUE) {
                dX = layoutWrapper.layoutView.getX() + layoutWrapper.layoutView.getTranslationX();
            }
            dY = e.getRawY();
            // Returning true claims the gesture, so the detector goes on to deliver the tap and
            // scroll events that follow.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            // A tap makes the right game big only when every visible game allows switching.
            if(isMultiGameSwitchingEnabled()) {
                presenter.onRightSmallGameClicked();
            }
            return true;
        }



        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            float prev = layoutWrapper.layoutView.getTranslationX();
            float prevx = layoutWrapper.layoutView.getX();
            // Centres the window under the finger by adding the touch x within the view, minus
            // half the width, to the current translation.
            float x = layoutWrapper.layoutView.getTranslationX() + e2.getX() - (layoutWrapper.layoutView.getWidth()  / 2  );

            // The window starts at the right edge, so valid translations run from 0 down to minus
            // the spare width. Example: screen 1080 px and window 300 px gives the range -780 to
            // 0, so -900 becomes -780.
            if( x > 0 ){
                x = 0;
            }else if( x*-1 > Resources.getSystem().getDisplayMetrics().widthPixels - layoutWrapper.layoutView.getWidth() ){
                x = ( Resources.getSystem().getDisplayMetrics().widthPixels - layoutWrapper.layoutView.getWidth() ) *-1;
            }

            layoutWrapper.layoutView.animate().translationX(x).setDuration(0).start();


            // Stores the window centre as a fraction of screen width. resizeSmallRightLayout reads
            // it to put the window back after a configuration change.
            smallGameX = (layoutWrapper.layoutView.getX() + (layoutWrapper.layoutView.getWidth()  / 2 ))/Resources.getSystem().getDisplayMetrics().widthPixels ;
            Logger.d("MultipleGamesActivity", "onScroll: " + e2.getXPrecision());
            float alpha = prev + 1;
            float alphax = prevx +1;

            return true;
        }



        /**
         * Clears the drag offset so the window returns to where its layout params place it.
         */
        public void refresh(){
            layoutWrapper.layoutView.setX(0f);

            layoutWrapper.layoutView.animate().translationX(0).setDuration(0).start();
        }
    }
}
