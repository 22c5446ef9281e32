package com.quadetix.genone.pame.model;

/**
 * One row of the standard tariff (carpark_standard_cal) for a vehicle type (fepro_id/fepl_id):
 * the calculation settings, the charge for hours 1 to 25 and the delay minutes for each hour,
 * all kept as the raw strings of the config.
 */
public class CarparkStandardCalModel {
    public String csc_id, fepro_id, fepl_id, item, cal_type, sum_pay_on_off;
    public String sum_pay_money, sum_pay_type, cal_type3_on_off, cal_type3_name, cal_type4_on_off, cal_type4_name;
    public String cal_type5_on_off, cal_type5_name, hour1, hour2, hour3, hour4;
    public String hour5, hour6, hour7, hour8, hour9, hour10;
    public String hour11, hour12, hour13, hour14, hour15, hour16;
    public String hour17, hour18, hour19, hour20, hour21, hour22;
    public String hour23, hour24, hour25, hour25_on_off, delay_hour1, delay_hour2;
    public String delay_hour3, delay_hour4, delay_hour5, delay_hour6, delay_hour7, delay_hour8;
    public String delay_hour9, delay_hour10, delay_hour11, delay_hour12, delay_hour13, delay_hour14;
    public String delay_hour15, delay_hour16, delay_hour17, delay_hour18, delay_hour19, delay_hour20;
    public String delay_hour21, delay_hour22, delay_hour23, delay_hour24, delay_hour25;

    public CarparkStandardCalModel(String csc_id, String fepro_id, String fepl_id, String item, String cal_type,
                                   String sum_pay_on_off, String sum_pay_money, String sum_pay_type, String cal_type3_on_off, String cal_type3_name,
                                   String cal_type4_on_off, String cal_type4_name, String cal_type5_on_off, String cal_type5_name, String hour1,
                                   String hour2, String hour3, String hour4, String hour5, String hour6,
                                   String hour7, String hour8, String hour9, String hour10, String hour11,
                                   String hour12, String hour13, String hour14, String hour15, String hour16,
                                   String hour17, String hour18, String hour19, String hour20, String hour21,
                                   String hour22, String hour23, String hour24, String hour25, String hour25_on_off,
                                   String delay_hour1, String delay_hour2, String delay_hour3, String delay_hour4, String delay_hour5,
                                   String delay_hour6, String delay_hour7, String delay_hour8, String delay_hour9, String delay_hour10,
                                   String delay_hour11, String delay_hour12, String delay_hour13, String delay_hour14, String delay_hour15,
                                   String delay_hour16, String delay_hour17, String delay_hour18, String delay_hour19, String delay_hour20,
                                   String delay_hour21, String delay_hour22, String delay_hour23, String delay_hour24, String delay_hour25) {
        this.csc_id = csc_id;
        this.fepro_id = fepro_id;
        this.fepl_id = fepl_id;
        this.item = item;
        this.cal_type = cal_type;
        this.sum_pay_on_off = sum_pay_on_off;
        this.sum_pay_money = sum_pay_money;
        this.sum_pay_type = sum_pay_type;
        this.cal_type3_on_off = cal_type3_on_off;
        this.cal_type3_name = cal_type3_name;
        this.cal_type4_on_off = cal_type4_on_off;
        this.cal_type4_name = cal_type4_name;
        this.cal_type5_on_off = cal_type5_on_off;
        this.cal_type5_name = cal_type5_name;
        this.hour1 = hour1;
        this.hour2 = hour2;
        this.hour3 = hour3;
        this.hour4 = hour4;
        this.hour5 = hour5;
        this.hour6 = hour6;
        this.hour7 = hour7;
        this.hour8 = hour8;
        this.hour9 = hour9;
        this.hour10 = hour10;
        this.hour11 = hour11;
        this.hour12 = hour12;
        this.hour13 = hour13;
        this.hour14 = hour14;
        this.hour15 = hour15;
        this.hour16 = hour16;
        this.hour17 = hour17;
        this.hour18 = hour18;
        this.hour19 = hour19;
        this.hour20 = hour20;
        this.hour21 = hour21;
        this.hour22 = hour22;
        this.hour23 = hour23;
        this.hour24 = hour24;
        this.hour25 = hour25;
        this.hour25_on_off = hour25_on_off;
        this.delay_hour1 = delay_hour1;
        this.delay_hour2 = delay_hour2;
        this.delay_hour3 = delay_hour3;
        this.delay_hour4 = delay_hour4;
        this.delay_hour5 = delay_hour5;
        this.delay_hour6 = delay_hour6;
        this.delay_hour7 = delay_hour7;
        this.delay_hour8 = delay_hour8;
        this.delay_hour9 = delay_hour9;
        this.delay_hour10 = delay_hour10;
        this.delay_hour11 = delay_hour11;
        this.delay_hour12 = delay_hour12;
        this.delay_hour13 = delay_hour13;
        this.delay_hour14 = delay_hour14;
        this.delay_hour15 = delay_hour15;
        this.delay_hour16 = delay_hour16;
        this.delay_hour17 = delay_hour17;
        this.delay_hour18 = delay_hour18;
        this.delay_hour19 = delay_hour19;
        this.delay_hour20 = delay_hour20;
        this.delay_hour21 = delay_hour21;
        this.delay_hour22 = delay_hour22;
        this.delay_hour23 = delay_hour23;
        this.delay_hour24 = delay_hour24;
        this.delay_hour25 = delay_hour25;
    }
}
