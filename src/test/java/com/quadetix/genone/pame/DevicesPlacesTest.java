package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.quadetix.genone.pame.add_device.AddDevice_1;
import com.quadetix.genone.pame.add_device.AddDevice_3_confirm;
import com.quadetix.genone.pame.add_device.AddDevice_4_device_name;
import com.quadetix.genone.pame.menu4_device.PageDeviceActivity;
import com.quadetix.genone.pame.menu4_device.PageDeviceAddActivity;
import com.quadetix.genone.pame.menu4_device.PageDeviceEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Data;

/** Part I: devices, places and staff, from the owner's menu (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class DevicesPlacesTest {

    private final AppRule app = new AppRule();
    private final OwnerSteps owner = new OwnerSteps(app);

    private static Data data() {
        return OwnerSteps.data();
    }

    /** I1: the device list; renaming one device, removing another; the add page shows the place code and its QR. */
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

    /** I2: this device joins a place by its typed 6-digit code, then starts into HomeActivity. */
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

    /** I2 branches: a short code and an unknown code stop at a message; a scanned QR (JSON typed by the scanner) finds the place. */
    @Test
    public void placeCodeChecksAndQr() {
        owner.toPlaceList("i2b-owner", "Qr Place");
        owner.open(R.id.btn_device_add, AddDevice_1.class);
        owner.type(R.id.input_place_id, "123");
        app.click(R.id.btn_confirm);
        assertTrue(OwnerSteps.said().contains("6"));
        owner.confirm();
        owner.type(R.id.input_place_id, "999999");
        app.click(R.id.btn_confirm);
        app.idle(1000);
        assertTrue(OwnerSteps.said(), OwnerSteps.said().contains("not found"));
        owner.confirm();
        assertFalse(app.current instanceof AddDevice_3_confirm);

        owner.after(AddDevice_3_confirm.class, () -> owner.type(R.id.text_json, "{\"code\":\"" + owner.placeCode + "\"}"));
        assertEquals("Qr Place", app.text(R.id.text_place_name));
    }
}
