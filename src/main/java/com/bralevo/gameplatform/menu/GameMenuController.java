/*
 * Keeps the game menu's button configuration in step with lobby and regulation state and signals
 * redraws through a PublishSubject. The constructor seeds server-time and game-tour visibility;
 * onResume subscribes to lobby download-state changes and onPause must be called to drop that
 * subscription. Two listener objects on the EventBus store the panic self-exclusion interval and
 * enable hand switching, and menu item actions are posted back onto the component event bus.
 */
package com.bralevo.gameplatform.menu;

import android.app.Activity;
import android.content.Context;

import com.bralevo.gameplatform.GamePreferences;
import com.bralevo.gameplatform.Lobby;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.event.ShowPanicButtonEvent;
import com.bralevo.gameplatform.event.SwitchMainHandAvailableEvent;
import com.bralevo.nativeclient.menu.IMenuHandlerCallback;
import com.bralevo.nativeclient.menu.event.MenuUpdateEvent;
import com.bralevo.unified.commons.menu.GameMenuButtonsConfig;
import com.bralevo.unified.commons.menu.MenuItemActionListener;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class GameMenuController {
    public final MenuItemActionListener menuListener;
    private static final String LOG_TAG = "MenuController";
    private IMenuHandlerCallback callback;
    private final ComponentProvider componentProvider;
    private final MenuEventsListener menuEventsListener = new MenuEventsListener();
    private final PanicButtonListener panicListener = new PanicButtonListener();
    private Subscription subscription;

    public PublishSubject<String> getUpdateMenuButtonsSubject() {
        return updateMenuButtonsSubject;
    }

    /**
     * Each emission carries an empty string; it is only a signal that the button configuration
     * changed.
     */
    private PublishSubject<String> updateMenuButtonsSubject = PublishSubject.create();

    private final GameMenuButtonsConfig gameMenuButtonsConfig;
    private final Context context;
    private final Lobby lobby;

    public GameMenuController(final Context context, Lobby lobby, final ComponentProvider componentProvider) {
        this.context = context;
        // Forward menu events to the component event bus
        this.callback = event -> componentProvider.getEventBus().post(event);

        // Menu item actions go through callback, so they end up posted on the component event bus.
        menuListener = new MenuItemActionListenerImpl(callback);
        this.componentProvider = componentProvider;
        this.lobby = lobby;
        this.gameMenuButtonsConfig = componentProvider.getGameConfig().getSettings().getMenuButtonsConfig();
        this.gameMenuButtonsConfig.setServerTimeEnabled(lobby.isServerTimeEnabled());
        updateMenuButtonsVisibility();
    }

    public void onResume() {
        // Every download-state emission recomputes visibility; the subscription lives until
        // onPause.
        subscription = lobby.getGamesDownloadStateObservable().subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                updateMenuButtonsVisibility();
            }
        });
        // Visibility is also refreshed right away, since lobby state may have changed while
        // paused.
        updateMenuButtonsVisibility();
    }

    public void onPause() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void registerEventBus(EventBus eventBus) {
        // Sticky registration also delivers the last sticky ShowPanicButtonEvent posted before
        // registering, so the interval is stored even if it arrived earlier; menuEventsListener
        // only sees later events.
        eventBus.registerSticky(this.panicListener);
        eventBus.register(this.menuEventsListener);
    }

    public void unregisterEventBus(EventBus eventBus) {
        eventBus.unregister(panicListener);
        eventBus.unregister(menuEventsListener);
    }

    private void updateMenuButtonsVisibility() {
        // The game-tour button is shown only when the lobby is in a tour and a next game is
        // available.
        boolean isGameTourAvailable = lobby.getGameTour().isInGameTour() && lobby.getGameTour().nextGameIsAvailable();
        gameMenuButtonsConfig.setShowGameTour(isGameTourAvailable);
        updateMenuButtonsSubject.onNext("");
    }

    public class MenuEventsListener {
        public void onEvent(ShowPanicButtonEvent event) {
            if ((componentProvider.getRegulation().getRecord().isPanicButtonEnabled())) {
                GamePreferences preferences = NCGamePlatform.get().getGamePreferences();
                // The minutes are stored as a decimal string, and only when the regulation record
                // enables the panic button; GameMenuButtonListener.panic parses it back.
                preferences.writeToPrefs("self_exclude_interval", "" + event.getInfo().getPreventPlayForMinutes());
            }
        }

        public void onEvent(SwitchMainHandAvailableEvent event) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameMenuButtonsConfig.setLeftRightHandSupported(true);
                    updateMenuButtonsSubject.onNext("");
                }
            });
        }

        public void onEvent(MenuUpdateEvent event) {
            // Any MenuUpdateEvent just re-emits the refresh signal without changing the
            // configuration.
            updateMenuButtonsSubject.onNext("");
        }
    }

    public class PanicButtonListener {
        public void onEvent(ShowPanicButtonEvent event) {
            if ((componentProvider.getRegulation().getRecord().isPanicButtonEnabled())) {
                GamePreferences preferences = NCGamePlatform.get().getGamePreferences();
                preferences.writeToPrefs("self_exclude_interval", "" + event.getInfo().getPreventPlayForMinutes());
            }
        }
    }


}
