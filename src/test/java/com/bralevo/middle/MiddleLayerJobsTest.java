/*
 * Runs the middle layer of the Robolectric application against a server started for each test.
 * Tests that need content first block on loadInitialConfigs, which fills the repository, the lobby
 * repository and the games repository that the checks read. The configs loaded that way are also
 * what a later reload falls back to when the CDN is switched off. Two tests work outside the
 * layer: one feeds a cut-off jackpot feed straight to the XML parser, and one points a download at
 * an address with nothing listening.
 */
package com.bralevo.middle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralevo.middle.downloadmanager.DownloadBytesItem;
import com.bralevo.middle.jackpot.network.parser.JackpotXmlParser;
import com.bralevo.middle.model.Category;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.LobbyHost;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.utils.rx.RxBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import standin.StandInServer;

/**
 * The middle layer's jobs: filled from the stand-in CDN, working from its cache, favourites in the games database, search.
 */
@RunWith(RobolectricTestRunner.class)
public class MiddleLayerJobsTest {

    private StandInServer server;
    private MiddleLayer middleLayer;

    @Before
    public void start() throws Exception {
        // Each test gets a new server, while the application object and its middle layer come from
        // Robolectric's runtime.
        server = LobbyHost.startServers();
        middleLayer = ((LobbyApplication) RuntimeEnvironment.getApplication()).getMiddleLayer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theInitialLoadFillsTheRepositoryFromTheCdn() throws Exception {
        LobbyHost.await(middleLayer.loadInitialConfigs(false));

        assertEquals(2, middleLayer.getRepository().getLayoutsConfig().getLayouts().size());
        assertFalse(middleLayer.getLobbyRepository().getContent().getSections().isEmpty());
        Category slots = middleLayer.getGamesRepository().getCategory("slots");
        List<LobbyGameInfo> games = middleLayer.getGamesRepository().getLobbyGames(slots);
        // At least three games are required in slots, not an exact count.
        assertTrue(games.size() >= 3);
        assertEquals("Gem Heat", middleLayer.getGamesRepository().getLobbyGame("gemheat").getName());
    }

    @Test
    public void aGamesIconsGiveAUriPerTypeAndNoneForATypeWithoutATemplate() throws Exception {
        LobbyHost.await(middleLayer.loadInitialConfigs(false));
        LobbyGameInfo.Icons icons = middleLayer.getGamesRepository().getLobbyGame("gemheat").getIcons();

        // The main icon URI ends with the game id and the file name. An icon type without a
        // template gives null, and so does an Icons object with nothing set.
        assertTrue(icons.getIcon(LobbyGameInfo.Icons.TYPE_MAIN, true).toString().endsWith("/gemheat/main.png"));
        assertNull(icons.getIcon("screenshot", true));
        assertNull(new LobbyGameInfo.Icons().getIcon10x10(false));
    }

    @Test
    public void withTheCdnDownTheConfigsComeFromTheCache() throws Exception {
        LobbyHost.await(middleLayer.loadInitialConfigs(false));
        // Only the CDN goes down. The load above has already run once, and the reload must now
        // fill the same repositories without it.
        server.setCdnUp(false);

        LobbyHost.await(middleLayer.reloadConfig());

        assertEquals(2, middleLayer.getRepository().getLayoutsConfig().getLayouts().size());
        assertNotNull(middleLayer.getGamesRepository().getLobbyGame("gemheat"));
    }

    @Test
    public void aFavouriteIsStoredAndReadBack() throws Exception {
        LobbyHost.await(middleLayer.loadInitialConfigs(false));
        LobbyGameInfo game = middleLayer.getGamesRepository().getLobbyGame("roulette");

        middleLayer.getGameLayer().addFavorite(game);
        // Adding a favourite is asynchronous, so the test polls isFavorite before it reads the
        // list.
        LobbyHost.waitFor(() -> middleLayer.getGameLayer().isFavorite(game));

        // firstOrError takes the first emitted favourites list and completes, so await returns
        // that list instead of waiting for more emissions.
        List<LobbyGameInfo> favourites = LobbyHost.await(middleLayer.getGameLayer().getFavorites().firstOrError());
        assertEquals(1, favourites.size());
        assertEquals("roulette", favourites.get(0).getId());
    }

    @Test
    public void theCatalogueIsSearchedByName() throws Exception {
        LobbyHost.await(middleLayer.loadInitialConfigs(false));

        // The search result is wrapped with RxBridge.create so that LobbyHost.await can block on
        // it. "dragon" must match exactly one game by name.
        List<LobbyGameInfo> found = LobbyHost.await(RxBridge.create(middleLayer.getGameLayer().getSearch().filterGames("dragon")));

        assertEquals(1, found.size());
        assertEquals("dragonpeak", found.get(0).getId());
    }

    @Test(expected = XmlPullParserException.class)
    public void aTruncatedJackpotTickerFeedIsAParseError() throws Exception {
        // The feed stops inside an amount element with nothing closed, and the pull parser reports
        // that as an XmlPullParserException.
        new JackpotXmlParser().parse(ResponseBody.create(MediaType.parse("text/xml"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><gamedata game=\"gemheat\"><amount-list><amount step=\"0\">625"));
    }

    @Test(expected = IOException.class)
    public void aDownloadThatCannotReachItsServerFailsWithAnIOException() throws Exception {
        // Port 1 on the loopback address normally has no listener, so the connection is refused
        // and download() fails with an IOException.
        new DownloadBytesItem("http://127.0.0.1:1/qr", middleLayer.getOkHttpClient()).download();
    }
}
