/*
 * Hosts a screen whose content area, fragment_container, is switched by a bottom navigation bar.
 * It also fixes the screen orientation from Resolution, binds two welcome texts and attaches a
 * logout confirmation to both an exit button and an exit label. The first content comes from
 * checkForUpdates: NotifyFragment when the intent carries a notification extra, otherwise
 * HomeFragment plus an asynchronous place lookup through load_place. The activity reads and writes
 * the preference keys user_id, place_id, place_name and carpark_onoff. Logout removes user_id, and
 * choosing the home tab removes place_id. A non-OK activity result reruns the same content choice.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DetailUserActivity extends AppCompatActivity {
    TextView text_welcome,text_welcome2;
    String TAG="DetailUserActivity";
    /**
     * Default preferences and their editor; load_place and load_after_check_update both reassign
     * these fields, so the listeners use whichever editor was set last.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    BottomNavigationView bottomNav;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_user);
        Resolution r=new Resolution();
        r.getWidth();
        r.getHeight();
        // A get_layout result of 1 forces landscape and 0 forces portrait; any other value leaves
        // the requested orientation unchanged.
        int or= r.get_layout(this);
        if(or==1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(or==0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor=prefs.edit();
        text_welcome=findViewById(R.id.text_welcome);
        text_welcome2=findViewById(R.id.text_welcome2);
        // the welcome views must be bound before this may hide them
        checkForUpdates();
        ImageButton btn_exit = findViewById(R.id.btn_exit);
        TextView text_exit = findViewById(R.id.text_exit);
        // Confirming the dialog removes user_id from preferences and finishes the activity;
        // cancelling only dismisses the dialog.
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(DetailUserActivity.this, SweetAlertDialog.NORMAL_TYPE)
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
                                editor.remove("user_id").commit();
                                editor.commit();
                                finish();
                            }
                        });
                // Touches outside the dialog do not dismiss it, so the user has to press one of
                // its two buttons.
                sweetAlertDialog.setCanceledOnTouchOutside(false);
                sweetAlertDialog.show();
            }
        });
        // The exit label builds its own copy of the same dialog, with identical texts and actions,
        // so both controls behave the same.
        text_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(DetailUserActivity.this, SweetAlertDialog.NORMAL_TYPE)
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
                                editor.remove("user_id").commit();
                                editor.commit();
                                finish();
                            }
                        });
                sweetAlertDialog.setCanceledOnTouchOutside(false);
                sweetAlertDialog.show();
            }
        });
        bottomNav = findViewById(R.id.bottom_navigation);
        // A null tint list makes the icons draw in their own colors instead of a tinted state
        // color.
        bottomNav.setItemIconTintList(null);
        BottomNavigationViewHelper.disableShiftMode(bottomNav);
        // The tab is selected before any listener is attached, so this only highlights it; the
        // fragment on screen was already placed by checkForUpdates above.
        if(getIntent().getStringExtra("notification") != null){
            bottomNav.setSelectedItemId(R.id.nav_noti);
        }else{
            bottomNav.setSelectedItemId(R.id.nav_home);
        }
        new NotifyFragment();
        // Each tab press builds a new fragment instance and replaces whatever the container holds.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Fragment selectedFragement = null;
                switch (item.getItemId()){
                    case R.id.nav_home:
                    {
                        // Clearing place_id means a later load_after_check_update, for example
                        // after a non-OK activity result, skips load_place and only shows
                        // HomeFragment.
                        editor.remove("place_id").commit();
                        selectedFragement = new HomeFragment();}
                        break;
                    case R.id.nav_noti:
                        selectedFragement = new NotifyFragment();
                        break;
                    case R.id.nav_news:
                        selectedFragement = new NewsFragment();
                        break;
                    case R.id.nav_setting:
                        selectedFragement = new SettingFragment();
                        break;
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, selectedFragement);
                fragmentTransaction.commit();
                // Returning true lets the bar mark the pressed item as selected.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        // Each resume resets the first welcome text to the stored place_name; an absent key gives
        // an empty text.
        String place_name=prefs.getString("place_name","");
        text_welcome.setText(place_name);
        super.onResume();
    }

    /**
     * Calls download_logo on a CRUD_txt, then requests the place through ApiInterface.load_place
     * with the stored user_id and handles the reply asynchronously.
     */
    private void load_place(String place_id) {
        CRUD_txt c=new CRUD_txt(this);
        c.download_logo();
        RetrofitManager retrofitManager =new RetrofitManager(this);
        Retrofit retrofit=retrofitManager.getRetrofit();
        ApiInterface api = retrofit.create(ApiInterface.class);
        String tokenKey="";
        String user_id=prefs.getString("user_id","");
        Call<String> call=api.load_place(place_id,tokenKey,user_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit on Android delivers this callback on the main thread, so the views can
                // be set here; unsuccessful or empty replies change nothing.
                if(response.isSuccessful() && response.body()!=null){
                    try {
                        // Fields are read in order, and a missing key throws into the catch, which
                        // skips every later step: if point_amount is absent, place_name is still
                        // shown but the stored carpark_onoff is left as it was.
                        JSONObject jsonObject=new JSONObject(response.body());
                        text_welcome.setText(""+jsonObject.get("place_name"));
                        text_welcome2.setText("จำนวน "+jsonObject.get("point_amount")+" point");
                        prefs = PreferenceManager.getDefaultSharedPreferences(DetailUserActivity.this);
                        editor=prefs.edit();
                        editor.remove("carpark_onoff").commit();
                        // The value is stored in its string form, so a JSON number 1 becomes "1".
                        // If this key is missing, the removal above has already been committed,
                        // and no carpark_onoff remains stored.
                        editor.putString("carpark_onoff",jsonObject.get("carpark_onoff")+"");
                        editor.commit();
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
    /**
     * Only delegates to load_after_check_update; onCreate and onActivityResult both reach it this
     * way.
     */
    private void checkForUpdates(){
        load_after_check_update();
    }
    /**
     * Picks the starting content. With a notification extra, NotifyFragment is shown and both
     * welcome texts are hidden. Otherwise HomeFragment is shown, and place details are fetched
     * only when place_id is non-empty. replace is used, so each call swaps out whatever the
     * container holds.
     */
    private void load_after_check_update() {
        // Reassigns the shared prefs and editor fields that the tab listener and load_place also
        // use.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor=prefs.edit();
        String place_id=prefs.getString("place_id","");
        if(getIntent().getStringExtra("notification") != null){
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new NotifyFragment())
                    .commit();
            text_welcome.setVisibility(View.GONE);
            text_welcome2.setVisibility(View.GONE);
        }else{
            if(!place_id.equals("")){
                load_place(place_id);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new HomeFragment())
                    .commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result other than RESULT_OK reruns the content choice, replacing the current
        // fragment and, while place_id is still stored, fetching the place again.
        if (resultCode != RESULT_OK) {
            checkForUpdates();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
