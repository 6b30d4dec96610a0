/*
 * Stand-in for the game engine (headless, no drawing): a value between 0 and 1 and its knob.
 */
package com.bralevo.ngm.uicore.widget.controls;

import com.bralevo.ngm.uicore.widget.parents.Region;
import com.bralevo.ui.device.Orientation;
import com.bralevo.utils.binding.properties.ObjectProperty;
import com.bralevo.utils.binding.properties.Property;

public class Slider extends Region {

    public static class Knob extends Region {
    }

    private final Knob knob = new Knob();
    private final Property<Float> value = new ObjectProperty<>(0f);
    private Orientation orientation = Orientation.LANDSCAPE;

    public Slider() {
        addChildren(knob);
    }

    public Knob getKnob() {
        return knob;
    }

    public Property<Float> valueProperty() {
        return value;
    }

    public float getValue() {
        return value.getValue();
    }

    public void setValue(float v) {
        value.setValue(Math.max(0, Math.min(1, v)));
    }

    public void adjustValue(float v) {
        setValue(v);
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
