/*
 * Drives the lobby app under Robolectric through a user's actions and checks each screen's job in
 * the view tree, in the app's MiddleLayer settings or in the StandInServer's journal. Every test
 * first calls openLobby or openNeonLobby, which starts the servers with optional properties,
 * launches the app, picks English on the language selector and waits for MainActivity. Actions go
 * through LobbyHost (act, runUntil, describe, visibleTexts) or through dispatchTap, which sends
 * raw MotionEvents to a view's window. Waits go through until, which fails with the host's screen
 * description when its condition is not reached in time.
 */
package com.bralevo.unified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.chat.ChatFragment;
import com.bralevo.unified.gamedetails.GameDetailsFragment;
import com.bralevo.unified.gamemanagement.auto.GameManagementAutoFragment;
import com.bralevo.unified.gamemanagement.manual.GameManagementManualFragment;
import com.bralevo.unified.language.LanguageSelectorActivity;
import com.bralevo.unified.view.GameItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import standin.StandInServer;

/**
 * The lobby screens' jobs from the launcher activity, with a user's taps: game tiles and details,
 * search, settings and submenu toggles, share, game management, chat, promotion details,
 * jackpots, more apps, virtual card, the age check and the layout switch.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyScreensJobsTest {

    /**
     * Assigned only by openLobby, and every test calls it first, so stop() always finds a running
     * server to stop.
     */
    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    @After
    public void stop() {
        host.close();
        server.stop();
    }

    @Test
    public void aTappedTileOpensDetailsWithScreenshotsAndInfoThenFavouriteAndPlayForFunFromDetails() throws Exception {
        openLobby();

        touch(tile("Gem Heat"));

        until(activity -> host.describe().contains(GameDetailsFragment.class.getSimpleName())
                && host.visibleTexts().containsAll(Arrays.asList("Game info", "Lines", "20", "Bet per line", "Download")), 15_000);
        // The screenshot list must have items once the details screen has shown its game info
        // texts.
        RecyclerView screenshots = host.current().findViewById(R.id.screenshots_list);
        assertTrue(screenshots.getAdapter().getItemCount() > 0);
        touch(host.current().findViewById(R.id.icon_favourite));
        // The favourite is checked in the MiddleLayer's game layer, not on the icon, so this
        // passes only once the tap has reached the stored state of "gemheat".
        until(activity -> middle().getGameLayer().isFavorite(middle().getLobbyRepository().getLobbyGame("gemheat")), 10_000);

        // a web game needs no download: its details offer to play it for fun
        ((MainActivity) host.current()).showGameDetails(middle().getLobbyRepository().getLobbyGame("dragonpeak"), null);
        until(activity -> host.visibleTexts().contains("Play for fun"), 10_000);
        // The button is scrolled into view before host.act taps it, as a user would scroll to it
        // first.
        onScreen(findText("Play for fun"));
        host.act("Play for fun");
        until(activity -> host.describe().contains("MultipleGamesActivity > HtmlGameFragment"), 20_000);
    }

    @Test
    public void aSearchResultOpensItsDetailsAndTheHistoryListsIt() throws Exception {
        openLobby();
        host.act("Search");
        // host.act returns whether it could act, so retrying it inside until types the query as
        // soon as a field hinted "Search games" appears.
        until(activity -> host.act("Search games=Gem"), 10_000);
        until(activity -> tileOrNull("Gem Heat") != null, 10_000);

        touch(tile("Gem Heat"));
        until(activity -> host.describe().contains(GameDetailsFragment.class.getSimpleName()), 10_000);
        host.act("back");
        until(activity -> host.describe().contains("SearchFragment"), 10_000);
        // Leaving the results must show the history: both the "Recent searches" heading and a tile
        // for Gem Heat, the result opened before.
        host.act("×");

        until(activity -> host.visibleTexts().contains("Recent searches") && tileOrNull("Gem Heat") != null, 10_000);
    }

    @Test
    public void aSettingsSwitchShowsItsNewStateAtOnce() throws Exception {
        openLobby();
        openMenuItem("Settings");
        until(activity -> host.describe().contains("SettingsFragment"), 10_000);
        boolean before = middle().getSettings().isSoundEnabled();

        host.act("Sounds");

        // Read straight after the tap, with no runUntil in between, so the switch must show its
        // new state at once and not only after the setting is stored.
        assertEquals(!before, switchOf("Sounds").isChecked());
        // Once the stored setting has flipped, the switch is read again to confirm it still shows
        // the new state.
        LobbyHost.waitFor(() -> middle().getSettings().isSoundEnabled() != before);
        assertEquals(!before, switchOf("Sounds").isChecked());
    }

    @Test
    public void theSubmenuTogglesShowAndStoreTheirNewState() throws Exception {
        openLobby();
        openMenuItem("Preferences");
        until(activity -> host.visibleTexts().containsAll(Arrays.asList(
                "Sounds", "Show server time", "Download over Wi-Fi only", "Automatic game removal", "Manage games")), 10_000);
        // The three stored values are read before any tap, so the final wait proves each toggle
        // changed its own setting exactly once.
        MiddleLayer middle = middle();
        boolean sounds = middle.getSettings().isSoundEnabled();
        boolean serverTime = middle.getSettings().isServerTimeEnabled();
        boolean wifiOnly = middle.getSettings().isWifiUpdateOnly();

        for (String toggle : Arrays.asList("Sounds", "Show server time", "Download over Wi-Fi only")) {
            // Each toggle is compared with the state it shows just before its own tap, so the loop
            // does not depend on the starting values.
            boolean shown = switchOf(toggle).isChecked();
            host.act(toggle);
            assertEquals(toggle, !shown, switchOf(toggle).isChecked());
        }

        LobbyHost.waitFor(() -> middle.getSettings().isSoundEnabled() != sounds
                && middle.getSettings().isServerTimeEnabled() != serverTime
                && middle.getSettings().isWifiUpdateOnly() != wifiOnly);
    }

    @Test
    public void automaticAndManualGameManagementOpenFromTheSubmenu() throws Exception {
        openLobby();
        openMenuItem("Preferences");
        until(activity -> host.act("Automatic game removal"), 10_000);
        until(activity -> host.describe().contains(GameManagementAutoFragment.class.getSimpleName()), 10_000);
        boolean before = middle().getSettings().getAutoRemovingStatus();

        // The switch is found by its id rather than by a text and is tapped with a raw touch.
        touch(host.current().findViewById(R.id.switcher));
        LobbyHost.waitFor(() -> middle().getSettings().getAutoRemovingStatus() != before);

        host.act("back");
        // After going back to the submenu, its "Manage games" entry must open the manual
        // management screen.
        until(activity -> host.act("Manage games"), 10_000);
        until(activity -> host.describe().contains(GameManagementManualFragment.class.getSimpleName()), 10_000);
    }

    @Test
    public void shareAppAsksAndThenOffersTheChooser() throws Exception {
        openNeonLobby();
        openMenuItem("Share app");
        until(activity -> host.describe().contains("Share the app with your friends."), 10_000);
        // A condition that is never true just runs the app for 500 ms so that pending work settles
        // before the tap.
        host.runUntil(activity -> false, 500);
        // Starts made before the tap are cleared, so the list below holds only what the Share tap
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        List<Intent> started = new ArrayList<>();
        tapAndCatchStarts("Share", started);

        // The tap must start exactly one activity: a chooser whose wrapped intent is ACTION_SEND.
        assertEquals(1, started.size());
        assertEquals(Intent.ACTION_CHOOSER, started.get(0).getAction());
        Intent send = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void theChatPageIsBuiltFromTheChatUrlsAndThePlayersToken() throws Exception {
        openNeonLobby();
        // A player with a nickname: the neon layout asks the others for one after the login.
        logIn("alice", "alice123");
        // Whichever dialog shows after the login is answered ("Welcome back!" with OK, the share
        // prompt with Cancel) until the login screen is gone and the description lists no extra
        // window.
        until(activity -> {
            if (host.visibleTexts().contains("Welcome back!")) {
                host.act("OK");
            } else if (host.visibleTexts().contains("Share the app with your friends.")) {
                host.act("Cancel");
            }
            return !host.describe().contains("LoginFragment") && !host.describe().contains("| window [");
        }, 15_000);
        openMenuItem("Chat");
        until(activity -> host.describe().contains(ChatFragment.class.getSimpleName()), 10_000);

        until(activity -> chatPage() != null, 15_000);
        String page = chatPage();
        assertTrue(page, page.contains("src=\"http://127.0.0.1/chat/chat_widget.js\"")
                && page.contains("data-config=\"http://127.0.0.1/chat/chat_config.json\"")
                && page.contains("data-username=\"alice\"")
                && page.contains("callbacks.onInitChat()"));
        // An empty data-token would mean the player's token was not put into the page.
        assertFalse(page, page.contains("data-token=\"\""));
        // the widget sends a message with the player's chat token, and its Close closes the chat screen
        until(activity -> host.act("Message=Hello") && host.act("Send"), 10_000);
        // The server's journal records the message under the sender's name, so it reached the
        // server through the widget.
        until(activity -> server.state().journal().contains("chat alice: Hello"), 10_000);
        until(activity -> host.act("Close"), 10_000);
        until(activity -> !host.describe().contains(ChatFragment.class.getSimpleName()), 10_000);
    }

    @Test
    public void aChatThatCouldNotLoadLoadsWhenOpenedAgain() throws Exception {
        openNeonLobby();
        // With the CDN down before the chat opens, the chat must report that it is not available.
        server.setCdnUp(false);
        openMenuItem("Chat");
        until(activity -> host.visibleTexts().contains("The chat is not available right now."), 15_000);
        host.act("OK");
        until(activity -> !host.describe().contains(ChatFragment.class.getSimpleName()), 10_000);

        // The second open, with the CDN back, must load the page, so a failed first load does not
        // keep the chat from working.
        server.setCdnUp(true);
        openMenuItem("Chat");

        until(activity -> chatPage() != null, 15_000);
    }

    @Test
    public void aPromotionsMoreInfoActionOpensItsDetails() throws Exception {
        openLobby();
        openMenuItem("Promotions");
        until(activity -> host.describe().contains("PromotionsFragment"), 10_000);
        RecyclerView promotions = host.current().findViewById(R.id.promotions_list);
        // The list is scrolled to its last item so that the "Welcome bonus" banner is laid out and
        // its text becomes visible.
        promotions.scrollToPosition(promotions.getAdapter().getItemCount() - 1);
        until(activity -> host.visibleTexts().contains("Welcome bonus"), 10_000);

        View banner = findText("Welcome bonus");
        // Climbs from the title text through its parents until an ancestor holds an action_button,
        // which is the banner that owns that title.
        while (banner.findViewById(R.id.action_button) == null) {
            banner = (View) banner.getParent();
        }
        TextView action = banner.findViewById(R.id.action_button);
        assertEquals("More info", action.getText().toString());
        touch(action);

        until(activity -> host.describe().contains("MoreInfoFragment")
                && host.visibleTexts().contains("Log in and get 50 free spins on Gem Heat."), 10_000);
    }

    @Test
    public void loggedOutTilesTickTheJackpotsOfBothTickerFeeds() throws Exception {
        openLobby();

        // gemheat from the XML feed (its highest level, 6 250.00), sw-dragonpeak from the JSON feed
        until(activity -> host.visibleTexts().containsAll(Arrays.asList("£6,250.00", "£42,000.00")), 30_000);
    }

    @Test
    public void moreAppsListsTheLayoutsAppAndDownloadsItsPackage() throws Exception {
        openNeonLobby();
        openMenuItem("More apps");
        until(activity -> host.visibleTexts().contains("Hotspin88 Poker"), 10_000);

        host.act("Install");

        // The package is expected under the app's files dir at moreapps/hotspin88-poker.apk;
        // length() is 0 while the file does not exist, so the wait ends only once bytes are
        // written.
        File apk = new File(host.current().getFilesDir(), "moreapps/hotspin88-poker.apk");
        until(activity -> apk.length() > 0, 20_000);
    }

    @Test
    public void aLoggedInPlayerSeesTheVirtualCard() throws Exception {
        openLobby();
        logIn();
        openMenuItem("Virtual card");

        until(activity -> host.describe().contains("VirtualCardDialog") && host.visibleTexts().contains("Your player card"), 15_000);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().toString().contains("Demo Player"));
    }

    @Test
    public void aPlayerWithoutACardIsToldTheCardIsNotAvailable() throws Exception {
        openLobby();
        logIn("alice", "alice123");
        openMenuItem("Virtual card");

        until(activity -> host.visibleTexts().contains("The virtual card is not available."), 15_000);
        // The message alone is not enough: the card dialog must not open at all for a player
        // without a card.
        assertFalse(host.describe().contains("VirtualCardDialog"));
    }

    @Test
    public void aFirstStartInTheNeonLayoutAsksForTheAgeAndThenForPrivacy() throws Exception {
        openNeonLobby();

        // openNeonLobby has already tapped through both prompts, so this waits only until both
        // answers are stored in the settings.
        LobbyHost.waitFor(() -> middle().getSettings().isAgeVerified() && middle().getSettings().isGdprVerified());
        assertEquals("neon", middle().getLayouts().getCurrentLayout().getId());
    }

    @Test
    public void choosingNeonOnTheConfigureScreenReloadsTheLobbyInIt() throws Exception {
        openLobby();
        host.act("Configure");
        until(activity -> host.visibleTexts().containsAll(Arrays.asList("Classic", "Neon")), 10_000);
        // Kept so the wait below can require a new MainActivity instance, which shows the lobby
        // was reloaded in the new layout rather than changed in place.
        Activity classic = host.current();

        host.act("Neon");

        until(activity -> activity instanceof MainActivity && activity != classic
                && host.visibleTexts().contains("Recently played"), 30_000);
        assertEquals("neon", middle().getLayouts().getCurrentLayout().getId());
    }

    // ---- helpers ----

    private MiddleLayer middle() {
        // The app's MiddleLayer, reached through the running LobbyApplication, holds the settings,
        // layouts, user service and repository the tests check.
        return ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
    }

    private void openLobby() throws Exception {
        openLobby(new Properties());
    }

    /**
     * Starts the servers with these properties before launching, so the properties decide what the
     * app finds on its first start.
     */
    private void openLobby(Properties settings) throws Exception {
        server = LobbyHost.startServers(settings);
        host.launch();
        until(activity -> activity instanceof LanguageSelectorActivity, 30_000);
        host.act("English");
        host.act("OK");
        // Waiting for "Slots" makes sure the lobby content has loaded, not just that MainActivity
        // exists.
        until(activity -> activity instanceof MainActivity && host.visibleTexts().contains("Slots"), 30_000);
    }

    /**
     * A first start in the neon layout (-Dstandin.layout=neon): the player confirms the age
     * and accepts the privacy notice.
     */
    private void openNeonLobby() throws Exception {
        // The "layout" property becomes the servers' settings and makes neon the layout of the
        // first start.
        Properties neonFirst = new Properties();
        neonFirst.setProperty("layout", "neon");
        openLobby(neonFirst);
        // Each answer is retried inside until, since the age and privacy dialogs appear only after
        // the lobby has loaded.
        until(activity -> host.act("Yes, I am 18+"), 15_000);
        until(activity -> host.visibleTexts().contains("Privacy") && host.act("Accept"), 15_000);
        // The description lists dialog windows as "| window ["; none left means both prompts were
        // closed.
        until(activity -> !host.describe().contains("| window ["), 10_000);
    }

    private void logIn() throws Exception {
        // The default player, who has a virtual card.
        logIn("demo", "demo123");
    }

    private void logIn(String name, String password) throws Exception {
        // "Log in" is tapped twice: first the header button that opens the login screen, then the
        // form's button once both fields are filled.
        host.act("Log in");
        until(activity -> host.act("User name=" + name) && host.act("Password=" + password), 10_000);
        host.act("Log in");
        // Logged in is not enough: the login screen must also be gone, or a dialog must be showing
        // over it, before the caller goes on.
        until(activity -> middle().getUserService().getUserState().isLoggedIn
                && (!host.describe().contains("LoginFragment") || host.describe().contains("| window [")), 20_000);
    }

    /**
     * Opens the drawer and taps its item, scrolled into view as a user would.
     */
    private void openMenuItem(String name) throws Exception {
        host.act("Menu");
        // The drawer is looked up once, from the activity current when the menu opens.
        DrawerLayout drawer = host.current().findViewById(R.id.drawerLayout);
        until(activity -> drawer.isDrawerOpen(GravityCompat.START), 10_000);
        // The item is found inside the menu container and scrolled into view before host.act taps
        // it by its text.
        onScreen(findText(host.current().findViewById(R.id.menu_container), name));
        host.act(name);
        // Waiting until the drawer is not visible at all, not merely not open, lets its closing
        // animation finish before the next action.
        until(activity -> !drawer.isDrawerVisible(GravityCompat.START), 10_000);
    }

    /**
     * Taps the shown button with this text (in any window) and catches the activities the tap
     * starts before the host would start them.
     */
    private void tapAndCatchStarts(String text, List<Intent> started) {
        View button = null;
        // Reads the root views of every window, dialogs included, through WindowManagerGlobal's
        // private mViews field, since the button may sit in a dialog and not in the activity.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            for (View candidate : textViews(root, text)) {
                // Only a clickable, shown and laid-out match in an attached window counts; when
                // several match, the last one found wins.
                if (candidate.isClickable() && candidate.isShown() && candidate.getWidth() > 0 && root.isAttachedToWindow()) {
                    button = candidate;
                }
            }
        }
        assertNotNull(text, button);
        dispatchTap(button);
        // Idling the main looper runs the click's handlers, so the activities it starts are queued
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Drains every queued start in order; the loop ends when the shadow application has none
        // left.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(next);
        }
    }

    /**
     * Depth-first search that skips any subtree that is not VISIBLE and matches TextViews whose
     * trimmed text equals the given text ignoring case; it returns all matches in tree order.
     */
    private static List<View> textViews(View view, String text) {
        List<View> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) view).getChildAt(i), text));
            }
        }
        return found;
    }

    private View findText(String text) {
        return findText(host.current().getWindow().getDecorView(), text);
    }

    /**
     * Fails the test with "No " and the text when nothing matches; otherwise returns the first
     * match in tree order.
     */
    private static View findText(View root, String text) {
        List<View> found = textViews(root, text);
        assertFalse("No " + text, found.isEmpty());
        return found.get(0);
    }

    /**
     * The row of a list that shows this text.
     */
    private View rowOf(String text) {
        // Climbs from the text's view until its parent is a RecyclerView, which gives the whole
        // list row.
        View view = findText(text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private SwitchCompat switchOf(String row) {
        // Finds the row's switch by its id, so a toggle is found by the text shown beside it.
        return rowOf(row).findViewById(R.id.submenu_item_switch);
    }

    /**
     * The shown tile of this game, scrolled onto the screen.
     */
    private GameItemView tile(String title) throws Exception {
        GameItemView tile = tileOrNull(title);
        // Fails with the visible texts listed, so a missing tile shows what the screen held
        // instead.
        assertNotNull("No tile " + title + " in " + host.visibleTexts(), tile);
        onScreen(tile);
        return tile;
    }

    /**
     * Unlike textViews, the title must match exactly, case included, and the tile must be shown
     * with a non-zero width.
     */
    private GameItemView tileOrNull(String title) {
        List<GameItemView> tiles = new ArrayList<>();
        collectTiles(host.current().getWindow().getDecorView(), tiles);
        for (GameItemView tile : tiles) {
            TextView name = tile.findViewById(R.id.view_game_title);
            if (name != null && title.contentEquals(name.getText()) && tile.isShown() && tile.getWidth() > 0) {
                return tile;
            }
        }
        return null;
    }

    /**
     * Stops at each GameItemView without searching inside it, so tiles nested in a tile are not
     * collected.
     */
    private static void collectTiles(View view, List<GameItemView> tiles) {
        if (view instanceof GameItemView) {
            tiles.add((GameItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTiles(((ViewGroup) view).getChildAt(i), tiles);
            }
        }
    }

    private void onScreen(View view) throws Exception {
        // Asks the parents to scroll so that the view's own bounds are on screen, at once and
        // without animation.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // The never-true condition just runs the app for 300 ms so that the scroll and relayout
        // settle.
        host.runUntil(activity -> false, 300);
    }

    /**
     * A finger down and up in the middle of the view, sent to its window as the screen does.
     */
    private void touch(View view) throws Exception {
        dispatchTap(view);
        // Runs the app for 100 ms so the click's effects begin before the caller checks anything.
        host.runUntil(activity -> false, 100);
    }

    private static void dispatchTap(View view) {
        int[] at = new int[2];
        // Taps the centre in window coordinates: a view at (40, 100) sized 200 by 80 is tapped at
        // (140, 140).
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        window.dispatchTouchEvent(down);
        // The up event comes 80 ms after the down, short enough to count as a tap and not a long
        // press.
        MotionEvent up = MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private String chatPage() {
        ViewGroup container = host.current().findViewById(R.id.chat_container);
        // Null until the chat container's first child is a WebView, so callers can poll for the
        // page inside until.
        if (container == null || container.getChildCount() == 0 || !(container.getChildAt(0) instanceof WebView)) {
            return null;
        }
        // Returns the HTML of the WebView's last loadDataWithBaseURL call, as recorded by
        // Robolectric's shadow.
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    private void until(Predicate<Activity> condition, long millis) throws Exception {
        boolean reached = host.runUntil(condition, millis);
        // The screen description is the failure message, so a timeout shows what was on screen
        // instead.
        assertTrue(host.describe(), reached);
    }
}
