/*
 * Keeps user tab notifications as a simple queue. saveNotification inserts or replaces one by id,
 * popNotification removes and returns one, and deleteById drops a specific one. popNotification
 * works on the caller's Realm instance and leaves it open; the other two methods open and close
 * their own. A pop on an empty store returns null and opens no transaction.
 */
package app.repository;

import com.peltevio.pojo.UserTabNotification;

import io.realm.Realm;

public class UserTabNotificationStore {

    // returns a detached copy of the first stored notification and deletes it
    public UserTabNotification popNotification(Realm realm) {
        UserTabNotification notification = realm.where(UserTabNotification.class).findFirst();
        UserTabNotification realmNotification = null;
        if(notification != null) {
            realm.beginTransaction();
            // The copy is made before deleteFromRealm, because a deleted object can no longer be
            // read.
            realmNotification = realm.copyFromRealm(notification);
            notification.deleteFromRealm();
            realm.commitTransaction();
        }

        return realmNotification;
    }

    public void deleteById(int id) {
        Realm realm = Realm.getDefaultInstance();
        UserTabNotification notification = realm.where(UserTabNotification.class).equalTo("id", id).findFirst();
        // An unknown id changes nothing and opens no transaction.
        if(notification != null) {
            realm.beginTransaction();
            notification.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

    public void saveNotification(int notificationType, int id, int userTabId) {
        Realm realm = Realm.getDefaultInstance();
        // The notification is built unmanaged outside the transaction and copied in inside it.
        final UserTabNotification notification = new UserTabNotification();
        notification.setNotificationType(notificationType);
        notification.setId(id);
        notification.setUserTabId(userTabId);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // copyToRealmOrUpdate replaces a stored notification with the same primary key
                // instead of adding a duplicate.
                realm.copyToRealmOrUpdate(notification);
            }
        });
        realm.close();
    }
}
