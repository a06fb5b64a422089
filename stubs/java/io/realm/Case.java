// Stand-in for Realm's Java library (which can't run on a desktop JVM), written for this project.
package io.realm;

/**
 * Letter case handling of {@link RealmQuery#contains(String, String, Case)}.
 */
public enum Case {
    INSENSITIVE
}
