/*
 * Stand-in for the game engine (headless, no drawing): a read-only view of several collections in
 * turn.
 */
package com.bralevo.utils.collections.apache;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CompositeCollection<E> extends AbstractCollection<E> {

    private final List<Collection<? extends E>> parts = new ArrayList<>();

    @SafeVarargs
    public CompositeCollection(Collection<? extends E>... collections) {
        parts.addAll(Arrays.asList(collections));
    }

    @Override
    public Iterator<E> iterator() {
        // Copies every part into a new list, so removing through this iterator leaves the parts
        // untouched, unlike Apache Commons, whose iterator chains the parts' own.
        List<E> all = new ArrayList<>();
        for (Collection<? extends E> part : parts) {
            all.addAll(part);
        }
        return all.iterator();
    }

    @Override
    public int size() {
        int n = 0;
        for (Collection<? extends E> part : parts) {
            n += part.size();
        }
        return n;
    }
}
