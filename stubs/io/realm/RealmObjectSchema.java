// In-memory stand-in for Realm: one model class's fields and which may hold null, as a migration
// sees them.
package io.realm;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {

    private final String className;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Set<String> nullable = new HashSet<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        checkNew(fieldName);
        fields.put(fieldName, fieldType);
        // The attributes are ignored, so a boxed field stays nullable even with
        // FieldAttribute.REQUIRED, which Realm makes not nullable.
        if (!fieldType.isPrimitive()) {
            nullable.add(fieldName);
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        checkNew(fieldName);
        fields.put(fieldName, objectSchema);
        nullable.add(fieldName);
        return this;
    }

    public RealmObjectSchema setNullable(String fieldName, boolean isNullable) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + className + ".");
        }
        if (isNullable) {
            nullable.add(fieldName);
        } else {
            nullable.remove(fieldName);
        }
        return this;
    }

    private void checkNew(String fieldName) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in " + className + ": " + fieldName);
        }
    }
}
