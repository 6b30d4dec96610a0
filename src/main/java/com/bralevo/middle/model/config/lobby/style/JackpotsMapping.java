package com.bralevo.middle.model.config.lobby.style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Groups of game codes that share a jackpot, one group per row of the config array.
 */
public class JackpotsMapping {

    private final List<List<String>> groups;

    public JackpotsMapping(String[][] groups) {
        List<List<String>> list = new ArrayList<>(groups.length);
        for (String[] group : groups) {
            list.add(Collections.unmodifiableList(Arrays.asList(group)));
        }
        this.groups = Collections.unmodifiableList(list);
    }

    public List<List<String>> getGroups() {
        return groups;
    }
}
