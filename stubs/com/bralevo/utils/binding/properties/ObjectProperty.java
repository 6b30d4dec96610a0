/*
 * Stand-in for the game engine (headless, no drawing): an observable object value.
 */
package com.bralevo.utils.binding.properties;

public class ObjectProperty<T> extends Property<T> {

    public ObjectProperty(T value) {
        super(value);
    }

    public ObjectProperty() {
        super(null);
    }
}
