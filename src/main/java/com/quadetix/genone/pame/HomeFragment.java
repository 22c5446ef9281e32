package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.add_device.AddDevice_1;
import com.quadetix.genone.pame.menu1_email.SendEmailActivity;
import com.quadetix.genone.pame.menu4_device.PageDeviceActivity;
import com.quadetix.genone.pame.menu5_place.PlaceEditActivity;
import com.quadetix.genone.pame.menu6_form.Form_editActivity;
import com.quadetix.genone.pame.menu7_flow.FlowActivity;
import com.quadetix.genone.pame.menu9_extension.ListExtensionActivity;
import com.quadetix.genone.pame.menu_carpark.menu_grid_option;
import com.quadetix.genone.pame.model.PlaceModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Home tab of DetailUserActivity (owner mode). With no place chosen ("place_id" preference
 * empty) it lists the owner's places (get_place_list) with rows to create a place or add this
 * device to one. Tapping a place stores place_id, place_name, place_encode and carpark_onoff and
 * restarts DetailUserActivity, which then loads the place (load_place) and shows this tab as the
 * place's menu: email report, devices, place, form, flow, payment, extensions and car park.
 */
public class HomeFragment extends Fragment {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ListView place_listView;
    TextView text_no_data;
    ArrayList<PlaceModel> dataModels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();
        place_listView = view.findViewById(R.id.place_listView);
        text_no_data = view.findViewById(R.id.text_no_data);

        final String user_id = prefs.getString("user_id", "");
        String place_id = prefs.getString("place_id", "");

        ((Button) view.findViewById(R.id.btn_place_create)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Create_place.class);
                intent.putExtra("user_id", user_id);
                open(intent);
            }
        });
        row((Button) view.findViewById(R.id.btn_device_add), AddDevice_1.class);
        row((Button) view.findViewById(R.id.menu1_email), SendEmailActivity.class);
        row((Button) view.findViewById(R.id.menu4_device), PageDeviceActivity.class);
        row((Button) view.findViewById(R.id.menu5_place), PlaceEditActivity.class);
        row((Button) view.findViewById(R.id.menu6_form), Form_editActivity.class);
        row((Button) view.findViewById(R.id.menu7_flow), FlowActivity.class);
        row((Button) view.findViewById(R.id.menu8_payment), ListBackUp.class);
        row((Button) view.findViewById(R.id.menu9_extension), ListExtensionActivity.class);
        row((Button) view.findViewById(R.id.menu_carpark), menu_grid_option.class);
        ((Button) view.findViewById(R.id.btn_place_change)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.remove("place_id").commit();
                editor.remove("place_name").commit();
                restart_detail_user();
            }
        });

        if (place_id.equals("")) {
            ((LinearLayout) view.findViewById(R.id.layout_menu)).setVisibility(View.GONE);
            get_place_list(user_id);
        } else {
            ((LinearLayout) view.findViewById(R.id.layout_place_list)).setVisibility(View.GONE);
            // the place's QR image, shown by PageDeviceAddActivity
            new CRUD_txt(getActivity()).download_qr();
        }
        return view;
    }

    private void row(Button button, final Class<?> page) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(getActivity(), page));
            }
        });
    }

    private void open(Intent intent) {
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void restart_detail_user() {
        Intent intent = new Intent(getActivity(), DetailUserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open(intent);
    }

    /**
     * Loads the owner's places: "place" array of place_id, place_name, place_address,
     * point_amount, enable_disable ("1" = closed), place_encode, carpark_onoff.
     */
    private void get_place_list(String user_id) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดข้อมูล...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();

        RetrofitManager retrofitManager = new RetrofitManager(getContext());
        Retrofit retrofit = retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<String> call = api.get_place_list(user_id, "");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pDialog.dismiss();
                if (getActivity() == null || !response.isSuccessful()) {
                    return;
                }
                try {
                    JSONArray result = new JSONObject("" + response.body()).getJSONArray("place");
                    dataModels = new ArrayList<>();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject o = result.getJSONObject(i);
                        PlaceModel p = new PlaceModel();
                        p.setPlace_id("" + o.getString("place_id"));
                        p.setPlace_name("" + o.getString("place_name"));
                        p.setPlace_address("" + o.getString("place_address"));
                        p.setPoint_amount("" + o.getString("point_amount"));
                        p.setEnable_disable("" + o.getString("enable_disable"));
                        p.setPlace_encode("" + o.getString("place_encode"));
                        p.setCarpark_onoff("" + o.getString("carpark_onoff"));
                        dataModels.add(p);
                    }
                    text_no_data.setVisibility(dataModels.size() == 0 ? View.VISIBLE : View.GONE);
                    ViewGroup.LayoutParams params = place_listView.getLayoutParams();
                    params.height = dataModels.size() * 250;
                    place_listView.setLayoutParams(params);
                    place_listView.setFocusable(false);
                    place_listView.setAdapter(new PlaceAdapter(dataModels, getActivity()));
                    place_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            PlaceModel p = dataModels.get(position);
                            editor.putString("place_id", p.getPlace_id());
                            editor.putString("place_name", p.getPlace_name());
                            editor.putString("place_encode", p.getPlace_encode());
                            editor.putString("carpark_onoff", p.getCarpark_onoff());
                            editor.commit();
                            // A closed place can only be opened again from its settings.
                            if (p.getEnable_disable().equals("1")) {
                                open(new Intent(getActivity(), PlaceEditActivity.class));
                            } else {
                                restart_detail_user();
                            }
                        }
                    });
                } catch (JSONException e) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("" + e)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pDialog.dismiss();
                if (getActivity() != null) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                            .show();
                }
            }
        });
    }
}
