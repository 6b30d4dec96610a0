package com.bralevo.utils;

import java.util.List;

public final class ListUtils {

    /**
     * Tells whether an element of the destination list stands for the same item as a source element.
     */
    public interface Matcher<T> {
        boolean matches(T dst, T src);
    }

    private ListUtils() {
    }

    /**
     * Each source element replaces the first destination element it matches, or is appended when
     * none matches.
     */
    public static <T> void updateList(List<T> dst, List<T> src, Matcher<T> matcher) {
        for (T srcItem : src) {
            int index = -1;
            for (int i = 0; i < dst.size(); i++) {
                if (matcher.matches(dst.get(i), srcItem)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                dst.set(index, srcItem);
            } else {
                dst.add(srcItem);
            }
        }
    }
}
