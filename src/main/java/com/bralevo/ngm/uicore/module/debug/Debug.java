/*
 * Keeps one global debug menu as static state: an ordered list of section definitions, a list of
 * toolbar widgets and the current DebugUI, which is null until built. initUI asks the factory for
 * a UI and replays every stored section and toolbar widget into it. Each later add, set or remove
 * call always updates the stored lists, and also updates the live UI when one exists and reports
 * itself initialized. remove() drops the UI so the next initUI rebuilds it from the lists. The
 * getters and show/hide calls use the UI directly, so they need initUI or addToStage to have run
 * first.
 */
package com.bralevo.ngm.uicore.module.debug;

import com.bralevo.ngm.uicore.module.debug.ui.DebugUI;
import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.parents.HBox;
import com.bralevo.ngm.uicore.widget.parents.Pane;
import com.bralevo.utils.reflection.Reflection;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for debug UI construction and composition
 */
public class Debug {

    /**
     * Null until initUI runs and set back to null by remove(), so any direct use of it can throw a
     * NullPointerException while no UI exists.
     */
    private static DebugUI ui;

    /**
     * Buttons for general settings
     */
    public final static TabbedDebugSection GENERAL_SETTINGS_SECTION = new TabbedDebugSection(
            new ListedDebugSection() {
                @Override
                public String getTitle() {
                    return "SETTINGS";
                }
            });

    /**
     * Buttons for general actions
     */
    public final static TabbedDebugSection GENERAL_BUTTONS_SECTION = new TabbedDebugSection(
            new TiledDebugSection() {
                @Override
                public String getTitle() {
                    return "ACTIONS";
                }
            });
    /**
     * The order of this list must match the order of sections in the UI, because setSectionVisible
     * and selectSection pass an index into this list to the UI.
     */
    private static List<SectionDefinition> sections = new ArrayList<>();
    private static List<Widget> toolbarWidgets = new ArrayList<>();
    private static DebugUIFactory uiFactory;

    static {
        // Only the actions section is registered here. Sections added later come after it, so with
        // nothing else added, addSection(0, def) places a definition before it.
        addSection(GENERAL_BUTTONS_SECTION);
        // The default factory builds a plain DebugUI; setUIFactory replaces it, and the new
        // factory only affects a UI created after that.
        uiFactory = new DebugUIFactory() {
            @Override
            public DebugUI createUI() {
                return new DebugUI();
            }

        };
    }

    /**
     * Adds debug menu to Stage, initializes it if needed
     */

    public static void addToStage() {
        // initUI builds the UI only when none exists, so a repeated call adds the same UI instance
        // to the stage again.
        initUI();
        Stage.addOverlay(ui);
    }

    static boolean isUIInitialized() {
        // A created UI that has not yet reported itself initialized counts as not initialized, so
        // changes made in that state go only into the stored lists.
        return ui != null && ui.isInitialized();
    }

    public static void initUI() {
        if (ui == null) {
            // The lists are replayed into the new UI, so sections and toolbar widgets registered
            // before the UI existed still appear, in their stored order.
            ui = uiFactory.createUI();
            //Add stored sections
            for (int i = 0; i < sections.size(); i++) {
                ui.addSection(sections.get(i).getSection());
            }
            ui.getToolbar().addChildren(toolbarWidgets);
        }
    }

    public static void remove() {
        // Nothing happens unless the UI is initialized. Afterwards ui is null, so show, hide,
        // getOverlay and the other getters would throw until initUI runs again.
        if (isUIInitialized()) {
            ui.removeFromStage();
            ui = null;
        }
    }


    /**
     * @return Overlay of debug dialog
     */
    public static Pane getOverlay() {
        return ui.getDebugOverlay();
    }

    /**
     * @return Header of debug dialog
     */
    public static HBox getHeader() {
        return ui.getDebugHeader();
    }

    /**
     * Hide debug dialog
     */
    public static void hide() {
        ui.closeDebugDialog();
    }

    /**
     * Show debug dialog
     */
    public static void show() {
        ui.openDebugDialog();
    }

    /**
     * @return Truth if dialog opened
     */
    public static boolean isOpened() {
        return ui.isOpened();
    }

    /**
     * Add section to debug menu
     *
     * @param sectionClass - section class to dynamically instantiate
     */
    public static void addSection(Class<? extends SectionDefinition> sectionClass) {
        // Each getSection call on this wrapper calls Reflection.newInstance with the class again.
        // The UI receives whatever object that call returns.
        addSection(new SectionDefinition() {
            @Override
            public DebugSection getSection() {
                return Reflection.newInstance(sectionClass);
            }
        });
    }

    /**
     * Add section to debug menu
     *
     * @param sectionDef - section definition
     */
    public static void addSection(SectionDefinition sectionDef) {
        sections.add(sectionDef);
        if (isUIInitialized()) {
            ui.addSection(sectionDef.getSection());
        }
    }

    public static void addSection(int pos, SectionDefinition sectionDef) {
        // The list insert and the UI insert use the same position, which keeps the list and the UI
        // indices aligned; an out-of-range pos throws from the list before the UI is touched.
        sections.add(pos, sectionDef);
        if (isUIInitialized()) {
            ui.addSection(pos, sectionDef.getSection());
        }
    }

    public static void setSection(int pos, SectionDefinition sectionDef) {
        // The UI swap is a remove followed by an insert at the same index, so the new section
        // keeps the old one's tab position.
        sections.set(pos, sectionDef);
        if (isUIInitialized()) {
            ui.removeSection(pos);
            ui.addSection(pos, sectionDef.getSection());
        }
    }

    public static void removeSection(SectionDefinition sectionDefinition) {
        // The lookup uses equals through indexOf. An unregistered definition is silently ignored,
        // and with duplicates only the first match is removed.
        int index = sections.indexOf(sectionDefinition);
        if (index > -1) {
            SectionDefinition def = sections.remove(index);
            if (isUIInitialized()) {
                ui.removeSection(def.getSection());
            }
        }
    }

    public static void setSectionVisible(SectionDefinition sectionDefinition, boolean visible) {
        int index = sections.indexOf(sectionDefinition);
        // The index is the definition's position in the stored list. Before the UI is initialized
        // the call is dropped and not remembered.
        if (index > -1 && isUIInitialized()) {
            ui.setSectionVisible(index, visible);
        }
    }

    public static void selectSection(SectionDefinition sectionDefinition) {
        int index = sections.indexOf(sectionDefinition);
        if (index > -1 && isUIInitialized()) {
            ui.selectSection(index);
        }
    }

    /**
     * Add widget to debug menu toolbar
     *
     * @param toAdd - widget, that should be added to toolbar
     */
    public static void addToToolbar(Widget toAdd) {
        toolbarWidgets.add(toAdd);
        if (isUIInitialized()) {
            ui.getToolbar().addChildren(toAdd);
        }
    }

    /**
     * Remove widget from debug menu toolbar
     *
     * @param toRemove - widget, that should be removed from toolbar
     */
    public static void removeFromToolbar(Widget toRemove) {
        // indexOf serves only as a presence check; remove(Object) then drops the first equal
        // widget, so a widget added twice needs two calls to leave the list.
        int index = toolbarWidgets.indexOf(toRemove);
        if (index >= 0) {
            toolbarWidgets.remove(toRemove);
            if (isUIInitialized()) {
                ui.getToolbar().removeChildren(toRemove);
            }
        }
    }

    public static void setUIFactory(DebugUIFactory factory) {
        uiFactory = factory;
    }

    interface DebugUIFactory {
        DebugUI createUI();
    }


}
