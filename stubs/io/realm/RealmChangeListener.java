/*
 * Stand-in for io.realm.RealmChangeListener (Realm Java, not usable on the JVM): called on the
 * registering thread's looper after a commit changed the observed results.
 */
package io.realm;

public interface RealmChangeListener<T> {

    void onChange(T t);
}
