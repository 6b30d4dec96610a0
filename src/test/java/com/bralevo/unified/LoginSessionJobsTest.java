/*
 * Runs the lobby app under Robolectric through a LobbyHost, against a local StandInServer that
 * each test starts with its own Properties, to check what a player sees around login and on the
 * account screens. Each test calls start first, so the server field is set before anything reads
 * the server's journal, its player state or its open connections. The test then taps, types or
 * goes back through the host and waits with runUntil or waitFor until the host's visible texts or
 * the server's records show the expected result. The helpers at the end click text only inside
 * showing DialogFragment windows, by walking the visible view tree.
 */
package com.bralevo.unified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * Login and session jobs from the launcher activity: what the lobby shows after a login (waiting
 * messages, bonus dialogs, pop-ups, toasters, login popups, balances) and the account screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionJobsTest {

    /**
     * Stays null until start runs, which is why stop checks it before stopping the server.
     */
    private StandInServer server;
    /**
     * JUnit builds a new instance for each test, so each test gets its own host; the helpers below
     * read the current activity from it.
     */
    private final LobbyHost host = new LobbyHost();

    /**
     * The phone goes offline before the servers stop, so the app waits for the network instead of
     * reconnecting after the test. A game that a test opened is the game screens' job, and its
     * start is not checked here.
     */
    @After
    public void stop() {
        // The host is closed before the network change and the server stop.
        host.close();
        // The try keeps a RuntimeException from setOnline from skipping the server stop in the
        // finally block; it is only printed.
        try {
            host.setOnline(false);
        } catch (RuntimeException gameScreen) {
            System.out.println("after the test: " + gameScreen);
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    @Test
    public void afterLoginTheLobbyShowsTheWaitingMessageAndTheBonusDialogWhoseAnswerReachesTheServer() throws Exception {
        start(new Properties());
        logIn("mia", "mia123");

        assertTrue(runUntilDialogShows("Welcome back, Mia!"));
        assertTrue(host.describe(), runUntilDialogShows("You have received 10 free spins. Accept them?"));
        // the dialogs shown after it lie over it: the user closes them first
        while (!host.tap("Accept")) {
            assertTrue(host.describe(), host.tap("X"));
        }

        // The journal records the bonus dialog's answer asynchronously, so the test waits for the
        // entry before checking that it says accept=true.
        LobbyHost.waitFor(() -> server.state().journal().toString().contains("bonusDialog mia"));
        assertTrue(server.state().journal().toString(), server.state().journal().toString().contains("accept=true"));
    }

    @Test
    public void aWaitingMessageClosedWithBackLetsTheNextOneShow() throws Exception {
        Properties settings = new Properties();
        // The value lists two waiting messages, each with a kind before the colon, separated by
        // "|", so the second one is queued behind the first.
        settings.setProperty("player.demo.waiting", "login:Hello again!|alert:Your limits changed.");
        start(settings);
        logIn("demo", "demo123");

        assertTrue(runUntilDialogShows("Hello again!"));
        // back returns whether the host could press back; the second message is expected only
        // after the first dialog has been closed this way.
        assertTrue(host.back());
        assertTrue(host.describe(), runUntilDialogShows("Your limits changed."));
    }

    @Test
    public void anEngagementPopupOpensItsGameAndAToasterShows() throws Exception {
        start(new Properties());
        logIn("mia", "mia123");

        assertTrue(runUntilDialogShows("Gem Heat has a new jackpot!"));
        assertTrue(runUntilDialogShows("New: Neon Reels"));
        assertTrue(host.tap("Play"));

        // The pop-up answers the server at once; the game it opens is the lobby screens' job.
        long end = System.currentTimeMillis() + 60_000;
        while (!server.state().journal().toString().contains("dialogSubmit mia") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(server.state().journal().toString(), server.state().journal().toString().contains("\"input\":\"play\""));
    }

    @Test
    public void aToasterForAGameTheLobbyLacksIsReportedWithItsGameCode() throws Exception {
        Properties settings = new Properties();
        // The toaster is tied to a game code that the lobby has no game for, so the app answers
        // with dialogSubmitFailure and lists that code as unsupported.
        settings.setProperty("player.demo.toaster", "New: Moon Slots");
        settings.setProperty("player.demo.popup.game", "moonslots");
        start(settings);
        logIn("demo", "demo123");

        assertTrue(host.runUntil(activity -> server.state().journal().toString().contains("dialogSubmitFailure demo"), 20_000));
        assertTrue(server.state().journal().toString(), server.state().journal().toString().contains("\"unsupportedGameCodes\": [\"moonslots\"]"));
    }

    @Test
    public void aToasterWithoutACloseInputShowsNoCloseButtonInTheViewOfAClosedOne() throws Exception {
        start(new Properties());
        logIn("demo", "demo123");
        // The balance text appearing is taken as the sign that the logged-in lobby has loaded; the
        // amount uses a dot for thousands and a comma for decimals.
        assertTrue(host.runUntil(activity -> host.visibleTexts().toString().contains("1.000,00"), 20_000));
        // The first toaster is the server's dialog JSON unchanged, while the next one lacks
        // closeButtonInput, so only the first one has an X.
        server.pushToaster("demo", server.playerDialogJson("New: Neon Reels", null, true));
        server.pushToaster("demo", toasterWithoutClose("Weekend cashback"));
        assertTrue(runUntilDialogShows("Weekend cashback"));
        // The X tapped here belongs to the first toaster, because the one in front has none; the
        // next line confirms that the first toaster's text has gone.
        assertTrue(host.tap("X"));
        assertTrue(host.runUntil(activity -> !host.visibleTexts().contains("New: Neon Reels"), 10_000));

        // the closed toaster's view is bound to the next one
        server.pushToaster("demo", toasterWithoutClose("Free spins Friday"));
        assertTrue(runUntilDialogShows("Free spins Friday"));
        // The reused view must not keep the close button that it showed for the earlier toaster.
        assertFalse(host.describe(), host.visibleTexts().contains("X"));
    }

    @Test
    public void theNeonLayoutGreetsThePlayerWithWelcomeLastLoginAndNicknamePopups() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("layout", "neon");
        // Gives demo a stored last login so that the neon layout has a Last login popup to show.
        settings.setProperty("player.demo.lastlogin", "2026-01-31 20:00");
        start(settings);
        openLobby();
        // neon's first start asks for the age and the privacy notice over the lobby
        assertTrue(host.runUntil(activity -> host.act("Yes, I am 18+"), 15_000));
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Privacy") && host.act("Accept"), 15_000));
        // The lobby is already open and the consent dialogs are done, so only the login form is
        // filled in here instead of calling logIn.
        logInFromLobby("demo", "demo123");

        // The three popups come one after another, and each appears only after the previous one is
        // answered, so the order of these taps matters.
        assertTrue(runUntilDialogShows("Welcome back!"));
        assertTrue(host.tap("OK"));
        assertTrue(runUntilDialogShows("Last login"));
        assertTrue(host.tap("Continue"));
        assertTrue(runUntilDialogShows("Choose a nickname"));
        assertTrue(host.type("Nickname", "demo_star"));
        assertTrue(host.tap("OK"));

        // Passes only once the server has stored the typed nickname on demo's record.
        LobbyHost.waitFor(() -> "demo_star".equals(server.state().require("demo").nickname));
    }

    @Test
    public void theBrokenGamePopupResumesTheGame() throws Exception {
        start(new Properties());
        logIn("mia", "mia123");

        // The resume popup names the game it would reopen.
        assertTrue(runUntilDialogShows("You have an unfinished game"));
        assertTrue(host.visibleTexts().contains("Gem Heat"));
        // tapInDialog searches only the showing dialogs' views, so the Resume text matched is the
        // popup's own.
        assertTrue(tapInDialog("Resume"));

        // Under Robolectric a started activity is only recorded; a recorded intent means the app
        // asked to open the game, and its extras are checked for the game's name.
        LobbyHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue(String.valueOf(game.getExtras()), String.valueOf(game.getExtras()).contains("name='Gem Heat'"));
    }

    @Test
    public void theBalancePopupListsTheTotalAndTheBonusBalance() throws Exception {
        start(new Properties());
        logIn("demo", "demo123");
        assertTrue(host.runUntil(activity -> host.visibleTexts().toString().contains("1.000,00"), 20_000));

        // The header's balance label, with its currency sign, opens the balance popup when tapped.
        assertTrue(host.tap("1.000,00€"));

        assertTrue(runUntilDialogShows("Total balance"));
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().containsAll(Arrays.asList("Bonus balance", "50,00€")));
    }

    @Test
    public void forgotUsernameSendsTheDateOfBirthAndEmailAndTheServerFindsThePlayer() throws Exception {
        start(new Properties());
        openLobby();
        assertTrue(host.tap("Log in"));
        assertTrue(host.runUntil(activity -> host.describe().contains("LoginFragment"), 10_000));
        assertTrue(host.tap("Forgot password?"));
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Forgot your user name?"), 10_000));

        // The username recovery form hides the user-name field, which the next line checks by its
        // GONE visibility.
        host.tap("Forgot your user name?");
        assertEquals(View.GONE, host.current().findViewById(R.id.forgot_password_username).getVisibility());
        assertTrue(host.type("Date of birth (YYYY-MM-DD)", "1990-01-31"));
        assertTrue(host.type("E-mail", "demo@example.com"));
        assertTrue(host.tap("Send"));

        assertTrue(runUntilDialogShows("We have sent your user name to your e-mail address."));
        // The journal entry shows that the server found demo from the date of birth and e-mail
        // sent.
        assertTrue(server.state().journal().contains("forgotUsername demo demo@example.com"));
    }

    @Test
    public void forgotPasswordSendsAnEmailWithAPlusAndTheServerFindsThePlayer() throws Exception {
        Properties settings = new Properties();
        // The stored address contains a plus sign, so the server's lookup matches only if the plus
        // arrives unchanged and not decoded as a space, as form encoding would do.
        settings.setProperty("player.demo.email", "demo+casino@example.com");
        start(settings);
        openLobby();
        assertTrue(host.tap("Log in"));
        assertTrue(host.runUntil(activity -> host.describe().contains("LoginFragment"), 10_000));
        assertTrue(host.tap("Forgot password?"));
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Forgot your user name?"), 10_000));

        assertTrue(host.type("User name", "demo"));
        assertTrue(host.type("Date of birth (YYYY-MM-DD)", "1990-01-31"));
        assertTrue(host.type("E-mail", "demo+casino@example.com"));
        assertTrue(host.tap("Send"));

        assertTrue(runUntilDialogShows("We have sent you an e-mail."));
        assertTrue(server.state().journal().contains("forgotPassword demo demo+casino@example.com"));
    }

    @Test
    public void aForcedPasswordChangeTakesTheNewPasswordAndLogsThePlayerIn() throws Exception {
        Properties settings = new Properties();
        // This setting makes the login end on the change-password screen instead of in the lobby.
        settings.setProperty("player.demo.changepassword", "true");
        start(settings);
        logIn("demo", "demo123");
        assertTrue(host.runUntil(activity -> host.describe().contains("ChangePasswordFragment"), 20_000));

        assertTrue(host.type("Current password", "demo123"));
        assertTrue(host.type("New password", "newpass77"));
        assertTrue(host.type("Confirm new password", "newpass77"));
        assertTrue(host.tap("Change password"));

        // A login counts as done when the server holds a connection for demo that reports casino
        // login; the stored password then proves that the new one was used.
        assertTrue(host.describe(), host.runUntil(activity -> server.ogw().connections().stream()
                .anyMatch(conn -> "demo".equals(conn.username()) && conn.isCasinoLoggedIn()), 20_000));
        assertEquals("newpass77", server.state().require("demo").password);
    }

    @Test
    public void aGamStopSelfExclusionShowsTheServersTextAndTheLoginStops() throws Exception {
        Properties settings = new Properties();
        // The player is marked as self-excluded, so the login is refused with a message from the
        // server.
        settings.setProperty("player.demo.gamstop", "true");
        start(settings);
        logIn("demo", "demo123");

        assertTrue(host.describe(), runUntilDialogShows("The account demo is self-excluded through GAMSTOP, the national online self-exclusion scheme."));
        // After the refusal, no connection for demo may remain open on the server.
        assertTrue(server.ogw().connections().stream().noneMatch(conn -> "demo".equals(conn.username())));
    }

    @Test
    public void aLoginScreenWhoseConfigHasNoUserNameFieldShowsWithoutIt() throws Exception {
        Properties settings = new Properties();
        // The field is removed both from the login screen's content and from the shared content,
        // because the login screen would otherwise take the field from the shared style.
        settings.setProperty("cdn.dir", cdnWithLoginFields(content -> content.remove("textfield:username")));
        start(settings);
        openLobby();
        assertTrue(host.tap("Log in"));

        assertTrue(host.describe(), host.runUntil(activity -> host.describe().contains("LoginFragment"), 10_000));
        assertEquals(View.GONE, host.current().findViewById(R.id.username_field).getVisibility());
        assertTrue(host.visibleTexts().contains("Password"));
    }

    @Test
    public void aUserNameFieldStyledWithInputTypeNoneKeepsItsTextInput() throws Exception {
        Properties settings = new Properties();
        // The replacement username field asks for input type "none", which must not take away the
        // field's text input.
        settings.setProperty("cdn.dir", cdnWithLoginFields(content -> {
            JsonObject field = new JsonObject();
            field.addProperty("string:type", "textfield");
            field.addProperty("color:background_color", "$field");
            field.addProperty("color:text_color", "$on_field");
            field.addProperty("string:text_field_input_type", "none");
            content.add("textfield:username", field);
        }));
        start(settings);
        openLobby();
        assertTrue(host.tap("Log in"));

        assertTrue(host.describe(), host.runUntil(activity -> host.describe().contains("LoginFragment"), 10_000));
        TextView userName = host.current().findViewById(R.id.username_field);
        // The field must still be a text class input after the style has been applied.
        assertEquals(InputType.TYPE_CLASS_TEXT, userName.getInputType());
    }

    @Test
    public void withWebLoginTheLoginScreenLoadsThePageOfUrlIdLoginWhoseFormLogsThePlayerIn() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("web.login", "true");
        start(settings);
        openLobby();
        assertTrue(host.tap("Log in"));
        assertTrue(host.describe(), host.runUntil(activity -> host.describe().contains("WebLoginFragment"), 10_000));

        WebView page = host.current().findViewById(R.id.web_login_web_view);
        // Checks only the prefix, since the loaded address may carry more after the login page's
        // base address.
        assertTrue(host.runUntil(activity -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith(server.pageUrl("login", null)), 10_000));
        // the page's form sends htcmd:login with the user name and password
        for (String action : new String[]{"User name=demo", "Password=demo123", "Log in"}) {
            assertTrue(host.describe(), host.runUntil(activity -> host.act(action), 10_000));
        }
        assertTrue(host.describe(), host.runUntil(activity -> server.ogw().connections().stream()
                .anyMatch(conn -> "demo".equals(conn.username()) && conn.isCasinoLoggedIn()), 20_000));
    }

    @Test
    public void aPageLogsThePlayerInWithATokenTheServerIssued() throws Exception {
        start(new Properties());
        openLobby();
        RecyclerView sections = host.current().findViewById(R.id.main_sections);
        // A RecyclerView binds only the rows near what is shown, so the list is scrolled to its
        // last row so that the terms entry exists and can be acted on.
        sections.scrollToPosition(sections.getAdapter().getItemCount() - 1);
        assertTrue(host.runUntil(activity -> host.act("Terms and conditions"), 10_000));
        // Waits until a visible WebView exists anywhere in the activity's decor view; findIn
        // returns null until then.
        assertTrue(host.describe(), host.runUntil(activity -> findIn(activity.getWindow().getDecorView(), WebView.class) != null, 15_000));
        WebView page = findIn(host.current().getWindow().getDecorView(), WebView.class);
        // The token is issued by the server itself, so the login below succeeds only if the app
        // passes it back unchanged.
        String token = server.state().issueTempToken("demo", "Registration", null);

        // Calls the page's WebViewClient directly with the htcmd:login address, just as a link
        // inside the page would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "htcmd:login?username=demo&token=" + token);

        assertTrue(host.describe(), host.runUntil(activity -> server.ogw().connections().stream()
                .anyMatch(conn -> "demo".equals(conn.username()) && conn.isCasinoLoggedIn()), 20_000));
    }

    @Test
    public void theMenusLogOutAsksAndLogsThePlayerOut() throws Exception {
        start(new Properties());
        logIn("demo", "demo123");
        assertTrue(host.runUntil(activity -> host.visibleTexts().toString().contains("1.000,00"), 20_000));

        // Opens the menu; its Log out entry can only take the tap after the menu has slid in.
        assertTrue(host.tap("Menu"));
        // the menu's Log out takes the tap once the menu has slid in, and a dialog asks
        assertTrue(host.describe(), host.runUntil(activity -> {
            // The host's description lists a separate window once the confirmation dialog is open;
            // until then each round taps the menu's Log out again.
            if (host.describe().contains("| window [")) {
                return true;
            }
            host.tap("Log out");
            return false;
        }, 10_000));
        // This second Log out is the confirmation dialog's button, not the menu entry.
        assertTrue(host.describe(), host.tap("Log out"));

        // Logout is complete when the dialog window has gone and the balance is no longer shown;
        // the app's user state must then report the player as logged out.
        assertTrue(host.describe(), host.runUntil(activity -> !host.describe().contains("| window [")
                && !host.visibleTexts().toString().contains("1.000,00"), 20_000));
        assertTrue(!((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer().getUserService().getUserState().isLoggedIn);
    }

    @Test
    public void aPlayerWhoLosesTheNetworkIsToldSoAndRetriesOnceItIsBack() throws Exception {
        start(new Properties());
        logIn("demo", "demo123");
        assertTrue(host.runUntil(activity -> host.visibleTexts().toString().contains("1.000,00"), 20_000));

        // The connection is lost after the lobby has loaded, and restored before Retry so that the
        // retry can succeed.
        host.act("offline");
        assertTrue(host.describe(), runUntilDialogShows("No internet connection."));
        host.act("online");
        assertTrue(host.tap("Retry"));

        assertTrue(host.describe(), host.runUntil(activity -> !host.visibleTexts().contains("No internet connection."), 20_000));
    }

    // ---- the app's start and login, as a user does them ----

    private void start(Properties settings) throws Exception {
        // Sets the JVM-wide http.agent property before the server starts; the value stays set for
        // any later test in the same JVM.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        server = StandInServer.start(settings);
    }

    private void openLobby() throws Exception {
        host.openLobbyInEnglish();
    }

    /**
     * Opens the lobby and then fills in the login form.
     */
    private void logIn(String username, String password) throws Exception {
        openLobby();
        logInFromLobby(username, password);
    }

    private void logInFromLobby(String username, String password) throws Exception {
        // Log in is tapped twice: first the lobby's button opens the login screen, then the form's
        // button submits it, and the wait in between makes sure the second tap reaches the form.
        assertTrue(host.tap("Log in"));
        assertTrue(host.runUntil(activity -> host.describe().contains("LoginFragment"), 10_000));
        assertTrue(host.type("User name", username));
        assertTrue(host.type("Password", password));
        assertTrue(host.tap("Log in"));
    }

    /**
     * A toaster as the stand-in sends it, less its close input.
     */
    private String toasterWithoutClose(String message) {
        // Parses the server's dialog JSON, removes closeButtonInput from its dialogData object and
        // serializes it again.
        JsonObject toaster = new JsonParser().parse(server.playerDialogJson(message, null, true)).getAsJsonObject();
        toaster.getAsJsonObject("dialogData").remove("closeButtonInput");
        return toaster.toString();
    }

    /**
     * A copy of the stand-in's config CDN whose classic layout has the login screen's fields (the
     * content of the login screen, then of the shared style it takes the fields it lacks from)
     * changed by edit.
     */
    private static String cdnWithLoginFields(Consumer<JsonObject> edit) throws IOException {
        // A relative path, resolved against the working directory in which the tests run.
        Path source = Paths.get("stubs/standin/cdn");
        Path copy = Files.createTempDirectory("cdn");
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk visits a directory before its entries, starting with the source itself,
            // so each directory is copied as an empty folder before its files go into it; the
            // source itself maps onto the new, still empty temporary folder, which
            // REPLACE_EXISTING allows.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, copy.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Only the classic layout's common config is edited; the other copied files stay as they
        // were.
        Path common = copy.resolve("configs/classic/Lobby_Common.json");
        JsonObject config = new JsonParser().parse(new String(Files.readAllBytes(common), StandardCharsets.UTF_8)).getAsJsonObject();
        // The same edit is applied to the login screen's content first and then to the shared
        // content, and the file is rewritten as compact JSON.
        edit.accept(config.getAsJsonObject("screen_login:login").getAsJsonObject("content:content_"));
        edit.accept(config.getAsJsonObject("shared:shared_").getAsJsonObject("content:content_"));
        Files.write(common, config.toString().getBytes(StandardCharsets.UTF_8));
        // The folder's path is meant to be passed to the server as its cdn.dir setting.
        return copy.toString();
    }

    // ---- a click on a dialog's text where the host's finger would also start the game it opens ----

    private boolean runUntilDialogShows(String text) throws InterruptedException {
        // Polls the host's visible texts for up to 20 seconds and returns false if the exact text
        // never appears.
        return host.runUntil(activity -> host.visibleTexts().contains(text), 20_000);
    }

    private boolean tapInDialog(String text) {
        // Returns false when no dialog is showing, or when no matching text has a clickable view
        // at or above it.
        for (View root : dialogRoots()) {
            List<View> found = new ArrayList<>();
            collect(root, TextView.class, found);
            for (View view : found) {
                // Matches ignore case and surrounding spaces, and only visible TextViews are
                // considered.
                if (text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
                    View target = view;
                    // A label inside a button is often not clickable itself, so the search climbs
                    // through the parents to the first clickable view and clicks that instead.
                    while (target != null && !target.isClickable()) {
                        target = target.getParent() instanceof View ? (View) target.getParent() : null;
                    }
                    if (target != null) {
                        target.performClick();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first visible view of the given type in depth-first order, or null if there is
     * none.
     */
    private static <T extends View> T findIn(View root, Class<T> type) {
        List<View> found = new ArrayList<>();
        collect(root, type, found);
        return found.isEmpty() ? null : type.cast(found.get(0));
    }

    /**
     * Only a FragmentActivity has a support fragment manager to search; for any other activity the
     * list stays empty.
     */
    private List<View> dialogRoots() {
        List<View> roots = new ArrayList<>();
        Activity activity = host.current();
        if (activity instanceof FragmentActivity) {
            addDialogs(((FragmentActivity) activity).getSupportFragmentManager(), roots);
        }
        return roots;
    }

    /**
     * Collects the decor views of DialogFragments that are added and showing, and recurses into
     * each fragment's child manager so that nested dialogs are found as well.
     */
    private static void addDialogs(FragmentManager manager, List<View> roots) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    roots.add(dialog.getWindow().getDecorView());
                }
            }
            addDialogs(fragment.getChildFragmentManager(), roots);
        }
    }

    /**
     * A view that is not VISIBLE cuts off its whole subtree, so children of a hidden parent are
     * never collected even when they are VISIBLE themselves.
     */
    private static void collect(View view, Class<? extends View> type, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, views);
            }
        }
    }
}
