/*
 * Stand-in for io.realm.RealmObject (Realm Java: served only from 10.4, native libraries for Android
 * only): the base class of the classes that the in-memory Realm stand-in stores.
 */
package io.realm;

public abstract class RealmObject {
}
