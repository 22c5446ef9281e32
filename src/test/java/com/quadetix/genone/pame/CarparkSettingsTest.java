package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import com.quadetix.genone.pame.menu_carpark.*;
import com.quadetix.genone.pame.menu_carpark.kb_carpark.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Car-park settings, made from the owner's menu and read back on reopening. */
@RunWith(RobolectricTestRunner.class)
public class CarparkSettingsTest {
    private final SettingsSteps s = new SettingsSteps();

    private boolean checked(int id) {
        return ((CompoundButton) s.app.current.findViewById(id)).isChecked();
    }

    /** Owner's menu → car park on → pattern screen. */
    private void toPattern(String id) {
        s.ownerMenu(id);
        s.open(R.id.menu_carpark, menu_grid_option.class);
        s.open(R.id.btn_1, carpark_onoff.class);
        s.click(R.id.radio1);
        s.open(R.id.btn_manage, Carpark_set_carpark_pattern.class);
        s.app.idle(500);
    }

    /** Pattern "0" → menu_sub → button btn → profile list → the first profile's target screen. */
    private <T extends android.app.Activity> T toProfileTarget(String id, int btn, Class<T> cls) {
        toPattern(id);
        s.click(R.id.radio2);
        s.open(R.id.btn_manage2, menu_sub.class);
        s.open(btn, Carpark_load_profile.class);
        s.app.idle(500);
        T t = s.openRow(R.id.form_listView, 0, R.id.btn_manage, cls);
        s.app.idle(500);
        return t;
    }

    @Test
    public void onOffAndPatternAreReadBack() {
        toPattern("cp-onoff");
        assertEquals("1", s.opt("carpark_onoff"));
        s.click(R.id.radio2);
        assertEquals("0", s.opt("carpark_pattern"));
        s.back();
        s.back();
        s.open(R.id.btn_1, carpark_onoff.class);
        s.app.idle(500);
        assertTrue(checked(R.id.radio1));
        s.open(R.id.btn_manage, Carpark_set_carpark_pattern.class);
        s.app.idle(500);
        assertTrue(checked(R.id.radio2));
    }

    private android.widget.ListAdapter list(int id) {
        return ((android.widget.ListView) s.app.current.findViewById(id)).getAdapter();
    }

    /** A profile added, the first renamed, the second deleted; the list is reloaded after each. */
    @Test
    public void profileIsAddedRenamedAndDeleted() {
        toPattern("cp-profile");
        s.click(R.id.radio2);
        s.open(R.id.btn_manage2, menu_sub.class);
        s.open(R.id.btn_1, Carpark_load_profile.class);
        s.app.idle(500);
        s.click(R.id.btn_add_profile);
        SettingsSteps.dialogEdit().setText("Night");
        s.confirmTo(Carpark_load_profile.class);
        assertEquals(2, list(R.id.form_listView).getCount());
        s.clickInRow(R.id.form_listView, 0, R.id.btn_edit);
        SettingsSteps.dialogEdit().setText("Day");
        s.confirm();
        s.confirmTo(Carpark_load_profile.class);
        s.clickInRow(R.id.form_listView, 1, R.id.btn_delete);
        s.confirm();
        s.confirmTo(Carpark_load_profile.class);
        assertEquals(1, list(R.id.form_listView).getCount());
        assertEquals("Day", ((com.quadetix.genone.pame.model.CarparkProfileModel) list(R.id.form_listView).getItem(0)).getCarpark_profile_name());
    }

    /** A server that lists no profile for the place: the add button makes the first one. */
    @Test
    public void profileIsAddedToAnEmptyList() {
        toPattern("cp-profile0");
        s.click(R.id.radio2);
        s.open(R.id.btn_manage2, menu_sub.class);
        stubserver.Endpoint real = AppRule.SERVER.routes().put("load_list_carpark_profile_data_and_update_device",
                (q, b, x) -> "{\"success\":\"1\",\"text\":\"\",\"count\":0,\"list_carpark_profile_data\":[]}");
        try {
            s.open(R.id.btn_1, Carpark_load_profile.class);
            s.app.idle(500);
        } finally {
            AppRule.SERVER.routes().put("load_list_carpark_profile_data_and_update_device", real);
        }
        s.click(R.id.btn_add_profile);
        SettingsSteps.dialogEdit().setText("Night");
        s.confirmTo(Carpark_load_profile.class);
        assertEquals(1, list(R.id.form_listView).getCount());
        assertEquals("Night", ((com.quadetix.genone.pame.model.CarparkProfileModel) list(R.id.form_listView).getItem(0)).getCarpark_profile_name());
    }

    @Test
    public void staticRateIsSavedAndShown() {
        toProfileTarget("cp-static", R.id.btn_1, carpark_cal_list.class);
        s.click(R.id.radio1);
        s.open(R.id.btn_manage1, CarparkStatic.class);
        s.app.idle(500);
        s.open(R.id.btn_add, CarparkStatic_manage.class);
        s.type(R.id.input_money_rate, "30");
        s.click(R.id.btn_next);
        assertTrue(SettingsSteps.dialog(), SettingsSteps.dialog().contains("บันทึกสำเร็จ"));
        s.confirm();
        s.back();
        s.back();
        s.open(R.id.btn_manage1, CarparkStatic.class);
        s.app.idle(500);
        assertEquals("แบบคงที่", s.app.text(R.id.text_title));   // the chosen radio's word titles the rate screen
        assertEquals("30 บาท/ชั่วโมง", s.app.text(R.id.text_show));
        assertEquals("แก้ไข", s.app.text(R.id.text_add));
    }

    /** The server drops while a fee mode is sent: its error shows, and no progress dialog stays behind it. */
    @Test
    public void feeModeSentWhileTheServerIsDownLeavesNoProgress() {
        toProfileTarget("cp-static-down", R.id.btn_1, carpark_cal_list.class);
        AppRule.SERVER.down = true;
        try {
            s.click(R.id.radio2);
            s.app.idle(1000);
        } finally {
            AppRule.SERVER.down = false;
        }
        SettingsSteps.assertNoConnectionAndNoProgress();
    }

    /** The server answers a fee mode with an HTTP error: its code shows, and confirming closes the screen. */
    @Test
    public void feeModeRefusedWithServerErrorIsShown() {
        carpark_cal_list screen = toProfileTarget("cp-static-500", R.id.btn_1, carpark_cal_list.class);
        stubserver.Endpoint real = AppRule.SERVER.routes().put("update_carpark_type_from_profile_and_update_device",
                (q, b, x) -> stubserver.Endpoint.Reply.json(500, "{}"));
        try {
            s.click(R.id.radio2);
        } finally {
            AppRule.SERVER.routes().put("update_carpark_type_from_profile_and_update_device", real);
        }
        assertTrue(SettingsSteps.dialog(), SettingsSteps.dialog().contains("Server error 500"));
        s.confirm();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void freeTimeIsSavedAndShown() {
        toProfileTarget("cp-free", R.id.btn_2, carpark_free.class);
        s.open(R.id.btn_add, carpark_free_manage.class);
        s.type(R.id.input_name_free, "Guest");
        s.type(R.id.input_time, "15");
        s.click(R.id.btn_next);
        s.confirm();
        s.back();
        s.back();
        s.open(R.id.btn_manage, carpark_free.class);
        s.app.idle(500);
        assertEquals("จอดฟรี Guest 15 นาที", s.app.text(R.id.text_show));
    }

    @Test
    public void entryTimeRuleIsSaved() {
        toProfileTarget("cp-timein", R.id.btn_4, carpark_time_in.class);
        s.click(R.id.radio1);
        s.open(R.id.btn_manage, carpark_set_time_in.class);
        s.app.idle(500);
        s.click(R.id.btn_select_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", s.app.text(R.id.text_time));
        s.click(R.id.btn_next);
        assertEquals("1", s.profileOpt("time_in_on_off"));
        assertEquals("07:05:00", s.profileOpt("time_in_start"));
    }

    /** A profile with no entry time yet (null from the server): the field is empty and Next asks for a time. */
    @Test
    public void unsetEntryTimeShowsEmpty() {
        toProfileTarget("cp-timein0", R.id.btn_4, carpark_time_in.class);
        s.click(R.id.radio1);
        stubserver.Endpoint real = AppRule.SERVER.routes().put("load_time_in",
                (q, b, x) -> "{\"success\":\"1\",\"text\":\"\",\"time_in_start\":null}");
        try {
            s.open(R.id.btn_manage, carpark_set_time_in.class);
            s.app.idle(500);
        } finally {
            AppRule.SERVER.routes().put("load_time_in", real);
        }
        assertEquals("", s.app.text(R.id.text_time));
        s.click(R.id.btn_next);
        assertTrue(SettingsSteps.dialog(), SettingsSteps.dialog().contains("กรุณาเลือกหรือกรอกข้อมูล"));
        assertEquals("00:00:00", s.profileOpt("time_in_start"));
    }

    /** The server refuses the entry-time switch: the radios go back to the stored choice. */
    @Test
    public void refusedEntryTimeSwitchShowsTheStoredChoice() {
        toProfileTarget("cp-timein-no", R.id.btn_4, carpark_time_in.class);
        stubserver.Endpoint real = AppRule.SERVER.routes().put("update_carpark_time_in_onoff_and_update_device",
                (q, b, x) -> "{\"success\":\"0\",\"text\":\"refused\"}");
        try {
            s.click(R.id.radio1);
        } finally {
            AppRule.SERVER.routes().put("update_carpark_time_in_onoff_and_update_device", real);
        }
        assertTrue(SettingsSteps.dialog(), SettingsSteps.dialog().contains("refused"));
        assertTrue(checked(R.id.radio2));
        assertFalse(checked(R.id.radio1));
    }

    @Test
    public void calcTypeAndTimeUnitAreReadBack() {
        toProfileTarget("cp-unit", R.id.btn_5, carpark_time_unit.class);
        s.click(R.id.radio2);
        s.back();
        s.back();
        s.open(R.id.btn_3, Carpark_load_profile.class);
        s.app.idle(500);
        s.openRow(R.id.form_listView, 0, R.id.btn_manage, carpark_type_cal.class);
        s.app.idle(500);
        s.click(R.id.radio1);
        assertEquals("1", s.profileOpt("carpark_type_cal"));
        s.back();
        s.back();
        s.open(R.id.btn_5, Carpark_load_profile.class);
        s.app.idle(500);
        s.openRow(R.id.form_listView, 0, R.id.btn_manage, carpark_time_unit.class);
        s.app.idle(500);
        assertTrue(checked(R.id.radio2));
    }

    /** A step added, the first row's rate edited, the middle row deleted; the list is reloaded. */
    @Test
    public void steppedRowsAreAddedEditedAndDeleted() {
        toProfileTarget("cp-dynamic", R.id.btn_1, carpark_cal_list.class);
        s.click(R.id.radio2);
        s.open(R.id.btn_manage2, CarparkDynamic.class);
        s.app.idle(500);
        s.open(R.id.btn_add_carpark_dynamic, CarparkDynamic_manage.class);
        s.type(R.id.input_time_cycle, "3");
        s.type(R.id.input_money_rate, "20");
        s.click(R.id.btn_next);
        s.confirm();
        s.back();
        s.back();
        s.open(R.id.btn_manage2, CarparkDynamic.class);
        s.app.idle(500);
        assertEquals(3, list(R.id.form_listView).getCount());
        s.openRow(R.id.form_listView, 0, R.id.btn_manage, CarparkDynamic_manage.class);
        s.type(R.id.input_money_rate, "25");
        s.click(R.id.btn_next);
        s.confirm();
        s.back();
        s.clickInRow(R.id.form_listView, 1, R.id.btn_delete);
        s.confirm();
        s.confirmTo(CarparkDynamic.class);
        s.app.idle(500);
        assertEquals(2, list(R.id.form_listView).getCount());
        assertEquals("25", ((com.quadetix.genone.pame.model.Carpark_dynamic_model) list(R.id.form_listView).getItem(0)).getMoney_rate());
    }

    /** A server that lists no stepped row: the add button opens the insert screen and the first step is saved. */
    @Test
    public void steppedRowIsAddedToAnEmptyList() {
        toProfileTarget("cp-dynamic0", R.id.btn_1, carpark_cal_list.class);
        s.click(R.id.radio2);
        stubserver.Endpoint real = AppRule.SERVER.routes().put("load_list_carpark_dynamic",
                (q, b, x) -> "{\"success\":\"1\",\"text\":\"\",\"count\":\"0\",\"load_list_carpark_dynamic\":[],\"level1\":[],\"max_level1\":\"0\"}");
        try {
            s.open(R.id.btn_manage2, CarparkDynamic.class);
            s.app.idle(500);
        } finally {
            AppRule.SERVER.routes().put("load_list_carpark_dynamic", real);
        }
        s.open(R.id.btn_add_carpark_dynamic, CarparkDynamic_manage.class);
        s.type(R.id.input_time_cycle, "3");
        s.type(R.id.input_money_rate, "20");
        s.click(R.id.btn_next);
        assertTrue(SettingsSteps.dialog(), SettingsSteps.dialog().contains("บันทึกสำเร็จ"));
        synchronized (AppRule.SERVER.data()) {
            assertTrue(AppRule.SERVER.data().rates.values().stream().anyMatch(r -> r.place_id.equals(s.place)
                    && r.kind.equals("dynamic") && "180".equals(r.v.get("time_cycle")) && "20".equals(r.v.get("money_rate"))));
        }
    }

    /** Done when: a lump sum set in the owner's menu is what a car leaving through OUT pays (150 minutes in). */
    @Test
    public void lumpSumSetInTheMenuIsChargedAtTheExit() {
        toProfileTarget("cp-lumpsum", R.id.btn_1, carpark_cal_list.class);
        s.click(R.id.radio3);
        s.open(R.id.btn_manage3, CarparkLumpsum.class);
        s.app.idle(500);
        s.open(R.id.btn_add, CarparkLumpsum_manage.class);
        s.type(R.id.input_money_rate, "100");
        s.click(R.id.btn_next);
        s.confirm();
        assertEquals("100", s.exitFee("cp-lumpsum"));
    }

    /** Day/hour lump sum saved, shown, and opened for editing with its values. */
    @Test
    public void dayHourLumpSumIsSavedAndOpenedForEditing() {
        toProfileTarget("cp-dayhour", R.id.btn_1, carpark_cal_list.class);
        s.click(R.id.radio4);
        s.open(R.id.btn_manage4, CarparkStaticLumpsum.class);
        s.app.idle(500);
        s.open(R.id.btn_add, CarparkStaticLumpsum_manage.class);
        s.type(R.id.input_day_money_rate, "200");
        s.type(R.id.input_hour_money_rate, "30");
        s.type(R.id.input_condition_hour_to_day, "5");
        s.click(R.id.btn_next);
        s.confirm();
        s.back();
        s.back();
        s.open(R.id.btn_manage4, CarparkStaticLumpsum.class);
        s.app.idle(500);
        assertTrue(s.app.text(R.id.text_show), s.app.text(R.id.text_show).startsWith("วันละ 200 บาท, ชั่วโมงละ 30"));
        s.open(R.id.btn_add, CarparkStaticLumpsum_manage.class);
        assertEquals("5", s.app.text(R.id.input_condition_hour_to_day));
    }

    /** Pattern "1" → standard config. */
    private void toStandard(String id) {
        toPattern(id);
        s.click(R.id.radio1);
        s.open(R.id.btn_manage1, Carpark_standard_config.class);
        s.app.idle(500);
    }

    @Test
    public void standardTariffTableIsSavedAndReadBack() {
        toStandard("cp-standard");
        s.open(R.id.btn_manage_cal, Carpark_standard_setting_form.class);
        s.app.idle(500);
        s.click(R.id.btn_confirm);
        assertTrue(SettingsSteps.dialog().contains("กรุณาเลือกรายการ"));
        s.confirm();
        android.widget.ListView fields = s.app.current.findViewById(R.id.form_listView);
        fields.getAdapter().getView(0, null, fields).performClick();          // "ติดต่อ", the one choice field
        s.open(R.id.btn_confirm, Carpark_standard_cal_list.class);
        s.app.idle(500);
        s.row(R.id.fepl_listView, 0, Carpark_caltype_list.class);
        s.app.idle(500);
        s.row(R.id.caltype_listView, 0, Carpark_standard_cal_list_set.class);  // cal_type 1
        s.app.idle(500);
        s.type(R.id.edit_h1, "10");
        s.type(R.id.edit_h2, "25");
        s.click(R.id.btn_confirm);
        s.confirm();
        s.back();
        s.row(R.id.caltype_listView, 0, Carpark_standard_cal_list_set.class);
        s.app.idle(500);
        assertEquals("25", s.app.text(R.id.edit_h2));
        assertFalse(s.app.current.findViewById(R.id.btn_confirm).isShown());   // a saved row: nav_bottom1 (insert) hides
    }

    /** Back on the tariff field's options when the server now lists none: the row still shown opens its screen. */
    @Test
    public void tariffOptionShownBeforeAnEmptyReloadStillOpens() {
        toStandard("cp-fepl");
        s.open(R.id.btn_manage_cal, Carpark_standard_setting_form.class);
        s.app.idle(500);
        android.widget.ListView fields = s.app.current.findViewById(R.id.form_listView);
        fields.getAdapter().getView(0, null, fields).performClick();
        Carpark_standard_cal_list options = s.open(R.id.btn_confirm, Carpark_standard_cal_list.class);
        s.app.idle(500);
        s.row(R.id.fepl_listView, 0, Carpark_caltype_list.class);
        s.app.idle(500);
        stubserver.Endpoint real = AppRule.SERVER.routes().put("KB104_load_form_event_place_by_carpark_vehicle_type",
                (q, b, x) -> "{\"success\":\"1\",\"form_event_place_list\":[]}");
        try {
            s.back();
            android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
            i.callActivityOnPause(options);
            i.callActivityOnResume(options);
            s.app.idle(500);
        } finally {
            AppRule.SERVER.routes().put("KB104_load_form_event_place_by_carpark_vehicle_type", real);
        }
        s.row(R.id.fepl_listView, 0, Carpark_caltype_list.class);
    }

    @Test
    public void couponIsAddedAndEdited() {
        toStandard("cp-coupon");
        s.click(R.id.switch_coupon);
        assertEquals("1", s.opt("carpark_discount_coupon_on_off"));
        s.open(R.id.btn_manage_coupon, Carpark_set_coupon_type.class);
        s.app.idle(500);
        s.click(R.id.radio1);
        s.open(R.id.btn_manage1, Carpark_standard_discount_coupon_list.class);
        s.app.idle(500);
        s.open(R.id.btn_add_coupon, Carpark_standard_discount_coupon_detail.class);
        s.type(R.id.input_name, "Shop");
        s.type(R.id.input_time, "30");
        s.click(R.id.btn_next);
        s.confirm();
        s.back();
        s.back();
        s.open(R.id.btn_manage1, Carpark_standard_discount_coupon_list.class);
        s.app.idle(500);
        s.openRow(R.id.coupon_listView, 0, R.id.btn_edit, Carpark_standard_discount_coupon_detail.class);
        assertEquals("Shop", s.app.text(R.id.input_name));
        assertEquals("30", s.app.text(R.id.input_time));
        s.type(R.id.input_time, "45");
        s.click(R.id.btn_next);
        s.confirm();
        synchronized (AppRule.SERVER.data()) {
            assertTrue(AppRule.SERVER.data().coupons.values().stream().anyMatch(c -> c.place_id.equals(s.place) && c.value.equals("45")));
        }
    }

    /** Both coupon types tapped quickly: the last is saved, and the screen relaunches once. */
    @Test
    public void quickCouponTypeTapsRelaunchTheScreenOnce() throws Exception {
        toStandard("cp-quick-type");
        s.click(R.id.switch_coupon);
        s.open(R.id.btn_manage_coupon, Carpark_set_coupon_type.class);
        s.app.idle(500);
        s.app.current.findViewById(R.id.radio1).performClick();
        s.app.current.findViewById(R.id.radio2).performClick();
        assertEquals(1, copiesStarted(Carpark_set_coupon_type.class));
        assertEquals("1", s.opt("carpark_discount_coupon_type_cal"));
    }

    /** A money coupon (coupon type "1") is added and listed on reopening. */
    @Test
    public void moneyCouponIsAdded() {
        toStandard("cp-money");
        s.click(R.id.switch_coupon);
        s.open(R.id.btn_manage_coupon, Carpark_set_coupon_type.class);
        s.app.idle(500);
        s.click(R.id.radio2);
        s.open(R.id.btn_manage2, Carpark_standard_discount_coupon_list.class);
        s.app.idle(500);
        s.open(R.id.btn_add_coupon, Carpark_standard_discount_coupon_detail.class);
        s.type(R.id.input_name, "Mall");
        s.type(R.id.input_time, "40");
        s.click(R.id.btn_next);
        s.confirm();
        s.back();
        s.back();
        s.open(R.id.btn_manage2, Carpark_standard_discount_coupon_list.class);
        s.app.idle(500);
        assertEquals(1, list(R.id.coupon_listView).getCount());
        synchronized (AppRule.SERVER.data()) {
            assertTrue(AppRule.SERVER.data().coupons.values().stream().anyMatch(c -> c.place_id.equals(s.place) && c.kind.equals("money") && c.value.equals("40")));
        }
    }

    /** How many times the screen is started while both replies arrive (3 s). */
    private int copiesStarted(Class<?> screen) throws InterruptedException {
        int copies = 0;
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent i; (i = shadowOf(s.app.app()).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(screen.getName())) copies++;
        }
        return copies;
    }

    /** Two switches tapped quickly: both are saved, and the screen relaunches once, not once per reply. */
    @Test
    public void quickSwitchTapsRelaunchTheScreenOnce() throws Exception {
        toStandard("cp-quick");
        s.app.current.findViewById(R.id.switch_coupon).performClick();
        s.app.current.findViewById(R.id.switch_card_lost).performClick();
        assertEquals(1, copiesStarted(Carpark_standard_config.class));
        assertEquals("1", s.opt("carpark_discount_coupon_on_off"));
        assertEquals("1", s.opt("carpark_card_lost_on_off"));
    }

    /** The lost-card fee is refused empty, saved, read back, and reaches a gate device's home.txt. */
    @Test
    public void lostCardFeeReachesTheGateDevice() {
        toStandard("cp-lost");
        s.click(R.id.switch_card_lost);
        s.open(R.id.btn_manage_card_lost, Carpark_card_lost_money.class);
        s.type(R.id.input_lost_money, "");
        s.click(R.id.btn_next);
        assertTrue(SettingsSteps.dialog().contains("กรุณากรอกข้อมูล"));
        s.confirm();
        s.type(R.id.input_lost_money, "50");
        s.click(R.id.btn_next);
        s.confirm();
        s.back();
        s.back();
        s.open(R.id.btn_manage1, Carpark_standard_config.class);
        s.app.idle(500);
        s.open(R.id.btn_manage_card_lost, Carpark_card_lost_money.class);
        assertEquals("50", s.app.text(R.id.input_lost_money));
        AppRule.call("add_device.php?device_name=Gate&mac=cp-lost&place_id=" + s.place + "&imei=cp-lost", null);
        s.app.bootToHome();
        s.app.idle(2000);
        String config = new CRUD_txt(s.app.current).read_carpark_standard_config();
        assertTrue(config, config.contains("\"carpark_card_lost_money\":\"50\"") && config.contains("\"carpark_card_lost_on_off\":\"1\""));
    }
}
