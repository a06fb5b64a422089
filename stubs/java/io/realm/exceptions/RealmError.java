// Stand-in for Realm's Java library (which can't run on a desktop JVM), written for this project.
package io.realm.exceptions;

/**
 * Thrown when the store cannot copy an object (no no-arg constructor, inaccessible field).
 */
public class RealmError extends Error {

    public RealmError(String message, Throwable cause) {
        super(message, cause);
    }
}
