/*
 * Runs the lobby from its launcher under Robolectric and checks what a user sees. Each test gets
 * its own servers: start() runs before the test and stop() closes the host, then the server, after
 * it. Tests act through LobbyHost (launch, tap, back, openLobbyInEnglish) or through direct
 * setText and performClick calls, and poll with runUntil for the expected activity and texts.
 */
package com.bralevo.unified;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.bralevo.unified.category.CategoryFragment;
import com.bralevo.unified.language.LanguageSelectorActivity;
import com.bralevo.unified.splashscreen.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

/**
 * The lobby's jobs from the launcher activity, as a user sees them.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyUiJobsTest {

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
    public void theFirstRunAsksForTheLanguageAndThenShowsTheLobbyInIt() throws Exception {
        host.launch();
        assertTrue(host.runUntil(activity -> activity instanceof LanguageSelectorActivity, 30_000));
        List<String> texts = host.visibleTexts();
        // The language selector must offer both English and Deutsch before one is picked.
        assertTrue(texts.toString(), texts.contains("English") && texts.contains("Deutsch"));

        host.tap("Deutsch");
        host.tap("OK");

        // "Aktionen" on the main screen shows that the choice made on the selector took effect in
        // the lobby.
        assertTrue(host.runUntil(activity -> activity instanceof MainActivity && host.visibleTexts().contains("Aktionen"), 30_000));
    }

    @Test
    public void theMainScreenShowsTheLayoutWithHeaderFooterAndMenu() throws Exception {
        host.openLobbyInEnglish();
        List<String> texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Log in", "Join now", "Promotions", "Slots", "Table Games", "New Games", "Dragon Peak", "Gem Heat")));

        RecyclerView sections = host.current().findViewById(R.id.main_sections);
        // Scrolls to the last section so the footer, with its terms and conditions, is laid out.
        sections.scrollToPosition(sections.getAdapter().getItemCount() - 1);
        assertTrue(host.runUntil(activity -> host.visibleTexts().toString().contains("Terms and conditions"), 10_000));

        host.current().findViewById(R.id.header_menu_button).performClick();
        assertTrue(host.runUntil(activity -> host.visibleTexts().containsAll(java.util.Arrays.asList("Home", "Favourites", "Settings")), 10_000));
    }

    @Test
    public void backAnswersTheExitQuestionWithItsNo() throws Exception {
        host.openLobbyInEnglish();

        assertTrue(host.back());
        // The first back must bring up the exit question as a separate window.
        assertTrue(host.runUntil(activity -> host.describe().contains("| window ["), 10_000));
        assertTrue(host.back());

        // The second back must close the question and leave MainActivity running, not finishing.
        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof MainActivity && !activity.isFinishing()
                && !host.describe().contains("| window ["), 10_000));
    }

    @Test
    public void openingACategoryShowsItsGames() throws Exception {
        host.openLobbyInEnglish();

        host.tap("Slots");

        assertTrue(host.runUntil(activity -> host.describe().contains(CategoryFragment.class.getSimpleName())
                && host.visibleTexts().containsAll(java.util.Arrays.asList("Gem Heat", "Neon Reels", "Lucky Fruits")), 15_000));
    }

    @Test
    public void aPlayerLogsInOnTheLoginScreenAndTheHeaderShowsTheBalance() throws Exception {
        host.openLobbyInEnglish();
        host.current().findViewById(R.id.header_login_button).performClick();
        assertTrue(host.runUntil(activity -> host.describe().contains("LoginFragment"), 10_000));

        ((EditText) host.current().findViewById(R.id.username_field)).setText("demo");
        ((EditText) host.current().findViewById(R.id.password_field)).setText("demo123");
        host.current().findViewById(R.id.login_btn).performClick();

        assertTrue(host.runUntil(activity -> host.visibleTexts().toString().contains("1.000,00"), 20_000));
    }

    @Test
    public void withTheCdnDownTheSplashOffersToRetry() throws Exception {
        // With the CDN down from the start, the splash cannot load the config and must offer
        // Retry.
        server.setCdnUp(false);

        host.launch();

        assertTrue(host.runUntil(activity -> activity instanceof SplashScreenActivity && host.visibleTexts().contains("Retry"), 30_000));
    }
}
