/*
 * Stand-in for the game engine (headless, no drawing): a number with its unit. value(base, unit) gives
 * it in another unit: seconds and milliseconds convert into each other, a percentage is taken of
 * the base.
 */
package com.bralevo.ngm.uicore.common;

public class UnitValue {

    private final float value;
    private final Unit unit;

    public UnitValue(float value, Unit unit) {
        this.value = value;
        this.unit = unit;
    }

    public float value(float base, Unit target) {
        if (unit == target) {
            return value;
        }
        if (unit == Unit.SEC && target == Unit.MS) {
            return value * 1000f;
        }
        if (unit == Unit.MS && target == Unit.SEC) {
            return value / 1000f;
        }
        if (unit == Unit.PCT) {
            return base * value / 100f;
        }
        return value;
    }

    public Unit getUnit() {
        return unit;
    }
}
