// In-memory stand-in for Realm: the superclass of the stored models. It holds no fields, since
// Gson reads superclass fields too.
package io.realm;

public abstract class RealmObject {

    /**
     * False once the object has been deleted from the store; an object never stored is valid.
     */
    public final boolean isValid() {
        synchronized (Realm.TABLES) {
            return !Realm.isDeleted(this);
        }
    }

    public final void deleteFromRealm() {
        Realm.checkWriteThread();
        synchronized (Realm.TABLES) {
            // An object that was never stored fails here with IllegalStateException, whereas Realm
            // throws IllegalArgumentException for an unmanaged object.
            Realm.delete(this);
        }
    }
}
