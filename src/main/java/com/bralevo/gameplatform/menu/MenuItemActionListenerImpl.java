/*
 * Turns in-game menu clicks and switch toggles into events posted through the supplied
 * IMenuHandlerCallback, and sends analytics as it goes. A click goes from onItemClick to
 * handleMenuAction, which picks one event per Action and then calls trackEvent. A switch goes
 * through onItemSwitch, which handles only sound, server time and handedness, and never calls
 * trackEvent. The callback given to the constructor receives every posted event.
 */
package com.bralevo.gameplatform.menu;

import android.webkit.URLUtil;

import com.bralevo.gameplatform.event.regulation.StartRealMoneyModeEvent;
import com.bralevo.nativeclient.GameStateManager;
import com.bralevo.nativeclient.analytics.GameAnalytics;
import com.bralevo.nativeclient.menu.IMenuHandlerCallback;
import com.bralevo.nativeclient.menu.event.BringMoneyEvent;
import com.bralevo.nativeclient.menu.event.ChangeLeftHandedEvent;
import com.bralevo.nativeclient.menu.event.GameCustomButtonClickEvent;
import com.bralevo.nativeclient.menu.event.GameTourNextGameEvent;
import com.bralevo.nativeclient.menu.event.MenuGameHistoryEvent;
import com.bralevo.nativeclient.menu.event.OpenCashierEvent;
import com.bralevo.nativeclient.menu.event.OpenChatEvent;
import com.bralevo.nativeclient.menu.event.OpenExternalPageEvent;
import com.bralevo.nativeclient.menu.event.OpenHelpEvent;
import com.bralevo.nativeclient.menu.event.OpenImsPageWithCallback;
import com.bralevo.nativeclient.menu.event.OpenLoginEvent;
import com.bralevo.nativeclient.menu.event.OpenPaytableEvent;
import com.bralevo.nativeclient.menu.event.OpenSettingsEvent;
import com.bralevo.nativeclient.menu.event.OpenStatisticsEvent;
import com.bralevo.nativeclient.menu.event.OpenSubmenuEvent;
import com.bralevo.nativeclient.menu.event.ReturnToLobbyEvent;
import com.bralevo.nativeclient.menu.event.ShowGameAdvisorEvent;
import com.bralevo.nativeclient.menu.event.ShowGoldenChipInfoPageEvent;
import com.bralevo.nativeclient.menu.event.ShowInGameLobbyEvent;
import com.bralevo.nativeclient.menu.event.ShowLogoutEvent;
import com.bralevo.nativeclient.menu.event.StartFreeSpinsBonusEvent;
import com.bralevo.nativeclient.menu.event.StartGameBonusModeEvent;
import com.bralevo.nativeclient.menu.event.ToggleServerTimeEvent;
import com.bralevo.nativeclient.menu.event.ToggleSoundEvent;
import com.bralevo.unified.commons.analytics.AnalyticsEvent;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.menu.ActionData;
import com.bralevo.unified.commons.menu.MenuItemActionListener;
import com.bralevo.unified.utils.Logger;

/**
 * Performs specific action based on menu item {@link Action} value.
 */

public class MenuItemActionListenerImpl implements MenuItemActionListener {

    /**
     * Tag for the warnings logged when an Action has no case in either switch.
     */
    private String LOG_TAG = MenuItemActionListenerImpl.class.getSimpleName();
    private final IMenuHandlerCallback callback;

    /**
     * Package-private, so only code in this package creates the listener; the callback is the
     * single sink for every event built here.
     */
    MenuItemActionListenerImpl(IMenuHandlerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(final Action action, final String uid, final String label, final ActionData actionData) {
        handleMenuAction(action, uid, label, actionData);
    }

    /**
     * Only Sounds, ServerTime and LeftRightHand are handled; any other action is logged and
     * nothing is posted or tracked.
     */
    @Override
    public void onItemSwitch(final Action action, final String uid, final String label, final ActionData actionData, final boolean isChecked) {
        switch (action) {
            case Sounds:
                // isChecked becomes the "{soundOn}" placeholder, so turning sound on sends "1" and
                // turning it off sends "0", before the toggle event is posted.
                GameAnalytics.get().getTracker().sendEvent(Events.just("in_game_sound").withPlaceholder("{soundOn}", isChecked ? "1" : "0"));
                callback.post(new ToggleSoundEvent(isChecked));
                break;
            case ServerTime:
                callback.post(new ToggleServerTimeEvent(isChecked));
                break;
            case LeftRightHand:
                // The left/right choice goes into analytics as "1" or "0", but
                // ChangeLeftHandedEvent carries no value, so the receiver decides the new
                // handedness on its own.
                GameAnalytics.get().getTracker().sendEvent(Events.just("in_game_menu_item_click").withPlaceholder("{leftRight}", isChecked ? "1" : "0"));
                callback.post(new ChangeLeftHandedEvent());
                break;
            default:
                Logger.w(LOG_TAG, "Unsupported menu item action: " + action.name());
                break;
        }
    }

    /**
     * Each supported Action posts exactly one event, or none for the URL cases when actionData is
     * null. Every case then falls through to trackEvent, so unsupported actions and null-data URL
     * clicks are still recorded as menu clicks.
     */
    private void handleMenuAction(Action action, String uid, String label, ActionData actionData) {
        switch (action) {
            case LeftRightHand:
                callback.post(new ChangeLeftHandedEvent());
                break;
            case Home:
                callback.post(new ReturnToLobbyEvent());
                break;
            case OpenCashier:
                callback.post(new OpenCashierEvent());
                break;
            case PlayForReal:
                callback.post(new OpenLoginEvent());
                break;
            case Paytable:
                callback.post(new OpenPaytableEvent());
                break;
            case Help:
                callback.post(new OpenHelpEvent());
                break;
            case Logout:
                callback.post(new ShowLogoutEvent());
                break;
            // With no actionData nothing is posted, but the click is still tracked below.
            case OpenUrl:
                if(actionData != null) {
                    String url = actionData.getUrl();
                    callback.post(URLUtil.isValidUrl(url) ? new OpenExternalPageEvent(label, url) : new OpenImsPageWithCallback(label, url));
                }
                break;
            // Unlike OpenUrl, the URL is not checked here and always goes to
            // OpenExternalPageEvent.
            case OpenExternalUrl:
                if(actionData != null) {
                    callback.post(new OpenExternalPageEvent(label, actionData.getUrl()));
                }
                break;
            case BringMoney:
                callback.post(new BringMoneyEvent());
                break;
            case GameHistory:
                callback.post(new MenuGameHistoryEvent());
                break;
            case OpenGameSettings:
                callback.post(new OpenSettingsEvent());
                break;
            case OpenGameStatistic:
                callback.post(new OpenStatisticsEvent());
                break;
            case OpenGameTutorial:
                // The tutorial reuses the custom-button event with a fixed id, while GameAction
                // below passes the item's uid instead.
                callback.post(new GameCustomButtonClickEvent("user_button_tutorial"));
                break;
            case OpenMenu:
                // The item's uid tells the receiver which submenu to open.
                callback.post(new OpenSubmenuEvent(uid));
                break;
            case GameAction:
                callback.post(new GameCustomButtonClickEvent(uid));
                break;
            case OpenChat:
                callback.post(new OpenChatEvent());
                break;
            case GameTourNextGame:
                callback.post(new GameTourNextGameEvent());
                break;

            case GameAdviser:
                // This is the only action that sends a base analytics event with fixed category,
                // action and label text.
                GameAnalytics.get().getTracker().sendEvent(AnalyticsEvent.baseEvent("Quick Launch", "Click", "In-Game Lobby"));
                callback.post(new ShowGameAdvisorEvent());
                break;

            case FreeSpinBonus:

                // The game code is read from GameStateManager when the item is clicked, so the
                // event names the game running at that moment.
                AnalyticsEvent eventFreeSpinBonus = Events.just("ngm_game_event")
                        .withPlaceholder("{category}", "Free spin")
                        .withPlaceholder("{action}", "Click")
                        .withPlaceholder("{ngm_label}", "Game code")
                        .withPlaceholder("{ngm_value}", GameStateManager.getCurrentGameCode());

                GameAnalytics.get().getTracker().sendEvent(eventFreeSpinBonus);
                callback.post(new StartFreeSpinsBonusEvent());
                break;

            case GoldenChip:

                // Built the same way as the free-spin event; only the "{category}" text differs.
                AnalyticsEvent eventGC = Events.just("ngm_game_event")
                        .withPlaceholder("{category}", "Golden Chip")
                        .withPlaceholder("{action}", "Click")
                        .withPlaceholder("{ngm_label}", "Game code")
                        .withPlaceholder("{ngm_value}", GameStateManager.getCurrentGameCode());

                GameAnalytics.get().getTracker().sendEvent(eventGC);
                callback.post(new ShowGoldenChipInfoPageEvent());
                break;

            case BonusMoney:
                callback.post(new StartGameBonusModeEvent());
                break;
            case RealMoney:
                callback.post(new StartRealMoneyModeEvent());
                break;
            case InGameLobby:
                callback.post(new ShowInGameLobbyEvent());
                break;
            default:
                Logger.w(LOG_TAG, "Unsupported menu item action: " + action.name());
        }
        trackEvent(action, label);
    }

    /**
     * Every call first sends a generic click event with the item label. OpenCashier then adds a
     * page visit titled "deposit", and OpenUrl adds one titled with the label. For example,
     * clicking a URL item labelled "Promotions" sends two events, both carrying "Promotions".
     */
    private void trackEvent(Action act, String label) {
        GameAnalytics.get().getTracker().sendEvent(Events.just("in_game_menu_item_click").withPlaceholder("{menuItemName}", label));
        switch (act) {
            case OpenCashier:
                GameAnalytics.get().getTracker().sendEvent(Events.just("page_visit_in_game").withPlaceholder("{title}", "deposit"));
                break;
            case OpenUrl:
                GameAnalytics.get().getTracker().sendEvent(Events.just("page_visit_in_game").withPlaceholder("{title}", label));
                break;
            default:
        }
    }

}
