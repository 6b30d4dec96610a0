package com.bralevo.jmnode;

/**
 * A node of a JSON tree: an object, an array or a value. toString() gives the node as JSON text.
 */
public interface JMNode {
}
