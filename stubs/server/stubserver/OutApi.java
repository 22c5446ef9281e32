// Replacement backend for tests and local runs (stand-in for the real server, which can't be had here).
package stubserver;

import com.google.gson.JsonObject;
import stubserver.Data.Mail;
import stubserver.Data.Option;
import stubserver.Data.Place;
import stubserver.Data.Record;
import stubserver.Data.ShiftCut;
import stubserver.Data.User;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.Json.ack;
import static stubserver.Json.ackInt;
import static stubserver.Json.obj;
import static stubserver.Json.str;

/**
 * In-out records, exit side: exits with or without a carpark fee (the fee is computed by the app
 * and stored as sent), exit photos, offline exits, the carpark shift cut and its print count,
 * the clock alarm and the SOS mail (kept in {@link Data#outbox}, nothing is sent).
 */
public class OutApi {
    /** The most rows a shift-cut bill lists (the app prints "showing count_show of data_count"). */
    static final int SHIFT_CUT_ROWS = 50;
    /** update_out_carpark query names (and KB105_insert_temp_out body names) stored in {@link Record#fee}. */
    static final String[] FEE = {"time", "free", "time_using", "hour_text", "cal_money", "pay", "discount", "carpark_type",
            "carpark_profile_name", "carpark_standard_cal_type", "carpark_standard_card_lost", "carpark_standrad_coupon",
            "carpark_standard_free"};
    private final Data d;
    private final RecordsApi records;

    public OutApi(Data d, RecordsApi records) {
        this.d = d;
        this.records = records;
    }

    public void register(Map<String, Endpoint> r) {
        r.put("KB105_update_out_datetime", this::outDatetime);
        r.put("KB105_update_out_datetime_slot", this::outDatetime);
        r.put("KB105_update_out_carpark", this::outCarpark);
        r.put("update_out_carpark_imageout", this::imageOut);
        r.put("water_mark", this::waterMark);
        r.put("KB105_insert_temp_out", this::tempOut);
        r.put("delete_bill_carpark", this::deleteBill);
        r.put("update_carpark_shift_cut", this::shiftCut);
        r.put("update_print_add", this::printAdd);
        r.put("clock_alerm", this::clockAlarm);
        r.put("update_clock_alarm_status", this::clockAlarmSeen);
        r.put("send_mail_sos", this::sos);
    }

    /** Why a record can't go out now, or null. */
    static String cannotExit(Record r, String placeId) {
        if (r == null || (!placeId.isEmpty() && !r.place_id.equals(placeId))) return "ไม่พบรายการ (record not found)";
        if (r.cancelled) return "รายการนี้ถูกยกเลิกแล้ว (cancelled)";
        return r.out_datetime != null ? "รายการนี้บันทึกออกแล้ว (already out)" : null;
    }

    /** Records the exit: out time as sent (now if unreadable), status (kept when empty), remark. */
    void exit(Record r, String outDatetime, String status, String remark) {
        LocalDateTime out = Data.parseDateTime(outDatetime);
        r.out_datetime = out != null ? out : d.now();
        if (!status.isEmpty()) r.status = status;
        r.out_remark = remark;
        r.keep = false;
    }

    static String slot(Record r) {
        return r.hasSlot() ? r.slot_number : "0";
    }

    /** (iod_id, OUT_DATE_TIME, status, place_id, out_remark) -> success 1#, slot_number ("0" = none). */
    Object outDatetime(Map<String, String> q, String body, Req x) {
        Record r = d.findRecord(q.get("iod_id"), "");
        String err = cannotExit(r, q.get("place_id"));
        if (err != null) return ackInt(false, err, "slot_number", "0");
        exit(r, q.get("OUT_DATE_TIME"), q.get("status"), q.get("out_remark"));
        return ackInt(true, "บันทึกออกแล้ว (out saved)", "iod_id", r.iod_id, "slot_number", slot(r),
                "out_datetime", Data.dateTime(r.out_datetime));
    }

    /** Exit with the fee the app computed -> success "1", text, iod_id, offline_iod_id, slot_number, slot_type. */
    Object outCarpark(Map<String, String> q, String body, Req x) {
        Record r = d.findRecord(q.get("iod_id"), "");
        String err = cannotExit(r, q.get("place_id"));
        if (err != null) return ack(false, err, "iod_id", q.get("iod_id"), "offline_iod_id", "", "slot_number", "0", "slot_type", "");
        exit(r, q.get("out_datetime"), q.get("status"), q.get("out_remark"));
        for (String k : FEE) r.fee.put(k, q.get(k));
        return ack(true, "บันทึกออกแล้ว (out saved)", "iod_id", r.iod_id, "offline_iod_id", r.offline_iod_id,
                "slot_number", slot(r), "slot_type", r.hasSlot() ? "0" : "");
    }

    /** POST {iod_id, name, image} -> success "1", slot_type. */
    Object imageOut(Map<String, String> q, String body, Req x) {
        JsonObject in = Json.parse(body);
        Record r = d.findRecord(str(in, "iod_id"), "");
        if (r == null) return ack(false, "ไม่พบรายการ (record not found)", "slot_type", "");
        String name = str(in, "name").isEmpty() ? "out.jpg" : str(in, "name");
        String path = d.saveImage(r, "out", name, str(in, "image"));
        return ack(path != null, path != null ? "บันทึกรูปขาออกแล้ว (exit photo saved)" : "no image", "iod_id", r.iod_id,
                "slot_type", r.hasSlot() ? "0" : "", "link", path == null ? "" : x.baseUrl() + path);
    }

    /** POST {iod_id, card_type, process, length_photo, name[i], image[i]}: the exit photos -> success 1#. */
    Object waterMark(Map<String, String> q, String body, Req x) {
        JsonObject in = Json.parse(body);
        Record r = d.findRecord(str(in, "iod_id"), "");
        if (r == null) return ackInt(false, "ไม่พบรายการ (record not found)");
        int n = records.saveImages(r, in, "out");
        return ackInt(true, "บันทึกรูปแล้ว " + n + " รูป (images saved)", "iod_id", r.iod_id, "count", n);
    }

    /**
     * An exit made offline -> success "1"/"0" and case_not_found: "0" done (or already out: the app
     * drops it), "1" its offline entry is not uploaded yet (kept for later), "2" unknown iod_id (text).
     */
    Object tempOut(Map<String, String> q, String body, Req x) {
        JsonObject in = Json.parse(body);
        boolean offline = str(in, "offline_mode").equals("1");
        Record r = offline ? d.findRecord("", str(in, "offline_iod_id")) : d.findRecord(str(in, "iod_id"), "");
        if (r == null)
            return offline ? ack(false, "ยังไม่ได้อัพโหลดรายการเข้า (offline entry not uploaded yet)", "case_not_found", "1")
                    : ack(false, "ไม่พบรายการ " + str(in, "iod_id") + " (record not found)", "case_not_found", "2");
        String err = cannotExit(r, "");
        if (err != null) return ack(false, err, "case_not_found", "0", "iod_id", r.iod_id);
        exit(r, str(in, "out_datetime"), "", str(in, "out_remark"));
        if (!str(in, "cal_money").isEmpty()) {
            for (String k : FEE) r.fee.put(k, str(in, k));
            r.fee.put("time", str(in, "h_m_show"));
            r.fee.put("time_using", str(in, "hour"));
        }
        if (!str(in, "image_encoded").isEmpty())
            d.saveImage(r, "out", str(in, "image_name").isEmpty() ? "out.jpg" : str(in, "image_name"), str(in, "image_encoded"));
        return ack(true, "อัพโหลดรายการออกแล้ว (offline exit saved)", "case_not_found", "0", "iod_id", r.iod_id,
                "offline_iod_id", r.offline_iod_id, "slot_number", slot(r));
    }

    /** Removes the record's carpark bill images (img/<iod_id>/bill/...). */
    Object deleteBill(Map<String, String> q, String body, Req x) {
        Record r = d.findRecord(q.get("iod_id"), "");
        if (r == null) return ack(false, "ไม่พบรายการ (record not found)");
        List<String> bills = r.images.stream().filter(p -> p.startsWith("img/" + r.iod_id + "/bill/")).collect(Collectors.toList());
        for (String p : bills) d.files.remove(p);
        r.images.removeAll(bills);
        return ack(true, "deleted " + bills.size(), "iod_id", r.iod_id, "count", bills.size());
    }

    // ---- shift cut ----

    static BigDecimal money(String s) {
        try {
            return new BigDecimal(s.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Closes a shift: the place's paid exits not yet in a cut -> data_record[out_datetime, carpark_actual_money], sum, ... */
    Object shiftCut(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        if (p == null) return ack(false, "ไม่พบสถานที่ (place not found)");
        List<Record> rs = d.recordsOf(p.place_id).stream()
                .filter(r -> r.out_datetime != null && !r.fee.isEmpty() && r.cpsc_id.isEmpty())
                .sorted(Comparator.comparing((Record r) -> r.out_datetime)).collect(Collectors.toList());
        if (rs.isEmpty()) return ack(false, "ไม่มีรายการใหม่ตั้งแต่การตัดรอบครั้งก่อน (no paid exits since the last shift cut)");
        ShiftCut c = new ShiftCut();
        c.cpsc_id = d.nextId("cpsc");
        c.place_id = p.place_id;
        c.created_at = Data.dateTime(d.now());
        c.bill_number = (int) d.shiftCuts.stream().filter(s -> s.place_id.equals(p.place_id)).count() + 1;
        c.data_count = rs.size();
        BigDecimal sum = BigDecimal.ZERO;
        List<JsonObject> rows = new ArrayList<>();
        for (Record r : rs) {
            r.cpsc_id = c.cpsc_id;
            sum = sum.add(money(r.fee.getOrDefault("pay", "")));
            if (rows.size() < SHIFT_CUT_ROWS)
                rows.add(obj("iod_id", r.iod_id, "out_datetime", Data.dateTime(r.out_datetime), "carpark_actual_money", r.fee.getOrDefault("pay", "")));
        }
        c.sum = sum.stripTrailingZeros().toPlainString();
        d.shiftCuts.add(c);
        return ack(true, "", "data_record", rows, "data_count", c.data_count, "sum", c.sum, "bill_number", String.valueOf(c.bill_number),
                "created_at", c.created_at, "cpsc_id", c.cpsc_id, "count_show", String.valueOf(rows.size()));
    }

    /** The shift-cut bill was printed (once more). */
    Object printAdd(Map<String, String> q, String body, Req x) {
        for (ShiftCut c : d.shiftCuts)
            if (c.cpsc_id.equals(q.get("cpsc_id"))) {
                c.prints++;
                return ack(true, "", "cpsc_id", c.cpsc_id, "prints", c.prints, "sum", c.sum);
            }
        return ack(false, "ไม่พบรอบ (shift cut not found)");
    }

    // ---- clock alarm, SOS ----

    /**
     * Called every 3 min from clock_alarm_time on: count = active records whose answer is the
     * option clock_alarm_group (a fepl_id); a positive count raises clock_alarm_status and search_item.
     */
    Object clockAlarm(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        if (p == null) return obj("success", "0", "text", "place not found", "count", 0, "item", "").toString();
        Option o = d.options.get(p.opt("clock_alarm_group"));
        boolean due;
        try {
            due = !LocalTime.parse(q.get("time")).isBefore(LocalTime.parse(p.opt("clock_alarm_time")));
        } catch (RuntimeException e) {
            due = true;
        }
        int count = p.opt("clock_alarm").equals("0") || !due || o == null ? 0 : d.counts(p.place_id, o.fepro_id, o.item)[2];
        if (count > 0) {
            p.opts.put("clock_alarm_status", "1");
            p.opts.put("search_item", o.item);
        }
        return obj("success", "1", "text", "", "count", count, "item", o == null ? "" : o.item).toString();
    }

    Object clockAlarmSeen(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        if (p == null) return ack(false, "ไม่พบสถานที่ (place not found)");
        p.opts.put("clock_alarm_status", "0");
        return ack(true, "", "clock_alarm_status", "0");
    }

    /** Mails the place owner (into {@link Data#outbox}). */
    Object sos(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        User owner = p == null ? null : d.user(p.user_id);
        if (owner == null || owner.email.isEmpty()) return ack(false, "ไม่พบอีเมลเจ้าของสถานที่ (no owner email)");
        Mail m = new Mail();
        m.to = owner.email;
        m.sent_at = Data.dateTime(d.now());
        m.subject = "SOS " + p.place_name;
        m.body = "SOS from " + p.place_name + " at " + m.sent_at;
        d.outbox.add(m);
        return ack(true, "ส่ง SOS ไปที่ " + m.to + " แล้ว (SOS sent)");
    }
}
