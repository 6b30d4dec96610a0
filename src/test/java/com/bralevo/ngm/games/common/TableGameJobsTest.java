/*
 * Exercises table-game widgets and helpers directly, with no Android runner, by driving time
 * through Project.update ticks. The areas covered are the wheel animation, the lazy wheel that
 * waits for its images, the small roulette table, opaque and golden chips, the cheat section and
 * the debug menus, and the autotest handlers. Much of what these read is static and shared between
 * tests: the engines and settings behind RouletteGame and BjGame, GameContext's config and user,
 * Resources, the Debug stage and the keyboard handlers. Tests therefore reset or set that state
 * before use, and some clear it again at the end. Sounds are counted through Sound.history.
 */
package com.bralevo.ngm.games.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralevo.ngm.games.common.core.context.GameContext;
import com.bralevo.ngm.games.common.core.model.User;
import com.bralevo.ngm.games.common.core.model.config.GameConfiguration;
import com.bralevo.ngm.games.common.core.ui.debug.CheatSection;
import com.bralevo.ngm.games.common.core.ui.debug.GameDebug;
import com.bralevo.ngm.games.common.table.card.autotest.BjGetBetPlacesHandler;
import com.bralevo.ngm.games.common.table.card.autotest.GetActionButtonHandler;
import com.bralevo.ngm.games.common.table.card.autotest.GetActiveButtonsHandler;
import com.bralevo.ngm.games.common.table.card.autotest.GetChipsHandler;
import com.bralevo.ngm.games.common.table.card.autotest.GetGameLimitsHandler;
import com.bralevo.ngm.games.common.table.card.context.BjGame;
import com.bralevo.ngm.games.common.table.card.model.config.item.RulesConfig;
import com.bralevo.ngm.games.common.table.card.model.engine.EngineModel;
import com.bralevo.ngm.games.common.table.card.model.engine.IBjEngine;
import com.bralevo.ngm.games.common.table.card.model.engine.calculator.IWinCalculator;
import com.bralevo.ngm.games.common.table.card.model.player.BjBetPlace;
import com.bralevo.ngm.games.common.table.card.model.player.Hand;
import com.bralevo.ngm.games.common.table.card.model.player.Player;
import com.bralevo.ngm.games.common.table.card.ui.widget.chip.opaque.OpaqueChipFactory;
import com.bralevo.ngm.games.common.table.card.ui.widget.chip.opaque.OpaqueGoldenChip;
import com.bralevo.ngm.games.common.table.card.ui.widget.chip.opaque.OpaqueGoldenChipsPanel;
import com.bralevo.ngm.games.common.table.model.BetLimits;
import com.bralevo.ngm.games.common.table.roulette.model.common.bet.BetPlace;
import com.bralevo.ngm.games.common.table.roulette.model.common.chip.ChipData;
import com.bralevo.ngm.games.common.table.roulette.project.RouletteGame;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.RouletteMultiStatePanel;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.button.ActionButton;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.table.BetPlaceWidget;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.table.SmallTable;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.wheel.LazyWheelWidget;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.wheel.WheelAnimation;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.wheel.WheelWidget;
import com.bralevo.ngm.games.common.table.ui.widget.Chip;
import com.bralevo.ngm.uicore.events.interaction.ClickEvent;
import com.bralevo.ngm.uicore.events.interaction.Pointer;
import com.bralevo.ngm.uicore.events.keyboard.KeyEvent;
import com.bralevo.ngm.uicore.events.manager.keyboard.Key;
import com.bralevo.ngm.uicore.media.Sound;
import com.bralevo.ngm.uicore.module.debug.Debug;
import com.bralevo.ngm.uicore.project.Events;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.project.Project;
import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.project.Widgets;
import com.bralevo.ngm.uicore.resources.ImageResource;
import com.bralevo.ngm.uicore.resources.Slice;
import com.bralevo.ngm.uicore.stage.Scene;
import com.bralevo.ngm.uicore.widget.ParentWidget;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.Button;
import com.bralevo.ngm.uicore.widget.controls.Sprite;
import com.bralevo.ngm.uicore.widget.controls.input.TextInput;
import com.bralevo.ngm.uicore.widget.parents.Pane;
import com.bralevo.utils.concurrent.Handler;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jobs the table-game library offers game modules: the wheel, the small table, chips, cheats and
 * the debug menu, and the autotest handlers.
 */
public class TableGameJobsTest {

    /**
     * Counts how often a sound appears in the played-sound history. The history spans the whole
     * run, so tests compare a count taken before the action with one taken after.
     */
    private static int played(String sound) {
        return Collections.frequency(Sound.history(), sound);
    }

    @Test
    public void wheelFramesFollowTheTimeAndTheBallFallsOnce() {
        WheelWidget wheel = new WheelWidget();
        List<WheelWidget.WheelFrame> fall = Arrays.asList(
                new WheelWidget.WheelFrame(wheel, 0, WheelAnimation.State.BALL_CIRCLE),
                new WheelWidget.WheelFrame(wheel, 1, WheelAnimation.State.BALL_CIRCLE),
                new WheelWidget.WheelFrame(wheel, 2, WheelAnimation.State.BALL_FALL),
                new WheelWidget.WheelFrame(wheel, 3, WheelAnimation.State.BALL_FALL));
        List<WheelWidget.WheelFrame> lay = Arrays.asList(
                new WheelWidget.WheelFrame(wheel, 4, WheelAnimation.State.BALL_LAY),
                new WheelWidget.WheelFrame(wheel, 5, WheelAnimation.State.BALL_LAY));
        final int[] fell = {0};
        // A speed of 0.01 frames per millisecond is one frame per 100 ms, so each 100 ms update
        // below moves exactly one frame.
        WheelAnimation animation = new WheelAnimation(wheel, 0.01f);
        // The callback counts ball falls. The four fall-list frames come before the two lay
        // frames.
        animation.setup(() -> fell[0]++, false, fall, lay);
        animation.start();
        int stops = played("ball_stop");

        // The first update is zero-length, and each 100 ms update after it advances one frame.
        Project.update(0);
        Project.update(100);
        assertEquals(1, wheel.getShownFrame().getPocketsFrame());
        // Frame 1 is still a circling frame, so there is no ball_stop yet. The sound plays once
        // frame 2, the first BALL_FALL frame, is reached.
        assertEquals(stops, played("ball_stop"));
        Project.update(100);
        assertEquals(stops + 1, played("ball_stop"));
        animation.setPaused(true);
        // While paused, 500 ms (five frames' worth) passes and the shown frame stays at 2.
        Project.update(500);
        assertEquals(2, wheel.getShownFrame().getPocketsFrame());
        animation.setPaused(false);
        Project.update(100);
        assertEquals(3, wheel.getShownFrame().getPocketsFrame());
        // The fall callback has not fired while the fall frames are still playing.
        assertEquals(0, fell[0]);
        Project.update(100);
        Project.update(100);
        Project.update(100);
        animation.stop();

        assertEquals(4, animation.getCurrentPocketsFrame());
        // Through the lay frames and the stop, the fall callback runs exactly once, and ball_stop
        // stays at its single play.
        assertEquals(1, fell[0]);
        assertEquals(stops + 1, played("ball_stop"));
    }

    @Test
    public void wheelFramesKeepTheirSpeedWhenTheTicksAreShorterThanAFrame() {
        WheelWidget wheel = new WheelWidget();
        List<WheelWidget.WheelFrame> fall = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            fall.add(new WheelWidget.WheelFrame(wheel, i, WheelAnimation.State.BALL_CIRCLE));
        }
        // A speed of 0.036 frames per millisecond is 36 frames a second. The 100 circle frames
        // mean the count cannot run out within that second.
        WheelAnimation animation = new WheelAnimation(wheel, 0.036f);
        animation.setup(null, false, fall, fall);
        animation.start();

        // 36 frames a second, drawn at 60 ticks a second
        Project.update(0);
        for (int tick = 0; tick < 60; tick++) {
            // Each tick is about 16.7 ms, less than the roughly 27.8 ms a frame takes, so many
            // ticks advance no whole frame and the fraction has to carry over.
            Project.update(1000 / 60f);
        }
        animation.stop();
        // Sixty ticks of 1000/60 ms make one second, and 0.036 * 1000 = 36 frames. Dropping the
        // fraction at each tick would fall short of that.
        assertEquals(36, wheel.getShownFrame().getPocketsFrame());
    }

    @Test
    public void lazyWheelStopsStaticallyUntilItsImagesHaveLoaded() {
        // These are the two images named in lazy_assets_ids below. The wheel counts as loaded only
        // once both are prepared.
        Resources.putResource("wheel_atlas_1", new ImageResource("wheel1.png"));
        Resources.putResource("wheel_atlas_2", new ImageResource("wheel2.png"));
        LazyWheelWidget wheel = new LazyWheelWidget();
        // Four pockets and 8 pocket frames give two frames per pocket. With zero shifts and a
        // turbo accuracy of 1, the static stop lands on a predictable frame.
        wheel.setup(JMM.parse("{\"pockets\": [0, 32, 15, 19], \"frame_speed\": 0.01,"
                + " \"frames\": {\"pockets\": 8, \"ball_circle\": 8, \"ball_fall_1\": 4, \"ball_lay\": 8},"
                + " \"turbo_ball_fall_accuracy\": 1, \"lazy_assets_ids\": [\"wheel_atlas_1\", \"wheel_atlas_2\"],"
                + " \"ball_fall_deviations\": {\"_1\": {\"lay_shift\": 0, \"spin_shift\": 0}},"
                + " \"children\": [{\"id\": \"static_pockets\"}, {\"id\": \"static_center\"}]}"));
        final int[] fell = {0, 0};

        // Before the images load, stopAt does not animate: one tick is enough for the fall
        // callback to fire and for the ball to be shown lying.
        wheel.stopAt(15, () -> fell[0]++);
        Project.update(1);
        Sprite ballLay = wheel.lookup("ball_lay");
        assertEquals(1, fell[0]);
        // two frames per pocket, pocket 15 is the third: 2 * 2, plus the turbo accuracy 1
        assertEquals(5, ballLay.getCurrentFrame());
        assertTrue(ballLay.isVisible());
        // The static pockets picture is shown while the animation images are missing, and it is
        // hidden once both have been prepared.
        assertTrue(wheel.<Widget>lookup("static_pockets").isVisible());

        // Preparing only the first image is not enough. The wheel reports loaded only after the
        // second is prepared.
        Resources.image("wheel_atlas_1").prepare(null);
        assertFalse(wheel.isWheelAnimationLoaded());
        Resources.image("wheel_atlas_2").prepare(null);
        assertTrue(wheel.isWheelAnimationLoaded());
        assertFalse(wheel.<Widget>lookup("static_pockets").isVisible());

        // With the images loaded, stopAt runs the full animation. The updates give 1800 ms, 18
        // frames' worth at 0.01 per millisecond, and the fall callback must fire once in that
        // time.
        wheel.stopAt(19, () -> fell[1]++);
        Project.update(0);
        Project.update(1300);
        Project.update(500);
        wheel.getWheelAnimation().stop();
        assertEquals(1, fell[1]);
    }

    @Test
    public void lazyWheelBringsTheAskedPocketToTheBallThroughItsShiftedDistance() {
        Resources.putResource("pocket_atlas", new ImageResource("pockets.png"));
        LazyWheelWidget wheel = new LazyWheelWidget();
        // A lay_shift of 3 moves where the ball lies relative to the wheel. The loop shows that
        // the asked pocket still ends up under the ball.
        wheel.setup(JMM.parse("{\"pockets\": [0, 32, 15, 19], \"frame_speed\": 0.01,"
                + " \"frames\": {\"pockets\": 8, \"ball_circle\": 8, \"ball_fall_1\": 4, \"ball_lay\": 8},"
                + " \"lazy_assets_ids\": [\"pocket_atlas\"], \"ball_fall_deviations\": {\"_1\": {\"lay_shift\": 3, \"spin_shift\": 0}},"
                + " \"children\": [{\"id\": \"static_pockets\"}, {\"id\": \"static_center\"}]}"));
        // There is a single lazy asset, so preparing it makes the wheel loaded at once.
        Resources.image("pocket_atlas").prepare(null);
        assertTrue(wheel.isWheelAnimationLoaded());

        // two frames per pocket: 15 is the third pocket (frame 4), 19 the fourth (frame 6)
        for (int[] pocketAndFrame : new int[][]{{15, 4}, {19, 6}}) {
            final boolean[] fell = {false};
            wheel.stopAt(pocketAndFrame[0], () -> fell[0] = true);
            Project.update(0);
            // Ticks until the fall callback runs, however many frames the shifted fall takes.
            while (!fell[0]) {
                Project.update(100);
            }
            // One more tick, so that the frames are read while the ball lies.
            Project.update(100);
            int pockets = wheel.<Sprite>lookup("pockets").getCurrentFrame();
            int ball = wheel.<Sprite>lookup("ball_lay").getCurrentFrame();
            // while the ball lies, the wheel is one frame on from the pocket under the ball
            assertEquals(pocketAndFrame[1], ((pockets - ball - 1) % 8 + 8) % 8);
        }
        wheel.getWheelAnimation().stop();
    }

    @Test
    public void smallTableShowsTheEngineBetsOnThePlacesWithTheirIds() {
        // The roulette engine is static. Resetting it drops bets left by other tests before this
        // map is filled.
        RouletteGame.reset();
        BetPlace five = new BetPlace(5);
        // The two amounts passed to add both count in the total bet: 200 + 100 = 300 on place 5,
        // and 50 + 0 = 50 on place 17.
        five.getBetUnit().add(200, 100);
        BetPlace seventeen = new BetPlace(17);
        seventeen.getBetUnit().add(50, 0);
        RouletteGame.engine().getBetPlacesMap().put(5, five);
        RouletteGame.engine().getBetPlacesMap().put(17, seventeen);
        // The registration lets the JMM children of type "bet_place" be built as BetPlaceWidget.
        Widgets.register("bet_place", BetPlaceWidget.class);

        SmallTable table = new SmallTable();
        // Children are listed as 17 and then 5, so the widgets are found by id and not by their
        // order.
        table.setup(JMM.parse("{\"children\": [{\"type\": \"bet_place\", \"id\": \"17\", \"group\": \"bet_places\"},"
                + " {\"type\": \"bet_place\", \"id\": \"5\", \"group\": \"bet_places\"}]}"));
        // update is what carries the engine's bet places onto the widgets whose ids match.
        table.update();

        assertEquals(300, table.getBetPlaceWidget(5).getBet().getTotalBet());
        assertEquals(50, table.getBetPlaceWidget(17).getBet().getTotalBet());
    }

    @Test
    public void opaqueChipsAreOvershadowedUnlessSelectedAndGoldenPanelsScroll() {
        // Overshadow slices exist only for chip 5 and golden chip 10. Chip 25 has none, so its
        // chip gets no child at all.
        Resources.putSlice(new Slice("chip_5_overshadow", null, 0, 0, 40, 40));
        Resources.putSlice(new Slice("gc_10_overshadow", null, 0, 0, 40, 40));
        Map<Long, Integer> goldenChips = new HashMap<>();
        // Golden chip value 10 has 3 available, and the golden chip shows that amount.
        goldenChips.put(10L, 3);
        OpaqueChipFactory factory = new OpaqueChipFactory();

        // The boolean after the chip data marks the chip as selected. A selected chip hides its
        // overshadow, and an unselected one shows it at half opacity.
        Chip regular = factory.create(new ChipData(5, false), false, goldenChips);
        Chip selected = factory.create(new ChipData(5, false), true, goldenChips);
        Chip golden = factory.create(new ChipData(10, true), false, goldenChips);
        Chip plain = factory.create(new ChipData(25, false), false, goldenChips);
        assertEquals("chip_5", regular.getId());
        assertEquals("chip_10", golden.getId());
        assertTrue(regular.getChildren().get(0).isVisible());
        assertEquals(0.5f, regular.getChildren().get(0).getOpacity(), 0);
        assertFalse(selected.getChildren().get(0).isVisible());
        assertTrue(golden.getChildren().get(0).isVisible());
        assertEquals(3, ((OpaqueGoldenChip) golden).getAmount());
        assertTrue(plain.getChildren().isEmpty());

        // Resetting gives the panel a fresh static BjGame state before left_hand is switched on
        // below.
        BjGame.reset();
        OpaqueGoldenChipsPanel panel = new OpaqueGoldenChipsPanel();
        panel.setAvailableGcMap(goldenChips);
        List<ChipData> chips = Arrays.asList(new ChipData(5, false), new ChipData(10, true));
        panel.setChips(chips, 5);
        assertEquals("chip_10", panel.getChips().get(1).getId());
        // With these two chips the panel scrolls across 20 units. Right-handed, the range runs
        // from -20 up to 0. With left_hand set, it flips to run from 0 up to 20.
        assertEquals(-20f, panel.getMaxScrollValue(), 0);
        assertEquals(0f, panel.getMinScrollValue(), 0);
        BjGame.settings().getProperty("left_hand").set(true);
        panel.setChips(chips, 5);
        assertEquals(0f, panel.getMaxScrollValue(), 0);
        assertEquals(20f, panel.getMinScrollValue(), 0);
    }

    private static GameConfiguration cheatConfig() {
        // Cheat input is split on commas and each part must match \d+. That is why "1,x" below is
        // refused.
        GameConfiguration config = new GameConfiguration(null);
        config.setCheatsSplitPattern(",");
        config.setCheatsValidationPattern("\\d+");
        return config;
    }

    @SuppressWarnings("unchecked")
    private static <W extends Widget> W find(Widget root, Class<W> type) {
        if (type.isInstance(root)) {
            return (W) root;
        }
        if (root instanceof ParentWidget) {
            for (Widget child : ((ParentWidget) root).getChildren()) {
                W found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cheatSectionRunsOrAddsValidCheatsAndRefusesInvalidOnes() {
        GameContext.setConfig(cheatConfig());
        final List<String> log = new ArrayList<>();
        // The first callback runs a cheat and the second adds one. Each logs which happened,
        // together with the values it got.
        CheatSection cheats = new CheatSection(c -> log.add("run " + c), c -> log.add("add " + c));
        // Sets up a preset button, Preset, with the values 7 and 8. Its log entry reads "[7,8]",
        // without the space that parsed input gets.
        cheats.add("Preset", 7, 8);
        Widget content = cheats.getContent();
        TextInput input = find(content, TextInput.class);
        Button fire = content.lookup("@Fire");
        CheatSection.ModeToggle mode = find(content, CheatSection.ModeToggle.class);

        // Valid input in the starting mode is split into 1, 2 and 3 and run, and the field is
        // cleared.
        input.setText("1,2,3");
        fire.click(false);
        // Invalid input is not sent to either callback. It stays in the field, and the field's
        // background takes the colours checked below.
        input.setText("1,x");
        fire.click(false);
        assertEquals("1,x", input.getText());
        assertEquals("#9f00, #f88", input.getBackground().getColors());
        // Clicking the toggle switches to add mode, which reports the state "on". The input and
        // the preset that follow are added instead of run.
        mode.fireEvent(new ClickEvent(mode, 0, Pointer.TOUCH, 0, 0));
        input.setText("4,5");
        fire.click(false);
        content.<Button>lookup("@Preset").click(false);

        assertEquals(Arrays.asList("run [1, 2, 3]", "add [4, 5]", "add [7,8]"), log);
        assertEquals("", input.getText());
        assertEquals("on", mode.getState());
    }

    @Test
    public void debugMenuKeepsTheGameCheatsFirstAndF2TogglesIt() {
        GameContext.setConfig(cheatConfig());
        // Debug lives on the shared stage, so the test removes it at the end.
        Debug.addToStage();
        GameDebug debug = GameDebug.getInstance();
        CheatSection cheats = debug.getCheatSection();

        // Selecting a section attaches its content, and selecting another detaches it again.
        Debug.selectSection(cheats);
        assertNotNull(cheats.getContent().getParent());
        Debug.selectSection(Debug.GENERAL_BUTTONS_SECTION);
        assertNull(cheats.getContent().getParent());
        // The press opens the menu, and the release does not toggle it back. The next press closes
        // it.
        Events.getKeyboard().fire(new KeyEvent(Key.F2, KeyEvent.Action.PRESS));
        Events.getKeyboard().fire(new KeyEvent(Key.F2, KeyEvent.Action.RELEASE));
        assertTrue(Debug.isOpened());
        Events.getKeyboard().fire(new KeyEvent(Key.F2, KeyEvent.Action.PRESS));
        assertFalse(Debug.isOpened());

        Debug.selectSection(cheats);
        // Resetting GameDebug detaches the cheat content even while its section is selected.
        GameDebug.reset();
        assertNull(cheats.getContent().getParent());
        Debug.remove();
    }

    @Test
    public void commons4DebugMenuBuiltAgainAfterAResetTogglesOnceOnF2AndListsItsActionsOnce() {
        // The commons4 GameContext is separate from the one imported above and needs its own
        // config.
        com.bralevo.ngm.games.common4.core.context.GameContext.setConfig(new com.bralevo.ngm.games.common4.core.model.config.GameConfiguration());
        // The keyboard's handler list is read by reflection and copied now, so that handlers added
        // during this test can be dropped at the end.
        List<Handler<KeyEvent>> keyHandlers = ReflectionHelpers.getField(Events.getKeyboard(), "handlers");
        List<Handler<KeyEvent>> otherKeyHandlers = new ArrayList<>(keyHandlers);
        Debug.addToStage();
        com.bralevo.ngm.games.common4.core.ui.debug.GameDebug.getInstance();
        // The number of Paytable buttons and the result of F2 are recorded from the first build,
        // so the rebuilt menu can be compared against them.
        int paytables = Debug.GENERAL_BUTTONS_SECTION.getContent().lookupAll("@Paytable").size();
        Events.getKeyboard().fire(new KeyEvent(Key.F2, KeyEvent.Action.PRESS));
        boolean opened = Debug.isOpened();
        // Hidden again, so that the press after the rebuild starts from the same closed state.
        Debug.hide();

        com.bralevo.ngm.games.common4.core.ui.debug.GameDebug.reset();
        // Rebuilt after a reset. A second F2 handler or actions listed twice would change the
        // checks below.
        com.bralevo.ngm.games.common4.core.ui.debug.GameDebug.getInstance();
        Events.getKeyboard().fire(new KeyEvent(Key.F2, KeyEvent.Action.PRESS));

        // The same press does what it did before the reset, and the actions show once.
        assertEquals(opened, Debug.isOpened());
        assertEquals(paytables, Debug.GENERAL_BUTTONS_SECTION.getContent().lookupAll("@Paytable").size());
        com.bralevo.ngm.games.common4.core.ui.debug.GameDebug.reset();
        Debug.remove();
        // The engine's keyboard is shared with the other tests: the F2 handler added here goes.
        keyHandlers.retainAll(otherKeyHandlers);
    }

    /**
     * Builds an action button whose id and action are both the given name, at the given x, y 200,
     * the given width and height 40.
     */
    private static ActionButton actionButton(String id, float x, float width) {
        ActionButton button = new ActionButton();
        button.setup(JMM.parse("{\"id\": \"" + id + "\", \"group\": \"action_buttons\", \"action\": \"" + id + "\"}"));
        button.relocate(x, 200);
        button.resize(width, 40);
        return button;
    }

    @Test
    public void autotestHandlersAnswerFromTheWidgetsAndTheEngine() {
        // The container's id and its "main" state are set up so that the handlers can reach the
        // buttons on the shown stage.
        RouletteMultiStatePanel container = new RouletteMultiStatePanel();
        container.setId("buttons_container");
        Pane main = new Pane();
        container.getStateContent().put("main", main);
        container.addChildren(main);
        container.setState("main");
        Scene<?> scene = new Scene<>();
        scene.root().addChildren(container);
        Stage.show(scene);
        ActionButton hidden = actionButton("autoplay", 20, 60);
        hidden.setVisible(false);
        main.addChildren(actionButton("spin", 100, 100), actionButton("clear", 300, 80), hidden);

        // Visible buttons only, numbered from button_0 in child order, each with its centre. Spin
        // at x 100 with width 100 gives 150, and y 200 with height 40 gives 220. The hidden
        // autoplay button is left out.
        assertEquals("{\"button_0\":{\"id\":\"spin\",\"action\":\"spin\",\"x\":150.0,\"y\":220.0},"
                        + "\"button_1\":{\"id\":\"clear\",\"action\":\"clear\",\"x\":340.0,\"y\":220.0}}",
                new GetActiveButtonsHandler().handleRequest(JMM.parse("{}")).toString());
        // Looked up by action, this handler gives the top-left corner and the size rather than the
        // centre.
        assertEquals("{\"id\":\"clear\",\"action\":\"clear\",\"x\":300.0,\"y\":200.0,\"width\":80.0,\"height\":40.0}",
                new GetActionButtonHandler().handleRequest(JMM.parse("{\"action\": \"clear\"}")).toString());

        final EngineModel model = new EngineModel();
        // Player 1 holds its hand on bet place 3 and a perfect_pairs side bet on place 4.
        Player player = new Player(1, new Hand(10, new BjBetPlace(3)));
        player.putSideBetPlace("perfect_pairs", new BjBetPlace(4));
        model.addPlayer(player);
        // The dealer's side bet at -1 does not appear in the handler's answer, which lists only 8.
        model.getDealer().getSideBetPlaces().addAll(Arrays.asList(new BjBetPlace(-1), new BjBetPlace(8)));
        model.setBetLimits("main", new BetLimits(100, 10000));
        model.setBetLimits("perfect_pairs", new BetLimits(50, 2500));
        model.getAvailableGcMap().put(10L, 3);
        BjGame.reset();
        // Only getModel returns data; the win calculator is null.
        BjGame.setEngine(new IBjEngine() {
            @Override
            public EngineModel getModel() {
                return model;
            }

            @Override
            public IWinCalculator getWinCalculator() {
                return null;
            }
        });
        RulesConfig rules = new RulesConfig();
        // perfect_pairs is declared as a side bet type, matching the player's side bet and its
        // limits above.
        rules.setSideBetTypes(Collections.singletonList("perfect_pairs"));
        BjGame.config().putConfigItem("rules", rules);
        GameConfiguration config = cheatConfig();
        // Regular chips come from these coin sizes, and golden ones from the engine's available
        // map, where value 10 has 3.
        config.setCoinSizes(Arrays.asList(100L, 500L));
        GameContext.setConfig(config);
        GameContext.setUser(new User(null, true));

        assertEquals("{\"dealer\":{\"sideBets\":[8]},\"players\":[{\"player_1\":{\"hand_bet_place\":3,"
                        + "\"sideBets\":[{\"perfect_pairs\":4}]}}]}",
                new BjGetBetPlacesHandler().handleRequest(JMM.parse("{}")).toString());
        assertEquals("{\"main\":[100,10000],\"perfect_pairs\":[50,2500]}",
                new GetGameLimitsHandler().handleRequest(JMM.parse("{}")).toString());
        assertEquals("{\"regular\":[100,500],\"golden\":{\"10\":3}}",
                new GetChipsHandler().handleRequest(JMM.parse("{}")).toString());
        // Clears the shown scene, so later tests do not find these widgets on the stage.
        Stage.show(null);
    }
}
