/*
 * Mutable holder for four strings, csc_id, name, found and cal_type, set by the constructor and
 * returned unchanged by plain getters and setters, with no parsing or checks.
 */
package com.quadetix.genone.pame.model;

public class CalTypeListModel {
    String csc_id;
    String name;
    String found;
    String cal_type;

    /**
     * Argument order is csc_id, name, found, cal_type; because all four are Strings, a swap
     * compiles without error.
     */
    public CalTypeListModel(String csc_id, String name, String found, String cal_type) {
        this.csc_id = csc_id;
        this.name = name;
        this.found = found;
        this.cal_type = cal_type;
    }

    public String getFound() {
        return found;
    }

    public void setFound(String found) {
        this.found = found;
    }

    public String getCsc_id() {
        return csc_id;
    }

    public void setCsc_id(String csc_id) {
        this.csc_id = csc_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCal_type() {
        return cal_type;
    }

    public void setCal_type(String cal_type) {
        this.cal_type = cal_type;
    }
}
