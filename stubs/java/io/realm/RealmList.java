// Stand-in for Realm's Java library (which can't run on a desktop JVM), written for this project.
package io.realm;

import java.util.ArrayList;

/**
 * List field of an entity; its elements are stored with the object that holds it.
 */
public class RealmList<E> extends ArrayList<E> {
}
