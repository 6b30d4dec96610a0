/*
 * Insertion-ordered map from lobby item keys to styles; applySharedConfig pushes one shared style
 * into each entry and passes the entry's own key along with it.
 */
package com.bralevo.middle.model.config.lobby;

import com.bralevo.middle.model.config.lobby.style.Style;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds all the entries of lobby item styles
 */
public class LobbyStyles extends LinkedHashMap<String, Style> {

    /**
     * Unlike LobbyCommonStyles.initialize, this skips no entry, and it applies whatever
     * sharedStyle it is given.
     */
    public void applySharedConfig(Style sharedStyle) {
        for (Map.Entry<String, Style> entry : entrySet()) {
            entry.getValue().applySharedConfigStyle(entry.getKey(), sharedStyle);
        }
    }


    @Override
    public Style get(Object key) {
        return super.get(key);
    }

}
