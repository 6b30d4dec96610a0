/*
 * Stand-in for the game engine (headless, no drawing): a bone: local position, parent and world position
 * (translations only).
 */
package com.bralevo.ngm.uicore.spine;

import com.bralevo.ngm.uicore.common.IPoint2D;

public class Bone {

    private final String name;
    private final Bone parent;
    private float x;
    private float y;

    public Bone(String name, Bone parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public Bone getParent() {
        return parent;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getWorldX() {
        return x + (parent != null ? parent.getWorldX() : 0);
    }

    public float getWorldY() {
        return y + (parent != null ? parent.getWorldY() : 0);
    }

    /**
     * Subtracts the world translation only here, while the engine's bone also undoes rotation and
     * scale.
     */
    public IPoint2D worldToLocal(IPoint2D world) {
        return world.set(world.x() - getWorldX(), world.y() - getWorldY());
    }
}
