/*
 * Mutable holder for three strings, cs_id, place_id and money_rate, set by the constructor;
 * money_rate stays text and is never parsed here.
 */
package com.quadetix.genone.pame.model;

public class Carpark_staticModel {
    String cs_id;
    String place_id;
    String money_rate;

    public Carpark_staticModel(String cs_id, String place_id, String money_rate) {
        this.cs_id = cs_id;
        this.place_id = place_id;
        this.money_rate = money_rate;
    }

    public String getCs_id() {
        return cs_id;
    }

    public void setCs_id(String cs_id) {
        this.cs_id = cs_id;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getMoney_rate() {
        return money_rate;
    }

    public void setMoney_rate(String money_rate) {
        this.money_rate = money_rate;
    }
}
