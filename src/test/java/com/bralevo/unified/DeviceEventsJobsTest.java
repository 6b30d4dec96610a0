package com.bralevo.unified;

import static org.junit.Assert.assertTrue;

import com.bralevo.unified.externalpage.ExternalPageActivity;
import com.bralevo.unified.update.UpdateActivity;
import com.otherlevels.android.sdk.OtherLevels;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * What the device brings to the app through the host (the start command's settings and taps): a
 * tapped push, a debuggable build, alarms that fall due and a tapped notification, and the push
 * tracker created from the app's key.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsJobsTest {

    private final LobbyHost host = new LobbyHost();
    private StandInServer server;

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
    public void aTappedPushReachesThePushServicesAndOpensItsPage() throws Exception {
        host.openLobbyInEnglish();

        host.openPush("ezpush_message_id=m-9&url=http://127.0.0.1/pages/promotions");

        assertTrue(host.runUntil(activity -> activity instanceof ExternalPageActivity, 30_000));
        assertTrue(OtherLevels.getInstance().getRegisteredIntents().stream()
                .anyMatch(intent -> "m-9".equals(intent.getStringExtra("ezpush_message_id"))));
    }

    @Test
    public void inADebuggableBuildTheDebugWindowOffersTheOptionalUpdate() throws Exception {
        host.installDebuggable();
        host.openLobbyInEnglish();

        assertTrue(host.act("Debug"));
        assertTrue(host.runUntil(activity -> host.act("Optional update"), 10_000));
        assertTrue(host.runUntil(activity -> activity instanceof UpdateActivity && host.act("Later"), 15_000));

        assertTrue(host.runUntil(activity -> activity instanceof MainActivity, 15_000));
    }

    @Test
    public void aLocalNotificationFallsDueInTheBackgroundAndItsTapOpensThePromotions() throws Exception {
        host.openLobbyInEnglish();

        host.act("home");
        host.act("wait=61");
        assertTrue(host.act("notification"));
        assertTrue(host.runUntil(activity -> activity instanceof MainActivity && host.describe().contains("PromotionsFragment"), 20_000));
    }

    @Test
    public void theOtherLevelsTrackerIsCreatedWithTheAppsKeyAndGetsTheAppLaunch() throws Exception {
        host.openLobbyInEnglish();

        assertTrue(OtherLevels.isInitialised());
        assertTrue(OtherLevels.getInstance().getAppEvents().stream().anyMatch(event -> "App Launch".equals(event.first)));
    }
}
