package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.ListView;

import com.obvario.smartcard.Reader;
import com.quadetix.genone.pame.home_settings.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import rd.nalib.NA;
import rd.nalib.ResponseListener;
import valrebex.ApduCommands;

/** ID-card readers: the ACS reader reads the stand-in card, the RD path ends at the licence refusal. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    private final AppRule app = new AppRule();

    /** Settings → reading → reader on → ACS: the test read succeeds and "ACS" is saved on the server and in home.txt. */
    @Test
    public void acsTestReadFromSettingsSavesTheReader() throws Exception {
        DeviceSteps.plug(app, "/dev/bus/usb/001/002", "ACS", "ACR39U ICC Reader");
        DeviceSteps.openSettings(app, "card-g3");
        app.click(R.id.btn_manage2);
        app.waitFor(home_setting_set_read_card.class, 3000);
        app.click(R.id.switch_enable_disable);
        app.idle(1000);
        assertEquals("1", DeviceSteps.home(app).get("id_card_reader_on_off") + "");
        app.click(R.id.btn_manage);
        app.waitFor(home_setting_select_reader_card.class, 3000);
        app.click(R.id.btn_manage1);
        app.waitFor(home_setting_set_acs_readcard.class, 3000);
        app.click(R.id.btn_read);
        DeviceSteps.confirm(app);
        assertTrue(app.text(R.id.textMessage).contains("1101700230708"));
        assertEquals("ACS", DeviceSteps.home(app).getString("id_card_reader_name"));
        DeviceSteps.confirm(app);
        assertTrue(app.current.isFinishing());
        app.start(home_setting_select_reader_card.class, null);
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.img_check).getVisibility());
    }

    /** Settings → reading → reader → RD test screen: the library refuses to open without its licence file. */
    @Test
    public void rdTestScreenEndsAtLicenceRefusal() {
        DeviceSteps.openSettings(app, "card-rd-test");
        app.click(R.id.btn_manage2);
        app.waitFor(home_setting_set_read_card.class, 3000);
        app.click(R.id.card_rd);
        app.waitFor(Test_RD_Card_Activity.class, 3000);
        app.idle(2000);
        assertTrue(app.text(R.id.text_license), app.text(R.id.text_license).contains("NA_LICENSE_FILE_ERROR"));
    }

    /** With the RD library open (no licence file asked for), a Bluetooth device without a name disconnecting is ignored. */
    @Test
    public void namelessBluetoothDeviceDisconnectingLeavesTheRdLibraryOpen() {
        NA na = new NA(app.start(android.app.Activity.class, null));
        na.setListenerNA((ResponseListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ResponseListener.class}, (p, m, a) -> null));
        na.openLibNA("");
        app.idle(200);
        app.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        app.idle(200);
        assertTrue(na.lib.opened);
        na.closeLibNA();
    }

    /** Check-in with card type "ID card (reader)" and the ACS reader: the card's number and name reach ShowCard. */
    @Test
    public void checkInReadsTheCardWithTheAcsReader() throws Exception {
        String place = app.registerDevice("card-b6", "Gate");
        app.givePoints(place, 10);
        AppRule.call("update_process.php?place_id=" + place + "&process=1", null);
        AppRule.call("update_id_card_reader_name.php?id_card_reader_name=ACS&user_id=&mac=card-b6", null);
        DeviceSteps.plug(app, "/dev/bus/usb/001/003", "ACS", "ACR39U ICC Reader");
        app.bootToHome();
        app.idle(2000);
        app.click(R.id.btn_IN);
        app.waitFor(TypeCardActivity.class, 5000);
        app.idle(1000);
        ListView types = app.current.findViewById(R.id.list_type_card);
        types.performItemClick(null, 3, 3);
        app.waitFor(ReadCardACSActivity.class, 3000);
        app.click(R.id.btn_read);
        DeviceSteps.confirm(app);
        app.waitFor(ShowCard.class, 3000);
        assertEquals("เลขบัตรประชาชน : 1101700230708", app.text(R.id.text_id_number));
        assertEquals("ชื่อ นามสกุล : นาย ทดสอบ ใจดี", app.text(R.id.text_name_surname));
    }

    /** Check-in with the RD reader chosen: ReadCardRDActivity opens the library, which refuses without its licence. */
    @Test
    public void checkInWithTheRdReaderEndsAtLicenceRefusal() {
        String place = app.registerDevice("card-rd", "Gate");
        app.givePoints(place, 10);
        AppRule.call("update_process.php?place_id=" + place + "&process=1", null);
        AppRule.call("update_id_card_reader_name.php?id_card_reader_name=RD&user_id=&mac=card-rd", null);
        app.bootToHome();
        app.idle(2000);
        app.click(R.id.btn_IN);
        app.waitFor(TypeCardActivity.class, 5000);
        app.idle(1000);
        ((ListView) app.current.findViewById(R.id.list_type_card)).performItemClick(null, 3, 3);
        app.waitFor(ReadCardRDActivity.class, 3000);
        app.idle(2000);
        assertTrue(app.text(R.id.text_status), app.text(R.id.text_status).contains("NA_LICENSE_FILE_ERROR"));
        assertEquals("", android.preference.PreferenceManager.getDefaultSharedPreferences(app.app()).getString("id_number", ""));
    }

    /** Settings → reading → reader on → ACS: the ACS settings screen with the reader plugged in. */
    private home_setting_set_acs_readcard openAcsSettings(String mac) throws Exception {
        DeviceSteps.plug(app, "/dev/bus/usb/001/002", "ACS", "ACR39U ICC Reader");
        DeviceSteps.openSettings(app, mac);
        app.click(R.id.btn_manage2);
        app.waitFor(home_setting_set_read_card.class, 3000);
        app.click(R.id.switch_enable_disable);
        app.idle(1000);
        app.click(R.id.btn_manage);
        app.waitFor(home_setting_select_reader_card.class, 3000);
        app.click(R.id.btn_manage1);
        return app.waitFor(home_setting_set_acs_readcard.class, 3000);
    }

    /** Check-in with card type "ID card (reader)" and the ACS reader plugged in: the ACS read screen. */
    private ReadCardACSActivity openAcsCheckIn(String mac) throws Exception {
        String place = app.registerDevice(mac, "Gate");
        app.givePoints(place, 10);
        AppRule.call("update_process.php?place_id=" + place + "&process=1", null);
        AppRule.call("update_id_card_reader_name.php?id_card_reader_name=ACS&user_id=&mac=" + mac, null);
        DeviceSteps.plug(app, "/dev/bus/usb/001/003", "ACS", "ACR39U ICC Reader");
        app.bootToHome();
        app.idle(2000);
        app.click(R.id.btn_IN);
        app.waitFor(TypeCardActivity.class, 5000);
        app.idle(1000);
        ((ListView) app.current.findViewById(R.id.list_type_card)).performItemClick(null, 3, 3);
        return app.waitFor(ReadCardACSActivity.class, 3000);
    }

    /** The person puts another kind of card (a bank card) in the opened reader: it has no Thai ID applet, so each command answers only its two status bytes. */
    private static void insertBankCard(Reader reader) throws Exception {
        Field aid = Reader.class.getDeclaredField("aid");
        aid.setAccessible(true);
        aid.set(reader, new byte[] {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03, 0x10, 0x10});
    }

    /** ACS settings: the open, read-again and close buttons pressed before the read button found a reader leave the screen as it was. */
    @Test
    public void acsSettingsStepButtonsBeforeTheReadButtonDoNothing() throws Exception {
        openAcsSettings("card-g4");
        app.click(R.id.buttonOpen);
        app.click(R.id.buttonPower);
        app.click(R.id.buttonClose);
        assertTrue(app.current instanceof home_setting_set_acs_readcard);
        assertFalse(app.current.isFinishing());
    }

    /** ACS settings: a test read of a bank card is no card data, and the reader is not saved. */
    @Test
    public void acsTestReadOfABankCardSavesNoReader() throws Exception {
        openAcsSettings("card-g5");
        app.click(R.id.btn_read);
        Field reader = home_setting_set_acs_readcard.class.getDeclaredField("reader");
        reader.setAccessible(true);
        insertBankCard((Reader) reader.get(app.current));
        DeviceSteps.confirm(app);
        assertEquals("ไม่พบข้อมูลบัตร\nกรุณาตรวจสอบ\n", OwnerMenuSteps.said());
        assertNotEquals("ACS", DeviceSteps.home(app).optString("id_card_reader_name"));
    }

    /** Check-in: the read-again and close buttons pressed before the read button leave the ACS screen as it was. */
    @Test
    public void acsCheckInButtonsBeforeTheReadButtonDoNothing() throws Exception {
        openAcsCheckIn("card-b7");
        app.click(R.id.buttonPower);
        app.click(R.id.buttonClose);
        assertTrue(app.current instanceof ReadCardACSActivity);
        assertFalse(app.current.isFinishing());
    }

    /** Check-in: a bank card in the ACS reader is no card data; nothing reaches ShowCard. */
    @Test
    public void acsCheckInWithABankCardShowsNoCardData() throws Exception {
        ReadCardACSActivity screen = openAcsCheckIn("card-b8");
        app.click(R.id.btn_read);
        insertBankCard(screen.reader);
        DeviceSteps.confirm(app);
        assertEquals("ไม่พบข้อมูลบัตร\nกรุณาตรวจสอบ\n", OwnerMenuSteps.said());
        assertEquals("", android.preference.PreferenceManager.getDefaultSharedPreferences(app.app()).getString("id_number", ""));
    }

    /** ApduCommands.READ_BLOCK_217 asks the card for its 8-byte birth date; GET RESPONSE then returns it. */
    @Test
    public void readBlock217ReturnsTheBirthDate() throws Exception {
        UsbDevice device = DeviceSteps.plug(app, "/dev/bus/usb/001/004", "ACS", "ACR39U ICC Reader");
        Reader reader = new Reader((UsbManager) app.app().getSystemService(Context.USB_SERVICE));
        reader.open(device);
        reader.power(0, Reader.CARD_WARM_RESET);
        byte[] r = new byte[300];
        reader.transmit(0, ApduCommands.SELECT_APPLET, ApduCommands.SELECT_APPLET.length, r, r.length);
        reader.transmit(0, ApduCommands.READ_BLOCK_217, ApduCommands.READ_BLOCK_217.length, r, r.length);
        byte[] getResponse = {0x00, (byte) 0xC0, 0x00, 0x00, r[1]};
        int n = reader.transmit(0, getResponse, getResponse.length, r, r.length);
        assertEquals("25300115", new String(r, 0, n - 2, StandardCharsets.US_ASCII));
    }
}
