package com.bralevo.unified;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.unified.multiple.MultipleGamesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The games area of the lobby as a user reaches it: the game tour of the layout.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesLobbyJobsTest {

    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    @Before
    public void start() throws Exception {
        server = LobbyHost.startServers();
    }

    @After
    public void stop() {
        host.close();
        server.stop();
    }

    @Test
    public void theLobbyListsTheGameTourWhichStartsItsFirstGame() throws Exception {
        host.openLobbyInEnglish();
        // the user scrolls the lobby down to the tour
        assertTrue(host.describe(), host.runUntil(activity -> {
            lobbyList(activity.getWindow().getDecorView()).scrollBy(0, 200);
            return host.visibleTexts().contains("Game tour");
        }, 20_000));

        host.tap("Game tour");
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Start tour"), 10_000));
        host.tap("Start tour");
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MultipleGamesActivity
                && "neonreels".equals(activity.getIntent().getStringExtra(MultipleGamesActivity.GAME_ID)), 30_000));
    }

    private static RecyclerView lobbyList(View view) {
        if (view instanceof RecyclerView && view.getId() != View.NO_ID && view.getHeight() > 300) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = lobbyList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
