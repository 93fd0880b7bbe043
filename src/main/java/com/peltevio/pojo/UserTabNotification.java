/*
 * Stores one notification as three nullable Integer fields (an id, a type code and a user tab id)
 * in a Realm object with plain accessors and no logic.
 */
package com.peltevio.pojo;

import io.realm.RealmObject;

public class UserTabNotification extends RealmObject {

    private Integer id;

    private Integer notificationType;

    private Integer userTabId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(Integer notificationType) {
        this.notificationType = notificationType;
    }

    public Integer getUserTabId() {
        return userTabId;
    }

    public void setUserTabId(Integer userTabId) {
        this.userTabId = userTabId;
    }
}
