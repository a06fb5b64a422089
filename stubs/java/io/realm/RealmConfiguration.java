// Stand-in for Realm's Java library (which can't run on a desktop JVM), written for this project.
package io.realm;

/**
 * Configuration of the default store. The store lives in memory and starts empty, so the schema
 * version and migration are accepted but never used.
 */
public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
