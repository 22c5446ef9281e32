/*
 * Holds one printer entry as plain strings: an id, a brand name, a model, their display forms and
 * a type code. Three constructors fill them and getters and setters read or replace each one
 * directly, with no checks or derived values.
 */
package com.quadetix.genone.pame;

public class PrinterBrandModel {

    String brand_id;
    String brand_name;
    String model;
    String brand_name_show;
    String model_show;
    /**
     * Starts as "0", so objects built by the four- or five-argument constructors still carry a
     * type; only the six-argument constructor or setType changes it.
     */
    String type = "0";

    /**
     * Leaves model_show null, because only the five- and six-argument constructors assign it.
     */
    public PrinterBrandModel(String brand_id, String brandName, String model, String brand_name_show) {
        this.brand_id = brand_id;
        this.brand_name = brandName;
        this.model = model;
        this.brand_name_show = brand_name_show;
    }

    /**
     * Same as the four-argument form plus model_show; type keeps its default.
     */
    public PrinterBrandModel(String brand_id, String brandName, String model, String brand_name_show, String model_show) {
        this.brand_id = brand_id;
        this.brand_name = brandName;
        this.model = model;
        this.brand_name_show = brand_name_show;
        this.model_show = model_show;
    }
    /**
     * Passing null here stores null in type, replacing the default.
     */
    public PrinterBrandModel(String brand_id, String brandName, String model, String brand_name_show, String model_show,String type) {
        this.brand_id = brand_id;
        this.brand_name = brandName;
        this.model = model;
        this.brand_name_show = brand_name_show;
        this.model_show = model_show;
        this.type = type;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand_name_show() {
        return brand_name_show;
    }

    public void setBrand_name_show(String brand_name_show) {
        this.brand_name_show = brand_name_show;
    }

    public String getModel_show() {
        return model_show;
    }

    public void setModel_show(String model_show) {
        this.model_show = model_show;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
