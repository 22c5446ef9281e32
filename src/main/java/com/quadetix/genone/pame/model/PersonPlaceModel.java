/*
 * Pairs two package-private String fields, each set by the constructor and accessed through its
 * own getter and setter, with no checks on either value.
 */
package com.quadetix.genone.pame.model;

public class PersonPlaceModel {
    String p_id;
    String name_surname;

    public PersonPlaceModel(String p_id, String name_surname) {
        this.p_id = p_id;
        this.name_surname = name_surname;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getName_surname() {
        return name_surname;
    }

    public void setName_surname(String name_surname) {
        this.name_surname = name_surname;
    }
}
