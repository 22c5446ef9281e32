package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

/** Form and bill settings (issue 8), made from the owner's menu and read back on reopening. */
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
        return (FormModel) ((ListView) s.app.current.findViewById(R.id.form_listView)).getAdapter().getItem(row(header));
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

    /** Header renamed (empty refused), an option added; the gate device's config.txt carries both. */
    @Test
    public void fieldDetailReachesTheGateDevice() {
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
        s.app.bootToHome();
        s.app.idle(2000);
        String config = new CRUD_txt(s.app.current).read_config();
        assertTrue(config, config.contains("Purpose") && config.contains("Meeting"));
    }

    @Test
    public void slipHeaderIsSavedAndReadBack() {
        toFieldList("f-header");
        manage("หัวใบผ่านเข้าออก", Form_bill_slip_header.class);
        s.type(R.id.input_slip_header, "Welcome to Lot");
        s.click(R.id.btn_save);
        s.confirm();
        assertEquals("Welcome to Lot", s.opt("slip_header"));
        reopenList(2);
        manage("หัวใบผ่านเข้าออก", Form_bill_slip_header.class);
        assertEquals("Welcome to Lot", s.app.text(R.id.input_slip_header));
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
    public void billPreviewIsRendered() {
        toFieldList("f-preview");
        manage("ตัวอย่างใบผ่านเข้าออก", PreviewBillActivity.class);
        s.app.idle(1500);
        assertNotNull(((ImageView) s.app.current.findViewById(R.id.image_bill)).getDrawable());
    }
}
