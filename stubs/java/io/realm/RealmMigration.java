// Stand-in for Realm's Java library (which can't run on a desktop JVM), written for this project.
package io.realm;

/**
 * Schema upgrade step of a configuration. The in-memory store starts empty, so it never runs.
 */
public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
