/*
 * Provides the base for debug menu sections. Each section is its own SectionDefinition and builds
 * its main content through the abstract getMainContent. A lazily created StackPanel holds either
 * that main content or a sub-screen made of a back button, a title and a content wrapper.
 * showSubSection and returnToMainScreen swap between those two. Static factories build buttons
 * styled for the debug menu, and the addButton family routes through addButtonInternal, which
 * subclasses override to place buttons. ButtonStyle pairs a background with a text format so
 * buttons can be styled in one call.
 */
package com.bralevo.ngm.uicore.module.debug;

import com.bralevo.ngm.uicore.common.Background;
import com.bralevo.ngm.uicore.common.Border;
import com.bralevo.ngm.uicore.common.FontStyle;
import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.events.common.ActionEvent;
import com.bralevo.ngm.uicore.graphic.text.TextOverflowPolicy;
import com.bralevo.ngm.uicore.module.debug.ui.DebugUI;
import com.bralevo.ngm.uicore.resources.TextFormat;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.Button;
import com.bralevo.ngm.uicore.widget.controls.Label;
import com.bralevo.ngm.uicore.widget.controls.input.TextField;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;
import com.bralevo.ngm.uicore.widget.parents.AnchorPanel;
import com.bralevo.ngm.uicore.widget.parents.StackPanel;
import com.bralevo.utils.concurrent.Handler;
import com.bralevo.utils.reflection.Dynamic;

/**
 * Base functionality of debug menu dialog section
 */
@Dynamic(Dynamic.Type.INHERITORS)
public abstract class DebugSection implements SectionDefinition {

    //Title string
    private String title;
    //Main content container
    private StackPanel mainContainer;
    //Wrapper for child sections content
    private AnchorPanel subContentPanel;
    //Back button to return to parent section
    private Button backButton;
    //Title of child section
    private Label subTitle;
    //Wrapper of child section content
    private AnchorPanel subContentWrapper;
    //Default visibility
    private boolean visible = true;

    //A section is its own definition
    @Override
    public DebugSection getSection() {
        return this;
    }

    //Factory method for buttons
    private static Button setupButton(Button btn, String text, Background back, TextFormat format) {
        // The label is upper-cased but the group id keeps the original text, so "Zoom" displays as
        // "ZOOM" with group id "Zoom".
        btn.setText(text.toUpperCase());
        btn.setPropagative(true);
        btn.setGroupId(text);
        btn.setNowrap(false);
        btn.getTextPainter().setOverflowPolicy(TextOverflowPolicy.CLIP);
        btn.setTextPadding(new Insets(0, 5));
        btn.setTextFormat(format);
        btn.setBackground(back);
        // Every factory-made section button gets this fixed preferred size of 250 by 60.
        btn.setPrefSize(250, 60);

        return btn;
    }

    /*
    Different button creation factories
     */

    public static Button createButton(String text, Background back, TextFormat format) {
        return setupButton(new Button(), text, back, format);
    }

    /**
     * With no explicit format, the light 24 format from DebugUI is used.
     */
    public static Button createButton(String text, Background back) {
        return setupButton(new Button(), text, back, DebugUI.LIGHT_24);
    }

    public static Button createButton(String text, ButtonStyle style) {
        return createButton(text, style.getBG(), style.getTf());
    }

    /**
     * BUTTON_DIM is a static field declared further down; it is already set by the time any method
     * runs, because static field initializers complete when the class is initialized.
     */
    public static Button createButton(String text) {
        return createButton(text, BUTTON_DIM);
    }

    public static Button createButton(String text, Handler<ActionEvent> onAction) {
        Button btn = createButton(text);
        btn.setOnAction(onAction);
        return btn;
    }

    public static Button createButton(String text, ButtonStyle style, Handler<ActionEvent> onAction) {
        Button btn = createButton(text, style);
        btn.setOnAction(onAction);
        return btn;
    }

    /**
     * Toolbar buttons have no background and a thin border, and skip setupButton, so they keep
     * their text size and have no fixed width.
     */
    public static Button createToolbarButton(String text) {
        Button btn = new Button(text.toUpperCase());
        btn.setBackground(null);
        btn.setTextFormat(DebugUI.LIGHT_20);
        btn.setBorder(new Border("1px/#fff"));
        btn.setPrefHeight(40);
        btn.setTextPadding(new Insets(3, 10));
        return btn;
    }

    public static Button createToolbarButton(String text, Handler<ActionEvent> onAction) {
        Button btn = createToolbarButton(text);
        btn.setOnAction(onAction);
        return btn;
    }

    /**
     * These are shared mutable static styles, so reassigning one changes the style of every button
     * created with it afterwards.
     */
    public static ButtonStyle BUTTON_LIGHT = new ButtonStyle(0xFFD2DBE3, DebugUI.DARK_24);
    public static ButtonStyle BUTTON_DIM = new ButtonStyle(0xFFC8C8C8, DebugUI.DARK_24);
    public static ButtonStyle BUTTON_DARK = new ButtonStyle(0xFF878D92, DebugUI.DARK_24);
    public static ButtonStyle BUTTON_GREEN = new ButtonStyle(0xFF164134, DebugUI.LIGHT_24);
    public static ButtonStyle BUTTON_BLUE = new ButtonStyle(0xFF162C41, DebugUI.LIGHT_24);
    public static ButtonStyle BUTTON_PURPLE = new ButtonStyle(0xFF361A41, DebugUI.LIGHT_24);
    public static ButtonStyle BUTTON_RED = new ButtonStyle(0xFF411515, DebugUI.LIGHT_24);

    /**
     * initSubSection is called from this constructor, so an override of it runs before the
     * subclass's own field initializers and constructor body.
     */
    protected DebugSection(String title) {
        this.title = title;
        initSubSection();
    }

    protected DebugSection() {
        this("");
    }

    //Wraps a button into a debug-styled button that mirrors its state
    protected static Button createButton(Button button) {
        // The wrapper starts with empty text, but the binding below makes its text follow the
        // source button exactly, without upper-casing.
        Button buttonWrapper = createButton("", BUTTON_DIM);
        buttonWrapper.setOnAction(new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // A click on the wrapper is forwarded to the wrapped button by calling its click
                // method with false.
                button.click(false);
            }
        });
        // Visibility, disabled state and managed state are also bound, so hiding or disabling the
        // source button does the same to its debug copy.
        buttonWrapper.textProperty().bind(button.textProperty());
        buttonWrapper.visibleProperty().bind(button.visibleProperty());
        buttonWrapper.disabledProperty().bind(button.disabledProperty());
        buttonWrapper.managedProperty().bind(button.managedProperty());
        return buttonWrapper;
    }

    protected static TextField createInput() {
        TextField input = new TextField();
        input.setBackground(DebugUI.BG_DARK_GREY);
        input.setTextFormat(DebugUI.LIGHT_24);
        input.setPrefHeight(60);
        input.setTextPadding(new Insets(5, 5));
        return input;
    }

    protected void initSubSection() {
        subTitle = new Label();
        subTitle.setTextFormat(new TextFormat().setSize(20).setColor(-1));

        backButton = new Button("BACK");
        backButton.setTextFormat(new TextFormat().setSize(18).setColor(0xFF164134));
        backButton.setBorder(new Border("1px/#82ca9c"));
        backButton.setTextPadding(new Insets(3, 10));

        subContentWrapper = new AnchorPanel();
        subContentPanel = new AnchorPanel();


        // The back button and title sit in a header row, and the content wrapper is anchored on
        // all sides so it fills the space under that row.
        AnchorLayout.setAnchors(backButton, "0 null null 0");
        AnchorLayout.setAnchors(subTitle, "0 null null 100px");
        AnchorLayout.setAnchors(subContentWrapper, "50 0 0 0");


        subContentPanel.addChildren(backButton, subTitle, subContentWrapper);

        // The back button calls returnToMainScreen, which clears the sub-content and restores the
        // main content.
        backButton.setOnAction(new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                returnToMainScreen();
            }
        });
    }

    /**
     * Returns the styled wrapper, not the passed button, so later styling must be applied to the
     * returned button.
     */
    public Button addButton(Button button) {
        Button buttonWrapper = createButton(button);
        addButtonInternal(buttonWrapper);
        return buttonWrapper;
    }

    public Button addButton(String text) {
        return addButtonInternal(createButton(text));
    }

    public Button addButton(String text, Handler<ActionEvent> onAction) {
        return addButtonInternal(createButton(text, onAction));
    }

    public Button addButton(String text, ButtonStyle style, Handler<ActionEvent> onAction) {
        return addButtonInternal(createButton(text, style, onAction));
    }

    /**
     * The default rejects buttons. A section that places buttons must override this method, as
     * ListedDebugSection does.
     */
    protected Button addButtonInternal(Button btn) {
        throw new UnsupportedOperationException("Impossible, section doesn't support buttons");
    }

    public void show() {
        toggle(true);
    }

    public void hide() {
        toggle(false);
    }

    public void toggle(boolean visible) {
        // The visibility goes through the global Debug registry by this instance's position, so it
        // has no effect unless this exact section is registered and the debug UI is initialized;
        // the visible field is not changed here.
        Debug.setSectionVisible(this, visible);
    }

    /**
     * Returns from child section to the main content
     */
    public void returnToMainScreen() {
        // mainContainer is created only in getContent, so calling this before the content was
        // requested throws a NullPointerException.
        subContentWrapper.removeChildren();
        mainContainer.removeChildren();
        // getMainContent is called again on each return, so a subclass that builds a new widget on
        // each call also loses the earlier widget's state.
        mainContainer.addChildren(getMainContent());
    }

    public void showSubSection(String title, Widget content) {
        subTitle.setText(title);
        // The previous sub-content is removed only by returnToMainScreen, so two showSubSection
        // calls in a row leave both widgets in the wrapper.
        subContentWrapper.addChildren(content);
        AnchorLayout.setAnchors(content, 0f);

        mainContainer.removeChildren();
        mainContainer.addChildren(subContentPanel);
    }


    public Widget getContent() {
        // The container is built once, on first request, and reused; later main content swaps
        // happen inside this same panel.
        if (mainContainer == null) {
            mainContainer = new StackPanel();
            mainContainer.addChildren(getMainContent());
        }
        return mainContainer;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }

    //Exposed factory method for section main content widget
    protected abstract Widget getMainContent();

    /**
     * Holds a background and a text format; the int constructors build both, defaulting to text
     * size 24 in bold.
     */
    public static class ButtonStyle {

        private Background bg;
        private TextFormat tf;

        public ButtonStyle(Background background, TextFormat textFormat) {
            bg = background;
            tf = textFormat;
        }

        public ButtonStyle(int color, TextFormat textFormat) {
            this(new Background(color), textFormat);
        }

        public ButtonStyle(int bgColor, int textColor) {
            this(bgColor, textColor, 24);
        }

        public ButtonStyle(int bgColor, int textColor, int textSize) {
            this(bgColor, textColor, textSize, FontStyle.BOLD);
        }

        public ButtonStyle(int bgColor, int textColor, int textSize, FontStyle textStyle) {
            this(
                    new Background(bgColor),
                    new TextFormat().setSize(textSize).setColor(textColor).setStyle(textStyle)
            );
        }

        /**
         * Private but still readable by DebugSection, since an enclosing class can reach private
         * members of its nested class.
         */
        private Background getBG() {
            return bg;
        }

        private TextFormat getTf() {
            return tf;
        }

        public Button apply(Button btn) {
            // Overwrites only the background and text format, leaving the size, padding and text
            // of the button unchanged.
            btn.setBackground(bg);
            btn.setTextFormat(tf);
            return btn;
        }
    }

    public static final Background BG_H1 = DebugUI.BG_GREEN;
    public static final Background BG_H2 = DebugUI.BG_BLUE;
    public static final Background BG_H3 = DebugUI.BG_PURPLE;
}
