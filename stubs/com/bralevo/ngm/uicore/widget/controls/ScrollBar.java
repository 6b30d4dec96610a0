/*
 * Stand-in for the game engine (headless, no drawing): a scroll bar around a slider.
 */
package com.bralevo.ngm.uicore.widget.controls;

import com.bralevo.ngm.uicore.widget.parents.Region;
import com.bralevo.ui.device.Orientation;

public class ScrollBar extends Region {

    private final Slider slider = new Slider();
    private Orientation orientation = Orientation.LANDSCAPE;

    public ScrollBar() {
        addChildren(slider);
    }

    public Slider getSlider() {
        return slider;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
