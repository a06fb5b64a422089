package com.veltera.mangatoonreader.model;

import android.content.Context;

import com.veltera.mangatoonreader.helper.RealmHelper;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.List;

/**
 * Model base for insert, get, update and delete data using Realm.
 *
 * @param <T> the type paramenter
 */
public abstract class BaseModel<T extends RealmObject> {

    /**
     * The Class of type T.
     */
    private Class<T> clazz;

    /**
     * The context use for initialize Realm engine, in case System not initialize Realm before use.
     */
    private Context context;

    /**
     * Constructor with two parameter. Using in Subclasses use for init values.
     *
     * @param clazz   the class
     * @param context the context
     */
    protected BaseModel(Class<T> clazz, Context context) {
        this.clazz = clazz;
        this.context = context;
    }

    /**
     * This is a function used to get all entity of the type parameter that stored in Realm.
     *
     * @return the function return a detached list of entity type T
     */
    public List<T> getAll() {
        Realm realm = getRealm();

        // Get all entity type T
        RealmResults<T> entities = realm.where(clazz).findAll();

        // copyFromRealm detaches the results so the returned list stays usable after the Realm is
        // closed.
        List<T> detachedEntities = realm.copyFromRealm(entities);
        realm.close();

        return detachedEntities;
    }

    /**
     * Save or update entity to database.
     *
     * @param entity the entity type T
     */
    public void save(final T entity) {
        // Get Realm instance
        Realm realm = getRealm();

        // copyToRealmOrUpdate needs an open write transaction; it inserts the entity or replaces
        // the stored one with the same primary key.
        realm.beginTransaction();

        // Copy entity to Realm then commit transaction.
        realm.copyToRealmOrUpdate(entity);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Function used to delete an entity to database by field id value.
     *
     * @param id the id
     */
    public void delete(String id) {
        // Get realm instance
        Realm realm = this.getRealm();

        // Start transaction
        realm.beginTransaction();

        // Find and delete the items with the given id in database
        RealmResults<T> deleteEntities = realm.where(clazz)
                .equalTo("id", id)
                .findAll();
        // An empty match is skipped, but the transaction is still committed.
        if (deleteEntities != null && deleteEntities.size() > 0) {
            deleteEntities.deleteAllFromRealm();
        }

        // Commit transaction and close realm.
        realm.commitTransaction();
        realm.close();
    }

    public void deleteAll(){
        // Get realm instance
        Realm realm = this.getRealm();

        // Start transaction
        realm.beginTransaction();
        // Removes every stored object of type T in one transaction.
        realm.delete(clazz);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Function used to get an entity type T from database by it field value.
     *
     * @param id the id
     * @return the entity
     */
    public T findOne(Integer id) {
        Realm realm = getRealm();

        final T entity = realm.where(clazz).equalTo("id", id).findFirst();
        // findFirst gives null when nothing matches, so callers get either null or a detached
        // copy.
        final T result = (entity == null) ? null : realm.copyFromRealm(entity);

        realm.close();

        return result;
    }

    public boolean exists(String id){
        Realm realm = getRealm();
        // Only existence is tested, so the managed object is not copied before the Realm closes.
        Object object = realm.where(clazz).equalTo("id", id).findFirst();

        realm.close();

        return object != null;
    }

    /**
     * Count total entities.
     *
     * @return the long
     */
    public long count() {
        long count;
        Realm realm = getRealm();
        count = realm.where(clazz).count();
        realm.close();
        return count;
    }

    /**
     * Each call returns a Realm reference that the caller must close; every method here closes it
     * before returning.
     */
    public Realm getRealm(){
        Realm realm;
        try {
            // getDefaultInstance throws IllegalStateException when no default configuration is set
            // yet; Realm is then initialised with the stored context and the lookup retried once,
            // and a second failure propagates.
            realm = Realm.getDefaultInstance();
        } catch (IllegalStateException e) {
            RealmHelper.initRealm(context);
            realm = Realm.getDefaultInstance();
        }

        return realm;
    }

}
