/*
 * Shows a list of news items fetched from the server and opens a detail screen when one is tapped.
 * onCreateView inflates the layout and calls load_news only when the connectivity check passes.
 * load_news shows a blocking progress dialog and enqueues an asynchronous request; the callback
 * parses the "news" array into News objects, sizes the ListView to hold them, then binds a
 * NewsAdapter and the tap handler. Each failure path shows its own error dialog instead. The
 * pending request is kept in newsCall so onDestroyView can cancel it.
 */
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
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quadetix.genone.pame.adapter.NewsAdapter;
import com.quadetix.genone.pame.model.News;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NewsFragment extends Fragment {

    /**
     * Static, so one adapter is shared by every instance of this fragment; it is replaced on each
     * successful load and set to null in onDestroyView.
     */
    private static NewsAdapter adapter;
    /**
     * Rebuilt from scratch on each successful response; the click handler indexes into it by
     * position, which matches the adapter because both are built from this same list.
     */
    ArrayList<News> dataModels;
    ListView listView;
    ScrollView scroll;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Filled from preferences only when connected, falling back to the given default when the key
     * is absent.
     */
    String place_id;
    String TAG = "NewsFragment";
    /**
     * The last enqueued request, or null before load_news runs; onDestroyView cancels it.
     */
    private Call<String> newsCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_news, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()); // activity
        editor = prefs.edit();

        listView = view.findViewById(R.id.listView);
        scroll = view.findViewById(R.id.scroll);
        com.quadetix.genone.pame.util.InternetConnection internetConnection = new com.quadetix.genone.pame.util.InternetConnection();
        boolean isConnection = internetConnection.isConnected(getContext());
        // With no connection nothing is requested and no message is shown, so the list stays
        // empty.
        if(isConnection){
            place_id = prefs.getString("place_id", "");
            load_news();
        }

        return view;
    }

    private void load_news() {

        // Not cancelable, so it stays on screen until one of the callbacks dismisses it.
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("โหลดรายการข่าวสาร...");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();


        RetrofitManager retrofitManager = new RetrofitManager(getContext());
        Retrofit retrofit = retrofitManager.getRetrofit();

        ApiInterface api = retrofit.create(ApiInterface.class);

        Call<String> call = api.load_news();
        // Stored before enqueue, so onDestroyView can cancel the call even while it is still in
        // flight.
        newsCall = call;

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Dismissed before the status check, so a non-successful status code closes the
                // dialog and then shows the server error.
                pDialog.dismiss();
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        try {
                            // The body must be a JSON object holding a "news" array; any other
                            // shape throws JSONException, which is handled by the catch below.
                            JSONObject jsonRESULTS = new JSONObject(response.body());
                            JSONArray result = jsonRESULTS.getJSONArray("news");
                            dataModels= new ArrayList<>();
                            News news;
                            // Every element must have all six keys, because getString throws when
                            // one is missing; that abandons the whole list, so no partial list is
                            // shown.
                            for(int i=0; i<result.length(); i++){
                                news = new News(""+ result.getJSONObject(i).getString("news_id"), ""+result.getJSONObject(i).getString("news_image_header"), ""+result.getJSONObject(i).getString("news_image_detail")
                                ,""+result.getJSONObject(i).getString("news_headline"), ""+result.getJSONObject(i).getString("news_detail"), ""+result.getJSONObject(i).getString("created_at"));

                                dataModels.add(news);
                            }

                            adapter= new NewsAdapter(dataModels, getContext());
                            ViewGroup.LayoutParams params = listView.getLayoutParams();
                            // A fixed pixel height in proportion to the item count, for example 4
                            // items give 4 * 380 = 1520 and an empty array gives 0.
                            params.height = dataModels.size() *380;

                            listView.setFocusable(false);
                            listView.setLayoutParams(params);
                            listView.requestLayout();
                            listView.setAdapter(adapter);


                            // Passes three fields of the tapped item as string extras; the "" +
                            // concatenation turns a null value into the text "null" rather than a
                            // null extra.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                                    intent.putExtra("news_image_detail", ""+dataModels.get(position).getNews_image_detail());
                                    intent.putExtra("news_headline", ""+dataModels.get(position).getNews_headline());
                                    intent.putExtra("news_detail", ""+dataModels.get(position).getNews_detail());
                                    getActivity().startActivity(intent);
                                    // Applied right after startActivity so the new screen uses
                                    // these slide animations.
                                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }
                            });

                        } catch (JSONException e) {
                            // This local pDialog shadows the progress dialog, so the listener
                            // below dismisses this error dialog, which shows the exception text.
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

                        // Reached on a successful status with a null body.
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
                    // A non-2xx status: the dialog shows the HTTP code and is left to the
                    // library's default dismiss behaviour.
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("ข้อผิดพลาด")
                            .setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
                            .show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Retrofit also reports a cancelled call here, so after onDestroyView cancels it
                // the fragment may be detached; with no activity the method returns before
                // building a dialog.
                if (getActivity() == null) {
                    return;
                }
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("ข้อผิดพลาด")
                        .setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
                        .show();
                // The progress dialog is dismissed only after the error dialog is shown.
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
        if (newsCall != null) {
            newsCall.cancel();
        }
        // Drops the reference held by the static field once the view is gone.
        adapter = null;
    }

}
