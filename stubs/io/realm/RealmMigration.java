/*
 * Stand-in for io.realm.RealmMigration (Realm Java, not usable on the JVM). The in-memory stand-in
 * starts every store empty at the configured schema version, so a migration is kept in the
 * configuration but never has older data to migrate.
 */
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
