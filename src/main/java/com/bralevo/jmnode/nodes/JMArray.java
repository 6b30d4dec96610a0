package com.bralevo.jmnode.nodes;

import com.bralevo.jmnode.JMNode;

/**
 * A JSON array; iterates its elements in order.
 */
public interface JMArray<T extends JMNode> extends JMNode, Iterable<T> {

    void add(T element);

    void add(Number value);

    void add(String value);

    int size();

    @Override
    default Type nodeType() {
        return Type.ARRAY;
    }
}
