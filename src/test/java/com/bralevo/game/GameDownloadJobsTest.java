/*
 * Drives native game downloads through GameLayer on Robolectric, with a StandInServer as the
 * games' source. Each test asks for a download, pause, cancel or update and then polls with
 * LobbyHost.waitFor until the expected GameState or progress shows up. Failures are collected from
 * the game download errors observable. Free disk space is faked with ShadowStatFs and the network
 * type with the ConnectivityManager shadow, and tests change both to trigger each refusal. The
 * teardown resets the Wi-Fi-only setting and the game limit and removes every native game, because
 * these outlive a test in this process.
 */
package com.bralevo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bralevo.game.download.GameDownloadInfoProvider;
import com.bralevo.game.download.GameState;
import com.bralevo.gameplatform.dynamicload.ModulesProvider;
import com.bralevo.nativeclient.utils.DexClassLoaderProvider;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.LobbyHost;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/**
 * Native games from the stand-in's games CDN: pause, cancel, update, the download checks, the
 * built-in game and the cleanup of games left over (download and removal: GamePackagesJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadJobsTest {

    /**
     * The Robolectric application; start casts it to LobbyApplication to reach the middle layer.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private MiddleLayer middleLayer;
    private GameLayer gameLayer;

    @Before
    public void start() throws Exception {
        // HttpURLConnection uses the http.agent system property as its default User-Agent, so the
        // app's requests carry this value.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        Properties settings = new Properties();
        // slow enough to pause a download on its way
        settings.setProperty("games.speed.kb", "256");
        // Passed as settings to the server, which is stopped in the teardown's finally block.
        server = StandInServer.start(settings);
        middleLayer = ((LobbyApplication) app).getMiddleLayer();
        // Blocks until the initial config load completes, before the game layer and the games
        // repository are read.
        LobbyHost.await(middleLayer.loadInitialConfigs(false));
        gameLayer = middleLayer.getGameLayer();
        // a device with 2 GB of 4 GB free
        ShadowStatFs.registerStats(app.getFilesDir(), 1_000_000, 500_000, 500_000);
        // Bound last, once configs and disk space are in place.
        LobbyHost.bindDownloadService(app);
    }

    /**
     * The games' download states and the settings outlive the app in this process: the games go
     * and the settings are put back.
     */
    @After
    public void stop() throws Exception {
        // The finally block stops the server even when a cleanup wait times out.
        try {
            middleLayer.getGameManagement().setWifiOnly(false);
            middleLayer.getSettings().setGameLimit(-1);
            // Both settings are written and then polled, because their new values show up only
            // later.
            LobbyHost.waitFor(() -> middleLayer.getSettings().getGameLimit() == -1 && !middleLayer.getGameManagement().onWifiOnly());
            for (GameInfo game : nativeGames()) {
                // Only games with some download state are removed; a game in Non is skipped.
                if (gameLayer.getGameState(game) != GameState.Non) {
                    gameLayer.removeGame(game);
                }
            }
            // Removal completes later, so this waits until every native game is back in Non and
            // the next test starts with none.
            LobbyHost.waitFor(() -> nativeGames().stream().allMatch(game -> gameLayer.getGameState(game) == GameState.Non));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDownloadPausesResumesAndCancels() throws Exception {
        LobbyGameInfo game = middleLayer.getGamesRepository().getLobbyGame("goldrush");
        gameLayer.downloadGame(game, false);
        // Waiting for progress above 0 makes the pause land partway through the slowed download.
        LobbyHost.waitFor(() -> gameLayer.getGameDownloadingProgress(game) > 0);

        gameLayer.pauseDownload(game);
        LobbyHost.waitFor(() -> gameLayer.getGameState(game) == GameState.Paused);
        int paused = gameLayer.getGameDownloadingProgress(game);
        // Calling downloadGame again on a paused game resumes it, and it is expected to reach
        // Installed.
        gameLayer.downloadGame(game, false);
        LobbyHost.waitFor(() -> gameLayer.getGameState(game) == GameState.Installed);
        // The progress read while paused lies strictly between 0 and 100, showing the pause came
        // midway.
        assertTrue(paused > 0 && paused < 100);

        LobbyGameInfo other = middleLayer.getGamesRepository().getLobbyGame("gemheat");
        gameLayer.downloadGame(other, false);
        LobbyHost.waitFor(() -> gameLayer.getGameState(other) == GameState.Downloading);
        // Cancelling while Downloading is expected to bring the state back to Non, not Paused.
        gameLayer.cancelDownload(other);
        LobbyHost.waitFor(() -> gameLayer.getGameState(other) == GameState.Non);
    }

    @Test
    public void aNewVersionInTheVersionsConfigUpdatesAnInstalledGame() throws Exception {
        LobbyGameInfo game = middleLayer.getGamesRepository().getLobbyGame("gemheat");
        gameLayer.downloadGame(game, false);
        LobbyHost.waitFor(() -> gameLayer.getGameState(game) == GameState.Installed);

        // After the server publishes version 1.0.1 and the config is reloaded, the installed game
        // is expected in CheckingUpdate.
        server.setGameVersion(2, "1.0.1");
        LobbyHost.await(middleLayer.reloadConfig());
        assertEquals(GameState.CheckingUpdate, gameLayer.getGameState(game));

        gameLayer.updateGame(game, false);
        LobbyHost.waitFor(() -> gameLayer.getGameState(game) == GameState.Installed
                && "1.0.1".equals(GameDownloadInfoProvider.get().getGameDownloadInfo("gemheat").getGameVersion()));
        // Besides the stored version info, the unpacked module's assets/config.json on disk must
        // carry the new version string.
        File config = new File(ModulesProvider.getModuleById(app, "gemheat").getModuleDir(), "assets/config.json");
        assertTrue(new String(java.nio.file.Files.readAllBytes(config.toPath())).contains("1.0.1"));
    }

    @Test
    public void anUpdateTheUserAllowsOverMobileDataInstallsTheNewVersion() throws Exception {
        // A CopyOnWriteArrayList lets the observable's callbacks append while the test thread
        // polls and reads the list.
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        gameLayer.getGameDownloadErrorsObservable().subscribe(errors::add);
        LobbyGameInfo game = middleLayer.getGamesRepository().getLobbyGame("gemheat");
        gameLayer.downloadGame(game, false);
        LobbyHost.waitFor(() -> gameLayer.getGameState(game) == GameState.Installed);
        server.setGameVersion(2, "1.0.1");
        LobbyHost.await(middleLayer.reloadConfig());

        // Wi-Fi only is on and the active network is reported as mobile: the conditions under
        // which a plain download fails with OnlyWifiException in the next test.
        middleLayer.getGameManagement().setWifiOnly(true);
        LobbyHost.waitFor(() -> middleLayer.getGameManagement().onWifiOnly());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // as the download error alert's button does (BaseActivity.onAlertButtonClicked)
        gameLayer.updateGame(game, true);
        // Stops waiting at the first error as well as at the finished update, so a refused update
        // ends the wait early instead of timing out.
        LobbyHost.waitFor(() -> !errors.isEmpty() || gameLayer.getGameState(game) == GameState.Installed
                && "1.0.1".equals(GameDownloadInfoProvider.get().getGameDownloadInfo("gemheat").getGameVersion()));
        // Comparing the printed list with "[]" puts any errors into the failure message.
        assertEquals("[]", errors.toString());
    }

    @Test
    public void theWifiOnlySettingFreeSpaceAndTheGameLimitStopADownload() throws Exception {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        gameLayer.getGameDownloadErrorsObservable().subscribe(errors::add);
        LobbyGameInfo game = middleLayer.getGamesRepository().getLobbyGame("gemheat");

        middleLayer.getGameManagement().setWifiOnly(true);
        LobbyHost.waitFor(() -> middleLayer.getGameManagement().onWifiOnly());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        gameLayer.downloadGame(game, false);
        // Errors arrive in the order of the attempts, so indexes 0, 1 and 2 belong to the Wi-Fi,
        // space and limit checks.
        LobbyHost.waitFor(() -> !errors.isEmpty());
        assertTrue(errors.get(0) instanceof GameLayer.OnlyWifiException);
        middleLayer.getGameManagement().setWifiOnly(false);
        // Wi-Fi only is switched off before the next attempt, so only the space check can fail it.
        LobbyHost.waitFor(() -> !middleLayer.getGameManagement().onWifiOnly());

        // 1,000 free blocks out of 1,000,000 leave far too little room, so the second attempt
        // fails with NotEnoughSpaceException. The next line restores the free space.
        ShadowStatFs.registerStats(app.getFilesDir(), 1_000_000, 1_000, 1_000);
        gameLayer.downloadGame(game, false);
        LobbyHost.waitFor(() -> errors.size() > 1);
        assertTrue(errors.get(1) instanceof GameLayer.NotEnoughSpaceException);
        ShadowStatFs.registerStats(app.getFilesDir(), 1_000_000, 500_000, 500_000);

        gameLayer.downloadGame(game, false);
        LobbyHost.waitFor(() -> gameLayer.getGameState(game) == GameState.Installed);
        // With one game already installed, a limit of 1 makes the next download fail with
        // GameLimitReachedException.
        middleLayer.getGameManagement().setGameLimit(1);
        LobbyHost.waitFor(() -> middleLayer.getGameManagement().getGameLimit() == 1);
        gameLayer.downloadGame(middleLayer.getGamesRepository().getLobbyGame("goldrush"), false);
        LobbyHost.waitFor(() -> errors.size() > 2);
        assertTrue(errors.get(2) instanceof GameLayer.GameLimitReachedException);
    }

    @Test
    public void aDownloadedGamesCodeFileIsLoadedThroughTheDexLoader() throws Exception {
        LobbyGameInfo game = middleLayer.getGamesRepository().getLobbyGame("cherrybells");
        gameLayer.downloadGame(game, false);
        LobbyHost.waitFor(() -> gameLayer.getGameState(game) == GameState.Installed);
        File codeFile = ModulesProvider.getModuleById(app, "cherrybells").getModuleCodeFile();
        // The installed module's code file must be a real file before it is loaded.
        assertTrue(codeFile.isFile());

        // as the games platform does before it starts a native game
        ModulesProvider.loadModule("cherrybells", app);
        // After loadModule, the shared loader is expected to be a DexClassLoader whose text names
        // the code file's path. Its text is also the failure message.
        ClassLoader loader = DexClassLoaderProvider.getInstance().getDexClassLoader();
        assertTrue(loader.toString(), loader instanceof dalvik.system.DexClassLoader && loader.toString().contains(codeFile.getPath()));
    }

    @Test
    public void theBuiltInGameIsUnpackedAndGamesLeftOverAreRemoved() throws Exception {
        // Unpacks the games shipped with the app and blocks until done.
        LobbyHost.await(gameLayer.unpackPreDownloadedGames());
        LobbyGameInfo builtIn = middleLayer.getGamesRepository().getLobbyGame("luckyfruits");
        assertEquals(GameState.Installed, gameLayer.getGameState(builtIn));
        assertTrue(new File(ModulesProvider.getModuleById(app, "luckyfruits").getModuleDir(), "assets/config.json").isFile());

        // Builds a module directory by hand for another game id. removeUnnecessaryGames is
        // expected to delete it and leave the built-in game's directory in place.
        File leftOver = ModulesProvider.getModuleById(app, "oldgame").getModuleDir();
        // mkdirs returns true only when it created the folders, so a directory left over from an
        // earlier run fails here.
        assertTrue(new File(leftOver, "assets").mkdirs());
        gameLayer.removeUnnecessaryGames();
        LobbyHost.waitFor(() -> !leftOver.exists());
        assertTrue(ModulesProvider.getModuleById(app, "luckyfruits").getModuleDir().exists());
    }

    /**
     * Collects the repository's games whose engine type is 2; these are the games the teardown
     * removes.
     */
    private List<GameInfo> nativeGames() {
        List<GameInfo> games = new java.util.ArrayList<>();
        for (GameInfo game : middleLayer.getGamesRepository().getGames()) {
            if (game.getEngineType() == 2) {
                games.add(game);
            }
        }
        return games;
    }
}
