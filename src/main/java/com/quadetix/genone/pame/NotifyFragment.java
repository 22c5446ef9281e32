/*
 * Shows the current user's notifications in a list, or a "no data" text when there are none.
 * onCreateView runs load_notify only when the connectivity check passes, passing the user_id taken
 * from preferences. load_notify shows a blocking progress dialog and enqueues an asynchronous
 * request. The callback parses the "notify" array into Notify objects, switches visibility between
 * the list and the empty text, then sizes and binds the list. Error dialogs cover a bad body, an
 * empty body, an error status and a failed connection. notifyCall holds the request so
 * onDestroyView can cancel it, while the static adapter is cleared later, in onDestroy.
 */
package com.quadetix.genone.pame;

import com.quadetix.genone.pame.util.InternetConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.adapter.NotifyAdapter;
import com.quadetix.genone.pame.model.Notify;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NotifyFragment extends Fragment {

    /**
     * Static, so it is shared across instances; replaced on each successful load and cleared in
     * onDestroy rather than onDestroyView.
     */
    private static NotifyAdapter adapter;
    ArrayList<Notify> dataModels;
    ListView listView;
    ScrollView scroll;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String place_id, user_id;
    /**
     * Shown in place of the list when the server returns an empty array.
     */
    TextView text_no_data;
    String TAG = "NotifyFragment";
    /**
     * The last enqueued request, or null before load_notify runs; cancelled in onDestroyView.
     */
    Call<String> notifyCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_notify, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()); // activity
        editor = prefs.edit();

        listView = view.findViewById(R.id.listView);
        scroll = view.findViewById(R.id.scroll);
        text_no_data = view.findViewById(R.id.text_no_data);

        InternetConnection internetConnection = new InternetConnection();
        boolean isConnection = internetConnection.isConnected(getContext());
        // Without a connection no request is made, no message is shown, and both the list and the
        // empty text keep their layout visibility.
        if(isConnection){
            place_id = prefs.getString("place_id", "");
            // Read only when connected; the given default is used when the key is absent, and that
            // value is still sent to the server.
            user_id = prefs.getString("user_id", "");
            load_notify(user_id);
        }

        return view;
    }

    private void load_notify(final String user_id) {

        // Not cancelable, so only the callbacks below can close it.
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดรายการแจ้งเตือน...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();


        RetrofitManager retrofitManager = new RetrofitManager(getContext());
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.load_notify(user_id);
        // Stored before enqueue so a cancel from onDestroyView also reaches an in-flight call.
        notifyCall = call;

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Dismissed before the status check, so a non-successful status closes it and
                // shows the server error.
                pDialog.dismiss();
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        try {
                            JSONObject jsonRESULTS = new JSONObject(response.body());
                            // The body must be a JSON object holding a "notify" array; otherwise
                            // JSONException leads to the error dialog in the catch.
                            JSONArray result = jsonRESULTS.getJSONArray("notify");
                            dataModels= new ArrayList<>();
                            dataModels.clear();

                            // Visibility is set before parsing the items, so if an item then fails
                            // to parse, the empty text or list is already shown while the catch
                            // reports the error.
                            if(result.length() == 0){
                                listView.setVisibility(View.GONE);
                                text_no_data.setVisibility(View.VISIBLE);
                            }else{
                                listView.setVisibility(View.VISIBLE);
                                text_no_data.setVisibility(View.GONE);
                            }
                            // Each element needs all five keys; one missing key throws and stops
                            // the whole list from being bound.
                            for(int i=0; i<result.length(); i++){
                                dataModels.add(new Notify(""+result.getJSONObject(i).getString("notify_id"),""+result.getJSONObject(i).getString("place_id")
                                ,""+result.getJSONObject(i).getString("notify_detail"), ""+result.getJSONObject(i).getString("created_at")
                                        , ""+ result.getJSONObject(i).getString("user_id")));
                            }

                            adapter= new NotifyAdapter(dataModels, getContext());
                            ViewGroup.LayoutParams params = listView.getLayoutParams();
                            // A fixed pixel height in proportion to the count, for example 3 items
                            // give 3 * 380 = 1140; an empty result gives 0 while the list is
                            // hidden anyway.
                            params.height = dataModels.size() *380;

                            listView.setFocusable(false);
                            listView.setLayoutParams(params);
                            listView.requestLayout();
                            listView.setAdapter(adapter);
                            // Tapping an item does nothing; the listener body is empty.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                }
                            });

                        } catch (JSONException e) {
                            // Shadows the progress dialog variable, so the listener dismisses this
                            // error dialog, which shows the exception text.
                            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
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
                    }else {

                        // Reached when the status is successful but the body is null.
                        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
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
                    // For a non-2xx status only the HTTP code is shown, and the library's default
                    // dismiss behaviour applies.
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Cancellation also arrives here, so once the fragment is detached no dialog is
                // built and the method simply returns.
                if (getActivity() == null) {
                    return;
                }
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                // The progress dialog is closed after the error dialog is shown.
                pDialog.dismiss();

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (notifyCall != null) {
            notifyCall.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static field when the fragment itself is destroyed, not just its view.
        adapter = null;
    }

}
