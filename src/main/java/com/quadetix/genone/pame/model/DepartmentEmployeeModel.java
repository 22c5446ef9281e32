/*
 * Holder for the two strings item and fillter, set by the constructor. Because both fields are
 * public, they can be read or changed directly as well as through the accessors.
 */
package com.quadetix.genone.pame.model;

public class DepartmentEmployeeModel {

    public String item;
    public String fillter;

    public DepartmentEmployeeModel(String item, String fillter) {
        this.item = item;
        this.fillter = fillter;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getFillter() {
        return fillter;
    }

    public void setFillter(String fillter) {
        this.fillter = fillter;
    }
}
