// Replacement backend for tests and local runs (stand-in for the real server, which can't be had here).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.Data.Device;
import stubserver.Data.Field;
import stubserver.Data.Option;
import stubserver.Data.Place;
import stubserver.Data.Record;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Json.ack;
import static stubserver.Json.ackInt;
import static stubserver.Json.obj;
import static stubserver.Json.str;

/**
 * In-out records, entry side: new iod_ids (one prepaid point each), the upload queue (form text,
 * photos), offline catch-up of entries, record views and lists, QR / system-code lookups and the
 * form field helpers. Images are kept in {@link Data#files} and served back at img/<iod_id>/...
 */
public class RecordsApi {
    private final Data d;

    public RecordsApi(Data d) {
        this.d = d;
    }

    public void register(Map<String, Endpoint> r) {
        r.put("insert_iod_id_toyota", (q, b, x) -> newRecord(q, true));
        r.put("load_iod_id", (q, b, x) -> newRecord(q, false));
        r.put("load_in_datetime_by_iod_id", this::inDatetime);
        r.put("load_slot_number_next", (q, b, x) -> d.place(q.get("place_id")) == null ? ack(false, "place not found", "next_slot_number", "")
                : ack(true, "", "next_slot_number", d.nextSlot(q.get("place_id"))));
        r.put("count_form_event_place", this::countForm);
        r.put("get_form_event_place_list", this::optionList);
        r.put("update_cancel", this::cancel);
        r.put("KB105_upload_quadetix_in_form_txt", this::uploadFormTxt);
        r.put("upload_quadetix_in_image", this::uploadImages);
        r.put("upload_quadetix_in_read_card", this::uploadImages);
        r.put("KB105_upload_temp_in", this::uploadTempIn);
        r.put("TEST_insert_temp2_170264", this::uploadTempIn);
        r.put("load_in_out_data_toyota", (q, b, x) -> view(d.findRecord(q.get("iod_id"), q.get("offline_iod_id")), x));
        r.put("load_in_out_data_by_slot_toyota", this::viewBySlot);
        r.put("load_form_event_data_by_iod_id_toyota", this::formText);
        r.put("1.4.1_load_list_inout", (q, b, x) -> list(q.get("place_id"), q.get("type"), "", x));
        r.put("1.4.1_search_form_event_data", (q, b, x) -> list(q.get("place_id"), q.get("type"), q.get("item"), x));
        r.put("a_check_slot_qrcode_edit", this::checkQr);
        r.put("KB104_search_system_code", this::systemCode);
    }

    // ---- new records ----

    /** insert_iod_id_toyota (ACK-int, +next_slot_number reserved when print is "5") and load_iod_id (ACK "1"). Costs one point. */
    String newRecord(Map<String, String> q, boolean insert) {
        Place p = d.place(q.get("place_id"));
        String err = p == null ? "ไม่พบสถานที่ (place not found)" : p.point_amount <= 0 ? "ยอดคงเหลือของท่านไม่เพียงพอ (no points left)" : null;
        if (err != null) return insert ? ackInt(false, err, "iod_id", "") : ack(false, err, "iod_id", "");
        Record r = d.addRecord(p.place_id, "");
        p.point_amount--;
        if (!q.get("device_name").isEmpty()) r.device_name = q.get("device_name");
        for (Device dev : d.devicesOf(p.place_id)) if (dev.device_name.equals(r.device_name)) r.device_mac = dev.mac;
        if (insert && q.get("print").equals("5")) r.slot_number = d.nextSlot(p.place_id);
        Object[] kv = {"iod_id", r.iod_id, "in_datetime", Data.dateTime(r.in_datetime), "in_date", Data.thDate(r.in_datetime),
                "in_time", Data.time(r.in_datetime), "point_amount", String.valueOf(p.point_amount)};
        if (!insert) return ack(true, "", kv);
        JsonObject o = obj(kv);
        if (r.hasSlot()) o.addProperty("next_slot_number", r.slot_number);
        return Json.merge(obj("success", 1, "text", ""), o).toString();
    }

    Object inDatetime(Map<String, String> q, String body, Req x) {
        Record r = d.findRecord(q.get("iod_id"), "");
        LocalDateTime in = r == null ? null : r.in_datetime, out = r == null ? null : r.out_datetime;
        return ack(r != null, r == null ? "ไม่พบรายการ (record not found)" : "", "iod_id", q.get("iod_id"),
                "in_datetime", Data.dateTime(in), "in_date", Data.thDate(in), "in_time", Data.time(in),
                "out_date", Data.thDate(out), "out_time", Data.time(out));
    }

    /** count_place = enabled fields of the place; lock = the first step's lock (both JSON integers). */
    Object countForm(Map<String, String> q, String body, Req x) {
        List<Field> fs = d.fieldsOf(q.get("place_id"), true);
        int lock = fs.isEmpty() || !fs.get(0).lock.matches("\\d+") ? 0 : Integer.parseInt(fs.get(0).lock);
        return obj("success", "1", "text", "", "count_place", fs.size(), "lock", lock).toString();
    }

    Object optionList(Map<String, String> q, String body, Req x) {
        List<JsonObject> rows = new ArrayList<>();
        for (Option o : d.optionsOf(q.get("fepro_id")))
            rows.add(obj("fepl_id", o.fepl_id, "fepro_id", o.fepro_id, "item", o.item, "order", String.valueOf(o.order)));
        return obj("success", "1", "text", "", "count", rows.size(), "form_event_place_list", rows).toString();
    }

    Object cancel(Map<String, String> q, String body, Req x) {
        Record r = d.findRecord(q.get("iod_id"), "");
        if (r == null) return ackInt(false, "ไม่พบรายการ (record not found)");
        if (r.out_datetime != null) return ackInt(false, "รายการนี้บันทึกออกแล้ว (already out)");
        r.cancelled = true;
        r.status = "98";
        return ackInt(true, "ยกเลิกรายการแล้ว (cancelled)", "iod_id", r.iod_id);
    }

    // ---- upload queue and offline catch-up ----

    /** Body {"data": form_data.txt text} -> success "1", iod_id. */
    Object uploadFormTxt(Map<String, String> q, String body, Req x) {
        JsonObject data = Json.parse(str(Json.parse(body), "data"));
        Record r = d.findRecord(str(data, "iod_id"), "");
        if (r == null) return ack(false, "ไม่พบรายการ (iod_id not found)", "iod_id", str(data, "iod_id"));
        applyForm(r, data);
        return ack(true, "บันทึกข้อมูลแล้ว (form saved)", "iod_id", r.iod_id, "slot_number", r.slot_number, "status", r.status);
    }

    /** Body {iod_id, crop_auto, length_photo, name[i], image[i]} (also an optional "data") -> success "1", iod_id. */
    Object uploadImages(Map<String, String> q, String body, Req x) {
        JsonObject in = Json.parse(body);
        if (in.has("data")) {
            JsonObject data = Json.parse(str(in, "data"));
            if (!in.has("iod_id")) in.addProperty("iod_id", str(data, "iod_id"));
            Record r = d.findRecord(str(in, "iod_id"), "");
            if (r != null) applyForm(r, data);
        }
        Record r = d.findRecord(str(in, "iod_id"), "");
        if (r == null) return ack(false, "ไม่พบรายการ (iod_id not found)", "iod_id", str(in, "iod_id"));
        int n = saveImages(r, in, "fed");
        return ack(true, "บันทึกรูปแล้ว " + n + " รูป (images saved)", "iod_id", r.iod_id, "count", n);
    }

    /**
     * KB105_upload_temp_in / TEST_insert_temp2_170264: an entry made offline. Body {offline_iod_id,
     * place_id, slot_number, data, length_photo, name[i], image[i]} -> success 1#, offline_iod_id,
     * slot_number. A repeated offline_iod_id updates the record it made before.
     */
    Object uploadTempIn(Map<String, String> q, String body, Req x) {
        JsonObject in = Json.parse(body), data = Json.parse(str(in, "data"));
        String off = str(in, "offline_iod_id"), placeId = str(in, "place_id").isEmpty() ? str(data, "place_id") : str(in, "place_id");
        Place p = d.place(placeId);
        if (p == null || off.isEmpty())
            return ackInt(false, p == null ? "ไม่พบสถานที่ (place not found)" : "offline_iod_id is required", "offline_iod_id", off, "slot_number", "");
        Record r = d.findRecord("", off);
        if (r == null) {
            r = d.addRecord(p.place_id, "");
            r.offline_iod_id = off;
            p.point_amount = Math.max(0, p.point_amount - 1);
            LocalDateTime in_ = Data.parseDateTime(str(data, "in_datetime"));
            if (in_ == null && off.matches("\\d{14,}"))   // "0" + place_id + millis
                in_ = LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(off.substring(off.length() - 13))), d.clock.getZone());
            if (in_ != null) r.in_datetime = in_;
        }
        applyForm(r, data);
        if (!str(in, "slot_number").isEmpty() && !str(in, "slot_number").equals("0")) r.slot_number = str(in, "slot_number");
        int n = saveImages(r, in, "fed");
        return ackInt(true, "อัพโหลดรายการเข้าแล้ว (offline entry saved, " + n + " images)", "offline_iod_id", off,
                "iod_id", r.iod_id, "slot_number", r.slot_number);
    }

    /** Copies form_data (listsize + itemList_2[i] / fepl_idList_2[i] (= fepro_id) / dd_id_type_2[i]), exit, recipient, slot, status and card fields. */
    void applyForm(Record r, JsonObject data) {
        String n = str(data, "listsize"), vehicleField = d.place(r.place_id).opt("carpark_vehicle_type");
        if (n.matches("\\d{1,4}")) {
            r.answers.clear();
            for (int i = 0; i < Integer.parseInt(n); i++) {
                String fepro = str(data, "fepl_idList_2[" + i + "]");
                r.answers.put(fepro, str(data, "itemList_2[" + i + "]"));
                if (!fepro.isEmpty() && fepro.equals(vehicleField)) {
                    r.fepro_id = fepro;
                    r.fepl_id = str(data, "dd_id_type_2[" + i + "]");
                }
            }
        }
        String slot = str(data, "slot_number"), status = str(data, "status");
        LocalDateTime out = Data.parseDateTime(str(data, "out_datetime"));   // in and out in one step (SaveTypeOut_print)
        if (out != null && r.out_datetime == null) r.out_datetime = out;
        if (!str(data, "p_id").isEmpty()) {   // the recipient chosen in Form_messgae
            r.scan_p_id = str(data, "p_id");
            r.scan_name_surname = str(data, "name_surname");
        }
        if (!slot.isEmpty() && !slot.equals("0") && !slot.equals("null")) r.slot_number = slot;
        if (!status.isEmpty()) {
            r.status = status;
            r.keep = status.equals("77");
            if (status.equals("98") && r.out_datetime == null) r.cancelled = true;
        }
        for (String k : new String[]{"card_type", "id_number", "name_surname_card", "name_surname_form", "birth", "address",
                "issue_start", "issue_end"})
            if (data.has(k)) r.card.put(k, str(data, k));
    }

    /**
     * Saves every name[i]/image[i] pair of a body: the ID-card photo "<iod_id or offline_iod_id>.jpg"
     * goes to img/<iod_id>/card/<iod_id>.jpg, out.jpg to .../out/, the rest to .../<dir>/.
     */
    int saveImages(Record r, JsonObject in, String dir) {
        int n = 0;
        for (String k : in.keySet()) {
            if (!k.startsWith("name[")) continue;
            String name = str(in, k), image = str(in, "image" + k.substring(4));
            boolean card = name.equals(r.iod_id + ".jpg") || (!r.offline_iod_id.isEmpty() && name.equals(r.offline_iod_id + ".jpg"));
            String path = d.saveImage(r, card ? "card" : name.equals("out.jpg") ? "out" : dir, card ? r.iod_id + ".jpg" : name, image);
            if (path != null) n++;
        }
        return n;
    }

    // ---- views ----

    static String cardPath(Record r) {
        return "img/" + r.iod_id + "/card/" + r.iod_id + ".jpg";
    }

    /** The card photo URL (else the first field photo; else the card URL, a 404 the app shows as its placeholder). */
    String cardUrl(Record r, String base) {
        if (!d.files.containsKey(cardPath(r)))
            for (String p : r.images) if (p.startsWith("img/" + r.iod_id + "/fed/")) return base + p;
        return base + cardPath(r);
    }

    /** Comma list of the other photos' URLs (fields and exit). */
    static String imageUrls(Record r, String base) {
        List<String> urls = new ArrayList<>();
        for (String p : r.images) if (!p.equals(cardPath(r))) urls.add(base + p);
        return String.join(",", urls);
    }

    /** The answers as the bill prints them, "header : item" joined by commas (photos "มีรูป", '#' parts split). */
    String fedText(Record r) {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> a : r.answers.entrySet()) {
            Field f = d.fields.get(a.getKey());
            String header = f == null ? "" : f.header, type = f == null ? "1" : f.type, item = a.getValue();
            if (type.equals("3")) {
                lines.add(header + " : " + (item.isEmpty() ? "" : "มีรูป"));
            } else if (type.equals("8") && header.contains("-")) {
                String[] h = header.split("-", 2), v = (item + "#").split("#", -1);
                lines.add(h[0] + " : " + v[0]);
                lines.add(h[1] + " : " + v[1]);
            } else {
                lines.add(header + " : " + item.replace('#', ' '));
            }
        }
        return String.join(",", lines).replace("\n", " ");
    }

    String nameOf(Record r) {
        String card = r.card.getOrDefault("name_surname_card", "");
        return card.isEmpty() ? r.card.getOrDefault("name_surname_form", "") : card;
    }

    Object view(Record r, Req x) {
        if (r == null) return obj("success", "0", "text", "ไม่พบรายการ (record not found)", "in_out_data", new JsonArray()).toString();
        String base = x.baseUrl();
        Place p = d.place(r.place_id);
        Device dev = d.deviceByMac(r.device_mac);
        JsonObject row = obj("iod_id", r.iod_id, "offline_iod_id", r.offline_iod_id, "place_id", r.place_id,
                "in_date", Data.thDate(r.in_datetime), "in_time", Data.time(r.in_datetime), "in_datetime", Data.dateTime(r.in_datetime),
                "out_datetime", Data.dateTime(r.out_datetime), "link", cardUrl(r, base), "place_name", p == null ? "" : p.place_name,
                "slot_number", r.hasSlot() ? r.slot_number : "0", "status", r.status, "scan_p_id", r.scan_p_id, "scan_name_surname", r.scan_name_surname,
                "id_number", r.card.getOrDefault("id_number", ""), "name_surname", nameOf(r),
                "birth", r.card.getOrDefault("birth", ""), "address", r.card.getOrDefault("address", ""),
                "issue_start", r.card.getOrDefault("issue_start", ""), "issue_end", r.card.getOrDefault("issue_end", ""));
        JsonArray rows = new JsonArray();
        rows.add(row);
        return obj("success", "1", "text", "", "in_out_data", rows, "str_fed", fedText(r), "list_image", imageUrls(r, base),
                "cam_out", dev == null ? "0" : dev.opt("cam_out"), "cam_out_product_name", dev == null ? "" : dev.opt("cam_out_product_name"),
                "carpark_fepro_id", r.fepro_id, "carpark_fepl_id", r.fepl_id).toString();
    }

    /** The active record holding slot_number at the place (the one with iod_id first). */
    Object viewBySlot(Map<String, String> q, String body, Req x) {
        Record found = null;
        for (Record r : d.recordsOf(q.get("place_id")))
            if (r.active() && r.hasSlot() && r.slot_number.equals(q.get("slot_number")) && (found == null || r.iod_id.equals(q.get("iod_id"))))
                found = r;
        return view(found, x);
    }

    /** success "1" + text = the answers as comma text (printed on the carpark bill). */
    Object formText(Map<String, String> q, String body, Req x) {
        Record r = d.findRecord(q.get("iod_id"), q.get("offline_iod_id"));
        return r == null ? ack(false, "ไม่พบรายการ (record not found)") : ack(true, fedText(r), "iod_id", r.iod_id);
    }

    /** type: "in" (entered today), "out" (left today), "active", "24h" (inside > 24 h), else all; item filters on the answers. */
    Object list(String placeId, String type, String item, Req x) {
        LocalDateTime now = d.now();
        String needle = item.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        List<Record> rs = d.recordsOf(placeId);
        for (int i = rs.size() - 1; i >= 0; i--) {
            Record r = rs.get(i);
            if (r.cancelled) continue;
            boolean in = r.in_datetime != null && r.in_datetime.toLocalDate().equals(now.toLocalDate());
            boolean out = r.out_datetime != null && r.out_datetime.toLocalDate().equals(now.toLocalDate());
            boolean h24 = r.active() && r.in_datetime != null && r.in_datetime.isBefore(now.minusHours(24));
            boolean keep = type.equals("in") ? in : type.equals("out") ? out : type.equals("active") ? r.active() : !type.equals("24h") || h24;
            if (!keep) continue;
            if (!needle.isEmpty() && !(String.join(" ", r.answers.values()) + " " + r.slot_number + " " + r.iod_id + " "
                    + String.join(" ", r.card.values())).toLowerCase(Locale.ROOT).contains(needle)) continue;
            String base = x.baseUrl();
            rows.add(obj("place_id", r.place_id, "iod_id", r.iod_id, "in_datetime", Data.dateTime(r.in_datetime),
                    "out_datetime", Data.dateTime(r.out_datetime), "card", cardUrl(r, base), "fed_data", fedText(r),
                    "slot_number", r.hasSlot() ? r.slot_number : "0", "image", imageUrls(r, base),
                    "id_number", r.card.getOrDefault("id_number", ""), "name_surname", nameOf(r), "birth", r.card.getOrDefault("birth", ""),
                    "address", r.card.getOrDefault("address", ""), "issue_start", r.card.getOrDefault("issue_start", ""),
                    "issue_end", r.card.getOrDefault("issue_end", ""), "fepro_id", r.fepro_id, "fepl_id", r.fepl_id));
        }
        return obj("success", "1", "text", "", "count", String.valueOf(rows.size()), "list_inout_data", rows).toString();
    }

    // ---- lookups ----

    /** count: 1 inside, 0 already out (or cancelled), 2 unknown. */
    static int state(Record r) {
        return r == null ? 2 : r.active() ? 1 : 0;
    }

    Object checkQr(Map<String, String> q, String body, Req x) {
        Record r = d.findRecord(q.get("iod_id"), q.get("offline_iod_id"));
        int c = state(r);
        LocalDateTime in = r == null ? null : r.in_datetime;
        return obj("success", "1", "count", c, "text", c == 1 ? "" : c == 0 ? "บันทึกออกแล้ว (already out)" : "ไม่พบรายการ (not found)",
                "iod_id", r == null ? "" : r.iod_id, "in_date_str", Data.thDate(in), "in_date", Data.thDate(in), "in_time", Data.time(in)).toString();
    }

    /** A typed/scanned code: the record (at place_id) by iod_id or offline_iod_id. */
    Object systemCode(Map<String, String> q, String body, Req x) {
        Record r = d.findRecord(q.get("iod_id"), q.get("offline_iod_id"));
        if (r != null && !q.get("place_id").isEmpty() && !r.place_id.equals(q.get("place_id"))) r = null;
        int c = state(r);
        return obj("success", "1", "text", "", "count", c, "iod_id", r == null ? "" : r.iod_id, "offline_iod_id", r == null ? "" : r.offline_iod_id,
                "fepro_id", r == null ? "" : r.fepro_id, "fepl_id", r == null ? "" : r.fepl_id, "slot_number", r == null ? "" : r.slot_number).toString();
    }
}
