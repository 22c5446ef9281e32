package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadetix.genone.pame.print.Print_Sunmi;
import com.quadetix.genone.pame.process_in.Form;
import com.quadetix.genone.pame.process_in.SuccessPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Data;

/** Check-in screens and the print and offline ends of the flow, each from HomeActivity's IN button. */
@RunWith(RobolectricTestRunner.class)
public class InFlowScreensTest {
    private final InFlowSteps s = new InFlowSteps();

    /** With the place's message switch on, Form_messgae asks for the recipient, whose id goes into the form data and onto the server's record. */
    @Test
    public void recipientStep() {
        s.place("in-msg", "0", "2", "0", 10);
        s.onlyFields("1");
        s.deviceOpt("id_card_camera", "4");
        synchronized (s.data) {
            s.data.place(s.place).opts.put("message", "1");
        }
        s.pressIn();
        s.app.waitFor(Form.class, 10000);
        s.type(R.id.edittext_address, "Somchai");
        s.app.click(R.id.btn_next);
        s.app.waitFor(Form_messgae.class, 5000);
        s.type(R.id.edit_province, "Owner");
        s.app.click(R.id.btn_next);
        s.app.waitFor(FormData_edit.class, 5000);
        assertTrue(s.prefs().getString("form_data", "").contains("\"name_surname\":\"Owner\""));
        s.app.click(R.id.btn_next);
        s.app.waitFor(TypeCardActivity.class, 5000);
        s.app.idle(1000);
        s.nameStep("Somchai");
        s.app.waitFor(SaveTypeOut_print.class, 5000);
        s.app.click(R.id.btn_confirm);
        s.app.waitFor(HomeActivity.class, 5000);
        s.app.idle(4000);
        Data.Record r = s.lastRecord();
        assertEquals(s.data.place(s.place).user_id, r.scan_p_id);
        assertEquals("Owner", r.scan_name_surname);
    }

    /** Card type by hand (id_card_camera "4") asks for the name, then process "1" opens the form. */
    @Test
    public void nameAndSurnameStep() {
        s.place("in-name", "1", "2", "0", 10);
        s.deviceOpt("id_card_camera", "4");
        s.pressIn();
        s.app.waitFor(TypeCardActivity.class, 10000);
        s.app.idle(1000);
        s.nameStep("Somchai Jaidee");
        s.app.waitFor(Form.class, 5000);
        assertEquals("Somchai Jaidee", s.prefs().getString("name_surname_form", ""));
    }

    /** The bill with no printer set goes to PrinterBTActivity; its back arrow cancels the entry (PhotoCancel, then home). */
    @Test
    public void noPrinterThenCancelTheEntry() {
        s.place("in-cancel", "2", "0", "0", 10);
        s.onlyFields("1");
        s.pressIn();
        s.app.waitFor(Form.class, 10000);
        s.type(R.id.edittext_address, "Somchai");
        s.app.click(R.id.btn_next);
        s.app.waitFor(FormData_edit.class, 5000);
        s.app.click(R.id.btn_next);
        s.app.waitFor(PrinterBTActivity.class, 5000);
        s.app.click(R.id.img_navigate_before);
        s.app.waitFor(PhotoCancel.class, 5000);
        assertTrue(s.lastRecord().cancelled);
        s.app.click(R.id.btn_confirm);
        s.app.waitFor(HomeActivity.class, 5000);
    }

    /** With QR printing off, the bill leaves out a QR code that an earlier bill left in the bill folder. */
    @Test
    public void billWithoutQrDropsAnEarlierQrCode() throws Exception {
        s.place("in-oldqr", "2", "0", "0", 10);
        s.onlyFields("1");
        s.pressIn();
        s.app.waitFor(Form.class, 10000);
        java.io.File qr = s.ext("Quadetix_DCIM/bill/qrcode.jpg");
        qr.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(qr)) {
            android.graphics.Bitmap.createBitmap(350, 350, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        s.type(R.id.edittext_address, "Somchai");
        s.app.click(R.id.btn_next);
        s.app.waitFor(FormData_edit.class, 5000);
        s.app.click(R.id.btn_next);
        s.app.waitFor(PrinterBTActivity.class, 5000);
        assertTrue(s.ext("Quadetix_DCIM/bill/" + s.lastRecord().iod_id + ".jpg").exists());
        assertTrue(!qr.exists());
    }

    /** From the IN flow: with the Sunmi inner printer set for the device, Print_Sunmi prints the bill and "done" goes on to the slot number (process "2"). */
    @Test
    public void billPrintsOnTheSunmiPrinter() {
        s.place("in-sunmi", "2", "0", "0", 10);
        s.onlyFields("1");
        s.printer("Sunmi", "InnerPrinter");
        s.pressIn();
        s.app.waitFor(Form.class, 10000);
        s.type(R.id.edittext_address, "Somchai");
        s.app.click(R.id.btn_next);
        s.app.waitFor(FormData_edit.class, 5000);
        s.app.click(R.id.btn_next);
        s.app.waitFor(FormSlotNumberActivity.class, 5000);
        assertTrue(s.ext("stub_printer/sunmi_inner").list((d, n) -> n.endsWith(".png")).length > 0);
    }

    /**
     * Offline, to the end: with the server down the entry gets an offline id; after the form and the printed bill
     * (process "5"), TypeCardActivity has no card types and is skipped to the name step, and SuccessPage saves the entry
     * under Quadetix_temp_in.
     */
    @Test
    public void offlineEntryIsSavedInTheTempFolder() throws Exception {
        s.place("in-down", "5", "0", "0", 10);
        s.onlyFields("1");
        s.deviceOpt("id_card_camera", "4");
        s.printer("Sunmi", "InnerPrinter");
        s.app.bootToHome();
        s.app.idle(2000);
        AppRule.SERVER.down = true;
        String id;
        try {
            s.app.click(R.id.btn_IN);
            s.app.waitFor(Form.class, 20000);
            id = s.prefs().getString("offline_iod_id", "");
            s.type(R.id.edittext_address, "Somchai");
            s.app.click(R.id.btn_next);
            s.app.waitFor(FormData_edit.class, 5000);
            s.app.click(R.id.btn_next);
            s.app.waitFor(TypeCardActivity.class, 20000);
            s.app.idle(3000);
            s.dialog().findViewById(R.id.cancel_button).performClick();
            s.app.waitFor(FormTextNameSurnameActivity.class, 5000);
            s.type(R.id.edittext_name_surname, "Somchai Jaidee");
            s.app.click(R.id.btn_next);
            s.app.waitFor(SuccessPage.class, 5000);
            s.app.click(R.id.btn_confirm);
            s.app.waitFor(HomeActivity.class, 5000);
        } finally {
            AppRule.SERVER.down = false;
        }
        assertTrue(id, id.startsWith("0" + s.place));
        String saved = new String(java.nio.file.Files.readAllBytes(s.ext("Quadetix_temp_in/" + id + "/form_data.txt").toPath()));
        assertTrue(saved, saved.contains("\"name_surname_form\":\"Somchai Jaidee\"") && saved.contains("\"status\":\"99\""));
    }

    /** With the screen turned off and on before any answer (OnePageActivity resumed twice): form_data still holds one row per field. */
    @Test
    public void onePageResumedTwiceKeepsOneRowPerField() throws Exception {
        s.place("in-onepage-2", "2", "0", "1", 10);
        s.onlyFields("3", "4");
        s.pressIn();
        OnePageActivity page = s.app.waitFor(OnePageActivity.class, 10000);
        s.backTo(page);
        s.click(s.shown("btn_type4_"));
        s.app.waitFor(OnePage_edit_type.class, 5000);
        s.click(((android.widget.LinearLayout) s.app.current.findViewById(R.id.info)).getChildAt(1));
        s.backTo(page);
        org.json.JSONObject data = new org.json.JSONObject(s.prefs().getString("form_data", ""));
        assertEquals(page.formList.size(), data.getInt("listsize"));
    }

    /** One-page screens: a button answer from OnePage_edit_type, a photo from OnePagePhoto, then the photo shown full (OnePagePhotoShow). */
    @Test
    public void onePageButtonsAndPhoto() {
        s.place("in-onepage", "2", "0", "1", 10);
        s.onlyFields("3", "4");
        s.pressIn();
        OnePageActivity page = s.app.waitFor(OnePageActivity.class, 10000);
        s.click(s.shown("btn_type4_"));
        s.app.waitFor(OnePage_edit_type.class, 5000);
        s.click(((android.widget.LinearLayout) s.app.current.findViewById(R.id.info)).getChildAt(1));
        assertTrue(s.app.current.isFinishing());
        s.backTo(page);
        s.click(s.shown("btn_type3_"));
        s.app.waitFor(OnePagePhoto.class, 5000);
        s.takePhoto();
        assertTrue(s.app.current.isFinishing());
        s.backTo(page);
        String data = s.prefs().getString("form_data", "");
        assertTrue(data, data.contains("ส่งของ") && data.matches(".*\\d+_\\d+\\.jpg.*"));
        s.click(s.shown("img_type3_"));
        s.app.waitFor(OnePagePhotoShow.class, 5000);
        assertTrue(s.prefs().getString("onepage_path_image", "").endsWith(".jpg"));
    }
}
