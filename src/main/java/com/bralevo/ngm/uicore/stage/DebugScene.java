/*
 * A deprecated debug overlay scene whose calls mostly forward to the module-level Debug class.
 * debug(boolean) adds a lazily created singleton to the Stage overlays or removes it, and
 * getDefaultDebug creates the same singleton without showing it. The nested Debug and Section
 * types keep the old API but route sections and buttons to the module Debug and to a
 * TiledDebugSection held by each Section. The header field, Debug and EnvironmentInfo each reapply
 * the shared Resizer after every layout request. Painting switches Stats tracking off around the
 * superclass paint and back on afterwards.
 */
package com.bralevo.ngm.uicore.stage;

import com.bralevo.ngm.uicore.common.Background;
import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.events.common.ActionEvent;
import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.module.debug.DebugSection;
import com.bralevo.ngm.uicore.module.debug.TiledDebugSection;
import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.stage.debug.DeviceInfo;
import com.bralevo.ngm.uicore.stage.debug.EnvironmentInfo;
import com.bralevo.ngm.uicore.stage.debug.GraphicsDebug;
import com.bralevo.ngm.uicore.stage.debug.Resizer;
import com.bralevo.ngm.uicore.stage.views.View;
import com.bralevo.ngm.uicore.utils.tracking.Stats;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.Button;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;
import com.bralevo.ngm.uicore.widget.parents.HBox;
import com.bralevo.ngm.uicore.widget.parents.RootPanel;
import com.bralevo.ngm.uicore.widget.parents.SwipePanel;
import com.bralevo.ngm.uicore.widget.parents.VBox;
import com.bralevo.ui.device.Orientation;
import com.bralevo.utils.binding.Observable;
import com.bralevo.utils.binding.listeners.InvalidationListener;
import com.bralevo.utils.concurrent.Handler;
import com.bralevo.utils.log.Logger;

import playn.core.util.Clock;

/**
 * Used as overlay scene for debug.
 * Usage: <code> DebugScene.debug(true);</code> to add the debug overlay to the stage.
 *
 * @deprecated Use {@link com.bralevo.ngm.uicore.module.debug.Debug} instead.
 */
@Deprecated
public class DebugScene extends Scene<View> {

    /**
     * Key of the Boolean.TRUE property that markDebuggable sets on the singleton's root panel.
     */
    public static final String DEBUGABLE = "debugableStuff";

    /**
     * Lazily created singleton shared by getDefaultDebug, debug and markDebuggable; it is never
     * set back to null here, so debug(false) followed by debug(true) reuses the same scene.
     */
    private static DebugScene INSTANCE;

    private GraphicsDebug graphicsDebug;
    /**
     * Shared by header, debug and environmentInfo, whose requestLayout overrides each call
     * resizer.apply on themselves.
     */
    private Resizer resizer = new Resizer();

    /**
     * The resizer runs after super.requestLayout, so it acts on a header that already has its
     * layout request queued.
     */
    private Header header = new Header() {

        @Override
        public void requestLayout() {
            super.requestLayout();
            resizer.apply(this);
        }

    };


    private Debug debug;
    private EnvironmentInfo environmentInfo;

    /**
     * Creates the singleton if it is absent but does not add it to the stage, so the returned
     * Debug exists even while the overlay is hidden.
     */
    public static Debug getDefaultDebug() {
        if (INSTANCE == null) {
            INSTANCE = new DebugScene();
        }
        return INSTANCE.getDebug();
    }

    /**
     * Enabling creates the singleton on the first call and adds it as a Stage overlay; disabling
     * before any enable passes a null INSTANCE to Stage.removeOverlay.
     */
    public static void debug(boolean enable) {

        if (enable) {
            if (INSTANCE == null) {
                INSTANCE = new DebugScene();
            }
            Stage.addOverlay(INSTANCE);
        } else {
            Stage.removeOverlay(INSTANCE);
        }

    }

    /**
     * Does nothing until the singleton exists; root() builds the root panel on its first access.
     */
    public static void markDebuggable() {
        if (INSTANCE != null) {
            RootPanel root = INSTANCE.root();
            root.setProperty(DEBUGABLE, Boolean.TRUE);
        }
    }

    public DebugScene() {
        this(true);
    }

    /**
     * Debug and EnvironmentInfo are built as anonymous subclasses so that each layout request on
     * them also runs the shared resizer.
     */
    public DebugScene(boolean showButton) {

        debug = new Debug(showButton) {

            @Override
            public void requestLayout() {
                super.requestLayout();
                resizer.apply(this);
            }

        };

        environmentInfo = new EnvironmentInfo() {

            @Override
            public void requestLayout() {
                super.requestLayout();
                resizer.apply(this);
            }

        };

    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void paint(G2D g2d, Clock clock) {

        // stats tracking is paused while the debug overlay itself is painted
        boolean stats = Stats.isActive();
        if (stats) {
            Stats.activate(false);
        }

        super.paint(g2d, clock);

        // Tracking is switched back on only if it was active before, so a paint that starts with
        // Stats off leaves it off.
        if (stats) {
            Stats.activate(true);
        }

    }

    /**
     * Removes the module-level debug overlay rather than this scene; the nested Debug.hide makes
     * the same call.
     */
    public void hide() {
        com.bralevo.ngm.uicore.module.debug.Debug.remove();
    }

    public Debug getDebug() {
        return debug;
    }

    /**
     * Builds a new DeviceInfo and logs the deprecation message on every call.
     */
    @Deprecated
    public DeviceInfo getDeviceInfo() {
        Logger.info("@deprecated use getEnvironmentInfo() instead");
        return new DeviceInfo();
    }

    public EnvironmentInfo getEnvironmentInfo() {
        return environmentInfo;
    }

    /**
     * Widgets go into the module Debug's header, not into this scene's header field.
     */
    protected void addToHeader(Widget widget) {
        com.bralevo.ngm.uicore.module.debug.Debug.getHeader().addChildren(widget);
    }




    /**
     * Keeps its title locally and forwards its button calls to an inner TiledDebugSection;
     * Debug.addSection registers that inner section, not this VBox.
     */
    @Deprecated
    public static class Section extends VBox {

        public static final Background BG_H1 = DebugSection.BG_H1;
        public static final Background BG_H2 = DebugSection.BG_H2;
        public static final Background BG_H3 = DebugSection.BG_H3;

        private Debug owner;
        private String title;

        /**
         * The inner section asks the outer Section for its title on every getTitle call, so later
         * setTitle calls show up there.
         */
        private DebugSection newSection = new TiledDebugSection() {

            @Override
            public String getTitle() {
                return Section.this.getTitle();
            }

        };

        public Section(String title) {
            setTitle(title);
        }

        /**
         * Starts with an empty title, so hasTitle returns false until setTitle gives it text.
         */
        public Section() {
            this("");
        }

        protected void setOwner(Debug owner) {
            this.owner = owner;
        }

        protected Debug getOwner() {
            return owner;
        }

        /**
         * Hides the module-level Debug panel whatever owner has been set.
         */
        public void hideOwner() {
            com.bralevo.ngm.uicore.module.debug.Debug.hide();
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Stores the margin through VBox's static per-child setter with this section as the child.
         */
        public void setMargin(Insets margin) {
            VBox.setMargin(this, margin);
        }

        /**
         * Null, empty and whitespace-only titles all count as no title.
         */
        protected boolean hasTitle() {
            return title != null && !title.trim().isEmpty();
        }




        /**
         * Children added directly land in this VBox, not in newSection, and every such call logs a
         * warning.
         */
        @Override
        public void addChildren(int index, Widget... children) {
            Logger.warn("Deprecated API is used, use com.bralevo.ngm.uicore.module.debug.DebugSection instead");
            super.addChildren(index, children);
        }

        @Override
        public void addChildren(int index, Iterable<? extends Widget> children) {
            Logger.warn("Deprecated API is used, use com.bralevo.ngm.uicore.module.debug.DebugSection instead");
            super.addChildren(index, children);
        }


        @Deprecated
        public static Button createButton(String text, Background back) {
            return DebugSection.createButton(text, back);
        }

        @Deprecated
        public static Button createButton(String text) {
            return DebugSection.createButton(text);
        }

        @Deprecated
        public Button addButton(Button btn) {
            return newSection.addButton(btn);
        }

        /**
         * The handler is set on the button first, then the call goes through addButton(Button), so
         * the inner section receives the button with its handler attached.
         */
        @Deprecated
        public Button addButton(Button btn, Handler<ActionEvent> onAction) {
            btn.setOnAction(onAction);
            return addButton(btn);
        }

        @Deprecated
        public Button addButton(String text, Handler<ActionEvent> onAction) {
            return newSection.addButton(text, onAction);
        }

    }

    /**
     * Swipe panel that holds a padded VBox of sections and uses that container's current size as
     * its own preferred size.
     */
    @Deprecated
    public static class Scroll extends SwipePanel {

        /**
         * On every change of the container's size, the preferred size is set to match it, keeping
         * it in step with computePrefWidth and computePrefHeight.
         */
        private final InvalidationListener invalidationListener = new InvalidationListener() {

            @Override
            public void invalidated(Observable o) {
                setPrefSize(container.width(), container.height());
            }
        };

        private final VBox container;

        public Scroll() {

            setLayout(new AnchorLayout());
            setOrientation(Orientation.PORTRAIT);
            setBackground(new Background("#66cfc,#dd222", "0,1"));
            // Runs the overridden setVisible before container is assigned; with false it skips
            // requestLayout, so the null container is never touched.
            setVisible(false);
            setPropagative(false);

            setMaxWidth(660);

            container = new VBox();
            container.setMinSize(200, 100);
            container.setPadding(new Insets(10));
            container.setFillWidth(true);
            container.sizeProperty().addListener(invalidationListener);
            container.setAlignment(Pos.CENTER);

            setContent(container);
            container.getRenderer().setCacheBranch();

            // This panel gets anchor 0 on every side; the container uses the overload with a null
            // first argument and 0 as the second.
            AnchorLayout.setAnchors(this, 0f);
            AnchorLayout.setAnchors(container, null, 0f);

        }

        public void addSection(Section section) {
            container.addChildren(section);
            _layout();
        }

        public void addSection(int index, Section section) {
            container.addChildren(index, section);
            _layout();
        }

        /**
         * The container is laid out at once so that its size, and through the listener the
         * preferred size, is current before this panel requests its own layout.
         */
        private void _layout() {
            container.layout();
            requestLayout();
        }

        /**
         * Ignores the height argument and returns the container's current width.
         */
        @Override
        protected float computePrefWidth(float height) {
            return container.width();
        }

        @Override
        protected float computePrefHeight(float width) {
            return container.height();
        }

        /**
         * Becoming visible requests a layout; hiding does not.
         */
        @Override
        public void setVisible(boolean v) {
            super.setVisible(v);
            if (v) {
                requestLayout();
            }
        }

    }

    /**
     * Each section and button call forwards to static methods of the module Debug; only children
     * added to this VBox directly stay here, and each such addition logs a warning.
     */
    @Deprecated
    public static class Debug extends VBox {

        @Deprecated
        public Debug(boolean show) {
        }

        public void addSection(Section section) {
            com.bralevo.ngm.uicore.module.debug.Debug.addSection(section.newSection);
        }

        public void addSection(int idx, Section section) {
            com.bralevo.ngm.uicore.module.debug.Debug.addSection(idx, section.newSection);
        }

        /**
         * A DebugSection passes straight through, while the Section overloads pass that Section's
         * inner newSection.
         */
        public void addSection(int idx, DebugSection section) {
            com.bralevo.ngm.uicore.module.debug.Debug.addSection(idx, section);
        }

        /**
         * Both addButton overloads put their buttons into the module's shared
         * GENERAL_BUTTONS_SECTION.
         */
        public Button addButton(Button btn) {
            return com.bralevo.ngm.uicore.module.debug.Debug.GENERAL_BUTTONS_SECTION.addButton(btn);
        }

        public Button addButton(String text, Handler<ActionEvent> onAction) {
            return com.bralevo.ngm.uicore.module.debug.Debug.GENERAL_BUTTONS_SECTION.addButton(text, onAction);
        }

        /**
         * hidePanel calls the module's hide, while hide calls its remove.
         */
        public void hidePanel() {
            com.bralevo.ngm.uicore.module.debug.Debug.hide();
        }

        public void hide() {
            com.bralevo.ngm.uicore.module.debug.Debug.remove();
        }

        @Override
        public void addChildren(int index, Widget... children) {
            Logger.warn("Deprecated API is used, use com.bralevo.ngm.uicore.module.debug.DebugSection instead");
            super.addChildren(index, children);
        }

        @Override
        public void addChildren(int index, Iterable<? extends Widget> children) {
            Logger.warn("Deprecated API is used, use com.bralevo.ngm.uicore.module.debug.DebugSection instead");
            super.addChildren(index, children);
        }

    }

    /**
     * Row container with 2 units of spacing between its children.
     */
    public static class Header extends HBox {

        public Header() {
            setSpacing(2);
        }

    }

}
