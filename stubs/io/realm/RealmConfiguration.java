/*
 * Stand-in for io.realm.RealmConfiguration (Realm Java, not usable on the JVM). Each configuration
 * owns one in-memory store; every Realm opened with it reads and writes that store.
 */
package io.realm;

public final class RealmConfiguration {

    private final long schemaVersion;
    private final RealmMigration migration;
    final RealmStore store = new RealmStore();

    private RealmConfiguration(Builder builder) {
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    public static final class Builder {

        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
