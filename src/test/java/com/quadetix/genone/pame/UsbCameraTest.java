package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.quadetix.genone.pame.home_settings.*;
import com.quadetix.genone.pame.lib.usbcamera.view.USBCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** USB camera assignment: a test shot with the stand-in camera assigns it and writes its file. */
@RunWith(RobolectricTestRunner.class)
public class UsbCameraTest {

    private final AppRule app = new AppRule();

    private void shoot() {
        ((ListView) app.current.findViewById(R.id.form_listView)).performItemClick(null, 0, 0);
        app.waitFor(USBCameraActivity.class, 3000);
        app.idle(3500);
        DeviceSteps.confirm(app); // the guidance shown once the camera runs
        app.click(R.id.btn_take_photo);
        app.idle(1500);
    }

    /** The test shot is taken while the server is down: its error shows, and no progress dialog stays behind it. */
    private void shootWhileTheServerIsDown() {
        AppRule.SERVER.down = true;
        try {
            shoot();
        } finally {
            AppRule.SERVER.down = false;
        }
        SettingsSteps.assertNoConnectionAndNoProgress();
    }

    /** Settings → form cameras → webcam → the first form: its camera list. */
    private void toFormCameraList(String mac) throws Exception {
        DeviceSteps.plug(app, "/dev/bus/usb/001/004", "Maker", "USB Camera");
        DeviceSteps.openSettings(app, mac);
        app.click(R.id.btn_manage3);
        app.waitFor(home_setting_set_camera_form_init.class, 3000);
        app.click(R.id.radio2);
        app.waitFor(home_setting_set_camera_form.class, 3000);
        ((ListView) app.current.findViewById(R.id.form_listView)).performItemClick(null, 0, 0);
        app.waitFor(home_setting_set_camera_list.class, 3000);
    }

    /** Settings → ID-card reading → webcam: its camera list. */
    private void toCardCameraList(String mac) throws Exception {
        DeviceSteps.plug(app, "/dev/bus/usb/001/007", "Maker", "USB Camera");
        DeviceSteps.openSettings(app, mac);
        app.click(R.id.btn_manage2);
        app.waitFor(home_setting_set_read_card.class, 3000);
        app.click(R.id.radio3);
        app.waitFor(home_setting_set_camera_list.class, 3000);
    }

    /** Settings → car-out camera → webcam: its camera list. */
    private void toCarOutCameraList(String mac) throws Exception {
        DeviceSteps.plug(app, "/dev/bus/usb/001/005", "Maker", "USB Camera");
        DeviceSteps.openSettings(app, mac);
        app.click(R.id.btn_manage5);
        app.waitFor(home_setting_set_camera_car_out.class, 3000);
        app.click(R.id.radio2);
        app.waitFor(home_setting_set_camera_list.class, 3000);
    }

    private File cameraFile() {
        return new File(new CRUD_txt(app.app()).getRoot_sd() + "/Quadetix_config/camera_usb/USB Camera.txt");
    }

    @Test
    public void formCameraIsAssignedByATestShot() throws Exception {
        toFormCameraList("cam-form");
        shoot();
        assertTrue(cameraFile().isFile());
        assertEquals("1", DeviceSteps.home(app).get("cam_form") + "");
        DeviceSteps.confirm(app);
        app.waitFor(home_setting_set_camera_form.class, 3000);
        DeviceSteps.reopen(app);
        assertEquals("อุปกรณ์ถ่ายรูป (Webcam Camera)", app.text(R.id.text_cam_form));
    }

    @Test
    public void formCameraSavedWhileTheServerIsDownLeavesNoProgress() throws Exception {
        toFormCameraList("cam-form-down");
        shootWhileTheServerIsDown();
    }

    /** Settings → ID-card reading → webcam: the card camera is assigned by a test shot. */
    @Test
    public void cardCameraIsAssignedByATestShot() throws Exception {
        toCardCameraList("cam-card");
        shoot();
        assertTrue(cameraFile().isFile());
        assertEquals("2", DeviceSteps.home(app).get("id_card_camera") + "");
        assertEquals("USB Camera", DeviceSteps.home(app).getString("id_card_camera_product_name"));
        DeviceSteps.reopen(app);
        assertEquals("อุปกรณ์ถ่ายรูป (Webcam Camera)", app.text(R.id.text_id_card));
    }

    @Test
    public void cardCameraSavedWhileTheServerIsDownLeavesNoProgress() throws Exception {
        toCardCameraList("cam-card-down");
        shootWhileTheServerIsDown();
    }

    @Test
    public void carOutCameraIsAssignedByATestShot() throws Exception {
        toCarOutCameraList("cam-out");
        shoot();
        assertTrue(cameraFile().isFile());
        assertEquals("USB Camera", DeviceSteps.home(app).getString("cam_out_product_name"));
        DeviceSteps.reopen(app);
        assertEquals("อุปกรณ์ถ่ายรูป (Webcam Camera)", app.text(R.id.text_cam_out));
    }

    @Test
    public void carOutCameraSavedWhileTheServerIsDownLeavesNoProgress() throws Exception {
        toCarOutCameraList("cam-out-down");
        shootWhileTheServerIsDown();
    }

    /** Check-in on the one-page form with no assigned camera: the photo step sends the guard to set_camera_list, whose test shot assigns it. */
    @Test
    public void photoStepWithoutItsCameraLeadsToCameraSetting() throws Exception {
        String place = app.registerDevice("cam-g6", "Gate");
        app.givePoints(place, 10);
        AppRule.call("update_one_page.php?one_page=1&user_id=&mac=cam-g6", null);
        AppRule.call("update_cam_form.php?cam_form=1&user_id=&mac=cam-g6", null);
        DeviceSteps.plug(app, "/dev/bus/usb/001/006", "Maker", "USB Camera");
        app.bootToHome();
        app.idle(2000);
        app.click(R.id.btn_IN);
        app.waitFor(OnePageActivity.class, 5000);
        app.click(R.id.btn_type3_4);
        app.waitFor(OnePagePhotoUSB.class, 3000);
        DeviceSteps.confirm(app);  // "no camera: please set it up"
        app.waitFor(com.quadetix.genone.pame.lib.usbcamera.view.set_camera_list.class, 3000);
        ((ListView) app.current.findViewById(R.id.form_listView)).performItemClick(null, 0, 0);
        app.waitFor(com.quadetix.genone.pame.lib.usbcamera.view.set_camera_usb_not_connect.class, 3000);
        app.idle(3500);
        DeviceSteps.confirm(app);
        app.click(R.id.btn_take_photo);
        app.idle(1500);
        assertTrue(cameraFile().isFile());
        synchronized (AppRule.SERVER.data()) {
            for (stubserver.Data.Field f : AppRule.SERVER.data().fieldsOf(place, false))
                if (f.type.equals("3")) assertEquals("USB Camera", f.cam_product_name);
        }
    }
}
