/*
 * Static helper that turns a list of numbers into a float array of the same length.
 */
package com.bralevo.utils.collections;

import java.util.List;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Null for a null list; a null element becomes 0.
     */
    public static float[] toFloatArray(List<? extends Number> list) {
        if (list == null) {
            return null;
        }
        float[] result = new float[list.size()];
        for (int i = 0; i < result.length; i++) {
            Number value = list.get(i);
            // floatValue may round, so large longs and precise doubles lose precision.
            result[i] = value != null ? value.floatValue() : 0f;
        }
        return result;
    }
}
