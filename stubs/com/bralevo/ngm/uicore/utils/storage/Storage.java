/*
 * Stand-in for the game engine (headless, no drawing): a key-value store of the game (kept in memory).
 */
package com.bralevo.ngm.uicore.utils.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Storage {

    public enum Type {
        LOCAL, SESSION
    }

    private final Type type;
    private final Map<String, String> items = new ConcurrentHashMap<>();

    public Storage(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getItem(String key) {
        return items.get(key);
    }

    public void setItem(String key, String value) {
        items.put(key, value);
    }

    public void removeItem(String key) {
        items.remove(key);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }
}
