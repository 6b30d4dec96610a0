/*
 * Tests the games the app shows as web pages, and the game advisor, against the servers that
 * LobbyHost.startServers starts. gameUrl builds a game's URL through HtmlGameModel, as the app
 * does. fetch loads that URL with HttpURLConnection and returns the status followed by the body,
 * so tests can check both the query parameters and the page text. Other tests launch a game from a
 * bare Activity and read the intent it started. Another opens GameAdvisorActivity under the neon
 * layout and rebuilds it from a parcelled Bundle. Tests that change the layout set it back in
 * finally blocks.
 */
package com.bralevo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.gameadvisor.GameAdvisorManager;
import com.bralevo.middle.model.gameadvisor.GameAdvisorData;
import com.bralevo.middle.userservice.LoginState;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.LobbyHost;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.gameadvisor.GameAdvisorActivity;
import com.bralevo.unified.html.game.HtmlGameModel;
import com.bralevo.unified.multiple.MultipleGamesActivity;
import com.bralevo.unified.multiple.MultipleGamesPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Web (engine 3) and live (engine 4) games: the final url the app builds for the game page, the
 * stand-in's page at that url for fun and for real, the launch that puts a game into the recently
 * played category and the advisor's similar games.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAndLiveGameJobsTest {

    private StandInServer server;
    private MiddleLayer middleLayer;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // Returns the server so stop can shut it down after each test.
        server = LobbyHost.startServers();
        middleLayer = ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
        LobbyHost.await(middleLayer.loadInitialConfigs(false));
        // A bare activity, set up by Robolectric, serves as the context for HtmlGameModel and as
        // the starter whose intents the shadow records.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aWebGameIsPlayedForFunAndForRealAtTheStandInsPage() throws Exception {
        String fun = gameUrl("neonreels", false);
        // Fun mode puts real=0 in the URL; the viewport parameter is checked as css.
        assertEquals("0", Uri.parse(fun).getQueryParameter("real"));
        assertEquals("css", Uri.parse(fun).getQueryParameter("viewport"));
        String funPage = fetch(fun);
        assertTrue(funPage, funPage.contains("Playing for fun"));

        // Logs in before building the real-mode URL; the real page is expected to greet the
        // logged-in user, demo.
        login();
        String real = gameUrl("neonreels", true);
        assertEquals("1", Uri.parse(real).getQueryParameter("real"));
        String realPage = fetch(real);
        assertTrue(realPage, realPage.contains("Playing for real: demo"));
        // a player who is not logged in at the casino plays for fun only
        assertTrue(fetch(real.replace("user=demo", "user=alice")).startsWith("403"));
    }

    @Test
    public void aLiveTableGetsItsPage() throws Exception {
        String url = gameUrl("liveroulette", false);
        // A live game's URL names its table, and the fetched page shows that table.
        assertEquals("table1", Uri.parse(url).getQueryParameter("table"));
        String page = fetch(url);
        assertTrue(page, page.contains("Live table table1"));
        // its tile is a placeholder image
        String tile = middleLayer.getGamesRepository().getLobbyGame("liveroulette").getIcons().getIcon10x10(false).toString();
        // fetch decodes the body as UTF-8. The PNG signature's first byte is not valid UTF-8 and
        // becomes U+FFFD, so the image body reads as that character followed by "PNG".
        assertTrue(fetch(tile).startsWith("200 \uFFFDPNG"));
    }

    @Test
    public void aLaunchedGameIsRecentlyPlayed() throws Exception {
        // startGame launches through the plain activity, so the started intent can be read from
        // its shadow.
        middleLayer.getGameLayer().startGame(activity, new LaunchGameParams().gameId("dragonpeak").realMode(false));

        assertEquals("dragonpeak", startedGame());
        // The recently played category fills in later than the launch, so it is polled.
        LobbyHost.waitFor(() -> middleLayer.getGameLayer().getLobbyGames(middleLayer.getGameLayer().getCategory("recently_played"))
                .stream().anyMatch(game -> game.getId().equals("dragonpeak")));
    }

    @Test
    public void theAdvisorOfTheNeonLayoutOffersTheGamesOfTheSameCategory() throws Exception {
        // The layout is set and confirmed before reloadConfig, so the config loaded is the neon
        // layout's one.
        middleLayer.getSettings().setCurrentLayout("neon");
        try {
            LobbyHost.waitFor(() -> "neon".equals(middleLayer.getSettings().getCurrentLayout()));
            LobbyHost.await(middleLayer.reloadConfig());
            login();
            GameAdvisorManager advisor = middleLayer.getGameAdvisorManager();
            // RxBridge.create wraps the advisor's result in a form LobbyHost.await can block on.
            assertTrue(LobbyHost.await(RxBridge.create(advisor.hasGameAdvisorData("gemheat"))));

            GameAdvisorData data = LobbyHost.await(RxBridge.create(advisor.getGameAdvisorData("gemheat", true)));
            assertEquals("similarGames", data.tabList.get(0).id);
            List<String> similar = new ArrayList<>();
            data.tabList.get(0).gameList.forEach(game -> similar.add(game.id));
            // The first tab must list games of the same category and leave out the game being
            // advised.
            assertTrue(similar.toString(), similar.contains("neonreels") && similar.contains("goldrush") && !similar.contains("gemheat"));
        } finally {
            // the settings outlive the app in this process
            middleLayer.getSettings().setCurrentLayout("");
            // Polled because the cleared layout shows up only later.
            LobbyHost.waitFor(() -> middleLayer.getSettings().getCurrentLayout().isEmpty());
        }
    }

    @Test
    public void theAdvisorRestoredFromItsSavedStateShowsTheSimilarGamesAgain() throws Exception {
        middleLayer.getSettings().setCurrentLayout("neon");
        try {
            LobbyHost.waitFor(() -> "neon".equals(middleLayer.getSettings().getCurrentLayout()));
            LobbyHost.await(middleLayer.reloadConfig());
            login();
            // Starts the advisor for a result from the bare activity, with request code 1 and an
            // empty options bundle.
            MultipleGamesPlatform.get().getLobby().showGameAdvisor("gemheat", activity, 1, new Bundle());
            // Robolectric does not start the activity itself; its intent is taken from the shadow
            // and reused to build GameAdvisorActivity by hand.
            Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
            ActivityController<GameAdvisorActivity> advisor = Robolectric.buildActivity(GameAdvisorActivity.class, intent).setup();
            // The similar games load after setup, so the test polls the view tree for a game's
            // title.
            LobbyHost.waitFor(() -> texts(advisor.get().getWindow().getDecorView()).contains("Neon Reels"));

            // Android keeps the saved state of an activity it destroys as a parcel and restores it from that
            Bundle saved = new Bundle();
            // Runs the lifecycle in device order: the saved state is filled at saveInstanceState,
            // before destroy.
            advisor.pause().stop().saveInstanceState(saved).destroy();
            Parcel parcel = Parcel.obtain();
            // A round trip through a Parcel keeps only what parcelling keeps, as on a device.
            // setDataPosition(0) rewinds the parcel before it is read back.
            saved.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
            // setup(restored) hands the bundle to the new activity, which must show the similar
            // games again from it.
            ActivityController<GameAdvisorActivity> again = Robolectric.buildActivity(GameAdvisorActivity.class, intent).setup(restored);

            LobbyHost.waitFor(() -> texts(again.get().getWindow().getDecorView()).contains("Neon Reels"));
        } finally {
            // the settings outlive the app in this process
            middleLayer.getSettings().setCurrentLayout("");
            LobbyHost.waitFor(() -> middleLayer.getSettings().getCurrentLayout().isEmpty());
        }
    }

    /**
     * Gathers every TextView's text depth first, hidden ones included. Views that are neither
     * TextView nor ViewGroup add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The game of the next MultipleGamesActivity the activity starts.
     */
    private String startedGame() throws Exception {
        // peek leaves the intent in place while polling; the next line takes it out.
        LobbyHost.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MultipleGamesActivity.class.getName(), started.getComponent().getClassName());
        // The started activity must be MultipleGamesActivity, and the game id comes from its
        // GAME_ID extra.
        return started.getStringExtra(MultipleGamesActivity.GAME_ID);
    }

    private void login() throws Exception {
        middleLayer.getUserService().login("demo", "demo123");
        // The latest login event is null until the first one arrives, hence the null check before
        // reading its state.
        LobbyHost.waitFor(() -> middleLayer.getUserService().getLatestLoginEvent() != null
                && middleLayer.getUserService().getLatestLoginEvent().loginState == LoginState.LoggedIn);
    }

    private String gameUrl(String gameId, boolean realMode) throws Exception {
        LobbyGameInfo game = middleLayer.getGamesRepository().getLobbyGame(gameId);
        assertNotNull(game);
        // Builds the URL the app's web game screen would load for this game and mode, and blocks
        // until it is ready.
        return LobbyHost.await(RxBridge.create(new HtmlGameModel(activity, null, MultipleGamesPlatform.get().getLobby(), game, realMode).getGameUrl()));
    }

    /**
     * What a web view would show: the page at the url (with the characters it escapes escaped),
     * or the status of a refusal.
     */
    private static String fetch(String url) throws Exception {
        // Only { and } are percent-escaped before the URL is opened; every other character goes
        // through as it is.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace("{", "%7B").replace("}", "%7D")).openConnection();
        int status = connection.getResponseCode();
        // A status of 400 or more has its body on the error stream, since getInputStream throws
        // for such statuses.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            // Status first, then a space, so callers can check a refusal with startsWith("403").
            return status + " " + new String(body.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
