// Stand-in for Realm's Java library (which can't run on a desktop JVM), written for this project.
package io.realm;

/**
 * Base class of the stored entities.
 */
public abstract class RealmObject {
}
