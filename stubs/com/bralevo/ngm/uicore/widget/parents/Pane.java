/*
 * Stand-in for the game engine (headless, no drawing): a region whose children are set up from its config.
 */
package com.bralevo.ngm.uicore.widget.parents;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.project.Widgets;

public class Pane extends Region {

    public interface CFG extends Region.CFG {
        String CHILDREN = "children";
    }

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        if (cfg.isArray(CFG.CHILDREN)) {
            JMArray<JMNode> children = JMM.toArray(cfg.get(CFG.CHILDREN));
            for (JMNode child : children) {
                addChildren(Widgets.createAndSetupWidget(JMM.toObject(child)));
            }
        }
    }
}
