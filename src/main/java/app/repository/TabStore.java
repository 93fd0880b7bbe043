/*
 * Looks up and prunes stored tabs. findOrCreate and the methods whose names start with query take
 * the caller's Realm and return live managed objects, so the caller keeps that instance open while
 * using them. The other methods open and close their own instance and return detached copies.
 * findFirstWithUserTab and findCurrentUserTab share firstWithCurrentUserTab, which closes the
 * instance they opened.
 */
package app.repository;

import com.peltevio.pojo.Tab;
import com.peltevio.pojo.UserTab;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class TabStore {

    /**
     * When the tab is missing, this must run inside a write transaction on realm, because
     * createObject writes. tabId is passed as the primary key value.
     */
    public Tab findOrCreate(Realm realm, int tabId) {
        Tab tab = realm.where(Tab.class).equalTo("id", tabId).findFirst();
        if(tab == null) {
            tab = realm.createObject(Tab.class, tabId);
        }
        return tab;
    }

    public void deleteTabsExcept(ArrayList<Integer> ids, int venueId) {
        Realm realm = Realm.getDefaultInstance();
        // Tabs at the venue whose id is not in ids are deleted, each in its own transaction; an
        // empty ids list deletes every tab at the venue.
        for(Tab tab : queryByVenue(realm, venueId)) {
            if(!ids.contains(tab.getId())) {
                realm.beginTransaction();
                tab.deleteFromRealm();
                realm.commitTransaction();
            }
        }
        realm.close();
    }

    public RealmResults<Tab> queryByVenue(Realm realm, int venueId) {
        return realm.where(Tab.class).equalTo("venueId", venueId).findAll();
    }

    public Tab findById(int id) {
        Realm realm = Realm.getDefaultInstance();
        Tab tab = realm.where(Tab.class).equalTo("id", id).findFirst();
        Tab realmTab = null;
        if(tab != null) {
            realmTab = realm.copyFromRealm(tab);
            realm.close();
        } else {
            realm.close();
        }
        return realmTab;
    }

    /**
     * Returns a copy of the first open tab at the venue where the current user has a user tab in
     * status 2 or 6, or null. Other people's tabs at the venue are stored too.
     */
    public Tab findFirstWithUserTab(int venueId) {
        Realm realm = Realm.getDefaultInstance();
        return firstWithCurrentUserTab(realm, queryOpenByVenue(realm, venueId));
    }

    /**
     * The first of openTabs where the current user has a user tab in status 2 or 6, copied, or
     * null. Closes realm on either path.
     */
    private Tab firstWithCurrentUserTab(Realm realm, RealmResults<Tab> openTabs) {
        for(Tab tab: openTabs) {
            // The current user is looked up again for each tab through UserStore, which opens and
            // closes its own instance. Default instances are reference counted, so realm stays
            // open here.
            if(realm.where(UserTab.class).equalTo("tabId", tab.getId())
                    .equalTo("userId", new UserStore().findCurrentUser().getId())
                    .beginGroup().equalTo("status", 2).or()
                    .equalTo("status", 6)
                    .endGroup().findFirst() != null) {

                // The copy is made before close, since tab is a managed object of realm.
                tab = realm.copyFromRealm(tab);
                realm.close();
                return tab;
            }
        }

        realm.close();

        return null;
    }

    public RealmResults<Tab> queryOpenByVenue(Realm realm, int venueId) {
        // The group keeps the venue filter applied to all three statuses: the venueId matches and
        // the status is 1, 2 or 7.
        return realm.where(Tab.class).equalTo("venueId", venueId)
                .beginGroup().equalTo("status", 1).or()
                .equalTo("status", 2).or()
                .equalTo("status", 7)
                .endGroup().findAll();
    }

    /**
     * Uses the same filter as queryOpenByVenue, but returns detached copies and closes its own
     * instance.
     */
    public List<Tab> listOpenByVenue(int venueId) {
        Realm realm = Realm.getDefaultInstance();
        List<Tab> tabs = realm.copyFromRealm(realm.where(Tab.class).equalTo("venueId", venueId)
                .beginGroup().equalTo("status", 1).or()
                .equalTo("status", 2).or()
                .equalTo("status", 7)
                .endGroup().findAll());
        realm.close();
        return tabs;
    }

    public Tab findCurrentUserTab() {
        Realm realm = Realm.getDefaultInstance();
        return firstWithCurrentUserTab(realm, queryOpenTabs(realm));
    }

    public RealmResults<Tab> queryOpenTabs(Realm realm) {
        // There is no venue filter, so this returns tabs in status 1, 2 or 7 at every venue.
        return realm.where(Tab.class)
                .equalTo("status", 1).or()
                .equalTo("status", 2).or()
                .equalTo("status", 7)
                .findAll();
    }

    public void markReviewed(int tabId) {
        Realm realm = Realm.getDefaultInstance();
        // The tab is fetched outside the transaction and changed inside it; an unknown tabId
        // leaves the transaction empty.
        final Tab tab = realm.where(Tab.class).equalTo("id", tabId).findFirst();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if(tab != null) {
                    tab.setReviewed(true);
                    realm.copyToRealmOrUpdate(tab);
                }
            }
        });
        realm.close();
    }

}
