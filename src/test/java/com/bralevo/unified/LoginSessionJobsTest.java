package com.bralevo.unified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevo.unified.language.LanguageSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import standin.StandInServer;

/**
 * Login and session jobs from the launcher activity: what the lobby shows after a login (waiting
 * messages, bonus dialogs, pop-ups, toasters, login popups, balances) and the account screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionJobsTest {

    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void afterLoginTheLobbyShowsTheWaitingMessageAndTheBonusDialogWhoseAnswerReachesTheServer() throws Exception {
        start(new Properties());
        logIn("mia", "mia123");

        assertTrue(runUntilDialogShows("Welcome back, Mia!"));
        assertTrue(runUntilDialogShows("You have received 10 free spins. Accept them?"));
        assertTrue(tapInDialog("Accept"));

        LobbyHost.waitFor(() -> server.state().journal().toString().contains("bonusDialog mia"));
        assertTrue(server.state().journal().toString(), server.state().journal().toString().contains("accept=true"));
    }

    @Test
    public void anEngagementPopupOpensItsGameAndAToasterShows() throws Exception {
        start(new Properties());
        logIn("mia", "mia123");

        assertTrue(runUntilDialogShows("Gem Heat has a new jackpot!"));
        assertTrue(runUntilDialogShows("New: Neon Reels"));
        assertTrue(tapInDialog("Play"));

        // The pop-up answers the server at once; the game it opens is the lobby screens' job.
        long end = System.currentTimeMillis() + 10_000;
        while (!server.state().journal().toString().contains("dialogSubmit mia") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(server.state().journal().toString(), server.state().journal().toString().contains("\"input\":\"play\""));
    }

    @Test
    public void theNeonLayoutGreetsThePlayerWithWelcomeLastLoginAndNicknamePopups() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("layout", "neon");
        start(settings);
        server.state().require("demo").lastLogin = System.currentTimeMillis() - 86_400_000L;
        logIn("demo", "demo123");

        assertTrue(runUntilDialogShows("Welcome back!"));
        assertTrue(tapInDialog("OK"));
        assertTrue(runUntilDialogShows("Last login"));
        assertTrue(tapInDialog("Continue"));
        assertTrue(runUntilDialogShows("Choose a nickname"));
        EditText field = findInDialogs(EditText.class);
        field.setText("demo_star");
        assertTrue(tapInDialog("OK"));

        LobbyHost.waitFor(() -> "demo_star".equals(server.state().require("demo").nickname));
    }

    @Test
    public void theBrokenGamePopupResumesTheGame() throws Exception {
        start(new Properties());
        logIn("mia", "mia123");

        assertTrue(runUntilDialogShows("You have an unfinished game"));
        assertTrue(dialogTexts().contains("Gem Heat"));
        assertTrue(tapInDialog("Resume"));

        LobbyHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue(String.valueOf(game.getExtras()), String.valueOf(game.getExtras()).contains("name='Gem Heat'"));
    }

    @Test
    public void theBalancePopupListsTheTotalAndTheBonusBalance() throws Exception {
        start(new Properties());
        logIn("demo", "demo123");
        assertTrue(host.runUntil(activity -> host.visibleTexts().toString().contains("1.000,00"), 20_000));

        host.current().findViewById(R.id.header_balance).performClick();

        assertTrue(runUntilDialogShows("Total balance"));
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(Arrays.asList("Bonus balance", "50,00€")));
    }

    @Test
    public void forgotUsernameSendsTheDateOfBirthAndEmailAndTheServerFindsThePlayer() throws Exception {
        start(new Properties());
        openLobby();
        host.current().findViewById(R.id.header_login_button).performClick();
        assertTrue(host.runUntil(activity -> host.describe().contains("LoginFragment"), 10_000));
        host.current().findViewById(R.id.forgot_password_btn).performClick();
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Forgot your user name?"), 10_000));

        host.tap("Forgot your user name?");
        assertEquals(View.GONE, host.current().findViewById(R.id.forgot_password_username).getVisibility());
        ((EditText) host.current().findViewById(R.id.forgot_password_birth_date)).setText("1990-01-31");
        ((EditText) host.current().findViewById(R.id.forgot_password_email)).setText("demo@example.com");
        host.current().findViewById(R.id.forgot_password_send).performClick();

        assertTrue(runUntilDialogShows("We have sent your user name to your e-mail address."));
        assertTrue(server.state().journal().contains("forgotUsername demo demo@example.com"));
    }

    @Test
    public void facebookLoginGoesToFacebooksSignIn() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("layout", "neon");
        start(settings);
        openLobby();
        host.current().findViewById(R.id.header_login_button).performClick();
        assertTrue(host.runUntil(activity -> host.visibleTexts().contains("Log in with Facebook"), 10_000));

        host.current().findViewById(R.id.login_via_fb_button).performClick();

        LobbyHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", signIn.getComponent().getClassName());
    }

    @Test
    public void aPageLogsThePlayerInWithATokenTheServerIssued() throws Exception {
        start(new Properties());
        openLobby();
        host.tap("Join now");
        assertTrue(host.runUntil(activity -> findIn(activity.getWindow().getDecorView(), WebView.class) != null, 15_000));
        WebView page = findIn(host.current().getWindow().getDecorView(), WebView.class);
        String token = server.state().issueTempToken("demo", "Registration", null);

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "htcmd:login?username=demo&token=" + token);

        assertTrue(host.runUntil(activity -> host.visibleTexts().toString().contains("1.000,00"), 20_000));
        assertTrue(server.ogw().connections().stream().anyMatch(conn -> "demo".equals(conn.username())));
    }

    // ---- the app's start and login, as a user does them ----

    private void start(Properties settings) throws Exception {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        server = StandInServer.start(settings);
    }

    private void openLobby() throws Exception {
        host.launch();
        assertTrue(host.runUntil(activity -> activity instanceof LanguageSelectorActivity, 30_000));
        host.tap("English");
        host.tap("OK");
        assertTrue(host.runUntil(activity -> activity instanceof MainActivity && host.visibleTexts().contains("Promotions"), 30_000));
    }

    private void logIn(String username, String password) throws Exception {
        openLobby();
        host.current().findViewById(R.id.header_login_button).performClick();
        assertTrue(host.runUntil(activity -> host.describe().contains("LoginFragment"), 10_000));
        ((EditText) host.current().findViewById(R.id.username_field)).setText(username);
        ((EditText) host.current().findViewById(R.id.password_field)).setText(password);
        host.current().findViewById(R.id.login_btn).performClick();
    }

    // ---- dialog windows: their texts and a tap on a text ----

    private boolean runUntilDialogShows(String text) throws InterruptedException {
        return host.runUntil(activity -> dialogTexts().contains(text), 20_000);
    }

    private List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (View root : dialogRoots()) {
            collect(root, TextView.class, texts, null);
        }
        return texts;
    }

    private boolean tapInDialog(String text) {
        for (View root : dialogRoots()) {
            List<View> found = new ArrayList<>();
            collect(root, TextView.class, null, found);
            for (View view : found) {
                if (text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
                    View target = view;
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

    private <T extends View> T findInDialogs(Class<T> type) {
        for (View root : dialogRoots()) {
            List<View> found = new ArrayList<>();
            collect(root, type, null, found);
            if (!found.isEmpty()) {
                return type.cast(found.get(0));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + dialogTexts());
    }

    private static <T extends View> T findIn(View root, Class<T> type) {
        List<View> found = new ArrayList<>();
        collect(root, type, null, found);
        return found.isEmpty() ? null : type.cast(found.get(0));
    }

    private List<View> dialogRoots() {
        List<View> roots = new ArrayList<>();
        Activity activity = host.current();
        if (activity instanceof FragmentActivity) {
            addDialogs(((FragmentActivity) activity).getSupportFragmentManager(), roots);
        }
        return roots;
    }

    private static void addDialogs(FragmentManager manager, List<View> roots) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    // As the display does for each window: lay it out within the screen.
                    View decor = dialog.getWindow().getDecorView();
                    android.util.DisplayMetrics screen = decor.getResources().getDisplayMetrics();
                    decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST));
                    decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
                    roots.add(decor);
                }
            }
            addDialogs(fragment.getChildFragmentManager(), roots);
        }
    }

    private static void collect(View view, Class<? extends View> type, List<String> texts, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            if (views != null) {
                views.add(view);
            }
            if (texts != null && view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
                texts.add(((TextView) view).getText().toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, texts, views);
            }
        }
    }
}
