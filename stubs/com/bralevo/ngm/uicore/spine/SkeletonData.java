/*
 * Stand-in for the game engine (headless, no drawing): the parts of a skeleton file: name, bones (with
 * their parents), slots, skins and animations with their durations in seconds.
 */
package com.bralevo.ngm.uicore.spine;

import java.util.LinkedHashMap;
import java.util.Map;

public class SkeletonData {

    private String name;
    final Map<String, String> bones = new LinkedHashMap<>();
    final Map<String, String> slots = new LinkedHashMap<>();
    final Map<String, Skin> skins = new LinkedHashMap<>();
    final Map<String, Float> animations = new LinkedHashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Float> getAnimations() {
        return animations;
    }

    public Skin findSkin(String name) {
        return skins.get(name);
    }
}
