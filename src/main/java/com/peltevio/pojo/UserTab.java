/*
 * Links a user to a tab at a venue as a Realm object, with a status code taken from the constants
 * below. Each is/has helper compares the status with exactly one constant, so at most one of them
 * is true for a given status.
 */
package com.peltevio.pojo;

import io.realm.RealmObject;

public class UserTab extends RealmObject {
    /**
     * The codes run from 1 to 7; PAID (6) matches none of the helpers below, so each of them
     * returns false for it.
     */
    public static final int PENDING = 1;
    public static final int CONFIRMED = 2;
    public static final int REJECTED = 3;
    public static final int REQUESTED = 4;
    public static final int DENIED = 5;
    public static final int PAID = 6;
    public static final int CANCELLED = 7;

    public static final String TAB_ID = "tab_id";
    public static final String VENUE_ID = "venue_id";
    public static final String USER_TAB_ID = "user_tab_id";
    public static final String USER_STATUS = "user_status";
    public static final String TAB_OWNERS_NAME = "tab_owners_name";

    private Integer id;

    private Integer status;

    private Integer userId;

    private Integer tabId;

    private String tabOwnersName;

    private Venue venue;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getTabId() {
        return tabId;
    }

    public void setTabId(Integer tabId) {
        this.tabId = tabId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTabOwnersName() {
        return tabOwnersName;
    }

    public Venue getVenue() {
        return venue;
    }

    public void setVenue(Venue venue) {
        this.venue = venue;
    }

    public void setTabOwnersName(String tabOwnersName) {
        this.tabOwnersName = tabOwnersName;
    }

    /**
     * Comparing the Integer field with an int constant unboxes it, so in this and every other
     * status check a null status throws NullPointerException.
     */
    public boolean isPending() {
        return status == PENDING;
    }

    public boolean isRequested() {
        return status == REQUESTED;
    }

    public boolean isDenied() {
        return status == DENIED;
    }

    public boolean isRejected() {
        return status == REJECTED;
    }

    public boolean isConfirmed() {
        return status == CONFIRMED;
    }

    public boolean hasCancelled() {
        return status == CANCELLED;
    }
}
