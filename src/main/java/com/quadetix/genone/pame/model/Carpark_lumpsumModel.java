/*
 * Mutable holder for three strings, an id, the place_id it belongs to and a money_rate kept as
 * unparsed text, with plain getters and setters.
 */
package com.quadetix.genone.pame.model;

public class Carpark_lumpsumModel {
    String cl_id;
    String place_id;
    String money_rate;

    public Carpark_lumpsumModel(String cl_id, String place_id, String money_rate) {
        this.cl_id = cl_id;
        this.place_id = place_id;
        this.money_rate = money_rate;
    }

    public String getCl_id() {
        return cl_id;
    }

    public void setCl_id(String cl_id) {
        this.cl_id = cl_id;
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
