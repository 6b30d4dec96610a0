package com.bralevo.unified.gametour;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bralevo.game.GameLayer;
import com.bralevo.game.download.GameState;
import com.bralevo.gameplatform.NativeGameFragment;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.LobbyHost;
import com.bralevo.unified.MainActivity;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import standin.StandInServer;
import standin.game.StandInGameCore;

/**
 * The lobby's tour of native games (setting tour=native_slots_tour) as a user plays it: its first
 * game downloaded from details, the tour started from its screen, leaving it at its first game
 * (it just ends), the game menu's next game, and leaving the last game on the finish screen, whose
 * OK opens the lobby.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeGameTourJobsTest {

    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    @Before
    public void start() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("tour", "native_slots_tour");
        server = LobbyHost.startServers(settings);
    }

    /**
     * The downloaded game goes, as its download state outlives the app in this process.
     */
    @After
    public void stop() throws Exception {
        try {
            host.close();
            MiddleLayer middleLayer = ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
            GameLayer gameLayer = middleLayer.getGameLayer();
            LobbyGameInfo gemHeat = middleLayer.getGamesRepository().getLobbyGame("gemheat");
            if (gemHeat != null && gameLayer.getGameState(gemHeat) != GameState.Non) {
                gameLayer.removeGame(gemHeat);
                LobbyHost.waitFor(() -> gameLayer.getGameState(gemHeat) == GameState.Non);
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void theToursNextGameAndLeavingItsLastGameOpenTheFinishScreen() throws Exception {
        host.openLobbyInEnglish();
        assertTrue(host.describe(), host.tapBelow("Gem Heat", 10_000));
        tapSettled("Download");
        // the download's message at the bottom goes before the user leaves
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Play for real")
                && !host.visibleTexts().contains("Gem Heat is ready to play."), 30_000));
        host.back();
        // left at its first game, the tour just ends: the lobby, where no finish screen comes
        startTour();
        tapSettled("Menu");
        tapSettled("Home");
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MainActivity
                && !((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer().getGameTour().isInGameTour(), 10_000));

        startTour();
        StandInGameCore.Session first = StandInGameCore.current();
        // a game starts at most every three seconds
        long end = System.currentTimeMillis() + 3_100;
        host.runUntil(activity -> System.currentTimeMillis() > end, 5_000);

        tapSettled("Menu");
        tapSettled("Next game");
        assertTrue(host.describe(), host.runUntil(activity -> "luckyfruits".equals(runningGame())
                && StandInGameCore.current() != first && StandInGameCore.current().isLoaded(), 30_000));
        tapSettled("Menu");
        assertTrue(host.describe(), !host.visibleTexts().contains("Next game"));
        tapSettled("Home");

        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof GameTourFinishActivity, 10_000));
        tapSettled("OK");
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MainActivity, 10_000));
    }

    /**
     * Starts the tour from the lobby (the user scrolls down to it) and waits until its first game
     * has loaded.
     */
    private void startTour() throws Exception {
        StandInGameCore.Session before = StandInGameCore.current();
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MainActivity && host.visibleTexts().contains("Promotions"), 20_000));
        assertTrue(host.describe(), host.tapBelow("Game tour", 20_000));
        tapSettled("Start tour");
        assertTrue(host.describe(), host.runUntil(activity -> "gemheat".equals(runningGame())
                && StandInGameCore.current() != before && StandInGameCore.current().isLoaded(), 30_000));
    }

    /**
     * Taps the text once the screen shows it and has stood still for 1.5 seconds, as a user does.
     */
    private void tapSettled(String text) throws Exception {
        String[] shown = {null};
        long[] since = {0};
        assertTrue(host.describe(), host.runUntil(activity -> {
            String screen = host.describe();
            if (!screen.equals(shown[0])) {
                shown[0] = screen;
                since[0] = System.currentTimeMillis();
            }
            return host.visibleTexts().contains(text) && System.currentTimeMillis() - since[0] > 1_500;
        }, 30_000));
        assertTrue(host.tap(text));
    }

    /**
     * The code of the native game on screen, if one is.
     */
    private String runningGame() {
        if (host.current() instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof NativeGameFragment && fragment.isResumed() && fragment.getArguments() != null) {
                    return fragment.getArguments().getString("gameID");
                }
            }
        }
        return null;
    }
}
