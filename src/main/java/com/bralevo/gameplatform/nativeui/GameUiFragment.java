/*
 * Drives the native controls drawn over a running game and points them at whichever game is
 * current. onAttach picks the Callback host and onViewCreated finds the views. Each later
 * onGameFragmentChanged call then builds a new menu view, bonus notification controller, menu
 * controller and button listener against that game's event bus. unbind undoes those bus
 * registrations before another game is bound or when the view goes. The lifecycle methods pass
 * start, resume, pause, stop and configuration changes on to whatever is bound, and the started
 * flag lets a bind made after onStart catch up. Most setters post their work to the UI thread
 * through the activity and drop it while the fragment has no activity.
 */
package com.bralevo.gameplatform.nativeui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.gameplatform.Lobby;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.PlatformGameInfo;
import com.bralevo.gameplatform.R;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.event.CloseGamePageEvent;
import com.bralevo.gameplatform.menu.GameMenuButtonListener;
import com.bralevo.gameplatform.menu.GameMenuController;
import com.bralevo.gameplatform.overlay.MenuBonusNotificationController;
import com.bralevo.gameplatform.overlay.MenuBonusNotificationInterface;
import com.bralevo.gameplatform.overlay.view.game.GameMenuView;
import com.bralevo.gameplatform.regulations.type.it.ItalianRegulation;
import com.bralevo.nativeclient.menu.event.MenuButtonsListener;
import com.bralevo.unified.commons.game.IGameLoadingScreenView;
import com.bralevo.unified.commons.game.QuickGameSwitch;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.menu.GameMenuButtonsConfig;
import com.bralevo.unified.commons.menu.GameMenuCommunicator;
import com.bralevo.unified.commons.menu.MenuItemActionListener;
import com.bralevo.unified.commons.menu.MenuItemValueProvider;

import rx.subjects.PublishSubject;

/**
 * The native UI over a running game: the game menu bar with balance, clock and regulation panel,
 * the side game menu, bonus notifications, the quick game switch, the loading screen and the
 * activity indicator. The hosting fragment (or activity) implements Callback and supplies the
 * game's component provider; the UI binds to it in onGameFragmentChanged.
 */
public class GameUiFragment extends Fragment implements GameMenuCommunicator, QuickGameSwitch.Callback, GameMenuView.GameMenuListener {

    /**
     * What the game UI asks of the fragment hosting the game.
     */
    public interface Callback {

        void showLogin();

        void logout();

        void openGameAdvisor();

        ComponentProvider getPrimaryComponentProvider();

        View getGamesView();

        void showInGameLobby();

        void openCashier(boolean submenuSupported);

        void openImsUrl(String title, String urlId);

        void openExternalUrl(String title, String url);

        void onMenuButtonStateChanged(boolean isEnabled);

        void closeGame(boolean showCloseDialog);
    }

    /**
     * Returned by getUpdateMenuButtonsVisibilitySubject while no menu controller exists, so
     * callers can always call onNext without a null check. Nothing in this class subscribes to it,
     * so such updates go nowhere.
     */
    private final PublishSubject<String> noUpdatesSubject = PublishSubject.create();

    /**
     * Set in onAttach: a parent fragment implementing Callback wins over the activity. A host
     * implementing neither fails the cast with a ClassCastException.
     */
    private Callback callback;
    private Lobby lobby;
    /**
     * The provider of the game currently bound. It is null before the first bind and after unbind,
     * and onGameFragmentChanged compares it by identity to skip rebinding.
     */
    private ComponentProvider componentProvider;

    private View menuLayout;
    private View closeGamePageButton;
    /** The close button's state, which the platform may set before the view exists. */
    private boolean closeGamePageVisible;
    private ViewGroup quickSwitchContainer;
    private ViewGroup loadingScreenContainer;
    private View activityIndicator;

    private GameMenuView gameMenuView;
    private MenuBonusNotificationController bonusNotificationController;
    private GameMenuController gameMenuController;
    private GameMenuButtonListener menuButtonListener;
    private QuickGameSwitch quickGameSwitch;
    private IGameLoadingScreenView loadingScreen;

    /**
     * Kept apart from the view so that a later bind re-applies it. While it is false,
     * menuButtonPressed ignores presses.
     */
    private boolean drawerMenuVisible = true;
    private boolean quickSwitchEnabled = true;
    private boolean inGameLobbyVisible;
    /**
     * True between onStart and onStop. onGameFragmentChanged reads it so that a menu built while
     * the fragment is already started still gets its start and resume calls.
     */
    private boolean started;

    /**
     * Answers the on/off state of toggle menu items. Sounds, server time and handedness come from
     * the lobby, InGameLobby comes from the field set by setInGameLobbyVisible, and every other
     * action reads as false.
     */
    private final MenuItemValueProvider menuItemValueProvider = new MenuItemValueProvider() {
        @Override
        public boolean getBooleanValueByAction(Action action) {
            switch (action) {
                case Sounds:
                    return lobby.isSoundEnabled();
                case ServerTime:
                    return lobby.isServerTimeEnabled();
                case LeftRightHand:
                    return lobby.isLeftHanded();
                case InGameLobby:
                    return inGameLobbyVisible;
                default:
                    return false;
            }
        }
    };

    /**
     * Handed to the GameMenuButtonListener created at each bind. Actions that open another screen
     * or close the game call hideMenu first, so the side menu is not left open behind them; login,
     * logout, sound and submenu do not.
     */
    private final MenuButtonsListener.MenuButtonsListenerCallback menuButtonsCallback = new MenuButtonsListener.MenuButtonsListenerCallback() {
        @Override
        public void login() {
            callback.showLogin();
        }

        @Override
        public void logout() {
            callback.logout();
        }

        @Override
        public boolean sendGameLogoutMessage() {
            return false;
        }

        @Override
        public void showGameAdvisor() {
            hideMenu();
            callback.openGameAdvisor();
        }

        @Override
        public void showInGameLobby() {
            hideMenu();
            callback.showInGameLobby();
        }

        @Override
        public void setSoundEnabled(boolean isEnabled) {
            lobby.setSoundEnabled(isEnabled);
        }

        @Override
        public void setLeftHanded(boolean isLeftHanded) {
            getUpdateMenuButtonsVisibilitySubject().onNext("");
        }

        @Override
        public void setServerTimeEnabled(boolean isEnabled) {
            // Server time is kept in three places, and all three must change together: the lobby
            // setting, the game's menu button config, and the clock in the menu bar. The last is
            // reached through the fragment's own setter, which needs the qualified call because
            // this anonymous class has a method of the same name.
            lobby.setServerTimeEnabled(isEnabled);
            getGameMenuButtonsConfig().setServerTimeEnabled(isEnabled);
            GameUiFragment.this.setServerTimeEnabled(isEnabled);
        }

        @Override
        public void showBringMoneyDialog() {
            // Only an ItalianRegulation has a bring-money dialog; under any other regulation the
            // request does nothing.
            if (componentProvider.getRegulation() instanceof ItalianRegulation) {
                ((ItalianRegulation) componentProvider.getRegulation()).showBringDialog();
            }
        }

        @Override
        public void showCashier() {
            hideMenu();
            callback.openCashier(true);
        }

        @Override
        public void showImsUrlPage(String title, String urlId) {
            hideMenu();
            callback.openImsUrl(title, urlId);
        }

        @Override
        public void showExternalUrlPage(String title, String url) {
            hideMenu();
            callback.openExternalUrl(title, url);
        }

        @Override
        public void openGameHistory() {
            hideMenu();
            // Game history opens for the code of the game currently running in the bound
            // provider's game context.
            lobby.openGameHistory(getActivity(), componentProvider.getGameContext().getCurrentGameCode());
        }

        @Override
        public void openSubmenu(String parentId) {
            lobby.openSubmenu(getActivity(), parentId, false);
        }

        @Override
        public void openChat() {
            hideMenu();
            lobby.openChat(getActivity());
        }

        @Override
        public void closeGame() {
            hideMenu();
            callback.closeGame(true);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is checked first, so a fragment host takes precedence even when the
        // activity also implements Callback.
        callback = getParentFragment() instanceof Callback ? (Callback) getParentFragment() : (Callback) activity;
        lobby = NCGamePlatform.get().getLobby();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_game_ui, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuLayout = view.findViewById(R.id.game_menu_layout);
        closeGamePageButton = view.findViewById(R.id.close_game_page_button);
        // Applies a state that setCloseGamePageButtonState may have stored before the view
        // existed.
        closeGamePageButton.setVisibility(closeGamePageVisible ? View.VISIBLE : View.GONE);
        quickSwitchContainer = (ViewGroup) view.findViewById(R.id.quick_switch_container);
        loadingScreenContainer = (ViewGroup) view.findViewById(R.id.loading_screen_container);
        activityIndicator = view.findViewById(R.id.activity_indicator);
        // The click goes out as a CloseGamePageEvent on the bound game's bus. Before the first
        // bind, or after unbind, it does nothing.
        closeGamePageButton.setOnClickListener(v -> {
            if (componentProvider != null) {
                componentProvider.getEventBus().post(new CloseGamePageEvent());
            }
        });
    }

    /**
     * Binds the UI to the game fragment now hosted next to it. Binding to the same game again
     * does nothing.
     */
    public void onGameFragmentChanged() {
        // Comparing by identity means the same provider never gets a second set of bus
        // registrations.
        ComponentProvider provider = callback.getPrimaryComponentProvider();
        // Without a view the call returns without storing the provider, so the host must call
        // again once the view exists for the game to be bound.
        if (provider == componentProvider || getView() == null) {
            return;
        }
        // The old provider's bus registrations are released before componentProvider is
        // overwritten, since unbind needs the old bus to unregister from.
        unbind();
        componentProvider = provider;

        // A fresh menu view is built for each game and gets the drawer visibility that was stored
        // while no view existed.
        gameMenuView = new GameMenuView(getChildFragmentManager(), menuLayout, getActivity(), provider);
        gameMenuView.addOnGameMenuStateChangeListener(this);
        gameMenuView.registerBusEventHandler(provider.getEventBus());
        gameMenuView.setMenuButtonVisibility(drawerMenuVisible);

        bonusNotificationController = new MenuBonusNotificationController(lobby, menuLayout);

        gameMenuController = new GameMenuController(getActivity(), lobby, provider);
        gameMenuController.registerEventBus(provider.getEventBus());

        menuButtonListener = new GameMenuButtonListener(getActivity(), menuButtonsCallback, provider);
        menuButtonListener.register(provider.getEventBus());

        // The quick switch is created once per fragment and survives rebinds. If the lobby returns
        // null, the next bind tries again.
        if (quickGameSwitch == null) {
            quickGameSwitch = lobby.createQuickGameSwitch(getActivity(), quickSwitchContainer);
            if (quickGameSwitch != null) {
                quickGameSwitch.setCallback(this);
                addToContainer(quickSwitchContainer, quickGameSwitch.getView());
            }
        }

        // The loading screen is created only once a game code is known, and then only once. Later
        // games reach it through setLoadingScreenGame.
        String gameCode = provider.getGameContext() != null ? provider.getGameContext().getCurrentGameCode() : null;
        if (loadingScreen == null && gameCode != null) {
            View loadingView = lobby.createGameLoadingScreen(getActivity(), loadingScreenContainer, gameCode);
            // The lobby's view must implement IGameLoadingScreenView, or this cast throws a
            // ClassCastException.
            loadingScreen = (IGameLoadingScreenView) loadingView;
            loadingScreen.setGame(gameCode);
            addToContainer(loadingScreenContainer, loadingView);
        }

        // A bind made after onStart has missed those lifecycle calls, so the new menu view and
        // controller are brought up here.
        if (started) {
            gameMenuView.onActivityStart();
            gameMenuController.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // Null until the first bind; a bind made later catches up through the started flag.
        if (gameMenuView != null) {
            gameMenuView.onActivityStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gameMenuController != null) {
            gameMenuController.onResume();
        }
        if (loadingScreen != null) {
            loadingScreen.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameMenuController != null) {
            gameMenuController.onPause();
        }
        if (loadingScreen != null) {
            loadingScreen.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        if (gameMenuView != null) {
            gameMenuView.onActivityStop();
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gameMenuView != null) {
            gameMenuView.onActivityConfigurationChanged();
        }
        if (loadingScreen != null) {
            loadingScreen.onConfigurationChangedPublic(newConfig);
        }
    }

    @Override
    public void onDestroyView() {
        // unbind also resets componentProvider to null. A view recreated later therefore binds
        // again through onGameFragmentChanged, even for the same provider.
        unbind();
        super.onDestroyView();
    }

    public void onUserLoggedIn() {
        if (gameMenuView != null) {
            gameMenuView.onUserLoggedIn();
            // The login may have made the regulations panel, whose handler is registered only once.
            if (componentProvider != null && !componentProvider.getEventBus().isRegistered(gameMenuView)) {
                gameMenuView.registerBusEventHandler(componentProvider.getEventBus());
            }
            // Told in real mode only: a game played for fun before the login now plays for real.
            gameMenuView.setPlayingMode(true);
        }
    }

    public void hideMenu() {
        // getFragmentManager returns null while the fragment is not attached; the request is then
        // dropped.
        if (getFragmentManager() != null) {
            lobby.hideGameMenu(getFragmentManager());
        }
    }

    /**
     * The menu button is shown only while the game is full screen.
     */
    public void setDrawerMenuVisible(boolean visible) {
        drawerMenuVisible = visible;
        if (gameMenuView != null) {
            gameMenuView.setMenuButtonVisibility(visible);
        }
        // Hiding the menu button also closes a menu that is open, since it could not be reopened
        // from the bar.
        if (!visible) {
            hideMenu();
        }
    }

    public void setQuickSwitchEnabled(boolean enabled) {
        quickSwitchEnabled = enabled;
        // Disabling hides switches that are showing at once. Enabling shows nothing until
        // showQuickGameSwitch is called.
        if (quickGameSwitch != null && !enabled) {
            quickGameSwitch.hideSwitches();
        }
    }

    public void showQuickGameSwitch() {
        if (quickGameSwitch != null && quickSwitchEnabled) {
            quickGameSwitch.showSwitches();
        }
    }

    public void showActivityIndicator() {
        runOnUiThread(() -> activityIndicator.setVisibility(View.VISIBLE));
    }

    public void hideActivityIndicator() {
        runOnUiThread(() -> activityIndicator.setVisibility(View.GONE));
    }

    public void showLoadingScreen() {
        runOnUiThread(() -> {
            if (loadingScreen != null) {
                // The container is made visible before the screen is shown inside it.
                loadingScreenContainer.setVisibility(View.VISIBLE);
                loadingScreen.show();
            }
        });
    }

    public void hideLoadingScreen() {
        runOnUiThread(() -> {
            if (loadingScreen != null) {
                loadingScreen.hide(true);
            }
            // The container is hidden even when no loading screen was ever created.
            loadingScreenContainer.setVisibility(View.GONE);
        });
    }

    public boolean isLoadingScreenVisible() {
        // Unlike the setters, this reads the view's state on the caller's thread.
        return loadingScreen != null && loadingScreen.isVisible();
    }

    public void setLoadingScreenProgress(int progress) {
        runOnUiThread(() -> {
            if (loadingScreen != null) {
                loadingScreen.setProgress(progress);
            }
        });
    }

    public void setLoadingScreenGame(PlatformGameInfo gameInfo) {
        runOnUiThread(() -> {
            if (loadingScreen != null) {
                loadingScreen.setGame(gameInfo.getGameCode());
                loadingScreen.setGameName(gameInfo.getGameName());
            }
        });
    }

    public void setPlayingMode(boolean realMode) {
        runOnUiThread(() -> {
            if (gameMenuView != null) {
                gameMenuView.setPlayingMode(realMode);
            }
        });
    }

    public void setServerTimeEnabled(boolean enabled) {
        runOnUiThread(() -> {
            if (gameMenuView != null) {
                gameMenuView.setServerTimeEnabled(enabled);
            }
        });
    }

    public void checkServerTimeOption() {
        runOnUiThread(() -> {
            if (gameMenuView != null) {
                gameMenuView.checkServerTimeOption();
            }
        });
    }

    /**
     * A null value leaves the state as it is; the same holds for the other Boolean setters.
     */
    public void setGameMenuVisible(Boolean visible) {
        // Acts on the whole menu layout rather than the menu view, so it works before the first
        // bind.
        if (visible != null) {
            runOnUiThread(() -> menuLayout.setVisibility(visible ? View.VISIBLE : View.GONE));
        }
    }

    public void setRegulationsPanelVisibility(Boolean visibility) {
        if (visibility != null) {
            runOnUiThread(() -> {
                if (gameMenuView != null) {
                    gameMenuView.setRegulationsPanelVisibility(visibility);
                }
            });
        }
    }

    public void setGameMenuEnabled(Boolean enabled) {
        if (enabled != null) {
            runOnUiThread(() -> {
                if (gameMenuView != null) {
                    gameMenuView.setEnabled(enabled);
                }
            });
        }
    }

    public void setBottomBarVisible(Boolean visible) {
        if (visible != null) {
            runOnUiThread(() -> {
                if (gameMenuView != null) {
                    gameMenuView.setBottomBarVisibility(visible);
                }
            });
        }
    }

    /**
     * Balance in cents.
     */
    public void setBalance(long balance) {
        // Unlike most setters, this calls the view directly on the caller's thread, without
        // posting to the UI thread.
        if (gameMenuView != null) {
            gameMenuView.setBalance(balance);
        }
    }

    public void setGameAdvisorVisible(boolean visible) {
        runOnUiThread(() -> {
            if (componentProvider != null) {
                // The button config belongs to the bound game, so without a provider the change is
                // dropped. After it, the menu recomputes its buttons.
                getGameMenuButtonsConfig().setShowGameAdvisor(visible);
                getUpdateMenuButtonsVisibilitySubject().onNext("");
            }
        });
    }

    public void setInGameLobbyVisible(boolean visible) {
        // Stored even without a bound game, so that menuItemValueProvider reports it once the menu
        // is built.
        inGameLobbyVisible = visible;
        if (componentProvider != null) {
            getUpdateMenuButtonsVisibilitySubject().onNext("");
        }
    }

    public void setCloseGamePageButtonState(boolean visible) {
        // Stored before posting so that onViewCreated applies it when the view does not exist yet.
        closeGamePageVisible = visible;
        runOnUiThread(() -> {
            if (closeGamePageButton != null) {
                closeGamePageButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    public MenuBonusNotificationInterface getMenuBonusNotificationInterface() {
        // Null before the first bind.
        return bonusNotificationController;
    }

    // =============================== GameMenuView.GameMenuListener ===============================

    @Override
    public void menuButtonPressed() {
        // Presses are ignored while the drawer button is hidden or before the first bind. Any
        // bonus alert is cleared before the menu opens.
        if (drawerMenuVisible && bonusNotificationController != null) {
            bonusNotificationController.hideAlert();
            lobby.showGameMenu(this);
        }
    }

    @Override
    public void gameMenuStateChanged(boolean enabled) {
        callback.onMenuButtonStateChanged(enabled);
    }

    // =============================== QuickGameSwitch.Callback ===============================

    @Override
    public void onGameSwitch(int currentNum) {
        // The activity indicator stays up from the start of a switch until onGameSwitched.
        hideMenu();
        showActivityIndicator();
    }

    @Override
    public void onGameSwitched(int newNum) {
        hideActivityIndicator();
    }

    // =============================== GameMenuCommunicator ===============================

    @NonNull
    @Override
    public MenuItemValueProvider getMenuItemValueProvider() {
        return menuItemValueProvider;
    }

    @NonNull
    @Override
    public MenuItemActionListener getMenuItemActionListener() {
        // Needs a bound game: before the first bind gameMenuController is null.
        return gameMenuController.menuListener;
    }

    @Override
    public int getGoldenChipsCount() {
        // Reports 0 before the first bind; the same holds for free spins.
        return bonusNotificationController != null ? bonusNotificationController.getGoldenChipsCount() : 0;
    }

    @Override
    public int getFreeSpinsCount() {
        return bonusNotificationController != null ? bonusNotificationController.getFreeSpinCount() : 0;
    }

    @NonNull
    @Override
    public GameMenuButtonsConfig getGameMenuButtonsConfig() {
        // Needs a bound game; setGameAdvisorVisible checks for one before calling this.
        return componentProvider.getGameConfig().getSettings().getMenuButtonsConfig();
    }

    @Override
    public boolean isRealMode() {
        return lobby.isRealMode();
    }

    @Override
    public boolean isSoundEnabled() {
        return lobby.isSoundEnabled();
    }

    @Override
    public boolean isServerTimeEnabled() {
        return lobby.isServerTimeEnabled();
    }

    @NonNull
    @Override
    public PublishSubject<String> getUpdateMenuButtonsVisibilitySubject() {
        // Falls back to the unobserved subject until a menu controller exists.
        return gameMenuController != null ? gameMenuController.getUpdateMenuButtonsSubject() : noUpdatesSubject;
    }

    @Override
    public boolean hasMoneyToBring() {
        // Reports false while no game is bound.
        return componentProvider != null && componentProvider.getRegulation().hasMoneyToBring();
    }

    @Override
    public boolean isLeftHandMode() {
        return lobby.isLeftHanded();
    }

    /**
     * Releases what a bind registered, on the same bus it was registered on. The controller is
     * paused first so it stops before losing its bus. The quick switch and loading screen are left
     * in place, since they are created once per fragment.
     */
    private void unbind() {
        if (componentProvider == null) {
            return;
        }
        if (gameMenuView != null) {
            gameMenuView.removeOnGameMenuStateChangeListener(this);
            gameMenuView.unregisterBusEventHandler(componentProvider.getEventBus());
            gameMenuView.onActivityDestroy();
        }
        if (gameMenuController != null) {
            gameMenuController.onPause();
            gameMenuController.unregisterEventBus(componentProvider.getEventBus());
        }
        if (menuButtonListener != null) {
            menuButtonListener.unregister(componentProvider.getEventBus());
        }
        componentProvider = null;
    }

    /**
     * Activity.runOnUiThread runs the action at once when already on the UI thread and posts it
     * otherwise. Without an activity the action is silently dropped.
     */
    private void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    private static void addToContainer(ViewGroup container, View view) {
        // addView throws an IllegalStateException for a child that already has a parent, so a view
        // already placed, or a null one, is skipped.
        if (view != null && view.getParent() == null) {
            container.addView(view);
        }
    }
}
