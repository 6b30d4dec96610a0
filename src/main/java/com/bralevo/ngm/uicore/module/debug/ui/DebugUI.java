/*
 * Debug scene in which a "DEBUG" button opens a dialog. The dialog holds a clickable section list
 * on the left, the selected section's content on the right, a toolbar along the bottom and a close
 * button in the corner. Sections are kept index-aligned with their list buttons and the list
 * panel's children, and selectedSectionIndex holds the shown one, or -1 for none. Sections added
 * before init are only stored and get their buttons in init. Later additions build their buttons
 * at once and keep the selection by shifting its index. Overlay and header panels sit above the
 * dialog for outside code to fill.
 */
package com.bralevo.ngm.uicore.module.debug.ui;

import com.bralevo.ngm.uicore.common.Background;
import com.bralevo.ngm.uicore.common.Border;
import com.bralevo.ngm.uicore.common.FontStyle;
import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.events.common.ActionEvent;
import com.bralevo.ngm.uicore.graphic.text.TextOverflowPolicy;
import com.bralevo.ngm.uicore.module.debug.DebugSection;
import com.bralevo.ngm.uicore.resources.TextFormat;
import com.bralevo.ngm.uicore.stage.Scene;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.Button;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;
import com.bralevo.ngm.uicore.widget.parents.AnchorPanel;
import com.bralevo.ngm.uicore.widget.parents.HBox;
import com.bralevo.ngm.uicore.widget.parents.Pane;
import com.bralevo.ngm.uicore.widget.parents.StackPanel;
import com.bralevo.ngm.uicore.widget.parents.VBox;
import com.bralevo.utils.concurrent.Handler;

import java.util.ArrayList;
import java.util.List;

public class DebugUI extends Scene {

    /**
     * Color constants, and the backgrounds and text formats built from them, shared across the
     * debug UI; DebugScrollPanel uses COLOR_DARK for its slider track.
     */
    public static final int COLOR_DARK = 0xff1B1F25;
    public static final int COLOR_PURPLE = 0xff361A41;
    public static final int COLOR_GREEN = 0xff164134;
    public static final int COLOR_RED = 0xff411515;
    public static final int COLOR_BLUE = 0xff162C41;
    public static final int COLOR_DARK_GREY = 0xff64686C;
    public static final int COLOR_LIGHT_GREY = 0xffD2DBE3;
    public static final int COLOR_MEDIUM_GREY = 0xffC8C8C8;
    public static final int COLOR_DARK_GREY2 = 0xff878D92;
    public static final int COLOR_BRIGHT_RED = 0xffFF0000;
    public static final int COLOR_DARK_TRANSPARENT = 0xE5000000;
    public static final String FONT_FAMILY = "arial";

    public static final Background BG_DARK_TRANSPARENT = new Background(COLOR_DARK_TRANSPARENT);
    public static final Background BG_DARK = new Background(COLOR_DARK);
    public static final Background BG_DARK_GREY = new Background(COLOR_DARK_GREY);
    public static final Background BG_MEDIUM_GREY = new Background(COLOR_MEDIUM_GREY);
    public static final Background BG_LIGHT_GREY = new Background(COLOR_LIGHT_GREY);
    public static final Background BG_GREEN = new Background(COLOR_GREEN);
    public static final Background BG_BLUE = new Background(COLOR_BLUE);
    public static final Background BG_PURPLE = new Background(COLOR_PURPLE);
    public static final Background BG_RED = new Background(COLOR_RED);
    public static final Background BG_BRIGHT_RED = new Background(COLOR_BRIGHT_RED);

    public static final TextFormat LIGHT_28 = new TextFormat(FONT_FAMILY).setSize(28).setColor(0xffffffff).setStyle(FontStyle.BOLD);
    public static final TextFormat DARK_28 = new TextFormat(FONT_FAMILY).setSize(28).setColor(0xff000000).setStyle(FontStyle.BOLD);
    public static final TextFormat LIGHT_24 = new TextFormat(FONT_FAMILY).setSize(24).setColor(0xffffffff).setStyle(FontStyle.BOLD);
    public static final TextFormat DARK_24 = new TextFormat(FONT_FAMILY).setSize(24).setColor(0xff000000).setStyle(FontStyle.BOLD);
    public static final TextFormat LIGHT_20 = new TextFormat(FONT_FAMILY).setSize(20).setColor(0xffffffff).setStyle(FontStyle.BOLD);
    public static final TextFormat DARK_20 = new TextFormat(FONT_FAMILY).setSize(20).setColor(0xff000000).setStyle(FontStyle.BOLD);
    
    private Button openButton;
    private Button closeButton;
    
    private AnchorPanel debugDialogPanel;
    
    private VBox sectionsListContent;
    private DebugScrollPanel sectionsListScroll;
    private StackPanel sectionWrapperContent;
    
    /**
     * Order here is display order: entry i matches sectionButtons entry i and child i of
     * sectionsListContent.
     */
    private List<DebugSection> sections = new ArrayList<>();
    /**
     * -1 means no section is shown; every select and deselect path keeps this up to date.
     */
    private int selectedSectionIndex = -1;
    
    private Button hideButton;
    /**
     * Only the hide button toggles this, and it changes opacity, not visibility, so layout stays
     * the same.
     */
    private boolean debugVisible = true;
    private HBox toolbar = new HBox(Pos.CENTER_LEFT);

    private AnchorPanel debugOverlay = new AnchorPanel();
    private HBox debugHeader = new HBox();

    private List<Button> sectionButtons = new ArrayList<Button>();

    @Override
    public void init() {
        // initToolbarButtons must run before initHandlers, which attaches a handler to hideButton
        // and would hit null otherwise. initSections must follow initUI because it fills
        // sectionsListContent.
        initUI();
        initToolbarButtons();
        initHandlers();
        initSections();
        if (!sections.isEmpty()) {
            selectTopSection();
        }
        // The scene always starts with the dialog closed and only the open button showing, even
        // when a section is already selected.
        closeDebugDialog();
    }

    private void initUI() {
        root().setId("debug-scene");
        root().setProperty("debugableStuff", Boolean.TRUE);

        root().setLayout(new AnchorLayout());
        
        openButton = new Button("DEBUG");
        openButton.setId("openDebugButton");
        openButton.setBackground(BG_BRIGHT_RED);
        openButton.setBorder(new Border("2px/#fff"));
        openButton.setTextFormat(LIGHT_24);
        openButton.setTextPadding(new Insets(10, 30));
        
        HBox openButtonWrapper = new HBox(Pos.CENTER);
        openButtonWrapper.addChildren(openButton);

        debugDialogPanel = new AnchorPanel();
        debugDialogPanel.setPropagative(false);
        debugDialogPanel.setBackground(BG_DARK_TRANSPARENT);
        AnchorLayout.setAlignment(debugDialogPanel, Pos.CENTER);

        closeButton = DebugSection.createToolbarButton("CLOSE");
        closeButton.setPrefSize(100, 40);

        toolbar.setFillHeight(true);
        toolbar.setSpacing(5);
        toolbar.setPrefHeight(40);
        toolbar.setPadding(new Insets(0, 8));
        
        sectionsListContent = new VBox();
        sectionsListContent.setBackground(BG_DARK);
        sectionsListContent.setFillWidth(true);
        DebugScrollPanel sectionsListScroll = new DebugScrollPanel(sectionsListContent);
        // Binding the list's preferred size to the scroll panel's size makes the section list fill
        // the visible strip.
        sectionsListContent.prefSizeProperty().bind(sectionsListScroll.sizeProperty());
        
        sectionWrapperContent = new StackPanel();

        AnchorLayout.setAnchors(openButtonWrapper, "30px 30px null 30px");
        AnchorLayout.setAnchors(debugDialogPanel, "50px");
        AnchorLayout.setAnchors(closeButton, "null 8px 8px null");
        // The 108px right inset equals the close button's 100px preferred width plus its 8px
        // inset, so the toolbar ends just left of it. The 23% left inset lines it up with the
        // content area.
        AnchorLayout.setAnchors(toolbar, "null 108px 8px 23%");
        // The list takes the left 23% (a 77% right inset), which matches the content stack's 23%
        // left inset.
        AnchorLayout.setAnchors(sectionsListScroll, "0 77% 0 0");
        AnchorLayout.setAnchors(sectionWrapperContent, "0px 0px 50px 23%");

        AnchorLayout.setAnchors(debugOverlay, 0f);
        AnchorPanel.setAnchors(debugHeader, 0f, null, null, 0f);

        debugDialogPanel.addChildren(toolbar, closeButton, sectionsListScroll, sectionWrapperContent);
        
        root().addChildren(
                openButtonWrapper,
                debugDialogPanel,
                debugOverlay,
                debugHeader
        );
    }
    
    private void initHandlers() {
        openButton.setOnAction(new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                openDebugDialog();
            }
        });
        closeButton.setOnAction(new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                closeDebugDialog();
            }
        });
        hideButton.setOnAction(new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                toggleDebugVisibility();
            }
        });
    }

    /**
     * Opacity 0 makes the open button and the header invisible while they stay in layout; the
     * dialog itself is untouched.
     */
    private void toggleDebugVisibility() {
        debugVisible = !debugVisible;
        if (debugVisible) {
            openButton.setOpacity(1);
            debugHeader.setOpacity(1);
            hideButton.setText("HIDE UI");
        } else {
            openButton.setOpacity(0);
            debugHeader.setOpacity(0);
            hideButton.setText("SHOW UI");
        }
    }

    public void openDebugDialog() {
        openButton.setVisible(false);
        openButton.setManaged(false);
        debugDialogPanel.setVisible(true);
        debugDialogPanel.setManaged(true);
        // A section is picked on open only when none is selected, for example after the selected
        // one was removed while the dialog was closed.
        if (selectedSectionIndex < 0) {
            selectTopSection();
        }
    }

    public void closeDebugDialog() {
        openButton.setVisible(true);
        openButton.setManaged(true);
        debugDialogPanel.setVisible(false);
        debugDialogPanel.setManaged(false);
    }

    public HBox getToolbar() {
        return toolbar;
    }

    public boolean isOpened() {
        return debugDialogPanel.isVisible();
    }

    public Pane getDebugOverlay() {
        return debugOverlay;
    }
    
    public HBox getDebugHeader() {
        return debugHeader;
    }

    private void initSections() {
        for (int i = 0; i < sections.size(); i++) {
            initSection(i, sections.get(i));
        }
    }

    private void initSection(int pos, final DebugSection section) {
        // Titles are shown uppercased. The button has no background until selectSection gives it
        // BG_DARK_GREY.
        Button changeSection = new Button(section.getTitle().toUpperCase());
        changeSection.setBackground(null);
        changeSection.setPropagative(true);
        changeSection.setMaxSize(Float.MAX_VALUE, Float.MAX_VALUE);
        changeSection.setMinHeight(80);
        changeSection.setTextFormat(LIGHT_20);
        changeSection.setNowrap(false);
        changeSection.getTextPainter().setOverflowPolicy(TextOverflowPolicy.CLIP_ELAPSED);
        changeSection.setOnAction(new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                selectSection(section);
            }
        });
        // Inserting at pos in both the panel and sectionButtons keeps them aligned with sections.
        sectionsListContent.addChildren(pos, changeSection);
        sectionButtons.add(pos, changeSection);
    }

    private void initToolbarButtons() {
        hideButton = DebugSection.createToolbarButton("HIDE UI");
        hideButton.setPrefSize(110, 40);
        toolbar.addChildren(hideButton);
    }

    public void addSections(List<DebugSection> sectionsToAdd) {
        for (int i = 0; i < sectionsToAdd.size(); i++) {
            addSection(sectionsToAdd.get(i));
        }
    }

    public void addSection(DebugSection section) {
        addSection(sections.size(), section);
    }

    /**
     * Before init sectionsListContent is null, so the section is only stored and init later builds
     * its button. After init, a selection at or after pos moves up by one: with section 2
     * selected, inserting at 1 reselects 3, while inserting at 3 keeps 2. With nothing selected,
     * the first visible section is picked only while the dialog is open.
     */
    public void addSection(int pos, DebugSection section) {
        sections.add(pos, section);
        if (null != sectionsListContent) {
            int indexToSelect = selectedSectionIndex;
            if (selectedSectionIndex >= pos) {
                indexToSelect = selectedSectionIndex + 1;
            }
            deselect();
            initSection(pos, section);
            if (indexToSelect >= 0) {
                selectSection(indexToSelect);
            } else if (isOpened()) {
                selectTopSection();
            }
        }
    }

    public void removeSection(DebugSection section) {
        int indexToRemove = sections.indexOf(section);
        if (indexToRemove >= 0) {
            removeSection(indexToRemove);
        }
    }

    /**
     * A selection after the removed index shifts down, so with 3 selected, removing 1 selects 2.
     * Removing the selected section clears the selection, and the first visible section is then
     * picked if the dialog is open. The button is removed only when the index lies within
     * sectionButtons.
     */
    public void removeSection(int index) {
        int indexToSelect = selectedSectionIndex;
        if (index < selectedSectionIndex) {
            indexToSelect = selectedSectionIndex - 1;
        } else if (index == selectedSectionIndex) {
            indexToSelect = -1;
        }
        deselect();
        if (index >= 0 && index < sectionButtons.size()) {
            Button sectionButton = sectionButtons.remove(index);
            sectionsListContent.removeChildren(sectionButton);
        }
        sections.remove(index);
        if (indexToSelect >= 0) {
            selectSection(indexToSelect);
        } else if (isOpened()) {
            selectTopSection();
        }
    }

    /**
     * Hides or shows the section and its list button together, and a hidden button is also taken
     * out of layout. If the shown section is hidden, the selection is dropped and, while the
     * dialog is open, moves to the first visible section.
     */
    public void setSectionVisible(int index, boolean visible) {
        sections.get(index).setVisible(visible);
        if (null != sectionsListContent) {
            Widget widget = sectionsListContent.getChildren().get(index);
            widget.setVisible(visible);
            widget.setManaged(visible);
            if (!visible && selectedSectionIndex == index) {
                deselect();
                if (isOpened()) {
                    selectTopSection();
                }
            }
        }
    }

    /**
     * Picks the lowest-index visible section; if none is visible, nothing stays selected.
     */
    private void selectTopSection() {
        deselect();
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).isVisible()) {
                selectSection(i);
                break;
            }
        }
    }
    
    private void deselect() {
        // With index -1 the bounds check in setSectionButtonsBackground makes this call do
        // nothing.
        setSectionButtonsBackground(selectedSectionIndex, null);
        sectionWrapperContent.removeChildren();
        selectedSectionIndex = -1;
    }

    /**
     * A section not in the list gives index -1, which selectSection treats as a deselect.
     */
    private void selectSection(DebugSection section) {
        selectSection(sections.indexOf(section));
    }

    /**
     * A negative index deselects, and an index past the end or of a hidden section throws
     * IllegalArgumentException. Otherwise the old button loses its highlight, the new one gets
     * BG_DARK_GREY, and the section's content replaces whatever the stack held.
     */
    public void selectSection(int index) {
        if (index < 0) {
            deselect();
        } else {
            if (index >= sections.size() || !sections.get(index).isVisible()) {
                throw new IllegalArgumentException("Section with index " + index + " is hidden or not found");
            }
            int oldIndex = selectedSectionIndex;
            selectedSectionIndex = index;
            setSectionButtonsBackground(oldIndex, null);
            setSectionButtonsBackground(selectedSectionIndex, BG_DARK_GREY);
            DebugSection current = sections.get(selectedSectionIndex);
            sectionWrapperContent.removeChildren();
            sectionWrapperContent.addChildren(current.getContent());
        }
    }

    protected void setSectionButtonsBackground(int index, Background back) {
        if (index >= 0 && index < sectionButtons.size()) {
            sectionButtons.get(index).setBackground(back);
        }
    }

}
