/*
 * Login screen. onStart refills the stored account and password, sets up email autocompletion and
 * makes this activity the delegate of a UserInfo. A click on login checks for blank input and
 * calls asyncUserLogin, whose results return through the UserInfoInterface callbacks. On E_SUCCESS
 * the credentials and uid are saved to Preferences and asyncPullUserInfo fetches the profile.
 * didSuccessGetUserInfo saves that profile to a file and checks grade, area and school: with all
 * three present willFinishBusiness closes the screen, otherwise ChooseGradeActivity opens.
 * enter_from decides whether the caller gets result code 4 or the user is routed by
 * UserInfo.userRouteWithLoginStatus.
 */
package com.landedor.xue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.adapter.AutoFillEmailAdapter;
import com.landedor.xue.component.AutoFillEmail;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.component.UserInfoInterface;
import com.landedor.xue.config.Constant;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.view.UINavigationView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends Activity implements UserInfoInterface {
	private UINavigationView nav;
	private Preferences pfs;
	private UserInfo userInfo;
	private ImageButton ibRegister;
	private ImageButton ibLogin;
	private String email;
	private String passwd;
	private EditText etPasswd;
	private LinearLayout llProgress;
	private AutoCompleteTextView etEmail;
	/**
	 * Holds -1 when the starting intent had no enter_from extra, which willFinishBusiness treats
	 * as "return a result to the caller".
	 */
	private int enter_from;
	private AutoFillEmailAdapter adapter;

	public static final int UPDATE_OK = 0;
	public static final int UPDATE_FAIL = 1;
	public static final int UPDATE_TIME_OUT = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		MobclickAgent.onError(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Setup sits in onStart, so it runs again each time the screen returns to the foreground,
		// for example coming back from registration, and the stored values are refilled each time.
		pfs = new Preferences(this);
		Intent intent = getIntent();
		enter_from = intent.getIntExtra("enter_from", -1);

		etEmail = (AutoCompleteTextView) findViewById(R.id.et_email);
		etPasswd = (EditText) findViewById(R.id.et_passwd);

		String name = pfs.uname();
		String passwd = pfs.passwd();
		// Only non-null, non-empty stored values are written into the fields; otherwise the fields
		// keep whatever they already hold.
		if (name != null && !name.equals("")) {
			etEmail.setText(name);
		}

		if (passwd != null && !passwd.equals("")) {
			etPasswd.setText(passwd);
		}

		// 自动填充邮箱列表
		etEmail.addTextChangedListener(emailWatcher);

		etEmail.setOnFocusChangeListener(emailOnFoucusListener);

		adapter = new AutoFillEmailAdapter(this);
		etEmail.setAdapter(adapter);
		// Suggestions appear after a single typed character.
		etEmail.setThreshold(1);

		ibRegister = (ImageButton) findViewById(R.id.ib_register);
		ibRegister.setOnClickListener(new RegisterClickListener());

		ibLogin = (ImageButton) findViewById(R.id.ib_login);
		ibLogin.setOnClickListener(new LoginOnClickListener());

		llProgress = (LinearLayout) findViewById(R.id.progress_login);
		llProgress.setVisibility(View.INVISIBLE);
		userInfo = new UserInfo();
		// All login and profile callbacks arrive through this delegate, so it has to be set before
		// the first login click can reach asyncUserLogin.
		userInfo.delegate = this;

		buildNavigationBar();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	// 设置导航栏
	@SuppressLint("NewApi")
	public void buildNavigationBar() {
		nav = (UINavigationView) findViewById(R.id.navigation);
		ImageButton ibLeft = (ImageButton) findViewById(R.id.nav_left_btn);

		// 屏蔽用户资料
		RelativeLayout hideRLUserInfo = (RelativeLayout) findViewById(R.id.nav_right_btn);
		ImageButton hideIBUserInfo = (ImageButton) hideRLUserInfo.findViewById(R.id.list_sel);
		hideIBUserInfo.setVisibility(View.INVISIBLE);

		ImageButton ibArrowDown = (ImageButton) findViewById(R.id.arrow_down);
		nav.setClickable(false);
		ibArrowDown.setVisibility(View.GONE);

		setActivityTitle();
		ibLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 设置Title
	 */
	public void setActivityTitle() {
		nav.setNavTitle(R.string.title_activity_user_login);
	}

	@Override
	public void didSuccessGetUserInfo(String info) {
		llProgress.setVisibility(View.INVISIBLE);
		// 将已经登录的用户信息写入本地文件
		if (userInfo.saveUserInfoToFile(this, info)) {
			Log.i("zuoye", "info : " + "save user info success");
		} else {
			Toast.makeText(this, getString(R.string.info_save_user_info_fail), Toast.LENGTH_SHORT
			).show();
			return;
		}

		// 判断年级、地区、学校是否已存在
		boolean user_grade_is_exists = userInfo.checkGradeIsExists(this, pfs.uid());

		Log.i("zuoye", "info : " + "user_grade_is_exists : " + user_grade_is_exists);

		boolean user_area_is_exists = userInfo.checkAreaIsExists(this, pfs.uid());
		Log.i("zuoye", "info : " + "user_area_is_exists : " + user_area_is_exists);

		boolean user_school_is_exists = userInfo.checkSchoolIsExists(this, pfs.uid());
		Log.i("zuoye", "info : " + "user_school_is_exists : " + user_school_is_exists);

		// Only when grade, area and school all exist does the login finish; if any is missing,
		// ChooseGradeActivity opens on top and this screen is not finished here.
		if (user_grade_is_exists && user_area_is_exists && user_school_is_exists) {
			willFinishBusiness();
		} else {
			Log.i("zuoye", "info : " + "hello stranger ");
			Intent intent = new Intent(UserLoginActivity.this, ChooseGradeActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void didFailureGetUserInfo(String info) {
		llProgress.setVisibility(View.INVISIBLE);
		Toast.makeText(this, getString(R.string.info_save_user_info_fail), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 登录完成后的基本操作
	 */
	public void willFinishBusiness() {
		UserInfo ui = new UserInfo();

		// With no enter_from, the caller receives result code 4, which is what
		// UserInfoActivity.onActivityResult acts on; otherwise UserInfo routes the user by
		// enter_from, with true passed as the login status.
		if (enter_from == -1) {
			setResult(4, new Intent(UserLoginActivity.this, CircleQuestionActivity.class));
			finish();
		} else {
			ui.userRouteWithLoginStatus(this, enter_from, true);
		}

		finish();
	}

	class RegisterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(UserLoginActivity.this, EnterPhoneNumberActivity.class));
		}
	}

	@Override
	public void didStartUserLogin() {
		llProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void didSuccessUserLogin(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			// The response must be JSON with a "result" field; only E_SUCCESS counts as a login,
			// and any other value shows the server's "desc" text.
			String result = jo.getString("result");

			// 登录成功，保存邮箱、密码到本地文件
			if (result.equals("E_SUCCESS")) {
				// The email and password saved here are the ones captured at click time in
				// LoginOnClickListener.
				pfs.setUname(email);
				pfs.setPasswd(passwd);
				pfs.setIsLogout(false);
				// getString returns "data" as text whether it is a nested object or a JSON string,
				// and it is then parsed again to read the uid.
				String uid = new JSONObject(jo.getString("data")).getString("uid");
				pfs.setUID(uid);
				userInfo.asyncPullUserInfo(this, uid);
			} else {
				llProgress.setVisibility(View.GONE);
				Toast.makeText(this, jo.getString("desc"), Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			// Reached when the body is not JSON or a required key such as result, desc, data or
			// uid is missing.
			llProgress.setVisibility(View.GONE);
			Toast.makeText(this, R.string.system_error_msg, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	@Override
	public void didFailureUserLogin(String error) {
		llProgress.setVisibility(View.GONE);
		Toast.makeText(this, getString(R.string.please_check_your_network_link), Toast.LENGTH_LONG).show();

	}

	/**
	 * 登录监听事件
	 * 
	 */
	class LoginOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			email = etEmail.getText().toString();
			passwd = etPasswd.getText().toString();

			// 帐号或者密码为空
			if (email.trim().equals("") || passwd.trim().equals("")) {
				Toast.makeText(UserLoginActivity.this, getString(R.string.account_passwd_is_empty), Toast.LENGTH_LONG).show();
				return;
			}

			userInfo.asyncUserLogin(UserLoginActivity.this, email, passwd);
		}
	}

	/**
	 * 焦点变化时调整邮箱输入框的上边距
	 */
	View.OnFocusChangeListener emailOnFoucusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The view gets new layout params sized to its current width and height, with a top
			// margin of 18 px when focused and 75 px when not.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(v.getWidth(), v.getHeight());
			if (hasFocus) {
				layoutParams.setMargins(0, 18, 0, 0);
				v.setLayoutParams(layoutParams);
			} else {
				layoutParams.setMargins(0, 75, 0, 0);
				v.setLayoutParams(layoutParams);
			}
		}

	};

	/**
	 * 自动填充监听
	 */
	TextWatcher emailWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String userInput = etEmail.getText().toString().trim();
			// The suggestion list is rebuilt from scratch on every edit by combining the trimmed
			// input with Constant.autoEmails, and the dropdown is then forced open.
			adapter.mList.clear();
			AutoFillEmail.autoAddEmails(userInput, adapter, Constant.autoEmails);
			adapter.notifyDataSetChanged();
			etEmail.showDropDown();
		}
	};
}
