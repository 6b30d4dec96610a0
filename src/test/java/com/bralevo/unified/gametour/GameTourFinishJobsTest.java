package com.bralevo.unified.gametour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.LobbyHost;
import com.bralevo.unified.MainActivity;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.game.GameTour;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.multiple.MultipleGamesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * The end of the layout's game tour: leaving a game of the tour ends it, and leaving its last game
 * opens the tour's finish screen, whose OK opens the lobby.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTourFinishJobsTest {

    private StandInServer server;
    private MiddleLayer middleLayer;

    @Before
    public void start() throws Exception {
        server = LobbyHost.startServers();
        middleLayer = ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
        LobbyHost.await(middleLayer.loadInitialConfigs(false));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void leavingTheToursLastGameOpensItsFinishScreenWhoseOkOpensTheLobby() throws Exception {
        // the games screen the tour's games run in
        Activity games = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity screen = shadowOf(games);
        GameTourModel tour = middleLayer.getLobbyRepository().getGameTourConfig().getGameTour("web_slots_tour");
        GameTour gameTour = middleLayer.getGameTour();

        // left at its first game, the tour just ends
        gameTour.startGameTour(games, tour);
        gameTour.onResume(games);
        LobbyHost.waitFor(() -> screen.getNextStartedActivityForResult() != null);
        gameTour.onGameExit(false);
        assertFalse(gameTour.isInGameTour());
        assertNull(screen.getNextStartedActivityForResult());

        gameTour.startGameTour(games, tour);
        for (int i = 1; i < tour.getGames().size(); i++) {
            // a game starts at most every three seconds
            long end = System.currentTimeMillis() + 3_100;
            LobbyHost.waitFor(() -> System.currentTimeMillis() > end);
            gameTour.switchToNextGame();
        }
        assertFalse(gameTour.nextGameIsAvailable());
        gameTour.onGameExit(false);

        ShadowActivity.IntentForResult finish = null;
        StringBuilder started = new StringBuilder();
        for (ShadowActivity.IntentForResult next; (next = screen.getNextStartedActivityForResult()) != null; ) {
            started.append(next.intent.getComponent().getShortClassName()).append(' ');
            finish = next.intent.getComponent().getClassName().equals(GameTourFinishActivity.class.getName()) ? next : finish;
        }
        assertNotNull(started.toString(), finish);
        assertEquals(MultipleGamesActivity.GAME_TOUR_FINISH_REQUEST_CODE, finish.requestCode);
        assertFalse(gameTour.isInGameTour());

        GameTourFinishActivity finishScreen = Robolectric.buildActivity(GameTourFinishActivity.class, finish.intent).setup().get();
        finishScreen.findViewById(R.id.ok_btn).performClick();
        assertTrue(finishScreen.isFinishing());
        Intent main = shadowOf(finishScreen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
