// Replacement backend for tests and local runs (stand-in for the real server, which can't be had here).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.Data.Department;
import stubserver.Data.Device;
import stubserver.Data.Field;
import stubserver.Data.Option;
import stubserver.Data.Place;
import stubserver.Data.Record;
import stubserver.Data.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Json.ack;
import static stubserver.Json.ackInt;
import static stubserver.Json.obj;

/**
 * Start path: ping, device check, login/sign-up, places, device registration, home/config/department
 * loads and their update flags, home counters, logo and log upload, owner place view and logout.
 * Key types follow the backend contract ("1" string vs 1 number).
 */
public class StartApi {
    private final Data d;

    public StartApi(Data d) {
        this.d = d;
    }

    public void register(Map<String, Endpoint> r) {
        r.put("TEST_btn_in", (q, b, x) -> ack(true, "online", "datetime", Data.dateTime(d.now())));
        r.put("check_mac", this::checkMac);
        r.put("login", this::login);
        r.put("logout", this::logout);
        r.put("check_email", (q, b, x) -> checkEmail(q.get("email"), "email found", "email not found"));
        r.put("check_email_create", (q, b, x) -> checkEmail(q.get("email"), "อีเมล์นี้ถูกใช้งานแล้ว (email already registered)", ""));
        r.put("create_user_2023_10_30", this::createUser);
        r.put("get_z_place_type", this::placeTypes);
        r.put("create_place_toyota", this::createPlace);
        r.put("create_form_event_place_list", this::createForm);
        r.put("load_place", this::loadPlace);
        r.put("add_device", this::addDevice);
        r.put("load_home_config_20240602", this::loadHome);
        r.put("load_config", this::loadConfig);
        r.put("kb_v1.0.2_load_department", this::loadDepartment);
        r.put("update_fill_update_device", (q, b, x) -> clearFlag(q.get("mac"), false));
        r.put("kb_v1.0.2_update_fill_update_form", (q, b, x) -> clearFlag(q.get("mac"), true));
        r.put("load_in_out_data_now", this::countsNow);
        r.put("load_in_out_data_type", this::countsByType);
        r.put("download_logo", this::downloadLogo);
        r.put("upload_log", this::uploadLog);
    }

    // ---- boot / account ----

    /** is_found 2# + place_id for a registered device, 1# + user_id for an owner logged in on it, else 0#. */
    Object checkMac(Map<String, String> q, String body, Req x) {
        String mac = q.get("mac").isEmpty() ? q.get("imei") : q.get("mac");
        Device dev = d.deviceByMac(mac);
        User owner = d.user(d.sessions.getOrDefault(mac, ""));
        JsonObject o = obj("success", "1", "versionapp", d.versionapp, "place_id", "", "user_id", "");
        if (dev != null && d.place(dev.place_id) != null) {
            Json.merge(o, obj("is_found", 2, "place_id", dev.place_id, "device_name", dev.device_name, "text", "device registered"));
        } else if (owner != null) {
            Json.merge(o, obj("is_found", 1, "user_id", owner.user_id, "text", "owner logged in"));
        } else {
            Json.merge(o, obj("is_found", 0, "text", "device not registered"));
        }
        return o.toString();
    }

    /** Checks email/password; on success the owner is logged in on that device (check_mac then answers 1). */
    Object login(Map<String, String> q, String body, Req x) {
        User u = d.userByEmail(q.get("email"));
        if (u == null || !u.password.equals(q.get("password")))
            return ack(false, "อีเมล์หรือรหัสผ่านไม่ถูกต้อง (wrong email or password)", "is_found", 0, "user_id", "", "place_id", "", "name_surname", "");
        if (!q.get("mac").isEmpty()) d.sessions.put(q.get("mac"), u.user_id);
        Device dev = d.deviceByMac(q.get("mac"));
        List<Place> own = d.placesOf(u.user_id);
        String place = dev != null ? dev.place_id : own.isEmpty() ? "" : own.get(0).place_id;
        return ack(true, "login ok", "is_found", dev != null ? 2 : 1, "user_id", u.user_id, "place_id", place,
                "name_surname", u.name_surname);
    }

    Object logout(Map<String, String> q, String body, Req x) {
        boolean was = q.get("user_id").equals(d.sessions.get(q.get("mac")));
        if (was) d.sessions.remove(q.get("mac"));
        return ack(true, was ? "logged out" : "not logged in");
    }

    /** is_found 1# when a user has this email. */
    String checkEmail(String email, String foundText, String notFoundText) {
        boolean found = !email.trim().isEmpty() && d.userByEmail(email) != null;
        return obj("success", "1", "is_found", found ? 1 : 0, "text", found ? foundText : notFoundText).toString();
    }

    /** POST {name_surname,email,password,phone_no,mac,imei} -> success 1# + user_id. */
    Object createUser(Map<String, String> q, String body, Req x) {
        JsonObject in = Json.parse(body);
        String email = Json.str(in, "email").trim(), password = Json.str(in, "password");
        if (email.isEmpty() || password.isEmpty()) return ackInt(false, "email and password are required");
        if (d.userByEmail(email) != null) return ackInt(false, "อีเมล์นี้ถูกใช้งานแล้ว (email already registered)");
        User u = d.addUser(Json.str(in, "name_surname"), email, password, Json.str(in, "phone_no"));
        u.mac = Json.str(in, "mac");
        u.imei = Json.str(in, "imei");
        return ackInt(true, "สมัครสมาชิกสำเร็จ (account created)", "user_id", u.user_id);
    }

    // ---- places ----

    Object placeTypes(Map<String, String> q, String body, Req x) {
        List<JsonObject> list = new ArrayList<>();
        for (String[] t : d.placeTypes) list.add(obj("place_type_id", t[0], "place_type_name", t[1]));
        return obj("success", "1", "text", "", "count", list.size(), "z_place_type", list).toString();
    }

    /** Creates a place for user_id (0 points) -> success 1# + place_id, user_id. */
    Object createPlace(Map<String, String> q, String body, Req x) {
        String type = q.get("place_type_id");
        if (d.user(q.get("user_id")) == null) return ackInt(false, "user not found");
        if (q.get("place_name").trim().isEmpty()) return ackInt(false, "place_name is required");
        if (d.placeTypes.stream().noneMatch(t -> t[0].equals(type))) return ackInt(false, "unknown place_type_id");
        Place p = d.addPlace(q.get("user_id"), q.get("place_name").trim(), q.get("place_address"), type);
        return ackInt(true, "สร้างสถานที่สำเร็จ (place created)", "place_id", p.place_id, "user_id", p.user_id);
    }

    /** Gives the place its default entry form (once) -> success 1#. */
    Object createForm(Map<String, String> q, String body, Req x) {
        if (d.place(q.get("place_id")) == null) return ackInt(false, "place not found");
        List<Field> fs = d.createDefaultForm(q.get("place_id"));
        return ackInt(true, "form ready", "place_id", q.get("place_id"), "count", fs.size());
    }

    /** Owner's place view; link is this server's download_logo URL (404 until a logo is uploaded). */
    Object loadPlace(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        if (p == null) return ack(false, "place not found");
        return ack(true, "", "place_id", p.place_id, "user_id", p.user_id, "place_name", p.place_name,
                "place_address", p.place_address, "place_type_id", p.place_type_id,
                "point_amount", String.valueOf(p.point_amount), "carpark_onoff", p.opt("carpark_onoff"),
                "link", x.baseUrl() + "download_logo.php?place_id=" + p.place_id,
                // PlaceEditActivity reads it with Boolean.parseBoolean: "true" = stored "1".
                "enable_disable", String.valueOf(p.enable_disable.equals("1")));
    }

    /** Registers the device (mac = ANDROID_ID) at place_id -> "1"; check_mac then answers is_found 2. */
    Object addDevice(Map<String, String> q, String body, Req x) {
        if (d.place(q.get("place_id")) == null) return ack(false, "ไม่พบสถานที่ (place not found)");
        if (q.get("mac").isEmpty()) return ack(false, "mac is required");
        String name = q.get("device_name").trim().isEmpty() ? "device" : q.get("device_name").trim();
        Device dev = d.addDevice(q.get("place_id"), q.get("mac"), name, q.get("imei"));
        return ack(true, "เพิ่มอุปกรณ์สำเร็จ (device added)", "device_id", dev.device_id, "place_id", dev.place_id);
    }

    // ---- home / config ----

    /** The home object (saved by the app as home.txt), computed from the place, the device and the records. */
    Object loadHome(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        if (p == null) return ack(false, "place not found");
        Device dev = d.deviceByMac(q.get("android_id"));
        if (dev != null && !dev.place_id.equals(p.place_id)) dev = null;
        Record session = d.records.get(q.get("iod_id"));   // the visit the device reports (status 77/99)
        String slot = q.get("slot_number");
        if (session != null && session.place_id.equals(p.place_id) && !slot.isEmpty() && !slot.equals("0")) {
            session.slot_number = slot;
            if (!q.get("status").isEmpty()) session.status = q.get("status");
        }
        return home(p, dev, x.baseUrl()).toString();
    }

    public JsonObject home(Place p, Device dev, String base) {
        JsonArray slots = new JsonArray(), slotsHome = new JsonArray(), keep = new JsonArray();
        for (Record r : d.recordsOf(p.place_id)) {
            if (!r.active()) continue;
            String in = Data.dateTime(r.in_datetime);
            if (r.hasSlot()) {
                slots.add(obj("slot_number", r.slot_number, "iod_id", r.iod_id, "in_datetime", in, "fepro_id", r.fepro_id, "fepl_id", r.fepl_id));
                slotsHome.add(obj("slot_number", r.slot_number, "iod_id", r.iod_id, "in_datetime", in));
            }
            if (r.keep)
                keep.add(obj("iod_id", r.iod_id, "slot_number", r.slot_number, "in_datetime", in, "place_id", r.place_id, "status", r.status));
        }
        int[] c = d.counts(p.place_id, null, null);
        List<JsonObject> printers = new ArrayList<>(), people = new ArrayList<>();
        for (String[] b : d.printerBrands)
            printers.add(obj("brand_id", b[0], "brand_name", b[1], "brand_name_show", b[2], "model", b[3], "model_show", b[4]));
        User owner = d.user(p.user_id);
        if (owner != null) people.add(obj("p_id", owner.user_id, "name_surname", owner.name_surname));
        JsonObject o = obj("success", "1", "text", "",
                "success_playstore_update", d.success_playstore_update, "text_playstore_update", d.text_playstore_update,
                "playstore_update", "0", "versionapp", d.versionapp,
                "update_form", dev == null ? "0" : dev.update_form, "update_device", dev == null ? "0" : dev.update_device,
                "place_id", p.place_id, "place_name", p.place_name, "point_amount", String.valueOf(p.point_amount),
                "time", Data.time(d.now()), "date", Data.thDate(d.now()), "device_name", dev == null ? "" : dev.device_name,
                "count_keep", keep.size(), "count_in", c[0], "count_out", c[1], "count_active", c[2], "count_more_than_24h", c[3],
                "load_slot_number", slots, "load_slot_number_home", slotsHome, "load_keep", keep,
                "load_list_printer_brand", printers, "load_person_place", people);
        JsonObject carpark = new CarparkApi(d).tables(p.place_id);
        for (String k : new String[]{"carpark_standard_cal", "carpark_standard_config", "carpark_standard_discount_coupon"})
            o.add(k, carpark.get(k));
        for (Map.Entry<String, String> e : p.opts.entrySet()) o.addProperty(e.getKey(), e.getValue());
        // device settings override same-named place ones (one_page); no device = defaults
        Map<String, String> devOpts = dev == null ? Data.defaults(Data.DEVICE_OPTS) : dev.opts;
        for (Map.Entry<String, String> e : devOpts.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return Json.merge(o, form(p.place_id, base));
    }

    /**
     * The enabled fields and their option lists. "order" is the field's step (1..n among enabled
     * fields) in form_event_place and in every list, as the app matches list.order == step.
     */
    public JsonObject form(String placeId, String base) {
        JsonArray fep = new JsonArray(), t2 = new JsonArray(), t4 = new JsonArray(), t5 = new JsonArray(), t9 = new JsonArray();
        int step = 0;
        for (Field f : d.fieldsOf(placeId, true)) {
            String order = String.valueOf(++step);
            fep.add(obj("fepro_id", f.fepro_id, "place_id", f.place_id, "order", order, "form_type", f.form_type,
                    "header", f.header, "type", f.type, "lock", f.lock, "enable_disable", f.enable_disable,
                    "keyboard_type", f.keyboard_type, "cam_product_name", f.cam_product_name));
            for (Option o : d.optionsOf(f.fepro_id)) {
                JsonObject row = obj("fepl_id", o.fepl_id, "fepro_id", o.fepro_id, "item", o.item, "order", order);
                switch (f.type) {
                    case "2": t2.add(row); break;
                    case "4": t4.add(row); break;
                    case "5": t5.add(row); break;
                    case "9": t9.add(obj("fepl_id", o.fepl_id, "fepro_id", o.fepro_id, "item", o.item, "data_in", o.item)); break;
                    default:
                }
            }
        }
        List<JsonObject> brands = new ArrayList<>();
        for (String[] b : d.carBrands)
            brands.add(obj("id", b[0], "name", b[1], "image", base + "img/car_brand/" + b[0] + ".png", "order", b[0]));
        return obj("form_event_place", fep, "form_event_place_list_type2", t2, "form_event_place_list_type4", t4,
                "form_event_place_list_type5", t5, "form_event_place_list_type9", t9, "z_car_brand", brands);
    }

    /** The config object (saved as config.txt): form, carpark tables (CarparkApi.tables) and place settings. */
    Object loadConfig(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        if (p == null) return ack(false, "place not found", "place_id", q.get("place_id"), "form_event_place", new JsonArray());
        JsonObject o = obj("success", "1", "text", "", "place_id", p.place_id);
        Json.merge(o, new CarparkApi(d).tables(p.place_id));
        for (String k : new String[]{"carpark_vehicle_type", "print_remark", "print_remark_onoff", "sign_stamp",
                "visitor_sign_on_off", "guard_sign_on_off", "message"})
            o.addProperty(k, p.opt(k));
        return Json.merge(o, form(p.place_id, x.baseUrl())).toString();
    }

    /** Departments and contact options of the place's enabled type-8 fields (saved as department.txt). */
    Object loadDepartment(Map<String, String> q, String body, Req x) {
        JsonArray depts = new JsonArray(), people = new JsonArray();
        for (Field f : d.fieldsOf(q.get("place_id"), true)) {
            if (!f.type.equals("8")) continue;
            for (Department dp : d.departmentsOf(f.fepro_id))
                depts.add(obj("dept_id", dp.dept_id, "department_name", dp.department_name, "fepro_id", dp.fepro_id, "order", String.valueOf(dp.order)));
            for (Option o : d.optionsOf(f.fepro_id))
                people.add(obj("fepl_id", o.fepl_id, "fepro_id", o.fepro_id, "item", o.item, "order", String.valueOf(o.order), "fillter", o.fillter));
        }
        return obj("success", "1", "text", "", "place_id", q.get("place_id"), "list_department", depts,
                "form_event_place_list_type8", people).toString();
    }

    /** update_fill_update_device / _form: the device (by mac) has reloaded; clear its flag. */
    String clearFlag(String mac, boolean form) {
        Device dev = d.deviceByMac(mac);
        if (dev == null) return ack(false, "device not found");
        if (form) dev.update_form = "0";
        else dev.update_device = "0";
        return ack(true, "updated", "update_form", dev.update_form, "update_device", dev.update_device);
    }

    // ---- counters ----

    Object countsNow(Map<String, String> q, String body, Req x) {
        int[] c = d.counts(q.get("place_id"), null, null);
        return ack(d.place(q.get("place_id")) != null, "", "count_in", c[0], "count_out", c[1], "count_active", c[2],
                "count_more_than_24h", c[3]);
    }

    /** One row per option of the place's enabled type-4 fields, counting records that answered it. */
    Object countsByType(Map<String, String> q, String body, Req x) {
        List<JsonObject> rows = new ArrayList<>();
        for (Field f : d.fieldsOf(q.get("place_id"), true)) {
            if (!f.type.equals("4")) continue;
            for (Option o : d.optionsOf(f.fepro_id)) {
                int[] c = d.counts(q.get("place_id"), f.fepro_id, o.item);
                rows.add(obj("data", o.item, "fepro_id", f.fepro_id, "fepl_id", o.fepl_id, "count_in", String.valueOf(c[0]),
                        "count_out", String.valueOf(c[1]), "count_more_than_24h", String.valueOf(c[3])));
            }
        }
        return obj("success", "1", "text", "", "count", rows.size(), "load_list_type4", rows).toString();
    }

    // ---- files ----

    Object downloadLogo(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        if (p == null || p.logo == null) return Endpoint.Reply.json(404, ack(false, "no logo"));
        return p.logo;
    }

    /** Multipart parts "file" (the .txt, with filename) and "file" (its name as text); GET file_name&data also works. */
    Object uploadLog(Map<String, String> q, String body, Req x) {
        Data.LogFile f = new Data.LogFile();
        f.received_at = Data.dateTime(d.now());
        for (Req.Part p : x.parts()) {
            if (p.filename != null) {
                f.data = p.data;
                if (f.name == null) f.name = p.filename;
            } else if (p.name.equals("file")) {
                f.name = p.text();
            }
        }
        if (f.data == null && !q.get("file_name").isEmpty()) {
            f.name = q.get("file_name");
            f.data = q.get("data").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        if (f.data == null) return ack(false, "no file");
        d.logs.add(f);
        return ack(true, "saved " + f.name, "size", f.data.length);
    }
}
