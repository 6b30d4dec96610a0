/*
 * Downloads a native game's package from its details screen and removes it again in game
 * management, driving the app through LobbyHost. While the download runs, progress events from the
 * game layer are collected. Once it is done, the test checks the installed state, the module files
 * on disk, the package list, the version and the size. Removal picks the game's row with rowOf,
 * confirms, and waits until the game layer reports the game neither installed nor being deleted.
 */
package com.bralevo.unified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.game.download.GameDownloadInfoProvider;
import com.bralevo.game.download.GamePackageManager;
import com.bralevo.game.download.GameState;
import com.bralevo.gameplatform.dynamicload.ModulesProvider;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/**
 * A native game's package: downloaded from its details screen, then removed in game management.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePackagesJobsTest {

    private StandInServer server;
    private final LobbyHost host = new LobbyHost();

    @After
    public void stop() {
        host.close();
        // A failed start leaves server null.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aGameDownloadedFromItsDetailsIsRemovedInGameManagement() throws Exception {
        server = LobbyHost.startServers();
        host.openLobbyInEnglish();
        LobbyGameInfo game = middle().getGamesRepository().getLobbyGame("gemheat");
        // A list that another thread may add to while the test thread reads it.
        List<Integer> progress = new CopyOnWriteArrayList<>();
        // Subscribed before the tap, so the first progress event is kept.
        middle().getGameLayer().getGameDownloadProgressObservable(game).subscribe(event -> progress.add(event.percentageProgress));
        assertTrue(host.describe(), host.tapBelow("Gem Heat", 10_000));
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Download") && host.act("Download"), 15_000));
        assertTrue(host.describe(), host.runUntil(activity -> middle().getGameLayer().getGameState(game) == GameState.Installed, 30_000));
        // the progress shows on the way; the game's packages, version and size are known
        assertTrue(progress.toString(), progress.size() > 1 && progress.get(0) < 100);
        File module = ModulesProvider.getModuleById(RuntimeEnvironment.getApplication(), "gemheat").getModuleDir();
        // The module directory holds the unpacked config and the English translations.
        assertTrue(new File(module, "assets/config.json").isFile() && new File(module, "assets/translations/en.json").isFile());
        List<String> packages = new GamePackageManager(RuntimeEnvironment.getApplication()).getInstalledPackageList("gemheat");
        assertTrue(packages.toString(), packages.contains("gemheat.zip") && packages.contains("gemheat_en.zip"));
        assertEquals("1.0.0", GameDownloadInfoProvider.get().getGameDownloadInfo("gemheat").getGameVersion());
        // await runs the main looper until the size arrives; the downloaded size must exceed 256
        // KB (262,144 bytes).
        assertTrue(LobbyHost.await(middle().getGameManagement().getDownloadedGamesSize()) > 256 * 1024);

        host.act("back");
        // Back from the details screen: waits for the lobby with no details fragment.
        assertTrue(host.runUntil(activity -> activity instanceof MainActivity && !host.describe().contains("GameDetailsFragment")
                && host.visibleTexts().contains("Promotions"), 10_000));
        // The settings' game management entry, as the lobby's navigator opens it.
        ((MainActivity) host.current()).showGameManagementScreen();
        assertTrue(host.describe(), host.runUntil(activity -> host.visibleTexts().contains("Remove selected"), 10_000));
        View row = rowOf(host.current().getWindow().getDecorView(), "Gem Heat");
        assertNotNull(host.describe(), row);
        row.performClick();
        assertTrue(host.describe(), host.tapBelow("Remove selected", 10_000));
        assertTrue(host.describe(), host.runUntil(activity -> host.act("Yes"), 10_000));

        // Neither Installed nor Deleting means the removal has finished.
        assertTrue(host.describe(), host.runUntil(activity -> middle().getGameLayer().getGameState(game) != GameState.Installed
                && middle().getGameLayer().getGameState(game) != GameState.Deleting, 20_000));
        assertFalse(module.exists());
    }

    /**
     * The list row (or the text itself outside a list) that shows this text.
     */
    private static View rowOf(View root, String text) {
        // Matches the trimmed text with case ignored.
        if (root instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) root).getText()).trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    // The text's nearest enclosing group that contains a game_select view is
                    // returned as the row (innermost first, as groups return on the way up); a
                    // group above only passes on that row. With no such group, the text itself is
                    // returned.
                    return found instanceof TextView && root.findViewById(R.id.game_select) != null ? root : found;
                }
            }
        }
        return null;
    }

    private static MiddleLayer middle() {
        return ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
    }
}
