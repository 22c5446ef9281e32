/*
 * Looks up a visitor's parking record from a system code the user types, then opens a detail
 * screen. The code is normalised and sent to the server through a chain of lookups: first the raw
 * code, then its base-16 to base-10 conversion, then a "0"-prefixed base-32 to base-10 offline id.
 * As a last step it reads a locally saved form file. A server reply with count 1 stores the record
 * ids in the default SharedPreferences and opens ShowINOUTdataActivity. A reply with count 2 moves
 * on to the next lookup, and count 0 shows an error. All steps share the prefs/editor pair created
 * in onCreate, so onCreate must run before any search.
 */
package com.quadetix.genone.pame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SystemCode extends AppCompatActivity {
	/**
	 * Log tag used by the search methods; some log lines use literal tags instead.
	 */
	String TAG = "SystemCode";

	TextView text_show;
	RelativeLayout btn_next;
	EditText input_system_code;
	private String place_id;
	SharedPreferences prefs;
	private String cl_id, money_rate, type, carpark_onoff, carpark_type, cpfd_id;
	SharedPreferences.Editor editor;
	TextView text_next;
	/**
	 * ROOT_SD is the storage root that search_temp_in builds the Quadetix_temp_in folder path
	 * from; both values are filled in onCreate from CRUD_txt.
	 */
	String ROOT_SD, PATH_QUADETIX_CARPARK;

	@Override
	public void onBackPressed() {
		// The "page" pref records which screen opened this one; it defaults to "" so a missing key
		// falls through to the home branch. The key is removed before navigating so a later visit
		// does not return to a stale screen.
		String page = prefs.getString("page", "");
		if (page.equals("SlotOutActivity")) {
			editor.remove("page").commit();
			Intent i = new Intent(SystemCode.this, SlotOutActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			finish();
		} else if (page.equals("QRscanActivity")) {
			editor.remove("page").commit();
			Intent i = new Intent(SystemCode.this, QRscanActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			finish();
		} else {
			// Any other or missing "page" value goes back to the home screen through CRUD_txt.
			CRUD_txt crud_txt_class = new CRUD_txt(SystemCode.this);
			crud_txt_class.BACK_TO_HOME();
		}
		// Runs after every branch, so the default back handling also runs after the explicit
		// navigation above.
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CRUD_txt crud_txt_class = new CRUD_txt(SystemCode.this);
		// Must be set before search_temp_in runs, because that method joins ROOT_SD into the file
		// path.
		ROOT_SD = crud_txt_class.getRoot_sd();
		PATH_QUADETIX_CARPARK = crud_txt_class.getPath_Quadetix_carpark();

		Resolution r = new Resolution();
		r.getWidth();
		r.getHeight();
		// get_layout picks the layout: 1 loads the landscape layout and locks landscape, 0 loads
		// the portrait layout and locks portrait.
		final int layout = r.get_layout(SystemCode.this);
		if (layout == 1) { //แนวนอน
			setContentView(R.layout.activity_system_code_l);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (layout == 0) { //แนวตั้ง
			setContentView(R.layout.activity_system_code);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Both the back arrow and its label call onBackPressed, so they follow the same "page"
		// pref routing as the hardware back button.
		ImageView img_navigate_before = findViewById(R.id.img_navigate_before);
		img_navigate_before.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView text_navigate_before = findViewById(R.id.text_navigate_before);
		text_navigate_before.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btn_next = findViewById(R.id.btn_next);
		input_system_code = findViewById(R.id.input_system_code);
		text_next = findViewById(R.id.text_next);


		// prefs and editor are shared by every search callback and by search_temp_in to pass
		// results to the next screen.
		prefs = PreferenceManager.getDefaultSharedPreferences(SystemCode.this);
		editor = prefs.edit();
		// Clears ids left from an earlier lookup, so the next screen only sees fepro/fepl ids that
		// a count == 1 reply from this search has written again.
		editor.remove("carpark_fepro_id").commit();
		editor.remove("carpark_fepl_id").commit();
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This check ignores whitespace, so input made only of spaces shows the same error
				// as empty input.
				if (input_system_code.getText().toString().replaceAll("\\s+", "").equals("")) {
					SweetAlertDialog sweet = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
					sweet.setTitleText("ข้อผิดพลาด")
							.setContentText("กรุณาระบุรหัสระบบ")
							.show();
				} else {
					// The code is lowercased here and all whitespace is stripped two lines below.
					// For example, " AB 12 " becomes "ab12" before it reaches search.
					String qr_code = input_system_code.getText().toString().toLowerCase();
					// Defaults to "" when no place has been stored, and the empty value is still
					// sent to the server.
					place_id = prefs.getString("place_id", "");
					qr_code = qr_code.replaceAll("\\s+", ""); ////////ตัด ช่องว่างออกทั้งหมด
					// The catch only sees exceptions thrown while search builds and enqueues the
					// request. Errors inside the async callbacks are never caught here. On such an
					// exception it retries with the "-1" lookup in
					// search_system_code_offline_fake.
					try {
						Log.d("btn_next_systemCode", "try");
						search(qr_code, place_id);
					} catch (Exception e) {
						Log.d("btn_next_systemCode", "" + e);
						search_system_code_offline_fake(qr_code, place_id);
					}


				}
			}
		});

	}


	/**
	 * Last step of the lookup chain: it reads a locally saved entry record instead of asking the
	 * server. The folder name is built the same way as the offline id in
	 * search_system_code_offline, so a code the server answered with count 2 is looked up under
	 * the same id on disk.
	 */
	private void search_temp_in(String code) {
		String offline_iod_id = "0" + CRUD_txt.baseConversion("" + code, 32, 10);
		String path = ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id;
		String path_file = ROOT_SD + "/Quadetix_temp_in/" + offline_iod_id + "/form_data.txt";
		File file_dir = new File(path);
		File file = new File(path_file);
		// A missing folder, a missing form_data.txt and an empty file all lead to the same "not
		// found" dialog, which cannot be dismissed by cancelling.
		if (file_dir.isDirectory()) {
			if (file.exists()) {
				CRUD_txt crud_txt_class = new CRUD_txt(SystemCode.this);
				String str = crud_txt_class.read_txt(file);
				Log.d("JSON_SYS", str);
				if (!str.equals("")) {
					String in_date = "", in_time = "";
					try {
						JSONObject jsonObject = new JSONObject(str);
						// JSONObject.get throws JSONException if a key is missing, which lands in
						// the Toast below. A JSON null value turns into the string "null", which
						// the next check treats like an empty datetime.
						String in_datetime = "" + jsonObject.get("in_datetime");
						String place_name = "" + jsonObject.get("place_name");
						String slot_number = "" + jsonObject.get("slot_number");
						if (in_datetime.equals("") || in_datetime.equals("null")) {
							in_date = "";
							in_time = "";
						} else {
							// The value is expected as day-month-year followed by one separator
							// and the time. For example, "15-06-2020 08:30:00" gives in_date
							// "15-06-2020" and in_time "08:30:00", because index 10 is the skipped
							// separator.
							in_date = in_datetime.substring(0, 10);
							in_time = in_datetime.substring(11, in_datetime.length());
							///ใช้ปีไทย
							List<String> list = Arrays.asList(in_date.split("-"));
							int year;
							// The year is shown in the Thai calendar: years from 2563 up are kept,
							// and smaller years get 543 added. So 2020 becomes 2563, giving
							// "15-06-2563", while 2564 stays 2564.
							if (Integer.parseInt(list.get(2)) >= 2563) { //มากกว่า 2563 ไปเลย
								year = Integer.parseInt(list.get(2));
							} else { //แต่ถ้าน้อยกว่าให้บวก 543
								year = Integer.parseInt(list.get(2)) + 543;
							}
							in_date = list.get(0) + "-" + list.get(1) + "-" + year;
						}
						// commit() writes synchronously, so ShowINOUT_OFFLINEActivity can read
						// these keys as soon as it starts.
						editor.putString("in_date", in_date);
						editor.putString("in_time", in_time);
						editor.putString("place_name", place_name);
						editor.putString("offline_iod_id", "" + offline_iod_id);
						editor.putString("slot_number", "" + slot_number);
						// Marker key whose value equals its name, set so the next screen can tell
						// the record came from the local temp-in file.
						editor.putString("temp_offline_iod_id", "temp_offline_iod_id");
						editor.commit();
						Intent intent = new Intent(SystemCode.this, ShowINOUT_OFFLINEActivity.class);
						startActivity(intent);
					} catch (JSONException err) {
						// Any JSON error, including a missing key, only shows a short Toast with
						// the exception text and opens no screen.
						Toast.makeText(SystemCode.this, "" + err, Toast.LENGTH_SHORT).show();
					}
				} else {
					final SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
					pDialog.setTitleText("ข้อผิดพลาด")
							.setContentText("ระบบไม่พบข้อมูลดังกล่าว\nกรุณาตรวจสอบ")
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
				final SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
				pDialog.setTitleText("ข้อผิดพลาด")
						.setContentText("ระบบไม่พบข้อมูลดังกล่าว\nกรุณาตรวจสอบ")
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
			final SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
			pDialog.setTitleText("ข้อผิดพลาด")
					.setContentText("ระบบไม่พบข้อมูลดังกล่าว\nกรุณาตรวจสอบ")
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

	/**
	 * First lookup step: the normalised code is sent unchanged as both the code and the iod_id,
	 * with an empty offline id. A count of 2 escalates to search_system_code.
	 */
	private void search(String code, String place_id) {
		String iod_id = code;
		SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("กำลังค้นหา...");
		// The progress dialog cannot be cancelled and stays until a callback dismisses it, which
		// blocks another tap on next while the request runs.
		pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		pDialog.setCancelable(false);
		pDialog.show();
		RetrofitManager manager = new RetrofitManager(SystemCode.this);
		Retrofit retrofit = manager.getRetrofit();
		ApiInterface api = retrofit.create(ApiInterface.class);
		Log.d(TAG, "iod_id " + iod_id);
		Call<String> call = api.search_system_code(code, iod_id, "", place_id);
		Log.d("SYS_CODE", "code = " + code + ",iod_id = " + iod_id + ",place_id = " + place_id);
		// enqueue returns at once and the reply arrives later in the callbacks, so nothing after
		// this line can depend on the result.
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				pDialog.dismiss();
				// An HTTP error status only shows the code. The isSuccessful branch below then
				// does nothing, so exactly one of the two branches acts.
				if (!response.isSuccessful()) {
					SweetAlertDialog sweet2 = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
					sweet2.setTitleText("ข้อผิดพลาด")
							.setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
							.show();
				}
				if (response.isSuccessful()) {
					if (response.body() != null) {
						try {
							JSONObject jsonObject = new JSONObject(response.body());
							Log.d(TAG + "PPP", "" + jsonObject);
							// A count other than 0, 1 or 2 shows no dialog. A response that is not
							// successful shows an error dialog instead.
							int count = Integer.parseInt("" + jsonObject.get("count"));
							if (count == 1) {
								// Each value is converted with "" + so a JSON null is stored as
								// the string "null". commit() finishes before the next activity
								// starts and reads these keys.
								editor.putString("iod_id", "" + jsonObject.get("iod_id"));
								editor.putString("carpark_fepro_id", "" + jsonObject.get("fepro_id"));
								editor.putString("carpark_fepl_id", "" + jsonObject.get("fepl_id"));
								// Marker telling ShowINOUTdataActivity that the record came from
								// this screen.
								editor.putString("page_system_code", "page_system_code");
								editor.commit();
								Intent intent = new Intent(SystemCode.this, ShowINOUTdataActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							} else if (count == 0) {
								// This local shadows the outer progress dialog, so the confirm
								// button closes this error dialog itself.
								SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
								pDialog.setTitleText("ข้อผิดพลาด")
										.setContentText("ผู้ติดต่อบันทึกออก\nเรียบร้อยแล้ว")
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sDialog) {
												pDialog.dismiss();
											}
										})
										.setCancelable(false);
								pDialog.show();

							} else if (count == 2) {
								// Escalates to the hex lookup. The catch only handles exceptions
								// thrown while that call builds its request, falling back to the
								// "-1" lookup with the same code.
								try {
									Log.d("btn_next_systemCode", "try2");
									search_system_code(code, place_id);
								} catch (Exception e2) {
									Log.d("btn_next_systemCode", "e2 = " + e2);
									search_system_code_offline_fake(code, place_id);
								}
							}
						} catch (JSONException err) {
							// Malformed JSON or a missing "count" key shows the exception text in
							// a dialog that must be confirmed.
							SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
							pDialog.setTitleText("ข้อผิดพลาด")
									.setContentText("" + err)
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
						// A successful status with a null body is reported separately from a
						// server error.
						SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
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
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				// A network failure or an unreadable reply ends here; the progress dialog is
				// closed before the error dialog is shown.
				pDialog.dismiss();
				SweetAlertDialog sweet2 = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
				sweet2.setTitleText("ข้อผิดพลาด")
						.setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
						.show();
				pDialog.dismiss();
			}
		});

	}

	/**
	 * Second lookup step: converts the code from base 16 to base 10 and sends the result as both
	 * code and iod_id. A count of 2 moves on to search_system_code_offline, which gets the
	 * original code and not the converted one.
	 */
	private void search_system_code(String code, String place_id) {
		Log.d("btn_next_systemCode", "search_system_code");
		// CRUD_txt.baseConversion(value, from, to) is used here with 16 to 10. The offline steps
		// use 32 to 10 on the same input.
		String iod_id = CRUD_txt.baseConversion("" + code, 16, 10);
		final String qr_code = iod_id;
		SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("กำลังค้นหา...");
		pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		pDialog.setCancelable(false);
		pDialog.show();
		RetrofitManager manager = new RetrofitManager(SystemCode.this);
		Retrofit retrofit = manager.getRetrofit();
		ApiInterface api = retrofit.create(ApiInterface.class);
		Log.d(TAG, "iod_id " + iod_id);
		Call<String> call = api.search_system_code(qr_code, iod_id, "", place_id);
		Log.d("SYS_CODE", "code = " + qr_code + ",iod_id = " + iod_id + ",place_id = " + place_id);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				pDialog.dismiss();
				if (!response.isSuccessful()) {
					SweetAlertDialog sweet2 = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
					sweet2.setTitleText("ข้อผิดพลาด")
							.setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
							.show();
				}
				if (response.isSuccessful()) {
					if (response.body() != null) {
						try {
							JSONObject jsonObject = new JSONObject(response.body());
							Log.d(TAG + "PPP", "" + jsonObject);
							int count = Integer.parseInt("" + jsonObject.get("count"));
							if (count == 1) {
								editor.putString("iod_id", "" + jsonObject.get("iod_id"));
								editor.putString("carpark_fepro_id", "" + jsonObject.get("fepro_id"));
								editor.putString("carpark_fepl_id", "" + jsonObject.get("fepl_id"));
								editor.putString("page_system_code", "page_system_code");
								editor.commit();
								Intent intent = new Intent(SystemCode.this, ShowINOUTdataActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							} else if (count == 0) {
								SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
								pDialog.setTitleText("ข้อผิดพลาด")
										.setContentText("ผู้ติดต่อบันทึกออก\nเรียบร้อยแล้ว")
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sDialog) {
												pDialog.dismiss();
											}
										})
										.setCancelable(false);
								pDialog.show();

							} else if (count == 2) {
								// Passes the original user code, so the offline step does its own
								// base-32 conversion from the raw text.
								search_system_code_offline(code, place_id);
							}
						} catch (JSONException err) {
							SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
							pDialog.setTitleText("ข้อผิดพลาด")
									.setContentText("" + err)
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
						SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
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
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				pDialog.dismiss();
				SweetAlertDialog sweet2 = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
				sweet2.setTitleText("ข้อผิดพลาด")
						.setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
						.show();
				pDialog.dismiss();
			}
		});

	}

	/**
	 * Fallback lookup used when building a request threw. The user's code is not sent; "-1" fills
	 * both the code and iod_id, and only place_id reaches the server. A count of 2 goes straight
	 * to the offline lookup with the real code and skips the hex step.
	 */
	private void search_system_code_offline_fake(String code, String place_id) {
		// Fixed id sent in place of a converted code, so this request never depends on the
		// conversion of the user's input.
		String iod_id = "-1";
		final String qr_code = iod_id;
		SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("กำลังค้นหา...");
		pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		pDialog.setCancelable(false);
		pDialog.show();
		RetrofitManager manager = new RetrofitManager(SystemCode.this);
		Retrofit retrofit = manager.getRetrofit();
		ApiInterface api = retrofit.create(ApiInterface.class);
		Log.d(TAG, "iod_id " + iod_id);
		Call<String> call = api.search_system_code(qr_code, iod_id, "", place_id);
		Log.d("SYS_CODE", "code = " + qr_code + ",iod_id = " + iod_id + ",place_id = " + place_id);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				pDialog.dismiss();
				if (!response.isSuccessful()) {
					SweetAlertDialog sweet2 = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
					sweet2.setTitleText("ข้อผิดพลาด")
							.setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
							.show();
				}
				if (response.isSuccessful()) {
					if (response.body() != null) {
						try {
							JSONObject jsonObject = new JSONObject(response.body());
							Log.d(TAG + "PPP", "" + jsonObject);
							int count = Integer.parseInt("" + jsonObject.get("count"));
							if (count == 1) {
								editor.putString("iod_id", "" + jsonObject.get("iod_id"));
								editor.putString("carpark_fepro_id", "" + jsonObject.get("fepro_id"));
								editor.putString("carpark_fepl_id", "" + jsonObject.get("fepl_id"));
								editor.putString("page_system_code", "page_system_code");
								editor.commit();
								Intent intent = new Intent(SystemCode.this, ShowINOUTdataActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							} else if (count == 0) {
								SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
								pDialog.setTitleText("ข้อผิดพลาด")
										.setContentText("ผู้ติดต่อบันทึกออก\nเรียบร้อยแล้ว")
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sDialog) {
												pDialog.dismiss();
											}
										})
										.setCancelable(false);
								pDialog.show();

							} else if (count == 2) {
								// From here the chain continues with the user's actual code, which
								// this method kept but did not send.
								search_system_code_offline(code, place_id);
							}
						} catch (JSONException err) {
							SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
							pDialog.setTitleText("ข้อผิดพลาด")
									.setContentText("" + err)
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
						SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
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
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				pDialog.dismiss();
				SweetAlertDialog sweet2 = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
				sweet2.setTitleText("ข้อผิดพลาด")
						.setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
						.show();
				pDialog.dismiss();
			}
		});

	}


	/**
	 * Third lookup step: the code is converted from base 32 to base 10 and prefixed with "0" to
	 * form the offline id. If the server still answers count 2, search_temp_in checks the local
	 * file saved under that same id.
	 */
	private void search_system_code_offline(String code, String place_id) {
		// The leading "0" is part of the id format shared with search_temp_in's folder name, so
		// both places must build it the same way.
		String offline_iod_id = "0" + CRUD_txt.baseConversion("" + code, 32, 10);
		final String qr_code = offline_iod_id;
		SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText("กำลังค้นหา...");
		pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		pDialog.setCancelable(false);
		pDialog.show();
		RetrofitManager manager = new RetrofitManager(SystemCode.this);
		Retrofit retrofit = manager.getRetrofit();
		ApiInterface api = retrofit.create(ApiInterface.class);
		Log.d(TAG, "offline_iod_id " + offline_iod_id);
		// The argument order differs from the other steps: iod_id is sent empty and the offline id
		// goes in the third position, with the offline id also used as the code.
		Call<String> call = api.search_system_code(qr_code, "", offline_iod_id, place_id);
		Log.d("SYS_CODE", "code = " + qr_code + ",offline_iod_id = " + offline_iod_id + ",place_id = " + place_id);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				pDialog.dismiss();
				if (!response.isSuccessful()) {
					SweetAlertDialog sweet2 = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
					sweet2.setTitleText("ข้อผิดพลาด")
							.setContentText("เซิร์ฟเวอร์ขัดข้อง \n Server error " + response.code())
							.show();
				}
				if (response.isSuccessful()) {
					if (response.body() != null) {
						try {
							JSONObject jsonObject = new JSONObject(response.body());
							Log.d(TAG + "PPP", "" + jsonObject);
							int count = Integer.parseInt("" + jsonObject.get("count"));
							if (count == 1) {
								editor.putString("iod_id", "" + jsonObject.get("iod_id"));
								editor.putString("carpark_fepro_id", "" + jsonObject.get("fepro_id"));
								editor.putString("carpark_fepl_id", "" + jsonObject.get("fepl_id"));
								editor.putString("page_system_code", "page_system_code");
								editor.commit();
								Intent intent = new Intent(SystemCode.this, ShowINOUTdataActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							} else if (count == 0) {
								SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
								pDialog.setTitleText("ข้อผิดพลาด")
										.setContentText("ผู้ติดต่อบันทึกออก\nเรียบร้อยแล้ว")
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sDialog) {
												pDialog.dismiss();
											}
										})
										.setCancelable(false);
								pDialog.show();

							} else if (count == 2) {
								// Passes the raw code; search_temp_in rebuilds the same
								// "0"-prefixed id itself to find the folder.
								search_temp_in(code);
							}
						} catch (JSONException err) {
							SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
							pDialog.setTitleText("ข้อผิดพลาด")
									.setContentText("" + err)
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
						SweetAlertDialog pDialog = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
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
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				pDialog.dismiss();
				SweetAlertDialog sweet2 = new SweetAlertDialog(SystemCode.this, SweetAlertDialog.ERROR_TYPE);
				sweet2.setTitleText("ข้อผิดพลาด")
						.setContentText("ไม่สามารถติดต่อเซิร์ฟเวอร์ได้ \n Server no connection")
						.show();
				pDialog.dismiss();
			}
		});

	}
}
