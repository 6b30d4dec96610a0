/*
 * Stand-in for the game engine (headless, no drawing): an on/off switch; a click toggles it.
 */
package com.bralevo.ngm.uicore.widget.controls;

import com.bralevo.ngm.uicore.events.interaction.ClickEvent;
import com.bralevo.ngm.uicore.widget.parents.Region;
import com.bralevo.utils.binding.properties.BooleanProperty;

public class SlideSwitcher extends Region {

    private final Region knob = new Region();
    private final BooleanProperty selected = new BooleanProperty(false);

    public SlideSwitcher() {
        setInteractive(true);
        addChildren(knob);
    }

    public Region getKnob() {
        return knob;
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

    @Override
    protected void onClick(ClickEvent click) {
        super.onClick(click);
        setSelected(!isSelected());
    }
}
