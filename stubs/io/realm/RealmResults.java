/*
 * Stand-in for io.realm.RealmResults (Realm Java, not usable on the JVM): a read-only list of the
 * stored objects that a query matches, at the version its Realm reads (Realm.readVersion: the
 * newest on a thread with a looper, else the one the Realm read at open or its last write). It
 * runs its query again once its Realm reads a newer version than it last looked at; an iterator
 * walks the list as it was when the iterator was made.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Predicate<E> condition;
    private final Field sortField;
    private final Sort sortOrder;
    private volatile RealmStore.Snapshot<E> snapshot;

    RealmResults(Realm realm, Class<E> clazz, Predicate<E> condition, Field sortField, Sort sortOrder) {
        this.realm = realm;
        this.clazz = clazz;
        this.condition = condition;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.snapshot = realm.store().query(clazz, condition, sortField, sortOrder);
    }

    @Override
    public E get(int index) {
        return current().get(index);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return current().iterator();
    }

    public boolean deleteAllFromRealm() {
        realm.checkIfInTransaction();
        return realm.store().delete(current());
    }

    /**
     * The listener runs on this thread's looper after each commit that changed these results.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
        }
        realm.store().addListener(this, listener, new Handler(looper));
    }

    List<E> current() {
        RealmStore store = realm.store();
        RealmStore.Snapshot<E> seen = snapshot;
        if (seen.version < realm.readVersion()) {
            seen = store.query(clazz, condition, sortField, sortOrder);
            snapshot = seen;
        }
        return seen.elements;
    }
}
