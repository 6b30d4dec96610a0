package com.bralevo.gameplatform;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bralevo.unified.LobbyHost;
import com.bralevo.unified.MainActivity;
import com.bralevo.unified.R;
import com.bralevo.unified.multiple.MultipleGamesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

import standin.StandInServer;
import standin.game.StandInGameCore;

/**
 * A logged-in player's native game when the gateway says it takes no more connections: the app
 * connects anew, logs in again (casino, then UMS), closes the game and opens it again. Offline and
 * online in the game take the same reconnect path from the connectivity broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class InGameReconnectionJobsTest {

    private static final String CANNOT_CONNECT = "Cannot connect to the server. Please try again.";

    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    /**
     * The phone goes offline before the servers stop, so the app does not reconnect to the next
     * test's.
     */
    @After
    public void stop() {
        host.close();
        try {
            host.setOnline(false);
        } catch (RuntimeException gameScreen) {
            System.out.println("after the test: " + gameScreen);
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    @Test
    public void noMoreConnectionsFromTheGatewayLogsInAgainOnANewConnectionAndReopensTheGame() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("nomoreconnections.seconds", "3");
        server = LobbyHost.startServers(settings);
        StandInGameCore.Session game = playForRealMoney();
        // the game opens again only after the app's repeat-start block (3 s of the game layer's
        // clock, which moves 50 ms a host step; 2 s of the platform's wall clock, which the 3 s
        // before the gateway's notice cover)
        host.waitSeconds(3);
        long login = server.state().player("demo").lastLogin;

        assertTrue(host.runUntil(activity -> server.state().journal().toString().contains("noMoreConnections demo"), 10_000));
        reconnectsAndReopens(game, login);
    }

    /**
     * The UMS login on the new connection is the player's latest login; the forced reconnect ends
     * without the failure dialog, and the game is a new one.
     */
    private void reconnectsAndReopens(StandInGameCore.Session game, long login) throws Exception {
        boolean[] failed = {false};
        assertTrue(host.describe(), host.runUntil(activity -> {
            failed[0] |= host.visibleTexts().contains(CANNOT_CONNECT);
            StandInGameCore.Session now = StandInGameCore.current();
            return activity instanceof MultipleGamesActivity && now != game && now.isLoaded()
                    && server.state().player("demo").lastLogin > login && !host.visibleTexts().contains("No internet connection.");
        }, 30_000));
        assertFalse(failed[0]);
        assertTrue(server.ogw().connections().stream().anyMatch(conn -> "demo".equals(conn.username()) && conn.isCasinoLoggedIn()));
    }

    /**
     * Opens the lobby, logs demo in, installs the stand-in game and launches it from its tile;
     * gives the game once it has loaded.
     */
    private StandInGameCore.Session playForRealMoney() throws Exception {
        host.openLobbyInEnglish();
        host.current().findViewById(R.id.header_login_button).performClick();
        assertTrue(host.runUntil(activity -> host.describe().contains("LoginFragment"), 10_000));
        ((EditText) host.current().findViewById(R.id.username_field)).setText("demo");
        ((EditText) host.current().findViewById(R.id.password_field)).setText("demo123");
        host.current().findViewById(R.id.login_btn).performClick();
        assertTrue(host.runUntil(activity -> activity instanceof MainActivity && host.visibleTexts().toString().contains("1.000,00"), 20_000));
        NativeGameJobsTest.install("gemheat", StandInGameCore.class.getName(), "{\"game_code\":\"gemheat\"}");
        StandInGameCore.Session before = StandInGameCore.current();
        View tile = NativeGameJobsTest.findTile(host.current().getWindow().getDecorView(), "Gem Heat");
        assertNotNull(tile);
        View button = tile.findViewById(R.id.ripple_effect_button);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MultipleGamesActivity
                && StandInGameCore.current() != before && StandInGameCore.current().isLoaded(), 30_000));
        return StandInGameCore.current();
    }
}
