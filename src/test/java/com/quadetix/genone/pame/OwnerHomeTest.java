package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetix.genone.pame.add_device.AddDevice_1;
import com.quadetix.genone.pame.menu1_email.SendEmailActivity;
import com.quadetix.genone.pame.menu4_device.PageDeviceActivity;
import com.quadetix.genone.pame.menu5_place.PlaceEditActivity;
import com.quadetix.genone.pame.menu6_form.Form_editActivity;
import com.quadetix.genone.pame.menu7_flow.FlowActivity;
import com.quadetix.genone.pame.menu9_extension.ListExtensionActivity;
import com.quadetix.genone.pame.menu_carpark.menu_grid_option;
import com.quadetix.genone.pame.tab_setting.SettingContact;
import com.quadetix.genone.pame.tab_setting.SettingDashboard;
import com.quadetix.genone.pame.tab_setting.SettingProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The owner's home (DetailUserActivity): the place and its points, the menu rows, notifications, news and the account tab. */
@RunWith(RobolectricTestRunner.class)
public class OwnerHomeTest {

    private final AppRule app = new AppRule();
    private final OwnerSteps s = new OwnerSteps(app);

    /** Clicks a row of the owner home and waits for its screen. */
    private void opens(Activity home, int row, Class<? extends Activity> screen) {
        app.current = home;
        app.click(row);
        app.waitFor(screen, 10000);
    }

    private ListView list() {
        ListView l = app.current.findViewById(R.id.listView);
        for (int i = 0; l.getAdapter() == null && i < 100; i++) app.idle(100);
        return l;
    }

    @Test
    public void ownerHomeShowsThePlaceAndItsPoints() {
        DetailUserActivity home = s.ownerHome("owner-home-1", "Owner%20Home", 25);
        assertEquals("Owner Home", app.text(R.id.text_welcome));
        assertEquals("จำนวน 25 point", app.text(R.id.text_welcome2));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_menu).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_place_list).getVisibility());
    }

    @Test
    public void eachRowOfTheHomeTabOpensItsScreen() {
        DetailUserActivity list = s.ownerList("owner-home-2", "Menus", 0);
        opens(list, R.id.btn_place_create, Create_place.class);
        opens(list, R.id.btn_device_add, AddDevice_1.class);
        app.current = list;
        DetailUserActivity home = s.pickPlace(list);
        opens(home, R.id.menu1_email, SendEmailActivity.class);
        opens(home, R.id.menu4_device, PageDeviceActivity.class);
        opens(home, R.id.menu5_place, PlaceEditActivity.class);
        opens(home, R.id.menu6_form, Form_editActivity.class);
        opens(home, R.id.menu7_flow, FlowActivity.class);
        opens(home, R.id.menu8_payment, ListBackUp.class);
        opens(home, R.id.menu9_extension, ListExtensionActivity.class);
        opens(home, R.id.menu_carpark, menu_grid_option.class);
    }

    @Test
    public void aClosedPlaceInTheListOpensItsSettings() {
        String place = OwnerSteps.owner("owner-home-8@example.com", "Closed");
        AppRule.SERVER.data().place(place).enable_disable = "1";
        s.bootToLogin("owner-home-8");
        s.logIn("owner-home-8@example.com", "pw");
        app.waitFor(DetailUserActivity.class, 10000);
        ListView places = app.current.findViewById(R.id.place_listView);
        for (int i = 0; places.getAdapter() == null && i < 100; i++) app.idle(100);
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        app.waitFor(PlaceEditActivity.class, 5000);
    }

    @Test
    public void notificationsListTheOwnersNoticesAndANewsItemOpens() {
        DetailUserActivity home = s.ownerHome("owner-home-3", "Noti", 0);
        String place = PreferenceManager.getDefaultSharedPreferences(home).getString("place_id", "");
        synchronized (AppRule.SERVER.data()) {
            AppRule.SERVER.data().notices.add(new String[]{"n-home-3", place, "", "Gate 1 is offline", "2024-07-01 08:00:00"});
        }
        app.click(R.id.nav_noti);
        ListView notices = list();
        assertEquals(2, notices.getAdapter().getCount());
        assertEquals("Gate 1 is offline", ((TextView) notices.getAdapter().getView(0, null, notices).findViewById(R.id.text_notify_detail)).getText().toString());
        app.click(R.id.nav_news);
        ListView news = list();
        news.performItemClick(news.getAdapter().getView(1, null, news), 1, 1);
        app.waitFor(NewsDetailActivity.class, 5000);
        assertEquals("ระบบคิดค่าจอดรถ", app.text(R.id.text_headline));
        assertEquals("ตั้งค่าอัตราค่าจอดรถได้ที่เมนูตั้งค่าลานจอด", app.text(R.id.text_detail));
    }

    @Test
    public void profileLoadsAndSavesAnEdit() {
        DetailUserActivity home = s.ownerHome("owner-home-4", "Profile", 0);
        app.click(R.id.nav_setting);
        opens(home, R.id.btn_to_profile, SettingProfile.class);
        app.idle(1000);
        assertEquals("Owner One", app.text(R.id.input_user_name));
        assertEquals("E-mail: owner-home-4@example.com", app.text(R.id.input_username));
        s.type(R.id.input_user_name, "Owner Renamed");
        s.type(R.id.input_address, "Road 9");
        app.click(R.id.btn_save);
        app.idle(1000);
        s.confirm();
        assertTrue(app.current.isFinishing());
        assertEquals("Owner Renamed", AppRule.SERVER.data().userByEmail("owner-home-4@example.com").name_surname);
        assertEquals("Road 9", AppRule.SERVER.data().userByEmail("owner-home-4@example.com").address);
    }

    @Test
    public void profileRefusesAnEmptyPhone() {
        DetailUserActivity home = s.ownerHome("owner-home-5", "Profile5", 0);
        app.click(R.id.nav_setting);
        opens(home, R.id.btn_to_profile, SettingProfile.class);
        app.idle(1000);
        long updates = AppRule.SERVER.calls.stream().filter("GET update_user_profile"::equals).count();
        s.type(R.id.input_phone_number, "");
        app.click(R.id.btn_save);
        assertEquals("คุณระบุช่องชื่อผู้ใช้หรือเบอร์โทรไม่ครบ", OwnerSteps.dialogText());
        assertEquals(updates, AppRule.SERVER.calls.stream().filter("GET update_user_profile"::equals).count());
    }

    @Test
    public void contactAndDashboardOpen() {
        DetailUserActivity home = s.ownerHome("owner-home-6", "Contact", 0);
        app.click(R.id.nav_setting);
        opens(home, R.id.btn_to_contact, SettingContact.class);
        opens(home, R.id.btn_to_dashboard, SettingDashboard.class);
    }

    @Test
    public void logoutReturnsToLoginAndTheNextStartToo() {
        DetailUserActivity home = s.ownerHome("owner-home-7", "Logout", 0);
        app.click(R.id.nav_setting);
        app.click(R.id.btn_logout);
        s.confirm();
        app.waitFor(Login.class, 5000);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(home).getString("user_id", ""));
        assertNull(AppRule.SERVER.data().sessions.get("owner-home-7"));
        app.start(SplashActivity.class, new Intent());
        app.waitFor(Login.class, 30000);
    }
}
