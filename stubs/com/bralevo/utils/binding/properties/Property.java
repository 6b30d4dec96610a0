/*
 * Stand-in for the game engine (headless, no drawing): an observable value. setValue tells the
 * listeners when the value changes; bind makes this property follow another one.
 */
package com.bralevo.utils.binding.properties;

import com.bralevo.utils.binding.Observable;
import com.bralevo.utils.binding.listeners.InvalidationListener;

import java.util.ArrayList;
import java.util.List;

public abstract class Property<T> implements Observable {

    private final List<InvalidationListener> listeners = new ArrayList<>();
    private T value;
    private Property<T> bound;
    private InvalidationListener follower;

    protected Property(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        boolean changed = this.value == null ? value != null : !this.value.equals(value);
        this.value = value;
        if (changed) {
            invalidate();
        }
    }

    @SuppressWarnings("unchecked")
    protected void invalidate() {
        for (InvalidationListener listener : new ArrayList<>(listeners)) {
            listener.invalidated(this);
        }
    }

    @Override
    public void addListener(InvalidationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(InvalidationListener listener) {
        listeners.remove(listener);
    }

    public void bind(final Property<T> source) {
        unbind();
        bound = source;
        follower = new InvalidationListener() {
            @Override
            public void invalidated(Observable o) {
                setValue(source.getValue());
            }
        };
        source.addListener(follower);
        setValue(source.getValue());
    }

    public void unbind() {
        if (bound != null) {
            bound.removeListener(follower);
            bound = null;
        }
    }
}
