package com.quadetix.genone.pame.model;

/**
 * One discount choice from the carpark_discount list: its id, the label shown on the button and
 * the discount time, kept as raw text.
 */
public class Carpark_discountModel {
    String cdi_id;
    String name;
    String time;

    public Carpark_discountModel(String cdi_id, String name, String time) {
        this.cdi_id = cdi_id;
        this.name = name;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
