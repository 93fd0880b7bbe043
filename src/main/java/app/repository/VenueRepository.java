/*
 * Reads Venue records from the default Realm and hands back copies that stay usable after the
 * Realm instance is closed. findAll is the base for the in-memory filters: findNearby,
 * searchByName and filter each walk its distance-sorted list and keep the matches, so their
 * results keep that order. filter also asks a CashbackCampaignStore about each venue when cashback
 * is requested. countVenues and loadAll only pass through.
 */
package app.repository;

import com.peltevio.pojo.Venue;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Reads the stored venues. Every list is a detached copy, nearest first when distances are known.
 */
public class VenueRepository {

    /**
     * Returns a detached copy, or null when no venue has this id.
     */
    public Venue findById(int venueId) {
        // Each method opens its own instance and closes it before returning. copyFromRealm is what
        // lets the returned objects outlive that close.
        Realm realm = Realm.getDefaultInstance();
        Venue venue = realm.where(Venue.class).equalTo("id", venueId).findFirst();
        Venue realmVenue = null;
        if (venue != null) {
            realmVenue = realm.copyFromRealm(venue);
        }
        realm.close();

        return realmVenue;
    }

    public List<Venue> findAll() {
        Realm realm = Realm.getDefaultInstance();
        List<Venue> venues = realm.copyFromRealm(realm.where(Venue.class).findAllSorted("distance", Sort.ASCENDING));
        realm.close();

        return venues;
    }

    public List<Venue> loadAll() {
        return findAll();
    }

    /**
     * Active venues only; those coming soon are left off the map.
     */
    public List<Venue> findAllVisible() {
        Realm realm = Realm.getDefaultInstance();
        List<Venue> venues = realm.copyFromRealm(realm.where(Venue.class).equalTo("status", Venue.STATUS_ACTIVE)
                .findAllSorted("distance", Sort.ASCENDING));
        realm.close();

        return venues;
    }

    /**
     * Venues no further than radius metres. A venue whose distance is unknown is not nearby.
     */
    public List<Venue> findNearby(int radius) {
        List<Venue> venues = new ArrayList<>();
        for (Venue venue : findAll()) {
            // Checking for null first means isTooFar is only asked about a known distance.
            if (venue.getDistance() != null && !venue.isTooFar(radius)) {
                venues.add(venue);
            }
        }
        return venues;
    }

    public boolean hasVenuesNearby(int radius) {
        // Builds the full nearby list only to test whether it is empty.
        return !findNearby(radius).isEmpty();
    }

    /**
     * Case-insensitive match anywhere in the name.
     */
    public List<Venue> searchByName(String query) {
        List<Venue> venues = new ArrayList<>();
        for (Venue venue : findAll()) {
            // Both sides are lower-cased with the default locale. query must not be null, since
            // toLowerCase is called on it for every named venue.
            if (venue.getName() != null && venue.getName().toLowerCase().contains(query.toLowerCase())) {
                venues.add(venue);
            }
        }
        return venues;
    }

    public Object countVenues(boolean countOnly, HashSet<String> categories, HashSet<String> areas, boolean cashback) {
        return filter(countOnly, categories, areas, cashback);
    }

    /**
     * A venue passes when it carries any of the chosen category slugs, any of the chosen area
     * slugs and, with cashback, has a cashback campaign. An empty or null set does not filter.
     * With countOnly the number of venues is returned, otherwise the list.
     */
    public Object filter(boolean countOnly, HashSet<String> categories, HashSet<String> areas, boolean cashback) {
        List<Venue> venues = new ArrayList<>();
        // One store serves the whole loop. It is consulted only when cashback is true, because the
        // !cashback test short-circuits the rest.
        CashbackCampaignStore campaigns = new CashbackCampaignStore();
        for (Venue venue : findAll()) {
            if (hasAnyTag(venue.getCategoryTagList(), categories)
                    && hasAnyTag(venue.getLocationTagList(), areas)
                    && (!cashback || !campaigns.listByVenue(venue.getId()).isEmpty())) {
                venues.add(venue);
            }
        }
        // The count is boxed as an Integer, so callers cast the Object to Integer or to
        // List<Venue> according to countOnly.
        return countOnly ? (Object) venues.size() : venues;
    }

    private boolean hasAnyTag(String tagList, HashSet<String> slugs) {
        if (slugs == null || slugs.isEmpty()) {
            return true;
        }
        if (tagList == null) {
            return false;
        }
        for (String slug : slugs) {
            // Matching is containment on the whole tag list string, so a slug that is part of a
            // longer tag also matches; for example, "bar" is found in a list holding "bars".
            if (tagList.contains(slug)) {
                return true;
            }
        }
        return false;
    }
}
