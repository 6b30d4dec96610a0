package com.bralevo.unified;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.bralevo.unified.externalpage.ExternalPageActivity;
import com.bralevo.unified.language.LanguageSelectorActivity;
import com.bralevo.unified.update.UpdateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;
import java.util.function.Predicate;

import standin.StandInServer;

/**
 * What a user does through the host (the start command's taps): typing, dialogs, back, links in a
 * text and from outside, activity results and the network switch.
 */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {

    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    @After
    public void stop() {
        host.close();
        server.stop();
    }

    @Test
    public void aUserTypesHisLoginGoesBackAndAnswersTheLogoutDialog() throws Exception {
        openLobby();
        host.act("Log in");
        until(activity -> host.visibleTexts().contains("User name"), 10_000);
        host.act("back");
        until(activity -> !host.describe().contains("LoginFragment"), 10_000);

        logIn();
        host.act("Menu");
        until(activity -> host.visibleTexts().contains("Log out"), 10_000);
        host.runUntil(activity -> false, 1_000);
        host.act("Log out");
        until(activity -> host.describe().contains("| window ["), 10_000);
        host.act("Log out");

        until(activity -> !host.describe().contains("| window [") && !host.visibleTexts().toString().contains("1.000,00"), 20_000);
    }

    @Test
    public void aFooterLinkOpensItsPage() throws Exception {
        openLobby();
        RecyclerView sections = host.current().findViewById(R.id.main_sections);
        sections.scrollToPosition(sections.getAdapter().getItemCount() - 1);

        until(activity -> host.act("Terms and conditions"), 10_000);

        until(activity -> activity instanceof ExternalPageActivity, 10_000);
    }

    @Test
    public void laterOnTheUpdateScreenGoesOnWithTheStart() throws Exception {
        Properties newerVersion = new Properties();
        newerVersion.setProperty("url.version", "99.0.0.1");
        newerVersion.setProperty("url.update_android", "http://127.0.0.1/pages/update_android");
        server = LobbyHost.startServers(newerVersion);
        host.launch();
        until(activity -> activity instanceof UpdateActivity && host.visibleTexts().contains("Later"), 30_000);

        host.act("Later");

        until(activity -> activity instanceof LanguageSelectorActivity, 30_000);
    }

    @Test
    public void aLinkFromOutsideStartsTheApp() throws Exception {
        server = LobbyHost.startServers();
        host.open("android-app://" + RuntimeEnvironment.getApplication().getPackageName() + "/search/game/gemheat");
        until(activity -> activity instanceof LanguageSelectorActivity, 30_000);
    }

    @Test
    public void aPlayerWhoLosesTheNetworkIsToldSoAndCanRetry() throws Exception {
        openLobby();
        logIn();

        host.act("offline");
        until(activity -> host.visibleTexts().contains("No internet connection."), 10_000);
        host.act("online");
        host.act("Retry");

        until(activity -> !host.visibleTexts().contains("No internet connection."), 20_000);
    }

    private void logIn() throws Exception {
        host.act("Log in");
        until(activity -> host.act("User name=demo") && host.act("Password=demo123"), 10_000);
        host.act("Log in");
        until(activity -> host.visibleTexts().toString().contains("1.000,00"), 20_000);
        // The classic layout offers to share the app after a login.
        if (host.runUntil(activity -> host.visibleTexts().contains("Share the app with your friends."), 3_000)) {
            host.act("Cancel");
        }
    }

    private void openLobby() throws Exception {
        server = LobbyHost.startServers();
        host.launch();
        until(activity -> activity instanceof LanguageSelectorActivity, 30_000);
        host.act("English");
        host.act("OK");
        until(activity -> activity instanceof MainActivity && host.visibleTexts().contains("Promotions"), 30_000);
    }

    private void until(Predicate<Activity> condition, long millis) throws Exception {
        boolean reached = host.runUntil(condition, millis);
        assertTrue(host.describe(), reached);
    }
}
