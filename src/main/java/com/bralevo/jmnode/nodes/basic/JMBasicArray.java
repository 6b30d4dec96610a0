/*
 * Holds a JSON array's elements in insertion order and writes them as JSON text by joining each
 * element's own toString() with commas inside brackets.
 */
package com.bralevo.jmnode.nodes.basic;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON array kept in a list.
 */
public class JMBasicArray<T extends JMNode> implements JMArray<T> {

    /**
     * Null elements are accepted and print as the JSON null.
     */
    private final List<T> elements = new ArrayList<>();

    @Override
    public void add(T element) {
        elements.add(element);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void add(Number value) {
        // The value is wrapped in a JMText; the cast to T is unchecked, so the element goes into
        // the list whatever T is.
        elements.add((T) new JMText(value));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void add(String value) {
        elements.add((T) new JMText(value));
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public Iterator<T> iterator() {
        return elements.iterator();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        // The comma goes before every element but the first, so elements 1, "a" and null print as
        // [1,"a",null] and an empty array as [].
        for (int i = 0; i < elements.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(elements.get(i) == null ? "null" : elements.get(i).toString());
        }
        return sb.append("]").toString();
    }
}
