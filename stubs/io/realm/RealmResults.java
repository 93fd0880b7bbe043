// In-memory stand-in for Realm: the objects a query found, as they stood when it ran.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /**
     * Deletes the found objects that are still stored; the results are empty afterwards.
     */
    public boolean deleteAllFromRealm() {
        Realm.checkWriteThread();
        boolean deleted = false;
        synchronized (Realm.TABLES) {
            for (E object : objects) {
                if (Realm.isStored(object)) {
                    Realm.delete(object);
                    deleted = true;
                }
            }
        }
        objects.clear();
        return deleted;
    }
}
