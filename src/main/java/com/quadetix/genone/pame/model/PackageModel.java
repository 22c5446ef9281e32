/*
 * Keeps nine public String fields for one package, set together by the constructor and exposed
 * through plain getters and setters. Values that look numeric, such as point and money_amount, are
 * still stored as text, so any arithmetic needs parsing by the caller, and a non-numeric value is
 * not rejected here.
 */
package com.quadetix.genone.pame.model;

public class PackageModel {
    public String package_id;
    public String order;
    public String package_name;
    public String package_type;
    public String point;
    public String money_amount;
    public String average;
    public String per_day;
    public String keep_period;

    /**
     * Nine positional String parameters are copied in declaration order; because they share a
     * type, swapping two arguments compiles without error.
     */
    public PackageModel(String package_id, String order, String package_name, String package_type, String point, String money_amount, String average, String per_day, String keep_period) {
        this.package_id = package_id;
        this.order = order;
        this.package_name = package_name;
        this.package_type = package_type;
        this.point = point;
        this.money_amount = money_amount;
        // average is not computed from the other fields; it holds only the value passed in or set
        // later.
        this.average = average;
        this.per_day = per_day;
        this.keep_period = keep_period;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getPackage_type() {
        return package_type;
    }

    public void setPackage_type(String package_type) {
        this.package_type = package_type;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getMoney_amount() {
        return money_amount;
    }

    public void setMoney_amount(String money_amount) {
        this.money_amount = money_amount;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getPer_day() {
        return per_day;
    }

    public void setPer_day(String per_day) {
        this.per_day = per_day;
    }

    /**
     * keep_period is plain text, and this class attaches no unit or check to it.
     */
    public String getKeep_period() {
        return keep_period;
    }

    public void setKeep_period(String keep_period) {
        this.keep_period = keep_period;
    }
}
