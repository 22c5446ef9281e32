/*
 * Fills a settings list where each row shows a header, an on/off switch, a sort button and a
 * manage button, choosing which controls appear from the row's FormModel values and the process
 * and print codes given to the constructor. getView binds a row and attaches three handlers: the
 * switch sends the new state through one of the update_* requests, the sort button asks the server
 * to swap the row with the one above, and the manage button opens a settings screen. Values reach
 * those screens through the default SharedPreferences, and the request callbacks call onRestart on
 * the hosting Form_editActivity.
 */
package com.quadetix.genone.pame.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.PreviewBillActivity;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.menu5_place.PlaceEditActivity;
import com.quadetix.genone.pame.menu6_form.Form_bill_create_remark;
import com.quadetix.genone.pame.menu6_form.Form_bill_guard_sign_item;
import com.quadetix.genone.pame.menu6_form.Form_bill_sign_stamp_sign_host_item;
import com.quadetix.genone.pame.menu6_form.Form_bill_slip_header;
import com.quadetix.genone.pame.menu6_form.Form_bill_visitor_sign_item;
import com.quadetix.genone.pame.menu6_form.Form_detailActivity;
import com.quadetix.genone.pame.menu6_form.Form_editActivity;
import com.quadetix.genone.pame.menu6_form.Set_one_page;
import com.quadetix.genone.pame.model.FormModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FormAdapter extends ArrayAdapter<FormModel> {
    String TAG="FormAdapter";
    /**
     * The same list given to super, so it holds the rows getItem returns; the sort handler reads a
     * row and its upper neighbour from it by position.
     */
    private ArrayList<FormModel> dataSet;
    /**
     * Cast to Activity to start screens and to Form_editActivity in every network callback, so the
     * adapter must be created with a Form_editActivity or those casts throw ClassCastException.
     */
    Context mContext;
    /**
     * Default preferences of mContext, fetched again on every getView call; the editor field is
     * replaced in several click handlers, and a handler writes through whichever editor the field
     * holds when it runs.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    // View lookup cache
    private static class ViewHolder {
        TextView text_header;
        RelativeLayout btn_manage;
        ImageView btn_sort;
        TextView text_manage;
        SwitchCompat switch_enable_disable;
    }
    /**
     * Place sent with the on/off and sort requests; update_form_enable overwrites it from the
     * saved place_id preference, so every later request from any row uses that value.
     */
    String place_id;
    String carpark_vehicle_type;
    /**
     * process and print decide only whether the QR Code row shows its switch.
     */
    String process;
    String print;
    /**
     * Every row inflates R.layout.item_form; the list, context and codes are kept exactly as
     * given.
     */
    public FormAdapter(ArrayList<FormModel> data, Context context, String place_id, String carpark_vehicle_type,String process,String print) {
        super(context, R.layout.item_form, data);
        this.dataSet = data;
        this.mContext=context;
        this.place_id=place_id;
        this.carpark_vehicle_type=carpark_vehicle_type;
        this.process=process;
        this.print=print;

    }

    /**
     * One view type per row, and at least one because a ListView rejects an adapter reporting
     * fewer than one type. With the position as the type, a recycled view only comes back to the
     * row that built it, so the GONE and VISIBLE changes in getView, which are never reset to the
     * layout defaults, cannot carry over from one row to another.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Position of the last row bound, shared by all rows, used to pick the slide direction;
     * starting at -1 makes the first row bound, position 0, slide up.
     */
    private int lastPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Preferences and editor are fetched again for each row bound; the click handlers created
        // below use whatever these fields hold at the moment they run, not at bind time.
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();
        // Get the data item for this position
        final FormModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // Child views are looked up once, when a view is inflated; a reused view carries its
        // ViewHolder in the tag, so the lookups are skipped.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_form, parent, false);
            viewHolder.text_header = (TextView) convertView.findViewById(R.id.text_header);
            viewHolder.switch_enable_disable = (SwitchCompat) convertView.findViewById(R.id.switch_enable_disable);
            viewHolder.btn_manage = (RelativeLayout) convertView.findViewById(R.id.btn_manage);
            viewHolder.btn_sort = (ImageView) convertView.findViewById(R.id.btn_sort);
            viewHolder.text_manage = (TextView) convertView.findViewById(R.id.text_manage);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // Binding a row below the last one slides it up from the bottom, binding a row above
        // slides it down from the top: binding 5 after 4 uses up_from_bottom, binding 3 after 5
        // uses down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.text_header.setText(dataModel.getHeader());

        // The row whose fepro_id equals the given carpark vehicle type saves that type to
        // preferences and loses its switch. Every value compared in this method is dereferenced
        // through equals, so each getter must return a non-null string.
        if(dataModel.getFepro_id().equals(carpark_vehicle_type)){
            editor.putString("carpark_vehicle_type", carpark_vehicle_type);
            editor.commit();
            viewHolder.switch_enable_disable.setVisibility(View.GONE);
        }

        // Rows with form type 1 keep whatever state they have but offer no switch to change it.
        if(dataModel.getForm_type().equals("1")){
            viewHolder.switch_enable_disable.setVisibility(View.GONE);
        }

        // A row whose order is 1 or empty gets no sort button; the sort handler swaps a row with
        // the one above it in the list.
        if(dataModel.getOrder().equals("1")||dataModel.getOrder().equals("")){
            viewHolder.btn_sort.setVisibility(View.GONE);
        }

        // Rows with this fixed type string lose both switch and sort button; their manage button
        // opens the sign and stamp screen below.
        if(dataModel.getType().equals("ลายเซ็นต์/ตราประทับ")){
            viewHolder.switch_enable_disable.setVisibility(View.GONE);
            viewHolder.btn_sort.setVisibility(View.GONE);
        }

        // The QR Code row shows the sort button only as a QR icon, since the sort handler ignores
        // this header. Its switch follows process and print: process 5 hides it; process 0 or 1
        // hides it when print is 1 or 2 and shows it otherwise, so process 1 with print 2 hides it
        // and with print 0 shows it; any other process, such as 3, shows it.
        if(dataModel.getHeader().equals("QR Code")){
            viewHolder.btn_sort.setVisibility(View.VISIBLE);
            viewHolder.btn_sort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_baseline_qr_code_24_black));
            if(process.equals("5")){
                viewHolder.switch_enable_disable.setVisibility(View.GONE);
            }else if( process.equals("0") || process.equals("1") ){
                if(print.equals("1")||print.equals("2")){
                    viewHolder.switch_enable_disable.setVisibility(View.GONE);
                }else {
                    viewHolder.switch_enable_disable.setVisibility(View.VISIBLE);
                }
            }else {
                viewHolder.switch_enable_disable.setVisibility(View.VISIBLE);
            }



        }

        // These fixed headers reach their own screens through the manage button and have neither a
        // switch nor a sort button.
        if(dataModel.getHeader().equals("โลโก้ใบผ่านเข้าออก")){
            viewHolder.switch_enable_disable.setVisibility(View.GONE);
            viewHolder.btn_sort.setVisibility(View.GONE);
        }

        if(dataModel.getHeader().equals("รูปแบบฟอร์ม")){
            viewHolder.switch_enable_disable.setVisibility(View.GONE);
            viewHolder.btn_sort.setVisibility(View.GONE);
        }

        if(dataModel.getHeader().equals("หัวใบผ่านเข้าออก")){
            viewHolder.switch_enable_disable.setVisibility(View.GONE);
            viewHolder.btn_sort.setVisibility(View.GONE);
        }
        // The preview row's manage button is recoloured blue and relabelled, and it opens the slip
        // preview screen.
        if(dataModel.getHeader().equals("ตัวอย่างใบผ่านเข้าออก")){
            viewHolder.switch_enable_disable.setVisibility(View.GONE);
            viewHolder.btn_sort.setVisibility(View.GONE);
            viewHolder.btn_manage.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBlue));
            viewHolder.text_manage.setText("เข้าดูตัวอย่างใบผ่านเข้าออก");
        }


        // A row whose order_bill is neither empty nor 1 shows the orange sort icon. This check
        // runs after the header checks, so it makes the button visible again where they hid it,
        // and on a QR Code row with such an order_bill it replaces the QR icon.
        if(!dataModel.getOrder_bill().equals("") && !dataModel.getOrder_bill().equals("1")){
            viewHolder.btn_sort.setVisibility(View.VISIBLE);
            viewHolder.btn_sort.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_sort_orange));
        }



        // An enabled row gets a checked switch and, except for the QR Code, device name and
        // parking fee headers, a visible manage button; the manage click handler is attached only
        // in this branch.
        if(dataModel.getEnable_disable().equals("1")){
            viewHolder.switch_enable_disable.setChecked(true);
            if(dataModel.getHeader().equals("QR Code")){
                viewHolder.btn_manage.setVisibility(View.GONE);
            }else {
                if(dataModel.getHeader().equals("ชื่ออุปกรณ์")){
                    viewHolder.btn_manage.setVisibility(View.GONE);
                }else {
                    if(dataModel.getHeader().equals("แก้ไขยอดเงินค่าจอดรถ")){
                        viewHolder.btn_manage.setVisibility(View.GONE);
                    }
                    else {
                        viewHolder.btn_manage.setVisibility(View.VISIBLE);
                    }

                }

            }
            // Dispatches on the header, then the type, then field_order_bill, and the first match
            // wins, so a row passing several tests opens only the earlier screen. Each branch
            // casts mContext to Activity to start the screen with a slide transition.
            viewHolder.btn_manage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(dataModel.getHeader().equals("หมายเหตุ")){
                        Activity activity = (Activity) mContext;
                        // The remark row opens its own editor screen with nothing passed along.
                        Intent intent = new Intent(mContext, Form_bill_create_remark.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else
                    if(dataModel.getHeader().equals("QR Code")||dataModel.getHeader().equals("ส่งข้อความ")){

                        // These items have no settings screen

                    }
                    else if(dataModel.getHeader().equals("โลโก้ใบผ่านเข้าออก")){
                        // PlaceEditActivity is told which page to show only through this
                        // preference, so it is committed before the launch.
                        editor.putString("page","form_logo");
                        editor.commit();
                        Activity activity = (Activity) mContext;
                        Intent intent = new Intent(mContext, PlaceEditActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else if(dataModel.getHeader().equals("รูปแบบฟอร์ม")){
                        Activity activity = (Activity) mContext;
                        Intent intent = new Intent(mContext, Set_one_page.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else if(dataModel.getHeader().equals("หัวใบผ่านเข้าออก")){
                        Activity activity = (Activity) mContext;
                        Intent intent = new Intent(mContext, Form_bill_slip_header.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else if(dataModel.getHeader().equals("ตัวอย่างใบผ่านเข้าออก")){
                        Activity activity = (Activity) mContext;
                        Intent intent = new Intent(mContext, PreviewBillActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else if(dataModel.getType().equals("ลายเซ็นต์/ตราประทับ")){
                        // Matched by type rather than header, so every row of this type opens the
                        // same sign and stamp screen.
                        Activity activity = (Activity) mContext;
                        activity.startActivity(new Intent(mContext, Form_bill_sign_stamp_sign_host_item.class));
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    }
                    else if(dataModel.getField_order_bill().equals("tail_order_visitor_sign")){
                        Activity activity = (Activity) mContext;
                        Intent intent = new Intent(mContext, Form_bill_visitor_sign_item.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    }
                    else if(dataModel.getField_order_bill().equals("tail_order_guard_sign")){
                        Activity activity = (Activity) mContext;
                        Intent intent = new Intent(mContext, Form_bill_guard_sign_item.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else {
                        // The generic detail screen gets the row's type, form type and fepro_id
                        // only through preferences, so all three are committed before
                        // startActivity; each remove is committed on its own before the new value
                        // is put and committed again.
                        editor = prefs.edit();
                        editor.remove("type").commit();
                        editor.putString("type", dataModel.getType());
                        editor.remove("form_type").commit();
                        editor.putString("form_type", dataModel.getForm_type());
                        editor.remove("fepro_id").commit();
                        editor.putString("fepro_id", dataModel.getFepro_id());
                        editor.commit();
                        Activity activity = (Activity) mContext;
                        Intent intent = new Intent(mContext, Form_detailActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }

                }
            });
        }else if(dataModel.getEnable_disable().equals("0")){
            // A disabled row unchecks the switch and hides manage. Values other than 0 and 1 match
            // neither branch, leaving the switch and manage button as the view last had them.
            viewHolder.switch_enable_disable.setChecked(false);
            viewHolder.btn_manage.setVisibility(View.GONE);
        }


        // The sort click sends this row and the row at position - 1 to the server to swap them;
        // the QR Code row's button does nothing. Rows with an order_bill are slip items, sent by
        // order_bill and field_order_bill; the others are form fields, sent by fepro_id and order.
        viewHolder.btn_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if( ! dataModel.getHeader().equals("QR Code") ){

                    if(! dataModel.getOrder_bill().equals("")) {
                        String order_bill = dataSet.get(position).getOrder_bill();
                        String order_bill_b = dataSet.get(position - 1).getOrder_bill();
                        String feild_order_bill = dataSet.get(position).getField_order_bill();
                        String feild_order_bill_b = dataSet.get(position - 1).getField_order_bill();
                        sort_order_bill(order_bill, order_bill_b, feild_order_bill, feild_order_bill_b, viewHolder);
                    }else {
                        String fepro_id = dataSet.get(position).getFepro_id();
                        String fepro_id_b = dataSet.get(position - 1).getFepro_id();
                        String order = dataSet.get(position).getOrder();
                        String order_b = dataSet.get(position - 1).getOrder();
                        sort_form_setting(fepro_id, fepro_id_b, order, order_b, viewHolder);
                    }
                }

            }
        });

        // SwitchCompat toggles its state before calling the click listener, so isChecked already
        // holds the new state, sent as 1 for on and 0 for off. The manage button changes locally
        // at once, hidden for QR Code and both sign fields when on and for every row when off,
        // before one request sends the state.
        viewHolder.switch_enable_disable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String check;
                if(viewHolder.switch_enable_disable.isChecked()){
                    check = "1";
                }else {
                    check = "0";
                }
                if(check.equals("1")){
                    if(dataModel.getHeader().equals("QR Code")){

                        viewHolder.btn_manage.setVisibility(View.GONE);
                    }else {
                        if(dataModel.getField_order_bill().equals("tail_order_guard_sign")){
                            viewHolder.btn_manage.setVisibility(View.GONE);
                        }
                        else if(dataModel.getField_order_bill().equals("tail_order_visitor_sign")){
                            viewHolder.btn_manage.setVisibility(View.GONE);
                        }
                        else {
                            viewHolder.btn_manage.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    viewHolder.btn_manage.setVisibility(View.GONE);
                }

                // The request is chosen by field_order_bill or header with the first match
                // winning; the remark field is tested first, so a remark row goes to
                // update_remark_on_off whatever its header. Any unmatched row is a form field and
                // is sent with its fepro_id through update_form_enable.
                if(dataModel.getField_order_bill().equals("tail_order_print_remark")){

                    update_remark_on_off(check,place_id,viewHolder);

                }
                else if(dataModel.getHeader().equals("QR Code")){

                    update_qr_print_on_off(check,place_id,viewHolder);

                }
                else if(dataModel.getHeader().equals("ชื่ออุปกรณ์")){

                    // The device name and parking fee rows never show manage, even when switched
                    // on, overriding the visibility set just above.
                    viewHolder.btn_manage.setVisibility(View.GONE);

                    update_device_name_print_on_off(check,place_id,viewHolder);

                }else if(dataModel.getHeader().equals("แก้ไขยอดเงินค่าจอดรถ")){

                    viewHolder.btn_manage.setVisibility(View.GONE);

                    update_carpark_money_on_off(check,place_id,viewHolder);

                }

                else if(dataModel.getField_order_bill().equals("tail_order_guard_sign")){

                    update_guard_sign_on_off(check,place_id,viewHolder);

                }
                else if(dataModel.getField_order_bill().equals("tail_order_visitor_sign")) {

                    update_visitor_sign_on_off(check, place_id, viewHolder);

                }else {
                    update_form_enable(check,dataModel.getFepro_id(),viewHolder);
                }


            }
        });


        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Sends the toggle for editing the parking fee. The reply is only parsed: any parsable reply
     * reloads the screen through onRestart, whatever its success value. HTTP errors, bad JSON and
     * network failures also reload the screen.
     */
    public void update_carpark_money_on_off(String check, String place_id, ViewHolder viewHolder) {
        // A new RetrofitManager and service proxy are built on every call; the request is queued
        // and the callback handles its outcome.
        Retrofit retrofit = new RetrofitManager(mContext).getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_carpark_money_on_off(check,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An HTTP error reply has no parsed body in Retrofit, so it logs null here.
                Log.d("carpark_money_on_off", "" + response.body());
                if(response.isSuccessful()){
                    // A successful reply with an empty body is the one outcome that neither parses
                    // nor calls onRestart.
                    if(response.body()!=null){
                        JSONObject jsonObject=null;
                        try {

                            jsonObject = new JSONObject(response.body());
                            ((Form_editActivity) mContext).onRestart();
                            // onRestart is called above before success is read, so the success
                            // value does not change what the screen does.
                            if(jsonObject.get("success").equals("1")){


                            }else {

                            }


                        } catch (JSONException e) {
                            ((Form_editActivity) mContext).onRestart();
                        }

                    }
                }else {
                    ((Form_editActivity) mContext).onRestart();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ((Form_editActivity) mContext).onRestart();
            }
        });
    }

    /**
     * Sends the device name print toggle with the same handling as update_carpark_money_on_off:
     * onRestart on a parsable reply, a parse error, an HTTP error or a network failure, and
     * nothing on a successful empty body.
     */
    public void update_device_name_print_on_off(String check, String place_id, ViewHolder viewHolder) {
        Retrofit retrofit = new RetrofitManager(mContext).getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_device_name_print_on_off(check,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("device_name_on_off", "" + response.body());
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        JSONObject jsonObject=null;
                        try {

                            jsonObject = new JSONObject(response.body());
                            ((Form_editActivity) mContext).onRestart();
                            if(jsonObject.get("success").equals("1")){


                            }else {

                            }


                        } catch (JSONException e) {
                            ((Form_editActivity) mContext).onRestart();
                        }

                    }
                }else {
                    ((Form_editActivity) mContext).onRestart();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ((Form_editActivity) mContext).onRestart();
            }
        });
    }

    /**
     * Asks the server to swap a slip item with the one above it, given both order_bill values and
     * field names; when both order_bill values are empty nothing is sent. A non-cancelable
     * progress dialog blocks the screen until the reply or failure dismisses it.
     */
    private void sort_order_bill(String order_bill, String order_bill_b, String feild_order_bill, String feild_order_bill_b,ViewHolder viewHolder) {

        if(order_bill.equals("")&&order_bill_b.equals("")){

        }else {
            Log.d(TAG, order_bill + " " + order_bill_b + " " + feild_order_bill + " " + feild_order_bill_b + " " + place_id);

            SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("กำลังเรียงลำดับ...");
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setCancelable(false);
            pDialog.show();

            RetrofitManager retrofitManager = new RetrofitManager(mContext);
            Retrofit retrofit = retrofitManager.getRetrofit();
            ApiInterface api = retrofit.create(ApiInterface.class);
            Call<String> call = api.sort_order_bill(order_bill, order_bill_b, feild_order_bill, feild_order_bill_b, place_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.d(TAG, "res " + response.body());
                    if (response.isSuccessful()) {
                        // The dialog is dismissed on every outcome: here, on an HTTP error and on
                        // a network failure.
                        pDialog.dismiss();
                        if (response.body() != null) {
                            JSONObject jsonObject = null;
                            try {
                                Log.d(TAG, "obj " + jsonObject);
                                // A body that isn't JSON throws here, before onRestart, and the
                                // exception is swallowed, so the list keeps its old order on
                                // screen; a missing success key throws only after onRestart has
                                // run.
                                jsonObject = new JSONObject(response.body());
                                ((Form_editActivity) mContext).onRestart();
                                if (jsonObject.get("success").equals("1")) {

                                }
                            } catch (JSONException e) {
                            }

                        }


                    }else {
                        pDialog.dismiss();
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    pDialog.dismiss();

                }
            });

        }

    }

    /**
     * Sends the QR print toggle. Unlike the other toggles it calls onRestart only on a parsable
     * reply and reports every other outcome in a short toast.
     */
    private void update_qr_print_on_off(String check, String place_id, ViewHolder viewHolder) {
        final String TAG_F = "update_qr_print_on_off";
        RetrofitManager retrofitManager = new RetrofitManager(mContext);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_qr_print_on_off(check,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        JSONObject jsonObject=null;
                        try {
                            Log.d(TAG_F, "" + jsonObject);
                            jsonObject = new JSONObject(response.body());
                            ((Form_editActivity) mContext).onRestart();
                            // get returns the parsed value, so success must be the JSON string 1:
                            // a numeric 1 is an Integer, fails equals, and makes the text value
                            // appear as a toast. When text is missing, get throws and the
                            // exception itself is toasted.
                            if(jsonObject.get("success").equals("1")){
                            }else {
                                Toast.makeText(mContext, ""+jsonObject.get("text"), Toast.LENGTH_SHORT).show();
                                Log.d(TAG_F, ""+jsonObject.get("text"));
                            }
                        } catch (JSONException e) {
                            Log.d(TAG_F, ""+e);
                            Toast.makeText(mContext, ""+e, Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        Log.d(TAG_F, "response.body() == null");
                        Toast.makeText(mContext, "response.body() == null", Toast.LENGTH_SHORT).show();
                    }


                }else {
                    Log.d(TAG_F, "! response.isSuccessful()");
                    Toast.makeText(mContext, "! response.isSuccessful()", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG_F, "onFailure");
                Toast.makeText(mContext, "onFailure", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Sends a message toggle with the same handling as update_qr_print_on_off: onRestart on a
     * parsable reply and a toast for each other outcome.
     */
    private void update_message(String check, String place_id, ViewHolder viewHolder) {
        final String TAG_F = "update_message";
        RetrofitManager retrofitManager = new RetrofitManager(mContext);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_message(check,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        JSONObject jsonObject=null;
                        try {
                            Log.d(TAG_F, "" + jsonObject);
                            jsonObject = new JSONObject(response.body());
                            ((Form_editActivity) mContext).onRestart();
                            if(jsonObject.get("success").equals("1")){
                            }else {
                                Toast.makeText(mContext, ""+jsonObject.get("text"), Toast.LENGTH_SHORT).show();
                                Log.d(TAG_F, ""+jsonObject.get("text"));
                            }
                        } catch (JSONException e) {
                            Log.d(TAG_F, ""+e);
                            Toast.makeText(mContext, ""+e, Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        Log.d(TAG_F, "response.body() == null");
                        Toast.makeText(mContext, "response.body() == null", Toast.LENGTH_SHORT).show();
                    }


                }else {
                    Log.d(TAG_F, "! response.isSuccessful()");
                    Toast.makeText(mContext, "! response.isSuccessful()", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG_F, "onFailure");
                Toast.makeText(mContext, "onFailure", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Sends the remark print toggle. Any reply or network failure reloads the screen.
     */
    private void update_remark_on_off(String check, String place_id, ViewHolder viewHolder) {
        RetrofitManager retrofitManager = new RetrofitManager(mContext);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_remark_on_off(check,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    // A successful reply with an empty body ends here without calling onRestart.
                    if(response.body()!=null){
                        JSONObject jsonObject=null;
                        try {

                            jsonObject = new JSONObject(response.body());
                            ((Form_editActivity) mContext).onRestart();
                            if(jsonObject.get("success").equals("1")){


                            }else {

                            }


                        } catch (JSONException e) {
                            ((Form_editActivity) mContext).onRestart();
                        }

                    }
                }else {
                    ((Form_editActivity) mContext).onRestart();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ((Form_editActivity) mContext).onRestart();
            }
        });
    }

    /**
     * Sends the guard sign toggle, with the same handling as update_remark_on_off.
     */
    private void update_guard_sign_on_off(String check, String place_id, ViewHolder viewHolder) {
        RetrofitManager retrofitManager = new RetrofitManager(mContext);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_guard_sign_on_off(check,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("guard_sign_on_off", "" + response.body());
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        JSONObject jsonObject=null;
                        try {

                            jsonObject = new JSONObject(response.body());
                            ((Form_editActivity) mContext).onRestart();
                            if(jsonObject.get("success").equals("1")){


                            }else {

                            }


                        } catch (JSONException e) {
                            ((Form_editActivity) mContext).onRestart();
                        }

                    }
                }else {
                    ((Form_editActivity) mContext).onRestart();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ((Form_editActivity) mContext).onRestart();
            }
        });
    }

    /**
     * Sends the visitor sign toggle, with the same handling as update_remark_on_off.
     */
    private void update_visitor_sign_on_off(String check, String place_id, ViewHolder viewHolder) {
        RetrofitManager retrofitManager = new RetrofitManager(mContext);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_visitor_sign_on_off(check,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("visitor_sign_on_off", "" + response.body());
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        JSONObject jsonObject=null;
                        try {

                            jsonObject = new JSONObject(response.body());
                            ((Form_editActivity) mContext).onRestart();
                            if(jsonObject.get("success").equals("1")){


                            }else {

                            }


                        } catch (JSONException e) {
                            ((Form_editActivity) mContext).onRestart();
                        }

                    }
                }else {
                    ((Form_editActivity) mContext).onRestart();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ((Form_editActivity) mContext).onRestart();
            }
        });
    }

    /**
     * Form-field counterpart of sort_order_bill: swaps the field given by fepro_id and order with
     * the one above, sends nothing when both orders are empty, and shows the same blocking dialog
     * until the reply or failure.
     */
    private void sort_form_setting(String fepro_id, String fepro_id_b, String order, String order_b ,ViewHolder viewHolder) {
        if(order.equals("")&&order_b.equals("")){

        }else {
            Log.d(TAG, fepro_id + " " + fepro_id_b + " " + order + " " + order_b + " " + place_id);

            SweetAlertDialog pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText("กำลังเรียงลำดับ...");
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setCancelable(false);
            pDialog.show();

            RetrofitManager retrofitManager = new RetrofitManager(mContext);
            Retrofit retrofit = retrofitManager.getRetrofit();
            ApiInterface api = retrofit.create(ApiInterface.class);
            Call<String> call = api.sort_form_setting(fepro_id, fepro_id_b, order, order_b, place_id);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        pDialog.dismiss();
                        if (response.body() != null) {
                            JSONObject jsonObject = null;
                            try {
                                Log.d(TAG, "obj " + jsonObject);
                                jsonObject = new JSONObject(response.body());
                                ((Form_editActivity) mContext).onRestart();
                                // On success the bound row's manage button gets a handler that
                                // stores only fepro_id, not type or form_type, before opening the
                                // detail screen; the fepro_id captured is that of the row that was
                                // moved.
                                if (jsonObject.get("success").equals("1")) {

                                    viewHolder.btn_manage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            editor = prefs.edit();
                                            editor.remove("fepro_id").commit();
                                            editor.putString("fepro_id", fepro_id);
                                            editor.commit();
                                            Activity activity = (Activity) mContext;
                                            Intent intent = new Intent(mContext, Form_detailActivity.class);
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                            }

                        }


                    } else {
                        pDialog.dismiss();
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    pDialog.dismiss();

                }
            });
        }
    }

    /**
     * Sends a form field's enabled state. place_id is first read from the saved place_id
     * preference, empty when absent, and the adapter field keeps that value for every later
     * request.
     */
    private void update_form_enable(String enable_disable, String fepro_id ,ViewHolder viewHolder) {

        place_id = prefs.getString("place_id", "");

        RetrofitManager retrofitManager = new RetrofitManager(mContext);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.update_form_enable(enable_disable, fepro_id, place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        JSONObject jsonObject=null;
                        try {

                            jsonObject = new JSONObject(response.body());
                            ((Form_editActivity) mContext).onRestart();
                            // The manage button changes only when success is the string 1: shown
                            // with a handler that stores fepro_id for enable, hidden for disable.
                            // Any other success value leaves the state the switch handler set.
                            if(jsonObject.get("success").equals("1")){
                                if(enable_disable.equals("1")){
                                    viewHolder.btn_manage.setVisibility(View.VISIBLE);
                                    viewHolder.btn_manage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            editor = prefs.edit();
                                            editor.remove("fepro_id").commit();
                                            editor.putString("fepro_id", fepro_id);
                                            editor.commit();
                                            Activity activity = (Activity) mContext;
                                            Intent intent = new Intent(mContext, Form_detailActivity.class);
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    });
                                }else {
                                    viewHolder.btn_manage.setVisibility(View.GONE);
                                }

                            }else {

                            }


                        } catch (JSONException e) {
                            ((Form_editActivity) mContext).onRestart();
                        }

                    }
                }else {
                    ((Form_editActivity) mContext).onRestart();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ((Form_editActivity) mContext).onRestart();
            }
        });
    }

}
