package com.bralevo.jmnode;

/**
 * A node of a JSON tree: an object, an array or a value. toString() gives the node as JSON text.
 */
public interface JMNode {

    /**
     * The kinds of node.
     */
    enum Type {
        OBJECT, ARRAY, VALUE;

        public boolean isObject() {
            return this == OBJECT;
        }

        public boolean isArray() {
            return this == ARRAY;
        }

        public boolean isValue() {
            return this == VALUE;
        }
    }

    Type nodeType();
}
