/*
 * Stand-in for the game engine (headless, no drawing): the data an animation state plays from.
 */
package com.bralevo.ngm.uicore.spine;

public class AnimationStateData {

    private final SkeletonData skeletonData;

    public AnimationStateData(SkeletonData skeletonData) {
        this.skeletonData = skeletonData;
    }

    public SkeletonData getSkeletonData() {
        return skeletonData;
    }
}
