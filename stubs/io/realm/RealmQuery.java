// In-memory stand-in for Realm: a query over one model class's stored objects. Conditions are
// joined by AND; or() starts another branch of the current group, so AND binds tighter than OR.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    // Each group is a list of OR branches, each branch a list of AND conditions.
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.push(newGroup());
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        // Any number type matches by value, whereas Realm throws IllegalArgumentException for a
        // field that is not of an integer type.
        return add(fieldName, v -> v instanceof Number && value != null
                ? ((Number) v).doubleValue() == value.doubleValue() : Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        // Any number field is compared as a double, and a non-number field throws
        // ClassCastException when the query runs, whereas Realm throws IllegalArgumentException
        // for a non-integer field.
        return add(fieldName, v -> v != null && ((Number) v).doubleValue() > value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return add(fieldName, v -> v != null && ((Number) v).doubleValue() >= value);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, v -> v != null && ((Number) v).doubleValue() < value);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return add(fieldName, v -> v != null && ((Number) v).doubleValue() <= value);
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() without a matching beginGroup().");
        }
        List<List<Predicate<Object>>> group = groups.pop();
        last().add(o -> matches(group, o));
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(find());
    }

    /**
     * Nulls come first in ascending order.
     */
    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        Field field = Realm.field(clazz, fieldName);
        Comparator<E> order = Comparator.comparing(o -> (Comparable) Realm.get(field, o),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        List<E> found = find();
        Collections.sort(found, sortOrder == Sort.DESCENDING ? order.reversed() : order);
        return new RealmResults<>(found);
    }

    public long count() {
        return find().size();
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private List<Predicate<Object>> last() {
        List<List<Predicate<Object>>> group = groups.peek();
        return group.get(group.size() - 1);
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        // A dotted path is looked up as a single field name and throws, whereas Realm follows the
        // link to the linked object's field.
        Field field = Realm.field(clazz, fieldName);
        last().add(o -> test.test(Realm.get(field, o)));
        return this;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object object) {
        for (List<Predicate<Object>> branch : group) {
            boolean all = true;
            for (Predicate<Object> condition : branch) {
                all = all && condition.test(object);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private List<E> find() {
        if (groups.size() > 1) {
            throw new UnsupportedOperationException("Missing endGroup().");
        }
        List<E> found = new ArrayList<>();
        synchronized (Realm.TABLES) {
            for (RealmObject object : Realm.table(clazz)) {
                if (matches(groups.peek(), object)) {
                    found.add(clazz.cast(object));
                }
            }
        }
        return found;
    }
}
