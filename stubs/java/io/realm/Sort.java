// Stand-in for Realm's Java library (which can't run on a desktop JVM), written for this project.
package io.realm;

/**
 * Order of {@link RealmQuery#findAllSorted(String, Sort)}.
 */
public enum Sort {
    ASCENDING, DESCENDING
}
