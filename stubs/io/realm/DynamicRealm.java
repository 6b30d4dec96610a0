/*
 * Stand-in for io.realm.DynamicRealm (Realm Java, not usable on the JVM): only the parameter type of
 * RealmMigration.migrate, which the in-memory stand-in never calls.
 */
package io.realm;

public final class DynamicRealm {

    private DynamicRealm() {
    }
}
