/*
 * Stand-in for the game engine (headless, no drawing): an observable boolean.
 */
package com.bralevo.utils.binding.properties;

public class BooleanProperty extends Property<Boolean> {

    public BooleanProperty(boolean value) {
        super(value);
    }

    public BooleanProperty() {
        this(false);
    }

    public boolean get() {
        return getValue() != null && getValue();
    }

    public void set(boolean value) {
        setValue(value);
    }
}
