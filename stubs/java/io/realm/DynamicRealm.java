// Stand-in for Realm's Java library (which can't run on a desktop JVM), written for this project.
package io.realm;

/**
 * The store as a migration sees it.
 */
public class DynamicRealm {

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return new RealmSchema();
    }
}
