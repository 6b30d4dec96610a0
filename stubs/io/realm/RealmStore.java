/*
 * Part of the in-memory Realm stand-in (Realm Java is not usable on the JVM): the objects of one
 * RealmConfiguration, one table per model class keyed by the @PrimaryKey field, a write lock for
 * transactions, a version that every change raises, and the change listeners of live results.
 */
package io.realm;

import android.os.Handler;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

/**
 * Keeps the data of one configuration for the Realm stub. Upsert, delete and query work on
 * per-class tables keyed by primary key, reading and writing fields by reflection through each
 * class's Model. A ReentrantLock held from beginWrite until commitWrite or cancelWrite lets only
 * one transaction run at a time. Commits and other changes raise the version that RealmResults
 * compare against to rerun their queries. On commit, each Subscription compares its rows' values
 * with what it last saw and, on a difference, posts its listener to its Handler.
 */
final class RealmStore {

    private final Map<Class<?>, LinkedHashMap<Object, Object>> tables = new HashMap<>();
    private final Map<Class<?>, Model> models = new HashMap<>();
    private final List<Subscription<?>> subscriptions = new ArrayList<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private long version;

    void beginWrite() {
        writeLock.lock();
    }

    /**
     * Raises the version (setters of stored objects change them in place), then posts each
     * listener whose results now differ from what it last saw; returns the committed version.
     */
    long commitWrite() {
        List<Runnable> notifications = new ArrayList<>();
        long committed;
        synchronized (this) {
            committed = ++version;
            for (Subscription<?> subscription : subscriptions) {
                Runnable notification = subscription.check();
                if (notification != null) {
                    notifications.add(notification);
                }
            }
        }
        writeLock.unlock();
        for (Runnable notification : notifications) {
            notification.run();
        }
        return committed;
    }

    /**
     * Unlike Realm's cancelTransaction, nothing is rolled back in this stub. Changes made in place
     * through setters stay, as do objects written by upsert or removed by delete; only the version
     * is raised and the lock released.
     */
    void cancelWrite() {
        synchronized (this) {
            version++;
        }
        writeLock.unlock();
    }

    synchronized long version() {
        return version;
    }

    /**
     * Copies the fields of an object into the stored object with the same primary key, creating it
     * if there is none. A stored object given back is left as it is.
     */
    synchronized <E> E upsert(E object) {
        @SuppressWarnings("unchecked")
        Class<E> type = (Class<E>) object.getClass();
        Model model = model(type);
        if (model.primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + type);
        }
        LinkedHashMap<Object, Object> table = table(type);
        Object key = read(model.primaryKey, object);
        Object stored = table.get(key);
        if (stored == object) {
            return object;
        }
        if (stored == null) {
            stored = model.newInstance();
            table.put(key, stored);
        }
        for (Field field : model.fields) {
            write(field, stored, read(field, object));
        }
        version++;
        return type.cast(stored);
    }

    /**
     * A new object of the same type with the fields of the given one.
     */
    @SuppressWarnings("unchecked")
    synchronized <E> E copy(E object) {
        Model model = model(object.getClass());
        Object copy = model.newInstance();
        for (Field field : model.fields) {
            write(field, copy, read(field, object));
        }
        return (E) copy;
    }

    synchronized boolean delete(Collection<?> objects) {
        boolean deleted = false;
        for (Object object : objects) {
            Model model = model(object.getClass());
            LinkedHashMap<Object, Object> table = table(object.getClass());
            Object key = read(model.primaryKey, object);
            if (table.get(key) == object) {
                // Unlike Realm, where a deleted object becomes invalid and its accessors throw,
                // the removed object here stays a plain, readable Java object.
                table.remove(key);
                deleted = true;
            }
        }
        if (deleted) {
            version++;
        }
        return deleted;
    }

    synchronized Field field(Class<?> type, String fieldName) {
        Field field = model(type).byName.get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + type.getSimpleName());
        }
        return field;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored objects of a type that match, in insertion order or sorted by a field (a stable
     * sort, nulls first in ascending order), together with the version they were read at.
     */
    synchronized <E> Snapshot<E> query(Class<E> type, Predicate<E> condition, Field sortField, Sort sortOrder) {
        List<E> result = new ArrayList<>();
        for (Object object : table(type).values()) {
            E element = type.cast(object);
            if (condition.test(element)) {
                result.add(element);
            }
        }
        if (sortField != null) {
            Comparator<E> comparator = (a, b) -> compare(read(sortField, a), read(sortField, b));
            result.sort(sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        }
        return new Snapshot<>(version, Collections.unmodifiableList(result));
    }

    synchronized <E> void addListener(RealmResults<E> results, RealmChangeListener<RealmResults<E>> listener, Handler handler) {
        subscriptions.add(new Subscription<>(results, listener, handler, rows(results.current())));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }

    private LinkedHashMap<Object, Object> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new LinkedHashMap<>());
    }

    private Model model(Class<?> type) {
        return models.computeIfAbsent(type, Model::new);
    }

    private List<Row> rows(List<?> objects) {
        List<Row> rows = new ArrayList<>(objects.size());
        for (Object object : objects) {
            Model model = model(object.getClass());
            Object[] values = new Object[model.fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = read(model.fields.get(i), object);
            }
            rows.add(new Row(object, values));
        }
        return rows;
    }

    static final class Snapshot<E> {
        final long version;
        final List<E> elements;

        Snapshot(long version, List<E> elements) {
            this.version = version;
            this.elements = elements;
        }
    }

    /**
     * The persisted fields of a model class: every non-static, non-transient field declared below
     * RealmObject.
     */
    private static final class Model {
        final Class<?> type;
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field primaryKey;

        Model(Class<?> type) {
            this.type = type;
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                    byName.putIfAbsent(field.getName(), field);
                    if (primaryKey == null && field.isAnnotationPresent(PrimaryKey.class)) {
                        primaryKey = field;
                    }
                }
            }
        }

        Object newInstance() {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(type + " needs a constructor without arguments", e);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * One result object and its field values at one moment: equal when it is the same object with
     * equal values.
     */
    private static final class Row {
        final Object object;
        final Object[] values;

        Row(Object object, Object[] values) {
            this.object = object;
            this.values = values;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Row && ((Row) other).object == object && Arrays.equals(((Row) other).values, values);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(object);
        }
    }

    private final class Subscription<E> {
        final RealmResults<E> results;
        final RealmChangeListener<RealmResults<E>> listener;
        final Handler handler;
        List<Row> seen;

        Subscription(RealmResults<E> results, RealmChangeListener<RealmResults<E>> listener, Handler handler, List<Row> seen) {
            this.results = results;
            this.listener = listener;
            this.handler = handler;
            this.seen = seen;
        }

        Runnable check() {
            List<Row> now = rows(results.current());
            if (now.equals(seen)) {
                return null;
            }
            seen = now;
            return () -> handler.post(() -> listener.onChange(results));
        }
    }
}
