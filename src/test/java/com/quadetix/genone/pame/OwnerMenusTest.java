package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.quadetix.genone.pame.Service.RingtonePlayingService;
import com.quadetix.genone.pame.menu1_email.SendEmailActivity;
import com.quadetix.genone.pame.menu1_email.SendEmail_2Activity;
import com.quadetix.genone.pame.menu7_flow.FlowActivity;
import com.quadetix.genone.pame.menu8_payment.Payment_1Activity;
import com.quadetix.genone.pame.menu8_payment.Payment_2Activity;
import com.quadetix.genone.pame.menu8_payment.Payment_3Activity;
import com.quadetix.genone.pame.menu9_extension.ListExtensionActivity;
import com.quadetix.genone.pame.menu_carpark.menu_grid_option;
import com.quadetix.genone.pame.menu_noti.AlarmReceiver;
import com.quadetix.genone.pame.menu_noti.TimePicker;
import com.quadetix.genone.pame.menu_noti.noti_onoff;
import com.quadetix.genone.pame.process_in.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stubserver.Data;

/** The owner's menus (e-mail report, SOS, guard clock, points, extensions, flow). */
@RunWith(RobolectricTestRunner.class)
public class OwnerMenusTest {

    private final AppRule app = new AppRule();
    private final OwnerMenuSteps owner = new OwnerMenuSteps(app);

    private static Data data() {
        return OwnerMenuSteps.data();
    }

    /** The owner picks a start day; the server mails that week's records to the owner's address. */
    @Test
    public void ownerMailsWeekReport() {
        owner.toMenu("j1-owner", "Mail Place");
        synchronized (data()) {
            data().addRecord(owner.placeId, "j1-gate").slot_number = "7";
        }
        owner.open(R.id.menu1_email, SendEmailActivity.class);
        app.click(R.id.btn_date);
        LocalDate from = LocalDate.now().minusDays(2);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle(300);
        assertEquals(from.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), app.text(R.id.edittext_date));
        owner.open(R.id.btn_confirm, SendEmail_2Activity.class);
        assertTrue(app.text(R.id.text_email).contains("j1-owner@example.com"));
        int before = data().outbox.size();
        app.click(R.id.btn_send);
        app.idle(1000);
        owner.after(DetailUserActivity.class, owner::confirm);
        Data.Mail m = data().outbox.get(before);
        assertEquals("j1-owner@example.com", m.to);
        assertEquals(2, m.rows.size());
        assertEquals("7", m.rows.get(1).get(3));
    }

    /** With SOS switched on for the place, HomeActivity shows the SOS button and it mails the owner. */
    @Test
    public void sosButtonMailsOwner() {
        String place = app.registerDevice("j2-device", "Sos%20Place");
        synchronized (data()) {
            data().place(place).opts.put("sos_on_off", "1");
        }
        app.bootToHome();
        app.idle(1000);
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.btn_sos).getVisibility());
        int before = data().outbox.size();
        app.click(R.id.btn_sos);
        app.idle(1000);
        assertEquals("j2-device@example.com", data().outbox.get(before).to);
        assertTrue(data().outbox.get(before).subject.startsWith("SOS"));
    }

    /** SOS off (the default) hides the button. */
    @Test
    public void sosButtonHiddenWhenOff() {
        app.registerDevice("j2b-device", "Quiet%20Place");
        app.bootToHome();
        app.idle(1000);
        assertEquals(View.GONE, app.current.findViewById(R.id.btn_sos).getVisibility());
    }

    /** Guard clock set-up: the owner turns the guard clock on, picks the item and time; the alarm set reaches AlarmReceiver, which asks clock_alerm; a gate's Home schedules the ring. */
    @Test
    public void ownerSetsGuardClock() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        owner.toMenu("j4-owner", "Clock Place");
        owner.open(R.id.menu_carpark, menu_grid_option.class);
        owner.open(R.id.btn_2, noti_onoff.class);
        app.click(R.id.radio1);
        app.idle(1000);
        Data.Place p = data().place(owner.placeId);
        assertEquals("1", p.opt("clock_alarm"));
        owner.confirm();
        owner.open(R.id.btn_manage, TimePicker.class);
        app.idle(500);
        ((Spinner) app.current.findViewById(R.id.spinner1)).setSelection(2);
        app.idle(300);
        app.click(R.id.btn_select_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle(300);
        assertEquals("07:05", app.text(R.id.text_time));
        app.click(R.id.btn_next);
        app.idle(1000);
        assertEquals("07:05:00", p.opt("clock_alarm_time"));
        assertEquals("ส่งของ", data().options.get(p.opt("clock_alarm_group")).item);
        owner.confirm();

        ShadowAlarmManager alarms = shadowOf(app.app().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(AlarmReceiver.class.getName()))
                .findFirst().get();
        int calls = AppRule.SERVER.calls.size();
        alarms.fireAlarm(alarm);
        app.idle(1000);
        assertTrue(AppRule.SERVER.calls.subList(calls, AppRule.SERVER.calls.size()).contains("GET clock_alerm"));

        // this device becomes the place's gate: its HomeActivity schedules that alarm, which starts RingtonePlayingService
        AppRule.call("add_device.php?device_name=Gate&mac=j4-owner&place_id=" + owner.placeId + "&imei=j4-owner", null);
        app.bootToHome();
        app.idle(1000);
        ShadowAlarmManager.ScheduledAlarm ring = alarms.getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).isService()).findFirst().get();
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(ring.getTriggerAtMs());
        assertEquals("07:05", String.format("%02d:%02d", at.get(java.util.Calendar.HOUR_OF_DAY), at.get(java.util.Calendar.MINUTE)));
        alarms.fireAlarm(ring);
        assertEquals(RingtonePlayingService.class.getName(), shadowOf(app.app()).peekNextStartedService().getComponent().getClassName());
    }

    /** A guard-clock time already past today is set for that time tomorrow, so it does not go off at once. */
    @Test
    public void guardClockTimeAlreadyPastIsSetForTomorrow() {
        owner.toMenu("j4c-owner", "Late Place");
        owner.open(R.id.menu_carpark, menu_grid_option.class);
        owner.open(R.id.btn_2, noti_onoff.class);
        app.click(R.id.radio1);
        app.idle(1000);
        owner.confirm();
        owner.open(R.id.btn_manage, TimePicker.class);
        app.idle(500);
        ((Spinner) app.current.findViewById(R.id.spinner1)).setSelection(2);
        app.idle(300);
        java.util.Calendar past = java.util.Calendar.getInstance();
        past.add(java.util.Calendar.HOUR_OF_DAY, -1);
        app.click(R.id.btn_select_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(past.get(java.util.Calendar.HOUR_OF_DAY), past.get(java.util.Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle(300);
        app.click(R.id.btn_next);
        app.idle(1000);
        owner.confirm();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.app().getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(AlarmReceiver.class.getName()))
                .findFirst().get();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
    }

    /** Guard clock at the gate: the repeating alarm set by HomeActivity rings while vehicles of the watched item are inside; the button opens the active list. */
    @Test
    public void clockAlarmRingsAndOpensActiveList() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String place = app.registerDevice("j4b-device", "Guard%20Place");
        synchronized (data()) {
            Data.Place p = data().place(place);
            Data.Field purpose = data().fieldsOf(place, false).stream().filter(f -> f.type.equals("4")).findFirst().get();
            Data.Option parcel = data().optionsOf(purpose.fepro_id).get(1);
            p.opts.put("clock_alarm", "1");
            p.opts.put("clock_alarm_group", parcel.fepl_id);
            data().addRecord(place, "j4b-device").answers.put(purpose.fepro_id, parcel.item);
        }
        app.bootToHome();
        app.idle(1000);
        ShadowAlarmManager alarms = shadowOf(app.app().getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        app.idle(1500);
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.btn_clock_alerm).getVisibility());
        owner.open(R.id.btn_clock_alerm, ListInOutActivity.class);
        assertEquals("active", app.current.getIntent().getStringExtra("type"));
        assertEquals("0", data().place(place).opt("clock_alarm_status"));
    }

    /** The owner chooses a package and uploads the transfer slip; the server keeps it unpaid and the points stay 0. */
    @Test
    public void ownerBuysPointsWithSlip() throws IOException {
        owner.toMenu("j5-owner", "Buy Place");
        owner.open(R.id.menu8_payment, ListBackUp.class);
        Payment_1Activity list = owner.open(R.id.btn_to_backup1, Payment_1Activity.class);
        assertEquals(1, owner.rows(R.id.package_m_listView));
        Payment_2Activity pay = owner.after(Payment_2Activity.class, () -> owner.tapRow(R.id.package_m_listView, 0));
        assertEquals("รายเดือน 300", app.text(R.id.text_package_name));
        pick(pay, R.id.btn_upload_bill, Color.BLUE);
        app.idle(1500);
        owner.after(Payment_3Activity.class, owner::confirm);
        assertTrue(app.text(R.id.text_status).contains("รอการอนุมัติ"));
        assertTrue(app.text(R.id.text_amount).contains("300"));
        Data.Payment p = data().payments.values().stream().filter(x -> x.place_id.equals(owner.placeId)).findFirst().get();
        assertEquals("0", p.status);
        assertEquals(0, data().place(owner.placeId).point_amount);

        // while that purchase waits, the package list takes no more taps
        owner.back(list);
        owner.tapRow(R.id.package_m_listView, 0);
        app.idle(300);
        assertTrue(app.current == list);
    }

    /** The payment screen shows the pending purchase and replaces its slip; with none pending it goes to the package list. */
    @Test
    public void ownerReplacesSlip() throws IOException {
        owner.toMenu("j6-owner", "Slip Place");
        Data.Payment pay = new Data.Payment();
        synchronized (data()) {
            pay.pay_id = data().nextId("pay");
            pay.place_id = owner.placeId;
            pay.package_name = "เติม 100";
            pay.point = "100";
            pay.amount = "120";
            pay.slip = "img/payment/" + pay.pay_id + ".jpg";
            data().files.put(pay.slip, new byte[]{1});
            data().payments.put(pay.pay_id, pay);
        }
        Payment_3Activity slip = app.start(Payment_3Activity.class, new Intent());
        app.idle(1000);
        assertTrue(app.text(R.id.text_point).contains("100"));
        pick(slip, R.id.btn_update_bill, Color.RED);
        app.idle(1500);
        assertTrue(data().files.get(pay.slip).length > 100);
        assertEquals(0, data().place(owner.placeId).point_amount);

        pay.status = "1";
        app.start(Payment_3Activity.class, new Intent());
        app.waitFor(Payment_1Activity.class, 10000);
    }

    /** The owner switches SOS and the exit remark on in the extension list. */
    @Test
    public void ownerSwitchesExtensions() {
        owner.toMenu("j7-owner", "Ext Place");
        owner.open(R.id.menu9_extension, ListExtensionActivity.class);
        ListView list = app.current.findViewById(R.id.list_extension);
        assertEquals(4, list.getAdapter().getCount());
        toggle(list, 3);
        toggle(list, 2);
        Data.Place p = data().place(owner.placeId);
        assertEquals("1", p.opt("sos_on_off"));
        assertEquals("1", p.opt("out_remark_on_off"));
        assertEquals("0", p.opt("message"));
    }

    /** The owner picks process 1 and print 2; on the gate device IN then opens TypeCardActivity and OUT opens ShowOutType2. */
    @Test
    public void flowChangesInAndOutScreens() {
        owner.toMenu("j8-owner", "Flow Place");
        owner.open(R.id.menu7_flow, FlowActivity.class);
        app.click(R.id.radio1);
        app.click(R.id.radio_2_3);
        app.idle(1000);
        Data.Place p = data().place(owner.placeId);
        assertEquals("1", p.opt("process"));
        assertEquals("2", p.opt("print"));

        synchronized (data()) {
            data().addDevice(owner.placeId, "j8-owner", "Gate", "j8-owner");
        }
        app.givePoints(owner.placeId, 10);
        HomeActivity home = app.bootToHome();
        app.idle(1500);
        owner.open(R.id.btn_OUT, ShowOutType2.class);
        owner.back(home);
        owner.open(R.id.btn_IN, TypeCardActivity.class);
        assertFalse(app.current instanceof Form);
    }

    private void toggle(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        ((CompoundButton) v.findViewById(R.id.switch_enable_disable)).performClick();
        app.idle(800);
    }

    /** Clicks the screen's picture button and answers its chooser with a picture of one colour. */
    private void pick(Activity screen, int button, int colour) throws IOException {
        app.click(button);
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        File f = new File(app.app().getCacheDir(), "slip.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(Intent.createChooser(new Intent(), ""), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }
}
