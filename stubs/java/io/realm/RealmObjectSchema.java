// Stand-in for Realm's Java library (which can't run on a desktop JVM), written for this project.
package io.realm;

/**
 * One class of the store; fields come from the entity class itself, so addField changes nothing.
 */
public class RealmObjectSchema {

    RealmObjectSchema() {
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return this;
    }
}
