// Stand-in for Realm's Java library (which can't run on a desktop JVM), written for this project.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmError;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The process's one in-memory store: a table per class of stored copies, keyed by primary key
 * (or by a fresh key for a class without one). Tables are read and written only under LOCK, which
 * a write transaction holds until it ends.
 */
final class Store {

    static final ReentrantLock LOCK = new ReentrantLock();

    /** Copy modes: into the tables, out of them (links read from their own tables), or detached. */
    static final int STORE = 0, READ = 1, DETACH = 2;

    private static final Map<Class<?>, Map<Object, RealmObject>> TABLES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private Store() {
    }

    static void clear() {
        LOCK.lock();
        try {
            TABLES.clear();
        } finally {
            LOCK.unlock();
        }
    }

    static Map<Object, RealmObject> table(Class<?> clazz) {
        return TABLES.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    static void requireTransaction() {
        if (!LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing the store needs a write transaction");
        }
    }

    /** Stored fields: all non-static fields without @Ignore, superclasses' included. */
    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Ignore.class)) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' not found in " + clazz.getSimpleName());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    /** Checks that a dotted field path exists, following links and list elements. */
    static void check(Class<?> clazz, String path) {
        for (String name : path.split("\\.")) {
            Field f = field(clazz, name);
            clazz = RealmList.class.isAssignableFrom(f.getType())
                    ? (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]
                    : f.getType();
        }
    }

    /** The stored version of an object with a primary key (null once deleted); others as given. */
    static RealmObject stored(RealmObject object) {
        Field pk = primaryKey(object.getClass());
        return pk == null ? object : table(object.getClass()).get(get(pk, object));
    }

    /** The values at a dotted field path; a list along the path gives one value per element. */
    static List<Object> values(RealmObject object, String path) {
        List<Object> values = Collections.singletonList(object);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object value : values) {
                value = value instanceof RealmObject ? stored((RealmObject) value) : value;
                if (value != null) {
                    Object v = get(field(value.getClass(), name), value);
                    if (v instanceof RealmList) {
                        next.addAll((RealmList<?>) v);
                    } else {
                        next.add(v);
                    }
                }
            }
            values = next;
        }
        return values;
    }

    /** Orders nulls first and numbers by value, whatever their boxed type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            return x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float
                    ? Double.compare(x.doubleValue(), y.doubleValue()) : Long.compare(x.longValue(), y.longValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : Objects.equals(a, b);
    }

    /**
     * Deep copy of a value. Linked objects with a primary key are put in their own tables (STORE)
     * or read from them (READ, where a deleted one reads as null and leaves its list).
     */
    static Object copy(Object value, int mode) {
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object e : (RealmList<?>) value) {
                Object c = copy(e, mode);
                if (c != null || e == null) {
                    list.add(c);
                }
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (!(value instanceof RealmObject)) {
            return value;
        }
        RealmObject object = mode == READ ? stored((RealmObject) value) : (RealmObject) value;
        if (object == null) {
            return null;
        }
        RealmObject c = newInstance(object.getClass());
        for (Field f : fields(object.getClass())) {
            set(f, c, copy(get(f, object), mode));
        }
        Field pk = primaryKey(c.getClass());
        if (mode == STORE && pk != null) {
            table(c.getClass()).put(get(pk, c), c);
        }
        return c;
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmError("Cannot create " + clazz.getName(), e);
        }
    }

    private static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmError("Cannot read " + f, e);
        }
    }

    private static void set(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmError("Cannot write " + f, e);
        }
    }
}
