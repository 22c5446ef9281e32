/*
 * Holds one record as five public String fields, each also reachable through a matching getter and
 * setter. Nothing is validated or converted, so every value, the count included, is stored and
 * returned as text exactly as given.
 */
package com.quadetix.genone.pame.model;

public class FeplModel {
    public String fepl_id;
    public String fepro_id;
    public String item;
    public String order;
    /**
     * Starts as the text "0", so an object built by the four-argument constructor reports a count
     * of "0" rather than null.
     */
    public String count = "0";

    public FeplModel(String fepl_id, String fepro_id, String item, String order) {
        this.fepl_id = fepl_id;
        this.fepro_id = fepro_id;
        this.item = item;
        this.order = order;
    }

    /**
     * Works like the four-argument constructor but replaces the default count; passing null here
     * leaves count null.
     */
    public FeplModel(String fepl_id, String fepro_id, String item, String order, String count) {
        this.fepl_id = fepl_id;
        this.fepro_id = fepro_id;
        this.item = item;
        this.order = order;
        this.count = count;
    }

    public String getFepl_id() {
        return fepl_id;
    }

    public void setFepl_id(String fepl_id) {
        this.fepl_id = fepl_id;
    }

    public String getFepro_id() {
        return fepro_id;
    }

    public void setFepro_id(String fepro_id) {
        this.fepro_id = fepro_id;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
