/*
 * Binds a list of ExtensionModel rows, each a header label with an on/off switch, and sends every
 * switch change for the place given at construction to the server. getView reuses row views
 * through a ViewHolder kept in the view tag, plays an entry animation chosen by scroll direction,
 * sets the switch from the model's "1"/"0" flag, and attaches a click listener. The listener maps
 * the row's header text to one of four update methods. Each update method enqueues a Retrofit call
 * and handles the JSON reply in its callback. On a network failure or a non-2xx status the switch
 * is flipped back; on a reply that parses, the hosting ListExtensionActivity's onRestart is
 * called.
 */
package com.quadetix.genone.pame.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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

import com.quadetix.genone.pame.ApiInterface;
import com.quadetix.genone.pame.R;
import com.quadetix.genone.pame.RetrofitManager;
import com.quadetix.genone.pame.menu9_extension.ListExtensionActivity;
import com.quadetix.genone.pame.model.ExtensionModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The Context passed in must be a ListExtensionActivity, because every reply that parses casts
 * mContext to that class.
 */
public class ExtensionAdapter extends ArrayAdapter<ExtensionModel> {

    String TAG = "ExtensionAdapter";

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private ArrayList<ExtensionModel> dataSet;
    Context mContext;
    /**
     * Position of the last row bound. It starts at -1, so the first bind of row 0 counts as moving
     * down; getView compares each new position against it to choose the animation.
     */
    private int lastPosition = -1;
    /**
     * Fixed for the adapter's lifetime and sent with every row's update request, whichever switch
     * was tapped.
     */
    String place_id;

    // View lookup cache
    private static class ViewHolder {
        TextView text_header;
        SwitchCompat switch_enable_disable;
        RelativeLayout btn_manage;
        ImageView btn_sort;
    }

    /**
     * The list goes to ArrayAdapter, so getItem(position) in getView reads from the same list the
     * caller passed in.
     */
    public ExtensionAdapter(ArrayList<ExtensionModel> data, Context context,String place_id) {
        super(context, R.layout.item_extension, data);
        this.dataSet = data;
        this.mContext = context;
        this.place_id = place_id;

    }

    /**
     * All rows share one layout, so there is a single view type; getView rebinds every recycled
     * view it is handed.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Single view type; this must stay paired with getViewTypeCount returning 1.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();

        // Get the data item for this position
        ExtensionModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means no recycled view is available, so the row layout is inflated
        // and its child views are looked up once and stored in the tag; otherwise the holder from
        // the tag is reused and every field below is rebound.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_extension, parent, false);
            viewHolder.text_header = (TextView) convertView.findViewById(R.id.text_header);
            viewHolder.switch_enable_disable = convertView.findViewById(R.id.switch_enable_disable);
            viewHolder.btn_manage = (RelativeLayout) convertView.findViewById(R.id.btn_manage);
            viewHolder.btn_sort = (ImageView) convertView.findViewById(R.id.btn_sort);
            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }


        // A row at a higher position than the previous bind slides up from the bottom, and any
        // other row drops from the top: after binding row 5, binding row 6 uses up_from_bottom and
        // binding row 4 uses down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.text_header.setText(dataModel.getHeader());

        // Only "1" and "0" set the switch; any other value leaves whatever checked state the
        // recycled view already had.
        if(dataModel.getEnable_disable().equals("1")) {
            viewHolder.switch_enable_disable.setChecked(true);
        }
        else if(dataModel.getEnable_disable().equals("0")) {
            viewHolder.switch_enable_disable.setChecked(false);
        }

        final ViewHolder holder = viewHolder;
        // The listener is replaced on each bind, so a recycled view acts on the row it currently
        // shows rather than on the row it was inflated for.
        viewHolder.switch_enable_disable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String check;
                // This runs after the switch has already toggled itself, so isChecked gives the
                // new state: turning it on sends "1" and turning it off sends "0".
                if(holder.switch_enable_disable.isChecked())
                {
                    check = "1";
                }
                else
                {
                    check = "0";
                }
                // The header text picks the endpoint. A header that matches none of the four
                // labels still toggles the switch on screen, but no request is sent.
                if(dataModel.getHeader().equals("ถ่ายรูปขาออก")){
                    update_camera_out(check,place_id,holder);
                }
                else if(dataModel.getHeader().equals("ส่งข้อความ")){
                    update_message(check,place_id,holder);
                }
                else if(dataModel.getHeader().equals("หมายเหตุขาออก")){
                    update_out_remark_on_off(check,place_id,holder);
                }
                else if(dataModel.getHeader().equals("ขอความช่วยเหลือ (SOS)")){
                    update_sos_on_off(check,place_id,holder);
                }

            }
        });

        return convertView;
    }

    /**
     * Sends the new flag for this place to api.update_message. Each call builds its own
     * RetrofitManager and ApiInterface, and the reply arrives later through the Callback, not in
     * this method.
     */
    private void update_message(String check, final String place_id,final ViewHolder viewHolder) {
        String TAG_F = "update_message";
        RetrofitManager retrofitManager = new RetrofitManager(mContext);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.update_message(check,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // There are three outcomes. A 2xx reply with a body is parsed, a 2xx reply without
                // a body only shows a toast, and any other status shows a toast and reverts the
                // switch.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            Log.d(TAG_F, "" + jsonObject);
                            // onRestart on the host activity runs right after parsing, before
                            // success is read, so it runs for every reply that parses. A body that
                            // is not a JSON object throws JSONException, which the catch below
                            // shows as a toast without reverting the switch.
                            jsonObject = new JSONObject(response.body());
                            ((ListExtensionActivity) mContext).onRestart();
                            // success is compared with the string "1", so the server must send it
                            // as a JSON string. A missing success or text key throws JSONException
                            // into the catch below.
                            if(!jsonObject.get("success").equals("1")) {
                                Toast.makeText(mContext, "" + jsonObject.get("text"), Toast.LENGTH_SHORT).show();
                                Log.d(TAG_F, "" + jsonObject.get("text"));
                            }
                        } catch (JSONException e) {
                            Log.d(TAG_F, "" + e);
                            Toast.makeText(mContext, "" + e, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Log.d(TAG_F, "response.body() == null");
                        Toast.makeText(mContext, "response.body() == null", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Log.d(TAG_F, "! response.isSuccessful()");
                    Toast.makeText(mContext, "! response.isSuccessful()", Toast.LENGTH_SHORT).show();
                    // Undoes the toggle the user made, because the server did not accept it: a
                    // switch turned on by the click goes back off.
                    viewHolder.switch_enable_disable.setChecked(!viewHolder.switch_enable_disable.isChecked());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG_F, "onFailure");
                Toast.makeText(mContext, "onFailure", Toast.LENGTH_SHORT).show();
                // onFailure covers I/O errors and exceptions raised before any response arrives;
                // the switch is reverted here just as it is for a failed status.
                viewHolder.switch_enable_disable.setChecked(!viewHolder.switch_enable_disable.isChecked());
            }
        });
    }

    /**
     * Same request and reply handling as update_message, but sent to api.update_camera_out.
     */
    private void update_camera_out(String check, final String place_id,final ViewHolder viewHolder) {
        String TAG_F = "update_camera_out";
        RetrofitManager retrofitManager = new RetrofitManager(mContext);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.update_camera_out(check,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            Log.d(TAG_F, "" + jsonObject);
                            jsonObject = new JSONObject(response.body());
                            ((ListExtensionActivity) mContext).onRestart();
                            if(!jsonObject.get("success").equals("1")) {
                                Toast.makeText(mContext, "" + jsonObject.get("text"), Toast.LENGTH_SHORT).show();
                                Log.d(TAG_F, "" + jsonObject.get("text"));
                            }
                        } catch (JSONException e) {
                            Log.d(TAG_F, "" + e);
                            Toast.makeText(mContext, "" + e, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Log.d(TAG_F, "response.body() == null");
                        Toast.makeText(mContext, "response.body() == null", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Log.d(TAG_F, "! response.isSuccessful()");
                    Toast.makeText(mContext, "! response.isSuccessful()", Toast.LENGTH_SHORT).show();
                    // A non-2xx status reverts the switch to its state before the click.
                    viewHolder.switch_enable_disable.setChecked(!viewHolder.switch_enable_disable.isChecked());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG_F, "onFailure");
                Toast.makeText(mContext, "onFailure", Toast.LENGTH_SHORT).show();
                viewHolder.switch_enable_disable.setChecked(!viewHolder.switch_enable_disable.isChecked());
            }
        });
    }

    /**
     * Same flow as update_message, sent to api.update_out_remark_on_off. Its log tag leaves out
     * the update_ prefix that the other methods use.
     */
    private void update_out_remark_on_off(String check, final String place_id,final ViewHolder viewHolder) {
        String TAG_F = "out_remark_on_off";
        RetrofitManager retrofitManager = new RetrofitManager(mContext);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.update_out_remark_on_off(check,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            Log.d(TAG_F, "" + jsonObject);
                            jsonObject = new JSONObject(response.body());
                            ((ListExtensionActivity) mContext).onRestart();
                            if(!jsonObject.get("success").equals("1")) {
                                Toast.makeText(mContext, "" + jsonObject.get("text"), Toast.LENGTH_SHORT).show();
                                Log.d(TAG_F, "" + jsonObject.get("text"));
                            }

                        } catch (JSONException e) {
                            Log.d(TAG_F, "" + e);
                            Toast.makeText(mContext, "" + e, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Log.d(TAG_F, "response.body() == null");
                        Toast.makeText(mContext, "response.body() == null", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Log.d(TAG_F, "! response.isSuccessful()");
                    Toast.makeText(mContext, "! response.isSuccessful()", Toast.LENGTH_SHORT).show();
                    // As in the other update methods, only a failed status or onFailure reverts
                    // the switch; a parse error leaves it as the user set it.
                    viewHolder.switch_enable_disable.setChecked(!viewHolder.switch_enable_disable.isChecked());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG_F, "onFailure");
                Toast.makeText(mContext, "onFailure", Toast.LENGTH_SHORT).show();
                viewHolder.switch_enable_disable.setChecked(!viewHolder.switch_enable_disable.isChecked());
            }
        });
    }

    /**
     * Same flow as update_message, sent to api.update_sos_on_off with the new flag and place_id.
     */
    private void update_sos_on_off(String check, final String place_id,final ViewHolder viewHolder) {
        String TAG_F = "update_sos_on_off";
        RetrofitManager retrofitManager = new RetrofitManager(mContext);
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.update_sos_on_off(check,place_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            Log.d(TAG_F, "" + jsonObject);
                            jsonObject = new JSONObject(response.body());
                            ((ListExtensionActivity) mContext).onRestart();
                            if(!jsonObject.get("success").equals("1")) {
                                Toast.makeText(mContext, "" + jsonObject.get("text"), Toast.LENGTH_SHORT).show();
                                Log.d(TAG_F, "" + jsonObject.get("text"));
                            }

                        } catch (JSONException e) {
                            Log.d(TAG_F, "" + e);
                            Toast.makeText(mContext, "" + e, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Log.d(TAG_F, "response.body() == null");
                        Toast.makeText(mContext, "response.body() == null", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Log.d(TAG_F, "! response.isSuccessful()");
                    Toast.makeText(mContext, "! response.isSuccessful()", Toast.LENGTH_SHORT).show();
                    // Flips the switch back so that the screen matches the setting the server
                    // kept.
                    viewHolder.switch_enable_disable.setChecked(!viewHolder.switch_enable_disable.isChecked());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG_F, "onFailure");
                Toast.makeText(mContext, "onFailure", Toast.LENGTH_SHORT).show();
                viewHolder.switch_enable_disable.setChecked(!viewHolder.switch_enable_disable.isChecked());
            }
        });
    }

}
