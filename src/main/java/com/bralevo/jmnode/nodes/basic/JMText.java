/*
 * Holds one raw JSON value and writes it as JSON text, using Gson's primitives for quoting and
 * number formatting.
 */
package com.bralevo.jmnode.nodes.basic;

import com.bralevo.jmnode.nodes.JMValue;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

/**
 * A JSON value held as given: a String, Number or Boolean, or null.
 */
public class JMText implements JMValue {

    /**
     * Set once at construction; the three constructors only limit what can go in to a String,
     * Number or Boolean.
     */
    private final Object value;

    public JMText(String value) {
        this.value = value;
    }

    public JMText(Number value) {
        this.value = value;
    }

    public JMText(Boolean value) {
        this.value = value;
    }

    public static JMText valueOf(String value) {
        return new JMText(value);
    }

    @Override
    public Object value() {
        return value;
    }

    @Override
    public String toString() {
        if (value == null) {
            // A null passed to any constructor prints as null.
            return JsonNull.INSTANCE.toString();
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value).toString();
        }
        if (value instanceof Boolean) {
            // Booleans print bare as true or false.
            return value.toString();
        }
        // Only a String can reach this cast; it is quoted and its special characters escaped.
        return new JsonPrimitive((String) value).toString();
    }
}
