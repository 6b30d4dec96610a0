/*
 * Builds a debug section titled CHEATS whose General tab shows a free-text cheat input, a Fire
 * button and a mode toggle above a tile grid of preset cheat buttons. Typed text goes through
 * parseCheats; both typed and preset lists then reach handleCheats. That method forwards the list
 * to addHandler when addOnly is set, or to fireHandler otherwise. The split and validation regexes
 * are read from GameContext config once, in the constructor. The addOnly flag is shared by the
 * toggle, the Fire action and every preset button, and it is read at click time.
 */
package com.bralevo.ngm.games.common.core.ui.debug;

import com.bralevo.ngm.games.common.core.context.GameContext;
import com.bralevo.ngm.uicore.common.Background;
import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.common.Priority;
import com.bralevo.ngm.uicore.events.common.ActionEvent;
import com.bralevo.ngm.uicore.events.interaction.ClickEvent;
import com.bralevo.ngm.uicore.module.debug.Debug;
import com.bralevo.ngm.uicore.module.debug.DebugSection;
import com.bralevo.ngm.uicore.module.debug.ListedDebugSection;
import com.bralevo.ngm.uicore.module.debug.ui.DebugUI;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.Button;
import com.bralevo.ngm.uicore.widget.controls.input.TextInput;
import com.bralevo.ngm.uicore.widget.layouts.HBoxLayout;
import com.bralevo.ngm.uicore.widget.layouts.StackLayout;
import com.bralevo.ngm.uicore.widget.layouts.VBoxLayout;
import com.bralevo.ngm.uicore.widget.parents.HBox;
import com.bralevo.ngm.uicore.widget.parents.MultistatePanel;
import com.bralevo.ngm.uicore.widget.parents.TilePanel;
import com.bralevo.ngm.uicore.widget.parents.VBox;
import com.bralevo.utils.concurrent.Handler;
import com.bralevo.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CheatSection extends CheatSubSection {

	protected Handler<List<String>> fireHandler;
	protected Handler<List<String>> addHandler;
	/**
	 * Starts false, the Java default, matching ModeToggle's initial off state; each toggle click
	 * flips it.
	 */
	protected boolean addOnly;

    /**
     * Regexes used by String.split and String.matches; a null split pattern keeps the whole text
     * as one cheat, and a null validation pattern skips the check.
     */
    protected String splitPattern, validationPattern;

    /**
     * Field initializers run before the constructor body, so this panel already exists when the
     * anonymous section below adds it.
     */
    private TilePanel tilesPanel = new TilePanel();

	public CheatSection() {

        // Copied into fields here; later config changes are not seen unless the setters are
        // called.
        splitPattern = GameContext.config().getCheatsSplitPattern();
        validationPattern = GameContext.config().getCheatsValidationPattern();

        tilesPanel.setAlignment(Pos.TOP_CENTER);
        tilesPanel.setHgap(10);
        tilesPanel.setVgap(10);

		// The instance initializer runs after ListedDebugSection's constructor, so getContainer()
		// is ready; customCheat() is called on the enclosing CheatSection.
		ListedDebugSection generalCheats = new ListedDebugSection() {{
			this.getContainer().setSpacing(40);
			this.getContainer().addChildren(customCheat());
            this.getContainer().addChildren(tilesPanel);
            this.getContainer().setPadding(new Insets(20, 20));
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

	public CheatSection(Handler<List<String>> fireHandler, Handler<List<String>> addHandler) {
		// Runs the no-arg constructor first, so layout and patterns are set before the handlers
		// are stored.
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

    public void add(String title, String... cheat) {
        add(title, Arrays.asList(cheat));
    }

	/**
	 * Joins the numbers into one CSV string, so the list has a single element: add("t", 1, 2, 3)
	 * yields ["1,2,3"]; at least one number is needed, see intsToCSV.
	 */
	public void add(String title, Integer... cheat) {
        add(title, intsToCSV(cheat));
    }

    /**
     * Preset lists skip parseCheats and are never checked against the validation pattern; which
     * handler runs depends on addOnly at the moment of the click.
     */
    public void add(String title, List<String> cheats) {
        addButton(title, new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
				handleCheats(cheats);
			}

		});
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
				// On a null result the input gets one background and keeps its text; on success it
				// gets the other, and in add mode it is also cleared and refocused before the
				// handler runs.
				List<String> cheats = parseCheats(input.getText());
				if (cheats == null) {
					input.setBackground(new Background("#9f00, #f88", "0, 1"));
				} else {
                    input.setBackground(new Background("#9fff, #ddd", "0, 1"));
					if (addOnly) {
						input.setText("");
						input.requestFocus();
					}
					handleCheats(cheats);
				}
			}
		});

		Button modeTitle = DebugSection.createButton("Mode:", null, DebugUI.LIGHT_24);

        Class c = ClickEvent.class;

        final MultistatePanel modeToggle = new ModeToggle();
		modeToggle.addEventHandler(c, new Handler<ClickEvent>() {
            @Override
            public void handle(ClickEvent event) {
				addOnly = !addOnly;
                // State keys must match those registered in ModeToggle: on shows Add, off shows
                // Run.
                modeToggle.setState(addOnly ? "on" : "off");
			}

		});


        panel.addChildren(
                btnFire,
                createButton("", new Background(0)),
                modeTitle, modeToggle);

        verticalPanel.addChildren(input, panel);

		return verticalPanel;
	}

	public void handleCheats(List<String> cheats) {
        // This local shadows the field; if the selected handler is null, the cheats are dropped
        // silently.
        Handler<List<String>> addHandler;
        if (addOnly) {
            addHandler = this.addHandler;
        } else {
            addHandler = fireHandler;
        }
        if (addHandler != null) {
			addHandler.handle(cheats);
		}
	}

	/**
	 * Splits the source by the split pattern and checks each part against the validation pattern.
	 * @param cheatSrc cheat source text
	 * @return list of cheats, or null if the source is empty or invalid
	 */
	protected List<String> parseCheats(String cheatSrc) {
		List<String> cheats;
        // cheatSrc must be non-null, because isEmpty is called outside the try block.
        if (cheatSrc.isEmpty()) {
            cheats = null;
        } else {
            cheats = new ArrayList<>();
            try {
                if (splitPattern != null) {
                    // For example, with split pattern "," and validation "\\d+", "1,2,x" splits to
                    // [1, 2, x] and x fails, so the result is null; String.split also drops
                    // trailing empty parts, so "1,2," gives [1, 2].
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
				// A malformed regex ends up here as well, since split and matches throw
				// PatternSyntaxException.
				Logger.error("[CheatSection] Failed to parse cheats");
				cheats = null;
			}
        }
		return cheats;
	}

	/**
	 * "1,2,3" gives [1, 2, 3]; "1, 2", "1,,2" or "" give null, because parseInt rejects " 2" and
	 * empty parts; a null argument throws inside the try and also gives null.
	 */
	public static List<Integer> csvToInts(String s) {
        List<Integer> list;
		try {
            String[] array = s.split("[,]");
            list = new ArrayList<>();
			for (String param : array) {
				list.add(Integer.parseInt(param));
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

    /**
     * (1, 2, 3) gives "1,2,3": the loop appends every element but the last with a comma, and the
     * last is appended alone; an empty array throws ArrayIndexOutOfBoundsException at ints[-1],
     * and a null element is written as null.
     */
    public static String intsToCSV(Integer... ints) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ints.length - 1; i++) {
            sb.append(ints[i]).append(",");
        }
        sb.append(ints[ints.length - 1]);
        return sb.toString();
    }

	public void removeFromParent() {
		// Unregisters this section from the Debug module.
		Debug.removeSection(this);
	}

    /**
     * Two stacked buttons keyed on and off; it starts in off, so the shown state matches addOnly
     * at creation.
     */
    public static class ModeToggle extends MultistatePanel {
        public ModeToggle() {
            setLayout(new StackLayout());
            getStateContent().put("on", createBtn("Add"));
            getStateContent().put("off", createBtn("Run"));
            addChildren(getStateContent().values());

            setState("off");
        }

        protected Button createBtn(String title) {
            return DebugSection.createButton(title, DebugSection.BUTTON_RED);
        }
    }

}
