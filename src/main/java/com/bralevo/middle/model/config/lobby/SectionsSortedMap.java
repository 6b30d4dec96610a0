package com.bralevo.middle.model.config.lobby;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sections keyed by their config key, with the display order given by "order:sort". Filled by the
 * config parser.
 */
public class SectionsSortedMap {

    public List<String> order;

    public Map<String, Section> sections;

    /**
     * The sections in the order list; keys without a section are skipped. Without an order list the
     * map's own order is used.
     */
    public List<Section> getOrderedSections() {
        List<Section> result = new ArrayList<>();
        if (sections == null) {
            return result;
        }
        if (order == null) {
            result.addAll(sections.values());
        } else {
            for (String key : order) {
                Section section = sections.get(key);
                if (section != null) {
                    result.add(section);
                }
            }
        }
        return result;
    }
}
