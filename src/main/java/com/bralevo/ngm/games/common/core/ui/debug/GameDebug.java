/*
 * Builds the game's debug scene on top of the shared Debug module. The constructor initialises the
 * Debug UI and adds a revision label to its header. It registers Game Info and Device info
 * subsections, plus buttons that fire paytable, help or close events or clear local storage. Each
 * of those buttons then hides the panel. It also adds toolbar buttons that double or halve game
 * speed and an F2 toggle, then inserts a cheat section first and adds a Resolutions section of
 * preset stage sizes. getInstance creates one shared instance on demand, and reset removes its two
 * sections and drops it so the next getInstance builds a new one.
 */
package com.bralevo.ngm.games.common.core.ui.debug;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.games.common.core.platform.events.CloseButtonEvent;
import com.bralevo.ngm.games.common.core.platform.events.HelpPanelEvent;
import com.bralevo.ngm.games.common.core.platform.events.PaytableEvent;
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

public class GameDebug extends DebugScene {

    /**
     * Shared instance, created by getInstance and set back to null by reset.
     */
    protected static GameDebug instance;
    /**
     * Static, so it outlives reset: a rebuilt instance does not register a second F2 handler.
     */
    private static boolean keyboardHandlerAdded;
    protected EnvironmentInfo deviceInfo;
    protected EnvironmentInfo gameInfo;
    protected Widget revision;
    private CheatSection cheatSection;
    private Resolutions resolutionSection;


    /**
     * Creating the instance runs the constructor, which registers sections with Debug, so the
     * first call has that side effect.
     */
    public static GameDebug getInstance() {
        if (instance == null) {
            instance = new GameDebug();
        }
        return instance;
    }

    /**
     * initDebug runs first, so Debug.initUI has been called before the cheat section is inserted
     * at index 0 and the resolution section is added without an index.
     */
    public GameDebug() {
        initDebug();
        cheatSection = new CheatSection();
        com.bralevo.ngm.uicore.module.debug.Debug.addSection(0, cheatSection);
        resolutionSection = new Resolutions();
        com.bralevo.ngm.uicore.module.debug.Debug.addSection(resolutionSection);
    }

    protected void initDebug() {
        com.bralevo.ngm.uicore.module.debug.Debug.initUI();
        // Built before it is added to the header further down.
        revision = revision();

        // Environment info
        deviceInfo = new EnvironmentInfo();
        // Two separate EnvironmentInfo widgets are kept, one showing device data and one showing
        // game data, each backing its own subsection below.
        deviceInfo.show(EnvironmentInfo.Environment.DEVICE);

        // Game info
        gameInfo = new EnvironmentInfo();
        gameInfo.show(EnvironmentInfo.Environment.GAME);


        com.bralevo.ngm.uicore.module.debug.Debug.getHeader().addChildren(revision);

        // The subsection returns the gameInfo field as its content, so it shows the widget built
        // above rather than a new one.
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

        // Fires the event through the global Events bus and then hides the debug panel.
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

        com.bralevo.ngm.uicore.module.debug.Debug.GENERAL_BUTTONS_SECTION.addButton("Clear storage", DebugSection.BUTTON_GREEN, new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Clears only the LOCAL storage type; other storage types are untouched.
                Resources.getStorage(Storage.Type.LOCAL).clear();
                com.bralevo.ngm.uicore.module.debug.Debug.hide();
            }
        });

        // Guarded by the static flag so only the first GameDebug built in the class's lifetime
        // adds the handler.
        if (!keyboardHandlerAdded) {
        keyboardHandlerAdded = true;
        Events.getKeyboard().addHandler(new Handler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Reacts only to the press action of F2, so the release of the same key does not
                // toggle the panel a second time.
                if (event.getKey() == Key.F2 && event.getAction().isPress()) {
                    if (com.bralevo.ngm.uicore.module.debug.Debug.isOpened()) {
                        com.bralevo.ngm.uicore.module.debug.Debug.hide();
                    } else {
                        com.bralevo.ngm.uicore.module.debug.Debug.show();
                    }
                }
            }
        });
        }

        com.bralevo.ngm.uicore.module.debug.Debug.addToToolbar(DebugSection.createToolbarButton("Speed x2", new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Multiplies the current value, so presses compound: starting at 1, two presses
                // give 4. There is no upper limit here.
                Project.setCurrentTimeMultiplier(Project.getCurrentTimeMultiplier() * 2);
            }
        }));
        com.bralevo.ngm.uicore.module.debug.Debug.addToToolbar(DebugSection.createToolbarButton("Speed x1/2", new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Halves the current value, so from 1 one press gives 0.5. Alternating the two
                // buttons returns to the starting value.
                Project.setCurrentTimeMultiplier(Project.getCurrentTimeMultiplier() / 2);
            }
        }));
    }

    /**
     * The old section is removed from Debug before the field is replaced, so the new section takes
     * index 0 instead of sitting beside the old one.
     */
    public void setCheatSection(CheatSection newCheatSection) {
        com.bralevo.ngm.uicore.module.debug.Debug.removeSection(cheatSection);
        cheatSection = newCheatSection;
        com.bralevo.ngm.uicore.module.debug.Debug.addSection(0, cheatSection);
    }

    public CheatSection getCheatSection() {
        return cheatSection;
    }

    /**
     * The text reads "rev. " plus the revision, a comma, and the build time. A missing revision
     * key gives an empty revision, while the build-time lookup passes no default.
     */
    public static Widget revision() {
        Label rev = new Label();
        rev.setBackground(new Background("#ddd"));
        AnchorLayout.setAnchors(rev, 3f, null, null, 60f);
        rev.setTextPadding(new Insets(3f, 5f));
        JMObject<JMNode> build = Project.buildInfo();
        rev.setText("rev. " + build.getString("game.svn-revision", "") + ", " + build.getString("game.build-time"));
        return rev;
    }

    /**
     * Removes only the cheat and resolution sections. The header label, subsections, buttons and
     * toolbar entries added by initDebug are not removed here.
     */
    public static void reset() {
        if (instance != null) {
            com.bralevo.ngm.uicore.module.debug.Debug.removeSection(instance.cheatSection);
            com.bralevo.ngm.uicore.module.debug.Debug.removeSection(instance.resolutionSection);
            instance = null;
        }
    }

    /**
     * Tiled section of buttons that resize the Stage: one to the device screen size and one per
     * preset resolution.
     */
    public static class Resolutions extends TiledDebugSection {

        // Applies the clicked resolution; clicking the current one again swaps to its rotated form
        private Handler<ActionEvent> resHandler = new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Reads the Resolution that addResolution attached to the clicked button under the
                // "resolution" property.
                Resolution r = (Resolution) ((Widget) event.getSource()).getProperty("resolution");
                // Example: with the stage at 1024x768, clicking 1024x768 sets 768x1024. Clicking
                // it again no longer matches and restores 1024x768, so repeated clicks toggle
                // orientation.
                if ((Stage.width() == r.getWidth()) && (Stage.height() == r.getHeight())) {
                    Stage.setSize(r.getHeight(), r.getWidth());
                } else {
                    Stage.setSize(r.getWidth(), r.getHeight());
                }
            }
        };

        /**
         * Uses "Resolution" as the default section title.
         */
        public Resolutions() {
            this("Resolution");
        }

        public Resolutions(String title) {
            super(title);
            initResolutions();
        }

        public void initResolutions() {
            // Sets the stage to the display's screen size, casting each coordinate to int, which
            // drops any fraction.
            addButton("Screen", BUTTON_GREEN, new Handler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    IPoint2D screen = Device.getDisplay().getScreenSize();
                    Stage.setSize((int) screen.x(), (int) screen.y());
                }
            });
            // The entries with an empty description are still added as buttons, because the button
            // label comes only from width and height.
            addResolution(800, 440, 1.0f, "");
            addResolution(800, 600, 1.0f, "");
            addResolution(960, 640, 1.0f, "iPhone 4");
            addResolution(1024, 440, 1.0f, "Galaxy tab 7");
            addResolution(1136, 640, 1.0f, "iPhone 5");
            addResolution(1024, 768, 1.0f, "iPad");
            addResolution(1280, 720, 1.0f, "Galaxy S3");
            addResolution(1280, 768, 1.0f, "Lumia 920");
            addResolution(1280, 1024, 1.0f, "");
            addResolution(1920, 1080, 1.0f, "1080");
            addResolution(1920, 1200, 1.0f, "");
            addResolution(2048, 1536, 1.0f, "iPad gen. 3,4");
            addResolution(2560, 1600, 1.0f, "Nexus 10");
        }

        /**
         * The button label is "widthxheight", for example "960x640". The ratio and description are
         * stored on the Resolution, but resHandler reads only width and height.
         */
        protected void addResolution(int width, int height, float ratio, String descr) {
            Resolution r = new Resolution(width, height, ratio, descr);
            addButton(width + "x" + height, resHandler).setProperty("resolution", r);
        }


        /**
         * Holds one preset's values. The fields are set only by the constructor and read through
         * the getters.
         */
        protected static class Resolution {
            int width, height;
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
    }
}
