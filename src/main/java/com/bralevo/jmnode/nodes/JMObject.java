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

    void put(String key, boolean value);

    boolean contains(String key);

    /**
     * The node that was under the key, or null.
     */
    T remove(String key);

    boolean isObject(String key);

    boolean isArray(String key);

    boolean isValue(String key);

    /**
     * The default when the key is missing or its value is null.
     */
    String getString(String key, String defaultValue);

    @Override
    default Type nodeType() {
        return Type.OBJECT;
    }

    String getString(String key);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key);

    int getInt(String key, int defaultValue);

    long getLong(String key);

    double getDouble(String key);
}
