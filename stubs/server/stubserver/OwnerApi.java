// Replacement backend for tests and local runs (stand-in for the real server, which can't be had here).
package stubserver;

import com.google.gson.JsonObject;
import stubserver.Data.Field;
import stubserver.Data.Mail;
import stubserver.Data.Payment;
import stubserver.Data.Place;
import stubserver.Data.Record;
import stubserver.Data.Staff;
import stubserver.Data.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Json.ack;
import static stubserver.Json.obj;
import static stubserver.Json.str;

/**
 * The owner's side: profile, place list / edit / logo / code and QR, staff accounts,
 * notifications and news, point packages and payment slips, and the records mail.
 * Points: a slip is stored and waits for approval, which this server never gives, so no endpoint
 * here adds points (the purchase check stays in force).
 */
public class OwnerApi {
    static final String NO_PLACE = "ไม่พบสถานที่ (place not found)", NO_USER = "ไม่พบผู้ใช้ (user not found)";

    private final Data d;

    public OwnerApi(Data d) {
        this.d = d;
    }

    public void register(Map<String, Endpoint> r) {
        r.put("load_user_profile", this::loadProfile);
        r.put("update_user_profile", this::updateProfile);
        r.put("get_email", (q, b, x) -> {
            User u = d.user(q.get("user_id"));
            boolean ok = u != null && !u.email.isEmpty();
            return obj("isfound", ok ? "1" : "0", "text", ok ? "" : NO_USER, "email", ok ? u.email : "").toString();
        });
        r.put("get_place_list", this::placeList);
        r.put("get_place_name", this::placeName);
        r.put("upload_logo", this::uploadLogo);
        r.put("download_qr", this::qr);
        r.put("_kb_v1.0.2_load_user_staff", this::staffList);
        r.put("_kb_v1.0.2_insert_user_staff", (q, b, x) -> saveStaff(q, null));
        r.put("_kb_v1.0.2_update_user_staff", (q, b, x) -> {
            Staff s = d.staff.get(q.get("staff_id"));
            return s == null ? ack(false, "ไม่พบพนักงาน (staff not found)") : saveStaff(q, s);
        });
        r.put("_kb_v1.0.2_delete_user_staff", (q, b, x) -> d.staff.remove(q.get("staff_id")) == null
                ? ack(false, "ไม่พบพนักงาน (staff not found)") : ack(true, "ลบแล้ว (deleted)"));
        r.put("load_notify", this::notices);
        r.put("load_news", this::news);
        r.put("load_package", this::packages);
        r.put("upload_bill", this::uploadBill);
        r.put("check_payment", this::checkPayment);
        r.put("update_bill_payment", this::updateSlip);
        r.put("send_mail_excel", this::mailRecords);
    }

    // ---- profile ----

    Object loadProfile(Map<String, String> q, String body, Req x) {
        User u = d.user(q.get("user_id"));
        if (u == null) return ack(false, NO_USER, "name_surname", "", "phone_no", "", "address", "", "email", "");
        return ack(true, "", "user_id", u.user_id, "name_surname", u.name_surname, "phone_no", u.phone_no, "address", u.address, "email", u.email);
    }

    Object updateProfile(Map<String, String> q, String body, Req x) {
        User u = d.user(q.get("user_id"));
        if (u == null) return ack(false, NO_USER);
        if (q.get("name_surname").trim().isEmpty()) return ack(false, "กรุณากรอกชื่อ (name_surname is required)");
        u.name_surname = q.get("name_surname").trim();
        u.phone_no = q.get("phone_no").trim();
        u.address = q.get("address").trim();
        return ack(true, "บันทึกข้อมูลแล้ว (profile saved)");
    }

    // ---- places ----

    Object placeList(Map<String, String> q, String body, Req x) {
        List<JsonObject> list = new ArrayList<>();
        for (Place p : d.placesOf(q.get("user_id")))
            list.add(obj("place_id", p.place_id, "place_name", p.place_name, "place_address", p.place_address,
                    "point_amount", String.valueOf(p.point_amount), "enable_disable", p.enable_disable,
                    "place_encode", p.place_code, "carpark_onoff", p.opt("carpark_onoff")));
        return obj("success", d.user(q.get("user_id")) == null ? "0" : "1", "text", d.user(q.get("user_id")) == null ? NO_USER : "",
                "count", list.size(), "place", list).toString();
    }

    /** Looks a place up by its 6-digit code (typed, or scanned from its QR) -> isfound "1", place_name, place_id. */
    Object placeName(Map<String, String> q, String body, Req x) {
        String code = q.get("place_id").trim();
        for (Place p : d.places.values())
            if (!code.isEmpty() && p.place_code.equals(code))
                return obj("isfound", "1", "text", "", "place_name", p.place_name, "place_id", p.place_id).toString();
        return obj("isfound", "0", "text", "ไม่พบรหัสสถานที่ " + code + " (place code not found)", "place_name", "", "place_id", "").toString();
    }

    /** POST {image (b64 JPEG, optional), place_id, place_name, place_address, enable_disable ("1" = closed)}. */
    Object uploadLogo(Map<String, String> q, String body, Req x) {
        JsonObject in = Json.parse(body);
        Place p = d.place(str(in, "place_id"));
        if (p == null) return ack(false, NO_PLACE);
        if (str(in, "place_name").trim().isEmpty()) return ack(false, "กรุณากรอกชื่อสถานที่ (place_name is required)");
        byte[] logo = null;
        if (in.has("image")) {
            logo = decode(str(in, "image"));
            if (logo == null) return ack(false, "รูปไม่ถูกต้อง (bad image)");
        }
        if (logo != null) p.logo = logo;
        p.place_name = str(in, "place_name").trim();
        p.place_address = str(in, "place_address");
        if (str(in, "enable_disable").matches("[01]")) p.enable_disable = str(in, "enable_disable");
        d.configChanged(p.place_id, false);
        return ack(true, "บันทึกข้อมูลสถานที่แล้ว (place saved)", "place_id", p.place_id, "logo", p.logo != null ? "1" : "0");
    }

    /** PNG QR code of {"code":"<place code>"}, which AddDevice_1 scans. */
    Object qr(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        if (p == null) return Endpoint.Reply.json(404, ack(false, NO_PLACE));
        return new Endpoint.Reply(200, "image/png", QrCode.png(obj("code", p.place_code).toString(), 8));
    }

    static byte[] decode(String b64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(b64);
            return b.length == 0 ? null : b;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- staff ----

    Object staffList(Map<String, String> q, String body, Req x) {
        List<JsonObject> list = new ArrayList<>();
        for (Staff s : d.staff.values())
            if (s.place_id.equals(q.get("place_id")))
                list.add(obj("staff_id", s.staff_id, "place_id", s.place_id, "name", s.name, "username", s.username,
                        "password", s.password, "role", s.role, "created_at", s.created_at, "updated_at", s.updated_at));
        return obj("success", "1", "text", "", "count", list.size(), "user_staff", list).toString();
    }

    /** Insert (s null: needs place_id) or update; username is the staff's login email, unique; role "0"/"1". */
    String saveStaff(Map<String, String> q, Staff s) {
        String name = q.get("name").trim(), user = q.get("username").trim(), role = q.get("role");
        if (s == null && d.place(q.get("place_id")) == null) return ack(false, NO_PLACE);
        if (name.isEmpty() || user.isEmpty() || q.get("password").isEmpty()) return ack(false, "กรุณากรอกข้อมูลให้ครบ (name, username, password are required)");
        if (!role.matches("[01]")) return ack(false, "role must be 0 or 1");
        for (Staff o : d.staff.values())
            if (o != s && o.username.equalsIgnoreCase(user)) return ack(false, "ชื่อผู้ใช้นี้ถูกใช้แล้ว (username taken)");
        String now = Data.dateTime(d.now());
        if (s == null) {
            s = new Staff();
            s.staff_id = d.nextId("staff");
            s.place_id = q.get("place_id");
            s.created_at = now;
            d.staff.put(s.staff_id, s);
        }
        s.name = name;
        s.username = user;
        s.password = q.get("password");
        s.role = role;
        s.updated_at = now;
        return ack(true, "บันทึกแล้ว (saved)", "staff_id", s.staff_id);
    }

    // ---- notifications, news ----

    /** The user's notices (to them, to a place they own, or to everyone), newest first. */
    Object notices(Map<String, String> q, String body, Req x) {
        String uid = q.get("user_id");
        List<JsonObject> list = new ArrayList<>();
        for (String[] n : d.notices) {
            Place p = d.place(n[1]);
            if (n[2].equals(uid) || (n[2].isEmpty() && (n[1].isEmpty() || (p != null && p.user_id.equals(uid)))))
                list.add(0, obj("notify_id", n[0], "place_id", n[1], "user_id", n[2], "notify_detail", n[3], "created_at", n[4]));
        }
        return obj("success", "1", "text", "", "count", list.size(), "notify", list).toString();
    }

    Object news(Map<String, String> q, String body, Req x) {
        List<JsonObject> list = new ArrayList<>();
        for (String[] n : d.news)
            list.add(obj("news_id", n[0], "news_headline", n[1], "news_detail", n[2], "news_image_header", link(n[3], x),
                    "news_image_detail", link(n[4], x), "created_at", n[5]));
        return obj("success", "1", "text", "", "count", list.size(), "news", list).toString();
    }

    /** URL of a stored file, "" when it is not there. */
    String link(String path, Req x) {
        return d.files.containsKey(path) ? x.baseUrl() + path : "";
    }

    // ---- points: packages, slips ----

    /** The packages for a data keep period, by type: m_package, y_package, t_package; average = baht per point. */
    Object packages(Map<String, String> q, String body, Req x) {
        JsonObject o = obj("success", "1", "text", "");
        int count = 0;
        for (String type : new String[]{"m", "y", "t"}) {
            List<JsonObject> list = new ArrayList<>();
            for (String[] k : d.packages) {
                if (!k[1].equals(type) || !k[5].equals(q.get("keep_period"))) continue;
                BigDecimal point = new BigDecimal(k[3]), money = new BigDecimal(k[4]);
                list.add(obj("package_id", k[0], "order", String.valueOf(list.size() + 1), "package_name", k[2], "package_type", k[1],
                        "point", k[3], "money_amount", k[4], "average", money.divide(point, 2, RoundingMode.HALF_UP).toPlainString(),
                        "per_day", money.divide(new BigDecimal(k[6]), 2, RoundingMode.HALF_UP).toPlainString(), "keep_period", k[5]));
            }
            count += list.size();
            o.add(type + "_package", Json.arr(list));
        }
        o.addProperty("package", count);
        return o.toString();
    }

    /**
     * POST {image, place_id, user_id, package_name, point, amount, keep_period}: a purchase with its
     * transfer slip, waiting for approval (check_payment shows it). Points and price are the catalogue's.
     */
    Object uploadBill(Map<String, String> q, String body, Req x) {
        JsonObject in = Json.parse(body);
        Place p = d.place(str(in, "place_id"));
        if (p == null) return ack(false, NO_PLACE);
        String[] pkg = d.packages.stream().filter(k -> k[2].equals(str(in, "package_name")) && k[5].equals(str(in, "keep_period")))
                .findFirst().orElse(null);
        if (pkg == null || !pkg[3].equals(str(in, "point")) || !pkg[4].equals(str(in, "amount")))
            return ack(false, "ไม่พบแพ็กเก็จนี้ (unknown package)");
        byte[] slip = decode(str(in, "image"));
        if (slip == null) return ack(false, "กรุณาแนบสลิป (slip image required)");
        Payment pay = new Payment();
        pay.pay_id = d.nextId("pay");
        pay.place_id = p.place_id;
        pay.user_id = str(in, "user_id");
        pay.package_id = pkg[0];
        pay.package_name = pkg[2];
        pay.point = pkg[3];
        pay.amount = pkg[4];
        pay.keep_period = pkg[5];
        pay.created_at = Data.dateTime(d.now());
        pay.slip = "img/payment/" + pay.pay_id + ".jpg";
        d.files.put(pay.slip, slip);
        d.payments.put(pay.pay_id, pay);
        notice(p, "ได้รับสลิปการชำระเงิน " + pay.amount + " บาท (" + pay.point + " point) รอการตรวจสอบ");
        return ack(true, "อัพโหลดสลิปแล้ว รอการตรวจสอบ (slip received, waiting for approval)", "pay_id", pay.pay_id);
    }

    void notice(Place p, String text) {
        d.notices.add(new String[]{d.nextId("notify"), p.place_id, p.user_id, text, Data.dateTime(d.now())});
    }

    /** The newest payment of the place still waiting for approval -> is_found "1", pay_id, place_name, point, amount, link. */
    Object checkPayment(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        Payment pay = d.payments.values().stream().filter(k -> p != null && k.place_id.equals(p.place_id) && k.status.equals("0"))
                .max(Comparator.comparingInt(k -> Integer.parseInt(k.pay_id))).orElse(null);
        if (pay == null)
            return obj("is_found", "0", "text", p == null ? NO_PLACE : "ไม่มีรายการรอตรวจสอบ (no pending payment)", "pay_id", "",
                    "place_name", p == null ? "" : p.place_name, "point", "", "amount", "", "link", "").toString();
        return obj("is_found", "1", "text", "รอการอนุมัติ (waiting for approval)", "pay_id", pay.pay_id, "place_name", p.place_name,
                "point", pay.point, "amount", pay.amount, "status", pay.status, "link", x.baseUrl() + pay.slip).toString();
    }

    /** POST {image, pay_id, place_id}: replaces the slip of a payment still waiting for approval. */
    Object updateSlip(Map<String, String> q, String body, Req x) {
        JsonObject in = Json.parse(body);
        Payment pay = d.payments.get(str(in, "pay_id"));
        if (pay == null || !pay.place_id.equals(str(in, "place_id")) || !pay.status.equals("0"))
            return ack(false, "ไม่พบรายการรอตรวจสอบ (no such pending payment)");
        byte[] slip = decode(str(in, "image"));
        if (slip == null) return ack(false, "กรุณาแนบสลิป (slip image required)");
        d.files.put(pay.slip, slip);
        notice(d.place(pay.place_id), "แก้ไขสลิปการชำระเงินรายการ " + pay.pay_id + " แล้ว รอการตรวจสอบ");
        return ack(true, "อัพเดทสลิปแล้ว รอการตรวจสอบ (slip updated, waiting for approval)", "pay_id", pay.pay_id);
    }

    // ---- records mail ----

    static final Pattern DMY = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})");

    /**
     * Mails (into {@link Data#outbox}) the place's records that came in from in_datetime (dd/MM/yyyy,
     * Buddhist year allowed) 00:00 to seven days later 23:59:59, one row each, as the "excel" attachment.
     */
    Object mailRecords(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        User u = d.user(q.get("user_id"));
        String to = !q.get("email").trim().isEmpty() ? q.get("email").trim() : u == null ? "" : u.email;
        Matcher m = DMY.matcher(q.get("in_datetime"));
        if (p == null) return obj("isSendMail", "0", "text", NO_PLACE).toString();
        if (to.isEmpty()) return obj("isSendMail", "0", "text", "ไม่พบอีเมล (no email address)").toString();
        LocalDate from;
        try {
            int y = m.find() ? Integer.parseInt(m.group(3)) : -1;
            from = LocalDate.of(y > 2400 ? y - 543 : y, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
        } catch (RuntimeException e) {
            return obj("isSendMail", "0", "text", "วันที่ไม่ถูกต้อง (bad date '" + q.get("in_datetime") + "')").toString();
        }
        LocalDateTime start = from.atStartOfDay(), end = from.plusDays(8).atStartOfDay();
        List<Field> fields = d.fieldsOf(p.place_id, false);
        Mail mail = new Mail();
        List<String> head = new ArrayList<>(List.of("iod_id", "in_datetime", "out_datetime", "slot_number", "device_name", "status"));
        for (Field f : fields) head.add(f.header);
        mail.rows.add(head);
        for (Record r : d.recordsOf(p.place_id)) {
            if (r.cancelled || r.in_datetime == null || r.in_datetime.isBefore(start) || !r.in_datetime.isBefore(end)) continue;
            List<String> row = new ArrayList<>(List.of(r.iod_id, Data.dateTime(r.in_datetime), Data.dateTime(r.out_datetime),
                    r.hasSlot() ? r.slot_number : "", r.device_name, r.status));
            for (Field f : fields) row.add(r.answers.getOrDefault(f.fepro_id, ""));
            mail.rows.add(row);
        }
        mail.to = to;
        mail.sent_at = Data.dateTime(d.now());
        mail.subject = "รายงานรถเข้า-ออก " + p.place_name + " " + from + " - " + from.plusDays(7);
        mail.attachment = "report_" + p.place_id + "_" + from + ".xls";
        mail.body = (mail.rows.size() - 1) + " records of " + p.place_name + " from " + from + " 00:00 to " + from.plusDays(7) + " 23:59";
        d.outbox.add(mail);
        return obj("isSendMail", "1", "text", "ส่งอีเมลไปที่ " + to + " แล้ว (" + (mail.rows.size() - 1) + " รายการ)").toString();
    }
}
