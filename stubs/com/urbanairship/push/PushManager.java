/*
 * Stand-in for com.urbanairship.push.PushManager (Urban Airship SDK, not on the class path): keeps
 * the tags of each tag group that its editors apply, readable back through getTagGroups.
 */
package com.urbanairship.push;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PushManager {

    private final Map<String, Set<String>> tagGroups = new LinkedHashMap<>();

    public TagGroupsEditor editTagGroups() {
        return new TagGroupsEditor(this);
    }

    synchronized void addTags(Map<String, Set<String>> tags) {
        for (Map.Entry<String, Set<String>> group : tags.entrySet()) {
            Set<String> groupTags = tagGroups.get(group.getKey());
            if (groupTags == null) {
                groupTags = new LinkedHashSet<>();
                tagGroups.put(group.getKey(), groupTags);
            }
            groupTags.addAll(group.getValue());
        }
    }

    public synchronized Map<String, Set<String>> getTagGroups() {
        Map<String, Set<String>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Set<String>> group : tagGroups.entrySet()) {
            copy.put(group.getKey(), new LinkedHashSet<>(group.getValue()));
        }
        return copy;
    }
}
