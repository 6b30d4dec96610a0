/*
 * Builds the "CHEATS" debug section, whose "General" subsection holds a text input for typed
 * cheats above a grid of preset cheat buttons. Typed text is split by splitPattern and each piece
 * checked against validationPattern, while preset buttons hand over their stored list without
 * parsing. Both routes end in handleCheats, which passes the list to addHandler when the mode
 * toggle is on ("Add") and to fireHandler otherwise. The two patterns are read from the game
 * config in the constructor and can be replaced later through the setters.
 */
package com.bralevo.ngm.games.common4.core.ui.debug;

import com.bralevo.ngm.games.common4.core.context.GameContext;
import com.bralevo.ngm.games.common4.core.ui.widgets.TogglePanel;
import com.bralevo.ngm.games.common4.core.utils.StringUtils;
import com.bralevo.ngm.uicore.common.Background;
import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.common.Priority;
import com.bralevo.ngm.uicore.events.common.ActionEvent;
import com.bralevo.ngm.uicore.module.debug.Debug;
import com.bralevo.ngm.uicore.module.debug.DebugSection;
import com.bralevo.ngm.uicore.module.debug.ListedDebugSection;
import com.bralevo.ngm.uicore.module.debug.ui.DebugUI;
import com.bralevo.ngm.uicore.widget.controls.Button;
import com.bralevo.ngm.uicore.widget.controls.input.TextInput;
import com.bralevo.ngm.uicore.widget.layouts.HBoxLayout;
import com.bralevo.ngm.uicore.widget.layouts.StackLayout;
import com.bralevo.ngm.uicore.widget.layouts.VBoxLayout;
import com.bralevo.ngm.uicore.widget.parents.HBox;
import com.bralevo.ngm.uicore.widget.parents.TilePanel;
import com.bralevo.ngm.uicore.widget.parents.VBox;
import com.bralevo.utils.binding.listeners.InvalidationListener;
import com.bralevo.utils.binding.properties.BooleanProperty;
import com.bralevo.utils.concurrent.Handler;
import com.bralevo.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CheatSection extends CheatSubSection {

    /**
     * Shared grid: it receives buttons from add() and any button the General section adds through
     * addButtonInternal.
     */
    private TilePanel tilesPanel = new TilePanel();

    protected Handler<List<String>> fireHandler, addHandler;

    /**
     * splitPattern is a regex for String.split, and null treats the whole input as one cheat;
     * validationPattern must match each piece in full, and null skips validation.
     */
    protected String splitPattern, validationPattern;
    /**
     * Mirrors the mode toggle; it chooses the handler in handleCheats and makes Fire clear the
     * input.
     */
    protected boolean addOnly;

    public CheatSection() {
        super();
        splitPattern = GameContext.config().getCheatsSplitPattern();
        validationPattern = GameContext.config().getCheatsValidationPattern();

        tilesPanel.setAlignment(Pos.TOP_CENTER);
        tilesPanel.setHgap(10);
        tilesPanel.setVgap(10);

        // The initializer stacks the custom input above the tiles grid, and addButtonInternal
        // sends added buttons into that same grid.
        ListedDebugSection generalCheats = new ListedDebugSection() {
            {
                getContainer().setSpacing(40);
                getContainer().addChildren(customCheat());
                getContainer().addChildren(tilesPanel);
                getContainer().setPadding(new Insets(20, 20));
            }

            @Override
            public String getTitle() {
                return "General";
            }

            @Override
            protected Button addButtonInternal(Button button) {
                tilesPanel.addChildren(button);
                return button;
            }
        };
        setMainSection(generalCheats);
    }

    /**
     * Chains to the default constructor first, so the UI and the config patterns are in place
     * before the handlers are set.
     */
    public CheatSection(Handler<List<String>> fireHandler, Handler<List<String>> addHandler) {
        this();
        setFireHandler(fireHandler);
        setAddHandler(addHandler);
    }

    public Handler<List<String>> getFireHandler() {
        return fireHandler;
    }

    public void setFireHandler(Handler<List<String>> fireHandler) {
        this.fireHandler = fireHandler;
    }

    public Handler<List<String>> getAddHandler() {
        return addHandler;
    }

    public void setAddHandler(Handler<List<String>> addHandler) {
        this.addHandler = addHandler;
    }

    public String getSplitPattern() {
        return splitPattern;
    }

    public String getValidationPattern() {
        return validationPattern;
    }

    public void setSplitPattern(String splitPattern) {
        this.splitPattern = splitPattern;
    }

    public void setValidationPattern(String validationPattern) {
        this.validationPattern = validationPattern;
    }

    /**
     * The strings become the cheat list as given, e.g. add("Win", "1", "2") hands ["1", "2"] to
     * the handler with no split or validation.
     */
    public void add(String title, final String... cheat) {
        add(title, Arrays.asList(cheat));
    }

    /**
     * The integers go through StringUtils.arrayToCSV and the result is wrapped as the cheat list.
     */
    public void add(String title, final Integer... cheat) {
        add(title, Arrays.asList(StringUtils.arrayToCSV(cheat)));
    }

    public void add(String title, final List<String> cheats) {
        // The list is captured once, but the mode is read at click time, so the same button fires
        // or adds depending on the toggle.
        Button btn = createButton(title, new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                handleCheats(cheats);
            }
        });
        tilesPanel.addChildren(btn);
    }

    @Override
    public String getTitle() {
        return "CHEATS";
    }

    protected VBox customCheat() {
        VBox verticalPanel = new VBox();
        verticalPanel.setSpacing(10);

            HBox panel = new HBox();
            VBoxLayout.setVgrow(panel, Priority.NEVER);
            panel.setSpacing(10);

                final TextInput input = createInput();
                input.setText("0,0,0,0,0");
                HBoxLayout.setHgrow(input, Priority.ALWAYS);

                Button btnFire = DebugSection.createButton("Fire", DebugUI.BG_LIGHT_GREY, DebugUI.DARK_24);
                btnFire.setOnAction(new Handler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // A null result (empty text, a failed validation or a parse exception)
                        // switches the input to the error background and calls no handler.
                        List<String> cheats = parseCheats(input.getText());
                        if (cheats == null) {
                            input.setBackground(new Background("#9f00, #f88", "0, 1"));
                        } else {
                            input.setBackground(new Background("#9fff, #ddd", "0, 1"));
                            // In Add mode the input is cleared and refocused so the next cheat can
                            // be typed at once; the list is already parsed, so clearing does not
                            // affect it.
                            if (addOnly) {
                                input.setText("");
                                input.requestFocus();
                            }
                            handleCheats(cheats);
                        }
                    }
                });

                Button modeTitle = DebugSection.createButton("Mode:", null, DebugUI.LIGHT_24);

                final TogglePanel modeToggle = new ModeToggle();
                // Copies the toggle's boolean into addOnly on each change; on means Add, off means
                // Run.
                modeToggle.selectedProperty().addListener(new InvalidationListener<BooleanProperty>() {
                    @Override
                    public void invalidated(BooleanProperty property) {
                        addOnly = property.getValue();
                    }
                });

            panel.addChildren(btnFire, createButton("", new Background(0)), modeTitle, modeToggle);
            verticalPanel.addChildren(input, panel);

        return verticalPanel;
    }

    /**
     * A null handler for the current mode makes this a silent no-op.
     */
    public void handleCheats(List<String> cheats) {
        Handler<List<String>> addHandler = addOnly ? CheatSection.this.addHandler : fireHandler;
        if (addHandler != null) {
            addHandler.handle(cheats);
        }
    }

    /**
     * Example: splitPattern "," and validationPattern "\\d+" turn "1,2,x" into ["1", "2", "x"],
     * and "x" fails, so null is returned; an invalid regex throws and is caught, also giving null.
     */
    protected List<String> parseCheats(String cheatSrc) {
        List<String> cheats;
        if (cheatSrc.isEmpty()) {
            cheats = null;
        } else {
            cheats = new ArrayList<String>();
            try {
                if (splitPattern != null) {
                    cheats.addAll(Arrays.asList(cheatSrc.split(splitPattern)));
                } else {
                    cheats.add(cheatSrc);
                }
                if (validationPattern != null) {
                    for (String cheat : cheats) {
                        if (!cheat.matches(validationPattern)) {
                            cheats = null;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("[" + CheatSection.class.getSimpleName() + "] "
                        + "Failed to parse cheats");
                cheats = null;
            }
        }
        return cheats;
    }

    /**
     * Unregisters this section from the Debug module.
     */
    public void removeFromParent() {
        Debug.removeSection(this);
    }

    /**
     * Stacks two state buttons, "Add" for the on state and "Run" for off, inside the toggle.
     */
    public static class ModeToggle extends TogglePanel {

        public ModeToggle() {
            super();
            setLayout(new StackLayout());
            getStateContent().put("on", createBtn("Add"));
            getStateContent().put("off", createBtn("Run"));
            addChildren(getStateContent().values());
            // Called last, once both state buttons are children.
            invalidateToggleSelect();
        }

        protected Button createBtn(String title) {
            return DebugSection.createButton(title, DebugSection.BUTTON_RED);
        }
    }
}
