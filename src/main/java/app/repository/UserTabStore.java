/*
 * Reads and prunes stored user tabs, often combined with their tabs and with the current user from
 * UserStore. Methods taking a Realm parameter work on the caller's instance and return managed
 * objects; the rest open and close their own instance and return detached copies. queryByTab,
 * listByTab and countByTab accept user tab statuses 1, 2 or 6. The findFirst methods pair a user
 * tab status with a tab in status 1, 2 or 7.
 */
package app.repository;

import com.peltevio.pojo.Tab;
import com.peltevio.pojo.User;
import com.peltevio.pojo.UserTab;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class UserTabStore {

    public UserTab findOrCreateUserTab(Realm realm, int userTabId, int tabId) {
        // Both id and tabId must match. Otherwise a new unmanaged UserTab is returned, which is
        // not stored here; the caller has to copy it into Realm.
        UserTab userTab = realm.where(UserTab.class).equalTo("id", userTabId).equalTo("tabId", tabId).findFirst();
        if(userTab == null) {
            userTab = new UserTab();
        }
        return userTab;
    }

    public void deleteUserTabsExcept(int tabId, ArrayList<Integer> userTabIds) {
        Realm realm = Realm.getDefaultInstance();

        // Only user tabs that pass the queryByTab status filter are candidates. User tabs of this
        // tab in other statuses are kept even when absent from userTabIds; each deletion gets its
        // own transaction.
        for(UserTab userTab : queryByTab(realm, tabId)) {
            if(!userTabIds.contains(userTab.getId())) {
                realm.beginTransaction();
                userTab.deleteFromRealm();
                realm.commitTransaction();
            }
        }
        realm.close();
    }

    public RealmResults<UserTab> queryByTab(Realm realm, int tabId) {
        return realm.where(UserTab.class).equalTo("tabId", tabId)
                .beginGroup()
                .equalTo("status", 1).or()
                .equalTo("status", 2).or()
                .equalTo("status", 6)
                .endGroup().findAll();
    }

    /**
     * Uses the same filter as queryByTab, copied and closed here; countByTab counts the same set.
     */
    public List<UserTab> listByTab(int tabId) {
        Realm realm = Realm.getDefaultInstance();
        List<UserTab> userTabs = realm.copyFromRealm(realm.where(UserTab.class).equalTo("tabId", tabId)
                .beginGroup()
                .equalTo("status", 1).or()
                .equalTo("status", 2).or()
                .equalTo("status", 6)
                .endGroup().findAll());
        realm.close();

        return userTabs;
    }

    public int countByTab(int tabId) {
        Realm realm = Realm.getDefaultInstance();
        // count() returns a long, which is narrowed to int.
        int count = (int) realm.where(UserTab.class).equalTo("tabId", tabId)
                .beginGroup()
                .equalTo("status", 1).or()
                .equalTo("status", 2).or()
                .equalTo("status", 6)
                .endGroup().count();
        realm.close();
        return count;
    }

    public UserTab findByTabAndUser(int tabId, int userId) {
        Realm realm = Realm.getDefaultInstance();
        UserTab userTab = realm.where(UserTab.class).equalTo("tabId", tabId).equalTo("userId", userId).findFirst();
        UserTab realmUserTab = null;
        if(userTab != null) {
            realmUserTab = realm.copyFromRealm(userTab);
            realm.close();
        } else {
            realm.close();
        }

        return realmUserTab;
    }

    public UserTab findById(int id) {
        Realm realm = Realm.getDefaultInstance();
        UserTab userTab = realm.where(UserTab.class).equalTo("id", id).findFirst();
        userTab = userTab != null ? realm.copyFromRealm(userTab) : null;
        realm.close();

        return userTab;
    }

    public UserTab findFirstActiveUserTab() {
        Realm realm = Realm.getDefaultInstance();
        // The current user comes from UserStore, which opens its own instance; reference counting
        // keeps realm open here.
        User user = new UserStore().findCurrentUser();

        // Walks the current user's user tabs in status 4 and returns a copy of the first whose
        // tab, found by id, is in status 1, 2 or 7. Returns null when none qualifies.
        for(UserTab userTab: realm.where(UserTab.class).equalTo("userId", user.getId()).equalTo("status", 4).findAll()) {
            if((userTab != null) && (realm.where(Tab.class).equalTo("id", userTab.getTabId())
                    .beginGroup().equalTo("status", 2).or()
                    .equalTo("status", 1).or()
                    .equalTo("status", 7)
                    .endGroup().findFirst() != null)) {
                userTab = realm.copyFromRealm(userTab);
                realm.close();
                return userTab;
            }
        }

        realm.close();
        return null;
    }

    public UserTab findFirstPendingUserTab() {
        Realm realm = Realm.getDefaultInstance();
        User user = new UserStore().findCurrentUser();

        // Works like findFirstActiveUserTab, but for user tabs in status 1.
        for(UserTab userTab: realm.where(UserTab.class).equalTo("userId", user.getId()).equalTo("status", 1).findAll()) {
            if(realm.where(Tab.class).equalTo("id", userTab.getTabId())
                    .beginGroup().equalTo("status", 2).or()
                    .equalTo("status", 1).or()
                    .equalTo("status", 7)
                    .endGroup().findFirst() != null) {
                userTab = realm.copyFromRealm(userTab);
                realm.close();
                return userTab;
            }
        }

        realm.close();
        return null;
    }

    public UserTab findFirstOwnedTab() {
        Realm realm = Realm.getDefaultInstance();
        User user = new UserStore().findCurrentUser();

        for(UserTab userTab: realm.where(UserTab.class)
                .equalTo("userId", user.getId())
                .equalTo("status", 4).findAll()) {
            // Also requires the tab's ownerId to equal the current user's id, so only tabs the
            // current user owns qualify.
            if(realm.where(Tab.class).equalTo("id", userTab.getTabId()).equalTo("ownerId", user.getId())
                    .beginGroup().equalTo("status", 2).or()
                    .equalTo("status", 1).or()
                    .equalTo("status", 7)
                    .endGroup().findFirst() != null) {
                userTab = realm.copyFromRealm(userTab);
                realm.close();
                return userTab;
            }
        }

        realm.close();
        return null;
    }

    public void deleteByTab(int tabId) {
        Realm realm = Realm.getDefaultInstance();
        User user = new UserStore().findCurrentUser();
        // Removes only the current user's first user tab on this tab; when there is none, the
        // transaction does nothing.
        final UserTab userTab = realm.where(UserTab.class).equalTo("tabId", tabId).equalTo("userId", user.getId()).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if(userTab != null) {
                    userTab.deleteFromRealm();
                }
            }
        });
        realm.close();
    }

    public void deleteAll() {
        Realm realm = Realm.getDefaultInstance();
        // The live results are captured before the transaction and deleted inside it, where Realm
        // permits deletes.
        final RealmResults userTabs = realm.where(UserTab.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                userTabs.deleteAllFromRealm();
            }
        });
        realm.close();
    }
}
