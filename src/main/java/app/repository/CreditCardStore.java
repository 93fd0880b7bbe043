/*
 * Reads and updates stored credit cards. Listing and lookups return detached copies. Validity
 * checks compare expiryYear and expiryMonth with today's date. markDefaultCard sets a default flag
 * on one valid card, and getDefaultCard and hasDefaultCard read that flag back, so they find
 * nothing until some card has been stored with it. Each method opens and closes its own Realm
 * instance.
 */
package app.repository;

import com.peltevio.pojo.CreditCard;

import io.realm.Realm;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CreditCardStore {

    public List<CreditCard> listAll() {
        Realm realm = Realm.getDefaultInstance();
        List<CreditCard> cards = realm.copyFromRealm(realm.where(CreditCard.class).findAll());
        realm.close();
        return cards;
    }

    public CreditCard findById(int cardId) {
        Realm realm = Realm.getDefaultInstance();
        CreditCard card = realm.where(CreditCard.class).equalTo("id", cardId).findFirst();
        // The copy is taken before close, because a managed object cannot be read once its Realm
        // instance is closed.
        card = card != null ? realm.copyFromRealm(card) : null;
        realm.close();

        return card;
    }

    /**
     * Calendar.MONTH is zero-based, so one is added to compare it with expiryMonth, where January
     * is 1: a card is valid to the end of its expiry month.
     */
    public long countValid() {
        // For example, in month 3 of year Y, a card expiring in month 3 of Y or in any month of
        // Y+1 counts as valid, while month 2 of Y does not.
        GregorianCalendar today = new GregorianCalendar();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;
        Realm realm = Realm.getDefaultInstance();
        // cards expiring in a later year, or later in the current year
        long count = realm.where(CreditCard.class)
                .greaterThan("expiryYear", year).or()
                .equalTo("expiryYear", year).greaterThanOrEqualTo("expiryMonth", month).count();
        realm.close();

        return count;
    }

    public boolean hasValidCards() {
        GregorianCalendar today = new GregorianCalendar();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;
        Realm realm = Realm.getDefaultInstance();
        // This is the same validity query as countValid, reduced to a yes-or-no answer.
        long count = realm.where(CreditCard.class)
                .greaterThan("expiryYear", year).or()
                .equalTo("expiryYear", year).greaterThanOrEqualTo("expiryMonth", month).count();
        realm.close();

        return (count > 0);
    }

    public void deleteCard(final CreditCard card) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The card is found again by id inside the transaction, because a card from this
                // store's finders is a detached copy that Realm cannot delete directly.
                realm.where(CreditCard.class).equalTo("id", card.getId()).findFirst().deleteFromRealm();
            }
        });
        realm.close();
    }

    public void markDefaultCard() {
        Realm realm = Realm.getDefaultInstance();
        GregorianCalendar today = new GregorianCalendar();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;
        // The same test as countValid with the conditions in another order: month and year in the
        // current year, or any later year. The first matching card becomes the default.
        final CreditCard card = realm.where(CreditCard.class).greaterThanOrEqualTo("expiryMonth", month).equalTo("expiryYear", year).or().greaterThan("expiryYear", year).findFirst();
        if(card != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The card was found outside the transaction but is changed inside it, because
                    // Realm permits writes only there. Other cards keep whatever defaultCard value
                    // they already have.
                    card.setDefaultCard(true);
                    realm.copyToRealmOrUpdate(card);
                }
            });
        }
        realm.close();
    }

    public CreditCard getDefaultCard() {
        Realm realm = Realm.getDefaultInstance();
        // If several cards carry the flag, the first in result order is returned.
        CreditCard defaultCard = realm.where(CreditCard.class).equalTo("defaultCard", true).findFirst();
        defaultCard = defaultCard != null ? realm.copyFromRealm(defaultCard) : null;
        realm.close();

        return defaultCard;
    }

    public boolean hasDefaultCard() {
        Realm realm = Realm.getDefaultInstance();
        CreditCard defaultCard = realm.where(CreditCard.class).equalTo("defaultCard", true).findFirst();
        // Only presence matters here, so no copy is made before closing.
        boolean hasDefault = defaultCard != null;
        realm.close();

        return hasDefault;
    }
}
