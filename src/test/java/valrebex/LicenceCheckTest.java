package valrebex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.JulianFields;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rd.nalib.ReaderManager;

/** The reader libraries' licence checks refuse: no file, a damaged file, an unknown reader key, a date past expiry or grace. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    private final List<Integer> opened = new ArrayList<>();

    @After
    public void forgetSettings() {
        Config2.instance = null;
    }

    private ReaderManager manager(String library) {
        ReaderManager m = new ReaderManager(Robolectric.buildActivity(Activity.class).setup().get(), library);
        m.setCallback((BaseResponseListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {BaseResponseListener.class},
                (p, method, a) -> {
                    if (method.getName().equals("onOpenLibNA")) opened.add((Integer) a[0]);
                    return null;
                }));
        return m;
    }

    @Test
    public void missingOrDamagedLicenceFileIsRefused() throws Exception {
        File dir = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
        assertEquals(-1, new LicenseFile().verifyLicense(new File(dir, "none.dls").getPath(), ",MS"));
        File damaged = new File(dir, "damaged.dls");
        try (FileOutputStream out = new FileOutputStream(damaged)) {
            out.write(new byte[40]);
        }
        assertEquals(-1, new LicenseFile().verifyLicense(damaged.getPath(), ",MS"));
        LicenseFile noKey = new LicenseFile();
        noKey.keyBlocks = new byte[32];
        assertEquals(-2, noKey.checkKey("RD0001"));
        manager("NA").openLibrary(new File(dir, "rdnidlib.dls").getPath());
        assertEquals(List.of(-12), opened);
    }

    @Test
    public void expiryDateComesFromTheDayTableAndPastExpiryOrGraceRefuses() {
        LicenseFile f = new LicenseFile();
        for (LocalDate d : new LocalDate[] {LocalDate.of(2024, 1, 15), LocalDate.of(2026, 6, 30)}) {
            long jd = d.getLong(JulianFields.JULIAN_DAY);
            f.dayCounts[0] = (int) (jd - 1000);
            f.dayCounts[31] = 1000;
            assertEquals(Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant()), f.computeDate());
        }
        Config2.instance = new Config2("CA");
        ReaderManager ca = manager("CA");
        ca.openLibrary("");                       // no licence file asked for: it opens
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Config2.instance.enabledFlags[1] = true;  // dated library: grace 2021-10-30, expiry 2021-11-30
        ca.checkReaderStatus();
        ca.openLibrary("");
        assertEquals(List.of(0, -99, -99), opened);
    }
}
