/*
 * Backs a list of carpark profiles in which each row shows a profile name and offers three
 * actions: manage, delete and rename. Manage writes the row's cpfd_id and carpark_time_unit to the
 * default shared preferences, then opens the screen named by the stored goto_page value. Delete
 * and rename each ask for confirmation in a dialog. They then send a Retrofit call that also
 * carries the place_id read from the same preferences. When the reply has success equal to 1 and
 * the user confirms the message, reStart finishes the hosting activity and opens
 * Carpark_load_profile. The context passed in must be an Activity, because every navigation path
 * casts it.
 */
package com.quadetix.genone.pame.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.menu_carpark.Carpark_load_profile;
import com.quadetix.genone.pame.menu_carpark.carpark_cal_list;
import com.quadetix.genone.pame.menu_carpark.carpark_free;
import com.quadetix.genone.pame.menu_carpark.carpark_time_in;
import com.quadetix.genone.pame.menu_carpark.carpark_time_unit;
import com.quadetix.genone.pame.menu_carpark.carpark_type_cal;
import com.quadetix.genone.pame.model.CarparkProfileModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * An ArrayAdapter over CarparkProfileModel items. getView inflates item_carpark_profile rows and
 * wires their buttons, and the two private network methods report every outcome through
 * SweetAlertDialog popups.
 */
public class CarparkProfileAdapter extends ArrayAdapter<CarparkProfileModel> {

    /**
     * Both fields are reassigned on every getView call from the default shared preferences of
     * mContext. The click listeners and both network methods read these fields when they run, so
     * they use the instances set by the most recent getView.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * The same list is handed to the ArrayAdapter superclass, so dataSet.get(position) and
     * getItem(position) refer to the same element; the rename listener reads through this field.
     */
    private ArrayList<CarparkProfileModel> dataSet;
    /**
     * Used as a plain Context for inflating and for dialogs, and cast to Activity for
     * startActivity, overridePendingTransition and finish.
     */
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        /**
         * These child views are looked up once, when a row is inflated. Later binds reuse them by
         * reading the holder back from the row's tag.
         */
        TextView text_carpark_profile_name;
        RelativeLayout btn_manage;
        ImageView btn_delete;
        ImageView btn_edit;
    }

    /**
     * Registers data with the superclass along with the item_carpark_profile layout id, but
     * getView inflates rows itself and never calls the superclass getView.
     */
    public CarparkProfileAdapter(ArrayList<CarparkProfileModel> data, Context context) {
        super(context, R.layout.item_carpark_profile, data);
        this.dataSet = data;
        this.mContext = context;

    }

    /**
     * Position of the row bound most recently. It starts at -1, so the first row bound (position
     * 0) counts as moving down the list.
     */
    private int lastPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Fetched again for each row. The editor created here is shared by the listeners of every
        // row, and only the manage click writes and commits through it.
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();

        // Get the data item for this position
        final CarparkProfileModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means there is no recycled row. A fresh one is inflated with
        // attachToRoot false, its views are cached in a ViewHolder, and the holder is stored as
        // the tag. Otherwise the holder is read back from that tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_carpark_profile, parent, false);
            viewHolder.text_carpark_profile_name = (TextView) convertView.findViewById(R.id.text_carpark_profile_name);

            viewHolder.btn_manage = convertView.findViewById(R.id.btn_manage);
            viewHolder.btn_delete = convertView.findViewById(R.id.btn_delete);
            viewHolder.btn_edit = convertView.findViewById(R.id.btn_edit);

            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // Picks the animation from the scroll direction. A position above lastPosition slides up
        // from the bottom, and any other position slides down from the top. Example: binding row 4
        // after row 3 gives up_from_bottom, and binding row 2 after row 4 gives down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        // Prefixing an empty string turns a null name into the text null instead of passing null
        // to setText.
        viewHolder.text_carpark_profile_name.setText(""+dataModel.getCarpark_profile_name());

        // Stores the selected profile's ids before starting the next screen. commit writes them
        // synchronously, so they are saved before startActivity runs.
        viewHolder.btn_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editor.putString("cpfd_id",dataModel.getCpfd_id());
                editor.putString("carpark_time_unit",dataModel.getCarpark_time_unit());
                editor.commit();

                // The goto_page value read from preferences chooses one of five carpark screens by
                // exact string match. A missing key is read as an empty string.
                String goto_page = prefs.getString("goto_page","");
                Activity activity = (Activity) mContext;
                Intent intent=null;
                if (goto_page.equals("carpark_cal"))
                {
                    intent = new Intent(mContext, carpark_cal_list.class);
                }
                else if (goto_page.equals("carpark_free"))
                {
                    intent = new Intent(mContext, carpark_free.class);
                }
                else if (goto_page.equals("carpark_time_in"))
                {
                    intent = new Intent(mContext, carpark_time_in.class);
                }
                else if (goto_page.equals("carpark_type_cal"))
                {
                    intent = new Intent(mContext, carpark_type_cal.class);
                }
                else if (goto_page.equals("carpark_time_unit"))
                {
                    intent = new Intent(mContext, carpark_time_unit.class);
                }
                // The new screen is started on top of this one without finishing it, so going back
                // returns to this list.
                activity.startActivity(intent);
                activity.overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Captured when the click happens, so the confirm callback deletes this row's
                // profile even if the row view is later rebound to another item.
                String cpfd_id = dataModel.getCpfd_id();

                // A two-button confirmation. Only the confirm button calls delete_carpark_profile;
                // the cancel button just closes the dialog.
                SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("แจ้งเตือน")
                        .setContentText("คุณต้องการลบหรือไม่ ?")
                        .setCancelText("ยกเลิก")
                        .setConfirmText("ลบ")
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

                                // Starts the asynchronous delete. This confirmation dialog is
                                // dismissed right after, while the delete shows its own progress
                                // dialog.
                                delete_carpark_profile(cpfd_id);

                                sDialog.dismiss();
                            }
                        });
                // Blocks a tap outside the dialog from closing it, so the user has to pick one of
                // the two buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        viewHolder.btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The input field is prefilled with the current name and the cursor is placed at
                // its end. It is then embedded in the rename dialog as its custom view.
                final EditText editText = new EditText(mContext);

                editText.setText(dataSet.get(position).getCarpark_profile_name());
                editText.setSelection(dataSet.get(position).getCarpark_profile_name().length());

                SweetAlertDialog s = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
                s.setTitleText("แก้ไขชื่อ")
                        .setConfirmText("ตกลง")
                        .setCancelText("ยกเลิก")
                        .setCustomView(editText)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // An empty entry shows an error popup on top of the still-open
                                // rename dialog and sends nothing. Any other text is sent as
                                // typed, including text made only of spaces, because only an exact
                                // empty string is rejected.
                                if (editText.getText().toString().equals("")){
                                    new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("ข้อผิดพลาด")
                                            .setContentText("โปรดระบุข้อมูล")
                                            .show();
                                }else {
                                    String profile_name = editText.getText().toString();

                                    // The row is looked up again by position in dataSet when
                                    // confirm is pressed. The rename dialog closes as soon as the
                                    // request is queued, before any reply arrives.
                                    update_carpark_profile_name(profile_name,dataSet.get(position).getCpfd_id());
                                    s.dismiss();
                                }

                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                s.dismiss();
                            }
                        })
                        .show();

            }
        });

        return convertView;
    }

    /**
     * Shows a non-cancelable progress dialog, then queues the rename through Retrofit together
     * with the place_id from preferences. The callback turns every outcome into a popup, and only
     * a reply with success equal to 1 leads on to reStart.
     */
    private void update_carpark_profile_name(String profile_name, String cpfd_id) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังแก้ไข...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        // A new RetrofitManager, Retrofit instance and API proxy are built on every call.
        RetrofitManager retrofitMmanager = new RetrofitManager(mContext);
        Retrofit retrofit = retrofitMmanager.getRetrofit();

        // If place_id is absent from preferences, it is sent as an empty string.
        String place_id = prefs.getString("place_id", "");

        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.update_carpark_profile_name(profile_name,cpfd_id,place_id);

        // enqueue runs the request off the main thread. On Android, Retrofit delivers these
        // callbacks on the main thread, which is what lets them create and show dialogs directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Every onResponse closes the progress dialog first. A non-2xx reply then shows
                // the server error.
                pDialog.dismiss();

                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());

                            // The success value is converted to a string before the comparison, so
                            // both the number 1 and the string "1" count as success. Any other
                            // value, such as 0, falls through to the error popup that shows the
                            // server's text. A missing success or text key throws JSONException
                            // and ends up in the catch below.
                            if ((jsonObject.get("success") + "").equals("1")) {

                                // This declares a new pDialog that shadows the progress dialog,
                                // and its confirm listener refers to this new one.
                                SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText(""+jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();

                                                // Once the user confirms the success message, the
                                                // list is reloaded by replacing the current
                                                // activity.
                                                reStart();

                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();

                            }else {

                                SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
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

                            // Reached when the body is not valid JSON or lacks a key read above.
                            // The exception's text is shown as it is.
                            SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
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

                        // A 2xx status with a null body is reported with a fixed message.
                        SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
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
                    SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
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

            // Called when no HTTP response is obtained, for example when there is no network. The
            // message is fixed, and the Throwable t is not shown.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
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

    /**
     * Follows the same progress, enqueue and popup flow as update_carpark_profile_name, but calls
     * delete_carpark_profile with only cpfd_id and place_id.
     */
    private void delete_carpark_profile(String cpfd_id) {

        final SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังลบ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitMmanager = new RetrofitManager(mContext);
        Retrofit retrofit = retrofitMmanager.getRetrofit();

        String place_id = prefs.getString("place_id", "");

        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.delete_carpark_profile(cpfd_id,place_id);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Closes the progress dialog before any result popup, on every response path.
                pDialog.dismiss();

                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());

                            // As in the rename callback, success means the success value reads "1"
                            // as text. On success, the confirm button leads to reStart, which
                            // reopens Carpark_load_profile.
                            if ((jsonObject.get("success") + "").equals("1")) {

                                SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ")
                                        .setContentText(""+jsonObject.get("text"))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();

                                                reStart();

                                            }
                                        })
                                        .setCancelable(false);
                                pDialog.show();

                            }else {

                                // When success is anything other than 1, the server's text is
                                // shown as an error, and the activity and list stay as they are.
                                SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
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

                            // Reached when the body is not valid JSON or lacks the success or text
                            // key, and shows the exception text.
                            SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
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

                        // A 2xx status with a null body is reported with a fixed message.
                        SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด")
                                .setContentText("Returned empty response")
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
                    // Any status outside 2xx shows its code, for example Server error 500.
                    SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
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
                // Called when no HTTP response arrives. The popup text is fixed and does not
                // include t.
                SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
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

    /**
     * Finishes the hosting activity and starts Carpark_load_profile in its place. Calling finish
     * before startActivity still works, because finish only schedules the activity's end and the
     * Activity can still start another one.
     */
    private void reStart() {
        Activity activity = (Activity) mContext;
        Intent intent = new Intent(mContext, Carpark_load_profile.class);
        ((Activity) mContext).finish();
        activity.startActivity(intent);
    }

}
