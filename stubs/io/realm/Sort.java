// In-memory stand-in for Realm: the order findAllSorted sorts in.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
