/*
 * Keeps one access token in the default Realm. setToken writes it into the first Auth record and
 * creates that record when none exists. getToken reads the token back from that same first record
 * and returns null when no record exists. Each call opens and closes its own Realm instance.
 */
package app.repository;

import com.peltevio.pojo.Auth;

import io.realm.Realm;

public class AuthStore {

    public String getToken() {
        Realm realm = Realm.getDefaultInstance();
        Auth auth = realm.where(Auth.class).findFirst();
        String token = null;
        if(auth != null) {
            token = auth.getToken();
        }
        realm.close();

        return token;
    }

    public void setToken(final String token) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Auth auth = realm.where(Auth.class).findFirst();
                if(auth == null) {
                    auth = realm.createObject(Auth.class);
                }
                auth.setToken(token);
                realm.copyToRealmOrUpdate(auth);
            }
        });
        realm.close();
    }
}
