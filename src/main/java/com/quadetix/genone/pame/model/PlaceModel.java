/*
 * Describes one place as twelve public String fields, with a getter and setter for each. Of the
 * two constructors, the empty one leaves every field null for later filling by setters or direct
 * assignment, while the other sets all twelve at once. Flags and amounts are held as text, so
 * parsing and interpretation are left to callers.
 */
package com.quadetix.genone.pame.model;

public class PlaceModel {
    public String place_id;
    public String user_id;
    public String place_name;
    public String place_type;
    public String place_address;
    /**
     * point_amount is text; it is not kept in step with any other field or checked to be a number.
     */
    public String point_amount;
    public String print;
    public String enable_disable;
    public String process;
    public String place_encode;
    /**
     * carpark_onoff and carpark_type are stored independently; nothing here ties one to the other.
     */
    public String carpark_onoff;
    public String carpark_type;

    /**
     * Leaves all twelve fields null, so anything reading a field before it is assigned gets null
     * back, not an empty string.
     */
    public PlaceModel() {
    }

    /**
     * Twelve Strings are bound by position in declaration order; a reordered argument compiles
     * silently, so call sites must match this list exactly.
     */
    public PlaceModel(String place_id, String user_id, String place_name, String place_type, String place_address, String point_amount, String print, String enable_disable, String process, String place_encode, String carpark_onoff, String carpark_type) {
        this.place_id = place_id;
        this.user_id = user_id;
        this.place_name = place_name;
        this.place_type = place_type;
        this.place_address = place_address;
        this.point_amount = point_amount;
        this.print = print;
        this.enable_disable = enable_disable;
        this.process = process;
        this.place_encode = place_encode;
        this.carpark_onoff = carpark_onoff;
        this.carpark_type = carpark_type;
    }

    /**
     * The place_encode accessors come first but behave like the rest, returning or replacing the
     * raw value.
     */
    public String getPlace_encode() {
        return place_encode;
    }

    public void setPlace_encode(String place_encode) {
        this.place_encode = place_encode;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPlace_name() {
        return place_name;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }

    public String getPlace_type() {
        return place_type;
    }

    public void setPlace_type(String place_type) {
        this.place_type = place_type;
    }

    public String getPlace_address() {
        return place_address;
    }

    public void setPlace_address(String place_address) {
        this.place_address = place_address;
    }

    public String getPoint_amount() {
        return point_amount;
    }

    public void setPoint_amount(String point_amount) {
        this.point_amount = point_amount;
    }

    public String getPrint() {
        return print;
    }

    public void setPrint(String print) {
        this.print = print;
    }

    public String getEnable_disable() {
        return enable_disable;
    }

    public void setEnable_disable(String enable_disable) {
        this.enable_disable = enable_disable;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getCarpark_onoff() {
        return carpark_onoff;
    }

    public void setCarpark_onoff(String carpark_onoff) {
        this.carpark_onoff = carpark_onoff;
    }

    public String getCarpark_type() {
        return carpark_type;
    }

    public void setCarpark_type(String carpark_type) {
        this.carpark_type = carpark_type;
    }
}
