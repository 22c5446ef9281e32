package com.quadetix.genone.pame.model;

/**
 * One discount coupon of the standard tariff. Hour coupons carry their time with money "0",
 * money coupons carry money with hour "0"; id is csdch_id or csdcm_id accordingly.
 */
public class CarparkStandardDiscountCouponModel {
    String id;
    String name;
    String hour;
    String money;
    String order_show;

    public CarparkStandardDiscountCouponModel(String id, String name, String hour, String money, String order_show) {
        this.id = id;
        this.name = name;
        this.hour = hour;
        this.money = money;
        this.order_show = order_show;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHour() {
        return hour;
    }

    public String getMoney() {
        return money;
    }
}
