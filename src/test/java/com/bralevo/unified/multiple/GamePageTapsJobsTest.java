/*
 * Drives the lobby as a player logged in under the "it" regulation: it opens Dragon Peak and
 * returns to the lobby, then opens Neon Reels, whose Autoplay control leads to the wheel where
 * Dragon Peak is offered. Opening it from there adds a second game beside the first, which the
 * test checks by the small width of the second slot and a count of two open games. A tap on the
 * small game must then swap the slot widths. LobbyHost gives all screen access, and play() waits
 * for the logged-in lobby before each tile tap.
 */
package com.bralevo.unified.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.bralevo.unified.LobbyHost;
import com.bralevo.unified.MainActivity;
import com.bralevo.unified.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

import standin.StandInServer;

/**
 * The games wheel from the start path: a player of the "it" regulation taps the controls of the
 * game page (standin.GamePage), as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePageTapsJobsTest {

    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    @After
    public void stop() {
        host.close();
        // The server is set only inside the test, so a failure before startServers leaves it null
        // here.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void thePagesAutoplayOpensTheWheelWhoseGameOpensSmallAndSwapsIn() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("regulation", "it");
        server = LobbyHost.startServers(settings);
        host.openLobbyInEnglish();
        // runUntil repeats each action until act reports success or ten seconds pass, so a field
        // that is not yet shown is simply tried again.
        for (String action : new String[]{"Log in", "User name=demo", "Password=demo123", "Log in"}) {
            assertTrue(host.describe(), host.runUntil(activity -> host.act(action), 10_000));
        }
        // a game played before is on the wheel; the page's lobby link leaves it
        play("Dragon Peak", "dragonpeak");
        assertTrue(host.act("Lobby"));
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MainActivity && host.visibleTexts().contains("Neon Reels"), 15_000));
        host.waitForTheNextStart();
        play("Neon Reels", "neonreels");

        assertTrue(host.act("Autoplay"));
        // The tap is retried inside runUntil so that it can wait for the wheel to show Dragon
        // Peak.
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Dragon Peak") && host.act("Dragon Peak"), 10_000));
        assertTrue(host.describe(), host.runUntil(activity -> host.describe().contains("page [dragonpeak"), 20_000));
        View first = host.current().findViewById(R.id.first_layout);
        View second = host.current().findViewById(R.id.second_layout);
        int small = host.current().getResources().getDimensionPixelSize(R.dimen.multiple_games_small_fragment_width);
        // The second slot holds the game opened from the wheel, at exactly the pixel width the
        // dimension resolves to.
        assertEquals(small, second.getLayoutParams().width);
        assertEquals(2, ((MultipleGamesActivity) host.current()).getNumberOfOpenedGames());

        // a tap on the small game swaps the two
        assertTrue(host.act("dragonpeak"));
        // The views found before the tap are reused, so the swap shows up as second_layout turning
        // MATCH_PARENT while first_layout takes the small width.
        assertTrue(host.describe(), host.runUntil(activity -> second.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT, 5_000));
        assertEquals(small, first.getLayoutParams().width);
    }

    private void play(String tile, String page) throws InterruptedException {
        // A lobby that shows Deposit and no LoginFragment is taken as the logged-in lobby, ready
        // for a tile tap.
        assertTrue(host.describe(), host.runUntil(activity -> !host.describe().contains("LoginFragment") && host.visibleTexts().contains("Deposit"), 10_000));
        assertTrue(host.describe(), host.tapBelow(tile, 10_000));
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MultipleGamesActivity
                && host.describe().contains("page [" + page), 20_000));
    }
}
