package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadetix.genone.pame.process_in.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Data;
import stubserver.Endpoint;

/** The rules HomeActivity's IN button rests on: balance, keep limit, offline id, a place without a form. */
@RunWith(RobolectricTestRunner.class)
public class InFlowTest {
    private final InFlowSteps s = new InFlowSteps();

    @Test
    public void noPointsShowsTheBalanceDialogAndMakesNoRecord() {
        s.place("in-nopoints", "0", "0", "0", 0);
        s.pressIn();
        assertTrue(s.app.current instanceof HomeActivity);
        assertTrue(s.dialogText().contains("ยอดคงเหลือ"));
        assertNull(s.lastRecord());
    }

    /** At the keep limit (20) IN opens KeepListActivity; an entry tapped there is finished (name step, SuccessPage) and leaves the list. */
    @Test
    public void twentyKeptEntriesSendTheUserToTheKeepList() {
        s.place("in-keep", "3", "0", "0", 10);
        s.deviceOpt("id_card_camera", "4");
        synchronized (s.data) {
            for (int i = 0; i < 20; i++) s.data.addRecord(s.place, "").keep = true;
        }
        s.pressIn();
        assertTrue(s.dialogText().contains("เกินจำนวน"));
        s.confirm();
        s.app.waitFor(KeepListActivity.class, 5000);
        android.widget.ListView l = s.app.current.findViewById(R.id.listView);
        assertEquals(20, l.getAdapter().getCount());
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        s.app.waitFor(TypeCardActivity.class, 5000);
        s.app.idle(1000);
        s.nameStep("Somchai");
        s.app.waitFor(com.quadetix.genone.pame.process_in.SuccessPage.class, 5000);
        s.app.click(R.id.btn_confirm);
        s.app.waitFor(HomeActivity.class, 5000);
        s.app.idle(4000);
        synchronized (s.data) {
            assertEquals(19, s.data.recordsOf(s.place).stream().filter(r -> r.keep).count());
        }
    }

    /** A kept entry on the device whose keep_data.txt lacks keys is skipped; the server's kept entries are still listed. */
    @Test
    public void aBrokenKeepFileDoesNotEmptyTheKeepList() throws Exception {
        s.place("in-keep-broken", "0", "0", "0", 10);
        synchronized (s.data) {
            for (int i = 0; i < 20; i++) s.data.addRecord(s.place, "").keep = true;
        }
        java.io.File dir = new java.io.File(new CRUD_txt(s.app.app()).getRoot_sd(), "Quadetix_keep_data/1");
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "keep_data.txt").toPath(), "{\"iod_id\":\"1\"}".getBytes());
        s.pressIn();
        s.confirm();
        s.app.waitFor(KeepListActivity.class, 5000);
        android.widget.ListView l = s.app.current.findViewById(R.id.listView);
        assertEquals(20, l.getAdapter().getCount());
    }

    /** Above the keep limit (21 kept) IN still shows the limit and makes no record. */
    @Test
    public void moreThanTwentyKeptEntriesAlsoShowTheLimit() {
        s.place("in-keep21", "0", "0", "0", 10);
        synchronized (s.data) {
            for (int i = 0; i < 21; i++) s.data.addRecord(s.place, "").keep = true;
        }
        s.pressIn();
        assertTrue(s.dialogText().contains("เกินจำนวน"));
        synchronized (s.data) {
            assertEquals(21, s.data.recordsOf(s.place).size());
        }
    }

    @Test
    public void noIdFromTheServerStartsAnOfflineEntry() {
        s.place("in-offline", "0", "0", "0", 10);
        Endpoint real = AppRule.SERVER.routes().put("insert_iod_id_toyota", (q, b, x) -> "{\"success\":1,\"text\":\"\",\"iod_id\":\"\",\"in_datetime\":\"\"}");
        try {
            s.pressIn();
        } finally {
            AppRule.SERVER.routes().put("insert_iod_id_toyota", real);
        }
        s.app.waitFor(Form.class, 5000);
        assertTrue(s.prefs().getString("offline_iod_id", "").matches("0" + s.place + "\\d{13}"));
        assertEquals("", s.prefs().getString("iod_id", "x"));
    }

    @Test
    public void placeWithoutFormShowsPlaceCancel() {
        s.place("in-noform", "0", "0", "0", 10);
        s.onlyFields();
        s.pressIn();
        s.app.waitFor(PlaceCancel.class, 5000);
    }
}
