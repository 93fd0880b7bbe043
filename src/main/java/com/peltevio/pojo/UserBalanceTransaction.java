/*
 * Records one change to a user's balance as a Realm object that Gson fills, with createdAt read
 * from the created_at key as a count of seconds.
 */
package com.peltevio.pojo;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

import io.realm.RealmObject;

public class UserBalanceTransaction extends RealmObject {
    public static final String CREATED_AT = "created_at";

    private Integer id;

    @SerializedName(value = CREATED_AT)
    private Long createdAt;

    private Double delta;

    private String description;

    // createdAt holds seconds, DateTime expects milliseconds
    public String getCreatedAtDate() {
        // The multiplication happens in long arithmetic, so large second counts do not overflow
        // int. A null createdAt throws NullPointerException, and the calendar day shown follows
        // the default time zone.
        return new DateTime(createdAt * 1000).toLocalDate().toString("dd/MM/yyyy");
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public Double getDelta() {
        return delta;
    }

    public void setDelta(Double delta) {
        this.delta = delta;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
