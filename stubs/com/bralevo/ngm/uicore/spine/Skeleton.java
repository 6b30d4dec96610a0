/*
 * Stand-in for the game engine (headless, no drawing): a skeleton made from its data: bones, slots and
 * the skin.
 */
package com.bralevo.ngm.uicore.spine;

import java.util.LinkedHashMap;
import java.util.Map;

public class Skeleton {

    private final SkeletonData data;
    private final Map<String, Bone> bones = new LinkedHashMap<>();
    private final Map<String, Slot> slots = new LinkedHashMap<>();
    private Skin skin;
    private boolean flipY;

    public Skeleton(SkeletonData data) {
        this.data = data;
        for (Map.Entry<String, String> bone : data.bones.entrySet()) {
            bones.put(bone.getKey(), new Bone(bone.getKey(), bones.get(bone.getValue())));
        }
        for (String slot : data.slots.keySet()) {
            slots.put(slot, new Slot(slot));
        }
    }

    public SkeletonData getData() {
        return data;
    }

    public void setSkin(String name) {
        skin = name == null ? null : data.findSkin(name);
    }

    public Skin getSkin() {
        return skin;
    }

    public Slot findSlot(String name) {
        return slots.get(name);
    }

    public Bone findBone(String name) {
        return bones.get(name);
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public boolean isFlipY() {
        return flipY;
    }

    /**
     * Empty here, like updateWorldTransform below; the engine's skeleton resets bones and slots to
     * setup pose in this method.
     */
    public void setToSetupPose() {
    }

    public void updateWorldTransform() {
    }
}
