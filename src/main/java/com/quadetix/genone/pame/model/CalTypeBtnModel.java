/*
 * Mutable holder for four strings, csc_id, name, cal_type and sum_pay_type, filled by the
 * constructor and exposed through plain getters and setters that never check, parse or default a
 * value.
 */
package com.quadetix.genone.pame.model;

public class CalTypeBtnModel {
    String csc_id;
    String name;
    String cal_type;
    String sum_pay_type;

    /**
     * All four parameters are Strings, so arguments passed in the wrong order still compile; the
     * order is csc_id, name, cal_type, sum_pay_type.
     */
    public CalTypeBtnModel(String csc_id, String name, String cal_type, String sum_pay_type) {
        this.csc_id = csc_id;
        this.name = name;
        this.cal_type = cal_type;
        this.sum_pay_type = sum_pay_type;
    }

    public String getSum_pay_type() {
        return sum_pay_type;
    }

    public void setSum_pay_type(String sum_pay_type) {
        this.sum_pay_type = sum_pay_type;
    }

    public String getCsc_id() {
        return csc_id;
    }

    public void setCsc_id(String csc_id) {
        this.csc_id = csc_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCal_type() {
        return cal_type;
    }

    public void setCal_type(String cal_type) {
        this.cal_type = cal_type;
    }
}
