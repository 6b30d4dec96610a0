/*
 * Plays a native game through the lobby UI the way a user would, on Robolectric. Servers are
 * started per test with property overrides, such as the regulation country. playForRealMoney opens
 * the lobby, logs in with the login form, installs the game with StandInGameCore as its code and a
 * JSON config, then touches its tile. launchGemHeat waits until a new session is bound to the game
 * fragment and loaded. Tests then spin through that session, set player state on the server and
 * poll visible texts, the received requests and the server journal with host.runUntil. The one
 * LobbyHost is closed and the server stopped after each test.
 */
package com.bralevo.gameplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.nativeui.GameUiFragment;
import com.bralevo.unified.LobbyHost;
import com.bralevo.unified.MainActivity;
import com.bralevo.unified.R;
import com.bralevo.unified.multiple.MultipleGamesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import standin.StandInServer;
import standin.game.StandInGameCore;

/**
 * Native games for real money: bonuses, messages held while the game is busy, and the in-game
 * regulations, each from a game the logged-in player launched from the lobby.
 */
@RunWith(RobolectricTestRunner.class)
public class InGameJobsTest {

    /**
     * Given to install as the class the installed game runs as its core, so each launch yields a
     * StandInGameCore session.
     */
    private static final String CORE_CLASS = StandInGameCore.class.getName();

    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    /**
     * Arguments are read as key and value pairs: ("regulation", "it") sets regulation=it. An odd
     * count throws when reading settings[i + 1].
     */
    private void startServers(String... settings) throws Exception {
        Properties overrides = new Properties();
        for (int i = 0; i < settings.length; i += 2) {
            overrides.setProperty(settings[i], settings[i + 1]);
        }
        server = LobbyHost.startServers(overrides);
    }

    @After
    public void stop() {
        // The host closes before the server stops. server stays null when startServers threw,
        // hence the check.
        host.close();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theGamesFreeSpinsAndGoldenChipsShowInTheNotificationPanelAndTheMenu() throws Exception {
        startServers();
        server.state().player("demo").freeSpins = 5;
        // Player state is set on the server before the game starts, so the panel and
        // GameUiFragment are expected to show 5 free spins and 2 golden chips.
        server.state().player("demo").goldenChips.put(100L, 2);
        StandInGameCore.Session game = playForRealMoney("{\"game_code\":\"gemheat\", \"fsbActive\": true}");

        // The badge is looked up once on the lobby screen and then polled for visibility.
        View badge = host.current().findViewById(R.id.menu_button_alert_holder);
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Free spins available")
                && badge.getVisibility() == View.VISIBLE, 10_000));
        // GameUiFragment lives in the native game fragment's child manager, under its tag.
        GameUiFragment ui = (GameUiFragment) nativeGame().getChildFragmentManager().findFragmentByTag("GameUiFragment");
        assertEquals(5, ui.getFreeSpinsCount());
        assertEquals(2, ui.getGoldenChipsCount());

        host.tap("Menu");
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Free spins"), 10_000));
        host.tap("Free spins");
        // Tapping the menu entry sends the game a PlatformStartFSBRequest carrying the full count
        // of 5.
        assertTrue(host.runUntil(activity -> game.received().toString().contains("\"PlatformStartFSBRequest\", \"freeSpinsCount\": 5"), 10_000));
        // a free round: no stake taken, one free spin fewer in the panel
        game.spin(100);
        // After one free round the panel and the server both count 4. The total stays at 100,000
        // cents, the 1.000,00 the login waits for, so no stake was taken.
        assertTrue(host.describe(), host.runUntil(activity -> ui.getFreeSpinsCount() == 4, 10_000));
        assertEquals(4, server.state().player("demo").freeSpins);
        assertEquals(100_000, server.state().player("demo").totalCents());
    }

    @Test
    public void toasterPopupAndBonusMessagesWaitWhileTheGameIsBusy() throws Exception {
        startServers();
        // spinSeconds of 4 keeps the game busy long enough for all three pushes to arrive
        // mid-spin.
        StandInGameCore.Session game = playForRealMoney("{\"game_code\":\"gemheat\", \"spinSeconds\": 4}");
        ComponentProvider platform = nativeGame().getPrimaryComponentProvider();

        game.spin(100);
        // Waits for the platform to see the game busy before pushing, so every message reaches a
        // busy game.
        assertTrue(host.runUntil(activity -> platform.getGameContext().isBusy(), 10_000));
        server.pushToaster("demo", server.playerDialogJson("New: Neon Reels", "gemheat", true));
        server.pushPlayerDialog("demo", server.playerDialogJson("Gem Heat has a new jackpot!", "gemheat", false));
        server.pushBonusDialog("demo", "bonus-busy", "You have received 10 free spins. Accept them?", true, new ArrayList<>());
        List<String> messages = Arrays.asList("New: Neon Reels", "Gem Heat has a new jackpot!", "You have received 10 free spins. Accept them?");
        // A one-element array lets the lambda record a result across polls.
        boolean[] shownWhileBusy = {false};
        assertTrue(host.runUntil(activity -> {
            // Checked on every poll: any poll where the platform reports busy while one of the
            // messages is visible sets the flag.
            shownWhileBusy[0] |= platform.getGameContext().isBusy() && !java.util.Collections.disjoint(host.visibleTexts(), messages);
            // The wait ends when the game's own session is no longer busy.
            return !game.isBusy();
        }, 20_000));
        assertFalse(shownWhileBusy[0]);

        // Once the game is idle the toaster shows, and then either dialog. Only one of the two
        // dialogs is required, since the other may still wait behind it.
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("New: Neon Reels"), 10_000));
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Gem Heat has a new jackpot!")
                || host.visibleTexts().contains("You have received 10 free spins. Accept them?"), 10_000));
    }

    @Test
    public void inItalyThePlayerChoosesTheModeAndBringsMoneyToTheTable() throws Exception {
        startServers("regulation", "it");
        // The fun balance is set before launch, and the Italian mode choice is then expected.
        server.state().player("demo").funBalance = 5.0;
        playForRealMoney("{\"game_code\":\"gemheat\"}");

        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Choose how to play"), 15_000));
        // The server journal records the regulator login for this player and game.
        assertTrue(server.state().journal().toString(), server.state().journal().toString().contains("regulatorLogin demo gemheat"));
        host.tap("Real money");
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Bring money to the game"), 10_000));
        host.tap("Confirm");
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().toString().contains("Money brought to the game"), 10_000));
        long table = server.state().player("demo").tableBalanceCents;
        assertTrue(table > 0);
        // The money brought to the table leaves the total: the total becomes 100,000 minus the
        // table balance, in cents.
        assertEquals(100_000 - table, server.state().player("demo").totalCents());
        host.tap("OK");
        // The game's regulation balance must match the table balance the server holds.
        assertTrue(host.describe(), host.runUntil(activity -> nativeGame().getPrimaryComponentProvider().getRegulation().getBalance() == table, 10_000));

        // The game menu's other mode switches as the mode choice does: bring the bonus.
        host.tap("Menu");
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Play with bonus money"), 10_000));
        host.tap("Play with bonus money");
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Bring bonus to the game"), 10_000));
    }

    @Test
    public void inItalyTheFunBonusIsOnlyForTheServersBonusGames() throws Exception {
        // The fun bonus is limited to another game. This game therefore skips the mode choice and
        // goes straight to bringing money.
        startServers("regulation", "it", "it.funbonus.games", "goldrush");
        server.state().player("demo").funBalance = 5.0;
        playForRealMoney("{\"game_code\":\"gemheat\"}");

        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Bring money to the game"), 15_000));
        assertFalse(host.visibleTexts().contains("Choose how to play"));
    }

    @Test
    public void inSpainTheSessionLimitsGoToTheServerFillThePanelAndWarnNearTheLossLimit() throws Exception {
        startServers("regulation", "es");
        StandInGameCore.Session game = playForRealMoney("{\"game_code\":\"gemheat\"}");
        ComponentProvider platform = nativeGame().getPrimaryComponentProvider();

        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Set your session limits"), 10_000));
        // The limits are needed before any stake: back keeps the dialog.
        host.back();
        // The dialog is still visible after back.
        assertTrue(host.describe(), host.visibleTexts().contains("Set your session limits"));
        host.type("Time limit (minutes)", "60");
        host.type("Loss limit", "1.2");
        host.type("Notice interval (minutes)", "10");
        host.tap("OK");
        assertTrue(host.runUntil(activity -> server.state().journal().toString().contains("sessionLimits demo"), 10_000));
        assertEquals(Integer.valueOf(60), server.state().player("demo").sessionDurationLimit);
        // The typed 1.2 reaches the server as 120, a value in hundredths like the cents elsewhere.
        assertEquals(Long.valueOf(120), server.state().player("demo").sessionLossLimit);
        ViewGroup panel = host.current().findViewById(R.id.regulations_view_stub);
        // The regulations panel counts as filled once its first child is shown.
        assertTrue(host.describe(), host.runUntil(activity -> panel.getChildCount() > 0 && panel.getChildAt(0).isShown(), 10_000));

        game.spin(100);
        // One stake of 100 (€1.00) of a 120 limit brings the player close enough for the warning.
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("You are close to your loss limit."), 10_000));
        host.tap("OK");
        // A further stake of 100 would bring losses to 200, past the limit of 120, so the
        // regulation refuses it.
        assertFalse(platform.getRegulation().canSpin(-100));
        // The refused stake is not counted: the panel's bets stay at one round.
        game.spin(100);
        // Waits the full 3 seconds, expecting the bets never to read €2.00.
        assertFalse(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("€2.00"), 3_000));
        assertTrue(host.describe(), host.visibleTexts().contains("€1.00"));
    }

    @Test
    public void inSpainALoginFromTheMenuOfAGameForFunFillsThePanel() throws Exception {
        startServers("regulation", "es");
        // The lobby is opened without logging in, so the game is launched for fun and the login
        // happens from its menu.
        host.openLobbyInEnglish();
        NativeGameJobsTest.install("gemheat", CORE_CLASS, "{\"game_code\":\"gemheat\"}");
        StandInGameCore.Session game = launchGemHeat();
        NativeGameJobsTest.logInFromTheGameMenu(host);

        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Set your session limits"), 20_000));
        host.type("Time limit (minutes)", "60");
        // A loss limit of 10 keeps the single spin of 100 far from the warning.
        host.type("Loss limit", "10");
        host.type("Notice interval (minutes)", "10");
        host.tap("OK");
        game.spin(100);
        // €1.00 showing after one spin means the panel appeared after the login and counts the
        // stake.
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("€1.00"), 10_000));
    }

    @Test
    public void inPortugalLeavingTheGameShowsTheSessionEndFirst() throws Exception {
        startServers("regulation", "pt", "spin.results", "2");
        StandInGameCore.Session game = playForRealMoney("{\"game_code\":\"gemheat\", \"logoutConfirm\": false}");
        game.spin(100);
        // Waits until the round has ended and the game is idle before leaving.
        assertTrue(host.runUntil(activity -> game.lastRound() != null && !game.isBusy(), 10_000));

        host.back();
        // Waits until host.describe lists a window: the confirmation the Yes tap answers.
        assertTrue(host.describe(), host.runUntil(activity -> host.describe().contains("| window"), 10_000));
        host.tap("Yes");
        // The summary shows one bet of 1,00€ and the wins the server reported for it.
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("The game session has ended. Total bets: 1,00€. Total wins: 2,00€."), 10_000));
        host.tap("OK");
        // OK after the summary brings the user back to the lobby.
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MainActivity, 10_000));
    }

    @Test
    public void inTheCzechLobbyTheGameShowsTheNetLossAndTheCoolDownTimer() throws Exception {
        startServers("regulation", "cz");
        StandInGameCore.Session game = playForRealMoney("{\"game_code\":\"gemheat\"}");
        // Looked up once; the null check sits inside the condition, so a missing view keeps the
        // wait going until it times out.
        TextView coolDown = host.current().findViewById(R.id.cool_down_time);
        // A text starting 00:00:0 means the timer runs and has counted under ten seconds.
        assertTrue(host.describe(), host.runUntil(activity -> coolDown != null && coolDown.isShown()
                && coolDown.getText().toString().startsWith("00:00:0"), 10_000));

        game.spin(100);
        TextView netLoss = host.current().findViewById(R.id.lifetime_netloss);
        // One stake of 100 shows as a net loss of 1,00.
        assertTrue(host.describe(), host.runUntil(activity -> netLoss.isShown() && netLoss.getText().toString().contains("1,00"), 10_000));
    }

    @Test
    public void inDenmarkTheGameShowsTheLoginTimer() throws Exception {
        startServers("regulation", "dk");
        playForRealMoney("{\"game_code\":\"gemheat\"}");
        TextView loginTimer = host.current().findViewById(R.id.tv_login_timer);
        // The timer reads mm:ss, or hh:mm:ss when an hours part is present.
        assertTrue(host.describe(), host.runUntil(activity -> loginTimer.isShown() && loginTimer.getText().toString().matches("\\d\\d:\\d\\d(:\\d\\d)?"), 10_000));
    }

    @Test
    public void theRealityCheckDuringASpinPausesTheGameOnceTheReelsStopThenAsks() throws Exception {
        startServers("regulation", "uk", "player.demo.realitycheck.minutes", "60");
        StandInGameCore.Session game = playForRealMoney("{\"game_code\":\"gemheat\", \"spinSeconds\": 4}");
        ComponentProvider platform = nativeGame().getPrimaryComponentProvider();

        game.spin(100);
        // The reality check is triggered only after the platform sees the game busy, so it lands
        // mid-spin.
        assertTrue(host.runUntil(activity -> platform.getGameContext().isBusy(), 10_000));
        server.triggerRealityCheck("demo");
        boolean[] askedWhileSpinning = {false};
        assertTrue(host.describe(), host.runUntil(activity -> {
            // Set on any poll where the reels are still turning and a PauseGameRequest has already
            // reached the game.
            askedWhileSpinning[0] |= game.reelsTurning() && game.received().toString().contains("PauseGameRequest");
            return host.visibleTexts().contains("Continue playing");
        }, 20_000));
        assertFalse(askedWhileSpinning[0]);
        // The pause itself must have reached the game, just not while the reels turned.
        assertTrue(game.received().toString().contains("\"paused\":true"));

        host.tap("Continue playing");
        assertTrue(host.runUntil(activity -> game.received().toString().contains("\"paused\":false"), 10_000));
        // After the player continues, the server journal is expected to record a reset.
        LobbyHost.waitFor(() -> server.state().journal().toString().contains("reset"));
    }

    @Test
    public void backAsksTheGameToCloseItsSceneOrToConfirmTheLogoutAndLeavesTheGame() throws Exception {
        startServers();
        // The menu config renames the paytable entry to Pays, the text tapped next.
        StandInGameCore.Session game = playForRealMoney("{\"game_code\":\"gemheat\", \"menuButtonsConfig\": {\"paytableCaption\": \"Pays\"}}");
        host.tap("Menu");
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Pays"), 10_000));
        host.tap("Pays");
        // The game has switched to its paytable scene and the menu has closed.
        assertTrue(host.runUntil(activity -> game.scene().equals("paytable") && !host.visibleTexts().contains("Pays"), 10_000));

        pressBack();
        // The platform asks the game and closes it in the same step: the game's GL thread gets the
        // request while the screen is still there.
        waitWithoutTheMainThread(() -> game.received().toString().contains("\"IBackButtonRequest\", \"sceneName\":\"paytable\""));
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MainActivity, 10_000));

        // The second launch opens on the game's main scene, where back asks the game to confirm
        // the logout instead.
        StandInGameCore.Session again = launchGemHeat();
        pressBack();
        waitWithoutTheMainThread(() -> again.received().toString().contains("LogoutConfirmRequest"));
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MainActivity, 10_000));
    }

    // ---- the user's way to a game ----

    /**
     * Opens the lobby, logs demo in, installs the stand-in game with this config and launches it
     * from its tile; gives the game once it has loaded.
     */
    private StandInGameCore.Session playForRealMoney(String config) throws Exception {
        host.openLobbyInEnglish();
        host.current().findViewById(R.id.header_login_button).performClick();
        assertTrue(host.runUntil(activity -> host.describe().contains("LoginFragment"), 10_000));
        ((EditText) host.current().findViewById(R.id.username_field)).setText("demo");
        ((EditText) host.current().findViewById(R.id.password_field)).setText("demo123");
        host.current().findViewById(R.id.login_btn).performClick();
        // Waits for the lobby showing a balance of 1.000,00, which proves the login went through.
        assertTrue(host.runUntil(activity -> activity instanceof MainActivity && host.visibleTexts().toString().contains("1.000,00"), 20_000));
        // The gateway's times have whole seconds: a game opened within the login's own second would
        // find a login time offset of 0, which shows no login timer.
        host.runUntil(activity -> false, 1_000);
        // The game is installed after the login, with the config given by the test.
        NativeGameJobsTest.install("gemheat", CORE_CLASS, config);
        return launchGemHeat();
    }

    private StandInGameCore.Session launchGemHeat() throws Exception {
        // The session from before the launch is kept so the wait below can tell a fresh session
        // from it.
        StandInGameCore.Session before = StandInGameCore.current();
        // the lobby's window is laid out again once it shows
        assertTrue(host.runUntil(activity -> NativeGameJobsTest.findTile(activity.getWindow().getDecorView(), "Gem Heat") != null, 10_000));
        // The tile is looked up again on the current window after the wait has found it.
        View tile = NativeGameJobsTest.findTile(host.current().getWindow().getDecorView(), "Gem Heat");
        // A down and up touch at (1, 1) inside the tile's button goes through the touch path, as a
        // finger does.
        touch(tile.findViewById(R.id.ripple_effect_button), 1, 1);
        // All four must hold: the games activity is in front, a NativeGameFragment is listed, the
        // session is new, and it is bound to the Core2GameFragment.
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MultipleGamesActivity
                && host.describe().contains(NativeGameFragment.class.getSimpleName())
                && StandInGameCore.current() != before
                && StandInGameCore.current().client() == nativeGame().getChildFragmentManager().findFragmentByTag("Core2GameFragment"), 20_000));
        StandInGameCore.Session game = StandInGameCore.current();
        // Returns the session only once it has loaded.
        assertTrue(host.runUntil(activity -> game.isLoaded(), 20_000));
        return game;
    }

    /**
     * The user's back key on the game's screen.
     */
    private void pressBack() {
        View window = host.current().getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time, and the up comes 50 ms later, as a short key press.
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        window.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /**
     * Waits for the game's own thread while the main thread stands still, so the screen the game
     * draws on stays as it is meanwhile.
     */
    private static void waitWithoutTheMainThread(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds with a "timed out" failure.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeps on the test thread without running the main looper, so nothing on the main
            // thread moves meanwhile.
            Thread.sleep(10);
        }
    }

    /**
     * Returns the first NativeGameFragment of the current activity. Without one it fails, with the
     * screen's description as the message.
     */
    private NativeGameFragment nativeGame() {
        for (Fragment fragment : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NativeGameFragment) {
                return (NativeGameFragment) fragment;
            }
        }
        throw new AssertionError(host.describe());
    }

    /**
     * The coordinates are in the view's own space; down and up are 50 ms apart, like a tap.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
