// Replacement backend for tests and local runs (stand-in for the real server, which can't be had here).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stubserver.Data.Department;
import stubserver.Data.Field;
import stubserver.Data.Option;
import stubserver.Data.Place;

import java.util.List;
import java.util.Map;

import static stubserver.Json.ack;
import static stubserver.Json.obj;

/**
 * Form settings (fields, their options, departments and companies, order, enable) and the bill
 * layout (slip header, remark, sign stamp / sign items, tail order). The bill on/off switches
 * (update_qr_print_on_off, ...) and one_page are DeviceApi's.
 * Everything lives in {@link Data} (fields, options, departments, place opts), so load_home,
 * load_config and load_department serve it back. Form edits raise update_form, the rest update_device.
 */
public class FormApi {
    private final Data d;
    private final CarparkApi carpark;

    public FormApi(Data d, CarparkApi carpark) {
        this.d = d;
        this.carpark = carpark;
    }

    static final String[] TAIL = {"tail_order_sign_stamp", "tail_order_print_remark", "tail_order_visitor_sign", "tail_order_guard_sign"};
    /** Place settings load_form_setting and load_preview_bill carry. */
    static final String[] BILL_KEYS = {"print_remark_onoff", "print_remark", "qr_print_on_off", TAIL[0], TAIL[1], TAIL[2], TAIL[3],
            "visitor_sign_on_off", "guard_sign_on_off", "sign_host_item", "guard_sign_item", "visitor_sign_item", "sign_stamp",
            "slip_header", "carpark_vehicle_type", "carpark_money_on_off", "device_name_print_on_off", "process", "print"};
    /** Single-setting loaders / writers: load endpoint, update endpoint, parameter = setting. */
    static final String[][] TEXTS = {{"load_slip_header", "update_slip_header", "slip_header"},
            {"_kb_v1.0.2_load_visitor_sign_item", "_kb_v1.0.2_update_visitor_sign_item", "visitor_sign_item"},
            {"_kb_v1.0.2_load_guard_sign_item", "_kb_v1.0.2_update_guard_sign_item", "guard_sign_item"},
            {"", "update_print_remark", "print_remark"}};
    static final String FORM = "_and_update_device", FEPL = "form_event_place_list";

    public void register(Map<String, Endpoint> r) {
        r.put("KB104_load_form_setting", (q, b, x) -> settings(q, false));
        r.put("load_preview_bill", (q, b, x) -> settings(q, true));
        r.put("kb_v1.0.3_load_form_setting_detail", this::detail);
        r.put("kb_v1.0.2_load_form_setting_list_department", this::departmentOptions);
        r.put("update_form" + FORM, this::updateField);
        r.put("update_form_enable" + FORM, this::enableField);
        r.put("sort_form_setting" + FORM, this::sortFields);
        r.put("kb_v1.0.2_sort_order_bill", this::sortTail);
        r.put("add_" + FEPL + FORM, (q, b, x) -> addOption(q, q.get("item"), q.get("fillter")));
        r.put("add_" + FEPL + "_company" + FORM, (q, b, x) -> addOption(q, q.get("data_in"), ""));
        r.put("update_" + FEPL + FORM, (q, b, x) -> updateOption(q, q.get("fepl_id"), q.get("item")));
        r.put("update_" + FEPL + "_company" + FORM, (q, b, x) -> updateOption(q, q.get("company_id"), q.get("data_in")));
        r.put("delete_" + FEPL + FORM, (q, b, x) -> deleteOption(q, q.get("fepl_id")));
        r.put("delete_" + FEPL + "_company" + FORM, (q, b, x) -> deleteOption(q, q.get("company_id")));
        r.put("sort_" + FEPL + FORM, this::sortOptions);
        r.put("add_" + FEPL + "_department" + FORM, this::addDepartment);
        r.put("update_" + FEPL + "_department" + FORM, this::renameDepartment);
        r.put("delete_" + FEPL + "_department" + FORM, this::deleteDepartment);
        r.put("sort_" + FEPL + "_department" + FORM, this::sortDepartments);
        for (String[] t : TEXTS) {
            if (!t[0].isEmpty()) r.put(t[0], (q, b, x) -> carpark.placeOpt(q, t[2]));
            r.put(t[1], (q, b, x) -> carpark.setPlaceOpt(q.get("place_id"), t[2], q.get(t[2]).trim(), ""));
        }
        r.put("_kb_v1.0.2_load_sign_stamp", (q, b, x) -> {
            Place p = d.place(q.get("place_id"));
            return p == null ? ack(false, "ไม่พบสถานที่ (place not found)", "sign_stamp", "", "sign_host_item", "")
                    : ack(true, "", "sign_stamp", p.opt("sign_stamp"), "sign_host_item", p.opt("sign_host_item"));
        });
        r.put("_kb_v1.0.2_update_sign_stamp", (q, b, x) -> {
            Place p = d.place(q.get("place_id"));
            if (p == null) return ack(false, "ไม่พบสถานที่ (place not found)");
            if (!q.get("sign_stamp").matches("[0-2]")) return ack(false, "ค่าไม่ถูกต้อง (invalid sign_stamp)");
            p.opts.put("sign_stamp", q.get("sign_stamp"));
            p.opts.put("sign_host_item", q.get("sign_host_item").trim());
            d.configChanged(p.place_id, false);
            return ack(true, "บันทึกสำเร็จ (saved)");
        });
    }

    // ---- form and bill settings ----

    static JsonObject fieldRow(Field f, int order) {
        return obj("fepro_id", f.fepro_id, "place_id", f.place_id, "order", String.valueOf(order), "form_type", f.form_type,
                "header", f.header, "type", f.type, "lock", f.lock, "enable_disable", f.enable_disable,
                "keyboard_type", f.keyboard_type, "cam_product_name", f.cam_product_name);
    }

    /**
     * load_form_setting: every field (order = its place 1..n), only the choice fields (types 2, 4)
     * for carpark_kb=carpark_kb (picking the vehicle type). preview: the enabled fields as printed.
     */
    Object settings(Map<String, String> q, boolean preview) {
        Place p = d.place(q.get("place_id"));
        if (p == null) return ack(false, "ไม่พบสถานที่ (place not found)", "form_event_place", new JsonArray());
        boolean kb = q.get("carpark_kb").equals("carpark_kb");
        JsonArray fep = new JsonArray();
        int n = 0;
        for (Field f : d.fieldsOf(p.place_id, preview))
            if (!kb || f.type.equals("2") || f.type.equals("4")) fep.add(fieldRow(f, ++n));
        JsonObject o = obj("success", "1", "text", "", "place_id", p.place_id, "form_event_place", fep);
        for (String k : BILL_KEYS) o.addProperty(k, p.opt(k));
        return o.toString();
    }

    Field field(Map<String, String> q) {
        Field f = d.fields.get(q.get("fepro_id"));
        return f == null || (!q.get("place_id").isEmpty() && !f.place_id.equals(q.get("place_id"))) ? null : f;
    }

    JsonObject optionRow(Option o) {
        return obj("fepl_id", o.fepl_id, "fepro_id", o.fepro_id, "item", o.item, "order", String.valueOf(o.order), "fillter", o.fillter);
    }

    Object detail(Map<String, String> q, String body, Req x) {
        Field f = field(q);
        if (f == null) return ack(false, "ไม่พบหัวข้อ (field not found)");
        boolean company = f.type.equals("9");
        JsonArray list = new JsonArray(), depts = new JsonArray(), companies = new JsonArray();
        for (Option o : d.optionsOf(f.fepro_id)) {
            if (company) companies.add(obj("company_id", o.fepl_id, "place_id", f.place_id, "data_in", o.item, "fepro_id", f.fepro_id));
            else list.add(optionRow(o));
        }
        for (Department dp : d.departmentsOf(f.fepro_id))
            depts.add(obj("dept_id", dp.dept_id, "department_name", dp.department_name, "fepro_id", dp.fepro_id, "order", String.valueOf(dp.order)));
        return Json.merge(fieldRow(f, f.order), obj("success", "1", "text", "", "type_company", company ? "1" : "0",
                FEPL, list, FEPL + "_department", depts, FEPL + "_company", companies)).toString();
    }

    /** The options of a type-8 field under one department (fillter = department name). */
    Object departmentOptions(Map<String, String> q, String body, Req x) {
        JsonArray list = new JsonArray();
        for (Option o : d.optionsOf(q.get("fepro_id"))) if (o.fillter.equals(q.get("fillter"))) list.add(optionRow(o));
        return obj("success", "1", "text", "", "count", list.size(), FEPL, list).toString();
    }

    String changed(String placeId, String text, Object... kv) {
        d.configChanged(placeId, true);
        return ack(true, text, kv);
    }

    Object updateField(Map<String, String> q, String body, Req x) {
        Field f = field(q);
        String header = q.get("header").trim(), type = q.get("type");
        if (f == null) return ack(false, "ไม่พบหัวข้อ (field not found)");
        if (header.isEmpty() || (type.equals("8") && !header.matches("[^-]+-[^-]+")))
            return ack(false, "กรุณากรอกชื่อหัวข้อ (header required; type 8: \"department-contact\")");
        if (!type.matches("[1-9]") || !q.get("lock").matches("[01]") || !q.get("keyboard_type").matches("[0-2]"))
            return ack(false, "ค่าไม่ถูกต้อง (invalid type, lock or keyboard_type)");
        f.header = header;
        f.type = type;
        f.lock = q.get("lock");
        f.keyboard_type = q.get("keyboard_type");
        return changed(f.place_id, "บันทึกสำเร็จ (saved)");
    }

    Object enableField(Map<String, String> q, String body, Req x) {
        Field f = field(q);
        if (f == null) return ack(false, "ไม่พบหัวข้อ (field not found)");
        if (!q.get("enable_disable").matches("[01]")) return ack(false, "invalid enable_disable");
        f.enable_disable = q.get("enable_disable");
        return changed(f.place_id, q.get("enable_disable").equals("1") ? "เปิดใช้งาน (enabled)" : "ปิดใช้งาน (disabled)");
    }

    /** Renumbers the place's fields 1..n, then swaps the two. */
    Object sortFields(Map<String, String> q, String body, Req x) {
        Field a = field(q), b = d.fields.get(q.get("fepro_id_b"));
        if (a == null || b == null || !b.place_id.equals(a.place_id)) return ack(false, "ไม่พบหัวข้อ (field not found)");
        List<Field> all = d.fieldsOf(a.place_id, false);
        for (int i = 0; i < all.size(); i++) all.get(i).order = i + 1;
        int t = a.order;
        a.order = b.order;
        b.order = t;
        return changed(a.place_id, "เรียงลำดับแล้ว (sorted)");
    }

    /** Swaps the printed positions of two bill tail parts (sign stamp, remark, visitor sign, guard sign). */
    Object sortTail(Map<String, String> q, String body, Req x) {
        Place p = d.place(q.get("place_id"));
        String ka = q.get("feild_order_bill"), kb = q.get("feild_order_bill_b");
        List<String> tail = List.of(TAIL);
        if (p == null) return ack(false, "ไม่พบสถานที่ (place not found)");
        if (!tail.contains(ka) || !tail.contains(kb) || ka.equals(kb)) return ack(false, "invalid feild_order_bill");
        String t = p.opt(ka);
        p.opts.put(ka, p.opt(kb));
        p.opts.put(kb, t);
        d.configChanged(p.place_id, false);
        return ack(true, "เรียงลำดับแล้ว (sorted)");
    }

    // ---- options (fepl), companies (options of type-9 fields, company_id = fepl_id), departments ----

    Object addOption(Map<String, String> q, String item, String fillter) {
        Field f = field(q);
        if (f == null) return ack(false, "ไม่พบหัวข้อ (field not found)");
        if (item.trim().isEmpty()) return ack(false, "กรุณากรอกข้อมูล (item required)");
        if (f.type.equals("8") && d.departmentsOf(f.fepro_id).stream().noneMatch(dp -> dp.department_name.equals(fillter)))
            return ack(false, "ไม่พบแผนก (department not found: " + fillter + ")");
        Option o = d.addOption(f.fepro_id, item.trim(), fillter);
        return changed(f.place_id, "เพิ่มรายการสำเร็จ (added)", "fepl_id", o.fepl_id);
    }

    Option option(Map<String, String> q, String id) {
        Option o = d.options.get(id);
        Field f = o == null ? null : d.fields.get(o.fepro_id);
        return f == null || !f.place_id.equals(q.get("place_id")) ? null : o;
    }

    Object updateOption(Map<String, String> q, String id, String item) {
        Option o = option(q, id);
        if (o == null) return ack(false, "ไม่พบรายการ (option not found)");
        if (item.trim().isEmpty()) return ack(false, "กรุณากรอกข้อมูล (item required)");
        o.item = item.trim();
        return changed(q.get("place_id"), "บันทึกสำเร็จ (saved)");
    }

    /** Removes an option (and the carpark fee tables set for it) and renumbers the rest. */
    Object deleteOption(Map<String, String> q, String id) {
        Option o = option(q, id);
        if (o == null) return ack(false, "ไม่พบรายการ (option not found)");
        d.options.remove(o.fepl_id);
        d.standardCals.values().removeIf(s -> s.fepl_id.equals(o.fepl_id));
        List<Option> rest = d.optionsOf(o.fepro_id);
        for (int i = 0; i < rest.size(); i++) rest.get(i).order = i + 1;
        return changed(q.get("place_id"), "ลบรายการแล้ว (deleted)");
    }

    Object sortOptions(Map<String, String> q, String body, Req x) {
        Option a = option(q, q.get("fepl_id")), b = option(q, q.get("fepl_id_b"));
        if (a == null || b == null || !a.fepro_id.equals(b.fepro_id)) return ack(false, "ไม่พบรายการ (option not found)");
        int t = a.order;
        a.order = b.order;
        b.order = t;
        return changed(q.get("place_id"), "เรียงลำดับแล้ว (sorted)");
    }

    Department department(Map<String, String> q, String id) {
        Department dp = d.departments.get(id);
        Field f = dp == null ? null : d.fields.get(dp.fepro_id);
        return f == null || !f.place_id.equals(q.get("place_id")) ? null : dp;
    }

    Object addDepartment(Map<String, String> q, String body, Req x) {
        Field f = field(q);
        String name = q.get("department_name").trim();
        if (f == null) return ack(false, "ไม่พบหัวข้อ (field not found)");
        if (name.isEmpty()) return ack(false, "กรุณากรอกชื่อแผนก (department name required)");
        if (d.departmentsOf(f.fepro_id).stream().anyMatch(dp -> dp.department_name.equals(name)))
            return ack(false, "มีแผนกนี้แล้ว (department exists)");
        Department dp = new Department();
        dp.dept_id = d.nextId("dept");
        dp.fepro_id = f.fepro_id;
        dp.department_name = name;
        dp.order = d.departmentsOf(f.fepro_id).size() + 1;
        d.departments.put(dp.dept_id, dp);
        return changed(f.place_id, "เพิ่มแผนกสำเร็จ (added)", "dept_id", dp.dept_id);
    }

    /** Renames a department; its contacts (options with fillter = the old name) follow. */
    Object renameDepartment(Map<String, String> q, String body, Req x) {
        Department dp = department(q, q.get("dept_id"));
        String name = q.get("department_name").trim();
        if (dp == null) return ack(false, "ไม่พบแผนก (department not found)");
        if (name.isEmpty()) return ack(false, "กรุณากรอกชื่อแผนก (department name required)");
        for (Option o : d.optionsOf(dp.fepro_id)) if (o.fillter.equals(dp.department_name)) o.fillter = name;
        dp.department_name = name;
        return changed(q.get("place_id"), "บันทึกสำเร็จ (saved)");
    }

    /** Removes a department with its contacts and renumbers the rest. */
    Object deleteDepartment(Map<String, String> q, String body, Req x) {
        Department dp = department(q, q.get("dept_id"));
        if (dp == null) return ack(false, "ไม่พบแผนก (department not found)");
        d.departments.remove(dp.dept_id);
        d.options.values().removeIf(o -> o.fepro_id.equals(dp.fepro_id) && o.fillter.equals(dp.department_name));
        d.standardCals.values().removeIf(s -> !d.options.containsKey(s.fepl_id));
        List<Department> rest = d.departmentsOf(dp.fepro_id);
        for (int i = 0; i < rest.size(); i++) rest.get(i).order = i + 1;
        return changed(q.get("place_id"), "ลบแผนกแล้ว (deleted)");
    }

    Object sortDepartments(Map<String, String> q, String body, Req x) {
        Department a = department(q, q.get("dept_id")), b = department(q, q.get("dept_id_b"));
        if (a == null || b == null || !a.fepro_id.equals(b.fepro_id)) return ack(false, "ไม่พบแผนก (department not found)");
        int t = a.order;
        a.order = b.order;
        b.order = t;
        return changed(q.get("place_id"), "เรียงลำดับแล้ว (sorted)");
    }
}
