/*
 * Stand-in for the game engine (headless, no drawing): the skeleton resources of the project by name.
 */
package com.bralevo.ngm.uicore;

import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.ngm.uicore.spine.resources.SkeletonResource;

public final class SpineModule {

    private SpineModule() {
    }

    public static SkeletonResource getSkeletonResource(String name) {
        return Resources.getResource(SkeletonResource.class, name);
    }
}
