/*
 * Upgrades a stored Realm schema step by step up to version 7, the schema version RealmMigrator
 * sets on the encrypted configuration. Each block handles one version and increments oldVersion,
 * so the following blocks run too; for example, starting from 4 runs blocks 4, 5 and 6. Version 0
 * matches no block.
 */
package com.peltevio.util;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class TabRealmMigration implements RealmMigration {
    // Upgrades the schema one version at a time from the stored version
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        if (oldVersion == 1) {
            schema.get("UserTab")
                    .addField("tabOwnersName", String.class)
                    .addRealmObjectField("venue", schema.get("Venue"));
            oldVersion++;
        }
        if (oldVersion == 2) {
            schema.get("User")
                    .addField("dialCode", String.class);
            oldVersion++;
        }
        if (oldVersion == 3) {
            schema.get("Venue")
                    .addField("logoImageUrl", String.class);
            oldVersion++;
        }
        if (oldVersion == 4) {
            schema.get("Tab")
                    .setNullable("reviewed", true);
            schema.get("CreditCard")
                    .addField("defaultCard", boolean.class);
            oldVersion++;
        }
        if (oldVersion == 5) {
            schema.create("Auth")
                    .addField("token", String.class);
            oldVersion++;
        }
        if (oldVersion == 6) {
            schema.create("Booking")
                    .addField("id", Integer.class, FieldAttribute.PRIMARY_KEY)
                    .addField("tableSize", Integer.class)
                    .addField("dateTime", Long.class)
                    .addField("confirmed", boolean.class)
                    .addRealmObjectField("venue", schema.get("Venue"));
            oldVersion++;
        }
    }

    @Override
    public boolean equals(Object o) {
        // All instances compare equal and share a fixed hash, so two RealmConfiguration objects
        // each built with a new TabRealmMigration count as equal.
        return o instanceof TabRealmMigration;
    }

    @Override
    public int hashCode() {
        return 243;
    }
}
