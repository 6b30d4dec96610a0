/*
 * Stand-in for the game framework (headless, no drawing): the player's settings of the table game, each an
 * observable boolean by name ("left_hand", "warnings_enabled", "turbo").
 */
package com.bralevo.ngm.games.common.table.card.context;

import com.bralevo.utils.binding.properties.BooleanProperty;

import java.util.HashMap;
import java.util.Map;

public class BjSettings {

    private final Map<String, BooleanProperty> items = new HashMap<>();

    public synchronized BooleanProperty getProperty(String name) {
        BooleanProperty property = items.get(name);
        if (property == null) {
            property = new BooleanProperty(false);
            items.put(name, property);
        }
        return property;
    }

    public boolean getItemValue(String name) {
        return getProperty(name).get();
    }

    public BooleanProperty getWarningsEnabledProperty() {
        return getProperty("warnings_enabled");
    }

    public BooleanProperty getTurboProperty() {
        return getProperty("turbo");
    }
}
