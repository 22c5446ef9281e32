/*
 * Mutable holder for four strings, cf_id, place_id, name_free and time, set once by the
 * constructor and then read or replaced through plain accessors, with no parsing of time.
 */
package com.quadetix.genone.pame.model;

public class Carpark_freeModel {
    String cf_id;
    String place_id;
    String name_free;
    String time;

    public Carpark_freeModel(String cf_id, String place_id, String name_free, String time) {
        this.cf_id = cf_id;
        this.place_id = place_id;
        this.name_free = name_free;
        this.time = time;
    }

    public String getCf_id() {
        return cf_id;
    }

    public void setCf_id(String cf_id) {
        this.cf_id = cf_id;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getName_free() {
        return name_free;
    }

    public void setName_free(String name_free) {
        this.name_free = name_free;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
