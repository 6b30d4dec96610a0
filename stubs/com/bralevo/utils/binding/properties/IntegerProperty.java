/*
 * Stand-in for the game engine (headless, no drawing): an observable integer.
 */
package com.bralevo.utils.binding.properties;

public class IntegerProperty extends Property<Integer> {

    public IntegerProperty(int value) {
        super(value);
    }

    public IntegerProperty() {
        this(0);
    }

    public int get() {
        return getValue() == null ? 0 : getValue();
    }

    public void set(int value) {
        setValue(value);
    }
}
