package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quadetix.genone.pame.menu6_form.*;
import com.quadetix.genone.pame.model.FormModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Form and bill settings, made from the owner's menu and read back on reopening. */
@RunWith(RobolectricTestRunner.class)
public class FormSettingsTest {
    private final SettingsSteps s = new SettingsSteps();

    private void toFieldList(String id) {
        s.ownerMenu(id);
        s.open(R.id.menu6_form, Form_editActivity.class);
        s.app.idle(500);
    }

    /** Index of the field-list row with this header. */
    private int row(String header) {
        ListAdapter a = ((ListView) s.app.current.findViewById(R.id.form_listView)).getAdapter();
        for (int i = 0; i < a.getCount(); i++) if (((FormModel) a.getItem(i)).getHeader().equals(header)) return i;
        throw new AssertionError("no row " + header);
    }

    private FormModel model(String header) {
        return model(row(header));
    }

    private FormModel model(int row) {
        return (FormModel) ((ListView) s.app.current.findViewById(R.id.form_listView)).getAdapter().getItem(row);
    }

    private void clickInRow(String header, int viewId) {
        ListView l = s.app.current.findViewById(R.id.form_listView);
        l.getAdapter().getView(row(header), null, l).findViewById(viewId).performClick();
        s.app.idle(700);
    }

    private <T extends android.app.Activity> T manage(String header, Class<T> cls) {
        T t = s.openRow(R.id.form_listView, row(header), R.id.btn_manage, cls);
        s.app.idle(500);
        return t;
    }

    /** Closes the screens above the owner's menu and opens the field list again. */
    private void reopenList(int depth) {
        for (int i = 0; i < depth; i++) s.back();
        s.open(R.id.menu6_form, Form_editActivity.class);
        s.app.idle(500);
    }

    @Test
    public void fieldIsSwitchedOffAndMovedUp() {
        toFieldList("f-list");
        clickInRow("ชื่อ-นามสกุล", R.id.switch_enable_disable);
        clickInRow("ติดต่อ", R.id.btn_sort);
        reopenList(1);
        assertEquals("0", model("ชื่อ-นามสกุล").getEnable_disable());
        assertTrue(row("ติดต่อ") < row("ชื่อ-นามสกุล"));
    }

    /** Done when: header renamed (empty refused), an option added; the gate device's config.txt carries both and its IN form offers the option. */
    @Test
    public void fieldDetailShowsInTheInForm() {
        toFieldList("f-detail");
        manage("ติดต่อ", Form_detailActivity.class);
        s.type(R.id.input_header, "");
        s.click(R.id.btn_next);
        assertTrue(SettingsSteps.dialog().contains("กรุณากรอกชื่อหัวข้อ"));
        s.confirm();
        s.type(R.id.input_header, "Purpose");
        s.click(R.id.btn_next);
        s.confirm();
        s.click(R.id.tab2);
        s.click(R.id.btn_next);
        SettingsSteps.dialogEdit().setText("Meeting");
        s.confirm();
        reopenList(2);
        manage("Purpose", Form_detailActivity.class);
        assertEquals("Purpose", s.app.text(R.id.input_header));
        AppRule.call("add_device.php?device_name=Gate&mac=f-detail&place_id=" + s.place + "&imei=f-detail", null);
        s.app.givePoints(s.place, 10);
        s.app.bootToHome();
        s.app.idle(2000);
        String config = new CRUD_txt(s.app.current).read_config();
        assertTrue(config, config.contains("Purpose") && config.contains("Meeting"));
        s.app.click(R.id.btn_IN);
        s.app.waitFor(com.quadetix.genone.pame.process_in.Form.class, 10000);
        s.type(R.id.edit_car_no, "1234");
        s.type(R.id.edit_province, "Bangkok");
        s.app.click(R.id.btn_next);
        s.type(R.id.edittext_address, "Somchai");
        s.app.click(R.id.btn_next);
        android.widget.LinearLayout buttons = s.app.current.findViewById(R.id.info);
        assertEquals("Meeting", ((android.widget.TextView) buttons.getChildAt(3)).getText().toString());
    }

    @Test
    public void slipHeaderIsSavedAndReadBack() {
        toFieldList("f-header");
        manage("หัวใบผ่านเข้าออก", Form_bill_slip_header.class);
        s.type(R.id.input_slip_header, "123456789012345678901234567890");   // pasted: cut to 25, with its warning
        assertEquals("1234567890123456789012345", s.app.text(R.id.input_slip_header));
        assertTrue(SettingsSteps.dialog(), SettingsSteps.dialog().contains("25"));
        s.confirm();
        s.type(R.id.input_slip_header, "Welcome to Lot");
        s.click(R.id.btn_save);
        s.confirm();
        assertEquals("Welcome to Lot", s.opt("slip_header"));
        reopenList(2);
        manage("หัวใบผ่านเข้าออก", Form_bill_slip_header.class);
        assertEquals("Welcome to Lot", s.app.text(R.id.input_slip_header));
    }

    /** A letter typed inside a full 25-character header is the one refused; the header saved is the one typed before. */
    @Test
    public void slipHeaderKeepsItsTextWhenTypedPastTheLimit() {
        toFieldList("f-header25");
        manage("หัวใบผ่านเข้าออก", Form_bill_slip_header.class);
        s.type(R.id.input_slip_header, "ABCDEFGHIJKLMNOPQRSTUVWXY");
        ((android.widget.EditText) s.app.current.findViewById(R.id.input_slip_header)).getText().insert(5, "z");
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXY", s.app.text(R.id.input_slip_header));
        s.confirm();
        s.click(R.id.btn_save);
        s.confirm();
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXY", s.opt("slip_header"));
    }

    /** A server error on saving the header is told, and the form can be used again. */
    @Test
    public void slipHeaderSaveErrorIsShown() {
        toFieldList("f-header500");
        manage("หัวใบผ่านเข้าออก", Form_bill_slip_header.class);
        s.type(R.id.input_slip_header, "Lot A");
        stubserver.Endpoint real = AppRule.SERVER.routes().put("update_slip_header", (q, b, x) -> stubserver.Endpoint.Reply.json(500, "{}"));
        try {
            s.click(R.id.btn_save);
        } finally {
            AppRule.SERVER.routes().put("update_slip_header", real);
        }
        assertTrue(SettingsSteps.dialog(), SettingsSteps.dialog().contains("500"));
        s.confirm();
        assertEquals("", SettingsSteps.dialog());
        s.click(R.id.btn_save);
        s.confirm();
        assertEquals("Lot A", s.opt("slip_header"));
    }

    @Test
    public void formStyleIsReadBack() {
        toFieldList("f-onepage");
        manage("รูปแบบฟอร์ม", Set_one_page.class);
        boolean one = ((CompoundButton) s.app.current.findViewById(R.id.radio1)).isChecked();
        int other = one ? R.id.radio2 : R.id.radio1;
        s.click(other);
        reopenList(2);
        manage("รูปแบบฟอร์ม", Set_one_page.class);
        assertTrue(((CompoundButton) s.app.current.findViewById(other)).isChecked());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void billPreviewIsRenderedOnWhitePaper() {
        toFieldList("f-preview");
        manage("ตัวอย่างใบผ่านเข้าออก", PreviewBillActivity.class);
        s.app.idle(1500);
        InFlowSteps.assertWhitePaper(((android.graphics.drawable.BitmapDrawable) ((ImageView) s.app.current.findViewById(R.id.image_bill)).getDrawable()).getBitmap());
    }

    /** The row of the field list whose model matches (bill rows are found by their field_order_bill). */
    private int rowWhere(java.util.function.Predicate<FormModel> p) {
        ListAdapter a = ((ListView) s.app.current.findViewById(R.id.form_listView)).getAdapter();
        for (int i = 0; i < a.getCount(); i++) if (p.test((FormModel) a.getItem(i))) return i;
        throw new AssertionError("no such row");
    }

    private int tail(String key) {
        return rowWhere(m -> m.getField_order_bill().equals(key));
    }

    /** Picks a field type in the detail screen's spinner (type n is position n - 1). */
    private void pickType(int type) {
        ((android.widget.Spinner) s.app.current.findViewById(R.id.spinner1)).setSelection(type - 1);
        s.app.idle(300);
    }

    /** The last view (the add button) of table row i of the detail / department screen. */
    private void tapTableRow(int i) {
        android.widget.TableRow r = (android.widget.TableRow) ((android.widget.TableLayout) s.app.current.findViewById(R.id.tableInvoices)).getChildAt(i);
        r.getChildAt(r.getChildCount() - 1).performClick();
    }

    /** Adds an item through tab 2's add dialog; the screen starts again with it. */
    private void addOnTab2(String item) {
        s.click(R.id.tab2);
        s.click(R.id.btn_next);
        SettingsSteps.dialogEdit().setText(item);
        restart(s::confirm);
    }

    /** Runs action, which makes the detail screen start itself again. */
    private void restart(Runnable action) {
        new OwnerMenuSteps(s.app).after(Form_detailActivity.class, action);
    }

    /** A field made type 8 (department-contact) gets a department and a contact under it; another made type 9 gets a company. */
    @Test
    public void departmentsContactsAndCompanies() {
        toFieldList("f-dept");
        manage("ชื่อ-นามสกุล", Form_detailActivity.class);
        pickType(8);
        s.type(R.id.input_header_type8, "Department");
        s.type(R.id.input_header_type8_2, "Contact");
        restart(() -> s.app.click(R.id.btn_next));
        addOnTab2("Sales");
        s.click(R.id.tab2);
        s.openBy(() -> tapTableRow(1), Form_list_fillter_department.class);
        s.app.idle(500);
        s.click(R.id.btn_next);
        SettingsSteps.dialogEdit().setText("Somchai");
        s.confirm();
        s.app.idle(1000);
        synchronized (AppRule.SERVER.data()) {
            assertTrue(AppRule.SERVER.data().options.values().stream().anyMatch(o -> o.item.equals("Somchai") && o.fillter.equals("Sales")));
        }
        reopenList(3);
        manage("รูปบัตรประชาชน", Form_detailActivity.class);
        s.click(R.id.tab1);   // the screen reopens on the tab it was left on
        pickType(9);
        restart(() -> s.app.click(R.id.btn_next));
        addOnTab2("Acme");
        reopenList(2);
        manage("รูปบัตรประชาชน", Form_detailActivity.class);
        s.click(R.id.tab2);
        android.widget.TableRow first = (android.widget.TableRow) ((android.widget.TableLayout) s.app.current.findViewById(R.id.tableInvoices)).getChildAt(1);
        assertEquals("Acme", ((android.widget.TextView) first.getChildAt(0)).getText().toString());
    }

    /** Remark, sign stamp and host sign item, visitor and guard sign items: switched on, saved, and read back in the list's rows. */
    @Test
    public void billPartsAreSavedAndReadBack() {
        toFieldList("f-bill");
        // no car-park vehicle type set: the remark, sign and device-name rows show their switches
        ListView l = s.app.current.findViewById(R.id.form_listView);
        for (int i : new int[]{tail("tail_order_print_remark"), tail("tail_order_visitor_sign"), tail("tail_order_guard_sign"), row("ชื่ออุปกรณ์")})
            assertEquals(android.view.View.VISIBLE, l.getAdapter().getView(i, null, l).findViewById(R.id.switch_enable_disable).getVisibility());
        for (String part : new String[]{"tail_order_print_remark", "tail_order_visitor_sign", "tail_order_guard_sign"})
            s.clickInRow(R.id.form_listView, tail(part), R.id.switch_enable_disable);
        reopenList(1);
        manage("หมายเหตุ", Form_bill_create_remark.class);
        s.type(R.id.input_address, "Thank you");
        s.click(R.id.btn_save);
        s.confirm();
        reopenList(2);
        s.openRow(R.id.form_listView, rowWhere(m -> m.getType().equals("ลายเซ็นต์/ตราประทับ")), R.id.btn_manage, Form_bill_sign_stamp_sign_host_item.class);
        s.app.idle(500);
        s.click(R.id.radio2);
        s.type(R.id.edit_sign_host_item, "Host");
        s.click(R.id.btn_save);
        s.confirm();
        reopenList(2);
        s.openRow(R.id.form_listView, tail("tail_order_visitor_sign"), R.id.btn_manage, Form_bill_visitor_sign_item.class);
        s.app.idle(500);
        s.type(R.id.edit_visitor_sign_item, "Visitor");
        s.click(R.id.btn_save);
        s.confirm();
        reopenList(2);
        s.openRow(R.id.form_listView, tail("tail_order_guard_sign"), R.id.btn_manage, Form_bill_guard_sign_item.class);
        s.app.idle(500);
        s.type(R.id.edit_guard_sign_item, "Guard");
        s.click(R.id.btn_save);
        s.confirm();
        reopenList(2);
        assertEquals("Host", model(tail("tail_order_sign_stamp")).getHeader());
        assertEquals("Visitor", model(tail("tail_order_visitor_sign")).getHeader());
        assertEquals("Guard", model(tail("tail_order_guard_sign")).getHeader());
        assertEquals("1", s.opt("sign_stamp"));
        manage("หมายเหตุ", Form_bill_create_remark.class);
        assertEquals("Thank you", s.app.text(R.id.input_address));
    }
}
