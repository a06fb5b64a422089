package com.veltera.mangatoonreader.config;

import io.realm.RealmMigration;

/**
 * Base of the schema migration given to the Realm configuration; RealmHelper supplies the steps.
 */
public abstract class Migration implements RealmMigration {
}
