/*
 * Stand-in for the game engine (headless, no drawing): renders a skeleton (draws nothing).
 */
package com.bralevo.ngm.uicore.spine;

import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.widget.Widget;

public class SkeletonRenderer {

    public void paint(G2D g2d, Skeleton skeleton, Widget owner) {
    }
}
