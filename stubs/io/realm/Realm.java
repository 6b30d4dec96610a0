/*
 * Stand-in for io.realm.Realm (Realm Java: served only from 10.4, and its native libraries load on
 * Android alone). An in-memory database: every Realm of one RealmConfiguration works on the same
 * store. Objects read from it are the stored objects themselves, so setters called on them inside a
 * transaction change the stored data; copyToRealmOrUpdate copies other objects in by primary key.
 * Writes need a transaction; one transaction at a time per store. A Realm on a thread without a
 * looper reads the version it was opened at until it writes (as Realm does without auto-refresh); on
 * a thread with a looper it reads the newest.
 */
package io.realm;

import android.content.Context;
import android.os.Looper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class Realm implements Closeable {

    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final boolean autoRefresh = Looper.myLooper() != null;
    private long version;
    private boolean inTransaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.version = configuration.store.version();
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(defaultConfiguration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        configuration.store.beginWrite();
        inTransaction = true;
        version = configuration.store.version();
    }

    public void commitTransaction() {
        checkIfInTransaction();
        inTransaction = false;
        version = configuration.store.commitWrite();
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkIfInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return configuration.store.upsert(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkIfInTransaction();
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /**
     * Unmanaged copies of stored objects: changing them changes nothing stored.
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkIfValid();
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(configuration.store.copy(object));
        }
        return copies;
    }

    /**
     * Ends an unfinished transaction. Results read through this Realm stay readable.
     */
    @Override
    public void close() {
        if (inTransaction) {
            inTransaction = false;
            configuration.store.cancelWrite();
        }
        closed = true;
    }

    /**
     * The version that results read through this Realm show.
     */
    long readVersion() {
        return autoRefresh || inTransaction ? configuration.store.version() : version;
    }

    RealmStore store() {
        return configuration.store;
    }

    void checkIfInTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
