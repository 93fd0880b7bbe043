// Stands in for the Intercom messenger SDK (io.intercom.android.sdk.Intercom). No Intercom
// workspace can be reached here, so the client keeps the identified user and its attributes,
// and an unread count that only changes locally: opening the messenger or the conversation list
// reads every conversation, and reset forgets the user.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Intercom {
    private static Intercom client;

    private final List<UnreadConversationCountListener> listeners = new ArrayList<>();
    private final Map<String, Object> userAttributes = new HashMap<>();
    private Registration registration;
    private int unreadConversationCount;

    public static Intercom client() {
        if (client == null) {
            client = new Intercom();
        }
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
    }

    /** The id the user was registered with, or null after a reset. */
    public String getUserId() {
        return registration == null ? null : registration.getUserId();
    }

    public void updateUser(Map<String, ?> attributes) {
        userAttributes.putAll(attributes);
    }

    public void reset() {
        registration = null;
        userAttributes.clear();
        setUnreadConversationCount(0);
    }

    public void addUnreadConversationCountListener(UnreadConversationCountListener listener) {
        listeners.add(listener);
    }

    public void removeUnreadConversationCountListener(UnreadConversationCountListener listener) {
        listeners.remove(listener);
    }

    public int getUnreadConversationCount() {
        return unreadConversationCount;
    }

    /**
     * Neither this nor displayConversationsList shows any screen, unlike Intercom, which opens its
     * messenger UI.
     */
    public void displayMessenger() {
        setUnreadConversationCount(0);
    }

    public void displayConversationsList() {
        setUnreadConversationCount(0);
    }

    /**
     * Pushes come from Intercom's servers, so there is never a pending one to open.
     */
    public void handlePushMessage() {
    }

    private void setUnreadConversationCount(int count) {
        unreadConversationCount = count;
        for (UnreadConversationCountListener listener : listeners) {
            listener.onCountUpdate(count);
        }
    }
}
