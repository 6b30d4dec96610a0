/*
 * Stand-in for io.realm.RealmQuery (Realm Java, not usable on the JVM): conditions on the fields of
 * a model class, joined with AND; or() starts a new group, so a.or().b c reads as a OR (b AND c).
 * No condition matches every object.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Predicate<E>>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addCondition(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return addCondition(fieldName, fieldValue -> fieldValue != null && ((Number) fieldValue).longValue() > value);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, condition(), null, null);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, clazz, condition(), realm.store().field(clazz, fieldName), sortOrder);
    }

    public E findFirst() {
        List<E> found = realm.store().query(clazz, condition(), null, null).elements;
        return found.isEmpty() ? null : found.get(0);
    }

    private RealmQuery<E> addCondition(String fieldName, Predicate<Object> test) {
        Field field = realm.store().field(clazz, fieldName);
        groups.get(groups.size() - 1).add(object -> test.test(RealmStore.read(field, object)));
        return this;
    }

    /**
     * A copy of the conditions as they are now, so later calls on this query don't change results
     * already made from it.
     */
    private Predicate<E> condition() {
        List<List<Predicate<E>>> snapshot = new ArrayList<>();
        for (List<Predicate<E>> group : groups) {
            if (!group.isEmpty()) {
                snapshot.add(new ArrayList<>(group));
            }
        }
        return object -> {
            if (snapshot.isEmpty()) {
                return true;
            }
            for (List<Predicate<E>> group : snapshot) {
                if (group.stream().allMatch(p -> p.test(object))) {
                    return true;
                }
            }
            return false;
        };
    }
}
