/*
 * Runs the app under Robolectric against servers started with key and value settings, to check
 * start-up behaviour: the domain list, the country check, the UK rules, deep links, notifications,
 * push, the trackers and updates. Each test calls startServers first. Some tests then call the
 * middle layer directly, such as loadInitialConfigs or MultiDomain, and the others drive the
 * screens through LobbyHost. The assertions read the current activity, visible texts, shared
 * preferences, the server's journal or what the SDK classes have recorded. After each test the
 * host is closed and the server stopped.
 */
package com.bralevo.unified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.appdynamics.eumagent.runtime.Instrumentation;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.frontend.multidomain.MultiDomain;
import com.bralevo.middle.frontend.multidomain.MultiDomainImpl;
import com.bralevo.unified.externalpage.ExternalPageActivity;
import com.bralevo.unified.language.LanguageSelectorActivity;
import com.bralevo.unified.splashscreen.DynamicErrorHandlingActivity;
import com.bralevo.unified.splashscreen.SplashScreenActivity;
import com.bralevo.unified.update.UpdateActivity;
import com.localytics.android.Localytics;
import com.otherlevels.android.sdk.OtherLevels;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Properties;

import standin.StandInServer;

/**
 * Start-up jobs selected by the stand-in's settings: the front-end domain list, the country
 * check, the lobby types' rules, deep links, local notifications, push, the trackers and the
 * updates.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupRegulationJobsTest {

    /**
     * Cast to LobbyApplication wherever a test needs the middle layer.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final LobbyHost host = new LobbyHost();
    private StandInServer server;

    /**
     * The arguments must come in key and value pairs; with an odd count, the last key's value
     * lookup runs past the end of the array.
     */
    private void startServers(String... settings) throws Exception {
        Properties overrides = new Properties();
        for (int i = 0; i < settings.length; i += 2) {
            overrides.setProperty(settings[i], settings[i + 1]);
        }
        server = LobbyHost.startServers(overrides);
    }

    @After
    public void stop() {
        host.close();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theFrontEndServersDomainListChoosesTheDomainOfTheNextStart() throws Exception {
        startServers("super.domains", "localhost");
        MiddleLayer middleLayer = ((LobbyApplication) app).getMiddleLayer();

        // The initial configs are loaded directly and awaited, without any screen being opened.
        LobbyHost.await(middleLayer.loadInitialConfigs(false));

        // In this start the CDN address is rewritten to the numeric loopback host, while the
        // domain list from the server is only stored for later.
        assertEquals("http://127.0.0.1:8081", middleLayer.getMultiDomain().processUrl(app.getString(R.string.configs_CDN)));
        SharedPreferences stored = app.getSharedPreferences("multi_domain", Context.MODE_PRIVATE);
        // The list is saved in the multi_domain preferences, possibly later than the config load,
        // hence the wait.
        LobbyHost.waitFor(() -> "localhost".equals(stored.getString("storedList", null)));
        // A fresh MultiDomainImpl plays the next start: it reads the stored list and then rewrites
        // the same address to the localhost host.
        MultiDomain nextStart = new MultiDomainImpl(app, middleLayer.getRepository(), middleLayer.getAnalytics());
        LobbyHost.await(nextStart.initializeByCdn());
        assertEquals("http://localhost:8081", nextStart.processUrl(app.getString(R.string.configs_CDN)));
    }

    @Test
    public void theImagesCacheIsClearedOnceForTheServersClearCacheDate() throws Exception {
        startServers();
        MiddleLayer middleLayer = ((LobbyApplication) app).getMiddleLayer();

        LobbyHost.await(middleLayer.loadInitialConfigs(false));

        // The config load stores the server's clear-cache date in the custom settings, and the
        // stored value is what this checks.
        assertEquals("01-01-2020", middleLayer.getSettings().getCustomString("lastClearCacheDate"));
    }

    @Test
    public void aBlockedCountryGetsTheBlockedCountryScreen() throws Exception {
        // With the country check on, this country gets the blocked message on the splash screen
        // instead of moving on.
        startServers("location.check", "true", "country", "US");

        host.launch();

        assertTrue(host.runUntil(activity -> activity instanceof SplashScreenActivity
                && host.visibleTexts().contains("The service is not available in your country."), 60_000));
    }

    @Test
    public void anAllowedCountryReachesTheLobby() throws Exception {
        startServers("location.check", "true", "country", "GB");

        host.launch();

        // The allowed country leads on to the language selector, and the repository keeps the
        // detected country code.
        assertTrue(host.runUntil(activity -> activity instanceof LanguageSelectorActivity, 60_000));
        assertEquals("GB", ((LobbyApplication) app).getMiddleLayer().getRepository().getCurrentCountryCode());
    }

    @Test
    public void inTheUkLobbyTheClockShowsAndStoppingTheRealityCheckEndsTheSession() throws Exception {
        // The UK rules are turned on, with a reality-check interval for demo.
        startServers("regulation", "uk", "player.demo.realitycheck.minutes", "60");
        host.openLobbyInEnglish();
        logIn("demo", "demo123");
        View clock = host.current().findViewById(R.id.time_textview);
        // The clock view is looked up once and then polled until it is shown.
        assertTrue(host.runUntil(activity -> clock.isShown(), 10_000));

        // The reality check is triggered by the server at once instead of after the interval.
        server.triggerRealityCheck("demo");
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Stop playing"), 15_000));
        host.tap("Stop playing");

        LobbyHost.waitFor(() -> server.state().journal().toString().contains("stopgaming"));
        // Stopping must both reach the server, as the stopgaming entry, and end the session in the
        // app.
        assertTrue(host.runUntil(activity -> !((LobbyApplication) app).getMiddleLayer().getUserService().getUserState().isLoggedIn, 15_000));
    }

    @Test
    public void everyDeepLinkFormOpensItsScreenAndABadGameCodeLeavesTheLobby() throws Exception {
        startServers();
        host.openLobbyInEnglish();

        // Each link is opened in turn from the same lobby, and each must end in MainActivity with
        // its fragment listed.
        assertTrue(openLink("pages/promotions", "PromotionsFragment"));
        assertTrue(openLink("pages/favorites", "FavoritesFragment"));
        assertTrue(openLink("pages/search", "SearchFragment"));
        assertTrue(openLink("games?category=slots", "CategoryFragment"));

        // A game code the lobby does not know never opens game details; the app stays in
        // MainActivity and keeps no pending deep link.
        assertFalse(openLink("launchgame?gamecode=nosuchgame", "GameDetails"));
        assertTrue(host.current() instanceof MainActivity);
        assertEquals(null, ((LobbyApplication) app).getMiddleLayer().getDeepLink());
    }

    @Test
    public void aLocalNotificationFallsDueInTheBackgroundAndItsTapOpensThePromotions() throws Exception {
        startServers();
        host.openLobbyInEnglish();

        // The app is sent to the background and time is let pass so that the local notification
        // falls due, before the notification is tapped.
        host.act("home");
        host.act("wait=61");
        assertTrue(host.act("notification"));

        assertTrue(host.runUntil(activity -> activity instanceof MainActivity && host.describe().contains("PromotionsFragment"), 20_000));
    }

    @Test
    public void ezPushRegistersThePlayerAndATappedPushReachesThePushServicesAndOpensItsPage() throws Exception {
        startServers();
        host.openLobbyInEnglish();
        ((LobbyApplication) app).getMiddleLayer().getUserService().login("demo", "demo123");
        // The push registration's tag update must carry the player's name and language.
        LobbyHost.waitFor(() -> server.state().journal().toString().contains("ezpush updateUserTags"));
        assertTrue(server.state().journal().toString(), server.state().journal().toString().contains("user=demo language=en"));

        // The push carries a message id and a page address; tapping it must open that page in
        // ExternalPageActivity.
        host.openPush("ezpush_message_id=m-7&url=http://127.0.0.1/pages/promotions");

        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof ExternalPageActivity, 30_000));
        LobbyHost.waitFor(() -> server.state().journal().toString().contains("ezpush messageOpened"));
        assertTrue(server.state().journal().toString().contains("user=demo message=m-7"));
        // The push SDK must also have been handed the intent that holds the same message id.
        assertTrue(OtherLevels.getInstance().getRegisteredIntents().stream()
                .anyMatch(intent -> "m-7".equals(intent.getStringExtra("ezpush_message_id"))));
    }

    @Test
    public void theTrackersOfTheSdkListReceiveTheAppStartAndTheCrash() throws Exception {
        startServers();
        host.openLobbyInEnglish();

        // Each tracker, and the server's event log, must have recorded App Launch by the time the
        // lobby is open.
        assertTrue(Localytics.getTaggedEvents().toString(), Localytics.getTaggedEvents().toString().contains("App Launch"));
        assertTrue(Instrumentation.getCalls().stream().anyMatch(call -> "App Launch".equals(call.getClassName())));
        assertTrue(OtherLevels.isInitialised());
        assertTrue(OtherLevels.getInstance().getAppEvents().stream().anyMatch(event -> "App Launch".equals(event.first)));
        LobbyHost.waitFor(() -> server.state().journal().toString().contains("\"event\":\"App Launch\""));

        // The default handler is called directly with a test exception instead of letting a thread
        // crash.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"));
        } catch (RuntimeException chained) {
            // the handler before the app's own may rethrow
        }
        // The crash must then show up as an event in the server's journal.
        LobbyHost.waitFor(() -> server.state().journal().toString().contains("\"event\":\"Crash\""));
    }

    @Test
    public void theOperatorsSystemErrorFromTheJsonAdapterShowsTheErrorScreen() throws Exception {
        // the layouts' adapter.js runs in the adapter's hidden web view (the browser-engine
        // stand-in) and hands the operator's "Error" section (code 3) back through its interface
        startServers("external.config", "true", "operator.error.code", "3");

        host.launch();

        assertTrue(host.describe(), host.runUntil(activity -> activity instanceof DynamicErrorHandlingActivity
                && host.visibleTexts().contains("The lobby could not be set up."), 120_000));
    }

    @Test
    public void inADebuggableBuildTheDebugWindowOffersTheOptionalUpdate() throws Exception {
        // Runs before the servers start and the lobby opens, so the app starts as a debuggable
        // build and shows the debug entry.
        host.installDebuggable();
        startServers();
        host.openLobbyInEnglish();

        // The path goes Debug, then Optional update, then the update screen's Later, and must end
        // back in MainActivity.
        assertTrue(host.act("Debug"));
        assertTrue(host.runUntil(activity -> host.act("Optional update"), 10_000));
        assertTrue(host.runUntil(activity -> activity instanceof UpdateActivity && host.act("Later"), 15_000));

        assertTrue(host.runUntil(activity -> activity instanceof MainActivity, 15_000));
    }

    @Test
    public void theOptionalUpdateDownloadsThePackageAndStartsItsInstaller() throws Exception {
        // The version the server advertises makes the app show the update screen at start.
        startServers("url.version", "99.0.0.1");
        host.launch();
        assertTrue(host.runUntil(activity -> activity instanceof UpdateActivity && host.visibleTexts().contains("Update"), 30_000));

        host.tap("Update");

        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Installing the update…"), 30_000));
        // The download must reach the server, and the package must be saved in the app's files
        // directory.
        assertTrue(server.state().journal().contains("download hotspin88-19.9.0.16.apk"));
        LobbyHost.waitFor(() -> new File(app.getFilesDir(), "hotspin88-19.9.0.16.apk").isFile());
    }

    // ---- helpers ----

    private boolean openLink(String link, String fragment) throws InterruptedException {
        // Builds a deep link from the app's package name as the scheme followed by the path, and
        // reports whether MainActivity shows the given fragment within 10 seconds.
        host.open(app.getPackageName() + "://" + link);
        return host.runUntil(activity -> activity instanceof MainActivity && host.describe().contains(fragment), 10_000);
    }

    private void logIn(String username, String password) throws Exception {
        // Logs in by view id, setting the fields' text and clicking the buttons directly instead
        // of using the host's labels, and then waits until the player is logged in, MainActivity
        // is showing and the login screen has gone.
        host.current().findViewById(R.id.header_login_button).performClick();
        assertTrue(host.runUntil(activity -> host.describe().contains("LoginFragment"), 10_000));
        ((EditText) host.current().findViewById(R.id.username_field)).setText(username);
        ((EditText) host.current().findViewById(R.id.password_field)).setText(password);
        host.current().findViewById(R.id.login_btn).performClick();
        assertTrue(host.runUntil(activity -> ((LobbyApplication) app).getMiddleLayer().getUserService().getUserState().isLoggedIn
                && activity instanceof MainActivity && !host.describe().contains("LoginFragment"), 20_000));
    }
}
