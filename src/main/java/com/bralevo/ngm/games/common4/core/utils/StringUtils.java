/*
 * Provides a test that treats null as empty, plus two joiners that append each element's string
 * form with a separator only between elements.
 */
package com.bralevo.ngm.games.common4.core.utils;

/**
 * String helpers of the games.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The parts joined with the separator.
     */
    public static String join(String separator, Iterable<?> parts) {
        StringBuilder sb = new StringBuilder();
        // This flag keeps the separator off the front, so an empty input gives "" and a single
        // part gives just that part. A null element is appended as "null".
        boolean first = true;
        for (Object part : parts) {
            if (!first) {
                sb.append(separator);
            }
            first = false;
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * The values joined with commas: (1, 2, 3) gives "1,2,3".
     */
    public static String arrayToCSV(Object[] values) {
        // This is the same loop as join with a fixed comma; values that contain commas are not
        // quoted.
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append(value);
        }
        return sb.toString();
    }
}
