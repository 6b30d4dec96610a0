package com.bralevo.ngm.games.common.table.roulette.utils;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.project.JMM;

/**
 * Config helpers of the table games.
 */
public final class JmmUtils {

    private JmmUtils() {
    }

    /**
     * The object under the key; null when there is none.
     */
    public static JMObject<JMNode> getNode(JMObject<JMNode> cfg, String key) {
        return cfg.isObject(key) ? JMM.toObject(cfg.get(key)) : null;
    }
}
