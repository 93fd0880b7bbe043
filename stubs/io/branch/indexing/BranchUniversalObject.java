// Stands in for Branch's io.branch.indexing.BranchUniversalObject (io.branch.sdk.android:library):
// the content a link points at. With no Branch server, the short url carries the identifier and
// the metadata in its query string, where Branch.initSession reads them back.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {
    private String canonicalIdentifier;
    private final Map<String, String> metadata = new LinkedHashMap<>();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        Uri.Builder link = new Uri.Builder().scheme("https").authority("peltevio.app.link").path("/");
        if (canonicalIdentifier != null) {
            link.appendQueryParameter("$canonical_identifier", canonicalIdentifier);
        }
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            link.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        // Calls the listener before returning and ignores linkProperties, whereas Branch answers
        // later, once its server has made the link.
        callback.onLinkCreate(link.build().toString(), null);
    }
}
