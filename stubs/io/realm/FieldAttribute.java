// In-memory stand-in for Realm: an attribute a migration gives a new field.
package io.realm;

public enum FieldAttribute {
    /**
     * Only PRIMARY_KEY exists here; Realm's own enum also has INDEXED and REQUIRED.
     */
    PRIMARY_KEY
}
