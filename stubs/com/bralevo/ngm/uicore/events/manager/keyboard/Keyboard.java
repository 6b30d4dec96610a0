/*
 * Stand-in for the game engine (headless, no drawing): key events go to the handlers added here.
 */
package com.bralevo.ngm.uicore.events.manager.keyboard;

import com.bralevo.ngm.uicore.events.keyboard.KeyEvent;
import com.bralevo.utils.concurrent.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Keyboard {

    private final List<Handler<KeyEvent>> handlers = new CopyOnWriteArrayList<>();

    public void addHandler(Handler<KeyEvent> handler) {
        handlers.add(handler);
    }

    public void removeHandler(Handler<KeyEvent> handler) {
        handlers.remove(handler);
    }

    public void fire(KeyEvent event) {
        for (Handler<KeyEvent> handler : handlers) {
            handler.handle(event);
        }
    }
}
