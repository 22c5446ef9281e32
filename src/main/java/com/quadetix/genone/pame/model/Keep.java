/*
 * Stores seven public String fields set together by the constructor, with a getter and setter for
 * each that read or replace the value as is.
 */
package com.quadetix.genone.pame.model;

public class Keep {
    public String iod_id;
    /**
     * Kept separate from iod_id; neither value is derived from the other here.
     */
    public String offline_iod_id;
    public String slot_number;
    public String in_datetime;
    public String place_id;
    /**
     * status is plain text; nothing here restricts it to particular values, so any comparison
     * against it is up to the caller.
     */
    public String status;
    public String config;

    /**
     * Arguments are bound by position to the fields in declaration order; all are Strings, so a
     * misordered call still compiles and stores values in the wrong slots.
     */
    public Keep(String iod_id, String offline_iod_id, String slot_number, String in_datetime, String place_id, String status, String config) {
        this.iod_id = iod_id;
        this.offline_iod_id = offline_iod_id;
        this.slot_number = slot_number;
        this.in_datetime = in_datetime;
        this.place_id = place_id;
        this.status = status;
        this.config = config;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getOffline_iod_id() {
        return offline_iod_id;
    }

    public void setOffline_iod_id(String offline_iod_id) {
        this.offline_iod_id = offline_iod_id;
    }

    public String getIod_id() {
        return iod_id;
    }

    public void setIod_id(String iod_id) {
        this.iod_id = iod_id;
    }

    public String getSlot_number() {
        return slot_number;
    }

    public void setSlot_number(String slot_number) {
        this.slot_number = slot_number;
    }

    public String getIn_datetime() {
        return in_datetime;
    }

    public void setIn_datetime(String in_datetime) {
        this.in_datetime = in_datetime;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
