/*
 * Pairs a month label held as text with an int point total, both set by the only constructor; the
 * total can never be null and is stored without any range check.
 */
package com.quadetix.genone.pame.model;

public class TotalPointMonth {
    String month_year;
    int total_point;

    public TotalPointMonth(String month_year, int total_point) {
        this.month_year = month_year;
        this.total_point = total_point;
    }

    public String getMonth_year() {
        return month_year;
    }

    public void setMonth_year(String month_year) {
        this.month_year = month_year;
    }

    public int getTotal_point() {
        return total_point;
    }

    public void setTotal_point(int total_point) {
        this.total_point = total_point;
    }
}
