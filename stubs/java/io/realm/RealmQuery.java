// Stand-in for Realm's Java library (which can't run on a desktop JVM), written for this project.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Query on one class's table. Field names are the Java field names, dotted through links and
 * lists ("categories.val" holds when any element's val does). Conditions join with and; or()
 * starts a new group, so and binds tighter than or; beginGroup()..endGroup() is one condition.
 */
public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private List<List<Predicate<RealmObject>>> groups = new ArrayList<>();
    private final Deque<List<List<Predicate<RealmObject>>>> outer = new ArrayDeque<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    private RealmQuery<E> add(String field, Predicate<Object> test) {
        Store.check(clazz, field);
        groups.get(groups.size() - 1).add(o -> Store.values(o, field).stream().anyMatch(test));
        return this;
    }

    private RealmQuery<E> equal(String field, Object value) {
        return add(field, v -> Store.same(v, value));
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equal(field, value);
    }

    private RealmQuery<E> anyOf(String field, Object[] values) {
        return add(field, v -> Arrays.stream(values).anyMatch(value -> Store.same(v, value)));
    }

    public RealmQuery<E> in(String field, Integer[] values) {
        return anyOf(field, values);
    }

    public RealmQuery<E> in(String field, Long[] values) {
        return anyOf(field, values);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        String part = value.toLowerCase(Locale.ROOT);
        return add(field, v -> v != null && (casing == Case.INSENSITIVE
                ? v.toString().toLowerCase(Locale.ROOT).contains(part) : v.toString().contains(value)));
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return add(field, v -> v instanceof Number && Store.compare(v, value) < 0);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        outer.push(groups);
        groups = new ArrayList<>();
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        List<List<Predicate<RealmObject>>> inner = groups;
        groups = outer.pop();
        groups.get(groups.size() - 1).add(o -> matches(inner, o));
        return this;
    }

    private static boolean matches(List<List<Predicate<RealmObject>>> groups, RealmObject o) {
        return groups.stream().anyMatch(g -> g.stream().allMatch(p -> p.test(o)));
    }

    public RealmResults<E> findAll() {
        return find(null, null, Integer.MAX_VALUE);
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        Store.check(clazz, field);
        return find(field, sort, Integer.MAX_VALUE);
    }

    /**
     * The first match in insertion order, or null when none.
     */
    public E findFirst() {
        RealmResults<E> results = find(null, null, 1);
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        Store.LOCK.lock();
        try {
            return rows().size();
        } finally {
            Store.LOCK.unlock();
        }
    }

    private List<Map.Entry<Object, RealmObject>> rows() {
        List<Map.Entry<Object, RealmObject>> rows = new ArrayList<>();
        for (Map.Entry<Object, RealmObject> row : Store.table(clazz).entrySet()) {
            if (matches(groups, row.getValue())) {
                rows.add(row);
            }
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private RealmResults<E> find(String sortField, Sort sort, int limit) {
        Store.LOCK.lock();
        try {
            List<Map.Entry<Object, RealmObject>> rows = rows();
            if (sortField != null) {
                // Nulls come first ascending, last descending.
                Comparator<Map.Entry<Object, RealmObject>> order = Comparator.comparing(
                        row -> Store.values(row.getValue(), sortField).get(0), Store::compare);
                rows.sort(sort == Sort.DESCENDING ? order.reversed() : order);
            }
            RealmResults<E> results = new RealmResults<>(clazz);
            for (Map.Entry<Object, RealmObject> row : rows.subList(0, Math.min(limit, rows.size()))) {
                results.add((E) Store.copy(row.getValue(), Store.READ));
                results.keys.add(row.getKey());
            }
            return results;
        } finally {
            Store.LOCK.unlock();
        }
    }
}
