/*
 * Stores items by name in insertion order. Putting a name again replaces its item, and get returns
 * null for an unknown name.
 */
package com.bralevo.ngm.games.common.table.card.dynamic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Objects of one kind by name.
 */
public class DynamicFactory<T> {

    private final Map<String, T> items = new LinkedHashMap<>();

    public void put(String name, T item) {
        items.put(name, item);
    }

    public T get(String name) {
        return items.get(name);
    }
}
