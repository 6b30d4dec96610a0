/*
 * Builds a debug scene as a lazily created singleton that fills the shared Debug menu with a cheat
 * section, a resolution section, a revision label and game and device info panels. The constructor
 * calls initDebug() to set up the menu before it adds the two sections, and reset() removes those
 * two sections and drops the singleton so that the next getInstance() builds them again. Controls
 * that live on the shared menu and keyboard are added only once per process, guarded by a static
 * flag. Resolutions is a tiled section of buttons. Each button carries its Resolution as a widget
 * property, and one shared handler reads it to resize or rotate the Stage.
 */
package com.bralevo.ngm.games.common4.core.ui.debug;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.games.common4.core.context.GameContext;
import com.bralevo.ngm.games.common4.core.platform.events.CloseButtonEvent;
import com.bralevo.ngm.games.common4.core.platform.events.HelpPanelEvent;
import com.bralevo.ngm.games.common4.core.platform.events.PaytableEvent;
import com.bralevo.ngm.uicore.common.Background;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.events.common.ActionEvent;
import com.bralevo.ngm.uicore.events.keyboard.KeyEvent;
import com.bralevo.ngm.uicore.events.manager.keyboard.Key;
import com.bralevo.ngm.uicore.module.debug.Debug;
import com.bralevo.ngm.uicore.module.debug.DebugSection;
import com.bralevo.ngm.uicore.module.debug.TiledDebugSection;
import com.bralevo.ngm.uicore.project.Device;
import com.bralevo.ngm.uicore.project.Events;
import com.bralevo.ngm.uicore.project.Project;
import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.stage.DebugScene;
import com.bralevo.ngm.uicore.stage.debug.EnvironmentInfo;
import com.bralevo.ngm.uicore.utils.storage.Storage;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.Label;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;
import com.bralevo.utils.concurrent.Handler;

/**
 * Contains debug menu pre-initialized with debug sub-menu and revision number widget.
 * Add to debug menu sub-menu buttons and panels.
 */
public class GameDebug extends DebugScene {
    /**
     * Created on the first getInstance() call and set back to null by reset(). The next
     * getInstance() then builds a new GameDebug, which reruns initDebug() and adds fresh cheat and
     * resolution sections.
     */
    protected static GameDebug instance;

    /**
     * The action buttons, the F2 key handler and the speed buttons go to the shared debug menu and
     * keyboard, which outlive reset(), so they are added for the first instance only.
     */
    private static boolean sharedControlsAdded;

    /**
     * Gets instance of this GameDebug. Show to see debug scene.
     *
     * @return GameDebug class singleton instance
     */
    public static GameDebug getInstance() {
        if (instance == null) {
            instance = new GameDebug();
        }
        return instance;
    }

    /**
     * These are built in initDebug() and returned by the two info sub-sections' getMainContent(),
     * so each panel shows the widgets of the GameDebug that created it.
     */
    protected EnvironmentInfo deviceInfo;
    protected EnvironmentInfo gameInfo;
    protected Widget revision;

    /**
     * The exact instances are kept so that setCheatSection() and reset() can remove the same
     * objects they added to the Debug menu.
     */
    private CheatSection cheatSection;
    private Resolutions resolutionSection;

    /**
     * initDebug() runs first, so com.bralevo.ngm.uicore.module.debug.Debug.initUI() has run before any section is added. The cheat
     * section goes in at index 0 and the resolution section is appended after the existing
     * sections.
     */
    public GameDebug() {
        initDebug();
        cheatSection = new CheatSection();
        com.bralevo.ngm.uicore.module.debug.Debug.addSection(0, cheatSection);
        resolutionSection = new Resolutions();
        com.bralevo.ngm.uicore.module.debug.Debug.addSection(resolutionSection);
    }

    /**
     * initUI() must run before the header or sections are touched. The header label and the two
     * info sub-sections are added on every call. Only the part after the sharedControlsAdded check
     * is limited to the first instance.
     */
    protected void initDebug() {
        com.bralevo.ngm.uicore.module.debug.Debug.initUI();

        revision = revision();

        deviceInfo = new EnvironmentInfo();
        deviceInfo.show(EnvironmentInfo.Environment.DEVICE);
        gameInfo = new EnvironmentInfo();
        gameInfo.show(EnvironmentInfo.Environment.GAME);

        // Debug header
        com.bralevo.ngm.uicore.module.debug.Debug.getHeader().addChildren(
                revision
        );


        // The anonymous section reads the enclosing instance's gameInfo field when asked for
        // content, not a copy taken at this point.
        com.bralevo.ngm.uicore.module.debug.Debug.GENERAL_BUTTONS_SECTION.addSubSection(new DebugSection() {
            @Override
            public String getTitle() {
                return "Game Info";
            }

            @Override
            protected Widget getMainContent() {
                return gameInfo;
            }
        });

        com.bralevo.ngm.uicore.module.debug.Debug.GENERAL_BUTTONS_SECTION.addSubSection(new DebugSection() {
            @Override
            public String getTitle() {
                return "Device info";
            }

            @Override
            protected Widget getMainContent() {
                return deviceInfo;
            }
        });

        // A second instance, created after reset(), returns here, so the shared buttons, F2
        // handler and speed buttons are not registered twice.
        if (sharedControlsAdded) {
            return;
        }
        sharedControlsAdded = true;

        com.bralevo.ngm.uicore.module.debug.Debug.GENERAL_BUTTONS_SECTION.addButton("Paytable", new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Events.fire(new PaytableEvent());
                com.bralevo.ngm.uicore.module.debug.Debug.hide();
            }
        });

        com.bralevo.ngm.uicore.module.debug.Debug.GENERAL_BUTTONS_SECTION.addButton("Help", new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Events.fire(new HelpPanelEvent());
                com.bralevo.ngm.uicore.module.debug.Debug.hide();
            }
        });

        com.bralevo.ngm.uicore.module.debug.Debug.GENERAL_BUTTONS_SECTION.addButton("Back", new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Events.fire(new CloseButtonEvent());
                com.bralevo.ngm.uicore.module.debug.Debug.hide();
            }
        });

        // Both the platform LOCAL storage from Resources and the game context storage are cleared,
        // and then the menu is hidden.
        com.bralevo.ngm.uicore.module.debug.Debug.GENERAL_BUTTONS_SECTION.addButton("Clear storage", DebugSection.BUTTON_GREEN, new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Resources.getStorage(Storage.Type.LOCAL).clear();
                GameContext.cp().getStorage().clear();

                com.bralevo.ngm.uicore.module.debug.Debug.hide();
            }
        });

        // keyboard listener for show/hide debug UI
        Events.getKeyboard().addHandler(new Handler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Only the press action toggles the menu. Without the isPress() check, a single F2
                // stroke could toggle it once on press and again on release.
                if (event.getKey() == Key.F2 && event.getAction().isPress()) {
                    if (com.bralevo.ngm.uicore.module.debug.Debug.isOpened()) {
                        com.bralevo.ngm.uicore.module.debug.Debug.hide();
                    } else {
                        com.bralevo.ngm.uicore.module.debug.Debug.show();
                    }
                }
            }
        });

        // speed control multiplier
        com.bralevo.ngm.uicore.module.debug.Debug.addToToolbar(
            DebugSection.createToolbarButton("Speed x2", new Handler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Each click doubles the current multiplier, so 1 becomes 2, then 4. The half
                    // button below divides it, so 4 goes back to 2.
                    Project.setCurrentTimeMultiplier(Project.getCurrentTimeMultiplier() * 2);
                }
            })
        );

        com.bralevo.ngm.uicore.module.debug.Debug.addToToolbar(
            DebugSection.createToolbarButton("Speed x1/2", new Handler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    Project.setCurrentTimeMultiplier(Project.getCurrentTimeMultiplier() / 2);
                }
            })
        );
    }

    /**
     * Sets replacement for default cheat section.
     *
     * @param newCheatSection - game-specific Cheat section
     */
    public void setCheatSection(CheatSection newCheatSection) {
        // The old section is removed before the field is replaced. Because the field now holds the
        // new section, a later reset() removes the replacement. Index 0 keeps the cheat section
        // first, as in the constructor.
        com.bralevo.ngm.uicore.module.debug.Debug.removeSection(cheatSection);
        cheatSection = newCheatSection;
        com.bralevo.ngm.uicore.module.debug.Debug.addSection(0, cheatSection);
    }

    /**
     * Gets common Cheat section created on instantiation singletone.
     * @return CheatSection object
     */
    public CheatSection getCheatSection() {
        return cheatSection;
    }

    /**
     * Creates revision number label.
     *
     * @return Label with revision text
     */
    public static Widget revision() {
        // The label is static and has no instance state, so initDebug() calls it before any
        // section exists.
        Label rev = new Label();
        rev.setBackground(new Background("#ddd"));
        AnchorLayout.setAnchors(rev, 3f, null, null, 60f);
        rev.setTextPadding(new Insets(3, 5f));

        JMObject<JMNode> build = Project.buildInfo();
        // A missing revision falls back to an empty string, which gives text such as "rev. , "
        // followed by the build time.
        rev.setText("rev. " + build.getString("game.svn-revision", "") + ", " + build.getString("game.build-time"));
        return rev;
    }


    /**
     * Resets instance of GameDebug
     */
    public static void reset() {
        // Removes only the two sections added in the constructor before clearing the singleton;
        // the action buttons, F2 handler and speed buttons stay for the next instance. Calling it
        // with no instance does nothing.
        if (instance != null) {
            com.bralevo.ngm.uicore.module.debug.Debug.removeSection(instance.cheatSection);
            com.bralevo.ngm.uicore.module.debug.Debug.removeSection(instance.resolutionSection);
            instance = null;
        }
    }

    /**
     * Every resolution button shares the single resHandler and tells it apart by the Resolution
     * stored in its "resolution" property.
     */
    public static class Resolutions extends TiledDebugSection {
        public Resolutions() {
            this("Resolution");
        }

        public Resolutions(String title) {
            super(title);
            // Instance field initializers run right after super(title) returns and before this
            // call, so resHandler is already set when initResolutions() passes it to addButton.
            initResolutions();
        }

        public void initResolutions() {
            // The screen size comes back as coordinates that are cast to int, so any fractional
            // part is truncated before Stage.setSize.
            addButton("Screen", BUTTON_GREEN, new Handler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    IPoint2D screen = Device.getDisplay().getScreenSize();
                    Stage.setSize((int)screen.x(), (int) screen.y());
                }
            });
            // Buttons are labelled "width x height" only. The description and ratio are stored in
            // the Resolution but are not shown on the button.
            addResolution(800, 440, 1, "");
            addResolution(800, 600, 1, "");
            addResolution(960, 640, 1, "iPhone 4");
            addResolution(1024, 440, 1, "Galaxy tab 7");
            addResolution(1136, 640, 1, "iPhone 5");
            addResolution(1024, 768, 1, "iPad");
            addResolution(1280, 720, 1, "Galaxy S3");
            addResolution(1280, 768, 1, "Lumia 920");
            addResolution(1280, 1024, 1, "");
            addResolution(1920, 1080, 1, "1080");
            addResolution(1920, 1200, 1, "");
            addResolution(2048, 1536, 1, "iPad gen. 3,4");
            addResolution(2560, 1600, 1, "Nexus 10");
        }

        /**
         * The button label is built from width and height alone, and the Resolution is attached
         * under the same "resolution" key that resHandler reads back.
         */
        protected void addResolution(int width, int height, float ratio, String descr) {
            Resolution r = new Resolution(width, height, ratio, descr);
            addButton(width + "x" + height, resHandler).setProperty("resolution", r);
        }

        /**
         * A plain holder for one button's target size and label data, read through its getters by
         * resHandler.
         */
        protected static class Resolution {
            int width;
            int height;
            float ratio;
            String descr;

            public Resolution(int width, int height, float ratio, String descr) {
                this.width = width;
                this.height = height;
                this.ratio = ratio;
                this.descr = descr;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public float getRatio() {
                return ratio;
            }

            public String getDescr() {
                return descr;
            }
        }

        // applies the button's resolution, or swaps width and height if it is already applied
        private Handler<ActionEvent> resHandler = new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // This assumes the event source is one of the buttons made by addResolution. A
                // button without the property would give null here.
                Resolution r = (Resolution) ((Widget) event.getSource()).getProperty("resolution");
                // Pressing 960x640 while the stage is already 960x640 sets it to 640x960. Pressing
                // it again finds 640x960, which does not match, and restores 960x640.
                if (Stage.width() == r.getWidth() && Stage.height() == r.getHeight()) {
                    Stage.setSize(r.getHeight(), r.getWidth());
                } else {
                    Stage.setSize(r.getWidth(), r.getHeight());
                }
            }
        };
    }
}
