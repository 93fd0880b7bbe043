/*
 * Maintains the stored items of one tab. deleteItemsExcept removes the tab's stored items whose
 * ids are absent from a given list, and listByTab returns detached copies of the items that
 * remain. Each method opens and closes its own Realm instance.
 */
package app.repository;

import com.peltevio.pojo.TabItem;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class TabItemStore {

    public void deleteItemsExcept(int tabId, ArrayList<Integer> ids) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<TabItem> tabs = realm.where(TabItem.class).equalTo("tabId", tabId).findAll();
        for(TabItem tabItem : tabs) {
            // Items no longer valid in Realm are skipped. Each deletion runs in its own
            // transaction, and an empty ids list removes every item of the tab.
            if(tabItem.isValid()) {
                if(!ids.contains(tabItem.getId())) {
                    realm.beginTransaction();
                    tabItem.deleteFromRealm();
                    realm.commitTransaction();
                }
            }
        }
        realm.close();
    }

    public List<TabItem> listByTab(int tabId) {
        Realm realm = Realm.getDefaultInstance();
        List<TabItem> tabItems = realm.copyFromRealm(realm.where(TabItem.class).equalTo("tabId", tabId).findAll());
        realm.close();

        return tabItems;
    }
}
