// Stand-in for Realm's Java library (which can't run on a desktop JVM), written for this project.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Copies of the objects a query found, remembering which stored rows they came from.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Class<E> clazz;
    final List<Object> keys = new ArrayList<>();

    RealmResults(Class<E> clazz) {
        this.clazz = clazz;
    }

    /**
     * Removes the found objects from the store; needs a write transaction.
     */
    public boolean deleteAllFromRealm() {
        Store.requireTransaction();
        Map<Object, RealmObject> table = Store.table(clazz);
        for (Object key : keys) {
            table.remove(key);
        }
        return !keys.isEmpty();
    }
}
