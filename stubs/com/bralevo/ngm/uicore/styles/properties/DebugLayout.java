/*
 * Stand-in for the game engine (headless, no drawing): which layout boxes a style outlines for debugging.
 */
package com.bralevo.ngm.uicore.styles.properties;

import java.util.EnumMap;
import java.util.Map;

public class DebugLayout {

    public enum TargetType {
        BLOCK_BOX, INLINE_BOX, BASELINE
    }

    public static class Target {

        private final int color;

        public Target(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    private final Map<TargetType, Target> targets = new EnumMap<>(TargetType.class);

    public void setTarget(TargetType type, Target target) {
        targets.put(type, target);
    }

    public boolean isEnabled() {
        return !targets.isEmpty();
    }

    public boolean isActive(TargetType type) {
        return targets.containsKey(type);
    }

    public Target getTarget(TargetType type) {
        return targets.get(type);
    }
}
