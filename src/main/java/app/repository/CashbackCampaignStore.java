/*
 * Queries the cashback campaigns of one venue by time window or by calendar day, and deleteAll
 * clears every stored campaign. Results are detached copies, so they outlive the closed Realm
 * instance. The current-time queries compare seconds since the epoch with startAt and endAt. Each
 * method opens and closes its own Realm instance, so callers pass no Realm in.
 */
package app.repository;

import com.peltevio.pojo.CashbackCampaign;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;

import io.realm.Realm;
import io.realm.Sort;

import java.util.List;

public class CashbackCampaignStore {

    public List<CashbackCampaign> listByVenue(int venueId) {
        Realm realm = Realm.getDefaultInstance();
        // The earliest-starting campaign comes first.
        List<CashbackCampaign> campaigns = realm.copyFromRealm(realm.where(CashbackCampaign.class).equalTo("venueId", venueId).findAllSorted("startAt", Sort.ASCENDING));
        realm.close();

        return campaigns;
    }

    public CashbackCampaign findCurrentByVenue(int venueId) {
        Realm realm = Realm.getDefaultInstance();
        // The current time in seconds, to match startAt and endAt; for example, 1,700,000,000,123
        // ms becomes 1,700,000,000 s.
        Long currentTimestamp = System.currentTimeMillis()/1000;
        // A campaign counts when it started strictly before now and ends at or after now. One
        // starting in this exact second is not matched, whereas findByVenueAndTime uses an
        // inclusive lower bound.
        CashbackCampaign campaign = realm.where(CashbackCampaign.class)
                .equalTo("venueId", venueId)
                .lessThan("startAt", currentTimestamp.longValue())
                .greaterThanOrEqualTo("endAt", currentTimestamp.longValue())
                .findFirst();
        CashbackCampaign realmCampaign = null;
        if(campaign != null) {
            realmCampaign = realm.copyFromRealm(campaign);
            realm.close();
        } else {
            realm.close();
        }

        return realmCampaign;
    }

    public CashbackCampaign findStartedByVenue(int venueId) {
        Realm realm = Realm.getDefaultInstance();
        Long currentTimestamp = System.currentTimeMillis()/1000;
        // Matches a campaign whose startAt is still later than now, so it has not begun yet.
        CashbackCampaign campaign = realm.where(CashbackCampaign.class)
                .equalTo("venueId", venueId)
                .greaterThan("startAt", currentTimestamp.longValue())
                .findFirst();
        CashbackCampaign realmCampaign = null;
        if(campaign != null) {
            realmCampaign = realm.copyFromRealm(campaign);
            realm.close();
        } else {
            realm.close();
        }

        return realmCampaign;
    }

    public CashbackCampaign findTodayByVenue(int venueId) {
        Realm realm = Realm.getDefaultInstance();

        CashbackCampaign cashbackCampaign = null;

        for(CashbackCampaign campaign: realm.where(CashbackCampaign.class).equalTo("venueId", venueId).findAll()) {
            // The window runs from local midnight today for one day, and Joda's Interval excludes
            // its end. A campaign starting at 23:59 today matches; one starting at midnight
            // tomorrow does not.
            Interval interval = new Interval(DateTime.now().withTimeAtStartOfDay(), Days.ONE);
            // startAt is stored in seconds
            DateTime dateTime = new DateTime(campaign.getStartAt()*1000);
            if(interval.contains(dateTime.toInstant())) {
                // Only the first campaign in result order whose start falls today is returned;
                // later matches are ignored.
                cashbackCampaign = realm.copyFromRealm(campaign);
                break;
            }
        }
        realm.close();
        return cashbackCampaign;
    }

    public CashbackCampaign findByVenueAndTime(int venueId, int time) {
        Realm realm = Realm.getDefaultInstance();
        // Both bounds are inclusive: with time 100, a campaign with startAt 100 and endAt 100
        // matches.
        CashbackCampaign campaign = realm.where(CashbackCampaign.class).equalTo("venueId", venueId).lessThanOrEqualTo("startAt", time).greaterThanOrEqualTo("endAt", time).findFirst();
        CashbackCampaign realmCampaign = null;
        if(campaign != null) {
            realmCampaign = realm.copyFromRealm(campaign);
            realm.close();
        } else {
            realm.close();
        }

        return realmCampaign;
    }

    public void deleteAll() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // This runs inside the transaction because Realm allows deletes only within a
                // write transaction.
                realm.where(CashbackCampaign.class).findAll().deleteAllFromRealm();
            }
        });
        realm.close();
    }
}
