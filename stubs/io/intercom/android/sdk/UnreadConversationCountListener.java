// Stands in for the Intercom SDK's io.intercom.android.sdk.UnreadConversationCountListener.
package io.intercom.android.sdk;

public interface UnreadConversationCountListener {
    void onCountUpdate(int count);
}
