package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.quadetix.genone.pame.add_device.AddDevice_1;
import com.quadetix.genone.pame.add_device.AddDevice_3_confirm;
import com.quadetix.genone.pame.add_device.AddDevice_4_device_name;
import com.quadetix.genone.pame.menu4_device.PageDeviceActivity;
import com.quadetix.genone.pame.menu4_device.PageDeviceAddActivity;
import com.quadetix.genone.pame.menu4_device.PageDeviceEditActivity;
import com.quadetix.genone.pame.menu5_place.PlaceEditActivity;
import com.quadetix.genone.pame.menu5_place.Staff_Form;
import com.quadetix.genone.pame.menu5_place.Staff_Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.Data;

/** Devices, places and staff, from the owner's menu. */
@RunWith(RobolectricTestRunner.class)
public class DevicesPlacesTest {

    private final AppRule app = new AppRule();
    private final OwnerMenuSteps owner = new OwnerMenuSteps(app);

    private static Data data() {
        return OwnerMenuSteps.data();
    }

    /** The device list; renaming one device, removing another; the add page shows the place code and its QR. */
    @Test
    public void ownerRenamesAndRemovesDevices() {
        owner.toMenu("i1-owner", "Devices Place");
        Data.Device a, b;
        synchronized (data()) {
            a = data().addDevice(owner.placeId, "i1-gate-a", "Gate A", "i1-gate-a");
            b = data().addDevice(owner.placeId, "i1-gate-b", "Gate B", "i1-gate-b");
        }
        PageDeviceActivity list = owner.open(R.id.menu4_device, PageDeviceActivity.class);
        assertEquals(2, owner.rows(R.id.device_listView));

        PageDeviceEditActivity edit = owner.after(PageDeviceEditActivity.class, () -> owner.tapRow(R.id.device_listView, 0));
        assertEquals("Gate A", app.text(R.id.input_device_name));
        owner.type(R.id.input_device_name, "Gate North");
        app.click(R.id.btn_next);
        app.idle(1000);
        assertTrue(edit.isFinishing());
        assertEquals("Gate North", a.device_name);

        owner.back(list);
        edit = owner.after(PageDeviceEditActivity.class, () -> owner.tapRow(R.id.device_listView, 1));
        app.click(R.id.btn_delete);
        app.idle(1000);
        assertTrue(edit.isFinishing());
        assertNull(data().devices.get(b.device_id));

        owner.back(list);
        owner.open(R.id.btn_add_device, PageDeviceAddActivity.class);
        assertEquals(owner.placeCode, app.text(R.id.input_place_id));
        assertNotNull(((ImageView) app.current.findViewById(R.id.image_qrcode)).getDrawable());
    }

    /** This device joins a place by its typed 6-digit code, then starts into HomeActivity. */
    @Test
    public void deviceJoinsPlaceByCode() {
        owner.toPlaceList("i2-owner", "Join Place");
        owner.open(R.id.btn_device_add, AddDevice_1.class);
        owner.type(R.id.input_place_id, owner.placeCode);
        owner.open(R.id.btn_confirm, AddDevice_3_confirm.class);
        assertEquals("Join Place", app.text(R.id.text_place_name));
        owner.open(R.id.btn_confirm, AddDevice_4_device_name.class);
        owner.type(R.id.input_device_name, "Front Gate");
        app.click(R.id.btn_confirm);
        app.waitFor(HomeActivity.class, 30000);
        Data.Device dev = data().deviceByMac("i2-owner");
        assertEquals(owner.placeId, dev.place_id);
        assertEquals("Front Gate", dev.device_name);

        synchronized (data()) {
            data().sessions.remove("i2-owner");
        }
        app.start(SplashActivity.class, new Intent());
        app.waitFor(HomeActivity.class, 30000);
    }

    /** Place codes: a short code and an unknown code stop at a message; a scanned QR (JSON typed by the scanner) finds the place. */
    @Test
    public void placeCodeChecksAndQr() {
        owner.toPlaceList("i2b-owner", "Qr Place");
        owner.open(R.id.btn_device_add, AddDevice_1.class);
        owner.type(R.id.input_place_id, "123");
        app.click(R.id.btn_confirm);
        assertTrue(OwnerMenuSteps.said().contains("6"));
        owner.confirm();
        owner.type(R.id.input_place_id, "999999");
        app.click(R.id.btn_confirm);
        app.idle(1000);
        assertTrue(OwnerMenuSteps.said(), OwnerMenuSteps.said().contains("not found"));
        owner.confirm();
        assertFalse(app.current instanceof AddDevice_3_confirm);

        owner.after(AddDevice_3_confirm.class, () -> owner.type(R.id.text_json, "{\"code\":\"" + owner.placeCode + "\"}"));
        assertEquals("Qr Place", app.text(R.id.text_place_name));
    }

    /** The owner creates a place (type from get_z_place_type); it gets its default form and shows in the place list. */
    @Test
    public void ownerCreatesPlace() {
        owner.toPlaceList("i3-owner", "First Place");
        owner.open(R.id.btn_place_create, Create_place.class);
        owner.type(R.id.input_place_name, "Second Place");
        owner.type(R.id.input_address, "Road 2");
        ((Spinner) app.current.findViewById(R.id.spinner1)).setSelection(2);
        app.idle(300);
        app.click(R.id.btn_save);
        app.idle(1500);
        owner.after(DetailUserActivity.class, owner::confirm);
        assertEquals(2, owner.rows(R.id.place_listView));
        Data.Place p = data().placesOf(owner.userId).get(1);
        assertEquals("Second Place", p.place_name);
        assertEquals("2", p.place_type_id);
        assertEquals(4, data().fieldsOf(p.place_id, false).size());
    }

    /** The owner renames the place and picks a logo; the server keeps it and download_logo serves it. */
    @Test
    public void ownerEditsPlaceAndLogo() throws IOException {
        owner.toMenu("i4-owner", "Logo Place");
        PlaceEditActivity edit = owner.open(R.id.menu5_place, PlaceEditActivity.class);
        assertEquals("Logo Place", app.text(R.id.input_place_name));
        app.click(R.id.buttonChoose);
        Intent picked = new Intent().setData(Uri.fromFile(picture()));
        Shadows.shadowOf(edit).receiveResult(Intent.createChooser(new Intent(), ""), Activity.RESULT_OK, picked);
        owner.type(R.id.input_place_name, "Logo Place 2");
        app.click(R.id.btn_save);
        app.idle(1500);
        owner.after(DetailUserActivity.class, owner::confirm);
        Data.Place p = data().place(owner.placeId);
        assertEquals("Logo Place 2", p.place_name);
        assertNotNull(p.logo);
        byte[] served = OwnerMenuSteps.fetch("download_logo.php?place_id=" + owner.placeId);
        assertTrue(java.util.Arrays.equals(p.logo, served));
    }

    /** The owner adds a staff account, edits it and deletes it. */
    @Test
    public void ownerManagesStaff() {
        owner.toMenu("i5-owner", "Staff Place");
        PlaceEditActivity edit = owner.open(R.id.menu5_place, PlaceEditActivity.class);
        owner.open(R.id.btn_user_staff, Staff_Table.class);
        Staff_Form form = owner.open(R.id.btn_add, Staff_Form.class);
        assertEquals("ชื่อผู้ใช้ (อีเมล์) รหัสผ่าน", ((EditText) form.findViewById(R.id.edit_username)).getHint() + " " + ((EditText) form.findViewById(R.id.edit_password)).getHint());
        fillStaff("Somchai", "somchai@example.com", 1);
        app.click(R.id.btn_save);
        app.idle(1000);
        owner.confirm();
        Data.Staff s = data().staff.values().stream().filter(x -> x.place_id.equals(owner.placeId)).findFirst().get();
        assertEquals("somchai@example.com", s.username);
        assertEquals("0", s.role);

        owner.back(edit);
        owner.open(R.id.btn_user_staff, Staff_Table.class);
        owner.after(Staff_Form.class, () -> staffButton(0, 1).performClick());
        assertEquals("Somchai", app.text(R.id.edit_name));
        fillStaff("Somchai K.", "somchai@example.com", 2);
        app.click(R.id.btn_save);
        app.idle(1000);
        assertEquals("Somchai K.", s.name);
        assertEquals("1", s.role);

        owner.back(edit);
        owner.open(R.id.btn_user_staff, Staff_Table.class);
        staffButton(0, 2).performClick();
        app.idle(300);
        owner.confirm();
        app.idle(1000);
        assertNull(data().staff.get(s.staff_id));
    }

    /** An e-mail with a two-letter name and a long top-level domain is a valid username. */
    @Test
    public void staffShortNameLongDomainSaved() {
        owner.toMenu("i5c-owner", "Staff Place C");
        owner.open(R.id.menu5_place, PlaceEditActivity.class);
        owner.open(R.id.btn_user_staff, Staff_Table.class);
        owner.open(R.id.btn_add, Staff_Form.class);
        fillStaff("Jo", "jo@example.travel", 1);
        app.click(R.id.btn_save);
        app.idle(1000);
        assertTrue(OwnerMenuSteps.said(), data().staff.values().stream().anyMatch(x -> x.place_id.equals(owner.placeId) && x.username.equals("jo@example.travel")));
    }

    /** Refused usernames: a username that is not an e-mail, and one another account has, are refused. */
    @Test
    public void staffUsernameChecks() {
        owner.toMenu("i5b-owner", "Staff Place B");
        synchronized (data()) {
            Data.Staff taken = new Data.Staff();
            taken.staff_id = data().nextId("staff");
            taken.place_id = "0";
            taken.username = "taken@example.com";
            data().staff.put(taken.staff_id, taken);
        }
        owner.open(R.id.menu5_place, PlaceEditActivity.class);
        owner.open(R.id.btn_user_staff, Staff_Table.class);
        owner.open(R.id.btn_add, Staff_Form.class);
        fillStaff("Nok", "nok", 1);
        app.click(R.id.btn_save);
        assertTrue(OwnerMenuSteps.said().contains("อีเมล์"));
        owner.confirm();
        fillStaff("Nok", "taken@example.com", 1);
        app.click(R.id.btn_save);
        app.idle(1000);
        assertTrue(OwnerMenuSteps.said(), OwnerMenuSteps.said().contains("taken"));
        assertTrue(data().staff.values().stream().noneMatch(x -> x.place_id.equals(owner.placeId)));
    }

    /** Device sign-out from HomeActivity's exit: a wrong place code is refused, the right one removes the device and opens Login. */
    @Test
    public void deviceSignsOutWithPlaceCode() {
        String place = app.registerDevice("out-device-1", "Out%20Place");
        String code = data().place(place).place_code;
        app.bootToHome();
        app.idle(1000);
        signOut("000000");
        app.idle(1000);
        assertTrue(OwnerMenuSteps.said(), OwnerMenuSteps.said().contains("wrong place code"));
        assertNotNull(data().deviceByMac("out-device-1"));
        owner.confirm();
        signOut(code);
        app.waitFor(Login.class, 30000);
        assertNull(data().deviceByMac("out-device-1"));
    }

    private void signOut(String code) {
        app.click(R.id.text_exit);
        owner.confirm();
        findEdit(OwnerMenuSteps.dialog().getWindow().getDecorView()).setText(code);
        OwnerMenuSteps.dialog().getButton(cn.pedant.SweetAlert.SweetAlertDialog.BUTTON_CONFIRM).performClick();
    }

    private static EditText findEdit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    private void fillStaff(String name, String username, int role) {
        owner.type(R.id.edit_name, name);
        owner.type(R.id.edit_username, username);
        owner.type(R.id.edit_password, "pw1234");
        ((Spinner) app.current.findViewById(R.id.spinner1)).setSelection(role);
        app.idle(300);
    }

    /** The button in column col (1 edit, 2 delete) of staff row i of Staff_Table. */
    private android.view.View staffButton(int i, int col) {
        TableLayout t = app.current.findViewById(R.id.table_staff);
        return ((ViewGroup) t.getChildAt(1 + 2 * i)).getChildAt(col);
    }

    /** A 300 x 200 JPEG picture in the app's cache dir. */
    private File picture() throws IOException {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 200; y++) b.setPixel(x, y, Color.rgb(x, y, (x * y) % 256));
        File f = new File(app.app().getCacheDir(), "logo.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
