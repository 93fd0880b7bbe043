// In-memory stand-in for Realm: the list type of a model's to-many link.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
