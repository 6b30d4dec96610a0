/*
 * Starts one game from inside another native game, both through the game menu's in-game lobby and
 * through the quick-switch swipe. Servers start before each test; stop ends the activities,
 * removes any downloaded "gemheat" package and then stops the servers. play taps a game's tile
 * among the slots and waits until the wanted game shows in MultipleGamesActivity with a new,
 * loaded game session. runningGame reads the shown native game's code from its fragment's
 * arguments.
 */
package com.bralevo.unified;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.bralevo.game.GameLayer;
import com.bralevo.game.download.GameState;
import com.bralevo.gameplatform.NativeGameFragment;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.ingamelobby.InGameLobbyActivity;
import com.bralevo.unified.multiple.MultipleGamesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.game.StandInGameCore;

/**
 * Another game from within a native game: the in-game lobby of the game menu and the quick switch.
 */
@RunWith(RobolectricTestRunner.class)
public class InGameLobbyJobsTest {

    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    @Before
    public void start() throws Exception {
        // A fresh server for each test; stop always stops it.
        server = LobbyHost.startServers();
    }

    /**
     * The downloaded game goes, as its download state outlives the app in this process.
     */
    @After
    public void stop() throws Exception {
        // try/finally stops the server even if removing the game fails.
        try {
            host.close();
            GameLayer gameLayer = middleLayer().getGameLayer();
            LobbyGameInfo gemHeat = middleLayer().getGamesRepository().getLobbyGame("gemheat");
            // Only a game in some state other than Non is removed, then waited on until it is back
            // to Non.
            if (gemHeat != null && gameLayer.getGameState(gemHeat) != GameState.Non) {
                gameLayer.removeGame(gemHeat);
                LobbyHost.waitFor(() -> gameLayer.getGameState(gemHeat) == GameState.Non);
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void theInGameLobbyOfTheGameMenuStartsTheChosenGame() throws Exception {
        host.openLobbyInEnglish();
        // Logs in by the views' ids: clicks the button, fills the two fields, clicks login.
        host.current().findViewById(R.id.header_login_button).performClick();
        assertTrue(host.runUntil(activity -> host.describe().contains("LoginFragment"), 10_000));
        ((EditText) host.current().findViewById(R.id.username_field)).setText("demo");
        ((EditText) host.current().findViewById(R.id.password_field)).setText("demo123");
        host.current().findViewById(R.id.login_btn).performClick();
        // The lobby showing the balance text "1.000,00" marks a finished login.
        assertTrue(host.runUntil(activity -> activity instanceof MainActivity && host.visibleTexts().toString().contains("1.000,00"), 20_000));
        play("Lucky Fruits", "luckyfruits");

        host.tap("Menu");
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Lobby"), 10_000));
        host.tap("Lobby");
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof InGameLobbyActivity, 10_000));
        host.tap("Slots");
        // The wait needs the slots list showing Neon Reels and not Lucky Fruits.
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Neon Reels")
                && !host.visibleTexts().contains("Lucky Fruits"), 10_000));
        // Game starts are spaced: three seconds on the game layer's clock and two on the wall
        // clock must pass before the next start.
        host.waitForTheNextStart();
        host.tap("Neon Reels");

        // The chosen HTML game replaces the native one in the same activity type.
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MultipleGamesActivity
                && host.describe().contains("HtmlGameFragment") && !host.describe().contains("NativeGameFragment"), 20_000));
    }

    @Test
    public void theQuickSwitchOfAGameStartsTheRecentlyPlayedGame() throws Exception {
        host.openLobbyInEnglish();
        GameLayer gameLayer = middleLayer().getGameLayer();
        LobbyGameInfo gemHeat = middleLayer().getGamesRepository().getLobbyGame("gemheat");
        // Downloaded through the game layer directly, not through the screens.
        gameLayer.downloadGame(gemHeat, false);
        LobbyHost.waitFor(() -> gameLayer.getGameState(gemHeat) == GameState.Installed);
        // Gem Heat plays first, so it is the recently played game that the swipe offers.
        play("Gem Heat", "gemheat");
        host.tap("Menu");
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Home"), 10_000));
        host.tap("Home");
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MainActivity, 10_000));
        host.waitForTheNextStart();
        play("Lucky Fruits", "luckyfruits");

        View next = host.current().findViewById(R.id.next_swipe_view);
        // Visible with a translation of 0 means the next-game view has slid fully in.
        assertTrue(host.describe(), host.runUntil(activity -> next.getVisibility() == View.VISIBLE && next.getTranslationX() == 0, 10_000));
        // the first time, a tip covers the game until the user closes it
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Swipe for the next game"), 10_000));
        // The tip is closed by its close icon before the swipe.
        host.current().findViewById(R.id.close_imageview).performClick();
        assertTrue(host.runUntil(activity -> !host.visibleTexts().contains("Swipe for the next game"), 10_000));
        host.waitForTheNextStart();
        // Swipes from the right edge toward the middle.
        assertTrue(host.act("swipe left"));

        // The switch is done once a game session exists and the shown native game is "gemheat".
        assertTrue(host.describe(), host.runUntil(activity -> StandInGameCore.current() != null
                && "gemheat".equals(runningGame()), 20_000));
        // the game switched from is offered back at the other edge
        assertTrue(host.describe(), host.runUntil(activity ->
                activity.findViewById(R.id.previous_swipe_view).getVisibility() == View.VISIBLE, 10_000));
    }

    /**
     * Starts the game from its tile among the slots and waits until it runs.
     */
    private void play(String title, String gameId) throws Exception {
        host.tap("Slots");
        assertTrue(host.describe(), host.runUntil(activity -> host.describe().contains("CategoryFragment")
                && host.visibleTexts().contains(title), 10_000));
        // The session before the tap; the wait then needs a different one that has loaded, so the
        // earlier game's session does not count.
        StandInGameCore.Session before = StandInGameCore.current();
        host.tap(title);
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MultipleGamesActivity
                && gameId.equals(runningGame())
                && StandInGameCore.current() != before && StandInGameCore.current().isLoaded(), 60_000));
    }

    /**
     * The code of the native game on screen, if one is.
     */
    private String runningGame() {
        // The current activity may not be a FragmentActivity, and then no game is read.
        if (host.current() instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
                // The first added native game fragment that has arguments gives its "gameID".
                if (fragment instanceof NativeGameFragment && fragment.isAdded() && fragment.getArguments() != null) {
                    return fragment.getArguments().getString("gameID");
                }
            }
        }
        // No native game on screen.
        return null;
    }

    private static MiddleLayer middleLayer() {
        return ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
    }
}
