/*
 * Pairs a month label held as text with an int total, both set by the only constructor; as a
 * primitive, the total can never be null, and it is stored without any range check.
 */
package com.quadetix.genone.pame.model;

public class TotalAmountMonth {
    String month_year;
    int total_amount;

    public TotalAmountMonth(String month_year, int total_amount) {
        this.month_year = month_year;
        this.total_amount = total_amount;
    }

    public String getMonth_year() {
        return month_year;
    }

    public void setMonth_year(String month_year) {
        this.month_year = month_year;
    }

    public int getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(int total_amount) {
        this.total_amount = total_amount;
    }
}
