/*
 * Holder for four strings, set by the constructor and reachable through getters and setters.
 */
package com.quadetix.genone.pame.model;

public class CompanyModel {
    /**
     * These fields are public, so any code can change them directly without going through the
     * setters.
     */
    public String company_id,place_id,data_in,fepro_id;

    public CompanyModel(String company_id, String place_id, String data_in, String fepro_id) {
        this.company_id = company_id;
        this.place_id = place_id;
        this.data_in = data_in;
        this.fepro_id = fepro_id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getData_in() {
        return data_in;
    }

    public void setData_in(String data_in) {
        this.data_in = data_in;
    }

    public String getFepro_id() {
        return fepro_id;
    }

    public void setFepro_id(String fepro_id) {
        this.fepro_id = fepro_id;
    }
}
