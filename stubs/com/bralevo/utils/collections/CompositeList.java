/*
 * Stand-in for the game engine (headless, no drawing): a list made of other lists; elements added
 * directly go to its own part.
 */
package com.bralevo.utils.collections;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompositeList<E> extends AbstractList<E> {

    private final List<List<? extends E>> parts = new ArrayList<>();
    private final List<E> own = new ArrayList<>();

    @SafeVarargs
    public CompositeList(List<? extends E>... lists) {
        parts.addAll(Arrays.asList(lists));
    }

    public void addList(List<? extends E> list) {
        parts.add(list);
    }

    @Override
    public E get(int index) {
        for (List<? extends E> part : parts) {
            if (index < part.size()) {
                return part.get(index);
            }
            index -= part.size();
        }
        return own.get(index);
    }

    @Override
    public boolean add(E e) {
        return own.add(e);
    }

    @Override
    public int size() {
        int n = own.size();
        for (List<? extends E> part : parts) {
            n += part.size();
        }
        return n;
    }
}
