package com.quadetix.genone.pame;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import rd.nalib.ExceptionNA;
import rd.nalib.NA;
import rd.nalib.ResponseListener;

/**
 * Reads the Thai ID card chip with the RD reader library (rd.nalib.NA, kept in
 * BackgroundApp.NALibs). Steps: openLibNA with the licence file <root_sd>/NASample/rdnidlib.dls,
 * getReaderListNA, selectReaderNA, connectCardNA, then number, text and photo. Like
 * ReadCardACSActivity the card fields go to prefs and ShowCard is opened; like CameraCrop the photo
 * is saved as the entry's <id>.jpg. Any library error, the licence refusal included, is shown with
 * its code. Test_RD_Card_Activity reuses the steps and shows the results instead.
 */
public class ReadCardRDActivity extends AppCompatActivity implements ResponseListener {

    String TAG = "ReadCardRDActivity";
    private String LICFileName = "/rdnidlib.dls";
    private String mNIDReader = "/NASample";
    int NA_POPUP = 0x00000080, NA_FIRST = 0x00000040, NA_SCAN = 0x00000010, NA_BT = 0x00000002, NA_USB = 0x00000001;
    /** Reader search: popup, pick the first reader found, active search over Bluetooth and USB. */
    int readerFlags = NA_POPUP | NA_FIRST | NA_SCAN | NA_BT | NA_USB;
    /** The error dialog's confirm closes this screen, as in ReadCardACSActivity. */
    boolean finishOnError = true;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    NA na;
    String licPath;
    TextView text_status;
    SweetAlertDialog pDialog;
    boolean opened = false;
    /** -999 until the library reports the result of the current call. */
    volatile int iRes = -999;
    int openCode = -999;
    String number = "", text = "";
    byte[] photo;

    protected int layout() {
        return R.layout.activity_read_card_rd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        File root = new File(new CRUD_txt(this).getRoot_sd() + mNIDReader);
        root.mkdirs();
        licPath = root.getAbsolutePath() + LICFileName;
        na = new NA(this);
        na.setListenerNA(this);
        BackgroundApp.setNALibs(na);
        findViews();
        start();
    }

    protected void findViews() {
        text_status = (TextView) findViewById(R.id.text_status);
        ((Button) findViewById(R.id.btn_read)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    void start() {
        text_status.setText("กำลังเปิดเครื่องอ่านบัตร...");
        if (opened) {
            search();
        } else {
            na.openLibNA(licPath);
        }
    }

    /** The Bluetooth search needs these permissions; the open does not. */
    void search() {
        text_status.setText("กำลังค้นหาเครื่องอ่านบัตร...");
        String[] perms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, perms, 1);
                return;
            }
        }
        na.getReaderListNA(readerFlags);
    }

    /** A refused permission is reported by the library itself (-32/-33) from the search. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        na.getReaderListNA(readerFlags);
    }

    /** Hook for the test screen: called after the open result and after a reader is selected. */
    protected void showInfo() {
    }

    /** Number, text and photo were read: store them as ReadCardACSActivity does and open ShowCard. */
    protected void onCardRead() {
        String name = "", address = "", birth[] = {"", ""}, issue_start[] = {"", ""}, issue_end[] = {"", ""};
        // Fields are '#'-separated; name and address keep their own '#' parts: 0 number, 1-4 Thai
        // name, 5-8 English name, 9-16 address, 17 gender, 18 birth, 19 issuer, 20 issue, 21 expiry.
        String[] f = text.split("#", -1);
        if (f.length >= 22) {
            name = join(f, 1, 5);
            address = join(f, 9, 17);
            birth = date(f[18]);
            issue_start = date(f[20]);
            issue_end = date(f[21]);
        }
        editor.putString("id_number", number);
        editor.putString("name_surname_card", name);
        editor.putString("birth_show", birth[0]);
        editor.putString("issue_start_show", issue_start[0]);
        editor.putString("issue_end_show", issue_end[0]);
        editor.putString("address", address);
        editor.putString("birth", birth[1]);
        editor.putString("issue_start", issue_start[1]);
        editor.putString("issue_end", issue_end[1]);
        editor.commit();
        BackgroundApp.setData(text);

        Bitmap bitmap = photo == null ? null : BitmapFactory.decodeByteArray(photo, 0, photo.length);
        BackgroundApp.setImage(bitmap);
        String iod_id = prefs.getString("iod_id", "");
        String offline_iod_id = prefs.getString("offline_iod_id", "");
        String root_sd = new CRUD_txt(this).getRoot_sd();
        String id = offline_iod_id.equals("") ? iod_id : offline_iod_id;
        if (bitmap != null && !id.equals("")) {
            File dir = new File(root_sd + (offline_iod_id.equals("") ? "/Quadetix_in/" : "/Quadetix_temp_in/") + id);
            dir.mkdirs();
            try {
                FileOutputStream fos = new FileOutputStream(new File(dir, id + ".jpg"));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                fos.close();
            } catch (Exception e) {
                Log.d(TAG, "" + e);
            }
        }

        String in_datetime = prefs.getString("in_datetime", "");
        Intent intent = new Intent(this, ShowCard.class);
        if (in_datetime.length() >= 19) {
            intent.putExtra("in_date", in_datetime.substring(0, 10));
            intent.putExtra("in_time", in_datetime.substring(11, 19));
        }
        intent.putExtra("place_name", prefs.getString("place_name", ""));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    static String join(String[] f, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) sb.append(f[i]).append(' ');
        return sb.toString().trim().replaceAll("\\s+", " ");
    }

    /** "25300115" gives {"2530-01-15", "1987-01-15"}: shown as on the card, and Buddhist years above 2400 less 543. */
    static String[] date(String s) {
        try {
            int y = Integer.parseInt(s.substring(0, 4));
            String md = "-" + s.substring(4, 6) + "-" + s.substring(6, 8);
            return new String[]{s.substring(0, 4) + md, (y > 2400 ? y - 543 : y) + md};
        } catch (Exception e) {
            return new String[]{"", ""};
        }
    }

    /** The library's result code with its ExceptionNA name. */
    static String describe(int code) {
        String s;
        switch (code) {
            case ExceptionNA.NA_SUCCESS: s = "NA_SUCCESS"; break;
            case ExceptionNA.NA_INTERNAL_ERROR: s = "NA_INTERNAL_ERROR"; break;
            case ExceptionNA.NA_INVALID_LICENSE: s = "NA_INVALID_LICENSE: licence is invalid"; break;
            case ExceptionNA.NA_READER_NOT_FOUND: s = "NA_READER_NOT_FOUND: reader not found"; break;
            case ExceptionNA.NA_CONNECTION_ERROR: s = "NA_CONNECTION_ERROR"; break;
            case ExceptionNA.NA_GET_PHOTO_ERROR: s = "NA_GET_PHOTO_ERROR"; break;
            case ExceptionNA.NA_GET_TEXT_ERROR: s = "NA_GET_TEXT_ERROR"; break;
            case ExceptionNA.NA_INVALID_CARD: s = "NA_INVALID_CARD"; break;
            case ExceptionNA.NA_UNKNOWN_CARD_VERSION: s = "NA_UNKNOWN_CARD_VERSION"; break;
            case ExceptionNA.NA_DISCONNECTION_ERROR: s = "NA_DISCONNECTION_ERROR"; break;
            case ExceptionNA.NA_INIT_ERROR: s = "NA_INIT_ERROR: library not opened"; break;
            case ExceptionNA.NA_READER_NOT_SUPPORTED: s = "NA_READER_NOT_SUPPORTED"; break;
            case ExceptionNA.NA_LICENSE_FILE_ERROR: s = "NA_LICENSE_FILE_ERROR: licence file rdnidlib.dls missing"; break;
            case ExceptionNA.NA_PARAMETER_ERROR: s = "NA_PARAMETER_ERROR"; break;
            case ExceptionNA.NA_INTERNET_ERROR: s = "NA_INTERNET_ERROR"; break;
            case ExceptionNA.NA_CARD_NOT_FOUND: s = "NA_CARD_NOT_FOUND: no card inserted"; break;
            case ExceptionNA.NA_BLUETOOTH_DISABLED: s = "NA_BLUETOOTH_DISABLED"; break;
            case ExceptionNA.NA_LICENSE_UPDATE_ERROR: s = "NA_LICENSE_UPDATE_ERROR"; break;
            case ExceptionNA.NA_STORAGE_PERMISSION_ERROR: s = "NA_STORAGE_PERMISSION_ERROR"; break;
            case ExceptionNA.NA_LOCATION_PERMISSION_ERROR: s = "NA_LOCATION_PERMISSION_ERROR"; break;
            case ExceptionNA.NA_BLUETOOTH_PERMISSION_ERROR: s = "NA_BLUETOOTH_PERMISSION_ERROR"; break;
            case ExceptionNA.NA_LOCATION_SERVICE_ERROR: s = "NA_LOCATION_SERVICE_ERROR"; break;
            default: s = "unknown";
        }
        return "รหัส " + code + " (" + s + ")";
    }

    /** Shows the failed step with the library's code, on the screen and in an error dialog. */
    void fail(final String step, final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pDialog != null) pDialog.dismiss();
                String msg = step + "\n" + describe(code);
                if (code == ExceptionNA.NA_LICENSE_FILE_ERROR || code == ExceptionNA.NA_INVALID_LICENSE) {
                    msg += "\n" + licPath;
                }
                Log.d(TAG, msg);
                BackgroundApp.setText_error(msg);
                text_status.setText(msg);
                if (isFinishing()) return;
                SweetAlertDialog d = new SweetAlertDialog(ReadCardRDActivity.this, SweetAlertDialog.ERROR_TYPE);
                d.setTitleText("ข้อผิดพลาด")
                        .setContentText(msg)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                if (finishOnError) finish();
                            }
                        });
                d.setCancelable(false);
                d.show();
            }
        });
    }

    /** Connects the chosen reader and reads the card off the UI thread; each call reports through its callback. */
    void read(final String reader) {
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังอ่านบัตร...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                iRes = -999;
                na.selectReaderNA(reader);
                if (iRes != 0) {
                    // -999: the refusal went to onOpenLibNA, which has shown it.
                    if (iRes != -999) fail("เชื่อมต่อเครื่องอ่านบัตรไม่สำเร็จ", iRes);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfo();
                    }
                });
                int status = na.connectCardNA();
                if (status != 0) {
                    fail("กรุณาเสียบบัตรประชาชน", status);
                    return;
                }
                iRes = -999;
                na.getNIDNumberNA();
                if (iRes != 0) {
                    fail("อ่านเลขบัตรไม่สำเร็จ", iRes);
                    return;
                }
                iRes = -999;
                na.getNIDTextNA();
                if (iRes != 0) {
                    fail("อ่านข้อมูลบัตรไม่สำเร็จ", iRes);
                    return;
                }
                iRes = -999;
                na.getNIDPhotoNA();
                if (iRes != 0) {
                    fail("อ่านรูปจากบัตรไม่สำเร็จ", iRes);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        text_status.setText("อ่านบัตรสำเร็จ");
                        onCardRead();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onOpenLibNA(final int resultCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openCode = resultCode;
                opened = resultCode == 0;
                showInfo();
                if (opened) {
                    search();
                } else {
                    fail("เปิดไลบรารีเครื่องอ่านบัตรไม่สำเร็จ", resultCode);
                }
            }
        });
    }

    /** resultCode is the number of readers found, or a negative error. */
    @Override
    public void onGetReaderListNA(final ArrayList<String> list, final int resultCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list == null || list.size() == 0 || resultCode <= 0) {
                    fail("ไม่พบเครื่องอ่านบัตร", resultCode < 0 ? resultCode : ExceptionNA.NA_READER_NOT_FOUND);
                } else {
                    read(list.get(0));
                }
            }
        });
    }

    @Override
    public void onSelectReaderNA(int resultCode) {
        iRes = resultCode;
    }

    @Override
    public void onGetNIDNumberNA(String resultData, int resultCode) {
        number = resultData == null ? "" : resultData;
        iRes = resultCode;
    }

    @Override
    public void onGetNIDTextNA(String resultData, int resultCode) {
        text = resultData == null ? "" : resultData;
        iRes = resultCode;
    }

    @Override
    public void onGetNIDPhotoNA(byte[] resultData, int resultCode) {
        photo = resultData;
        iRes = resultCode;
    }

    @Override
    public void onUpdateLicenseFileNA(int resultCode) {
    }

    @Override
    public void onGetEmvT2EquCA(String resultData, int resultCode) {
    }

    @Override
    public void onGetEmvPanFullCA(String resultData, int resultCode) {
    }

    @Override
    public void onGetSTextZA(String resultData, int resultCode) {
    }

    @Override
    public void onGetNIDText2CU(String resultData, int resultCode) {
    }

    @Override
    protected void onDestroy() {
        na.closeLibNA();
        super.onDestroy();
    }
}
