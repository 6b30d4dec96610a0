/*
 * Map from string keys to values that keeps insertion order and can also follow a separate key
 * list deciding iteration order. When that list is set, entrySet and getOrderedContent walk it
 * instead of the map; otherwise they use the map's own insertion order. putOrdered keeps map and
 * list in step.
 */
package com.bralevo.unified.commons.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderedJSONObject<T> extends LinkedHashMap<String, T> {

    /**
     * Null until set; when present it overrides iteration order, and keys listed here but absent
     * from the map yield null values.
     */
    protected List<String> order;

    public OrderedJSONObject() {
        super();
    }

    public OrderedJSONObject(OrderedJSONObject<T> other) {
        putAll(new LinkedHashMap<>(other));
        if (other.order != null) {
            order = new ArrayList<>(other.order);
        }
    }

    /**
     * Keys are list indexes as strings, so [a, b] becomes "0"->a and "1"->b with order ["0", "1"];
     * a null list leaves the map empty and order null.
     */
    public OrderedJSONObject(List<T> content) {
        if (content != null) {
            order = new ArrayList<>(content.size());
            for (int i = 0; i < content.size(); i++) {
                order.add("" + i);
                put("" + i, content.get(i));
            }
        }
    }

    public void setOrder(List<String> order) {
        this.order = order;
    }

    public List<T> getOrderedContent() {
        final List<T> content;
        if (order != null) {
            content = new ArrayList<>(size());
            for (String key : order) {
                content.add(get(key));
            }
        } else {
            content = new ArrayList<>(values());
        }
        return content;
    }

    /**
     * Returns a fresh set of snapshot entries; setValue on one of them changes only that entry,
     * not the map.
     */
    @Override
    public Set<Map.Entry<String, T>> entrySet() {
        final Set<Map.Entry<String, T>> ret;
        if (order != null) {
            ret = new LinkedHashSet<>();
            for (String key : order) {
                ret.add(new Node(key, get(key)));
            }
        } else {
            ret = super.entrySet();
        }
        return ret;
    }

    /**
     * Needs order to be set first, or order.add throws NullPointerException. Re-putting an
     * existing key updates the map but adds the key to order a second time.
     */
    public void putOrdered(String key, T value, int position) {
        put(key, value);
        order.add(position, key);
    }

    public void putOrdered(String key, T value) {
        put(key, value);
        order.add(key);
    }

    private class Node implements Map.Entry<String, T> {

        private String key;
        private T value;

        public Node(String key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public T getValue() {
            return value;
        }

        @Override
        public T setValue(T value) {
            this.value = value;
            return value;
        }
    }
}
