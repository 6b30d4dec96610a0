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

    /**
     * The value as text; null for the JSON null.
     */
    default String asText() {
        Object value = value();
        return value == null ? null : value.toString();
    }

    @Override
    default Type nodeType() {
        return Type.VALUE;
    }
}
