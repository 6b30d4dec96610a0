/*
 * Stand-in for com.urbanairship.push.TagGroupsEditor (Urban Airship SDK, not on the class path):
 * collects tags to add and hands them to its PushManager on apply().
 */
package com.urbanairship.push;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TagGroupsEditor {

    private final PushManager pushManager;
    private final Map<String, Set<String>> tagsToAdd = new LinkedHashMap<>();

    TagGroupsEditor(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    public TagGroupsEditor addTag(String tagGroup, String tag) {
        Set<String> tags = tagsToAdd.get(tagGroup);
        if (tags == null) {
            tags = new LinkedHashSet<>();
            tagsToAdd.put(tagGroup, tags);
        }
        tags.add(tag);
        return this;
    }

    public void apply() {
        pushManager.addTags(tagsToAdd);
    }
}
