package com.bralevo.middle;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Migration of the games database (GameRecord, FavoriteAction, SearchGameRecord) to the schema
 * version MiddleLayer configures.
 */
public class DBMigration implements RealmMigration {

    /**
     * Nothing to convert: the Realm stand-in the app runs with starts each store empty at the
     * configured schema version, so no data of an older version is ever found.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
