/*
 * Mutable holder for four strings, csl_id, two rates and condition_hour_to_day, filled by the
 * constructor and exposed unchanged through getters and setters.
 */
package com.quadetix.genone.pame.model;

public class CarparkStaticLumpsumModel {
    String csl_id;
    /**
     * The rates are kept as text, so a caller must parse them before doing arithmetic; no number
     * format is checked here.
     */
    String day_money_rate;
    String hour_money_rate;
    /**
     * Also plain text, never converted or compared inside this class.
     */
    String condition_hour_to_day;

    public CarparkStaticLumpsumModel(String csl_id, String day_money_rate, String hour_money_rate, String condition_hour_to_day) {
        this.csl_id = csl_id;
        this.day_money_rate = day_money_rate;
        this.hour_money_rate = hour_money_rate;
        this.condition_hour_to_day = condition_hour_to_day;
    }

    public String getCsl_id() {
        return csl_id;
    }

    public void setCsl_id(String csl_id) {
        this.csl_id = csl_id;
    }

    public String getDay_money_rate() {
        return day_money_rate;
    }

    public void setDay_money_rate(String day_money_rate) {
        this.day_money_rate = day_money_rate;
    }

    public String getHour_money_rate() {
        return hour_money_rate;
    }

    public void setHour_money_rate(String hour_money_rate) {
        this.hour_money_rate = hour_money_rate;
    }

    public String getCondition_hour_to_day() {
        return condition_hour_to_day;
    }

    public void setCondition_hour_to_day(String condition_hour_to_day) {
        this.condition_hour_to_day = condition_hour_to_day;
    }
}
