/*
 * Stand-in for the game engine (headless, no drawing): something a slot shows.
 */
package com.bralevo.ngm.uicore.spine.attachments;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;

public class Attachment {

    private String name;
    private JMObject<JMNode> config;

    public Attachment() {
    }

    public Attachment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setup(JMObject<JMNode> cfg) {
        config = cfg;
        if (cfg.contains("name")) {
            name = cfg.getString("name");
        }
    }

    public JMObject<JMNode> getConfig() {
        return config;
    }
}
