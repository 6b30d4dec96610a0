/*
 * Stand-in for the game engine (headless, no drawing): a set of widget configs a scene shares.
 */
package com.bralevo.ngm.uicore.widget;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.utils.Configurable;

public class WidgetBundle implements Configurable<JMObject<JMNode>> {

    private JMObject<JMNode> config;

    @Override
    public void setup(JMObject<JMNode> cfg) {
        config = cfg;
    }

    public JMObject<JMNode> getConfig() {
        return config;
    }
}
