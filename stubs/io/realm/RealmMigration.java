// In-memory stand-in for Realm: a step that upgrades a stored schema. The in-memory store starts
// empty at its configuration's version, so it never has an older schema to migrate.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
