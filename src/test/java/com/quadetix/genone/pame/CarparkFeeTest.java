package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Parking-fee rules of pattern "0" (Carpark.parking_cal), computed by the app from the record's
 * in time and the profiles stored through the server's car-park endpoints, as the guard reaches them
 * from HomeActivity's OUT button (slot grid, ShowINOUTdata, profile list, Carpark).
 */
@RunWith(RobolectricTestRunner.class)
public class CarparkFeeTest {
    private final OutFlowSteps s = new OutFlowSteps();

    /** 150 minutes = 3 started hours: static, stepped, lump sum and day/hour lump sum. */
    @Test
    public void eachRateKind() {
        String iod = s.place("fee-kinds", "0", "0").entry("11");
        s.set("insert_carpark_static", s.profile("0"), "money_rate=20");
        String stepped = s.profile("1");
        s.steps(stepped, 2, 20, 10);
        s.set("insert_carpark_lumpsum", s.profile("2"), "money_rate=100");
        s.set("insert_carpark_static_lumpsum", s.profile("3"), "day_money_rate=200&hour_money_rate=30&condition_hour_to_day=5");
        s.enteredMinutesAgo(iod, 150);
        s.toProfiles();
        assertEquals("60", s.fee(0));
        assertEquals("50", s.fee(1));   // 2 h x 20 + 1 h x 10
        assertEquals("100", s.fee(2));
        assertEquals("90", s.fee(3));   // under the 5-hour day condition: 3 h x 30
    }

    /** Free time: all-or-nothing (type_cal 0) or subtracted (type_cal 1); a stay within it is free; a discount picked in Carpark_discount. */
    @Test
    public void freeTimeAndDiscount() {
        String iod = s.place("fee-free", "0", "0").entry("12");
        String whole = s.profile("0"), minus = s.profile("0"), inside = s.profile("0");
        for (String p : new String[]{whole, minus, inside}) s.set("insert_carpark_static", p, "money_rate=20");
        s.set("insert_carpark_free", whole, "n_name_free=Half&n_time=30");
        s.set("insert_carpark_free", minus, "n_name_free=Half&n_time=30");
        s.set("update_carpark_type_cal", minus, "carpark_type_cal=1");
        s.set("insert_carpark_free", inside, "n_name_free=Long&n_time=180");
        s.enteredMinutesAgo(iod, 140);
        s.toProfiles();
        assertEquals("60", s.fee(0));
        assertEquals("40", s.fee(1));   // 140 - 30 = 110 min
        assertEquals("0", s.fee(2));
        s.tap(R.id.form_listView, 1);
        s.app.waitFor(Carpark.class, 10000);
        s.app.click(R.id.btn_discount);
        s.app.waitFor(Carpark_discount.class, 10000);
        s.app.idle(1000);
        s.tap(R.id.grid_discount, 3);   // "2 hours off": 140 - 120 = 20 min
        s.app.waitFor(Carpark.class, 10000);
        assertEquals("20", s.app.text(R.id.text_pay));
    }

    /** A stay over midnight (25.5 h, 26 started hours): per-day static counts 2 started days; day/hour lump sum 1 day + 2 h. */
    @Test
    public void dayBoundary() {
        String iod = s.place("fee-days", "0", "0").entry("13");
        String daily = s.profile("0");
        s.set("update_carpark_time_unit", daily, "carpark_time_unit=1");
        s.set("insert_carpark_static", daily, "money_rate=100");
        s.set("insert_carpark_static_lumpsum", s.profile("3"), "day_money_rate=200&hour_money_rate=30&condition_hour_to_day=5");
        s.enteredMinutesAgo(iod, 25 * 60 + 30);
        s.toProfiles();
        assertEquals("200", s.fee(0));
        assertEquals("260", s.fee(1));
    }

    /** Pattern "1", an hour coupon (60 min) picked in ShowINOUTdata: 150 - 60 = 90 min, 2 started hours of the stamped tariff. */
    @Test
    public void standardTariffHourCoupon() {
        String[] car = s.place("fee-kb-hour", "0", "0").standard();
        s.tariff(car, "1", 20, 10, 10);
        s.standardConfig("coupon_on_off", "1");
        s.standardConfig("coupon_type_cal", "0");
        AppRule.call("insert_carpark_standard_discount_coupon_hour_and_update_device.php?place_id=" + s.place + "&name=Shop&time=60", null);
        String iod = s.entry("22", car);
        s.enteredMinutesAgo(iod, 150);
        s.toExit();
        s.button(R.id.cal_type_btn_view, "มีตราประทับ");
        s.button(R.id.coupon_btn_view, "Shop");
        assertFalse(s.app.current.findViewById(R.id.switch_card_lost).isShown());   // card lost off: its container hides
        s.payStandard();
        assertEquals("30", OutFlowSteps.record(iod).fee.get("pay"));
        assertEquals("Shop", OutFlowSteps.record(iod).fee.get("carpark_standrad_coupon"));
    }

    /** Pattern "1", a 50-hour stay: the exit stores and sends the full 50 billed hours, not the last day's 2. */
    @Test
    public void standardTariffStayOverTwoDays() {
        String[] car = s.place("fee-kb-days", "0", "0").standard();
        s.tariff(car, "1", 20, 10, 10);
        String iod = s.entry("24", car);
        s.enteredMinutesAgo(iod, 50 * 60 - 30);   // 49.5 h: 50 started hours (24 + 24 + 2)
        s.toExit();
        s.button(R.id.cal_type_btn_view, "มีตราประทับ");
        s.payStandard();
        assertEquals("50", OutFlowSteps.record(iod).fee.get("time_using"));
    }

    /**
     * Pattern "1", card lost (100) and a money coupon (15): the lost-card switch leaves only the
     * not-stamped tariff (30, 20, 20 → 70); 70 + 100 - 15.
     */
    @Test
    public void standardTariffLostCardAndMoneyCoupon() {
        String[] car = s.place("fee-kb-lost", "0", "0").standard();
        s.tariff(car, "1", 20, 10, 10);
        s.tariff(car, "2", 30, 20, 20);
        s.standardConfig("coupon_on_off", "1");
        s.standardConfig("coupon_type_cal", "1");
        s.standardConfig("card_lost_on_off", "1");
        s.standardConfig("card_lost_money", "100");
        AppRule.call("insert_carpark_standard_discount_coupon_money_and_update_device.php?place_id=" + s.place + "&name=Mall&money=15", null);
        String iod = s.entry("23", car);
        s.enteredMinutesAgo(iod, 150);
        s.toExit();
        s.app.click(R.id.switch_card_lost);
        s.button(R.id.coupon_btn_view, "Mall");
        s.payStandard();
        assertEquals("155", OutFlowSteps.record(iod).fee.get("pay"));
        assertEquals("ไม่มีตราประทับ", OutFlowSteps.record(iod).fee.get("carpark_standard_cal_type"));
        assertEquals("100 บาท", OutFlowSteps.record(iod).fee.get("carpark_standard_card_lost"));
    }
}
