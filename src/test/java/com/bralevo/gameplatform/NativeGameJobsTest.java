/*
 * Drives the lobby app under Robolectric through native game launches: each test gets fresh
 * servers, opens the lobby in English, writes a game package into its module folder with install,
 * then touches the game's tile and waits on the host until the games screen holds a
 * NativeGameFragment bound to a new session. Tests then act as a user through host taps, typed
 * text and touch events on the game view. They check the session's messages, the server's state
 * and journal, and the visible texts. The helpers install, findTile and logInFromTheGameMenu are
 * package-level static so other tests can reuse them, and install and the launch helpers need the
 * lobby to be open first.
 */
package com.bralevo.gameplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevo.game.GameWrapperFactory;
import com.bralevo.game.download.GameDownloadInfo;
import com.bralevo.game.download.GamePackageManager;
import com.bralevo.game.download.GameState;
import com.bralevo.gameplatform.dynamicload.AssetsModel;
import com.bralevo.gameplatform.dynamicload.ModulesProvider;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.GameLockScreen;
import com.bralevo.ngm.uicore.project.Project;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.LobbyHost;
import com.bralevo.unified.R;
import com.bralevo.unified.MainActivity;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.language.LanguageSelectorActivity;
import com.bralevo.unified.multiple.MultipleGamesActivity;
import com.bralevo.unified.view.GameItemView;
import com.bralevo.unified.view.ProgressView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.GameErrors;
import standin.StandInServer;
import standin.game.StandInGameCore;

/**
 * Native games, launched by the user from the lobby after their package is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeGameJobsTest {

    /**
     * Core class named in the package's assets file; the session it runs is read back through
     * StandInGameCore.current().
     */
    private static final String CORE_CLASS = StandInGameCore.class.getName();
    /**
     * The messenger test expects SENSOR_PORTRAIT from the portrait orientation here, and the menu
     * test expects the paytableCaption "Pays" among the menu entries.
     */
    private static final String GAME_CONFIG = "{\"game_code\":\"gemheat\", \"fsbActive\": true, \"orientation\": \"portrait\","
            + " \"menuButtonsConfig\": {\"showSettings\": true, \"showHelp\": true, \"paytableCaption\": \"Pays\"}}";

    /**
     * Set in start and stopped in stop, so each test works against its own servers.
     */
    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    @Before
    public void start() throws Exception {
        // Each test starts its own servers, so the checks on balances and journal entries see only
        // that test's actions.
        server = LobbyHost.startServers();
    }

    @After
    public void stop() {
        host.close();
        server.stop();
    }

    @Test
    public void anInstalledNativeGameRunsInTheGamesScreenWithItsLoadingScreen() throws Exception {
        // No login in this test, so the game plays for fun, which the last check reads as "Playing
        // for fun".
        host.openLobbyInEnglish();
        install("gemheat", CORE_CLASS, GAME_CONFIG);

        NativeGameFragment game = launch("Gem Heat");
        // Collects the simple class names of the game fragment's children, so a failed check
        // prints all of them.
        List<String> children = new ArrayList<>();
        for (Fragment child : game.getChildFragmentManager().getFragments()) {
            children.add(child.getClass().getSimpleName());
        }
        assertTrue(children.toString(), children.containsAll(Arrays.asList("Core2GameFragment", "GameUiFragment")));
        View loadingScreen = host.current().findViewById(R.id.loading_screen_container);
        assertEquals(View.VISIBLE, loadingScreen.getVisibility());
        ProgressView progress = host.current().findViewById(R.id.gameLoadingProgressView);
        // The loading screen is checked at two points: progress at 50 while it is still visible,
        // then 100 once it is gone.
        assertTrue(host.runUntil(activity -> progress.getProgress() == 50, 10_000));

        assertTrue(host.runUntil(activity -> loadingScreen.getVisibility() == View.GONE, 10_000));
        assertEquals(100, progress.getProgress());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Playing for fun"));
    }

    @Test
    public void aPackageWithoutItsCoreClassIsUnavailableAndRemoved() throws Exception {
        host.openLobbyInEnglish();
        // A core class name that does not exist, so the package installs but the game cannot
        // start.
        install("gemheat", "standin.game.NoSuchCore", GAME_CONFIG);

        playTile("Gem Heat");

        // The failure shows as a toast, the game's state drops from Installed to Non, and the app
        // stays on MainActivity.
        assertTrue(host.runUntil(activity -> "This game is not available right now.".equals(ShadowToast.getTextOfLatestToast()), 10_000));
        LobbyGameInfo game = middleLayer().getGamesRepository().getLobbyGame("gemheat");
        assertTrue(host.runUntil(activity -> middleLayer().getGameLayer().getGameState(game) == GameState.Non, 10_000));
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void theGameAndThePlatformTalkThroughTheMessenger() throws Exception {
        host.openLobbyInEnglish();
        install("gemheat", CORE_CLASS, GAME_CONFIG);
        launch("Gem Heat");
        StandInGameCore.Session game = StandInGameCore.current();
        // Waits for both the load and the regulations reply, whose classifier the next line
        // checks.
        assertTrue(host.runUntil(activity -> game.isLoaded() && game.regulations() != null, 10_000));

        assertTrue(game.regulations(), new JSONObject(game.regulations()).getString("classifier").equals("IGetRegulationsResponse"));
        // Not logged in, the game sees a balance of 1000.0.
        assertEquals(1000.0, game.balance(), 0.001);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, host.current().getRequestedOrientation());

        // A stake of 150_000 exceeds that 1000.0 balance and brings up the low-balance prompt;
        // answering No must close it.
        game.spin(150_000);
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Your balance is too low. Play for fun instead?"), 10_000));
        host.tap("No");
        assertTrue(host.runUntil(activity -> !host.visibleTexts().contains("Your balance is too low. Play for fun instead?"), 10_000));
    }

    @Test
    public void aRoundForRealMoneyChangesTheBalanceAtTheServer() throws Exception {
        host.openLobbyInEnglish();
        // Logged in, so rounds are played for real money and settle at the server.
        logIn("demo", "demo123");
        install("gemheat", CORE_CLASS, GAME_CONFIG);
        launch("Gem Heat");
        StandInGameCore.Session game = StandInGameCore.current();
        assertTrue(host.runUntil(activity -> game.isLoaded(), 10_000));

        tapGame();

        assertTrue(host.runUntil(activity -> game.lastRound() != null, 10_000));
        // One round costs 100 cents: 100_000 before, 99_900 after, both in the session's last
        // round and in the server's total; the lobby shows it as 999,00.
        assertEquals(99_900, game.lastRound().balanceCents);
        assertEquals(99_900, server.state().player("demo").totalCents());
        assertTrue(host.visibleTexts().toString(), host.runUntil(activity -> host.visibleTexts().toString().contains("999,00"), 10_000));

        // The run's next game follows the server's balance too (its round pays twice the stake).
        host.tap("Menu");
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Home"), 10_000));
        host.tap("Home");
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MainActivity, 10_000));
        // A second launch from the lobby gives a new session, because launch waits until current()
        // differs from the one before.
        launch("Gem Heat");
        StandInGameCore.Session next = StandInGameCore.current();
        assertTrue(host.runUntil(activity -> next.isLoaded(), 10_000));
        tapGame();
        assertTrue(host.runUntil(activity -> next.lastRound() != null, 10_000));
        // 99_900 minus the 100 stake plus twice the stake (200) gives 100_000, shown as 1.000,00.
        assertEquals(100_000, next.lastRound().balanceCents);
        assertTrue(host.visibleTexts().toString(), host.runUntil(activity -> host.visibleTexts().toString().contains("1.000,00"), 10_000));
    }

    @Test
    public void theGameMenuShowsTheGameConfigAndItsActionsReachTheGame() throws Exception {
        host.openLobbyInEnglish();
        install("gemheat", CORE_CLASS, GAME_CONFIG);
        NativeGameFragment screen = launch("Gem Heat");
        StandInGameCore.Session game = StandInGameCore.current();
        assertTrue(host.runUntil(activity -> game.isLoaded(), 10_000));

        host.tap("Menu");
        // The menu must list the config's "Pays" caption next to Home, Sounds and Log in.
        assertTrue(host.runUntil(activity -> host.visibleTexts().containsAll(Arrays.asList("Home", "Pays", "Sounds", "Log in")), 10_000));
        host.tap("Sounds");
        // Each menu action reaches the game as a request message that the session records in
        // received().
        assertTrue(host.runUntil(activity -> game.received().toString().contains("ISetSoundRequest"), 10_000));
        host.tap("Menu");
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Pays"), 10_000));
        host.tap("Pays");
        assertTrue(host.runUntil(activity -> game.received().toString().contains("IShowPaytableRequest"), 10_000));

        // Log in from the fun game's menu: the login returns to the game, which then plays for real.
        logInFromTheGameMenu(host);
        // After login the app must be back on the games screen, not the lobby, with the same
        // session now playing for real; one tap then takes the server total to 99_900.
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MultipleGamesActivity
                && host.visibleTexts().contains("Playing for real"), 20_000));
        tapGame();
        assertTrue(host.runUntil(activity -> game.lastRound() != null, 10_000));
        assertEquals(99_900, server.state().player("demo").totalCents());
    }

    @Test
    public void serverErrorNotificationsShowTheirDialogsAndEndTheGame() throws Exception {
        host.openLobbyInEnglish();
        logIn("demo", "demo123");
        install("gemheat", CORE_CLASS, GAME_CONFIG);
        launch("Gem Heat");
        StandInGameCore.Session game = StandInGameCore.current();
        assertTrue(host.runUntil(activity -> game.isLoaded(), 10_000));

        // Pushes notification code 710 to demo, its fields given as key/value pairs; the message,
        // the modal display type and the periods "15,30" must show up as the dialog's text and its
        // two extend buttons.
        GameErrors.push(server, "demo", 710, false, "messageId", "rg_sessiontime_prompt", "message", "1 hour",
                "displayType", "modal", "extension_periods", "15,30", "behaviour", "extend");
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().containsAll(Arrays.asList(
                "You have reached your time limit of 1 hour.", "Extend by 15 minutes", "Extend by 30 minutes")), 10_000));
        host.tap("Extend by 15 minutes");
        // The chosen extension is recorded in the server's journal with the player and the
        // minutes.
        assertTrue(host.runUntil(activity -> server.state().journal().contains("sessionTimeExtend demo 15"), 10_000));

        // Code 105 shows a modal with the server's message; confirming it ends the game and leads
        // back to MainActivity.
        GameErrors.push(server, "demo", 105, false, "message", "The game round failed.", "displayType", "modal");
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("The game round failed."), 10_000));
        host.tap("OK");

        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MainActivity, 10_000));
    }

    @Test
    public void theLockedGamePasswordDialogShowsAgainWhenTheLanguageChanges() throws Exception {
        host.openLobbyInEnglish();
        install("gemheat", CORE_CLASS, GAME_CONFIG);
        // the lock screen of a regulation config that locks Gem Heat (the stand-in's configs lock none)
        GameLockScreen lock = new Gson().fromJson("{\"enabled\":true,\"password\":\"1234\"}", GameLockScreen.class);
        // Blocks only gemheat, the game launched below.
        lock.setBlockedGames(new Gson().fromJson("{\"blockedGames\":[\"gemheat\"]}", GameLockScreen.BlockedGames.class));
        // Sets the private gameLockScreen field of the regulation config held by the middle layer,
        // before the launch that must hit the lock.
        ReflectionHelpers.setField(middleLayer().getRepository().getRegulationConfig(), "gameLockScreen", lock);
        launch("Gem Heat");
        assertTrue(host.describe(), host.runUntil(activity -> host.describe().contains("BlockedGameDialog"), 10_000));

        // After the locale change the games screen must come back with BlockedGameDialog shown
        // again.
        host.act("locale=it");

        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MultipleGamesActivity
                && host.describe().contains("BlockedGameDialog"), 10_000));
        // Finds the dialog by its fragment tag and reads its text view.
        View dialog = ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("BlockedGameDialog").getView();
        assertEquals("This game is locked. Enter the password to play.", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aDebuggableBuildGivesTheGameDebugArgumentsAndTheCheatsView() throws Exception {
        // Set before the lobby opens and the game launches, so every later step runs as a
        // debuggable build.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        host.openLobbyInEnglish();
        install("gemheat", CORE_CLASS, GAME_CONFIG);
        launch("Gem Heat");
        StandInGameCore.Session game = StandInGameCore.current();
        assertTrue(host.runUntil(activity -> game.isLoaded(), 10_000));

        // The debuggable build hands the game the dev and debug arguments, each as "1".
        assertEquals("1", Project.getArgument("dev"));
        assertEquals("1", Project.getArgument("debug"));
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().containsAll(Arrays.asList("params", "Apply", "Disconnect")));
        // The params field takes key=value text; Apply turns reels=5 into the game argument reels
        // with value 5.
        host.type("params", "reels=5");
        host.tap("Apply");
        assertEquals("5", Project.getArgument("reels"));
    }

    /**
     * Logs in through the lobby header; done once MainActivity shows the 1.000,00 balance.
     */
    private void logIn(String username, String password) throws Exception {
        host.current().findViewById(R.id.header_login_button).performClick();
        assertTrue(host.runUntil(activity -> host.describe().contains("LoginFragment"), 10_000));
        ((EditText) host.current().findViewById(R.id.username_field)).setText(username);
        ((EditText) host.current().findViewById(R.id.password_field)).setText(password);
        host.current().findViewById(R.id.login_btn).performClick();
        assertTrue(host.runUntil(activity -> activity instanceof MainActivity && host.visibleTexts().toString().contains("1.000,00"), 20_000));
    }

    /**
     * A user's tap on the game's view.
     */
    private void tapGame() {
        // Descends through first children until it meets a GLSurfaceView or a view that is not a
        // ViewGroup; the touch goes to that view.
        View view = host.current().findViewById(R.id.game_container);
        while (!(view instanceof GLSurfaceView) && view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        // A press and a release 50 ms apart at the same point, sharing one down time, make a
        // single tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * The middle layer comes from the Robolectric application, which must be a LobbyApplication
     * for the cast to hold.
     */
    static MiddleLayer middleLayer() {
        return ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
    }

    /**
     * Launches the game from its tile and gives its screen once the game's core runs.
     */
    private NativeGameFragment launch(String title) throws Exception {
        // Remembers the current session so the wait can tell the newly launched one from it.
        StandInGameCore.Session before = StandInGameCore.current();
        playTile(title);
        // Ready only when the games screen shows a NativeGameFragment, a new session exists and
        // that session's client is the Core2GameFragment child, which ties the running core to
        // this screen.
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MultipleGamesActivity
                && host.describe().contains(NativeGameFragment.class.getSimpleName())
                && StandInGameCore.current() != before
                && StandInGameCore.current().client() == nativeGame().getChildFragmentManager().findFragmentByTag("Core2GameFragment"), 20_000));
        return nativeGame();
    }

    /**
     * First NativeGameFragment among the activity's fragments; the current activity must be a
     * FragmentActivity, and the test fails with the host's description when none is there.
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
     * A user's touch on the game tile with this title; the tile takes it on its touch overlay.
     */
    private void playTile(String title) {
        // Searches the whole window, starting at the decor view.
        View tile = findTile(host.current().getWindow().getDecorView(), title);
        assertNotNull(title, tile);
        // The touch goes to the tile's ripple_effect_button overlay at point (1, 1).
        View touched = tile.findViewById(R.id.ripple_effect_button);
        long now = SystemClock.uptimeMillis();
        touched.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        touched.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Depth-first search in child order: a GameItemView is a leaf here, returned when its title
     * text matches and otherwise giving null without looking into its children, so the first
     * matching tile wins.
     */
    static View findTile(View view, String title) {
        if (view instanceof GameItemView) {
            TextView text = view.findViewById(R.id.view_game_title);
            return text != null && title.contentEquals(text.getText()) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTile(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Puts the game's package files into its module folder and records the game as installed, as
     * the download does: the zips unpacked and listed by the package manager, then the version and
     * the state.
     */
    /**
     * The user logs in as demo from the menu of a game played for fun.
     */
    static void logInFromTheGameMenu(LobbyHost host) throws InterruptedException {
        // Ends once the login button is clicked; callers wait for the result themselves.
        host.tap("Menu");
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Log in"), 10_000));
        host.tap("Log in");
        assertTrue(host.runUntil(activity -> host.describe().contains("LoginFragment"), 10_000));
        ((EditText) host.current().findViewById(R.id.username_field)).setText("demo");
        ((EditText) host.current().findViewById(R.id.password_field)).setText("demo123");
        host.current().findViewById(R.id.login_btn).performClick();
    }

    /**
     * getLobbyGame must find gameId, so the games repository has to hold the game before its
     * download info can be made.
     */
    static void install(String gameId, String coreClass, String config) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File moduleDir = ModulesProvider.getModuleById(context, gameId).getModuleDir();
        // mkdirs also covers the module folder's missing parents and leaves an existing folder as
        // it is.
        moduleDir.mkdirs();
        List<File> packages = new ArrayList<>();
        // Two zips: the main one with assets/config.json holding config, and an English one with
        // an empty JSON object as assets/lang/en.json.
        packages.add(zip(new File(moduleDir, gameId + ".zip"), "assets/config.json", config));
        packages.add(zip(new File(moduleDir, gameId + "_en.zip"), "assets/lang/en.json", "{}"));
        // The assets file lists the main zip and itself as files and names coreClass; for gemheat
        // it lists "gemheat.zip".
        Files.write(new File(moduleDir, AssetsModel.FILE_NAME).toPath(), ("{\"files\":[\"" + gameId + ".zip\",\""
                + AssetsModel.FILE_NAME + "\"], \"coreClass\":\"" + coreClass + "\"}").getBytes(StandardCharsets.UTF_8));
        // Blocks until the package manager's install finishes, so the zips are in place before the
        // game is recorded as installed.
        LobbyHost.await(new GamePackageManager(context).installPackages(gameId, packages));

        LobbyGameInfo game = middleLayer().getGamesRepository().getLobbyGame(gameId);
        GameDownloadInfo downloadInfo = GameWrapperFactory.getGameWrapper(game).createDownloadInfo(game);
        // Version first, then state, as the download does; the assert checks that the state was
        // kept.
        downloadInfo.setGameVersion("1.0.0");
        downloadInfo.setState(GameState.Installed);
        assertEquals(GameState.Installed, downloadInfo.getState());
    }

    private static File zip(File file, String entry, String content) throws IOException {
        // Try-with-resources closes the stream, which finishes the zip before the file is handed
        // on.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return file;
    }
}
