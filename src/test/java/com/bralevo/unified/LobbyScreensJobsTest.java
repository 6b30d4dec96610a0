package com.bralevo.unified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.chat.ChatFragment;
import com.bralevo.unified.dialogs.virtualcard.VirtualCardDialog;
import com.bralevo.unified.externalpage.ExternalPageActivity;
import com.bralevo.unified.gamedetails.GameDetailsFragment;
import com.bralevo.unified.gamemanagement.auto.GameManagementAutoFragment;
import com.bralevo.unified.gamemanagement.manual.GameManagementManualFragment;
import com.bralevo.unified.language.LanguageSelectorActivity;
import com.bralevo.unified.view.GameItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standin.StandInServer;

/**
 * The lobby screens' jobs from the launcher activity: game tiles and details, settings, submenu,
 * share, chat, promotions, footer, jackpots, more apps, virtual card, age check and layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyScreensJobsTest {

    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    @Before
    public void start() throws Exception {
        server = LobbyHost.startServers();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aTappedTileOpensDetailsWithScreenshotsAndInfoThenFavouriteAndPlayForFunFromDetails() throws Exception {
        openLobbyInEnglish();

        touch(tile("Gem Heat"));

        until(activity -> host.describe().contains(GameDetailsFragment.class.getSimpleName())
                && host.visibleTexts().containsAll(java.util.Arrays.asList("Game info", "Bet per line")), 15_000);
        RecyclerView screenshots = host.current().findViewById(R.id.screenshots_list);
        assertTrue(screenshots.getAdapter().getItemCount() > 0);

        host.current().findViewById(R.id.icon_favourite).performClick();
        until(activity -> middle().getGameLayer().isFavorite(middle().getLobbyRepository().getLobbyGame("gemheat")), 10_000);
        assertTrue(host.visibleTexts().contains("Download"));

        // a web game needs no download: its details offer to play it for fun
        ((MainActivity) host.current()).showGameDetails(middle().getLobbyRepository().getLobbyGame("dragonpeak"), null);
        until(activity -> host.visibleTexts().contains("Play for fun"), 10_000);
        host.tap("Play for fun");
        until(activity -> host.describe().contains("MultipleGamesActivity > HtmlGameFragment"), 20_000);
    }

    @Test
    public void aSearchResultOpensItsDetailsAndTheHistoryListsIt() throws Exception {
        openLobbyInEnglish();
        host.current().findViewById(R.id.header_search_button).performClick();
        until(activity -> host.describe().contains("SearchFragment"), 10_000);

        ((EditText) host.current().findViewById(R.id.search_field)).setText("Gem");
        until(activity -> tileOrNull("Gem Heat") != null, 10_000);
        touch(tile("Gem Heat"));
        until(activity -> host.describe().contains(GameDetailsFragment.class.getSimpleName()), 10_000);

        host.current().onBackPressed();
        ((EditText) host.current().findViewById(R.id.search_field)).setText("");
        until(activity -> host.visibleTexts().contains("Recent searches") && tileOrNull("Gem Heat") != null, 10_000);
    }

    @Test
    public void aSettingsSwitchShowsItsNewStateAtOnce() throws Exception {
        openLobbyInEnglish();
        openMenuItem("Settings");
        until(activity -> host.describe().contains("SettingsFragment"), 10_000);
        boolean before = middle().getSettings().isSoundEnabled();

        View row = rowOf("Sounds");
        row.performClick();
        host.runUntil(activity -> false, 300);

        assertEquals(!before, switchOf("Sounds").isChecked());
        LobbyHost.waitFor(() -> middle().getSettings().isSoundEnabled() != before);
    }

    @Test
    public void shareAppAsksAndThenOffersTheChooser() throws Exception {
        openLobbyInEnglish();
        openMenuItem("Share app");

        Dialog dialog = waitForDialogWith("Share");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        clickText(dialog.getWindow().getDecorView(), "Share");

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void theSubmenuTogglesChangeTheirSettings() throws Exception {
        openLobbyInEnglish();
        openMenuItem("Preferences");
        until(activity -> host.visibleTexts().containsAll(java.util.Arrays.asList(
                "Sounds", "Show server time", "Download over Wi-Fi only", "Automatic game removal", "Manage games")), 10_000);
        MiddleLayer middle = middle();
        boolean sounds = middle.getSettings().isSoundEnabled();
        boolean serverTime = middle.getSettings().isServerTimeEnabled();
        boolean wifiOnly = middle.getSettings().isWifiUpdateOnly();

        for (String toggle : java.util.Arrays.asList("Sounds", "Show server time", "Download over Wi-Fi only")) {
            boolean shown = switchOf(toggle).isChecked();
            rowOf(toggle).performClick();
            host.runUntil(activity -> false, 300);
            assertEquals(toggle, !shown, switchOf(toggle).isChecked());
        }

        LobbyHost.waitFor(() -> middle.getSettings().isSoundEnabled() != sounds
                && middle.getSettings().isServerTimeEnabled() != serverTime
                && middle.getSettings().isWifiUpdateOnly() != wifiOnly);
    }

    @Test
    public void automaticAndManualGameManagementOpenFromTheSubmenu() throws Exception {
        openLobbyInEnglish();
        openMenuItem("Preferences");
        until(activity -> host.visibleTexts().contains("Automatic game removal"), 10_000);

        rowOf("Automatic game removal").performClick();
        until(activity -> host.describe().contains(GameManagementAutoFragment.class.getSimpleName()), 10_000);
        boolean before = middle().getSettings().getAutoRemovingStatus();
        SwitchCompat autoRemoval = host.current().findViewById(R.id.switcher);
        autoRemoval.performClick();
        LobbyHost.waitFor(() -> middle().getSettings().getAutoRemovingStatus() != before);

        host.current().onBackPressed();
        until(activity -> host.visibleTexts().contains("Manage games"), 10_000);
        rowOf("Manage games").performClick();
        until(activity -> host.describe().contains(GameManagementManualFragment.class.getSimpleName()), 10_000);
    }

    @Test
    public void theChatPageIsBuiltFromTheChatUrlsAndThePlayersToken() throws Exception {
        openLobbyInEnglish();
        logIn();
        openMenuItem("Chat");
        until(activity -> host.describe().contains(ChatFragment.class.getSimpleName()), 10_000);

        until(activity -> chatData() != null, 15_000);
        String page = chatData();
        assertTrue(page, page.contains("http://127.0.0.1/chat/chat_widget.js")
                && page.contains("data-config=\"http://127.0.0.1/chat/chat_config.json\"")
                && page.contains("data-username=\"demo\""));
        assertFalse(page, page.contains("data-token=\"\""));
    }

    @Test
    public void aPromotionsMoreInfoActionOpensItsDetails() throws Exception {
        openLobbyInEnglish();
        openMenuItem("Promotions");
        until(activity -> host.describe().contains("PromotionsFragment"), 10_000);
        RecyclerView promotions = host.current().findViewById(R.id.promotions_list);
        promotions.scrollToPosition(promotions.getAdapter().getItemCount() - 1);
        until(activity -> host.visibleTexts().contains("Welcome bonus"), 10_000);

        View banner = findText(host.current().getWindow().getDecorView(), "Welcome bonus");
        while (banner.findViewById(R.id.action_button) == null) {
            banner = (View) banner.getParent();
        }
        TextView action = banner.findViewById(R.id.action_button);
        assertEquals("More info", action.getText().toString());
        action.performClick();

        until(activity -> host.describe().contains("MoreInfoFragment")
                && host.visibleTexts().contains("Log in and get 50 free spins on Gem Heat."), 10_000);
    }

    @Test
    public void aFooterLinkOpensItsPage() throws Exception {
        openLobbyInEnglish();
        RecyclerView sections = host.current().findViewById(R.id.main_sections);
        sections.scrollToPosition(sections.getAdapter().getItemCount() - 1);
        until(activity -> findText(activity.getWindow().getDecorView(), "Terms and conditions", true) != null, 10_000);

        TextView links = (TextView) findText(host.current().getWindow().getDecorView(), "Terms and conditions", true);
        Spanned text = (Spanned) links.getText();
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        int offset = text.getSpanStart(link) + 1;
        Layout layout = links.getLayout();
        int line = layout.getLineForOffset(offset);
        touch(links, links.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset),
                links.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);

        until(activity -> activity instanceof ExternalPageActivity, 10_000);
    }

    @Test
    public void loggedOutTilesTickTheJackpotsOfBothTickerFeeds() throws Exception {
        openLobbyInEnglish();

        // gemheat from the XML feed (highest level 6 250,00), sw-dragonpeak from the JSON feed
        until(activity -> host.visibleTexts().toString().contains("6,250.00")
                && host.visibleTexts().toString().contains("42,000.00"), 30_000);
    }

    @Test
    public void moreAppsListsTheLayoutsApp() throws Exception {
        openLobbyInEnglish();
        openMenuItem("More apps");
        until(activity -> host.visibleTexts().contains("Hotspin88 Poker"), 10_000);

        assertTrue(host.visibleTexts().contains("Install"));
    }

    @Test
    public void aLoggedInPlayerSeesTheVirtualCard() throws Exception {
        openLobbyInEnglish();
        logIn();
        openMenuItem("Virtual card");

        until(activity -> ((MainActivity) activity).getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof VirtualCardDialog && fragment.isVisible()), 15_000);
        Dialog dialog = waitForDialogWith("Virtual card");
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Demo Player", true));
    }

    @Test
    public void aFirstStartInTheNeonLayoutAsksForTheAgeAndThenForPrivacy() throws Exception {
        server.stop();
        Properties settings = new Properties();
        settings.setProperty("layout.first", "neon");
        server = StandInServer.start(settings);

        openLobbyInEnglish();
        clickText(waitForDialogWith("Yes, I am 18+").getWindow().getDecorView(), "Yes, I am 18+");
        clickText(waitForDialogWith("Privacy").getWindow().getDecorView(), "Accept");

        LobbyHost.waitFor(() -> middle().getSettings().isAgeVerified() && middle().getSettings().isGdprVerified());
    }

    @Test
    public void choosingNeonOnTheConfigureScreenReloadsTheLobbyInIt() throws Exception {
        openLobbyInEnglish();
        host.tap("Configure");
        until(activity -> host.visibleTexts().containsAll(java.util.Arrays.asList("Classic", "Neon")), 10_000);
        Activity classic = host.current();

        host.tap("Neon");

        until(activity -> activity instanceof MainActivity && activity != classic
                && host.visibleTexts().contains("Recently played"), 30_000);
        assertEquals("neon", middle().getLayouts().getCurrentLayout().getId());
    }

    // ---- helpers ----

    private void until(java.util.function.Predicate<Activity> condition, long millis) throws Exception {
        boolean done = host.runUntil(condition, millis);
        String fragments = "";
        if (host.current() instanceof android.support.v4.app.FragmentActivity) {
            for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
                fragments += " " + f.getClass().getSimpleName() + "(added " + f.isAdded() + " visible " + f.isVisible() + " hidden " + f.isHidden() + ")";
            }
        }
        assertTrue(host.describe() + " / " + fragments, done);
    }

    private MiddleLayer middle() {
        return ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
    }

    private void openLobbyInEnglish() throws Exception {
        host.launch();
        until(activity -> activity instanceof LanguageSelectorActivity, 30_000);
        host.tap("English");
        host.tap("OK");
        until(activity -> activity instanceof MainActivity && host.visibleTexts().contains("Slots"), 30_000);
    }

    private void logIn() throws Exception {
        host.current().findViewById(R.id.header_login_button).performClick();
        until(activity -> host.describe().contains("LoginFragment"), 10_000);
        ((EditText) host.current().findViewById(R.id.username_field)).setText("demo");
        ((EditText) host.current().findViewById(R.id.password_field)).setText("demo123");
        host.current().findViewById(R.id.login_btn).performClick();
        until(activity -> middle().getUserService().getUserState().isLoggedIn
                && !host.describe().contains("LoginFragment"), 20_000);
    }

    private void openMenuItem(String name) throws Exception {
        host.current().findViewById(R.id.header_menu_button).performClick();
        DrawerLayout drawer = host.current().findViewById(R.id.drawerLayout);
        until(activity -> drawer.isDrawerOpen(GravityCompat.START), 10_000);
        View item = findText(host.current().findViewById(R.id.menu_container), name);
        item.requestRectangleOnScreen(new android.graphics.Rect(0, 0, item.getWidth(), item.getHeight()), true);
        host.runUntil(activity -> false, 300);
        touch(item);
        until(activity -> !drawer.isDrawerVisible(GravityCompat.START), 10_000);
    }

    /**
     * The row of a list that shows this text.
     */
    private View rowOf(String text) {
        View view = findText(host.current().getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * The shown tile of this game, scrolled onto the screen as a user would.
     */
    private SwitchCompat switchOf(String row) {
        return rowOf(row).findViewById(R.id.submenu_item_switch);
    }

    private GameItemView tile(String title) throws Exception {
        GameItemView tile = tileOrNull(title);
        assertNotNull("No tile " + title + " in " + host.visibleTexts(), tile);
        tile.requestRectangleOnScreen(new android.graphics.Rect(0, 0, tile.getWidth(), tile.getHeight()), true);
        host.runUntil(activity -> false, 300);
        return tile;
    }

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

    private static void collectTiles(View view, List<GameItemView> tiles) {
        if (view instanceof GameItemView) {
            tiles.add((GameItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTiles(((ViewGroup) view).getChildAt(i), tiles);
            }
        }
    }

    /**
     * A finger down and up in the middle of the view, sent to its window as the screen does.
     */
    private void touch(View view) throws Exception {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private void touch(View view, float x, float y) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0);
        window.dispatchTouchEvent(down);
        host.runUntil(activity -> false, 100);
        MotionEvent up = MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private Dialog waitForDialogWith(String text) throws Exception {
        boolean shown = host.runUntil(activity -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text, true) != null;
        }, 15_000);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(host.describe() + " / dialog " + (latest == null ? null : latest.isShowing() + " "
                + textsOf(latest.getWindow().getDecorView())), shown);
        return latest;
    }

    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Clicks the last view showing this text (a dialog's button comes after its title).
     */
    private void clickText(View root, String text) {
        List<View> found = new ArrayList<>();
        collectText(root, text, found);
        assertFalse(text, found.isEmpty());
        View view = found.get(found.size() - 1);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void collectText(View view, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private String chatData() {
        ViewGroup container = host.current().findViewById(R.id.chat_container);
        if (container == null || container.getChildCount() == 0 || !(container.getChildAt(0) instanceof WebView)) {
            return null;
        }
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    private static View findText(View view, String text) {
        return findText(view, text, false);
    }

    private static View findText(View view, String text, boolean contains) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = String.valueOf(((TextView) view).getText()).trim();
            if (contains ? shown.contains(text) : text.equalsIgnoreCase(shown)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text, contains);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
