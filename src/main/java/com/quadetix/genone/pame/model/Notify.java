/*
 * Holds five String values, set by the constructor and read or replaced through plain getters and
 * setters.
 */
package com.quadetix.genone.pame.model;

public class Notify {
    /**
     * These fields are package-private, so code outside this package must go through the
     * accessors.
     */
    String notify_id;
    String place_id;
    String notify_detail;
    String created_at;
    String user_id;

    /**
     * Five Strings are bound by position in declaration order; created_at is kept as raw text.
     */
    public Notify(String notify_id, String place_id, String notify_detail, String created_at, String user_id) {
        this.notify_id = notify_id;
        this.place_id = place_id;
        this.notify_detail = notify_detail;
        this.created_at = created_at;
        this.user_id = user_id;
    }

    public String getNotify_id() {
        return notify_id;
    }

    public void setNotify_id(String notify_id) {
        this.notify_id = notify_id;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getNotify_detail() {
        return notify_detail;
    }

    public void setNotify_detail(String notify_detail) {
        this.notify_detail = notify_detail;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
