/*
 * Stand-in for the game engine (headless, no drawing): a number input with step and range.
 */
package com.bralevo.ngm.uicore.widget.custom;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.common.Background;
import com.bralevo.ngm.uicore.resources.TextFormat;
import com.bralevo.ngm.uicore.widget.parents.Region;

public class SpinnerInput extends Region {

    private double step = 1;
    private double min;
    private double max = Double.MAX_VALUE;
    private double value;
    private float margin;
    private TextFormat textFormat;
    private Background inputBackground;
    private Background buttonsBackground;

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        if (cfg.contains("step")) {
            setStep(cfg.getDouble("step"));
        }
        if (cfg.contains("min")) {
            setMin(cfg.getDouble("min"));
        }
        if (cfg.contains("max")) {
            setMax(cfg.getDouble("max"));
        }
    }

    public void setStep(double step) {
        this.step = step;
    }

    public void setMin(double min) {
        this.min = min;
        setValue(value);
    }

    public void setMax(double max) {
        this.max = max;
        setValue(value);
    }

    public double getValue() {
        return value;
    }

    public void setValue(double v) {
        value = Math.max(min, Math.min(max, v));
    }

    public void increment() {
        setValue(value + step);
    }

    public void decrement() {
        setValue(value - step);
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public void setTextFormat(TextFormat textFormat) {
        this.textFormat = textFormat;
    }

    public void setInputBackground(Background background) {
        inputBackground = background;
    }

    public void setButtonsBackground(Background background) {
        buttonsBackground = background;
    }
}
