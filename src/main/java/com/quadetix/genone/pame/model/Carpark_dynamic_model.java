/*
 * Mutable holder for six strings that describe one dynamic-rate entry: an id, a time cycle, a
 * money rate, a level and display texts for the cycle and the rate. Every field is set by the
 * constructor and has a plain getter and setter, with no parsing.
 */
package com.quadetix.genone.pame.model;

public class Carpark_dynamic_model {
    String cd_id;
    String time_cycle;
    String money_rate;
    String level;
    /**
     * This field and text_money_rate are independent of time_cycle and money_rate: setting a raw
     * value never updates its text, and setting a text never updates its raw value, so a caller
     * must set both.
     */
    String text_time_cycle;
    String text_money_rate;

    /**
     * Argument order is cd_id, time_cycle, money_rate, level, text_time_cycle, text_money_rate,
     * and all six are Strings, so swaps compile.
     */
    public Carpark_dynamic_model(String cd_id, String time_cycle, String money_rate, String level, String text_time_cycle, String text_money_rate) {
        this.cd_id = cd_id;
        this.time_cycle = time_cycle;
        this.money_rate = money_rate;
        this.level = level;
        this.text_time_cycle = text_time_cycle;
        this.text_money_rate = text_money_rate;
    }

    public String getCd_id() {
        return cd_id;
    }

    public void setCd_id(String cd_id) {
        this.cd_id = cd_id;
    }

    public String getTime_cycle() {
        return time_cycle;
    }

    public void setTime_cycle(String time_cycle) {
        this.time_cycle = time_cycle;
    }

    public String getMoney_rate() {
        return money_rate;
    }

    public void setMoney_rate(String money_rate) {
        this.money_rate = money_rate;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getText_time_cycle() {
        return text_time_cycle;
    }

    public void setText_time_cycle(String text_time_cycle) {
        this.text_time_cycle = text_time_cycle;
    }

    public String getText_money_rate() {
        return text_money_rate;
    }

    public void setText_money_rate(String text_money_rate) {
        this.text_money_rate = text_money_rate;
    }
}
