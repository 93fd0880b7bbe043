/*
 * Reads every stored user balance transaction, newest first by createdAt. The results are detached
 * copies, so the list stays usable after the Realm instance is closed.
 */
package app.repository;

import com.peltevio.pojo.UserBalanceTransaction;

import io.realm.Realm;
import io.realm.Sort;

import java.util.List;

public class BalanceTransactionStore {

    public List<UserBalanceTransaction> listRecentTransactions() {
        Realm realm = Realm.getDefaultInstance();
        List<UserBalanceTransaction> userBalanceTransactions = realm.copyFromRealm(realm.where(UserBalanceTransaction.class).findAllSorted("createdAt", Sort.DESCENDING));
        realm.close();

        return userBalanceTransactions;
    }

}
