/*
 * Tests fingerprint login end to end: a finger is enrolled through LobbyHost, demo/demo123 logs in
 * with a password, and the test then follows the fingerprint offer and the preference switch. It
 * checks the middle layer's fingerprint login, namely its enabled flag and its stored encrypted
 * password. newProcess clears a static instance before each test, and stop ends the activities and
 * the server. Menu screens open through the drawer in openMenuItem, and switchOf finds the switch
 * in the row that has a given title.
 */
package com.bralevo.unified;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Fingerprint login on a device with an enrolled finger (the classic layout has the feature on):
 * offered after a password login, then the login dialog that the finger on the sensor answers;
 * the switch of the preferences and settings turns it off and on.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginJobsTest {

    /**
     * Null until a test starts the servers; stop checks for this.
     */
    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    /**
     * Each test's app is a new process: the fingerprint manager of an earlier test's app, with its
     * key store of that device, is gone.
     */
    @Before
    public void newProcess() {
        // With the static instance cleared, an object made for an earlier test's app, with that
        // app's key store, is not used by this one.
        ReflectionHelpers.setStaticField(com.bralevo.middle.fingerprint.FingerprintManagerImpl.class, "instance", null);
    }

    @After
    public void stop() {
        host.close();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aPlayerWhoEnablesFingerprintLoginLogsInAgainWithTheFinger() throws Exception {
        // The finger is enrolled before the app starts, so the device has the sensor from the
        // first screen.
        host.enrollFingerprint();
        server = LobbyHost.startServers();
        host.openLobbyInEnglish();
        host.act("Log in");
        // "Hint=value" types into the field with that hint; both fields must accept in the same
        // poll.
        assertTrue(host.runUntil(activity -> host.act("User name=demo") && host.act("Password=demo123"), 10_000));
        host.act("Log in");

        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Log in faster next time with your fingerprint."), 20_000));
        host.act("Enable");
        // Enabling is done only when the flag is set and an encrypted password is stored.
        assertTrue(host.describe(), host.runUntil(activity -> middle().getFingerprintLogin().isFingerprintEnable()
                && !middle().getFingerprintLogin().encryptedPassword().isEmpty(), 10_000));
        assertTrue(host.describe(), host.runUntil(activity -> middle().getUserService().getUserState().isLoggedIn
                && (host.act("OK") || !host.describe().contains("| window [")), 20_000));

        // Logs out through the service directly, not through the screens.
        middle().getUserService().logout();
        assertTrue(host.runUntil(activity -> !middle().getUserService().getUserState().isLoggedIn && host.act("Log in"), 20_000));
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Touch the sensor to log in as demo."), 10_000));
        // act("finger") is false when no authentication callback is pending, that is, when the app
        // is not listening to the sensor.
        assertTrue(host.act("finger"));

        assertTrue(host.describe(), host.runUntil(activity -> middle().getUserService().getUserState().isLoggedIn, 20_000));
    }

    @Test
    public void theFingerprintSwitchTurnsTheFingerLoginOffAndOnAgain() throws Exception {
        host.enrollFingerprint();
        server = LobbyHost.startServers();
        host.openLobbyInEnglish();
        host.act("Log in");
        assertTrue(host.runUntil(activity -> host.act("User name=demo") && host.act("Password=demo123"), 10_000));
        host.act("Log in");
        assertTrue(host.describe(), host.runUntil(activity -> host.act("Enable"), 20_000));
        // The password stored, with any dialog closed, is the starting state for the switch
        // checks.
        assertTrue(host.describe(), host.runUntil(activity -> !middle().getFingerprintLogin().encryptedPassword().isEmpty()
                && (host.act("OK") || !host.describe().contains("| window [")), 20_000));

        // Preferences: off at once, and the stored password goes
        openMenuItem("Preferences");
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Fingerprint login"), 10_000));
        assertTrue(switchOf("Fingerprint login").isChecked());
        assertTrue(host.describe(), host.tapBelow("Fingerprint login", 10_000));
        // The switch flips at once; the fingerprint state changes later, so waitFor polls it (two
        // minutes at most, then an AssertionError).
        assertFalse(switchOf("Fingerprint login").isChecked());
        LobbyHost.waitFor(() -> !middle().getFingerprintLogin().isFingerprintEnable() && middle().getFingerprintLogin().encryptedPassword().isEmpty());
        // "←" is a text to tap (the screen's arrow), not the lowercase "back" key action.
        host.act("←");

        middle().getUserService().logout();
        assertTrue(host.runUntil(activity -> !middle().getUserService().getUserState().isLoggedIn && host.act("Log in"), 20_000));
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Password"), 10_000));
        // With the feature off, the login screen shows the password form and no sensor prompt.
        assertFalse(host.describe(), host.describe().contains("Touch the sensor"));
        // The back key leaves the login screen for the lobby, where the drawer is.
        host.act("back");

        // Settings: on at once and told; the next password login stores the password again,
        // and the login after it asks for the finger
        openMenuItem("Settings");
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Fingerprint login"), 10_000));
        assertTrue(host.describe(), host.tapBelow("Fingerprint login", 10_000));
        assertTrue(switchOf("Fingerprint login").isChecked());
        // Turning the feature on shows a confirmation, which is closed with OK.
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Fingerprint login is enabled.") && host.act("OK"), 10_000));
        host.act("←");
        assertTrue(host.runUntil(activity -> host.act("Log in"), 10_000));
        assertTrue(host.runUntil(activity -> host.act("User name=demo") && host.act("Password=demo123"), 10_000));
        host.act("Log in");
        // Turning the switch on stores no password; only this password login stores it again.
        assertTrue(host.describe(), host.runUntil(activity -> middle().getUserService().getUserState().isLoggedIn
                && !middle().getFingerprintLogin().encryptedPassword().isEmpty(), 20_000));
        middle().getUserService().logout();
        assertTrue(host.runUntil(activity -> !middle().getUserService().getUserState().isLoggedIn && host.act("Log in"), 20_000));
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Touch the sensor to log in as demo."), 10_000));
    }

    private void openMenuItem(String name) throws Exception {
        host.act("Menu");
        // The drawer is looked up once; the lambda then polls it until it is open.
        DrawerLayout drawer = host.current().findViewById(R.id.drawerLayout);
        assertTrue(host.runUntil(activity -> drawer.isDrawerOpen(GravityCompat.START), 10_000));
        // The item is tapped once the drawer is open.
        assertTrue(host.describe(), host.act(name));
    }

    /**
     * The switch in the shown list row with this title.
     */
    private SwitchCompat switchOf(String title) {
        View row = find(host.current().getWindow().getDecorView(), title);
        // Climbs from the title to the RecyclerView's direct child, the row, so the switch belongs
        // to that row and not to another row with a switch.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.submenu_item_switch);
    }

    private static View find(View view, String text) {
        // contentEquals compares the text as a CharSequence, spans or not; the first match in
        // child order wins, depth first.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MiddleLayer middle() {
        return ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
    }
}
