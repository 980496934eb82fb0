/*
 * Shows the schools of one area on a wheel and forwards the chosen school to the next input
 * screen. onResume binds the views and reads the area number and names from the launching Intent.
 * It also looks up the user's uid, grade and user info, and calls loadAreaSchool only when the
 * user is logged in. loadAreaSchool fetches the area's schools through RestClient and fills the
 * SchoolAdapter. If the user's stored school_id is in that list, it scrolls the wheel to it and
 * sets isUserAdd. Both submit buttons go through sendData, which reads the wheel's current item
 * and passes the area fields, the school and isUserAdd on.
 */
package com.landedor.xue.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.utils.ResponseUtils;
import com.landedor.xue.utils.Utils;
import com.landedor.xue.view.UINavigationView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSchoolsActivity extends AuthActivity {

	/**
	 * Filled from the "number", "province", "city" and "county" extras and passed unchanged to the
	 * next activity.
	 */
	private String areaNo;
	private String provinceName;
	private String cityName;
	private String areaName;

	private LinearLayout llProgress;
	private WheelView schoolList;
	private SchoolAdapter adapter;
	private UserInfo ui;
	private Map<String, String> userData;
	/**
	 * Stays null until a numeric school_id above 0 has been checked. It is then false when that id
	 * is in the loaded list and true when it is not.
	 */
	private Boolean isUserAdd;

	private String uid;
	private String grade;

	private ImageButton backButton;
	private RelativeLayout okButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_choose_schools);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	public void onResume() {
		super.onResume();

		llProgress = (LinearLayout) findViewById(R.id.load_school_data);
		schoolList = (WheelView) findViewById(R.id.mySchool);
		schoolList.setVisibleItems(5);
		adapter = new SchoolAdapter(this);
		adapter.setTextSize(22);

		UINavigationView nav = (UINavigationView) findViewById(R.id.navigation);
		nav.setNavTitle(R.string.choose_your_school);
		backButton = nav.getNavLeftBtn();
		okButton = nav.getNavRightBtn();
		// This field is the navigation bar's right button, and it stays hidden, while
		// loadAreaSchool enables and disables it.
		okButton.setVisibility(View.INVISIBLE);

		backButton.setOnClickListener(new OnBackListener());

		Button inputButton = (Button) findViewById(R.id.btn_input_school_submit);
		Button chooseButton = (Button) findViewById(R.id.btn_choose_school_submit);

		chooseButton.setOnClickListener(new OnChooseSubmitListener());
		inputButton.setOnClickListener(new OnInputSubmitListener());

		// getExtras is dereferenced directly, so this activity has to be started with these
		// extras.
		Bundle bundle = getIntent().getExtras();
		areaNo = bundle.getString("number");
		provinceName = bundle.getString("province");
		cityName = bundle.getString("city");
		areaName = bundle.getString("county");

		LoginService ls = new LoginService(this);
		boolean isLogin = ls.isLogin();

		ui = new UserInfo();
		uid = UserInfo.getUID(this);
		// This grade is sent with the area number as the query parameters of the school request.
		grade = ui.getUserGrade(this, uid);

		userData = ui.getUserInfo(this, uid, true);

		// When not logged in, no request is made and the adapter keeps no items. sendData then
		// gets null texts, and the choose button opens InputSchoolsActivity.
		if (isLogin) {
			loadAreaSchool();
		} else {
			Toast.makeText(this, getString(R.string.info_please_login),
					Toast.LENGTH_LONG).show();
		}

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	class OnInputSubmitListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			sendData(v);
		}

	}

	class OnChooseSubmitListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			sendData(v);
		}

	}

	class OnBackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			finish();
		}

	}

	private void sendData(View v) {

		Intent intent;
		// A null CharSequence from the adapter becomes the string "null" through String.valueOf.
		// That is why the checks below test for "null" as well as for empty.
		String schoolName = String.valueOf(adapter.getItemText(schoolList
				.getCurrentItem()));

		String schoolId = String.valueOf(adapter.getItemId(schoolList
				.getCurrentItem()));

		// The choose button opens InputClassesActivity only when both name and id are real values;
		// otherwise it opens InputSchoolsActivity, as the input button always does. Clicks from
		// any other view return without starting anything.
		if (v.getId() == R.id.btn_choose_school_submit) {
			if (schoolName == null || schoolName.equals("")
					|| schoolName.equals("null") || schoolId == null
					|| schoolId.equals("") || schoolId.equals("null")) {
				intent = new Intent(this, InputSchoolsActivity.class);
			} else {
				intent = new Intent(this, InputClassesActivity.class);
			}
		} else if (v.getId() == R.id.btn_input_school_submit) {
			intent = new Intent(this, InputSchoolsActivity.class);
		} else {
			return;
		}

		intent.putExtra("number", areaNo);
		intent.putExtra("province", provinceName);
		intent.putExtra("city", cityName);
		intent.putExtra("county", areaName);
		intent.putExtra("selectSchoolId", schoolId);
		intent.putExtra("selectSchool", schoolName);
		intent.putExtra("isUserAdd", isUserAdd);
		startActivity(intent);

	}

	/**
	 * The handler's callbacks run onStart, then onSuccess or onFailure, then onFinish. onStart
	 * disables both navigation buttons and onFinish re-enables only the back button, so the ok
	 * button stays disabled unless at least one school loads.
	 */
	private void loadAreaSchool() {

		RequestParams requestParams = new RequestParams();
		requestParams.put("area", areaNo);
		requestParams.put("grade", grade);

		RestClient.get(this, "http://school-api.example/area/school", false, requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

						llProgress.setVisibility(View.VISIBLE);

						backButton.setEnabled(false);
						okButton.setEnabled(false);
					}

					@Override
					public void onSuccess(String rtnStr) {

						// A response that ResponseUtils rejects shows a toast and returns before
						// parsing; onFinish still restores the back button and hides the progress
						// bar.
						if (!ResponseUtils.getResponseResult(rtnStr)) {
							Toast.makeText(ChooseSchoolsActivity.this,
									getString(R.string.info_get_school_info_fail),
									Toast.LENGTH_LONG).show();
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(rtnStr);
							JSONArray jsonArray = (JSONArray) jsonObject
									.get("data");

							// Each map must carry string "id" and "school" values, because
							// SchoolAdapter casts them when reading.
							List<Map<String, Object>> list = Utils
									.getList(jsonArray);

							adapter.setItems(list);
							if (adapter.getItemsCount() > 0) {
								okButton.setEnabled(true);
							}

							// The view adapter is set after setItems, so the wheel reads the
							// filled list.
							schoolList.setViewAdapter(adapter);

							// 判断是否存在用户输入的学校
							if (userData != null) {
								String schoolId = userData.get("school_id");
								if (schoolId != null
										&& schoolId.matches("[0-9]+")) {
									// Only a numeric school_id is looked up; an empty or "null" one
									// is skipped. Ids of 0 or less leave isUserAdd unchanged, which
									// is null on the first load.
									if (Integer.valueOf(schoolId) > 0) {
										int currentItem;
										currentItem = adapter
												.getIndexBySchoolID(schoolId);

										// A result of -1 from getIndexBySchoolID means the user's
										// school is not among this area's schools.
										if (currentItem >= 0) {
											schoolList
													.setCurrentItem(currentItem);
											isUserAdd = false;
										} else {
											isUserAdd = true;
										}
									}
								}
							} else {
								Log.e("zuoye", "userinfo is null");
							}

						} catch (JSONException e) {
							Toast.makeText(ChooseSchoolsActivity.this,
									getString(R.string.info_parse_school_info_fail),
									Toast.LENGTH_LONG).show();
							Log.e("zuoye", e.toString());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {

						if (error != null)
							Log.e("zuoye", error.toString());
						if (content != null)
							Log.e("zuoye", content);

						Toast.makeText(ChooseSchoolsActivity.this,
								getString(R.string.info_get_school_info_fail),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinish() {

						backButton.setEnabled(true);
						llProgress.setVisibility(View.INVISIBLE);
					}

				});
	}

	private class SchoolAdapter extends AbstractWheelTextAdapter {

		/**
		 * Null until setItems is called. The count, id and text getters return 0 or null for a
		 * null or empty list, while getIndexBySchoolID is only called after setItems.
		 */
		private List<Map<String, Object>> items = null;

		public SchoolAdapter(Context context) {
			super(context);
		}

		public void setItems(List<Map<String, Object>> items) {

			this.items = items;
		}

		/**
		 * Gets items count
		 * 
		 * @return the count of wheel items
		 */
		public int getItemsCount() {
			return items == null ? 0 : items.size();
		}

		/**
		 * Gets a wheel item by index.
		 * 
		 * @param index
		 *            the item index
		 * @param cachedView
		 *            the cached view
		 * @param parent
		 *            the parent ViewGroup
		 * @return the wheel item View
		 */
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {

			return super.getItem(index, cachedView, parent);
		}

		/**
		 * Gets the index in list of the school with the given id
		 * 
		 * @param schoolId
		 * 
		 * @return the index of wheel item, or -1 if not found
		 */
		public int getIndexBySchoolID(String schoolId) {
			// Linear scan by "id". With ids "5" and "7" and schoolId "7", it breaks at index 1 and
			// returns 1. With "9", the loop ends at 2, which equals the size, so it returns -1.
			int index = 0;
			for (Map<String, Object> m : items) {
				if (schoolId.compareTo((String) m.get("id")) == 0)
					break;
				index++;
			}

			if (index >= this.items.size())
				return -1;
			else
				return index;
		}

		public CharSequence getItemId(int index) {

			// An empty or unset list yields null, which sendData turns into "null".
			if (this.items == null || this.items.size() == 0) {
				return null;
			}

			return (CharSequence) items.get(index).get("id");
		}

		/**
		 * Get the data text by it's index in list
		 * 
		 * @param index
		 *            the item index
		 * @return the wheel item text
		 */
		@Override
		public CharSequence getItemText(int index) {

			if (this.items == null || this.items.size() == 0) {
				return null;
			}

			return (CharSequence) items.get(index).get("school");
		}

		@Override
		public View getEmptyItem(View cachedView, ViewGroup parent) {
			return null;
		}

		/**
		 * Observers are not kept, so setItems does not notify the wheel; new items show only after
		 * setViewAdapter is called again.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver dataSetobserver) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

		}
	}

}
