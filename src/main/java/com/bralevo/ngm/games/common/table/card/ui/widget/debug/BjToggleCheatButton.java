package com.bralevo.ngm.games.common.table.card.ui.widget.debug;

import com.bralevo.ngm.uicore.events.common.ActionEvent;
import com.bralevo.ngm.uicore.widget.controls.Button;
import com.bralevo.utils.binding.Observable;
import com.bralevo.utils.binding.listeners.InvalidationListener;
import com.bralevo.utils.binding.properties.BooleanProperty;
import com.bralevo.utils.concurrent.Handler;

/**
 * Cheat button that switches a setting: it shows the off text while the property is false and the
 * on text while it is true, and each click flips the property.
 */
public class BjToggleCheatButton extends Button {

    private final String offText;
    private final String onText;
    private final BooleanProperty property;

    public BjToggleCheatButton(String offText, String onText, BooleanProperty property) {
        this.offText = offText;
        this.onText = onText;
        this.property = property;
        property.addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {
                updateText();
            }
        });
        setOnAction(new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                BjToggleCheatButton.this.property.set(!BjToggleCheatButton.this.property.get());
            }
        });
        updateText();
    }

    private void updateText() {
        setText(property.get() ? onText : offText);
    }
}
