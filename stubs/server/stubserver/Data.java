// Replacement backend for tests and local runs (stand-in for the real server, which can't be had here).
package stubserver;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The in-memory store of the replacement backend. Plain public fields; ids are strings from
 * per-kind counters ("1", "2", ...). Endpoints run while holding this object's lock, so test code
 * that changes data while the app runs should do it in {@code synchronized (data) {..}}.
 * <ul>
 * <li>Points: every place starts at 0 and no endpoint ever raises {@link Place#point_amount};
 * only test code may, e.g. {@code data.place("1").point_amount = 100}.</li>
 * <li>Register a device directly: {@code data.addDevice(placeId, androidId, "Gate 1", androidId)}
 * (check_mac then answers is_found 2 with that place_id).</li>
 * <li>Owner and place directly: {@code addUser(..)}, {@code addPlace(..)}, {@code createDefaultForm(placeId)};
 * an owner logged in on a device: {@code sessions.put(mac, userId)} (check_mac answers is_found 1).</li>
 * <li>Time: replace {@link #clock} (default Asia/Bangkok system clock).</li>
 * <li>Per-place and per-device settings live in the {@code opts} maps (defaults below); a
 * "config changed" write should call {@link #configChanged}.</li>
 * </ul>
 */
public class Data {
    public Clock clock = Clock.system(ZoneId.of("Asia/Bangkok"));
    public String versionapp = "1.4.8";
    /** "0" makes load_home block the app with text_playstore_update (the server-side kill switch). */
    public String success_playstore_update = "1", text_playstore_update = "";

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Place> places = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();       // by device_id
    public final Map<String, String> sessions = new HashMap<>();            // mac -> user_id of an owner logged in there
    public final Map<String, Field> fields = new LinkedHashMap<>();         // fepro_id: a form field of a place
    public final Map<String, Option> options = new LinkedHashMap<>();       // fepl_id: an option / company of a field
    public final Map<String, Department> departments = new LinkedHashMap<>(); // dept_id (type-8 fields)
    public final Map<String, Record> records = new LinkedHashMap<>();       // iod_id: in-out records
    public final Map<String, byte[]> files = new LinkedHashMap<>();         // served as-is at /<path>, e.g. "img/7/bill/7.jpg"
    public final List<LogFile> logs = new ArrayList<>();                    // upload_log files
    public final List<ShiftCut> shiftCuts = new ArrayList<>();              // carpark shift cuts (update_carpark_shift_cut)
    public final List<Mail> outbox = new ArrayList<>();                     // mails the server "sent" (send_mail_sos); nothing leaves the machine
    public final Map<String, Staff> staff = new LinkedHashMap<>();          // staff_id: staff accounts of a place
    public final Map<String, Payment> payments = new LinkedHashMap<>();     // pay_id: point purchases (slips); never approved here
    /** Notices {notify_id, place_id, user_id, notify_detail, created_at}; user_id "" = the place's owner, both "" = everyone. */
    public final List<String[]> notices = new ArrayList<>(List.<String[]>of(
            new String[]{"n1", "", "", "ยินดีต้อนรับสู่ระบบบันทึกผู้มาติดต่อ (welcome)", "2024-06-01 09:00:00"}));
    /** Catalogue: news {news_id, headline, detail, header image path, detail image path, created_at}; images are files if put there. */
    public final List<String[]> news = new ArrayList<>(List.of(
            new String[]{"1", "รองรับเครื่องอ่านบัตรประชาชน", "อ่านบัตรประชาชนด้วยเครื่องอ่านบัตร RD หรือ ACS ได้แล้ว", "img/news/1.jpg", "img/news/1_detail.jpg", "2024-05-01 10:00:00"},
            new String[]{"2", "ระบบคิดค่าจอดรถ", "ตั้งค่าอัตราค่าจอดรถได้ที่เมนูตั้งค่าลานจอด", "img/news/2.jpg", "img/news/2_detail.jpg", "2024-06-01 10:00:00"}));
    /** Catalogue: point packages {package_id, type m|y|t, package_name, point, money_amount, keep_period (days data is kept), days of use}. */
    public final List<String[]> packages = new ArrayList<>(List.of(
            new String[]{"1", "m", "รายเดือน 300", "300", "300", "30", "30"}, new String[]{"2", "y", "รายปี 4000", "4000", "3500", "30", "365"},
            new String[]{"3", "t", "เติม 100", "100", "120", "30", "30"}, new String[]{"4", "m", "รายเดือน 300", "300", "330", "60", "30"},
            new String[]{"5", "y", "รายปี 4000", "4000", "3850", "60", "365"}, new String[]{"6", "t", "เติม 100", "100", "130", "60", "30"},
            new String[]{"7", "m", "รายเดือน 300", "300", "360", "90", "30"}, new String[]{"8", "y", "รายปี 4000", "4000", "4200", "90", "365"},
            new String[]{"9", "t", "เติม 100", "100", "140", "90", "30"}));
    /** Reference data: visitor card types {id, name}; "4" = read with the ID-card reader. */
    public final List<String[]> cardTypes = new ArrayList<>(List.of(new String[]{"1", "บัตรประชาชน"},
            new String[]{"2", "ใบขับขี่"}, new String[]{"3", "บัตรอื่นๆ"}, new String[]{"4", "บัตรประชาชน (เครื่องอ่านบัตร)"}));
    public final Map<String, CarparkProfile> profiles = new LinkedHashMap<>(); // cpfd_id: carpark fee profiles
    public final Map<String, Rate> rates = new LinkedHashMap<>();           // id: free time / rate rows of a profile
    public final Map<String, StandardCal> standardCals = new LinkedHashMap<>(); // csc_id: KB fee tables per vehicle-type option
    public final Map<String, Coupon> coupons = new LinkedHashMap<>();       // id: KB discount coupons (hour / money)
    private final Map<String, Integer> seq = new HashMap<>();

    /** Reference data: place types {place_type_id, place_type_name}. */
    public final List<String[]> placeTypes = new ArrayList<>(List.of(
            new String[]{"1", "หมู่บ้าน"}, new String[]{"2", "คอนโดมิเนียม"}, new String[]{"3", "อาคารสำนักงาน"},
            new String[]{"4", "โรงงาน"}, new String[]{"5", "โรงพยาบาล"}, new String[]{"6", "อื่นๆ"}));
    /** Reference data: car brands {id, name}; images are files "img/car_brand/<id>.png" if put there. */
    public final List<String[]> carBrands = new ArrayList<>(List.of(new String[]{"1", "Toyota"},
            new String[]{"2", "Honda"}, new String[]{"3", "Isuzu"}, new String[]{"4", "Mitsubishi"}, new String[]{"5", "Nissan"}));
    /** Reference data: Bluetooth printers {brand_id, brand_name, brand_name_show, model, model_show}. */
    public final List<String[]> printerBrands = new ArrayList<>(List.of(
            new String[]{"1", "Goojprt", "Goojprt", "MTP-2", "MTP-II"},
            new String[]{"2", "Goojprt", "Goojprt", "IposPrinter", "IposPrinter"},
            new String[]{"3", "Xprinter", "Xprinter", "Printer001", "Printer001"},
            new String[]{"4", "Sunmi", "Sunmi", "InnerPrinter", "InnerPrinter"},
            new String[]{"5", "Imin", "Imin", "InnerPrinter", "InnerPrinter"},
            new String[]{"6", "Sunmi", "Sunmi", "CloudPrint_0051", "Cloud Printer NT212"}));

    /** Place settings and their defaults (served in load_home / load_config, changed by the settings endpoints). */
    public static final String[] PLACE_OPTS = {"carpark_onoff", "0", "process", "0", "print", "0", "one_page", "0",
            "message", "0", "sos_on_off", "0", "out_remark_on_off", "0", "camera_out", "0", "carpark_pattern", "0",
            "carpark_money_on_off", "0", "device_name_print_on_off", "0", "qr_print_on_off", "0", "slip_header", "",
            "sign_stamp", "", "sign_host_item", "", "guard_sign_item", "", "visitor_sign_item", "", "print_remark", "",
            "print_remark_onoff", "0", "visitor_sign_on_off", "0", "guard_sign_on_off", "0", "tail_order_sign_stamp", "1",
            "tail_order_print_remark", "2", "tail_order_visitor_sign", "3", "tail_order_guard_sign", "4",
            "clock_alarm", "0", "clock_alarm_time", "00:00:00", "clock_alarm_status", "0", "clock_alarm_group", "",
            "search_item", "", "carpark_vehicle_type", null,   // null = no vehicle type field
            // KB carpark switches (update_carpark_standard_config)
            "carpark_discount_coupon_on_off", "0", "carpark_discount_coupon_type_cal", "0", "carpark_card_lost_on_off", "0",
            "carpark_card_lost_money", "0", "carpark_free_on_off", "0"};
    /** Carpark profile settings and their defaults (carpark_type 0 static, 1 stepped, 2 lump sum, 3 day/hour; time unit 0 hour, 1 day). */
    public static final String[] PROFILE_OPTS = {"carpark_profile_name", "", "carpark_type", "0", "carpark_type_cal", "0",
            "carpark_time_unit", "0", "time_in_on_off", "0", "time_in_start", "00:00:00"};
    /** Reference data: carpark discounts {cdi_id, name, time in minutes ("0" = the whole stay is free)}. */
    public final List<String[]> carparkDiscounts = new ArrayList<>(List.of(new String[]{"1", "จอดฟรีทั้งหมด", "0"},
            new String[]{"2", "ลด 30 นาที", "30"}, new String[]{"3", "ลด 1 ชั่วโมง", "60"}, new String[]{"4", "ลด 2 ชั่วโมง", "120"}));
    /** Device settings (incl. its printer) and their defaults. */
    public static final String[] DEVICE_OPTS = {"rotate_view", "0", "qrcode_scan", "0", "crop_auto", "0",
            "flash_on_off", "0", "one_page", "0", "cam_form", "0", "cam_out", "0", "cam_out_product_name", "",
            "cam_out_port", "", "camera_preview_yv12_on_off", "0", "id_card_camera", "0", "id_card_camera_port", "",
            "id_card_camera_product_name", "", "id_card_reader_on_off", "0", "id_card_reader_name", "", "read_card", "0",
            "printer_brand", "", "printer_mac", "", "model", "", "brand_name_show", "", "model_show", ""};

    public static class User {
        public String user_id, name_surname = "", email = "", password = "", phone_no = "", address = "", mac = "", imei = "", created_at = "";
    }

    public static class Place {
        public String place_id, user_id = "", place_name = "", place_address = "", place_type_id = "", enable_disable = "0", created_at = "";
        /** 6-digit code (place_encode) shown to the owner and in the place QR; a device joins or leaves with it. */
        public String place_code = "";
        /** Prepaid points; 0 at creation and never raised by any endpoint (test code only). */
        public int point_amount;
        /** JPEG bytes of the uploaded logo, or null. */
        public byte[] logo;
        public final Map<String, String> opts = defaults(PLACE_OPTS);

        public String opt(String k) {
            return opts.getOrDefault(k, "");
        }
    }

    public static class Device {
        public String device_id, device_name = "", mac = "", imei = "", place_id = "";
        /** "1" = the device must reload its form / config (load_home flags; update_fill_* clear them). */
        public String update_form = "1", update_device = "1";
        public final Map<String, String> opts = defaults(DEVICE_OPTS);

        public String opt(String k) {
            return opts.getOrDefault(k, "");
        }
    }

    /** fepro: a field of a place's entry form. type: 1 text, 2 dropdown, 3 photo, 4 buttons, 5 prefix+number, 6 car brand, 7 car number, 8 department, 9 company. */
    public static class Field {
        public String fepro_id, place_id, form_type = "0", header = "", type = "1", lock = "0", enable_disable = "1",
                keyboard_type = "0", cam_product_name = "";
        public int order;
    }

    /** fepl: an option of a field (types 2/4/5/8; fillter = department for type 8); for type 9 a company (item = data_in). */
    public static class Option {
        public String fepl_id, fepro_id, item = "", fillter = "";
        public int order;
    }

    public static class Department {
        public String dept_id, fepro_id, department_name = "";
        public int order;
    }

    /** An in-out record (iod). slot_number "" or "0" = none; out_datetime null = still inside. */
    public static class Record {
        public String iod_id, offline_iod_id = "", place_id, device_mac = "", device_name = "", slot_number = "",
                status = "0", fepro_id = "", fepl_id = "";
        public boolean keep, cancelled;
        public LocalDateTime in_datetime, out_datetime;
        /** Form answers, fepro_id -> item text. */
        public final Map<String, String> answers = new LinkedHashMap<>();
        /** Paths in {@link #files} of this record's images. */
        public final List<String> images = new ArrayList<>();
        /** Visitor/ID-card details as the app sent them (card_type, id_number, name_surname_card, name_surname_form, birth, address, issue_start, issue_end). */
        public final Map<String, String> card = new LinkedHashMap<>();
        /** Carpark exit as the app computed it (time, free, time_using, hour_text, cal_money, pay, discount, carpark_type, ...); empty = no fee. */
        public final Map<String, String> fee = new LinkedHashMap<>();
        /** out_remark of the exit; cpsc_id of the shift cut that counted this exit ("" = not yet). */
        public String out_remark = "", cpsc_id = "";
        /** The recipient chosen in Form_messgae (load_person_place p_id and name; "0" = none). */
        public String scan_p_id = "0", scan_name_surname = "";

        public boolean active() {
            return !cancelled && out_datetime == null;
        }

        public boolean hasSlot() {
            return !slot_number.isEmpty() && !slot_number.equals("0");
        }
    }

    /** A carpark shift cut: the paid exits since the previous cut (bill_number counts the place's cuts). */
    public static class ShiftCut {
        public String cpsc_id, place_id, created_at, sum = "0";
        public int bill_number, data_count, prints;
    }

    /** cpfd: a carpark fee profile of a place. */
    public static class CarparkProfile {
        public String cpfd_id, place_id, created_at = "";
        public final Map<String, String> opts = defaults(PROFILE_OPTS);

        public String opt(String k) {
            return opts.getOrDefault(k, "");
        }
    }

    /**
     * A row of a profile's table. kind: free {name_free, time (minutes)}, static / lumpsum {money_rate},
     * static_lumpsum {day_money_rate, hour_money_rate, condition_hour_to_day}, dynamic {time_cycle (minutes),
     * money_rate, level: "1" a step ending at time_cycle, "0" the rate after the last step}.
     */
    public static class Rate {
        public String id, kind, place_id, cpfd_id;
        public final Map<String, String> v = new LinkedHashMap<>();
    }

    /**
     * csc: the KB fee table of one vehicle-type option (fepl) for one cal_type (1 stamped, 2 not stamped,
     * 0 lump sum, 3-5 named by the owner). v: hour1..25, delay_hour1..25, hour25_on_off; sum_pay_on_off,
     * sum_pay_money, sum_pay_type (cal_type 0); on_off, name (cal_type 3-5).
     */
    public static class StandardCal {
        public String csc_id, place_id, fepro_id, fepl_id, fepl_item = "", cal_type;
        public final Map<String, String> v = new LinkedHashMap<>();
    }

    /** A KB discount coupon; kind "hour" (value = time) or "money" (value = money). */
    public static class Coupon {
        public String id, place_id, kind, name = "", value = "";
        public int order;
    }

    public static class Mail {
        public String to, subject, body, sent_at, attachment = "";
        /** The attached table (send_mail_excel): a header row, then one row per record. */
        public final List<List<String>> rows = new ArrayList<>();
    }

    public static class Staff {
        public String staff_id, place_id, name = "", username = "", password = "", role = "0", created_at = "", updated_at = "";
    }

    /** A point purchase: package, slip image path in files; status "0" = waiting for approval (this server never approves). */
    public static class Payment {
        public String pay_id, place_id, user_id = "", package_id, package_name, point, amount, keep_period, slip, status = "0", created_at;
    }

    public static class LogFile {
        public String name, received_at;
        public byte[] data;
    }

    static Map<String, String> defaults(String[] kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    public String nextId(String kind) {
        return String.valueOf(seq.merge(kind, 1, Integer::sum));
    }

    // ---- time ----
    public LocalDateTime now() {
        return LocalDateTime.now(clock).withNano(0);
    }

    public static String dateTime(LocalDateTime t) {
        return t == null ? "" : t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** dd-MM-yyyy with the Buddhist year (AD + 543), as the app's in_date. */
    public static String thDate(LocalDateTime t) {
        return t == null ? "" : t.format(DateTimeFormatter.ofPattern("dd-MM-")) + (t.getYear() + 543);
    }

    public static String time(LocalDateTime t) {
        return t == null ? "" : t.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    // ---- lookups ----
    public User user(String id) {
        return users.get(id);
    }

    public User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    public Place place(String id) {
        return places.get(id);
    }

    public List<Place> placesOf(String userId) {
        return places.values().stream().filter(p -> p.user_id.equals(userId)).collect(Collectors.toList());
    }

    public Device deviceByMac(String mac) {
        for (Device d : devices.values()) if (!mac.isEmpty() && d.mac.equals(mac)) return d;
        return null;
    }

    public List<Device> devicesOf(String placeId) {
        return devices.values().stream().filter(d -> d.place_id.equals(placeId)).collect(Collectors.toList());
    }

    /** All fields of a place by order; enabledOnly drops enable_disable != "1". */
    public List<Field> fieldsOf(String placeId, boolean enabledOnly) {
        return fields.values().stream().filter(f -> f.place_id.equals(placeId))
                .filter(f -> !enabledOnly || f.enable_disable.equals("1"))
                .sorted(Comparator.comparingInt((Field f) -> f.order).thenComparingInt(f -> Integer.parseInt(f.fepro_id)))
                .collect(Collectors.toList());
    }

    public List<Option> optionsOf(String feproId) {
        return options.values().stream().filter(o -> o.fepro_id.equals(feproId))
                .sorted(Comparator.comparingInt(o -> o.order)).collect(Collectors.toList());
    }

    public List<Department> departmentsOf(String feproId) {
        return departments.values().stream().filter(o -> o.fepro_id.equals(feproId))
                .sorted(Comparator.comparingInt(o -> o.order)).collect(Collectors.toList());
    }

    public List<Record> recordsOf(String placeId) {
        return records.values().stream().filter(r -> r.place_id.equals(placeId)).collect(Collectors.toList());
    }

    // ---- creation ----
    public User addUser(String name, String email, String password, String phone) {
        User u = new User();
        u.user_id = nextId("user");
        u.name_surname = name;
        u.email = email.trim();
        u.password = password;
        u.phone_no = phone;
        u.created_at = dateTime(now());
        users.put(u.user_id, u);
        return u;
    }

    public Place addPlace(String userId, String name, String address, String typeId) {
        Place p = new Place();
        p.place_id = nextId("place");
        p.place_code = String.valueOf(100000 + Long.parseLong(p.place_id) * 7919 % 900000);   // distinct per id below 900000
        p.user_id = userId;
        p.place_name = name;
        p.place_address = address;
        p.place_type_id = typeId;
        p.created_at = dateTime(now());
        places.put(p.place_id, p);
        return p;
    }

    /** Registers (or moves) the device with this mac (= ANDROID_ID) to a place; it then reloads its config. */
    public Device addDevice(String placeId, String mac, String name, String imei) {
        Device d = deviceByMac(mac);
        if (d == null) {
            d = new Device();
            d.device_id = nextId("device");
            d.mac = mac;
            devices.put(d.device_id, d);
        }
        d.place_id = placeId;
        d.device_name = name;
        d.imei = imei;
        d.update_form = d.update_device = "1";
        return d;
    }

    public Field addField(String placeId, String header, String type, String lock, String keyboardType) {
        Field f = new Field();
        f.fepro_id = nextId("fepro");
        f.place_id = placeId;
        f.header = header;
        f.type = type;
        f.lock = lock;
        f.keyboard_type = keyboardType;
        f.order = fieldsOf(placeId, false).size() + 1;
        fields.put(f.fepro_id, f);
        configChanged(placeId, true);
        return f;
    }

    public Option addOption(String feproId, String item, String fillter) {
        Option o = new Option();
        o.fepl_id = nextId("fepl");
        o.fepro_id = feproId;
        o.item = item;
        o.fillter = fillter;
        o.order = optionsOf(feproId).size() + 1;
        options.put(o.fepl_id, o);
        return o;
    }

    /** The entry form a new place gets: car number, name, visitor type (with options), ID-card photo. */
    public List<Field> createDefaultForm(String placeId) {
        if (fieldsOf(placeId, false).isEmpty()) {
            addField(placeId, "ทะเบียนรถ", "7", "1", "0");
            addField(placeId, "ชื่อ-นามสกุล", "1", "0", "0");
            Field purpose = addField(placeId, "ติดต่อ", "4", "1", "0");
            for (String item : new String[]{"ติดต่อธุระ", "ส่งของ", "อื่นๆ"}) addOption(purpose.fepro_id, item, "");
            addField(placeId, "รูปบัตรประชาชน", "3", "0", "0");
        }
        return fieldsOf(placeId, false);
    }

    /** A new record entered now (the IN part fills the rest). */
    public Record addRecord(String placeId, String deviceMac) {
        Record r = new Record();
        r.iod_id = nextId("iod");
        r.place_id = placeId;
        r.device_mac = deviceMac;
        Device d = deviceByMac(deviceMac);
        if (d != null) r.device_name = d.device_name;
        r.in_datetime = now();
        records.put(r.iod_id, r);
        return r;
    }

    public CarparkProfile addProfile(String placeId, String name) {
        CarparkProfile c = new CarparkProfile();
        c.cpfd_id = nextId("cpfd");
        c.place_id = placeId;
        c.created_at = dateTime(now());
        c.opts.put("carpark_profile_name", name);
        profiles.put(c.cpfd_id, c);
        return c;
    }

    /** A new row of kind in profile c with columns kv ("time_cycle", "60", ...). */
    public Rate addRate(String kind, CarparkProfile c, String... kv) {
        Rate r = new Rate();
        r.id = nextId("rate");
        r.kind = kind;
        r.place_id = c.place_id;
        r.cpfd_id = c.cpfd_id;
        for (int i = 0; i + 1 < kv.length; i += 2) r.v.put(kv[i], kv[i + 1]);
        rates.put(r.id, r);
        return r;
    }

    public StandardCal addStandardCal(String placeId, String feproId, String feplId, String feplItem, String calType) {
        StandardCal s = new StandardCal();
        s.csc_id = nextId("csc");
        s.place_id = placeId;
        s.fepro_id = feproId;
        s.fepl_id = feplId;
        s.fepl_item = feplItem;
        s.cal_type = calType;
        standardCals.put(s.csc_id, s);
        return s;
    }

    public Coupon addCoupon(String placeId, String kind) {
        Coupon c = new Coupon();
        c.id = nextId("coupon");
        c.place_id = placeId;
        c.kind = kind;
        c.order = (int) coupons.values().stream().filter(x -> x.place_id.equals(placeId) && x.kind.equals(kind)).count() + 1;
        coupons.put(c.id, c);
        return c;
    }

    /** A place's config changed: its devices reload config (and the form when form is true). */
    public void configChanged(String placeId, boolean form) {
        for (Device d : devicesOf(placeId)) {
            d.update_device = "1";
            if (form) d.update_form = "1";
        }
    }

    /**
     * {count_in (entered today), count_out (left today), count_active (inside now),
     * count_more_than_24h (inside for more than 24 h)} of a place's non-cancelled records; with
     * feproId set, only records whose answer to that field equals item.
     */
    public int[] counts(String placeId, String feproId, String item) {
        LocalDateTime now = now();
        int[] c = new int[4];
        for (Record r : recordsOf(placeId)) {
            if (r.cancelled || (feproId != null && !item.equals(r.answers.get(feproId)))) continue;
            if (r.in_datetime != null && r.in_datetime.toLocalDate().equals(now.toLocalDate())) c[0]++;
            if (r.out_datetime != null && r.out_datetime.toLocalDate().equals(now.toLocalDate())) c[1]++;
            if (r.active()) c[2]++;
            if (r.active() && r.in_datetime != null && r.in_datetime.isBefore(now.minusHours(24))) c[3]++;
        }
        return c;
    }

    // ---- in-out record helpers ----

    /** The record with this iod_id, else the one uploaded with this offline_iod_id; null if none. */
    public Record findRecord(String iodId, String offlineId) {
        if (!iodId.isEmpty() && records.containsKey(iodId)) return records.get(iodId);
        for (Record r : records.values())
            if (!r.offline_iod_id.isEmpty() && (r.offline_iod_id.equals(offlineId) || r.offline_iod_id.equals(iodId))) return r;
        return null;
    }

    /** The next automatic slot number of a place: the highest slot held by an active record plus one ("1" if none). */
    public String nextSlot(String placeId) {
        int max = 0;
        for (Record r : recordsOf(placeId))
            if (r.active() && r.slot_number.matches("\\d{1,9}")) max = Math.max(max, Integer.parseInt(r.slot_number));
        return String.valueOf(max + 1);
    }

    /** Parses the app's "yyyy-MM-dd HH:mm:ss" or "dd-MM-yyyy HH:mm:ss" (Buddhist years, > 2400, lose 543); null if neither. */
    public static LocalDateTime parseDateTime(String s) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(\\d{1,4})-(\\d{1,2})-(\\d{1,4})[ T*](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?").matcher(s.trim());
        if (!m.find()) return null;
        boolean ymd = m.group(1).length() == 4;
        int y = Integer.parseInt(ymd ? m.group(1) : m.group(3)), mo = Integer.parseInt(m.group(2)),
                dd = Integer.parseInt(ymd ? m.group(3) : m.group(1));
        try {
            return LocalDateTime.of(y > 2400 ? y - 543 : y, mo, dd, Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
                    m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        } catch (java.time.DateTimeException e) {
            return null;
        }
    }

    /** Stores a base64 JPEG of a record at img/<iod_id>/<dir>/<name> and returns that path (null for an empty or bad image). */
    public String saveImage(Record r, String dir, String name, String base64) {
        byte[] jpg;
        try {
            jpg = java.util.Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (jpg.length == 0) return null;
        String path = "img/" + r.iod_id + "/" + dir + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, jpg);
        if (!r.images.contains(path)) r.images.add(path);
        return path;
    }
}
