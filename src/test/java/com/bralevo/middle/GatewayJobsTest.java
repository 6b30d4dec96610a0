/*
 * Drives the middle layer that the Robolectric application builds against a server that
 * LobbyHost.startServers creates for each test. Before any test step, setup blocks on the initial
 * config load and then records every login event. Because replies arrive asynchronously, most
 * checks poll through LobbyHost.waitFor until either the middle layer's state or the server's
 * counters reach the expected value. The helpers at the end read the pongs summed over every
 * server connection, the latest login state and the casino gaming balance. Server state such as
 * balances and jackpots is set through the server before or during a login.
 */
package com.bralevo.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bralevo.casino.common.types.game.response.JackpotUpdateRedesignInfo;
import com.bralevo.casino.common.types.game.response.JackpotUpdatesRedesign;
import com.bralevo.casino.gateway.game.messages.JackpotUpdatesRedesignNotification;
import com.bralevo.gateway.api.messages.ServerPingMessage;
import com.bralevo.middle.geturls.GetUrls;
import com.bralevo.middle.userservice.LoginEvent;
import com.bralevo.middle.userservice.LoginState;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.LobbyHost;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.model.Balance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/**
 * The gateway, UMS and PAS jobs, through the middle layer that the application builds, against
 * the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest {

    private StandInServer server;
    private MiddleLayer middleLayer;
    /**
     * Login events in arrival order, from the moment the configs had loaded. Tests read the last
     * one to see how a login ended.
     */
    private final List<LoginEvent> loginEvents = new ArrayList<>();

    @Before
    public void connect() throws Exception {
        // A new server for each test, which stop() shuts down afterwards, so balances and jackpots
        // set in one test are not seen by the next.
        server = LobbyHost.startServers();
        middleLayer = ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
        // The load must finish before anything else, so that the user service and the URLs work
        // from loaded configs.
        LobbyHost.await(middleLayer.loadInitialConfigs(false));
        middleLayer.getUserService().getLoginEventObservable().subscribe(loginEvents::add);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void connectsToTheGatewayAndAnswersItsPing() throws Exception {
        // The test waits both for the client to report a connection and for the server to count
        // exactly one. That makes connections().get(0) below the client's connection.
        LobbyHost.waitFor(() -> middleLayer.getNetwork().isConnected() && server.ogw().connections().size() == 1);
        // The ping is pushed without a username. The client must answer it with a pong, which the
        // server counts on that connection.
        server.push(null, new ServerPingMessage());
        LobbyHost.waitFor(() -> server.ogw().connections().get(0).pongs() == 1);
    }

    @Test
    public void answersAServerPingWithOnePong() throws Exception {
        LobbyHost.waitFor(() -> middleLayer.getNetwork().isConnected() && server.ogw().connections().size() == 1);
        server.push(null, new ServerPingMessage());
        // Only the first pong is awaited here. The exact count is checked after a further round
        // trip, so a late second pong would still be seen.
        LobbyHost.waitFor(() -> server.ogw().connections().get(0).pongs() > 0);
        // a request sent after the pong reaches the gateway after every pong of that ping
        LobbyHost.await(middleLayer.getUrls().getUrl("version"));
        // One ping must give exactly one pong. An answer sent twice would make this 2.
        assertEquals(1, server.ogw().connections().get(0).pongs());
    }

    @Test
    public void logsInWithUsernameAndPasswordAndReadsTheBalance() throws Exception {
        UserService userService = middleLayer.getUserService();
        userService.login("demo", "demo123");
        // The login state and the balance arrive separately, so each is awaited on its own.
        LobbyHost.waitFor(() -> state(userService) == LoginState.LoggedIn);
        LobbyHost.waitFor(() -> balance() != null);
        // The amount is matched in its formatted form, with a dot grouping the thousands and a
        // comma before the cents. The formatted text is the failure message.
        assertTrue(balance().formattedValue, balance().formattedValue.contains("1.000,00"));
        // The name is compared in lower case, so the stored user name may differ from the typed
        // one in case only.
        assertEquals("demo", middleLayer.getRepository().getUserInfo().getLoginCredentials().getUserName().toLowerCase());
    }

    @Test
    public void theGameBalanceKeepsEveryCentOfTheTotalBalance() throws Exception {
        // Set before the login, so the first balance the client reads already carries 19.99.
        server.state().setBalance("demo", "casino_gaming_balance", new BigDecimal("19.99"));
        middleLayer.getUserService().login("demo", "demo123");
        LobbyHost.waitFor(() -> balance() != null);
        // The game balance is a count of cents, so 19.99 must give 1999. Multiplying through a
        // double and truncating would give 1998, because 19.99 * 100 is just below 1999 in binary
        // floating point.
        assertEquals(1999, middleLayer.getRepository().getUserInfo().getBalanceInfo().getGameBalance());
    }

    @Test
    public void aWrongPasswordGivesTheErrorState() throws Exception {
        middleLayer.getUserService().login("demo", "wrong");
        // The test waits on the last recorded event rather than on the latest-event getter, so
        // that the error text can be read from that same event.
        LobbyHost.waitFor(() -> !loginEvents.isEmpty() && loginEvents.get(loginEvents.size() - 1).loginState == LoginState.Error);
        assertTrue(loginEvents.get(loginEvents.size() - 1).data.contains("Invalid username or password"));
        // A failed login must leave the repository's user marked as not logged in.
        assertFalse(middleLayer.getRepository().getUserInfo().isLoggedIn());
    }

    @Test
    public void getsATemporaryTokenAndResolvesAUrlId() throws Exception {
        UserService userService = middleLayer.getUserService();
        userService.login("demo", "demo123");
        LobbyHost.waitFor(() -> state(userService) == LoginState.LoggedIn);

        String token = LobbyHost.await(userService.getHtmlTempToken());
        assertNotNull(token);
        // A length over 8 characters rules out an empty or very short token. The token itself is
        // the failure message.
        assertTrue(token, token.length() > 8);

        String url = LobbyHost.await(middleLayer.getUrls().getUrl(UrlType.DEPOSIT));
        // DEPOSIT is resolved through the server, so the result must begin with the server's own
        // base URL followed by the deposit page path.
        assertTrue(url, url.startsWith(server.baseUrl() + "/pages/deposit"));
    }

    @Test
    public void offlineEachUrlRequestFillsInItsOwnPlaceholders() throws Exception {
        GetUrls urls = middleLayer.getUrls();
        // The predefined URLs are loaded while the client is still online, so the offline requests
        // below have stored entries to work from.
        LobbyHost.await(urls.loadPredefinedUrls());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow now reports a disconnected Wi-Fi network. The broadcast below
        // delivers that change to receivers registered for connectivity changes.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // krise is not among the loaded urls, so offline this request runs through every stored one
        LobbyHost.await(urls.getUrls(Arrays.asList("deposit", "krise")));
        // The username value is passed for this request only. The check shows it is filled into
        // this URL even after the earlier request went through every stored URL.
        String url = LobbyHost.await(urls.getUrl("deposit", null, Collections.singletonMap("username", "alice")));

        assertTrue(url, url.contains("user=alice"));
    }

    @Test
    public void logsOut() throws Exception {
        UserService userService = middleLayer.getUserService();
        userService.login("demo", "demo123");
        LobbyHost.waitFor(() -> state(userService) == LoginState.LoggedIn);
        userService.logout();
        LobbyHost.waitFor(() -> state(userService) == LoginState.LoggedOut);
        // After logout, the repository's user must no longer be marked as logged in.
        assertFalse(middleLayer.getRepository().getUserInfo().isLoggedIn());
    }

    @Test
    public void theCurrentStateFollowsLoginAndLogout() throws Exception {
        UserService userService = middleLayer.getUserService();
        userService.login("demo", "demo123");
        LobbyHost.waitFor(() -> state(userService) == LoginState.LoggedIn);
        // Once the LoggedIn event has arrived, getCurrentState must report the same state; the
        // same holds for LoggedOut after the logout.
        assertEquals(LoginState.LoggedIn, userService.getCurrentState());
        userService.logout();
        LobbyHost.waitFor(() -> state(userService) == LoginState.LoggedOut);
        assertEquals(LoginState.LoggedOut, userService.getCurrentState());
    }

    @Test
    public void afterAFailedJackpotStreamTheNextLoginStateStillDeliversJackpots() throws Exception {
        // A CopyOnWriteArrayList is used because the subscriber adds to the list while the test
        // thread streams over it. Errors are stored as text in the same list, so a failed stream
        // can be told apart from a value.
        List<String> shown = new CopyOnWriteArrayList<>();
        middleLayer.getGameLayer().getSimpleGameJackpotObservable(middleLayer.getGamesRepository().getLobbyGame("gemheat"))
                .subscribe(shown::add, error -> shown.add("error " + error));
        UserService userService = middleLayer.getUserService();
        userService.login("demo", "demo123");
        LobbyHost.waitFor(() -> state(userService) == LoginState.LoggedIn);
        server.setJackpot("gemheat", 5, 650_000);
        // Every non-digit is stripped before comparing, so 650000 matches whatever grouping or
        // currency signs the shown text uses.
        LobbyHost.waitFor(() -> shown.stream().anyMatch(value -> value.replaceAll("[^0-9]", "").equals("650000")));
        // a redesign update whose level is a name fails the logged-in jackpot stream
        JackpotUpdatesRedesign update = new JackpotUpdatesRedesign();
        update.setGameCode("gemheat");
        update.setLevel("grand");
        update.setMaxWin(100.0);
        JackpotUpdateRedesignInfo info = new JackpotUpdateRedesignInfo();
        info.addUpdate("gemheat", update);
        // Pushed to the logged-in user "demo", unlike the pings, which are pushed without a
        // username.
        server.push("demo", new JackpotUpdatesRedesignNotification(info));
        // the gateway's messages are handled in order: the pong comes after the update was handled
        int pongs = pongs();
        server.push(null, new ServerPingMessage());
        LobbyHost.waitFor(() -> pongs() > pongs);

        userService.logout();
        LobbyHost.waitFor(() -> state(userService) == LoginState.LoggedOut);
        // Set after the logout, so this value can only reach the list through the jackpot stream
        // of the logged-out state.
        server.setJackpot("gemheat", 5, 700_000);

        // Returns as soon as an error entry or 700000 appears. The last entry must then be a
        // value, meaning the stream that failed did not end delivery for the next login state.
        LobbyHost.waitFor(() -> shown.stream().anyMatch(value -> value.startsWith("error") || value.replaceAll("[^0-9]", "").equals("700000")));
        assertFalse(shown.toString(), shown.get(shown.size() - 1).startsWith("error"));
    }

    private int pongs() {
        // Pongs the server has counted, summed over all of its gateway connections.
        return server.ogw().connections().stream().mapToInt(connection -> connection.pongs()).sum();
    }

    /**
     * Null until the first login event has been published.
     */
    private static LoginState state(UserService userService) {
        LoginEvent event = userService.getLatestLoginEvent();
        return event == null ? null : event.loginState;
    }

    /**
     * Null until a casino_gaming_balance has been received, which is why the tests poll on it.
     */
    private Balance balance() {
        return middleLayer.getRepository().getUserInfo().getBalanceInfo().getBalances().get("casino_gaming_balance");
    }
}
