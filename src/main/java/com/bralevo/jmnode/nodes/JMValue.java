package com.bralevo.jmnode.nodes;

import com.bralevo.jmnode.JMNode;

/**
 * A JSON value: a string, a number, a boolean or null.
 */
public interface JMValue extends JMNode {

    /**
     * A String, Number or Boolean, or null for the JSON null.
     */
    Object value();
}
