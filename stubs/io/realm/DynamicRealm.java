// In-memory stand-in for Realm: the schema-level view of a Realm that a migration receives.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
