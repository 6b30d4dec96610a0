/*
 * Turns menu events posted on the component EventBus into actions, with one onEvent method per
 * event type. Most handlers send a JSON request string to the game through the component messenger
 * and skip it when the messenger is null. Others call the host callback, the regulation component
 * or the lobby. Left-handed mode is toggled in the lobby and reported to both the game and the
 * callback, and panic falls back to a confirmation dialog built from the stored self-exclusion
 * interval.
 */
package com.bralevo.gameplatform.menu;

import android.app.Activity;

import com.bralevo.gameplatform.GamePreferences;
import com.bralevo.gameplatform.Lobby;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.R;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.regulations.common.RegulationAction;
import com.bralevo.nativeclient.menu.event.ChangeLeftHandedEvent;
import com.bralevo.nativeclient.menu.event.GameCustomButtonClickEvent;
import com.bralevo.nativeclient.menu.event.GameTourNextGameEvent;
import com.bralevo.nativeclient.menu.event.MenuButtonsListener;
import com.bralevo.nativeclient.menu.event.MenuGameHistoryEvent;
import com.bralevo.nativeclient.menu.event.OpenHelpEvent;
import com.bralevo.nativeclient.menu.event.OpenPaytableEvent;
import com.bralevo.nativeclient.menu.event.OpenSettingsEvent;
import com.bralevo.nativeclient.menu.event.OpenStatisticsEvent;
import com.bralevo.nativeclient.menu.event.OpenSubmenuEvent;
import com.bralevo.nativeclient.menu.event.ResetSelfExcludeEvent;
import com.bralevo.nativeclient.menu.event.SendPanicEvent;
import com.bralevo.nativeclient.menu.event.ShowGameAdvisorEvent;
import com.bralevo.nativeclient.menu.event.ShowInGameLobbyEvent;
import com.bralevo.nativeclient.menu.event.ToggleServerTimeEvent;
import com.bralevo.nativeclient.menu.event.ToggleSoundEvent;
import com.bralevo.unified.commons.game.GameTour;

import de.greenrobot.event.EventBus;

public class GameMenuButtonListener extends MenuButtonsListener {
    private final ComponentProvider componentProvider;


    public GameMenuButtonListener(Activity context, MenuButtonsListenerCallback callback, ComponentProvider componentProvider) {
        super(context, callback);
        this.componentProvider = componentProvider;
    }

    public void onEvent(OpenSettingsEvent event) {
        settings();
    }

    public void onEvent(OpenStatisticsEvent event) {
        statistic();
    }

    public void onEvent(GameCustomButtonClickEvent event) {
        onGameCustomButtonClick(event.getButtonId());
    }

    public void onEvent(SendPanicEvent event) {
        panic();
    }

    public void onEvent(OpenHelpEvent event) {
        openHelp();
    }

    public void onEvent(MenuGameHistoryEvent event) {
        openGameHistory();
    }

    public void onEvent(OpenPaytableEvent event) {
        openPaytable();
    }

    public void onEvent(ShowGameAdvisorEvent event) {
        callback.showGameAdvisor();
    }

    public void onEvent(ShowInGameLobbyEvent event) {
        callback.showInGameLobby();
    }

    public void onEvent(ToggleSoundEvent event) {
        // The callback is told first; the game then gets a volume of 1 when enabled and 0 when
        // disabled, written through %d.
        callback.setSoundEnabled(event.isEnabled());
        if (componentProvider.getMessenger() != null) {
            componentProvider.getMessenger().request(String.format("{\"classifier\":\"ISetSoundRequest\", \"volume\":\"%d\"}", (event.isEnabled() ? 1 : 0)), null);
        }
    }

    public void onEvent(ToggleServerTimeEvent event) {
        callback.setServerTimeEnabled(event.isEnabled());
    }

    public void onEvent(ResetSelfExcludeEvent event) {
        // Sends the reset action to the regulation component with no extra data.
        componentProvider.getRegulation().sendAction(RegulationAction.RESET_SELF_EXCLUDE, null);
    }

    public void onEvent(ChangeLeftHandedEvent event) {
        Lobby lobby = NCGamePlatform.get().getLobby();
        // The event's content is not used: the lobby's current flag is inverted, e.g. false
        // becomes true, and the new value is sent as the string "true" or "false".
        boolean isLeft = !lobby.isLeftHanded();
        lobby.setLeftHanded(isLeft);
        if (componentProvider.getMessenger() != null) {
            componentProvider.getMessenger().request(String.format("{\"classifier\":\"MainHandLayoutRequest\", \"isLeft\":\"%s\"}", isLeft), null);
        }
        // The callback is notified after the lobby and game, whether or not a messenger was
        // present.
        callback.setLeftHanded(isLeft);
    }

    public void onEvent(OpenSubmenuEvent event) {
        callback.openSubmenu(event.parentId);
    }

    public void onEvent(GameTourNextGameEvent event) {
        GameTour gameTour = NCGamePlatform.get().getLobby().getGameTour();
        // When no next game is available the event is ignored.
        if (gameTour.nextGameIsAvailable()) {
            gameTour.switchToNextGame();
        }
    }

    @Override
    protected EventBus getEventBus() {
        return componentProvider.getEventBus();
    }

    @Override
    protected void login() {
        callback.login();
    }

    private void statistic() {
        if (componentProvider.getMessenger() != null) {
            componentProvider.getMessenger().request("{\"classifier\":\"MenuButtonActionRequest\", \"id\":\"statistic\", \"status\":\"pressed\"}", null);
        }
    }

    private void onGameCustomButtonClick(String id) {
        if (componentProvider.getMessenger() != null) {
            // The button id is placed verbatim as the JSON id value, with status always "pressed".
            componentProvider.getMessenger().request("{\"classifier\":\"MenuButtonActionRequest\", \"id\":\"" + id + "\", \"status\":\"pressed\"}", null);
        }
    }

    private void settings(){
        if (componentProvider.getMessenger() != null) {
            componentProvider.getMessenger().request("{\"classifier\":\"IShowSettingsRequest\"}", null);
        }
    }

    private void openPaytable() {
        if (componentProvider.getMessenger() != null) {
            componentProvider.getMessenger().request("{\"classifier\":\"IShowPaytableRequest\"}", null);
        }
    }

    private void openHelp() {
        if (componentProvider.getMessenger() != null) {
            componentProvider.getMessenger().request("{\"classifier\":\"IShowHelpRequest\"}", null);
        }
    }

    private void openGameHistory() {
        callback.openGameHistory();
    }

    protected void panic() {
        // The dialog is shown only when sendGameLogoutMessage returns false.
        if (!callback.sendGameLogoutMessage()) {
            GamePreferences preferences = NCGamePlatform.get().getGamePreferences();
            // This key is written by GameMenuController's listeners when a panic-enabled
            // ShowPanicButtonEvent arrives.
            String selfExcludeInterval = preferences.readFromPrefs("self_exclude_interval");

            // The stored interval, in minutes, must be a numeric string, since Float.parseFloat
            // throws on null or non-numeric input. It is truncated to whole minutes and then to
            // whole hours, e.g. "120.0" gives 120 and then 2, and "100" gives 100 and then 1.
            final int minutes = (int) Float.parseFloat(selfExcludeInterval);
            final int hours = minutes / 60;

            // The localized confirmation text is formatted with the whole hour count as a string.
            final String msg = String.format(
                    context.getResources().getString(R.string.com_pt_panic_button_confirmation),
                    Integer.toString(hours)
            );

            NCGamePlatform.get().getLobby().getCommonDialogs().showMessageDialog(context, "panicDialog", 39,
                    msg, null, true
            );
        }
    }
}
