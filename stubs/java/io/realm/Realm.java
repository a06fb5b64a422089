// Stand-in for Realm's Java library (which can't run on a desktop JVM), written for this project.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle on the process's in-memory store. Objects go in and come out as copies; a write
 * transaction holds the store's one lock, so threads take turns.
 */
public class Realm {

    private static volatile RealmConfiguration defaultConfiguration;

    private boolean inTransaction;

    private Realm() {
    }

    private static Object application;

    /**
     * A new application instance starts with an empty store, as a new app process would.
     */
    public static void init(android.content.Context context) {
        Object app = context.getApplicationContext();
        if (app != application) {
            application = app;
            Store.clear();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * @throws IllegalStateException when no default configuration is set yet
     */
    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration first");
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        Store.LOCK.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
        Store.LOCK.unlock();
    }

    /**
     * Ends a transaction left open (without undoing its changes).
     */
    public void close() {
        if (inTransaction) {
            commitTransaction();
        }
    }

    /**
     * Stores a copy of the object, replacing the one with the same primary key, and stores its
     * linked objects that have a primary key in their own tables.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Store.requireTransaction();
        RealmObject stored = (RealmObject) Store.copy(object, Store.STORE);
        if (Store.primaryKey(object.getClass()) == null) {
            Store.table(object.getClass()).put(new Object(), stored);
        }
        return (E) Store.copy(stored, Store.READ);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        return (E) Store.copy(object, Store.DETACH);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        Store.requireTransaction();
        Store.table(clazz).clear();
    }
}
