/*
 * Stores a JSON object's members in insertion order and reads them back either as nodes or through
 * typed getters that convert loosely. Every typed getter goes through value(), which yields a
 * plain value only for JMValue nodes, and the numeric getters go through number(), which also
 * parses numeric strings. A missing key, a null value, a nested object or array, or unparsable
 * text falls back to the default. toString() writes the members in key order as JSON text.
 */
package com.bralevo.jmnode.nodes.basic;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.JMValue;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object kept in a map that keeps the order of its keys.
 */
public class JMBasicObject<T extends JMNode> implements JMObject<T> {

    /**
     * Typed as JMNode rather than T because the String, Number and boolean puts store JMText
     * nodes; re-putting an existing key replaces its node but keeps its original position in the
     * order.
     */
    private final Map<String, JMNode> fields = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public T get(String key) {
        // Unchecked cast: whatever node is stored under the key comes back as T, and a missing key
        // gives null.
        return (T) fields.get(key);
    }

    @Override
    public Iterable<String> fields() {
        return fields.keySet();
    }

    @Override
    public void put(String key, T value) {
        // A null node is stored as such: contains() is then true, get() returns null and
        // toString() writes null.
        fields.put(key, value);
    }

    @Override
    public void put(String key, String value) {
        fields.put(key, new JMText(value));
    }

    @Override
    public void put(String key, Number value) {
        fields.put(key, new JMText(value));
    }

    @Override
    public void put(String key, boolean value) {
        fields.put(key, new JMText(value));
    }

    @Override
    public boolean contains(String key) {
        return fields.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T remove(String key) {
        return (T) fields.remove(key);
    }

    @Override
    public boolean isObject(String key) {
        // A missing key or a null node fails the instanceof test, so all three is-checks give
        // false for it.
        return fields.get(key) instanceof JMObject;
    }

    @Override
    public boolean isArray(String key) {
        return fields.get(key) instanceof com.bralevo.jmnode.nodes.JMArray;
    }

    @Override
    public boolean isValue(String key) {
        return fields.get(key) instanceof JMValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public String getString(String key) {
        // The stored value's own text is returned: Integer 5 gives "5", Double 5.0 gives "5.0",
        // Boolean true gives "true".
        Object value = value(key);
        return value == null ? null : value.toString();
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = value(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Any string other than "true" in any case yields false, not the default; only a
            // missing key, a null value or a non-string, non-boolean value uses the default.
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    @Override
    public int getInt(String key) {
        return getInt(key, 0);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        Number number = number(key);
        // intValue() truncates, so a stored "3.9" reads as 3.9 and then 3.
        return number == null ? defaultValue : number.intValue();
    }

    @Override
    public long getLong(String key) {
        Number number = number(key);
        return number == null ? 0L : number.longValue();
    }

    @Override
    public double getDouble(String key) {
        Number number = number(key);
        return number == null ? 0d : number.doubleValue();
    }

    /**
     * Objects and arrays under the key give null here, which every typed getter treats as absent.
     */
    private Object value(String key) {
        JMNode node = fields.get(key);
        return node instanceof JMValue ? ((JMValue) node).value() : null;
    }

    private Number number(String key) {
        Object value = value(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                // Double.valueOf also accepts exponents and surrounding spaces, so "1e3" reads as
                // 1000.0; going through double loses precision for large longs, so
                // "9007199254740993" comes back from getLong as 9007199254740992.
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                // Unparsable text counts as absent, so the caller's default is returned instead of
                // an exception.
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, JMNode> entry : fields.entrySet()) {
            if (!first) {
                sb.append(",");
            }
            first = false;
            // The key is quoted and escaped through Gson's JsonPrimitive, so a key holding a quote
            // is written with it backslash-escaped.
            sb.append(new JsonPrimitive(entry.getKey()).toString()).append(":")
                    .append(entry.getValue() == null ? "null" : entry.getValue().toString());
        }
        return sb.append("}").toString();
    }
}
