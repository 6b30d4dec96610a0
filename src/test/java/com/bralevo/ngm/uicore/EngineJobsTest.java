/*
 * JUnit tests that drive the engine's UI services directly and assert on what they return. A
 * BMFont file is parsed on its own, or is loaded by name through a font provider from a temporary
 * asset root. Text fields, view ports, shader sets, skeletons, a touch listener and platform
 * messengers are each set up and then read back. The asset root, the event manager, the sound
 * history, the shader registry and the money formatter are shared static state, so the tests set
 * them or measure against them instead of assuming a fresh start.
 */
package com.bralevo.ngm.uicore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bralevo.ngm.games.common.table.card.ui.events.OnTouchInitSoundInteractionListener;
import com.bralevo.ngm.games.common4.core.context.GameContext;
import com.bralevo.ngm.games.common4.core.platform.IPlatformMessenger;
import com.bralevo.ngm.games.common4.core.platform.PlatformMessenger;
import com.bralevo.ngm.uicore.common.FontStyle;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.events.interaction.Pointer;
import com.bralevo.ngm.uicore.events.interaction.PressEvent;
import com.bralevo.ngm.uicore.events.interaction.ReleaseEvent;
import com.bralevo.ngm.uicore.events.manager.EventManager;
import com.bralevo.ngm.uicore.graphic.text.UserFont;
import com.bralevo.ngm.uicore.graphic.text.UserFontProvider;
import com.bralevo.ngm.uicore.media.Sound;
import com.bralevo.ngm.uicore.project.Events;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.project.Shaders;
import com.bralevo.ngm.uicore.resources.LoadableResource;
import com.bralevo.ngm.uicore.resources.graphics.ImageAtlasResource;
import com.bralevo.ngm.uicore.resources.graphics.ShaderSetResource;
import com.bralevo.ngm.uicore.resources.texts.BMFontParser;
import com.bralevo.ngm.uicore.spine.resources.SkeletonResource;
import com.bralevo.ngm.uicore.widget.controls.input.TextField;
import com.bralevo.ngm.uicore.widget.layouts.ContentViewPort;
import com.bralevo.utils.concurrent.Handler;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * Jobs the engine's own UI code offers game modules: fonts, text fields, view ports, shader sets,
 * the first-touch sound unlock and the platform messenger stub.
 */
public class EngineJobsTest {

    /**
     * Reads the classpath resource as one UTF-8 string: the "\\A" delimiter matches only at the
     * start of input, so next() returns the whole stream as a single token.
     */
    private static String fnt() throws IOException {
        try (InputStream in = EngineJobsTest.class.getClassLoader().getResourceAsStream("bmfont/test.fnt")) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    @Test
    public void fntFontsGiveGlyphMetricsKerningAndTextWidth() throws IOException {
        // The file's header declares size=20 and bold=1, which is where this parsed font's size
        // and BOLD style come from.
        UserFont parsed = new BMFontParser(fnt()).parse();
        // A game module's assets keep their fonts in fonts/.
        java.io.File assets = java.nio.file.Files.createTempDirectory("assets").toFile();
        new java.io.File(assets, "fonts").mkdir();
        java.nio.file.Files.write(new java.io.File(assets, "fonts/test.fnt").toPath(), fnt().getBytes("UTF-8"));
        // The asset root is static, so it stays set for any test that runs after this one in the
        // same JVM.
        com.bralevo.ngm.uicore.project.Resources.setAssetRoot(assets);
        UserFontProvider provider = new UserFontProvider();
        provider.registerFont("digits", JMM.parse("{\"url\": \"test.fnt\"}"));
        UserFont loaded = provider.getFont("digits", FontStyle.BOLD, 20);

        // The same assertions run on the directly parsed font and on the one the provider loaded,
        // which shows that both paths yield the same metrics.
        for (UserFont font : new UserFont[]{parsed, loaded}) {
            assertEquals(20f, font.getSize(), 0);
            assertEquals(FontStyle.BOLD, font.getStyle());
            assertEquals(24f, font.getMetrics().height(), 0);
            UserFont.Glyph a = font.getGlyph('A');
            assertEquals(11f, a.getAdvance(), 0);
            assertEquals(2f, a.getOffset().y(), 0);
            assertEquals(-2f, a.getKerning('B'), 0);
            // A (11) kerned against B (-2), then B (10); an unknown character measures as a space.
            assertEquals(19f, font.measureText("AB"), 0);
            // 16 is A's advance of 11 plus 5 for the unknown '?', which is measured as a space.
            assertEquals(16f, font.measureText("A?"), 0);
        }
    }

    @Test
    public void fontProviderChoosesTheFaceByFamilyAndStyle() {
        UserFontProvider provider = new UserFontProvider();
        // Two faces of one family: a bold face of size 30 and a face of size 18 with no style,
        // which counts as plain.
        provider.registerFont("score", JMM.parse("{\"style\": \"bold\", \"size\": 30, \"lineHeight\": 32}"));
        provider.registerFont("score", JMM.parse("{\"size\": 18, \"lineHeight\": 20}"));

        // Asking for BOLD at size 12 still returns the size-30 bold face, so a style match wins
        // over a size match.
        assertEquals(30f, provider.getFont("score", FontStyle.BOLD, 12).getSize(), 0);
        // ITALIC has no face, so the plain 18 face is returned, even though the bold face has
        // exactly the asked size of 30.
        assertEquals(18f, provider.getFont("score", FontStyle.ITALIC, 30).getSize(), 0);
        // An unregistered family gives null rather than a default font.
        assertNull(provider.getFont("title", FontStyle.PLAIN, 18));
    }

    @Test
    public void fontProviderGivesTheFaceOfTheAskedSize() {
        UserFontProvider provider = new UserFontProvider();
        provider.registerFont("score", JMM.parse("{\"size\": 18, \"lineHeight\": 20}"));
        provider.registerFont("score", JMM.parse("{\"size\": 24, \"lineHeight\": 26}"));

        // With two plain faces registered, the one whose size equals the asked size is chosen.
        assertEquals(24f, provider.getFont("score", FontStyle.PLAIN, 24).getSize(), 0);
    }

    @Test
    public void fontProviderKeepsTheRegularAndBoldFacesOfAFamilyLoadedFromFiles() throws IOException {
        java.io.File assets = java.nio.file.Files.createTempDirectory("assets").toFile();
        new java.io.File(assets, "fonts").mkdir();
        java.nio.file.Files.write(new java.io.File(assets, "fonts/bold.fnt").toPath(), fnt().getBytes("UTF-8"));
        // Only the header changes, so the regular face differs from the bold one in size (18) and
        // style alone.
        java.nio.file.Files.write(new java.io.File(assets, "fonts/regular.fnt").toPath(),
                fnt().replace("size=20 bold=1", "size=18 bold=0").getBytes("UTF-8"));
        com.bralevo.ngm.uicore.project.Resources.setAssetRoot(assets);
        final List<Runnable> loads = new ArrayList<>();
        // The engine hands over a font file's text later, as its asynchronous loading does.
        UserFontProvider provider = new UserFontProvider() {
            @Override
            protected void loadFont(UserFont font, String family, String path) {
                // Inside this lambda, super refers to UserFontProvider, so the real loading runs
                // later when the Runnable runs.
                loads.add(() -> super.loadFont(font, family, path));
            }
        };
        provider.registerFont("digits", JMM.parse("{\"url\": \"regular.fnt\"}"));
        provider.registerFont("digits", JMM.parse("{\"url\": \"bold.fnt\"}"));
        for (Runnable load : loads) {
            load.run();
        }

        assertEquals(FontStyle.PLAIN, provider.getFont("digits", FontStyle.PLAIN, 18).getStyle());
        assertEquals(FontStyle.BOLD, provider.getFont("digits", FontStyle.BOLD, 20).getStyle());
    }

    @Test
    public void textFieldMasksAPasswordAndCutsToItsMaxLength() {
        TextField field = new TextField();
        field.setMaxLength(5);
        field.setPassword(true);
        // Nine characters cut to the first five: "secret123" becomes "secre".
        field.setText("secret123");

        assertEquals("secre", field.getText());
        // The painter shows one '*' for each kept character, while getText still returns the real
        // text.
        assertEquals("*****", field.getTextPainter().getText());
        // Turning password mode off re-renders the painter with the plain text without a new
        // setText.
        field.setPassword(false);
        assertEquals("secre", field.getTextPainter().getText());
    }

    @Test
    public void aPasswordFieldClearedToNoTextShowsNoEcho() {
        TextField field = new TextField();
        field.setMaxLength(5);
        field.setPassword(true);
        field.setText("secret");
        // Clearing to null gives the painter null, not an empty mask string.
        field.setText(null);

        assertNull(field.getTextPainter().getText());
    }

    @Test
    public void contentViewPortScalesPerBias() {
        // With ratio 1 the result is square: fillin takes the smaller container side, 400, and
        // fillout (next line) takes the larger, 800.
        assertScaled("{\"size\": [200, 100], \"ratio\": 1, \"bias\": \"fillin\"}", 800, 400, 400, 400);
        assertScaled("{\"size\": [200, 100], \"ratio\": 1, \"bias\": \"fillout\"}", 800, 400, 800, 800);
        // The "auto" ratio comes from size, 200/100 = 2; portrait keeps the container height of
        // 600, so the width is 2 × 600 = 1200.
        assertScaled("{\"size\": [200, 100], \"ratio\": \"auto\", \"bias\": \"portrait\"}", 800, 600, 1200, 600);
        // With ratio "none" the content takes the container's 600x400 unchanged.
        assertScaled("{\"size\": [200, 100], \"ratio\": \"none\"}", 600, 400, 600, 400);
    }

    /**
     * The config string is passed as the assertion message, so a failure names the case that
     * broke; the tolerance is 0.001.
     */
    private static void assertScaled(String cfg, float containerWidth, float containerHeight, float width, float height) {
        ContentViewPort viewPort = new ContentViewPort();
        viewPort.setup(JMM.parse(cfg));
        // The container size is set after setup and before computeSize, which computes from both.
        viewPort.setContainerSize(containerWidth, containerHeight);
        IPoint2D size = viewPort.computeSize();
        assertEquals(cfg, width, size.x(), 0.001);
        assertEquals(cfg, height, size.y(), 0.001);
    }

    @Test
    public void shaderSetRegistersItsIncludesAndShaders() {
        // Collects each resource as it reports completion; the assertions below run right after
        // prepare, so both resources report before prepare returns.
        final List<LoadableResource> done = new ArrayList<>();
        Handler<LoadableResource> onDone = new Handler<LoadableResource>() {
            @Override
            public void handle(LoadableResource value) {
                done.add(value);
            }
        };
        ShaderSetResource set = new ShaderSetResource("shaders/set.json");
        set.prepare(onDone);
        ShaderSetResource missing = new ShaderSetResource("shaders/missing.json");
        // A missing set still reports to the handler and counts in done; it records an exception
        // instead of throwing.
        missing.prepare(onDone);

        assertEquals(2, done.size());
        assertTrue(set.isReady());
        // Includes and shader texts from the set become readable by name through the global
        // Shaders registry.
        assertEquals("uniform float u_time;\n", Shaders.getInclude("common"));
        assertTrue(Shaders.getShaderText("blur").startsWith("#include common"));
        assertTrue(missing.hasException());
    }

    @Test
    public void aSkeletonWhoseFileIsMissingFailsToLoad() {
        SkeletonResource skeleton = new SkeletonResource();
        skeleton.setUrl("spine/missing.json");
        skeleton.setAtlasResource(new ImageAtlasResource("spine/atlas.atlas"));
        // A null handler is accepted here; a missing skeleton file shows up through hasException,
        // not as a thrown error.
        skeleton.prepare(null);

        assertTrue(skeleton.hasException());
    }

    @Test
    public void firstClickPlaysTheSilentSoundOnceAndUnregisters() {
        // registerSelf adds the listener to the global event manager returned by Events.
        OnTouchInitSoundInteractionListener listener = new OnTouchInitSoundInteractionListener();
        listener.registerSelf();
        EventManager events = Events.getEventManager();
        // The sound history is shared, so the counts below are taken relative to this baseline.
        int played = Collections.frequency(Sound.history(), "silence");

        // a swipe is not a click
        events.dispatchStart(new PressEvent(null, 0, Pointer.TOUCH, 0, 0, 0, 0));
        // The release lands 120 px from the press, so the pair is a swipe and neither plays a
        // sound nor removes the listener.
        events.dispatchEnd(new ReleaseEvent(null, 0, Pointer.TOUCH, 120, 0, 0, 0));
        assertEquals(played, Collections.frequency(Sound.history(), "silence"));
        assertTrue(events.getListeners().contains(listener));

        events.dispatchStart(new PressEvent(null, 0, Pointer.TOUCH, 50, 50, 0, 0));
        // A move of 2 px by 1 px is still a click, so the silent sound plays here and the listener
        // removes itself.
        events.dispatchEnd(new ReleaseEvent(null, 0, Pointer.TOUCH, 52, 51, 0, 0));
        events.dispatchStart(new PressEvent(null, 0, Pointer.TOUCH, 50, 50, 0, 0));
        // This second click reaches no listener, which is why the count grows by exactly one.
        events.dispatchEnd(new ReleaseEvent(null, 0, Pointer.TOUCH, 50, 50, 0, 0));
        assertEquals(played + 1, Collections.frequency(Sound.history(), "silence"));
        assertFalse(events.getListeners().contains(listener));
    }

    @Test
    public void platformMessengerStubAnswersCallbacksAtOnce() {
        final List<String> calls = new ArrayList<>();
        // Only two methods are overridden; the other calls use the Stub's defaults, which answer
        // their callbacks before returning, as the order of the recorded calls shows.
        IPlatformMessenger stub = new IPlatformMessenger.Stub() {
            @Override
            public void showInfoMessage(String title, String message, Runnable callback) {
                calls.add("info " + message);
                // Calling super lets the default showInfoMessage answer, which is how
                // sendInfoMessageRequest's callback gets its null response.
                super.showInfoMessage(title, message, callback);
            }

            @Override
            public void setMenuState(Boolean visible, Boolean enabled) {
                calls.add("menu " + visible + " " + enabled);
            }
        };
        stub.readLoginData(() -> calls.add("login read"));
        stub.sendInfoMessageRequest("hello", response -> calls.add("answered " + response));
        // The UI state request reaches setMenuState with its two flags in order, recorded as "menu
        // true false".
        stub.sendSetUiElementsStateRequest(true, false);
        stub.changeBalance(100, accepted -> calls.add("balance " + accepted));
        stub.getGoldenChips(chips -> calls.add("chips " + chips));
        // The currency sign is set on the shared formatter, which formatMoney below uses.
        GameContext.moneyFormatter().setCurrencySign("$");

        assertEquals(java.util.Arrays.asList("login read", "info hello", "answered null", "menu true false",
                "balance true", "chips null"), calls);
        // Amounts are in cents: 123450 becomes "$1,234.50" with grouping when both flags are null.
        assertEquals("$1,234.50", stub.formatMoney(123450L, null, null));
        // With both flags false, 12300 cents loses the sign and the cents and prints as "123".
        assertEquals("123", stub.formatMoney(12300L, false, false));
        // getStorage returns the same object on each call.
        assertSame(stub.getStorage(), stub.getStorage());

        // the commons 4 messenger sends what the commons messenger sends, and stubs the rest
        List<String> sent = new ArrayList<>();
        // The sender lambda records the target app id and the request text instead of contacting a
        // platform.
        PlatformMessenger messenger = new PlatformMessenger(null, (appId, request, callback) -> sent.add(appId + " " + request));
        // The error notification goes to "parent" as JSON with its classifier and the fatal flag.
        messenger.sendGameErrorNotification(true);
        // initGame sends nothing; its callback runs at once, so "init" follows the notification.
        messenger.initGame(() -> sent.add("init"));
        assertEquals(java.util.Arrays.asList("parent {\"classifier\":\"GameErrorNotification\",\"isFatal\":true}", "init"), sent);
    }

    @Test
    public void theGameGetsThePlatformsBalanceAndGoldenChipsInWholeCents() {
        // The fake sender answers at once, choosing the reply by the request's type name.
        PlatformMessenger messenger = new PlatformMessenger(null, (appId, request, callback) -> callback.done(
                request.contains("IBalanceRequest") ? "{\"amount\": 0.29}" : "{\"availableChips\": {\"0.29\": 2}}"));
        List<Object> received = new ArrayList<>();
        messenger.sendBalanceRequest(received::add);
        messenger.getGoldenChips(received::add);

        // Decimal amounts become whole cents: a balance of 0.29 becomes 29L, and the chip key
        // "0.29" becomes 29L with its count of 2 unchanged.
        assertEquals(java.util.Arrays.asList(29L, Collections.singletonMap(29L, 2)), received);
    }
}
