/*
 * A ListView adapter that shows one row per dynamic carpark rate, with a time cycle and a money
 * rate, plus a delete button and a manage button on each row. getView binds the row and reads
 * place_id and cpfd_id from the default SharedPreferences. The delete button opens a confirmation
 * dialog, then delete_carpark_dynamic sends an asynchronous Retrofit request, reports the outcome
 * in dialogs and, on success, calls reStart to relaunch CarparkDynamic. The manage button opens
 * CarparkDynamic_manage with the row's values as extras. The constructor's Context is cast to
 * Activity in several places, so it must be an Activity.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.menu_carpark.CarparkDynamic;
import com.quadetix.genone.pame.menu_carpark.CarparkDynamic_manage;
import com.quadetix.genone.pame.model.Carpark_dynamic_model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Each row comes from a Carpark_dynamic_model in the list given to the constructor.
 */
public class CarparkDynamicAdapter extends ArrayAdapter<Carpark_dynamic_model> {
    /**
     * This is the same list object handed to the ArrayAdapter superclass, so getItem(position) and
     * dataSet.get(position) return the same element.
     */
    private ArrayList<Carpark_dynamic_model> dataSet = new ArrayList<Carpark_dynamic_model>();
    /**
     * Used only by the manage button, which indexes it with the row's position in dataSet to find
     * the next time cycle.
     */
    private ArrayList<Carpark_dynamic_model> level1 = new ArrayList<Carpark_dynamic_model>();
    Context mContext;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String TAG = "CarparkDynamicAdapter";
    /**
     * place_id and cpfd_id are re-read from preferences on every bind and every delete click. They
     * fall back to an empty string when the key is missing.
     */
    private String place_id;
    private String cpfd_id;
    /**
     * Starts at -1, so the first row bound always plays the up_from_bottom animation.
     */
    private int lastPosition = -1;
    /**
     * Never read here; it is only forwarded unchanged to the manage screen as an extra.
     */
    String max_level1;


    /**
     * Holds the row's child views in the view's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolder {
        TextView text_time_cycle;
        TextView text_money_rate;
        ImageView btn_delete;
        RelativeLayout btn_manage;
    }

    public CarparkDynamicAdapter(ArrayList<Carpark_dynamic_model> data, Context context ,ArrayList<Carpark_dynamic_model> level1 , String max_level1) {
        super(context, R.layout.item_carpark_dynamic, data);
        this.dataSet = data;
        this.mContext = context;
        this.level1 = level1;
        this.max_level1 = max_level1;

    }

    /**
     * Gives every position its own view type, paired with getItemViewType returning the position.
     * Example: with 5 rows there are 5 types, so row 3 only ever reuses a view first built for row
     * 3. A view whose delete button was set GONE for the first or last row therefore stays with
     * that position. Math.max keeps the count at 1 or more when the list is empty.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Preferences are fetched on each bind. The values are refreshed again at click time
        // before they are used.
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();
        place_id = prefs.getString("place_id", "");
        cpfd_id = prefs.getString("cpfd_id","");

        // Get the data item for this position
        final Carpark_dynamic_model dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_carpark_dynamic, parent, false);
            viewHolder.text_time_cycle =  convertView.findViewById(R.id.text_time_cycle);
            viewHolder.text_money_rate =  convertView.findViewById(R.id.text_money_rate);
            viewHolder.btn_delete =  convertView.findViewById(R.id.btn_delete);
            viewHolder.btn_manage =  convertView.findViewById(R.id.btn_manage);

            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // Compares this position with the last one bound to guess the scroll direction. Example:
        // lastPosition 4, position 5 plays up_from_bottom; lastPosition 5, position 3 plays
        // down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);

        lastPosition = position;

        viewHolder.text_time_cycle.setText(dataModel.getText_time_cycle());
        viewHolder.text_money_rate.setText(dataModel.getText_money_rate());

        // The first and last rows get no delete button. With a single row, both checks hit
        // position 0.
        if(position == 0 ){
            viewHolder.btn_delete.setVisibility(View.GONE);
        }
        if(position == dataSet.size()-1 ){
            viewHolder.btn_delete.setVisibility(View.GONE);
        }


        // Reads the ids again on click, so the request uses the preference values current when the
        // user taps rather than those seen at bind time.
        viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                editor = prefs.edit();
                place_id = prefs.getString("place_id", "");
                cpfd_id = prefs.getString("cpfd_id","");

                // Asks for confirmation before deleting. Cancel only dismisses; confirm sends the
                // delete request for this row's cd_id, captured through the final dataModel.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE)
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
                                delete_carpark_dynamic(place_id, dataModel.getCd_id(), cpfd_id);
                                sDialog.dismiss();
                            }
                        });
                // Stops a stray tap outside the dialog from closing it, so the user must choose
                // delete or cancel.
                sweetAlertDialog.setCanceledOnTouchOutside(false);
                sweetAlertDialog.show();
            }
        });


        viewHolder.btn_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This throws ClassCastException if the adapter was built with a non-Activity
                // Context.
                Activity activity = (Activity) mContext;
                Intent intent = new Intent(mContext, CarparkDynamic_manage.class);
                // The row's current values go to the manage screen, and type "update" marks it as
                // editing an existing entry.
                intent.putExtra("cd_id",dataSet.get(position).getCd_id());
                intent.putExtra("time_cycle",dataSet.get(position).getTime_cycle());
                intent.putExtra("money_rate",dataSet.get(position).getMoney_rate());
                intent.putExtra("level",dataSet.get(position).getLevel());
                intent.putExtra("max_level1",max_level1);
                intent.putExtra("type","update");
                // For level "1" rows, time_cycle_next is the time cycle of the next entry in
                // level1, or empty when the position is level1's last index. Example: with 3
                // level-1 entries, position 0 sends level1.get(1)'s time cycle and position 2
                // sends "". Every other level sends "".
                if(dataSet.get(position).getLevel().equals("1")){
                    if(position == level1.size()-1 ){
                        intent.putExtra("time_cycle_next","");
                    }else{
                        intent.putExtra("time_cycle_next",level1.get(position+1).getTime_cycle());
                    }
                }else{
                    intent.putExtra("time_cycle_next","");
                }
                activity.startActivity(intent);
                // Plays the slide-in-right and slide-out-left transition for the new screen.
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });






        return convertView;
    }


    /**
     * Shows a progress dialog the user cannot cancel, then enqueues the delete call
     * asynchronously. Retrofit on Android delivers the callbacks on the main thread, so they can
     * touch dialogs directly.
     */
    private  void delete_carpark_dynamic(final String place_id, String cd_id,String cpfd_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("กำลังลบ...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(mContext);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.delete_carpark_dynamic(place_id,cd_id,cpfd_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress dialog is dismissed first on every response path, so it never stays
                // on screen under the result dialog.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // The "success" value is turned into a string before comparing, so
                            // both numeric 1 and string "1" count as success. A missing "success"
                            // or "text" key throws JSONException and lands in the catch below.
                            final JSONObject jsonObject = new JSONObject(response.body());
                            if ((jsonObject.get("success") + "").equals("1")) {
                                // The success dialog cannot be cancelled. Only its confirm button
                                // closes it, and that also triggers reStart to reload the list.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("แจ้งให้ทราบ").setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                                reStart();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            } else {
                                // The server's "text" field is shown as the error message when
                                // success is anything other than 1.
                                final SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("ข้อผิดพลาด").setContentText(jsonObject.get("text") + "")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                pDialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                pDialog.show();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key surfaces here, and the exception's
                            // text is shown to the user.
                            final SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("ข้อผิดพลาด").setContentText(e + "")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            pDialog.dismiss();
                                        }
                                    }).setCancelable(false);
                            pDialog.show();
                        }
                    } else {
                        // A successful HTTP status with a null body is reported as an empty
                        // response.
                        final SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("ข้อผิดพลาด").setContentText("Returned empty response")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                    }
                                }).setCancelable(false);
                        pDialog.show();
                    }

                } else {
                    // Non-2xx statuses show the HTTP status code, for example "Server error 500".
                    final SweetAlertDialog errorDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("ข้อผิดพลาด").setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    errorDialog.dismiss();
                                }
                            }).setCancelable(false);
                    errorDialog.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // close the progress dialog before showing the error
                pDialog.dismiss();

                // Reached when the request could not be completed, such as no network or a failed
                // body conversion.
                final SweetAlertDialog errorDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                errorDialog.setTitleText("ข้อผิดพลาด").setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n" + " Server no connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                errorDialog.dismiss();
                            }
                        }).setCancelable(false);
                errorDialog.show();
            }
        });
    }

    /**
     * Reloads the list by finishing the current Activity and starting a new CarparkDynamic. finish
     * only schedules destruction, so startActivity on the same Activity still runs afterward.
     */
    private void reStart() {
        Activity activity = (Activity) mContext;
        Intent intent = new Intent(mContext, CarparkDynamic.class);
        ((Activity) mContext).finish();
        activity.startActivity(intent);
    }


}
