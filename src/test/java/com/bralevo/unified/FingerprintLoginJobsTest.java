package com.bralevo.unified;

import static org.junit.Assert.assertTrue;

import com.bralevo.middle.MiddleLayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Fingerprint login on a device with an enrolled finger (the classic layout has the feature on):
 * offered after a password login, then the login dialog that the finger on the sensor answers.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginJobsTest {

    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    @After
    public void stop() {
        host.close();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aPlayerWhoEnablesFingerprintLoginLogsInAgainWithTheFinger() throws Exception {
        host.enrollFingerprint();
        server = LobbyHost.startServers();
        host.openLobbyInEnglish();
        host.act("Log in");
        assertTrue(host.runUntil(activity -> host.act("User name=demo") && host.act("Password=demo123"), 10_000));
        host.act("Log in");

        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Log in faster next time with your fingerprint."), 20_000));
        host.act("Enable");
        assertTrue(host.describe(), host.runUntil(activity -> middle().getFingerprintLogin().isFingerprintEnable()
                && !middle().getFingerprintLogin().encryptedPassword().isEmpty(), 10_000));
        assertTrue(host.describe(), host.runUntil(activity -> middle().getUserService().getUserState().isLoggedIn
                && (host.act("OK") || !host.describe().contains("| window [")), 20_000));

        middle().getUserService().logout();
        assertTrue(host.runUntil(activity -> !middle().getUserService().getUserState().isLoggedIn && host.act("Log in"), 20_000));
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Touch the sensor to log in as demo."), 10_000));
        assertTrue(host.act("finger"));

        assertTrue(host.describe(), host.runUntil(activity -> middle().getUserService().getUserState().isLoggedIn, 20_000));
    }

    private static MiddleLayer middle() {
        return ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
    }
}
