/*
 * Holds one entry as sixteen public String fields, filled in one go by the only constructor and
 * exposed through plain getters and setters. The first eight fields have no initial value, while
 * the last eight start as empty strings. Since the constructor assigns every field, those
 * empty-string defaults never survive construction; the arguments replace them, null included.
 */
package com.quadetix.genone.pame.model;

public class InoutModel {
    public String place_id;
    public String iod_id;
    public String in_datetime;
    public String out_datetime;
    public String card;
    public String fed_data;
    public String slot_number;
    public String image;
    /**
     * The "" initialisers are overwritten by the constructor on every path, so a caller that wants
     * blank text rather than null must pass "" explicitly.
     */
    public String id_number = "", name_surname = "", birth = "", address = "", issue_start = "", issue_end = "";
    public String fepro_id = "", fepl_id = "";

    /**
     * Sixteen String parameters are bound by position in the same order as the field declarations;
     * every call site must match that order, because a mix-up compiles without warning.
     */
    public InoutModel(String place_id, String iod_id, String in_datetime, String out_datetime, String card, String fed_data, String slot_number,
                      String image, String id_number, String name_surname, String birth, String address, String issue_start, String issue_end, String fepro_id, String fepl_id) {
        this.place_id = place_id;
        this.iod_id = iod_id;
        this.in_datetime = in_datetime;
        this.out_datetime = out_datetime;
        this.card = card;
        this.fed_data = fed_data;
        this.slot_number = slot_number;
        this.image = image;

        // From here the remaining eight arguments replace the empty-string defaults declared on
        // the fields.
        this.id_number = id_number;
        this.name_surname = name_surname;
        this.birth = birth;
        this.address = address;
        this.issue_start = issue_start;
        this.issue_end = issue_end;
        this.fepro_id = fepro_id;
        this.fepl_id = fepl_id;
    }

    /**
     * These getter and setter pairs read and replace single fields without any checks, and a
     * setter may store null.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getIod_id() {
        return iod_id;
    }

    public void setIod_id(String iod_id) {
        this.iod_id = iod_id;
    }

    public String getIn_datetime() {
        return in_datetime;
    }

    public void setIn_datetime(String in_datetime) {
        this.in_datetime = in_datetime;
    }

    public String getOut_datetime() {
        return out_datetime;
    }

    public void setOut_datetime(String out_datetime) {
        this.out_datetime = out_datetime;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getFed_data() {
        return fed_data;
    }

    public void setFed_data(String fed_data) {
        this.fed_data = fed_data;
    }

    public String getSlot_number() {
        return slot_number;
    }

    public void setSlot_number(String slot_number) {
        this.slot_number = slot_number;
    }

    public String getId_number() {
        return id_number;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public String getName_surname() {
        return name_surname;
    }

    public void setName_surname(String name_surname) {
        this.name_surname = name_surname;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIssue_start() {
        return issue_start;
    }

    public void setIssue_start(String issue_start) {
        this.issue_start = issue_start;
    }

    public String getIssue_end() {
        return issue_end;
    }

    public void setIssue_end(String issue_end) {
        this.issue_end = issue_end;
    }

    public String getFepro_id() {
        return fepro_id;
    }

    public void setFepro_id(String fepro_id) {
        this.fepro_id = fepro_id;
    }

    public String getFepl_id() {
        return fepl_id;
    }

    public void setFepl_id(String fepl_id) {
        this.fepl_id = fepl_id;
    }
}
