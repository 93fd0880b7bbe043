/*
 * Reads and updates stored users, centred on the user flagged isMe as the current user. Finders
 * return detached copies. queryCurrentUser and findOrCreateUser use the caller's instance and
 * return a managed object; for an absent id, findOrCreateUser returns a new unmanaged User
 * instead. The update methods fetch the current user, change fields inside a write transaction and
 * then close the instance. updateLocation and acceptTerms first check UserApi.isLoggedIn and do
 * nothing otherwise.
 */
package app.repository;

import app.api.UserApi;

import android.content.Context;
import android.location.Location;

import com.peltevio.pojo.User;
import com.peltevio.util.AppHelper;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStore {

    public User findOrCreateUser(Realm realm, int userId) {
        User user = realm.where(User.class).equalTo("id", userId).findFirst();
        if(user == null) {
            // The new User is not added to Realm here, so it stays unmanaged until the caller
            // copies it in.
            user = new User();
        }
        return user;
    }

    /**
     * Returns a detached copy of the stored user, or null when no user has that id.
     */
    public User findById(int userId) {
        Realm realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).equalTo("id", userId).findFirst();
        User realmUser = user != null ? realm.copyFromRealm(user) : null;
        realm.close();

        return realmUser;
    }

    public User findCurrentUser() {
        Realm realm = Realm.getDefaultInstance();
        // If several users carry isMe, the first in result order is taken.
        User user = realm.where(User.class).equalTo("isMe", true).findFirst();
        User realmUser = null;
        if(user != null) {
            realmUser = realm.copyFromRealm(user);
            realm.close();
        } else {
            realm.close();
        }

        return realmUser;
    }

    public User queryCurrentUser(Realm realm) {
        User user = realm.where(User.class).equalTo("isMe", true).findFirst();
        return user;
    }

    public void updateLocation(Context context, final Location location) {
        UserApi userApi = new UserApi(context);
        if(userApi.isLoggedIn()) {
            Realm realm = Realm.getDefaultInstance();
            // The managed user is fetched before the transaction and modified inside it, where
            // Realm permits writes.
            final User user = queryCurrentUser(realm);
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // A missing location or current user makes the transaction a no-op.
                    if(location != null && user != null) {
                        user.setLatestLatitude(location.getLatitude());
                        user.setLatestLongitude(location.getLongitude());
                        realm.copyToRealmOrUpdate(user);
                    }
                }
            });
            realm.close();
        }
    }

    public void acceptTerms(Context context) {
        UserApi userApi = new UserApi(context);
        if(userApi.isLoggedIn()) {
            Realm realm = Realm.getDefaultInstance();
            final User user = queryCurrentUser(realm);
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    user.setHasAcceptedTerms(true);
                    realm.copyToRealmOrUpdate(user);
                }
            });
            realm.close();
        }
    }

    /**
     * Unlike updateLocation and acceptTerms, this runs without a login check.
     */
    public void updateCredit(final double creditIn, final double creditOut) {
        Realm realm = Realm.getDefaultInstance();
        final User user = queryCurrentUser(realm);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                user.setCreditIn(creditIn);
                user.setCreditOut(creditOut);
                realm.copyToRealmOrUpdate(user);
            }
        });
        realm.close();
    }

    public void updateBalance(final String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A response carrying an error key leaves the stored balance unchanged. Otherwise
            // user_balance is read through AppHelper.getDouble and written only when a current
            // user exists.
            if(!jsonObject.has("error")) {
                Realm realm = Realm.getDefaultInstance();
                final User user = queryCurrentUser(realm);
                final double balance = AppHelper.getDouble("user_balance", jsonObject);
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        if(user != null) {
                            user.setBalance(balance);
                            realm.copyToRealmOrUpdate(user);
                        }
                    }
                });
                realm.close();
            }
        } catch(JSONException e) {
            // malformed responses are ignored
        }
    }

    public List<User> findByIds(ArrayList<Integer> userIds) {
        Realm realm = Realm.getDefaultInstance();

        // The query is built as id == a OR id == b and so on, with or() inserted only between
        // terms, so ids [3, 8] give id == 3 or id == 8. An empty list adds no condition and
        // matches every stored user.
        int i = 0;
        RealmQuery<User> queryUsers = realm.where(User.class);
        for(int userId : userIds) {
            if(i > 0) {
                queryUsers = queryUsers.or();
            }
            queryUsers = queryUsers.equalTo("id", userId);
            i++;
        }
        List<User> users = realm.copyFromRealm(queryUsers.findAll());
        realm.close();

        return users;
    }

    public List<User> findRecentNearbyExcluding(List<Integer> userIds) {
        Realm realm = Realm.getDefaultInstance();

        // one hour ago, in seconds
        long hourAgo = (System.currentTimeMillis() / 1000L) - (3600);
        List<User> realmUsers = new ArrayList<>();
        // A user qualifies when coordinatesSetAt is strictly after now minus 3600 s and distance
        // is below 5000. With now at 10,000 s, coordinatesSetAt 6,400 is excluded and 6,401 is
        // included.
        for(User user : realm.where(User.class)
                .greaterThan("coordinatesSetAt", hourAgo)
                .lessThan("distance", 5000)
                .findAll()) {

            // Users in userIds are filtered out in Java after the query, and each remaining user
            // is copied separately.
            if(!userIds.contains(user.getId())) {
                realmUsers.add(realm.copyFromRealm(user));
            }
        }
        realm.close();

        return realmUsers;
    }
}
