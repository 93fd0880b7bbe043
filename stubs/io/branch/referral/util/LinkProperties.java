// Stands in for Branch's io.branch.referral.util.LinkProperties (io.branch.sdk.android:library):
// the link's own settings (channel, feature, ...); the app sets none.
package io.branch.referral.util;

public class LinkProperties {
}
