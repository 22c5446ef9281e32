/*
 * Carries four package-private String fields for one profile, set by the constructor and read or
 * replaced through getters and setters; nothing is validated, and created_at is kept as raw text.
 */
package com.quadetix.genone.pame.model;

public class carpark_profile_data {
    String cpfd_id;
    String carpark_type;
    String carpark_profile_name;
    String created_at;

    /**
     * Four Strings are bound by position in declaration order; a swapped argument compiles and
     * lands in the wrong field.
     */
    public carpark_profile_data(String cpfd_id, String carpark_type, String carpark_profile_name, String created_at) {
        this.cpfd_id = cpfd_id;
        this.carpark_type = carpark_type;
        this.carpark_profile_name = carpark_profile_name;
        this.created_at = created_at;
    }

    public String getCpfd_id() {
        return cpfd_id;
    }

    public void setCpfd_id(String cpfd_id) {
        this.cpfd_id = cpfd_id;
    }

    /**
     * carpark_type here is this object's own text, not linked to any other object holding a field
     * of the same name.
     */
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

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
