// Replacement backend for tests and local runs (stand-in for the real server, which can't be had here).
package stubserver;

import com.google.gson.JsonObject;
import stubserver.Data.Device;
import stubserver.Data.Field;
import stubserver.Data.Option;
import stubserver.Data.Place;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Json.ack;
import static stubserver.Json.obj;

/**
 * Devices of a place and their own settings (cameras, card reader, printer, screen), the place's
 * flow and on/off switches, the clock alarm settings and the ID-card types. Device settings live
 * in {@link Device#opts}, place settings in {@link Place#opts}; load_home serves both back.
 * Place writes raise update_device on the place's devices ({@link Data#configChanged}).
 */
public class DeviceApi {
    /** update_<key>(<key>,user_id,mac): one device setting each. */
    static final String[] DEVICE_SETTERS = {"one_page", "flash_on_off", "crop_auto", "qrcode_scan", "rotate_view",
            "cam_form", "cam_out", "id_card_camera", "id_card_reader_name", "id_card_reader_on_off"};
    /** (endpoint, place setting) of the (check,place_id) switches, check "0"/"1". */
    static final String[][] PLACE_SWITCHES = {{"update_message", "message"}, {"update_qr_print_on_off", "qr_print_on_off"},
            {"update_remark_on_off", "print_remark_onoff"}, {"update_device_name_print_on_off", "device_name_print_on_off"},
            {"update_carpark_money_on_off", "carpark_money_on_off"}, {"KB105_update_out_remark_on_off", "out_remark_on_off"},
            {"KB105_update_sos_on_off", "sos_on_off"}, {"kb_v1.0.2_update_camera_out", "camera_out"},
            {"kb_v1.0.2_update_visitor_sign_on_off", "visitor_sign_on_off"}, {"kb_v1.0.2_update_guard_sign_on_off", "guard_sign_on_off"}};
    static final String NO_PLACE = "ไม่พบสถานที่ (place not found)", NO_DEVICE = "ไม่พบอุปกรณ์ (device not found)";

    private final Data d;

    public DeviceApi(Data d) {
        this.d = d;
    }

    public void register(Map<String, Endpoint> r) {
        r.put("load_list_device", this::listDevices);
        r.put("edit_device_name", this::renameDevice);
        r.put("delete_device_from_user", this::deleteDevice);
        r.put("delete_device_check_place_code", this::deleteDeviceWithCode);
        for (String k : DEVICE_SETTERS) r.put("update_" + k, (q, b, x) -> setDevice(q, k));
        r.put("kb_v1.0.2_update_cam_out_product_name", (q, b, x) -> setDevice(q, "cam_out_product_name", "cam_out"));
        r.put("kb_v1.0.2_update_id_card_camera_product_name", (q, b, x) -> setDevice(q, "id_card_camera_product_name", "id_card_camera"));
        r.put("home_setting_add_cam_form_and_update_device", this::camForm);
        r.put("load_list_printer", this::printer);
        r.put("add_device_print", this::addPrinter);
        r.put("delete_device_print", this::deletePrinter);
        r.put("load_process_print", (q, b, x) -> read(q.get("place_id"), "process", "print"));
        r.put("load_one_page", (q, b, x) -> read(q.get("place_id"), "one_page"));
        r.put("KB105_load_extension", (q, b, x) -> read(q.get("place_id"), "message", "camera_out", "out_remark_on_off", "sos_on_off"));
        r.put("load_noti_onoff", (q, b, x) -> read(q.get("place_id"), "clock_alarm", "clock_alarm_time"));
        r.put("update_process", (q, b, x) -> setPlace(q.get("place_id"), "process", q.get("process"), "\\d"));
        r.put("update_print", (q, b, x) -> setPlace(q.get("place_id"), "print", q.get("print"), "\\d"));
        r.put("update_noti_onoff", (q, b, x) -> setPlace(q.get("place_id"), "clock_alarm", q.get("noti_onoff"), "[01]"));
        for (String[] s : PLACE_SWITCHES) r.put(s[0], (q, b, x) -> setPlace(q.get("place_id"), s[1], q.get("check"), "[01]"));
        r.put("update_one_page_tb_place", this::onePageOfPlace);
        r.put("load_clock", this::loadClock);
        r.put("update_clock", this::updateClock);
        r.put("load_z_type_card", (q, b, x) -> {
            List<JsonObject> list = new ArrayList<>();
            for (String[] t : d.cardTypes) list.add(obj("id", t[0], "name", t[1]));
            return obj("success", "1", "text", "", "count", list.size(), "z_type_card", list).toString();
        });
    }

    // ---- devices ----

    Object listDevices(Map<String, String> q, String body, Req x) {
        List<JsonObject> list = new ArrayList<>();
        for (Device dev : d.devicesOf(q.get("place_id")))
            list.add(obj("device_id", dev.device_id, "device_name", dev.device_name, "mac", dev.mac, "place_id", dev.place_id));
        return obj("success", d.place(q.get("place_id")) == null ? "0" : "1", "text", d.place(q.get("place_id")) == null ? NO_PLACE : "",
                "count", list.size(), "device", list).toString();
    }

    Object renameDevice(Map<String, String> q, String body, Req x) {
        Device dev = d.devices.get(q.get("device_id"));
        String name = q.get("device_name").trim();
        if (dev == null) return ack(false, NO_DEVICE);
        if (name.isEmpty()) return ack(false, "กรุณากรอกชื่ออุปกรณ์ (device_name is required)");
        dev.device_name = name;
        dev.update_device = "1";
        return ack(true, "แก้ไขชื่ออุปกรณ์แล้ว (device renamed)", "device_id", dev.device_id, "device_name", name);
    }

    /** The owner removes a device from the place; check_mac then no longer finds it. */
    Object deleteDevice(Map<String, String> q, String body, Req x) {
        Device dev = d.devices.remove(q.get("device_id"));
        return dev == null ? ack(false, NO_DEVICE) : ack(true, "ลบอุปกรณ์แล้ว (device removed)", "device_id", dev.device_id);
    }

    /** A device removes itself from its place, proven by the place code (as on the place's QR). */
    Object deleteDeviceWithCode(Map<String, String> q, String body, Req x) {
        Device dev = d.deviceByMac(q.get("mac"));
        Place p = d.place(q.get("place_id"));
        if (dev == null || p == null || !dev.place_id.equals(p.place_id)) return ack(false, NO_DEVICE);
        if (!p.place_code.equals(q.get("place_code").trim())) return ack(false, "รหัสสถานที่ไม่ถูกต้อง (wrong place code)");
        d.devices.remove(dev.device_id);
        return ack(true, "ลบอุปกรณ์แล้ว (device removed)", "device_id", dev.device_id);
    }

    /** Sets the named settings of the device with this mac from the same-named query parameters. */
    String setDevice(Map<String, String> q, String... keys) {
        Device dev = d.deviceByMac(q.get("mac"));
        if (dev == null) return ack(false, NO_DEVICE);
        for (String k : keys) if (!q.containsKey(k)) return ack(false, k + " is required");
        for (String k : keys) dev.opts.put(k, q.get(k));
        return ack(true, "บันทึกแล้ว (saved)", keys[0], dev.opt(keys[0]));
    }

    /** The USB camera of a photo field (place-wide) and the device's cam_form; the place's devices reload the form. */
    Object camForm(Map<String, String> q, String body, Req x) {
        Device dev = d.deviceByMac(q.get("mac"));
        Field f = d.fields.get(q.get("fepro_id"));
        if (dev == null) return ack(false, NO_DEVICE);
        // The photo step's camera setting (set_camera_list) sends no fepro_id: the camera serves every photo field.
        if ("".equals(q.get("fepro_id")) && dev.place_id.equals(q.get("place_id"))) {
            for (Field p : d.fieldsOf(dev.place_id, false)) if (p.type.equals("3")) p.cam_product_name = q.get("cam_product_name");
            dev.opts.put("cam_form", q.get("cam_form"));
            d.configChanged(dev.place_id, true);
            return ack(true, "บันทึกแล้ว (saved)", "fepro_id", "", "cam_product_name", q.get("cam_product_name"), "cam_form", q.get("cam_form"));
        }
        if (f == null || !f.place_id.equals(q.get("place_id")) || !dev.place_id.equals(f.place_id))
            return ack(false, "ไม่พบช่องข้อมูล (form field not found)");
        f.cam_product_name = q.get("cam_product_name");
        dev.opts.put("cam_form", q.get("cam_form"));
        d.configChanged(f.place_id, true);
        return ack(true, "บันทึกแล้ว (saved)", "fepro_id", f.fepro_id, "cam_product_name", f.cam_product_name, "cam_form", q.get("cam_form"));
    }

    // ---- printer (a device setting) ----

    Object printer(Map<String, String> q, String body, Req x) {
        Device dev = d.deviceByMac(q.get("android_id"));
        boolean has = dev != null && !dev.opt("printer_brand").isEmpty();
        return obj("success", dev == null ? "0" : "1", "text", dev == null ? NO_DEVICE : "", "count", has ? 1 : 0,
                "brand_name", has ? dev.opt("printer_brand") : "", "model", has ? dev.opt("model") : "",
                "mac_printer", has ? dev.opt("printer_mac") : "", "brand_name_show", has ? dev.opt("brand_name_show") : "",
                "model_show", has ? dev.opt("model_show") : "").toString();
    }

    Object addPrinter(Map<String, String> q, String body, Req x) {
        Device dev = d.deviceByMac(q.get("device_mac"));
        if (dev == null) return ack(false, NO_DEVICE);
        if (q.get("brand_name").isEmpty()) return ack(false, "brand_name is required");
        dev.opts.put("printer_brand", q.get("brand_name"));
        for (String k : new String[]{"model", "printer_mac", "brand_name_show", "model_show"}) dev.opts.put(k, q.get(k));
        return ack(true, "บันทึกเครื่องพิมพ์แล้ว (printer saved)", "printer_brand", q.get("brand_name"), "printer_mac", q.get("printer_mac"));
    }

    Object deletePrinter(Map<String, String> q, String body, Req x) {
        Device dev = d.deviceByMac(q.get("device_mac"));
        if (dev == null) return ack(false, NO_DEVICE);
        for (String k : new String[]{"printer_brand", "model", "printer_mac", "brand_name_show", "model_show"}) dev.opts.put(k, "");
        return ack(true, "ลบเครื่องพิมพ์แล้ว (printer removed)");
    }

    // ---- place settings ----

    /** The place's settings keys (all present, "" when the place is unknown). */
    String read(String placeId, String... keys) {
        Place p = d.place(placeId);
        JsonObject o = obj("success", p == null ? "0" : "1", "text", p == null ? NO_PLACE : "", "place_id", placeId);
        for (String k : keys) o.addProperty(k, p == null ? "" : p.opt(k));
        return o.toString();
    }

    /** Sets one place setting (value must match pattern); the place's devices reload their config. */
    String setPlace(String placeId, String key, String value, String pattern) {
        Place p = d.place(placeId);
        if (p == null) return ack(false, NO_PLACE);
        if (!value.matches(pattern)) return ack(false, "ค่าไม่ถูกต้อง (bad value for " + key + ": '" + value + "')");
        p.opts.put(key, value);
        d.configChanged(p.place_id, false);
        // update_noti_onoff's reply also carries the alarm time
        return key.equals("clock_alarm") ? ack(true, "บันทึกแล้ว (saved)", key, value, "clock_alarm_time", p.opt("clock_alarm_time"))
                : ack(true, "บันทึกแล้ว (saved)", key, value);
    }

    /** The place's one-page mode, applied to each of its devices too (each may change its own afterwards). */
    Object onePageOfPlace(Map<String, String> q, String body, Req x) {
        String out = setPlace(q.get("place_id"), "one_page", q.get("one_page"), "[01]");
        Place p = d.place(q.get("place_id"));
        if (p != null && p.opt("one_page").equals(q.get("one_page")))
            for (Device dev : d.devicesOf(p.place_id)) dev.opts.put("one_page", p.opt("one_page"));
        return out;
    }

    // ---- clock alarm settings ----

    /** Options the alarm can watch: those of the place's enabled choice fields (types 2 and 4). */
    List<Option> alarmOptions(String placeId) {
        List<Option> list = new ArrayList<>();
        for (Field f : d.fieldsOf(placeId, true)) if (f.type.equals("2") || f.type.equals("4")) list.addAll(d.optionsOf(f.fepro_id));
        return list;
    }

    Object loadClock(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        List<JsonObject> list = new ArrayList<>();
        if (p != null) for (Option o : alarmOptions(p.place_id)) list.add(obj("fepl_id", o.fepl_id, "fepro_id", o.fepro_id, "item", o.item));
        return obj("success", p == null ? "0" : "1", "text", p == null ? NO_PLACE : "", "form_event_place_list", list,
                "clock_alarm_time", p == null ? "" : p.opt("clock_alarm_time"), "clock_alarm_group", p == null ? "" : p.opt("clock_alarm_group")).toString();
    }

    /** clock_alarm_group: a fepl_id from load_clock; clock_alarm_time: HH:mm (kept and answered as HH:mm:ss). */
    Object updateClock(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        if (p == null) return ack(false, NO_PLACE);
        String group = q.get("clock_alarm_group"), time = q.get("clock_alarm_time").trim();
        if (alarmOptions(p.place_id).stream().noneMatch(o -> o.fepl_id.equals(group))) return ack(false, "กรุณาเลือกรายการ (choose an item)");
        try {
            time = LocalTime.parse(time).format(DateTimeFormatter.ofPattern("HH:mm:ss"));   // HomeActivity.set_clock_alerm wants the seconds
        } catch (DateTimeParseException e) {
            return ack(false, "เวลาไม่ถูกต้อง (bad time '" + time + "')");
        }
        p.opts.put("clock_alarm_group", group);
        p.opts.put("clock_alarm_time", time);
        d.configChanged(p.place_id, false);
        return ack(true, "บันทึกแล้ว (saved)", "clock_alarm_group", group, "clock_alarm_time", time);
    }
}
