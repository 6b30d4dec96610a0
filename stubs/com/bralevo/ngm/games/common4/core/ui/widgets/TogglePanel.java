/*
 * Stand-in for the game framework (headless, no drawing): a panel with an "on" and an "off" state; a click
 * toggles its selected property.
 */
package com.bralevo.ngm.games.common4.core.ui.widgets;

import com.bralevo.ngm.uicore.events.interaction.ClickEvent;
import com.bralevo.ngm.uicore.widget.parents.MultistatePanel;
import com.bralevo.utils.binding.properties.BooleanProperty;

public class TogglePanel extends MultistatePanel {

    private final BooleanProperty selected = new BooleanProperty(false) {
        @Override
        protected void invalidate() {
            invalidateToggleSelect();
            super.invalidate();
        }
    };

    public TogglePanel() {
        setInteractive(true);
    }

    public BooleanProperty selectedProperty() {
        return selected;
    }

    public boolean isSelected() {
        return selected.get();
    }

    public void setSelected(boolean value) {
        selected.set(value);
    }

    protected void invalidateToggleSelect() {
        setState(isSelected() ? "on" : "off");
    }

    @Override
    protected void onClick(ClickEvent click) {
        super.onClick(click);
        setSelected(!isSelected());
    }
}
