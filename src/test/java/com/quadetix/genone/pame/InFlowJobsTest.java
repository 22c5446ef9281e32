package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.quadetix.genone.pame.process_in.Form;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Data;

/** Check-in jobs, each from HomeActivity's IN button (place given points by the test). */
@RunWith(RobolectricTestRunner.class)
public class InFlowJobsTest {
    private final InFlowSteps s = new InFlowSteps();

    /** The default form step by step (car, name, buttons, photo) reaches the review screen, whose confirm shows below the answers and the photo. */
    @Test
    public void multiStepFormWithPhoto() {
        s.place("in-form", "0", "0", "0", 10);
        s.pressIn();
        s.app.waitFor(Form.class, 10000);
        s.type(R.id.edit_car_no, "1234");
        s.type(R.id.edit_province, "Bangkok");
        s.app.click(R.id.btn_next);
        s.type(R.id.edittext_address, "Somchai Jaidee");
        s.app.click(R.id.btn_next);
        // The buttons step hides the name step's views with its container.
        assertTrue(!s.app.current.findViewById(R.id.edittext_address).isShown() && !s.app.current.findViewById(R.id.edit_car_no).isShown());
        s.click(((LinearLayout) s.app.current.findViewById(R.id.info)).getChildAt(1));
        s.app.waitFor(FormUpImage.class, 5000);
        s.takePhoto();
        s.app.waitFor(FormData_edit.class, 5000);
        String iod = s.lastRecord().iod_id;
        String data = s.prefs().getString("form_data", "");
        assertTrue(data, data.contains("1234#Bangkok#") && data.contains("Somchai Jaidee") && data.contains("ส่งของ"));
        assertEquals(1, s.ext("Quadetix_in/" + iod).listFiles((d, n) -> n.startsWith(iod + "_") && n.endsWith(".jpg")).length);
        s.app.click(R.id.btn_next);
        s.app.waitFor(TypeCardActivity.class, 5000);
    }

    /** A type-5 step: its mic fills the number field and the step is back to its idle look. */
    @Test
    public void typeFiveMicFillsItsField() {
        s.place("in-voice", "0", "0", "0", 10);
        s.onlyFields();
        synchronized (s.data) {
            s.data.addField(s.place, "Number", "5", "0", "0");
        }
        s.pressIn();
        s.app.waitFor(Form.class, 10000);
        s.click(s.app.current.findViewById(R.id.btn_voice_type5));
        android.os.Bundle heard = new android.os.Bundle();
        heard.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(java.util.Arrays.asList("42")));
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        assertEquals("42", s.app.text(R.id.edittext_number));
        assertTrue(s.app.current.findViewById(R.id.btn_voice_type5).isShown());
    }

    /** Two dropdown steps: the second step's choice is recorded with its own option's id. */
    @Test
    public void secondDropdownRecordsItsOwnOption() {
        s.place("in-drop", "0", "0", "0", 10);
        s.onlyFields();
        Data.Option chosen;
        synchronized (s.data) {
            Data.Field zone = s.data.addField(s.place, "Zone", "2", "0", "0");
            s.data.addOption(zone.fepro_id, "Zone A", "");
            s.data.addOption(zone.fepro_id, "Zone B", "");
            Data.Field gate = s.data.addField(s.place, "Gate", "2", "0", "0");
            s.data.addOption(gate.fepro_id, "Gate A", "");
            chosen = s.data.addOption(gate.fepro_id, "Gate B", "");
        }
        s.pressIn();
        s.app.waitFor(Form.class, 10000);
        s.app.click(R.id.btn_next);
        ((android.widget.Spinner) s.app.current.findViewById(R.id.spinner1)).setSelection(1);
        s.app.idle(300);
        s.app.click(R.id.btn_next);
        s.app.idle(1000);
        String data = s.prefs().getString("form_data", "");
        assertTrue(data, data.contains("\"itemList_2[1]\":\"Gate B\"") && data.contains("\"dd_id_type_2[1]\":\"" + chosen.fepl_id + "\""));
    }

    /** The one-page form marks its required name with "*", then renders the bill, black on white paper, and its QR code, which encodes the record (read back with native graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onePageFormRendersTheBillWithItsQrCode() {
        s.place("in-one", "2", "0", "1", 10);
        s.onlyFields("1");
        synchronized (s.data) {
            s.data.place(s.place).opts.put("qr_print_on_off", "1");
            for (Data.Field f : s.data.fieldsOf(s.place, false)) if (f.type.equals("1")) f.lock = "1";
        }
        s.pressIn();
        s.app.waitFor(OnePageActivity.class, 10000);
        assertEquals("*", ((android.widget.TextView) s.shown("lock_type1_")).getText().toString());   // the required name's marker
        ((android.widget.EditText) s.shown("edittext_type1_")).setText("Somchai");
        s.app.click(R.id.btn_next);
        s.app.waitFor(PrinterBTActivity.class, 5000);   // no printer set up yet
        String iod = s.lastRecord().iod_id;
        InFlowSteps.assertWhitePaper(android.graphics.BitmapFactory.decodeFile(s.ext("Quadetix_DCIM/bill/" + iod + ".jpg").getPath()));
        String qr = InFlowSteps.readQr(s.ext("Quadetix_DCIM/bill/qrcode.jpg"));
        assertTrue(qr, qr.startsWith("{\"iod_id\":\"" + iod + "\",\"offline_iod_id\":\"\",\"in_datetime\":"));
    }

    /** An answer changed on the review screen's editor replaces the stored one. */
    @Test
    public void reviewAndEditAnAnswer() {
        s.place("in-edit", "0", "0", "0", 10);
        s.onlyFields("1");
        s.pressIn();
        s.app.waitFor(Form.class, 10000);
        s.type(R.id.edittext_address, "Somchai");
        s.app.click(R.id.btn_next);
        s.app.waitFor(FormData_edit.class, 5000);
        ListView l = s.app.current.findViewById(R.id.listView);
        s.click(l.getChildAt(0).findViewById(R.id.btn_edit));
        s.app.waitFor(Form_edit_type.class, 5000);
        s.type(R.id.edittext_address, "Somsak");
        s.app.click(R.id.btn_next);
        assertTrue(s.app.current.isFinishing());
        assertTrue(s.prefs().getString("form_data", "").contains("\"itemList_2[0]\":\"Somsak\""));
    }

    private String answer(int i) {
        try {
            return new org.json.JSONObject(s.prefs().getString("form_data", "")).getString("itemList_2[" + i + "]");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A type-5 answer: its editor opens with the stored number, and confirming it keeps the answer. */
    @Test
    public void editingATypeFiveAnswerKeepsItsNumber() {
        s.place("in-edit5", "0", "0", "0", 10);
        s.onlyFields();
        synchronized (s.data) {
            s.data.addOption(s.data.addField(s.place, "Number", "5", "0", "0").fepro_id, "A", "");
        }
        s.pressIn();
        s.app.waitFor(Form.class, 10000);
        s.type(R.id.edittext_number, "42");
        s.app.click(R.id.btn_next);
        s.app.waitFor(FormData_edit.class, 5000);
        assertEquals("A/42", answer(0));
        ListView l = s.app.current.findViewById(R.id.listView);
        s.click(l.getChildAt(0).findViewById(R.id.btn_edit));
        s.app.waitFor(Form_edit_type.class, 5000);
        assertEquals("42", s.app.text(R.id.edittext_number));
        s.app.click(R.id.btn_next);
        assertEquals("A/42", answer(0));
    }

    /** A keyboard-type card reader (print "6"): its ten digits and Enter give the card number and open the form once. */
    @Test
    public void slotNumberFromAKeyboardCardReaderOpensTheFormOnce() {
        s.place("in-hid", "4", "6", "0", 10);
        s.pressIn();
        s.app.waitFor(FormSlotNumberActivity.class, 10000);
        s.app.idle(1500);
        android.widget.EditText hip = s.app.current.findViewById(R.id.edit_hip);
        assertTrue(hip.isShown() && hip.hasFocus());   // the reader types into the focused field
        for (char c : "0001234567\n".toCharArray()) {
            int code = c == '\n' ? android.view.KeyEvent.KEYCODE_ENTER : android.view.KeyEvent.KEYCODE_0 + (c - '0');
            hip.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
            hip.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        }
        int forms = 0;
        for (android.content.Intent next; (next = org.robolectric.Shadows.shadowOf(s.app.app()).getNextStartedActivity()) != null; )
            if (Form.class.getName().equals(next.getComponent().getClassName())) forms++;
        assertEquals(1, forms);
        assertEquals("1234567", s.prefs().getString("slot_number", ""));
    }

    /** Print "6" reads the card number from an NFC card (Sunmi pay kernel stand-in), then the form opens. */
    @Test
    public void slotNumberFromAnNfcCard() {
        s.place("in-nfc", "4", "6", "0", 10);
        s.payKernelInstalled();
        s.pressIn();
        s.app.waitFor(FormSlotNumberActivity.class, 10000);
        s.app.idle(1500);
        assertTrue(s.app.current.findViewById(R.id.edit_nfc).isShown() && !s.app.current.findViewById(R.id.tab1).isShown());
        ReadCardOptV2.presentCard("04A1B2C3");
        s.app.waitFor(Form.class, 5000);
        assertEquals("77705923", s.prefs().getString("slot_number", ""));
    }

    /** ID-card read and the save: card type, ID-card photo, form, SaveTypeOut_print (in and out); the queue uploads the record to the server. */
    @Test
    public void cardPhotoEntryIsSavedOnTheServer() {
        s.place("in-card", "1", "2", "0", 10);
        s.onlyFields("1");
        s.pressIn();
        s.app.waitFor(TypeCardActivity.class, 10000);
        s.app.idle(1000);
        s.pickFirstCardType();
        s.app.waitFor(CameraCrop.class, 5000);
        s.takePhoto();
        s.app.waitFor(ShowCard.class, 5000);
        s.app.click(R.id.btn_confirm);
        s.app.waitFor(Form.class, 5000);
        s.type(R.id.edittext_address, "Somchai");
        s.app.click(R.id.btn_next);
        s.app.waitFor(FormData_edit.class, 5000);
        s.app.click(R.id.btn_next);
        s.app.waitFor(SaveTypeOut_print.class, 5000);
        s.app.click(R.id.btn_confirm);
        s.app.waitFor(HomeActivity.class, 5000);
        s.app.idle(4000);
        Data.Record r = s.lastRecord();
        assertEquals("[Somchai]", r.answers.values().toString());
        assertEquals("1", r.card.get("card_type"));
        assertTrue(r.images.contains("img/" + r.iod_id + "/card/" + r.iod_id + ".jpg"));
        assertTrue(!s.ext("Quadetix_in/" + r.iod_id).exists());
        // SaveTypeOut_print is in and out in one step: the record is out, and Home counts it so
        assertTrue(r.out_datetime != null && !r.active());
        s.app.click(R.id.tab1);
        s.app.idle(1500);
        assertEquals("ออก (1)", s.app.text(R.id.btn_count_out));
    }

    /** ACS reader: ShowCard's re-read button (card type "4") opens ReadCardACSActivity again, whose read returns to ShowCard. */
    @Test
    public void showCardReReadsWithTheAcsReader() {
        s.place("in-acs", "1", "2", "0", 10);
        s.deviceOpt("id_card_reader_name", "ACS");
        s.plugAcsReader();
        s.pressIn();
        s.app.waitFor(TypeCardActivity.class, 10000);
        s.app.idle(1000);
        ListView types = s.app.current.findViewById(R.id.list_type_card);
        types.performItemClick(null, 3, 3);
        s.app.waitFor(ReadCardACSActivity.class, 3000);
        s.app.click(R.id.btn_read);
        s.confirm();
        ShowCard first = s.app.waitFor(ShowCard.class, 3000);
        s.prefs().edit().remove("id_number").commit();
        s.app.click(R.id.btn_cancel);
        s.app.waitFor(ReadCardACSActivity.class, 3000);
        s.app.click(R.id.btn_read);
        s.confirm();
        assertTrue(s.app.waitFor(ShowCard.class, 3000) != first);
        assertEquals("1101700230708", s.prefs().getString("id_number", ""));
    }
}
