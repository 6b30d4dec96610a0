/*
 * Stand-in for the game engine (headless, no drawing): a result that is set once; data() gives it
 * (null while not done).
 */
package com.bralevo.utils.concurrent;

public class Future<T> {

    private T data;
    private boolean done;

    public void complete(T data) {
        this.data = data;
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    public T data() {
        return data;
    }
}
