// Stand-in for Realm's Java library (which can't run on a desktop JVM), written for this project.
package io.realm;

/**
 * The classes of the store. Tables follow the entity classes, so there is nothing to change.
 */
public class RealmSchema {

    RealmSchema() {
    }

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema();
    }
}
