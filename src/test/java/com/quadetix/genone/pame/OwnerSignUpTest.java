package com.quadetix.genone.pame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.quadetix.genone.pame.print.TEST_Print_Sunmi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;

import java.util.Set;

import stubserver.Data;

/** Sign up: Register, opened from Login, creates the owner through the server, then Login (or the Sunmi print test). */
@RunWith(RobolectricTestRunner.class)
public class OwnerSignUpTest {

    private final AppRule app = new AppRule();
    private final OwnerSteps s = new OwnerSteps(app);

    private long calls(String call) {
        return AppRule.SERVER.calls.stream().filter(call::equals).count();
    }

    /** From Login to Register, fills the form (the password's first letter asks check_email_create) and saves. */
    private void signUp(String device, String email) {
        s.bootToLogin(device);
        app.click(R.id.text_register);
        Register register = app.waitFor(Register.class, 5000);
        java.util.function.IntFunction<CharSequence> hint = id -> ((android.widget.EditText) register.findViewById(id)).getHint();
        assertEquals("ชื่อ นามสกุล เบอร์โทรศัพท์ อีเมล์ รหัสผ่าน", hint.apply(R.id.input_name_surname) + " " + hint.apply(R.id.input_phone_number) + " " + hint.apply(R.id.input_email) + " " + hint.apply(R.id.input_password));
        s.type(R.id.input_name_surname, "New Owner");
        s.type(R.id.input_phone_number, "0822222222");
        s.type(R.id.input_email, email);
        s.type(R.id.input_password, "s");
        app.idle(1000);
        s.type(R.id.input_password, "secret");
        app.click(R.id.btn_save);
        app.idle(1500);
        s.confirm();
    }

    @Test
    public void signUpFromLoginThenLogIn() {
        long checks = calls("GET check_email_create");
        signUp("signup-device-1", "new-owner-1@example.com");
        app.waitFor(Login.class, 5000);
        assertEquals(checks + 1, calls("GET check_email_create"));
        Data.User u = AppRule.SERVER.data().userByEmail("new-owner-1@example.com");
        assertEquals("New Owner", u.name_surname);
        assertEquals("signup-device-1", u.mac);
        s.logIn("new-owner-1@example.com", "secret");
        app.waitFor(DetailUserActivity.class, 10000);
    }

    @Test
    public void signUpOnASunmiWithItsInnerPrinterOpensThePrintTest() {
        ShadowBuild.setBrand("SUNMI");
        ShadowBuild.setModel("V2");
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("InnerPrinter");
        shadowOf(bt).setBondedDevices(Set.of(printer));
        signUp("signup-device-2", "new-owner-2@example.com");
        TEST_Print_Sunmi test = app.waitFor(TEST_Print_Sunmi.class, 5000);
        assertEquals("Sunmi V2", test.getIntent().getStringExtra("brand_name_show"));
        assertEquals("00:11:22:33:44:55", test.getIntent().getStringExtra("printer_mac"));
    }

    @Test
    public void registerRefusesATakenEmailAndAnIncompleteForm() {
        OwnerSteps.owner("taken-1@example.com", "P");
        s.bootToLogin("signup-device-3");
        app.click(R.id.text_register);
        app.waitFor(Register.class, 5000);
        s.type(R.id.input_email, "taken-1@example.com");
        s.type(R.id.input_password, "s");
        app.idle(1500);
        assertTrue(OwnerSteps.dialogText().contains("email already registered"));
        assertEquals("", app.text(R.id.input_email));
        long creates = calls("POST create_user_2023_10_30");
        s.type(R.id.input_email, "free-1@example.com");
        s.type(R.id.input_password, "secret");
        s.type(R.id.input_name_surname, "No Phone");
        app.click(R.id.btn_save);
        app.idle(1000);
        assertEquals(creates, calls("POST create_user_2023_10_30"));
    }
}
