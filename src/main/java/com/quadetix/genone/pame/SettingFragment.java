/*
 * Settings tab that opens the profile, contact and dashboard screens, shows the app version, and
 * logs the user out. The logout row first asks for confirmation. Confirming calls logout(), which
 * shows a progress dialog and sends the stored user_id with the device's Android id through
 * Retrofit. Only a JSON reply whose "success" field is the string "1" runs the three CRUD_txt
 * deletions, removes a set of preference keys and restarts the app at Login in a fresh task. Every
 * other outcome closes the progress dialog and shows an error dialog instead.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.tab_setting.SettingContact;
import com.quadetix.genone.pame.tab_setting.SettingDashboard;
import com.quadetix.genone.pame.tab_setting.SettingProfile;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SettingFragment extends Fragment {
    /**
     * Set once in onCreateView from the package's versionName; it keeps its layout text if that
     * lookup fails.
     */
    TextView text_version;
    RelativeLayout btn_to_profile,
    btn_to_contact,
    btn_to_dashboard,
    btn_logout;

    /**
     * Assigned only inside logout(), so both stay null until the user confirms a logout; the
     * response callback reads editor from this field.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself; attaching it here as well would fail.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        text_version = view.findViewById(R.id.text_version);
        btn_to_profile = view.findViewById(R.id.btn_to_profile);
        btn_to_contact = view.findViewById(R.id.btn_to_contact);
        btn_to_dashboard = view.findViewById(R.id.btn_to_dashboard);
        btn_logout = view.findViewById(R.id.btn_logout);

        // The three navigation rows follow the same steps. Each starts its target activity from
        // the host activity, then calls overridePendingTransition right after startActivity so the
        // slide animation replaces the default transition.
        btn_to_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingProfile.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        btn_to_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingContact.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        btn_to_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingDashboard.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only dismisses the dialog. Confirm calls logout() first, which shows its
                // own progress dialog, and then dismisses this confirmation.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("แจ้งเตือน")
                        .setContentText("คุณต้องการออกจากระบบ ?")
                        .setCancelText("ยกเลิก")
                        .setConfirmText("ดำเนินต่อ")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                logout();
                                sDialog.dismiss();
                            }
                        });
                // Tapping outside cannot close the confirmation, so the user must pick one of the
                // two buttons; this call does not change what the back key does.
                sweetAlertDialog.setCanceledOnTouchOutside(false);
                sweetAlertDialog.show();
            }
        });


        // Looks up this app's own package; on NameNotFoundException the trace is printed and the
        // version text keeps its layout value.
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String version = info.versionName;
            text_version.setText("VERSION "+version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return view;

    }

    /**
     * Runs on the caller's thread up to enqueue and then returns at once. The reply is handled
     * later in the callback below, while the non-cancelable progress dialog covers the screen.
     */
    private void logout(){


        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังออกจากระบบ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();


        RetrofitManager retrofitManager = new RetrofitManager(getContext());
        Retrofit retrofit_out_data = retrofitManager.getRetrofit();
        ApiInterface api = retrofit_out_data.create(ApiInterface.class);


        //preference
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();

        // An absent user_id becomes the empty string, and the request is still sent with it.
        String user_id = prefs.getString("user_id","");

        AndroidInfo androidInfo = new AndroidInfo(getActivity());
        String android_id = androidInfo.getAndroidId();

        // enqueue sends the request in the background; on Android, Retrofit delivers onResponse
        // and onFailure on the main thread, so they can work with dialogs and views directly.
        Call<String> call = api.logout(user_id,android_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is closed first on every onResponse path. A non-2xx response
                // shows the server error code.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {

                        String respones = response.body();

                        try {
                            JSONObject jsonObject = new JSONObject(respones);
                            // get throws JSONException when "success" is missing, and the catch
                            // below handles it. The comparison is with the String "1", so a JSON
                            // number 1, which is parsed as an Integer, is not equal and takes the
                            // error branch.
                            if(jsonObject.get("success").equals("1")){



                                // Cleanup runs before leaving: the three CRUD_txt deletions first,
                                // then each preference key is removed and committed one at a time,
                                // so every removal is written synchronously before Login starts.
                                CRUD_txt crud_txt =new CRUD_txt(getActivity());
                                crud_txt.delete_department();
                                crud_txt.delete_home();
                                crud_txt.delete_config();

                                editor.remove("place_id").commit();
                                editor.remove("place_name").commit();
                                editor.remove("text_welcome").commit();
                                editor.remove("text_welcome2").commit();
                                editor.remove("type_security").commit();
                                editor.remove("user_id").commit();
                                editor.remove("fepro_id").commit();
                                editor.remove("tab").commit();
                                editor.remove("package").commit();
                                editor.remove("type").commit();
                                editor.remove("place_encode").commit();
                                editor.remove("model").commit();
                                editor.remove("type_security").commit();

                                // setFlags on the next line replaces the flags set by addFlags, so
                                // the intent ends up with only NEW_TASK and CLEAR_TASK. Together
                                // these empty the existing task, so Login becomes its only
                                // activity.
                                Intent intent = new Intent(getActivity(),Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                // Finishes the host activity as well, although the flags above
                                // already clear its task.
                                getActivity().finish();



                            }else {
                                // This pDialog shadows the progress dialog of the same name, so
                                // the dismiss in its confirm listener closes this error dialog.
                                // The server's "text" value is turned into a string by
                                // concatenation whatever its JSON type; a missing "text" throws
                                // and the catch below handles it.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด")
                                        .setContentText(""+jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not valid JSON or a needed key is missing;
                            // the exception's own message is shown.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด")
                                    .setContentText(""+e)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            pDialog.show();
                        }

                    } else {
                        // A 2xx reply with no body ends here.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("emptry respone")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        pDialog.show();
                    }
                } else {
                    final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    pDialog.dismiss();
                                }
                            })
                            .setCancelable(false);
                    pDialog.show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // This pDialog still names the progress dialog from logout(), because the error
                // dialog declared on the next line shadows it only from its declaration on. The
                // progress dialog is closed before the error appears.
                pDialog.dismiss();
                final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิฟเวอร์ได้")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                pDialog.dismiss();
                            }
                        })
                        .setCancelable(false);
                pDialog.show();
            }
        });
    }
}
