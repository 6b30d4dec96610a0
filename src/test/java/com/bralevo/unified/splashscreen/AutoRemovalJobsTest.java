package com.bralevo.unified.splashscreen;

import static org.junit.Assert.assertTrue;

import com.bralevo.game.GameLayer;
import com.bralevo.game.download.GameState;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.LobbyHost;
import com.bralevo.unified.MainActivity;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.language.LanguageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import standin.StandInServer;

/**
 * Automatic game management at the splash: with more native games installed than the five last
 * played, the ones not played for the period (setting autoremoval.weeks) are offered for removal.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoRemovalJobsTest {

    private StandInServer server;
    private LobbyHost host;
    private MiddleLayer middleLayer;

    @Before
    public void start() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("autoremoval.weeks", "0");
        server = LobbyHost.startServers(settings);
        host = new LobbyHost();
        middleLayer = ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
    }

    /**
     * The games' download states outlive the app in this process: the games go.
     */
    @After
    public void stop() throws Exception {
        try {
            host.close();
            GameLayer gameLayer = middleLayer.getGameLayer();
            for (GameInfo game : middleLayer.getGamesRepository().getGames()) {
                if (game.getEngineType() == 2 && gameLayer.getGameState(game) != GameState.Non) {
                    gameLayer.removeGame(game);
                }
            }
            LobbyHost.waitFor(() -> middleLayer.getGamesRepository().getGames().stream()
                    .allMatch(game -> game.getEngineType() != 2 || gameLayer.getGameState(game) == GameState.Non));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theSplashOffersTheGameInstalledFirstForRemovalAndRemovesIt() throws Exception {
        LobbyHost.await(middleLayer.loadInitialConfigs(false));
        GameLayer gameLayer = middleLayer.getGameLayer();
        // five downloads and the built-in game: six native games
        for (String id : new String[]{"cherrybells", "wildwolf", "pharaohgold", "rubysevens", "lotusspins"}) {
            LobbyGameInfo game = middleLayer.getGamesRepository().getLobbyGame(id);
            gameLayer.downloadGame(game, false);
            LobbyHost.waitFor(() -> gameLayer.getGameState(game) == GameState.Installed);
        }

        // the splash lists the installed games before it unpacks the built-in one: as on a later start,
        // the built-in game is unpacked already
        LobbyHost.await(gameLayer.unpackPreDownloadedGames());
        host.launch();
        assertTrue(host.runUntil(activity -> activity instanceof LanguageSelectorActivity, 30_000));
        host.tap("English");
        host.tap("OK");
        assertTrue(host.describe(), host.runUntil(activity -> host.describe().contains("Free up space"), 30_000));
        assertTrue(host.describe(), host.describe().contains("Cherry Bells") && !host.describe().contains("Wild Wolf"));

        host.tap("Remove");
        LobbyGameInfo cherryBells = middleLayer.getGamesRepository().getLobbyGame("cherrybells");
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MainActivity
                && gameLayer.getGameState(cherryBells) == GameState.Non, 30_000));
        assertTrue(gameLayer.getGameState(middleLayer.getGamesRepository().getLobbyGame("wildwolf")) == GameState.Installed);
    }
}
