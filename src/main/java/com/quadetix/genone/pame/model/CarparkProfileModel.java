/*
 * Mutable holder for the eight string fields of one carpark profile. The constructor sets every
 * field, and each field then has its own getter and setter. No value is parsed, checked or
 * defaulted, so flags, times, units and created_at stay in whatever text form the caller passes,
 * and a null passed in comes back as null.
 */
package com.quadetix.genone.pame.model;

public class CarparkProfileModel {

    String cpfd_id;
    String carpark_type;
    String carpark_profile_name;
    /**
     * Kept as raw text; any on/off meaning has to be read by the caller, since this class compares
     * it with nothing.
     */
    String time_in_on_off;
    String time_in_start;
    String carpark_type_cal;
    String carpark_time_unit;
    /**
     * Stored as a plain string with no date parsing, so its format is whatever the caller
     * supplied.
     */
    String created_at;

    /**
     * Parameter order follows the field declarations, with carpark_type_cal seventh-from-last
     * after time_in_start and before carpark_time_unit. All eight are Strings, so a misplaced
     * argument compiles silently.
     */
    public CarparkProfileModel(String cpfd_id, String carpark_type, String carpark_profile_name, String time_in_on_off, String time_in_start,String carpark_type_cal, String carpark_time_unit, String created_at) {
        this.cpfd_id = cpfd_id;
        this.carpark_type = carpark_type;
        this.carpark_profile_name = carpark_profile_name;
        this.time_in_on_off = time_in_on_off;
        this.time_in_start = time_in_start;
        this.carpark_type_cal = carpark_type_cal;
        this.carpark_time_unit = carpark_time_unit;
        this.created_at = created_at;
    }

    public String getCarpark_type_cal() {
        return carpark_type_cal;
    }

    public void setCarpark_type_cal(String carpark_type_cal) {
        this.carpark_type_cal = carpark_type_cal;
    }

    public String getCpfd_id() {
        return cpfd_id;
    }

    public void setCpfd_id(String cpfd_id) {
        this.cpfd_id = cpfd_id;
    }

    public String getCarpark_type() {
        return carpark_type;
    }

    public void setCarpark_type(String carpark_type) {
        this.carpark_type = carpark_type;
    }

    public String getCarpark_profile_name() {
        return carpark_profile_name;
    }

    public void setCarpark_profile_name(String carpark_profile_name) {
        this.carpark_profile_name = carpark_profile_name;
    }

    public String getTime_in_on_off() {
        return time_in_on_off;
    }

    public void setTime_in_on_off(String time_in_on_off) {
        this.time_in_on_off = time_in_on_off;
    }

    public String getTime_in_start() {
        return time_in_start;
    }

    public void setTime_in_start(String time_in_start) {
        this.time_in_start = time_in_start;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCarpark_time_unit() {
        return carpark_time_unit;
    }

    public void setCarpark_time_unit(String carpark_time_unit) {
        this.carpark_time_unit = carpark_time_unit;
    }
}
