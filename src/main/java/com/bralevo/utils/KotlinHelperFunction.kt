/*
 * Returns true at the first element satisfying condition, and false if none does, including for
 * empty lists.
 */
package com.bralevo.utils

inline fun <T> List<T>.forEachUntil(condition: (T) -> Boolean): Boolean {
    for (i in 0 until size) {
        if (condition(get(i))) return true
    }
    return false
}
