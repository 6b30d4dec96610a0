/*
 * Drives Facebook login and registration through the app's own screens, using the LobbyHost helper
 * against servers started in each test, then checks the middle layer's login state and the
 * server's journal. Each test starts the servers with its settings, passes the age and privacy
 * prompts in openNeonLobby, and acts; host.runUntil polls the app until a condition holds or the
 * time runs out. stop() then ends the activities, clears the SDK's token and stops the server. The
 * registration test calls the web page's JavaScript interface by reflection, in place of the
 * page's script.
 */
package com.bralevo.unified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient;
import com.bralevo.unified.externalpage.ExternalPageFragment;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import standin.StandInServer;

/**
 * Facebook login from the neon layout's login screen, and registration from its registration
 * page: the Facebook SDK's web login on the stand-in's sign-in page, then fbAuth.php decides from
 * the casino's players.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginJobsTest {

    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    /**
     * The Facebook SDK keeps its signed-in user for the process, which here outlives each test's app.
     */
    @After
    public void stop() {
        host.close();
        AccessToken.setCurrentAccessToken(null);
        // A test that fails before startServers leaves server null, so there is nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theFacebookUserLinkedToAPlayerLogsInAsThatPlayer() throws Exception {
        // Empty settings: the shipped ones, with only the layout that openNeonLoginScreen adds.
        openNeonLoginScreen(new Properties());

        host.act("Log in with Facebook");

        // describe() as the message prints the screen if the login never comes within 30 s.
        assertTrue(host.describe(), host.runUntil(activity -> middle().getUserService().getUserState().isLoggedIn, 30_000));
        assertEquals("demo", middle().getRepository().getUserInfo().getLoginCredentials().getLoginName());
        // The server's journal has this entry only when fbAuth logged the Facebook user in as
        // player demo.
        assertTrue(server.state().journal().contains("fbAuth login demo"));
    }

    @Test
    public void aFacebookUserLinkedToNoPlayerIsNotLoggedIn() throws Exception {
        Properties unlinked = new Properties();
        // An empty value for demo's Facebook link, so the test expects the app to show that no
        // account is linked.
        unlinked.setProperty("player.demo.facebook", "");
        openNeonLoginScreen(unlinked);

        host.act("Log in with Facebook");

        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("No account is linked to this Facebook user."), 30_000));
        assertTrue(!middle().getUserService().getUserState().isLoggedIn);
    }

    @Test
    public void aFacebookTokenThatTheGraphNoLongerKnowsEndsTheLoginWithAnError() throws Exception {
        openNeonLoginScreen(new Properties());
        // The SDK already holds a current token (user "1", the app's own id) before the tap; the
        // test expects this token to be refused and the failure text to show.
        AccessToken.setCurrentAccessToken(new AccessToken("EAAexpired", FacebookSdk.getApplicationId(), "1",
                null, null, null, null, null, null));

        host.act("Log in with Facebook");

        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Facebook login failed"), 30_000));
        assertTrue(!middle().getUserService().getUserState().isLoggedIn);
    }

    @Test
    public void aRegistrationPageRegistersTheFacebookUserAndTheNewPlayerIsLoggedIn() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("layout", "neon");
        server = LobbyHost.startServers(settings);
        openNeonLobby();
        // describe() contains "| window [" only while a second window, such as a dialog, shows
        // over the activity.
        assertTrue(host.runUntil(activity -> !host.describe().contains("| window ["), 10_000));
        assertTrue(host.act("Join now"));
        // bridge() stays null until the external page's web view exists and has its interface.
        assertTrue(host.describe(), host.runUntil(activity -> bridge() != null, 15_000));

        // The registration page's script asks for the Facebook status through AndroidInterface.
        java.lang.reflect.Method postMessage = bridge().getClass().getMethod("postMessage", String.class);
        // setAccessible lets the reflective call go through even where the interface's class is
        // not public.
        postMessage.setAccessible(true);
        postMessage.invoke(bridge(), ExternalPageFragment.ACTION_FB_LOGIN_STATUS);

        // Registration is awaited in the journal first, then the login of the new player.
        assertTrue(host.describe(), host.runUntil(activity -> server.state().journal().toString().contains("fbAuth register"), 30_000));
        assertTrue(host.describe(), host.runUntil(activity -> middle().getUserService().getUserState().isLoggedIn, 30_000));
    }

    /**
     * The message interface of the external page's web view, once the page has it.
     */
    private Object bridge() {
        ViewGroup container = host.current().findViewById(R.id.externalPageWebViewContainer);
        // Null while the container has no web view as its first child, so runUntil keeps polling.
        if (container == null || container.getChildCount() == 0 || !(container.getChildAt(0) instanceof WebView)) {
            return null;
        }
        // Robolectric's shadow keeps the objects given to addJavascriptInterface; this one is
        // looked up by the name the app registers.
        return shadowOf((WebView) container.getChildAt(0)).getJavascriptInterface(UnifiedWebViewClient.JS_INTERFACE_NAME);
    }

    private void openNeonLobby() throws Exception {
        host.openLobbyInEnglish();
        // act returns false while the text is not on screen, so as the condition it retries the
        // tap until the button shows.
        assertTrue(host.runUntil(activity -> host.act("Yes, I am 18+"), 15_000));
        // Accept is tapped only once the privacy text shows.
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Privacy") && host.act("Accept"), 15_000));
    }

    private void openNeonLoginScreen(Properties settings) throws Exception {
        // The layout is written into the caller's Properties, which then start the servers.
        settings.setProperty("layout", "neon");
        server = LobbyHost.startServers(settings);
        openNeonLobby();
        // Waits until no dialog remains before tapping "Log in".
        assertTrue(host.runUntil(activity -> !host.describe().contains("| window [") && host.act("Log in"), 10_000));
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Log in with Facebook"), 10_000));
    }

    private static MiddleLayer middle() {
        // Looked up on each call, from the application Robolectric gives at that moment.
        return ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
    }
}
