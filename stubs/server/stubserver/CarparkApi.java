// Replacement backend for tests and local runs (stand-in for the real server, which can't be had here).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.Data.CarparkProfile;
import stubserver.Data.Coupon;
import stubserver.Data.Field;
import stubserver.Data.Option;
import stubserver.Data.Place;
import stubserver.Data.Rate;
import stubserver.Data.StandardCal;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.Json.ack;
import static stubserver.Json.obj;

/**
 * Car-park settings: on/off and pattern of a place; fee profiles (cpfd) with their free time and
 * rate tables (static, stepped "dynamic", lump sum, day/hour lump sum); the KB standard tables
 * (vehicle-type field, fee table per option and cal_type, card-lost / coupon / free switches) and
 * discount coupons. Everything is stored in {@link Data} and flows back out through
 * {@link #tables} (load_config, load_home). Every write calls {@link Data#configChanged}.
 */
public class CarparkApi {
    private final Data d;

    public CarparkApi(Data d) {
        this.d = d;
    }

    static final String TIME = "([01]\\d|2[0-3]):[0-5]\\d(:[0-5]\\d)?", NUM = "\\d{1,9}";
    /** Profile settings: load endpoint, update endpoint, update parameter, stored key, allowed values. */
    static final String[][] PROFILE_PROPS = {
            {"new_load_carpark_type_from_profile", "update_carpark_type_from_profile_and_update_device", "carpark_type", "carpark_type", "[0-3]"},
            {"load_carpark_type_cal", "update_carpark_type_cal_and_update_device", "carpark_type_cal", "carpark_type_cal", "[01]"},
            {"load_carpark_time_unit", "update_carpark_time_unit_and_update_device", "carpark_time_unit", "carpark_time_unit", "[01]"},
            {"load_time_in", "update_carpark_time_in_and_update_device", "time_in", "time_in_start", TIME},
            {"load_time_in_on_off_090464", "update_carpark_time_in_onoff_and_update_device", "carpark_time_in_onoff", "time_in_on_off", "[01]"}};
    /** One-row rate tables of a profile: kind, list endpoint, insert endpoint, update endpoint, columns. */
    static final String[][] TABLES = {
            {"free", "new_load_carpark_free", "insert_carpark_free_and_update_device", "update_carpark_free_and_update_device", "name_free", "time"},
            {"lumpsum", "load_list_carpark_lumpsum", "insert_carpark_lumpsum_and_update_device", "update_carpark_lumpsum_and_update_device", "money_rate"},
            {"static", "load_list_carpark_static", "insert_carpark_static_and_update_device", "update_carpark_static_and_update_device", "money_rate"},
            {"static_lumpsum", "load_list_carpark_static_lumpsum", "insert_carpark_static_lumpsum_and_update_device",
                    "update_carpark_static_lumpsum_and_update_device", "day_money_rate", "hour_money_rate", "condition_hour_to_day"}};
    static final Map<String, String> ID_KEY = Map.of("free", "cf_id", "lumpsum", "cl_id", "static", "cs_id",
            "static_lumpsum", "csl_id", "dynamic", "cd_id", "hour", "csdch_id", "money", "csdcm_id");
    /** update_carpark_standard_config param -> stored place setting. */
    static final Map<String, String> STANDARD_PARAM = Map.of("card_lost_on_off", "carpark_card_lost_on_off",
            "coupon_on_off", "carpark_discount_coupon_on_off", "free_on_off", "carpark_free_on_off",
            "coupon_type_cal", "carpark_discount_coupon_type_cal", "card_lost_money", "carpark_card_lost_money");
    static final String[] STANDARD_KEYS = {"carpark_discount_coupon_on_off", "carpark_discount_coupon_type_cal",
            "carpark_card_lost_on_off", "carpark_card_lost_money", "carpark_free_on_off"};
    /** Standard cal_types in the order the app offers them, with their fixed names (3..5 are named by the owner). */
    static final String[][] CAL_TYPES = {{"1", "มีตราประทับ"}, {"2", "ไม่มีตราประทับ"}, {"0", "เหมาจ่าย"},
            {"3", "วิธีคิดเงินที่ 3"}, {"4", "วิธีคิดเงินที่ 4"}, {"5", "วิธีคิดเงินที่ 5"}};

    public void register(Map<String, Endpoint> r) {
        r.put("load_carpark_onoff", (q, b, x) -> placeOpt(q, "carpark_onoff"));
        r.put("update_carpark_onoff", (q, b, x) -> setPlaceOpt(q.get("place_id"), "carpark_onoff", q.get("carpark_onoff"), "[01]"));
        r.put("KB104_load_carpark_pattern", (q, b, x) -> placeOpt(q, "carpark_pattern"));
        r.put("update_carpark_pattern_and_update_device", (q, b, x) -> setPlaceOpt(q.get("place_id"), "carpark_pattern", q.get("carpark_pattern"), "[01]"));
        r.put("load_list_carpark_profile_data_and_update_device", this::profiles);
        r.put("add_carpark_profile_and_update_device", this::addProfile);
        r.put("update_carpark_profile_name_and_update_device", (q, b, x) -> setProfile(q, "carpark_profile_name", q.get("profile_name"), ".*\\S.*"));
        r.put("delete_carpark_profile_and_update_device", this::deleteProfile);
        for (String[] p : PROFILE_PROPS) {
            r.put(p[0], (q, b, x) -> {
                CarparkProfile c = d.profiles.get(q.get("cpfd_id"));
                return c == null ? ack(false, "ไม่พบโปรไฟล์ (profile not found)", p[3], "") : ack(true, "", "cpfd_id", c.cpfd_id, p[3], c.opt(p[3]));
            });
            r.put(p[1], (q, b, x) -> setProfile(q, p[3], q.get(p[2]), p[4]));
        }
        for (String[] t : TABLES) {
            r.put(t[1], (q, b, x) -> loadTable(q, t));
            r.put(t[2], (q, b, x) -> saveTable(q, t, null));
            r.put(t[3], (q, b, x) -> saveTable(q, t, q.get(ID_KEY.get(t[0]))));
        }
        r.put("load_list_carpark_dynamic", this::loadDynamic);
        r.put("insert_carpark_dynamic_and_update_device", (q, b, x) -> saveDynamic(q, null));
        r.put("update_carpark_dynamic_and_update_device", (q, b, x) -> saveDynamic(q, q.get("cd_id")));
        r.put("delete_carpark_dynamic_and_update_device", this::deleteDynamic);
        r.put("load_carpark_discount", (q, b, x) -> obj("success", "1", "text", "", "carpark_discount", discounts()).toString());
        // KB standard
        r.put("KB104_load_carpark_standard_config", (q, b, x) -> {
            Place p = d.place(q.get("place_id"));
            return p == null ? ack(false, "ไม่พบสถานที่ (place not found)") : Json.merge(obj("success", "1", "text", ""), standardConfig(p)).toString();
        });
        r.put("update_carpark_standard_config_and_update_device", this::setStandardConfig);
        r.put("update_carpark_vehicle_type_and_update_device", this::setVehicleType);
        r.put("update_carpark_vehicle_type_null_and_update_device", (q, b, x) -> setPlaceOpt(q.get("place_id"), "carpark_vehicle_type", null, ""));
        r.put("KB104_load_form_event_place_by_carpark_vehicle_type", this::vehicleTypeOptions);
        r.put("KB104_load_carpark_standard_cal_list_header", this::calHeaders);
        r.put("KB104_load_carpark_standard_cal", this::loadCal);
        r.put("insert_carpark_standard_cal_and_update_device", (q, b, x) -> saveCal(q, null));
        r.put("update_carpark_standard_cal_and_update_device", (q, b, x) -> saveCal(q, q.get("csc_id")));
        r.put("delete_carpark_standard_cal_and_update_device", this::deleteCal);
        for (String kind : new String[]{"hour", "money"}) {
            String value = kind.equals("hour") ? "time" : "money";
            r.put("KB104_load_carpark_standard_discount_coupon_" + kind, (q, b, x) -> d.place(q.get("place_id")) == null
                    ? ack(false, "ไม่พบสถานที่ (place not found)")
                    // both lists go out under the _hour name, as the app reads them
                    : obj("success", "1", "text", "", "carpark_standard_discount_coupon_hour", coupons(q.get("place_id"), kind)).toString());
            r.put("insert_carpark_standard_discount_coupon_" + kind + "_and_update_device", (q, b, x) -> saveCoupon(q, kind, value, null));
            r.put("update_carpark_standard_discount_coupon_" + kind + "_and_update_device",
                    (q, b, x) -> saveCoupon(q, kind, value, q.get(ID_KEY.get(kind))));
        }
    }

    // ---- place switches ----

    String placeOpt(Map<String, String> q, String key) {
        Place p = d.place(q.get("place_id"));
        return p == null ? ack(false, "ไม่พบสถานที่ (place not found)", key, "") : ack(true, "", "place_id", p.place_id, key, p.opt(key));
    }

    /** Stores one place setting if value matches allowed ("" = any); the place's devices reload config. */
    String setPlaceOpt(String placeId, String key, String value, String allowed) {
        Place p = d.place(placeId);
        if (p == null) return ack(false, "ไม่พบสถานที่ (place not found)");
        if (!allowed.isEmpty() && !value.matches(allowed)) return ack(false, "ค่าไม่ถูกต้อง (invalid " + key + ": " + value + ")");
        p.opts.put(key, value);
        d.configChanged(p.place_id, false);
        return ack(true, "บันทึกสำเร็จ (saved)", key, value);
    }

    // ---- profiles ----

    List<CarparkProfile> profilesOf(String placeId) {
        return d.profiles.values().stream().filter(c -> c.place_id.equals(placeId)).collect(Collectors.toList());
    }

    JsonObject profileRow(CarparkProfile c) {
        JsonObject o = obj("cpfd_id", c.cpfd_id, "place_id", c.place_id);
        c.opts.forEach(o::addProperty);
        o.addProperty("created_at", c.created_at);
        return o;
    }

    Object profiles(Map<String, String> q, String body, Req x) {
        if (d.place(q.get("place_id")) == null) return ack(false, "ไม่พบสถานที่ (place not found)");
        // a new place starts with one profile
        if (profilesOf(q.get("place_id")).isEmpty()) addProfile(Map.of("place_id", q.get("place_id"), "carpark_profile_name", "โปรไฟล์ 1"), "", x);
        JsonArray a = new JsonArray();
        for (CarparkProfile c : profilesOf(q.get("place_id"))) a.add(profileRow(c));
        d.configChanged(q.get("place_id"), false);
        return obj("success", "1", "text", "", "count", a.size(), "list_carpark_profile_data", a).toString();
    }

    /** A new profile (static, per hour) with a one-step stepped table: up to 1 unit at 0, then 0 per unit. */
    Object addProfile(Map<String, String> q, String body, Req x) {
        String name = q.get("carpark_profile_name").trim();
        if (d.place(q.get("place_id")) == null) return ack(false, "ไม่พบสถานที่ (place not found)");
        if (name.isEmpty()) return ack(false, "กรุณาระบุชื่อโปรไฟล์ (profile name required)");
        CarparkProfile c = d.addProfile(q.get("place_id"), name);
        d.addRate("dynamic", c, "time_cycle", "60", "money_rate", "0", "level", "1");
        d.addRate("dynamic", c, "time_cycle", "0", "money_rate", "0", "level", "0");
        d.configChanged(c.place_id, false);
        return ack(true, "เพิ่มโปรไฟล์สำเร็จ (profile added)", "cpfd_id", c.cpfd_id);
    }

    /** The profile of cpfd_id if it belongs to place_id (when given), else null. */
    CarparkProfile profile(Map<String, String> q) {
        CarparkProfile c = d.profiles.get(q.get("cpfd_id"));
        return c == null || (!q.get("place_id").isEmpty() && !c.place_id.equals(q.get("place_id"))) ? null : c;
    }

    String setProfile(Map<String, String> q, String key, String value, String allowed) {
        CarparkProfile c = profile(q);
        if (c == null) return ack(false, "ไม่พบโปรไฟล์ (profile not found)");
        if (!value.matches(allowed)) return ack(false, "ค่าไม่ถูกต้อง (invalid " + key + ": " + value + ")");
        if (key.equals("time_in_start") && value.length() == 5) value += ":00";
        c.opts.put(key, value.trim());
        d.configChanged(c.place_id, false);
        return ack(true, "บันทึกสำเร็จ (saved)", key, c.opt(key));
    }

    Object deleteProfile(Map<String, String> q, String body, Req x) {
        CarparkProfile c = profile(q);
        if (c == null) return ack(false, "ไม่พบโปรไฟล์ (profile not found)");
        d.profiles.remove(c.cpfd_id);
        d.rates.values().removeIf(r -> r.cpfd_id.equals(c.cpfd_id));
        d.configChanged(c.place_id, false);
        return ack(true, "ลบโปรไฟล์แล้ว (profile deleted)");
    }

    // ---- rate tables ----

    List<Rate> ratesOf(String cpfdId, String kind) {
        return d.rates.values().stream().filter(r -> r.cpfd_id.equals(cpfdId) && r.kind.equals(kind)).collect(Collectors.toList());
    }

    JsonObject rateRow(Rate r) {
        JsonObject o = obj(ID_KEY.get(r.kind), r.id, "place_id", r.place_id, "cpfd_id", r.cpfd_id);
        r.v.forEach(o::addProperty);
        return o;
    }

    static String unit(CarparkProfile c) {
        return c.opt("carpark_time_unit").equals("1") ? "วัน" : "ชั่วโมง";
    }

    static String describe(Rate r, CarparkProfile c) {
        switch (r.kind) {
            case "free": return "จอดฟรี " + r.v.get("name_free") + " " + r.v.get("time") + " นาที";
            case "lumpsum": return "เหมาจ่าย " + r.v.get("money_rate") + " บาท";
            case "static": return r.v.get("money_rate") + " บาท/" + unit(c);
            default: return "วันละ " + r.v.get("day_money_rate") + " บาท, ชั่วโมงละ " + r.v.get("hour_money_rate")
                    + " บาท, ครบ " + r.v.get("condition_hour_to_day") + " ชั่วโมงคิดเป็น 1 วัน";
        }
    }

    /** success, count, text and, when set, the row's columns flat (count "1"). */
    Object loadTable(Map<String, String> q, String[] t) {
        CarparkProfile c = profile(q);
        if (c == null) return ack(false, "ไม่พบโปรไฟล์ (profile not found)", "count", "0");
        List<Rate> rows = ratesOf(c.cpfd_id, t[0]);
        if (rows.isEmpty()) return ack(true, "ยังไม่ได้กำหนดค่า (not set)", "count", "0");
        return Json.merge(obj("success", "1", "count", "1", "text", describe(rows.get(0), c)), rateRow(rows.get(0))).toString();
    }

    /** Insert (id null; one row per profile) or update (by id) of a one-row table. */
    Object saveTable(Map<String, String> q, String[] t, String id) {
        String[] vals = new String[t.length - 4];
        for (int i = 4; i < t.length; i++) {
            String v = q.get(t[0].equals("free") ? "n_" + t[i] : t[i]).trim();
            boolean ok = t[i].equals("name_free") ? !v.isEmpty() : v.matches(NUM);
            if (!ok) return ack(false, "กรุณากรอกข้อมูลให้ถูกต้อง (invalid " + t[i] + ": " + v + ")");
            vals[i - 4] = v;
        }
        Rate r;
        if (id == null) {
            CarparkProfile c = profile(q);
            if (c == null) return ack(false, "ไม่พบโปรไฟล์ (profile not found)");
            if (!ratesOf(c.cpfd_id, t[0]).isEmpty()) return ack(false, "มีข้อมูลอยู่แล้ว (already set, use update)");
            r = d.addRate(t[0], c);
        } else {
            r = d.rates.get(id);
            if (r == null || !r.kind.equals(t[0]) || !r.place_id.equals(q.get("place_id"))) return ack(false, "ไม่พบข้อมูล (row not found)");
        }
        for (int i = 4; i < t.length; i++) r.v.put(t[i], vals[i - 4]);
        d.configChanged(r.place_id, false);
        return ack(true, "บันทึกสำเร็จ (saved)", ID_KEY.get(t[0]), r.id);
    }

    // ---- stepped ("dynamic") table: level "1" rows end at time_cycle (stored in minutes), the level "0" row takes the rest ----

    List<Rate> steps(String cpfdId) {
        return ratesOf(cpfdId, "dynamic").stream().filter(r -> r.v.get("level").equals("1"))
                .sorted(Comparator.comparingInt(r -> Integer.parseInt(r.v.get("time_cycle")))).collect(Collectors.toList());
    }

    /** Steps in order, then the level-0 row, whose time_cycle is the last step's (all in minutes). */
    List<Rate> dynamicRows(String cpfdId) {
        List<Rate> rows = steps(cpfdId);
        String max = rows.isEmpty() ? "0" : rows.get(rows.size() - 1).v.get("time_cycle");
        for (Rate r : ratesOf(cpfdId, "dynamic"))
            if (r.v.get("level").equals("0")) {
                r.v.put("time_cycle", max);
                rows.add(r);
            }
        return rows;
    }

    Object loadDynamic(Map<String, String> q, String body, Req x) {
        CarparkProfile c = profile(q);
        if (c == null) return ack(false, "ไม่พบโปรไฟล์ (profile not found)", "count", "0");
        JsonArray all = new JsonArray(), level1 = new JsonArray();
        String max = "0";
        for (Rate r : dynamicRows(c.cpfd_id)) {
            String units = String.valueOf(Integer.parseInt(r.v.get("time_cycle")) / 60);
            boolean step = r.v.get("level").equals("1");
            JsonObject o = Json.merge(rateRow(r), obj("time_cycle", units,
                    "text_time_cycle", (step ? "ไม่เกิน " : "มากกว่า ") + units + " " + unit(c),
                    "text_money_rate", unit(c) + "ละ " + r.v.get("money_rate") + " บาท"));
            all.add(o);
            if (step) {
                level1.add(o);
                max = units;
            }
        }
        return obj("success", "1", "text", all.size() == 0 ? "ยังไม่ได้กำหนดค่า (not set)" : "", "count", String.valueOf(all.size()),
                "load_list_carpark_dynamic", all, "level1", level1, "max_level1", max).toString();
    }

    /** time_cycle comes in the profile's unit (hours or days) and is stored in minutes; steps keep distinct ends. */
    Object saveDynamic(Map<String, String> q, String id) {
        String tc = q.get("time_cycle").trim(), money = q.get("money_rate").trim(), level = q.get("level");
        CarparkProfile c = profile(q);
        if (c == null) return ack(false, "ไม่พบโปรไฟล์ (profile not found)");
        Rate r = id == null ? null : d.rates.get(id);
        if (id != null && (r == null || !r.kind.equals("dynamic") || !r.cpfd_id.equals(c.cpfd_id))) return ack(false, "ไม่พบข้อมูล (row not found)");
        if (r != null) level = r.v.get("level");
        if (!money.matches(NUM)) return ack(false, "กรุณากรอกจำนวนเงินให้ถูกต้อง (invalid money_rate)");
        if (level.equals("1")) {
            if (!tc.matches(NUM) || Integer.parseInt(tc) <= 0) return ack(false, "กรุณากรอกเวลาให้ถูกต้อง (invalid time_cycle)");
            String minutes = String.valueOf(Integer.parseInt(tc) * 60);
            for (Rate s : steps(c.cpfd_id))
                if (s != r && s.v.get("time_cycle").equals(minutes)) return ack(false, "มีช่วงเวลานี้อยู่แล้ว (step already exists)");
            if (r == null) r = d.addRate("dynamic", c, "level", "1");
            r.v.put("time_cycle", minutes);
        } else if (r == null) {
            return ack(false, "เพิ่มได้เฉพาะ level 1 (only level 1 rows can be added)");
        }
        r.v.put("money_rate", money);
        d.configChanged(c.place_id, false);
        return ack(true, "บันทึกสำเร็จ (saved)", "cd_id", r.id);
    }

    /** Deletes a step; the first step and the level-0 row stay. */
    Object deleteDynamic(Map<String, String> q, String body, Req x) {
        CarparkProfile c = profile(q);
        Rate r = d.rates.get(q.get("cd_id"));
        if (c == null || r == null || !r.kind.equals("dynamic") || !r.cpfd_id.equals(c.cpfd_id)) return ack(false, "ไม่พบข้อมูล (row not found)");
        List<Rate> steps = steps(c.cpfd_id);
        if (r.v.get("level").equals("0") || steps.indexOf(r) == 0) return ack(false, "ลบรายการนี้ไม่ได้ (this row cannot be deleted)");
        d.rates.remove(r.id);
        d.configChanged(c.place_id, false);
        return ack(true, "ลบแล้ว (deleted)");
    }

    List<JsonObject> discounts() {
        return d.carparkDiscounts.stream().map(t -> obj("cdi_id", t[0], "name", t[1], "time", t[2])).collect(Collectors.toList());
    }

    // ---- KB standard: config switches, vehicle type, fee tables per option ----

    JsonObject standardConfig(Place p) {
        JsonObject o = obj("place_id", p.place_id);
        for (String k : STANDARD_KEYS) o.addProperty(k, p.opt(k));
        return o;
    }

    Object setStandardConfig(Map<String, String> q, String body, Req x) {
        String key = STANDARD_PARAM.get(q.get("param"));
        if (key == null) return ack(false, "unknown param: " + q.get("param"));
        boolean money = key.equals("carpark_card_lost_money");
        return setPlaceOpt(q.get("place_id"), key, (money ? q.get("lost_money") : q.get("check")).trim(), money ? NUM : "[01]");
    }

    /** found 1 when fepro_id is a dropdown or button field (its options are the vehicle types) of the place. */
    Object setVehicleType(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        if (p == null) return ack(false, "ไม่พบสถานที่ (place not found)", "found", "0");
        Field f = d.fields.get(q.get("fepro_id"));
        if (f == null || !f.place_id.equals(p.place_id) || !(f.type.equals("2") || f.type.equals("4")))
            return ack(true, "เลือกได้เฉพาะหัวข้อแบบตัวเลือก (choose a dropdown or button field)", "found", "0");
        p.opts.put("carpark_vehicle_type", f.fepro_id);
        d.configChanged(p.place_id, false);
        return ack(true, "บันทึกสำเร็จ (saved)", "found", "1", "carpark_vehicle_type", f.fepro_id);
    }

    /** The options of the vehicle-type field, count = fee tables set for each. */
    Object vehicleTypeOptions(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        if (p == null) return ack(false, "ไม่พบสถานที่ (place not found)");
        JsonArray a = new JsonArray();
        for (Option o : d.optionsOf(p.opt("carpark_vehicle_type")))
            a.add(obj("fepl_id", o.fepl_id, "fepro_id", o.fepro_id, "item", o.item, "order", String.valueOf(o.order),
                    "count", String.valueOf(calsOf(o.fepl_id).size())));
        return obj("success", "1", "text", a.size() == 0 ? "ยังไม่ได้เลือกประเภทรถ (no vehicle type field)" : "",
                "carpark_vehicle_type", p.opt("carpark_vehicle_type"), "form_event_place_list", a).toString();
    }

    List<StandardCal> calsOf(String feplId) {
        return d.standardCals.values().stream().filter(s -> s.fepl_id.equals(feplId)).collect(Collectors.toList());
    }

    StandardCal cal(String feplId, String calType) {
        for (StandardCal s : calsOf(feplId)) if (s.cal_type.equals(calType)) return s;
        return null;
    }

    /**
     * A fee table with the option-wide settings every row carries: sum_pay_* from the cal_type 0
     * table, cal_typeN_on_off/_name from the cal_type N table ("0" / default name when unset).
     */
    JsonObject calRow(StandardCal s) {
        Option o = d.options.get(s.fepl_id);
        JsonObject row = obj("csc_id", s.csc_id, "place_id", s.place_id, "fepro_id", s.fepro_id, "fepl_id", s.fepl_id,
                "item", o == null ? s.fepl_item : o.item, "cal_type", s.cal_type);
        s.v.forEach(row::addProperty);
        StandardCal sum = cal(s.fepl_id, "0");
        for (String k : new String[]{"sum_pay_on_off", "sum_pay_money", "sum_pay_type"})
            row.addProperty(k, sum == null ? "0" : sum.v.getOrDefault(k, "0"));
        for (int n = 3; n <= 5; n++) {
            StandardCal t = cal(s.fepl_id, String.valueOf(n));
            row.addProperty("cal_type" + n + "_on_off", t == null ? "0" : t.v.getOrDefault("on_off", "0"));
            row.addProperty("cal_type" + n + "_name", t == null ? CAL_TYPES[n][1] : t.v.getOrDefault("name", CAL_TYPES[n][1]));
        }
        row.remove("on_off");
        row.remove("name");
        return row;
    }

    Object calHeaders(Map<String, String> q, String body, Req x) {
        if (!d.options.containsKey(q.get("fepl_id"))) return ack(false, "ไม่พบรายการ (option not found)");
        JsonArray a = new JsonArray();
        for (String[] t : CAL_TYPES) {
            StandardCal s = cal(q.get("fepl_id"), t[0]);
            String name = s != null && !s.v.getOrDefault("name", "").isEmpty() ? s.v.get("name") : t[1];
            a.add(obj("csc_id", s == null ? "" : s.csc_id, "name", name, "found", s == null ? "0" : "1", "cal_type", t[0]));
        }
        return obj("success", "1", "text", "", "carpark_standard_cal", a).toString();
    }

    Object loadCal(Map<String, String> q, String body, Req x) {
        StandardCal s = cal(q.get("fepl_id"), q.get("cal_type"));
        JsonArray a = new JsonArray();
        if (s != null) a.add(calRow(s));
        return obj("success", "1", "text", "", "carpark_standard_cal", a).toString();
    }

    /** Insert (one per option and cal_type) or update by csc_id; empty numbers read as 0. */
    Object saveCal(Map<String, String> q, String id) {
        Map<String, String> v = new java.util.LinkedHashMap<>();
        for (int h = 1; h <= 25; h++) {
            v.put("hour" + h, number(q.get("hour" + h)));
            v.put("delay_hour" + h, number(q.get("delay" + h)));
        }
        v.put("sum_pay_money", number(q.get("sum_pay_money")));
        for (Map.Entry<String, String> e : v.entrySet())
            if (e.getValue() == null) return ack(false, "กรุณากรอกตัวเลขให้ถูกต้อง (invalid " + e.getKey() + ")");
        StandardCal s;
        if (id == null) {
            Option o = d.options.get(q.get("fepl_id"));
            Field f = o == null ? null : d.fields.get(o.fepro_id);
            if (f == null || !f.place_id.equals(q.get("place_id"))) return ack(false, "ไม่พบรายการ (option not found)");
            if (!q.get("cal_type").matches("[0-5]")) return ack(false, "invalid cal_type: " + q.get("cal_type"));
            if (cal(o.fepl_id, q.get("cal_type")) != null) return ack(false, "มีข้อมูลอยู่แล้ว (already set, use update)");
            s = d.addStandardCal(f.place_id, f.fepro_id, o.fepl_id, q.get("fepl_item").isEmpty() ? o.item : q.get("fepl_item"), q.get("cal_type"));
        } else {
            s = d.standardCals.get(id);
            if (s == null || !s.place_id.equals(q.get("place_id"))) return ack(false, "ไม่พบข้อมูล (table not found)");
        }
        if (!s.cal_type.equals("0")) v.remove("sum_pay_money");
        s.v.putAll(v);
        s.v.put("hour25_on_off", q.get("hour25_on_off").equals("1") ? "1" : "0");
        if (s.cal_type.equals("0")) {
            s.v.put("sum_pay_on_off", q.get("sum_pay_on_off").equals("1") ? "1" : "0");
            s.v.put("sum_pay_type", q.get("sum_pay_type").equals("1") ? "1" : "0");
        } else if (s.cal_type.compareTo("3") >= 0) {
            s.v.put("on_off", q.get("cal_type_on_off").equals("1") ? "1" : "0");
            s.v.put("name", q.get("cal_type_name").trim());
        }
        d.configChanged(s.place_id, false);
        return ack(true, "บันทึกสำเร็จ (saved)", "csc_id", s.csc_id);
    }

    /** "" -> "0", digits as-is, anything else null. */
    static String number(String v) {
        v = v.trim();
        return v.isEmpty() ? "0" : v.matches(NUM) ? v : null;
    }

    Object deleteCal(Map<String, String> q, String body, Req x) {
        StandardCal s = d.standardCals.get(q.get("csc_id"));
        if (s == null || !s.place_id.equals(q.get("place_id"))) return ack(false, "ไม่พบข้อมูล (table not found)");
        d.standardCals.remove(s.csc_id);
        d.configChanged(s.place_id, false);
        return ack(true, "ลบแล้ว (deleted)");
    }

    // ---- coupons ----

    List<JsonObject> coupons(String placeId, String kind) {
        return d.coupons.values().stream().filter(c -> c.place_id.equals(placeId) && c.kind.equals(kind))
                .sorted(Comparator.comparingInt(c -> c.order))
                .map(c -> obj(ID_KEY.get(kind), c.id, "place_id", c.place_id, "name", c.name,
                        kind.equals("hour") ? "time" : "money", c.value, "order_show", String.valueOf(c.order)))
                .collect(Collectors.toList());
    }

    Object saveCoupon(Map<String, String> q, String kind, String valueKey, String id) {
        String name = q.get("name").trim(), value = q.get(valueKey).trim();
        if (d.place(q.get("place_id")) == null) return ack(false, "ไม่พบสถานที่ (place not found)");
        if (name.isEmpty() || !value.matches(NUM)) return ack(false, "กรุณากรอกข้อมูลให้ถูกต้อง (name and a number are required)");
        Coupon c = id == null ? d.addCoupon(q.get("place_id"), kind) : d.coupons.get(id);
        if (c == null || !c.kind.equals(kind) || !c.place_id.equals(q.get("place_id"))) return ack(false, "ไม่พบคูปอง (coupon not found)");
        c.name = name;
        c.value = value;
        d.configChanged(c.place_id, false);
        return ack(true, "บันทึกสำเร็จ (saved)", ID_KEY.get(kind), c.id);
    }

    // ---- what load_config / load_home carry ----

    /** The carpark tables of a place as load_config stores them in config.txt (load_home carries the carpark_standard_* ones). */
    public JsonObject tables(String placeId) {
        Place p = d.place(placeId);
        JsonArray profiles = new JsonArray(), cals = new JsonArray(), config = new JsonArray();
        JsonObject o = obj("list_carpark_profile_data", profiles);
        for (String[] t : TABLES) o.add("carpark_" + t[0], new JsonArray());
        JsonArray dynamic = new JsonArray();
        o.add("carpark_dynamic", dynamic);
        for (CarparkProfile c : profilesOf(placeId)) {
            profiles.add(profileRow(c));
            for (String[] t : TABLES) for (Rate r : ratesOf(c.cpfd_id, t[0])) o.getAsJsonArray("carpark_" + t[0]).add(rateRow(r));
            for (Rate r : dynamicRows(c.cpfd_id)) dynamic.add(rateRow(r));
        }
        for (StandardCal s : d.standardCals.values()) if (s.place_id.equals(placeId)) cals.add(calRow(s));
        if (p != null) config.add(standardConfig(p));
        String couponKind = p != null && p.opt("carpark_discount_coupon_type_cal").equals("1") ? "money" : "hour";
        return Json.merge(o, obj("carpark_discount", discounts(), "carpark_standard_cal", cals, "carpark_standard_config", config,
                "carpark_standard_discount_coupon", coupons(placeId, couponKind)));
    }
}
