/*
 * Stand-in for the game framework (headless, no drawing): the table game's config items by name.
 */
package com.bralevo.ngm.games.common.table.card.context;

import java.util.HashMap;
import java.util.Map;

public class BjConfig {

    private final Map<String, Object> items = new HashMap<>();

    public void putConfigItem(String name, Object item) {
        items.put(name, item);
    }

    @SuppressWarnings("unchecked")
    public <T> T getConfigItem(String name) {
        return (T) items.get(name);
    }
}
