package com.bralevo.jmnode.nodes;

import com.bralevo.jmnode.JMNode;

/**
 * A JSON object. The typed getters give the default of their type (false, 0, null) for a missing
 * key or a null value; strings holding a number or a boolean are read as such.
 */
public interface JMObject<T extends JMNode> extends JMNode {

    /**
     * The node under the key, or null.
     */
    T get(String key);

    /**
     * The keys in the order they were put or parsed.
     */
    Iterable<String> fields();

    void put(String key, T value);

    void put(String key, String value);

    void put(String key, Number value);

    String getString(String key);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key);

    int getInt(String key, int defaultValue);

    long getLong(String key);

    double getDouble(String key);
}
