/*
 * Last step of phone registration. The phone number and verification code come from the previous
 * screen. The entered password is checked and posted with them. On success the credentials go into
 * Preferences, cookies are cleared and LoginService.autoLogin is given this activity, which
 * implements the UserInfoInterface callbacks. Login success stores the uid and pulls user info.
 * User-info success saves it and opens WelcomeActivity when grade, area and school all exist, or
 * ChooseGradeActivity otherwise.
 */
package com.landedor.xue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.component.UserInfoInterface;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.utils.ResponseUtils;
import com.landedor.xue.utils.StringUtils;
import com.landedor.xue.view.UINavigationView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title: EnterPassWordActivity
 * </p>
 * <p>
 * Description: 用户注册输入密码页面
 * </p>
 */
public class EnterPassWordActivity extends Activity implements UserInfoInterface {

	private EditText etPassword;
	private Button btNextStep;
	private LinearLayout process;
	/**
	 * Created in onStart and used by the network callbacks.
	 */
	private Preferences prfs;

	/** navigationBar */
	private UINavigationView nav;

	/** 手机号码 */
	private String cellPhoneNumber;
	/** 安全校验码 */
	private String securityCode;
	/** 用户输入的密码 */
	private String password;

	private LoginService loginService;

	/**
	 * Set in didSuccessUserLogin and read in didSuccessGetUserInfo, so the login callback must
	 * come first.
	 */
	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_pass_word);
		MobclickAgent.onError(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Views, listeners, intent extras and services are bound in onStart, so this repeats each
		// time the activity becomes visible.
		etPassword = (EditText) findViewById(R.id.et_input_pass_word);
		btNextStep = (Button) findViewById(R.id.bt_next_step);
		process = (LinearLayout) findViewById(R.id.progress);

		btNextStep.setOnClickListener(ibNextStepClickListener);
		buildNavigationBar();
		acceptIntent();
		loginService = new LoginService(this);
		prfs = new Preferences(this);
	}

	/**
	 * <p>
	 * Title: buildNavigationBar
	 * </p>
	 * <p>
	 * Description: 创建标题栏
	 * </p>
	 */
	@SuppressLint("NewApi")
	public void buildNavigationBar() {
		nav = (UINavigationView) findViewById(R.id.navigation);
		ImageButton btnNavLeft = (ImageButton) findViewById(R.id.nav_left_btn);
		RelativeLayout rlRight = (RelativeLayout) findViewById(R.id.nav_right_btn);
		ImageButton list_sel = (ImageButton) rlRight
				.findViewById(R.id.list_sel);
		list_sel.setVisibility(View.INVISIBLE);

		ImageButton arrow_down = (ImageButton) findViewById(R.id.arrow_down);
		nav.setClickable(false);
		arrow_down.setVisibility(View.GONE);

		setActivityTitle();
		btnNavLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * <p>
	 * Title: setActivityTitle
	 * </p>
	 * <p>
	 * Description: 设置标题
	 * </p>
	 */
	public void setActivityTitle() {
		nav.setNavTitle(R.string.title_activity_user_sign_in);
	}

	/**
	 * <p>
	 * Title: acceptIntent
	 * </p>
	 * <p>
	 * Description: 接收其他页面传递过来的信息
	 * </p>
	 */
	private void acceptIntent() {
		// The activity must be started with extras; with none, getExtras returns null and the next
		// line throws.
		Bundle responseDataBundle = getIntent().getExtras();
		cellPhoneNumber = responseDataBundle.getString("cellPhoneNumber");
		securityCode = responseDataBundle.getString("securityCode");
	}

	/**
	 * <p>
	 * Title: ibNextStepClickListener
	 * </p>
	 * <p>
	 * Description: 下一步按钮点击事件监听器
	 * </p>
	 */
	View.OnClickListener ibNextStepClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The check also stores the trimmed password in the field that is sent.
			if (checkPasswordInputIsValid()) {
				userRegisterBusiness(cellPhoneNumber, password, securityCode);
			} else {
				Toast.makeText(EnterPassWordActivity.this, getString(R.string.password_not_invalid),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * <p>
	 * Title: checkPasswordInputIsValid
	 * </p>
	 * <p>
	 * Description: 验证用户输入的密码是否合法
	 * </p>
	 * 
	 * @return
	 */
	private boolean checkPasswordInputIsValid() {
		// Spaces at the ends are dropped before validation, so the saved and sent password is the
		// trimmed one.
		password = etPassword.getText().toString().trim();
		boolean result = false;
		if (StringUtils.isPassword(password))
			result = true;
		return result;
	}

	/**
	 * <p>
	 * Title: userRegisterBusiness
	 * </p>
	 * <p>
	 * Description: 处理用户注册，校验验证码业务
	 * </p>
	 * 
	 * @param phone
	 * @param password
	 * @param code
	 */
	public void userRegisterBusiness(
			final String phone,
			final String password,
			String code) {
		RequestParams params = new RequestParams();
		params.put("userName", phone);
		params.put("password", password);
		params.put("telCode", code);
		// Asks the server for a JSON reply, which ResponseUtils then reads.
		params.put("dataType", "json");
		RestClient.post(EnterPassWordActivity.this, "http://auth.homework.example/register/zyMobileRegister", false, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						process.setVisibility(View.VISIBLE);
						Log.d("zuoye", "userRegisterBusiness request is start");
					}

					@Override
					public void onSuccess(String content) {
						Log.d("zuoye", "userRegisterBusiness request is sucess"
								+ "response: " + content);
						process.setVisibility(View.INVISIBLE);

						boolean result = ResponseUtils.getResponseResult(content);
						String message = ResponseUtils.getResponseDesc(content);
						// An empty server description is replaced by the generic system-error
						// text.
						if (message.length() == 0) {
							message = getString(R.string.info_system_error);
						}

						if (result) {

							Toast.makeText(EnterPassWordActivity.this, getString(R.string.info_signin_sucess),
									Toast.LENGTH_SHORT).show();
							// 注册成功后,将信息写入sharedPreperence
							prfs.setUname(phone);
							prfs.setPasswd(password);

							try {
								// The logout flag ends false, saved grade ids are emptied and
								// cookies are cleared, so auto-login starts with no old session;
								// any exception is only printed and the user stays on this screen.
								new Preferences(EnterPassWordActivity.this).setIsLogout(true);
								prfs.setUname(phone);
								prfs.setPasswd(password);
								prfs.setAddedIndexGradeIds("");
								prfs.setIsLogout(false);
								RestClient.cookieStore.clear();
								// 帮助用户登录
								loginService.autoLogin(EnterPassWordActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(EnterPassWordActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Log.d("zuoye", "userRegisterBusiness request is failure"
								+ "response: " + content);
						process.setVisibility(View.INVISIBLE);
						Toast.makeText(EnterPassWordActivity.this,
								getString(R.string.please_check_your_network_link), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						Log.d("zuoye", "userRegisterBusiness request is finish");
						// Hides the progress bar again however the request ended.
						process.setVisibility(View.INVISIBLE);
					}

				});
	}

	@Override
	public void didStartUserLogin() {

	}

	@Override
	public void didSuccessUserLogin(String responseString) {
		try {
			JSONObject response = new JSONObject(responseString);

			// The data field holds a JSON string that is parsed a second time.
			if (response.getString("result").equals("E_SUCCESS")) {
				Log.i("zuoye", "info: user login success");
				JSONObject data = new JSONObject(response.getString("data"));

				uid = data.getString("uid");
				prfs.setUID(uid);
				// The uid is saved before pulling user info, whose reply arrives in
				// didSuccessGetUserInfo.
				loginService.userInfo.asyncPullUserInfo(this, uid);
			} else {
				// This screen stays open beneath the login screen.
				Toast.makeText(this, response.getString("message"), Toast.LENGTH_LONG).show();
				startActivity(new Intent(EnterPassWordActivity.this, UserLoginActivity.class));
			}
		} catch (JSONException e) {
			// Malformed JSON is only printed, leaving the user on this screen.
			e.printStackTrace();
		}

	}

	@Override
	public void didFailureUserLogin(String msg) {

	}

	@Override
	public void didSuccessGetUserInfo(String responseString) {
		// The file is written first because the three checks that follow read data for this uid.
		loginService.userInfo.saveUserInfoToFile(this, responseString);
		boolean isGradeExists = loginService.userInfo.checkGradeIsExists(this, uid);
		boolean isAreaExists = loginService.userInfo.checkAreaIsExists(this, uid);
		boolean isSchoolExists = loginService.userInfo.checkSchoolIsExists(this, uid);
		if (isGradeExists && isAreaExists && isSchoolExists) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
		} else {
			// Go to select grade interface
			Intent intent = new Intent(this, ChooseGradeActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void didFailureGetUserInfo(String msg) {

	}

}
