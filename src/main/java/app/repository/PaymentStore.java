/*
 * Reads stored payments by user, tab, id or recency, and links a payment to a stored tab. Results
 * are detached copies, so they stay usable after the Realm instance is closed. Each method opens
 * and closes its own Realm instance.
 */
package app.repository;

import com.peltevio.pojo.Payment;
import com.peltevio.pojo.Tab;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public class PaymentStore {

    public List<Payment> listByUser(int userId) {
        Realm realm = Realm.getDefaultInstance();
        // Newest first by createdAt.
        List<Payment> payments = realm.copyFromRealm(realm.where(Payment.class).equalTo("userId", userId).findAllSorted("createdAt", Sort.DESCENDING));
        realm.close();

        return payments;
    }

    public List<Payment> listByTab(int tabId) {
        Realm realm = Realm.getDefaultInstance();
        List<Payment> payments = realm.copyFromRealm(realm.where(Payment.class).equalTo("tabId", tabId).findAll());
        realm.close();
        return payments;
    }

    public Payment findById(int id) {
        Realm realm = Realm.getDefaultInstance();
        Payment payment = realm.where(Payment.class).equalTo("id", id).findFirst();
        payment = payment != null ? realm.copyFromRealm(payment) : null;
        realm.close();

        return payment;
    }

    public List<Payment> listByUserAndTab(int userId, int tabId) {
        Realm realm = Realm.getDefaultInstance();
        List<Payment> payments = realm.copyFromRealm(realm.where(Payment.class).equalTo("userId", userId).equalTo("tabId", tabId).findAll());
        realm.close();

        return payments;
    }

    public Payment attachTab(int paymentId, int tabId) {
        Realm realm = Realm.getDefaultInstance();
        // The transaction opens before the lookup and is committed even when no payment has
        // paymentId, so no transaction is left open for an unknown id.
        realm.beginTransaction();
        Payment payment = realm.where(Payment.class).equalTo("id", paymentId).findFirst();
        if(payment != null) {
            // If no tab has tabId, setTab receives null.
            payment.setTab(realm.where(Tab.class).equalTo("id", tabId).findFirst());
        }
        realm.commitTransaction();
        // The copy is taken after the commit, so it carries the new tab link.
        Payment updatedPayment = payment != null ? realm.copyFromRealm(payment) : null;
        realm.close();

        return updatedPayment;
    }

    public Payment findLatest() {
        Realm realm = Realm.getDefaultInstance();
        // Sorted ascending, so the newest payment is the last element; with three payments it is
        // the one at index 2.
        RealmResults<Payment> payments = realm.where(Payment.class).findAllSorted("createdAt", Sort.ASCENDING);

        Payment realmPayment = null;
        if(payments.size() > 0) {
            realmPayment = realm.copyFromRealm(payments.get(payments.size() - 1));
            realm.close();
        } else {
            realm.close();
        }

        return realmPayment;
    }
}
