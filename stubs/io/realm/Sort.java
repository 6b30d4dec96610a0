/*
 * Stand-in for io.realm.Sort (Realm Java, not usable on the JVM): the sort order that the project's
 * queries name.
 */
package io.realm;

public enum Sort {
    DESCENDING
}
