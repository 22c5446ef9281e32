/*
 * Carries three strings, fepl_id, fepro_id and item, which the constructor sets together and plain
 * getters and setters expose.
 */
package com.quadetix.genone.pame;

public class Form_edit_type4_Model {
    String fepl_id;
    String fepro_id;
    String item;

    /**
     * Arguments are stored as given, in positional order, with no null or empty checks.
     */
    public Form_edit_type4_Model(String fepl_id, String fepro_id, String item) {
        this.fepl_id = fepl_id;
        this.fepro_id = fepro_id;
        this.item = item;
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
}
