/*
 * Stand-in for the game engine (headless, no drawing): draws a skeleton's bones and boxes for debugging
 * (draws nothing).
 */
package com.bralevo.ngm.uicore.spine;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.widget.Widget;

public class SkeletonRendererDebug {

    private JMObject<JMNode> settings;

    public void setup(JMObject<JMNode> cfg) {
        settings = cfg;
    }

    public void draw(G2D g2d, Skeleton skeleton, Widget owner) {
    }
}
