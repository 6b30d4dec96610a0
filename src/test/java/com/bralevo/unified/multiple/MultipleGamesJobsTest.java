package com.bralevo.unified.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.userservice.LoginState;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.LobbyHost;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient;
import com.bralevo.unified.externalpage.ExternalPageActivity;
import com.bralevo.unified.html.game.HtmlGameFragment;
import com.bralevo.unified.html.game.HtmlGameModel;
import com.bralevo.unified.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.Properties;

import standin.StandInServer;

/**
 * A web game in the games screen of the "it" regulation (multiple games on): the commands of the
 * game page (htcmd links and the links of Custom_Html_Cmd_Config) and its posted messages,
 * delivered as the WebView delivers them (the games wheel: GamePageTapsJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MultipleGamesJobsTest {

    private StandInServer server;
    private MiddleLayer middleLayer;
    private Activity lobby;
    private String gameUrl;

    @Before
    public void start() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("regulation", "it");
        server = LobbyHost.startServers(settings);
        middleLayer = ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
        LobbyHost.await(middleLayer.loadInitialConfigs(false));
        // as in the lobby a player opens games from, the gateway is connected
        LobbyHost.waitFor(() -> middleLayer.getNetwork().isConnected());
        lobby = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The phone goes offline before the stand-ins stop, so this test's app does not reconnect to
     * the next test's.
     */
    @After
    public void stop() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
    }

    @Test
    public void theGamePagesCommandsReachTheApp() throws Exception {
        MultipleGamesActivity activity = open("neonreels");
        WebView page = page(activity, R.id.first_game_container);
        WebViewClient client = shadowOf(page).getWebViewClient();
        ShadowActivity screen = shadowOf(activity);

        // links that the layout's Custom_Html_Cmd_Config makes commands
        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1/game/cashier"));
        assertEquals("deposit", started(screen, ExternalPageActivity.class).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1/game/help"));
        assertEquals("help", started(screen, ExternalPageActivity.class).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1/game/live?open=page&link=http%3A%2F%2F127.0.0.1%2Fpages%2Ffaq&name=Rules"));
        Intent live = started(screen, ExternalPageActivity.class);
        assertEquals("http://127.0.0.1/pages/faq", live.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Rules", live.getStringExtra(Intent.EXTRA_TITLE));
        // the game page itself is no command
        assertFalse(client.shouldOverrideUrlLoading(page, "http://127.0.0.1/game/live?game=liveroulette"));

        assertTrue(client.shouldOverrideUrlLoading(page, "htcmd:goToExternalPage?pageUrl=faq&title=FAQ"));
        assertEquals("faq", started(screen, ExternalPageActivity.class).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(client.shouldOverrideUrlLoading(page, "htcmd:playForReal"));
        assertEquals(LoginActivity.class.getName(), screen.getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1/game/lobby"));
        LobbyHost.waitFor(activity::isFinishing);

        // a logged-in player logs out from the game, which closes
        middleLayer.getUserService().login("demo", "demo123");
        LobbyHost.waitFor(() -> middleLayer.getUserService().getLatestLoginEvent() != null
                && middleLayer.getUserService().getLatestLoginEvent().loginState == LoginState.LoggedIn);
        MultipleGamesActivity second = open("dragonpeak");
        WebView secondPage = page(second, R.id.first_game_container);
        assertTrue(shadowOf(secondPage).getWebViewClient().shouldOverrideUrlLoading(secondPage, "htcmd://logout"));
        LobbyHost.waitFor(() -> second.isFinishing() && !middleLayer.getUserService().getUserState().isLoggedIn);
    }

    @Test
    public void theGamePagesMessagesReachTheApp() throws Exception {
        MultipleGamesActivity activity = open("neonreels");
        WebView page = page(activity, R.id.first_game_container);
        HtmlGameFragment game = (HtmlGameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.first_game_container);
        ShadowActivity screen = shadowOf(activity);

        post(page, "{\"event\":\"gameBusy\",\"busy\":true}");
        LobbyHost.waitFor(() -> !game.isGameNotBusy());
        post(page, "{\"event\":\"gameBusy\",\"busy\":false}");
        LobbyHost.waitFor(game::isGameNotBusy);

        View loading = ((ViewGroup) activity.findViewById(R.id.loading_screen_container)).getChildAt(0);
        post(page, "{\"event\":\"loadingProgress\",\"progress\":40}");
        assertTrue(loading.isShown());
        post(page, "{\"event\":\"gameReady\"}");
        LobbyHost.waitFor(() -> !loading.isShown());

        post(page, "{\"event\":\"setLocalStorageValue\",\"key\":\"sound\",\"value\":\"off\"}");
        LobbyHost.waitFor(() -> "off".equals(middleLayer.getGamePreferences().getLocalStorageValues().get("sound")));
        post(page, "{\"event\":\"getAllLocalStorageValues\",\"protocol\":\"p7\"}");
        LobbyHost.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("allLocalStorageValues"));
        String answer = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("window.nw.sendToCP(") && answer.contains("p7") && answer.contains("sound") && answer.contains("off"));

        // playing for real asks a logged-out player to log in
        post(page, "{\"event\":\"playForReal\"}");
        assertEquals(LoginActivity.class.getName(), screen.getNextStartedActivityForResult().intent.getComponent().getClassName());

        // another game from the page closes this one and starts it
        post(page, "{\"event\":\"launchGame\",\"gameId\":\"dragonpeak\"}");
        LobbyHost.waitFor(() -> activity.isFinishing() && screen.peekNextStartedActivityForResult() != null);
        assertEquals("dragonpeak", screen.getNextStartedActivityForResult().intent.getStringExtra(MultipleGamesActivity.GAME_ID));

        // a reload after the page asks for it starts the game again (a game starts at most every three seconds)
        MultipleGamesActivity again = open("neonreels");
        long end = System.currentTimeMillis() + 3_100;
        LobbyHost.waitFor(() -> System.currentTimeMillis() > end);
        post(page(again, R.id.first_game_container), "{\"event\":\"promptReload\"}");
        LobbyHost.waitFor(() -> again.isFinishing() && shadowOf(again).peekNextStartedActivityForResult() != null);
        assertEquals("neonreels", shadowOf(again).getNextStartedActivityForResult().intent.getStringExtra(MultipleGamesActivity.GAME_ID));
    }

    /**
     * The games screen of a game for fun, as the game layer starts it under the layout's
     * regulation.
     */
    private MultipleGamesActivity open(String gameId) throws Exception {
        LobbyGameInfo game = middleLayer.getGamesRepository().getLobbyGame(gameId);
        // the gateway answers the game's url
        gameUrl = LobbyHost.await(RxBridge.create(new HtmlGameModel(lobby, null, MultipleGamesPlatform.get().getLobby(), game, false).getGameUrl()));
        Intent intent = MultipleGamesActivity.createIntent(lobby, new LaunchGameParams()
                .gameInfo(game).realMode(false)
                .multipleGamesEnabled(middleLayer.getRepository().getRegulationConfig().isEnableMultipleGames()));
        return Robolectric.buildActivity(MultipleGamesActivity.class, intent).setup().get();
    }

    /**
     * The web view of the game in the slot, once its page is loading. When the games of earlier
     * tests in this process, reconnecting to this test's stand-in, keep the game from its url, the
     * page gets the url the gateway answered, as the presenter hands it on.
     */
    private WebView page(MultipleGamesActivity activity, int container) throws Exception {
        WebView[] page = new WebView[1];
        LobbyHost.waitFor(() -> (page[0] = find(activity.findViewById(container), WebView.class)) != null);
        long end = System.currentTimeMillis() + 5_000;
        LobbyHost.waitFor(() -> shadowOf(page[0]).getJavascriptInterface(UnifiedWebViewClient.POST_MESSAGE_INTERFACE_NAME) != null
                || System.currentTimeMillis() > end);
        if (shadowOf(page[0]).getJavascriptInterface(UnifiedWebViewClient.POST_MESSAGE_INTERFACE_NAME) == null) {
            ((HtmlGameFragment) activity.getSupportFragmentManager().findFragmentById(container)).loadGame(gameUrl);
        }
        return page[0];
    }

    /**
     * A message the page posts (window.nw.postMessage), through the interface it calls.
     */
    private static void post(WebView page, String message) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface(UnifiedWebViewClient.POST_MESSAGE_INTERFACE_NAME);
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(ShadowActivity screen, Class<? extends Activity> type) {
        Intent intent = screen.getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
