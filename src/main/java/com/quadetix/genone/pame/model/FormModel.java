/*
 * Carries one form description as twelve public String fields, all set together by a single
 * constructor. Each field has a getter and setter that read or replace it without checks. Because
 * the fields are public, callers may also assign them directly, with the same effect. No field has
 * a default, so each one holds exactly what the caller passed in, null included.
 */
package com.quadetix.genone.pame.model;

public class FormModel {
    public String fepro_id;
    public String place_id;
    public String order;
    public String form_type;
    public String header;
    public String type;
    /**
     * Flags such as this one and enable_disable are kept as raw text; nothing here parses them as
     * booleans, so callers decide how to read the value.
     */
    public String lock;
    public String enable_disable;
    public String keyboard_type;
    public String cam_product_name;
    public String order_bill;
    public String field_order_bill;

    /**
     * All twelve parameters are Strings taken by position and stored in declaration order, so
     * swapping two arguments at a call site compiles and silently puts values in the wrong fields;
     * keep call sites in step if this parameter list changes.
     */
    public FormModel(String fepro_id, String place_id, String order, String form_type, String header, String type, String lock, String enable_disable, String keyboard_type, String cam_product_name, String order_bill, String field_order_bill) {
        this.fepro_id = fepro_id;
        this.place_id = place_id;
        this.order = order;
        this.form_type = form_type;
        this.header = header;
        this.type = type;
        this.lock = lock;
        this.enable_disable = enable_disable;
        this.keyboard_type = keyboard_type;
        this.cam_product_name = cam_product_name;
        this.order_bill = order_bill;
        this.field_order_bill = field_order_bill;
    }

    public String getFepro_id() {
        return fepro_id;
    }

    public void setFepro_id(String fepro_id) {
        this.fepro_id = fepro_id;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    /**
     * order is returned as text, so any numeric use requires the caller to parse it.
     */
    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getForm_type() {
        return form_type;
    }

    public void setForm_type(String form_type) {
        this.form_type = form_type;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getEnable_disable() {
        return enable_disable;
    }

    public void setEnable_disable(String enable_disable) {
        this.enable_disable = enable_disable;
    }

    public String getKeyboard_type() {
        return keyboard_type;
    }

    public void setKeyboard_type(String keyboard_type) {
        this.keyboard_type = keyboard_type;
    }

    public String getCam_product_name() {
        return cam_product_name;
    }

    public void setCam_product_name(String cam_product_name) {
        this.cam_product_name = cam_product_name;
    }

    public String getOrder_bill() {
        return order_bill;
    }

    public void setOrder_bill(String order_bill) {
        this.order_bill = order_bill;
    }

    public String getField_order_bill() {
        return field_order_bill;
    }

    public void setField_order_bill(String field_order_bill) {
        this.field_order_bill = field_order_bill;
    }
}
