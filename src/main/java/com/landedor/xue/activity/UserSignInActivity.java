/*
 * Registration screen where the user enters an email, password and nickname. Leaving the email or
 * nickname field sends that value to a server for a check and shows a spinner, then a green check
 * or a delete icon beside the field. Typing in the email field rebuilds the autocomplete
 * suggestions. The register button posts the three values; on success it saves the credentials,
 * clears cookies and calls LoginService.autoLogin with this activity, and the UserInfoInterface
 * callbacks then store the uid, pull user info and open either the welcome screen or grade
 * selection.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.adapter.AutoFillEmailAdapter;
import com.landedor.xue.component.AutoFillEmail;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.component.UserInfoInterface;
import com.landedor.xue.config.Constant;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.utils.ResponseUtils;
import com.landedor.xue.view.UINavigationView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class UserSignInActivity extends Activity implements UserInfoInterface {
	/**
	 * UI
	 */
	private UINavigationView nav;
	private EditText nickname;
	private EditText passwd;
	private AutoCompleteTextView email;
	private ImageButton signIn;
	/**
	 * 自动填写邮箱
	 */
	private AutoFillEmailAdapter adapter;
	/**
	 * 设置储存
	 */
	private Preferences prfs;
	/**
	 * 数据交互服务
	 */
	private LoginService loginService;
	/**
	 * 用户ID
	 */
	private String uid;
	/**
	 * 进度指示器
	 */
	private LinearLayout process;
	/**
	 * 进度图动画
	 */
	private Animation progressAnim;
	/**
	 * email nicekname是否可以注册
	 */
	private boolean isEmailSuccess = false, isNickNameSuccess = false;
	/**
	 * 验证图标
	 */
	private ImageView ivEmail;
	private ImageView ivNickName;

	/**
	 * Only sets the layout and error reporting; every view, listener and service is wired in
	 * onStart, so nothing here may touch those fields.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_sign_in);
		//bug上传
		MobclickAgent.onError(this);

	}

	/**
	 * Runs on every start, not once, so views are looked up and the adapter, LoginService and
	 * Preferences objects are rebuilt each time the screen becomes visible; all listeners rely on
	 * these fields being set first.
	 */
	@Override
	public void onStart() {
		//进度加载动画
		process = (LinearLayout) findViewById(R.id.progress);
		// 获取控件
		email = (AutoCompleteTextView) findViewById(R.id.et_email);
		// 加载动画

		progressAnim = AnimationUtils
				.loadAnimation(UserSignInActivity.this, R.anim.play_loading);

		passwd = (EditText) findViewById(R.id.et_passwd);
		nickname = (EditText) findViewById(R.id.et_nick);

		signIn = (ImageButton) findViewById(R.id.ib_register);
		// The register button handler does its own empty-field check, so it works even though the
		// button is not disabled here.
		signIn.setOnClickListener(singIn_click_listener);
		ivEmail = (ImageView) findViewById(R.id.iv_email);
		ivNickName = (ImageView) findViewById(R.id.iv_nick_name);

		// 添加邮箱输入框改变事件，自动添加提示信息
		email.addTextChangedListener(emailWatcher);
		// onFocusChange fires both when the field gains and when it loses focus, and hasFocus is
		// not checked, so the server check runs on either change.
		email.setOnFocusChangeListener(emailOnFoucusListener);
		nickname.setOnFocusChangeListener(nickNameOnFoucusListener);

		adapter = new AutoFillEmailAdapter(UserSignInActivity.this);
		// The adapter's list is refilled by emailWatcher on each edit, so with a threshold of one
		// character suggestions appear from the first keystroke.
		email.setAdapter(adapter);
		// 输入1个字符即启动过滤
		email.setThreshold(1);
		// 数据交互服务
		loginService = new LoginService(UserSignInActivity.this);
		// 保存设置服务
		prfs = new Preferences(UserSignInActivity.this);
		// 初始化导航条
		buildNavigationBar();
		// super.onStart is called only after all views and services are ready.
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_user_sign_in, menu);
		return true;
	}


	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause are paired so the analytics library can time each session of this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 焦点事件监听器，email是否合法验证 焦点监听
	 */


	// 邮箱焦点监听事件
	View.OnFocusChangeListener emailOnFoucusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// 获取当前邮箱框的内容
			String email_str = email.getText().toString();
			// An empty field sends no request and only shows the delete icon.
			if (!email_str.equals(null) && !email_str.equals("")) {
				String url = "http://sso.studyapp.example/index.php";
				RequestParams param = new RequestParams();
				param.put("action", "checkuser");
				param.put("email", email_str);
				RestClient.get(UserSignInActivity.this, url, false, param,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								System.out.println("onStart==");
								// 初始化状态标志
								ivEmail.setVisibility(View.VISIBLE);
								// Before the request the icon is shown as the small progress image
								// and spun with the shared loading animation.
								ivEmail.setImageResource(R.drawable.progress_small);// 图片状态
								ivEmail.setClickable(true);

								// 开始动画
								ivEmail.startAnimation(progressAnim);

							}

							@Override
							public void onFinish() {
								System.out.println("onFinish==");
								ivEmail.clearAnimation();
								// The handler runs onFinish after onSuccess or onFailure. If the
								// request failed, the flag is false, so the image becomes the
								// delete icon while the view stays hidden; if the check passed and
								// the icon is hidden it is made visible, otherwise it keeps the
								// green check and stops reacting to taps.
								if (!isEmailSuccess) {
									ivEmail.setImageResource(R.drawable.del_sound);// 图片状态
								} else {


									if (ivEmail.getVisibility() == View.GONE) {
										ivEmail.setVisibility(View.VISIBLE);
									} else {
										ivEmail.setImageResource(R.drawable.ico_sel_green);// 图片状态
										ivEmail.setClickable(false);
									}
								}
								super.onFinish();
							}

							@Override
							public void onFailure(Throwable error) {
								// A network failure counts as "not usable" and hides the icon, so
								// no stale result stays on screen.
								isEmailSuccess = false;
								ivEmail.setVisibility(View.GONE);
								System.out.println("onFailure==" + error);
								super.onFailure(error);
							}

							@Override
							public void onSuccess(String content) {
								ivEmail.clearAnimation();

								// Drops one leading and two trailing characters before parsing;
								// for a 20-character reply, indices 1 to 17 are kept.
								String responseStr = content.substring(1, content.length() - 2);
								System.out.println(responseStr);
								try {
									JSONObject jsonObject = new JSONObject(responseStr);
									// The usable/unusable decision comes from ResponseUtils on the
									// trimmed text, not from the parsed object.
									isEmailSuccess = ResponseUtils.getResponseResult(responseStr);
									// getString throws JSONException when "result" or "message" is
									// missing, which skips the icon update below and leaves only
									// the stack trace.
									jsonObject.getString("result");

									String message = jsonObject.getString("message");

									if (isEmailSuccess) {
										ivEmail.setImageResource(R.drawable.ico_sel_green);// 图片状态
									} else {
										if (!message.equals("") && !message.equals(null)) {
											Toast.makeText(UserSignInActivity.this, message, Toast.LENGTH_SHORT).show();
										}
										ivEmail.setImageResource(R.drawable.del_sound);// 图片状态
										// Tapping the delete icon clears the email and hides the
										// icon, so the user can retype.
										ivEmail.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												email.setText("");
												ivEmail.setVisibility(View.GONE);
											}
										});
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				// Reached when the field is empty; the icon's visibility is left unchanged.
				ivEmail.setImageResource(R.drawable.del_sound);// 图片状态
			}
		}
	};


	TextWatcher emailWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 获取当前邮箱框的内容
			String email_str = email.getText().toString().trim();
			// Suggestions are rebuilt from scratch on each edit: the list is cleared,
			// AutoFillEmail adds entries built from the trimmed text and Constant.autoEmails, and
			// the adapter is notified before the dropdown is forced open.
			adapter.mList.clear();
			AutoFillEmail.autoAddEmails(email_str, adapter, Constant.autoEmails);
			adapter.notifyDataSetChanged();
			email.showDropDown();
		}
	};
	/**
	 * 密码文本改变时，判断email、密码和nickname是否都已填写，都填写则启用注册按钮
	 */
	TextWatcher passwdWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only enables the button once email, password and nickname are all non-blank after
			// trimming; nothing here turns it back off.
			String emailStr = email.getText().toString().trim();
			String passwdStr = passwd.getText().toString().trim();
			String nicknameStr = nickname.getText().toString().trim();
			if (emailStr == null || emailStr.equals("")
					|| passwdStr == null || passwdStr.equals("")
					|| nicknameStr == null || nicknameStr.equals("")) {
			} else {
				signIn.setClickable(true);
				signIn.setBackgroundResource(R.drawable.btn_reg_selector);
			}
		}
	};

	/**
	 * Hides the right-hand list button and the down arrow, makes the bar itself not clickable, and
	 * makes the left button close this screen.
	 */
	@SuppressLint("NewApi")
	/**
	 * 创建标题栏
	 */
	public void buildNavigationBar() {

		nav = (UINavigationView) findViewById(R.id.navigation);
		ImageButton left = (ImageButton) findViewById(R.id.nav_left_btn);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.nav_right_btn);
		ImageButton right = (ImageButton) relativeLayout.findViewById(R.id.list_sel);
		right.setVisibility(View.INVISIBLE);
		ImageButton down = (ImageButton) findViewById(R.id.arrow_down);
		nav.setClickable(false);
		down.setVisibility(View.GONE);
		setActivityTitle();
		// UI响应事件
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 设置标题
	 */
	public void setActivityTitle() {

		// Needs nav, so it must run after buildNavigationBar has found the navigation view.
		nav.setNavTitle(R.string.title_activity_user_sign_in);

	}

	/**
	 * 注册监听事件
	 */
	View.OnClickListener singIn_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String emailStr = email.getText().toString().trim();
			String passwdStr = passwd.getText().toString().trim();
			String nicknameStr = nickname.getText().toString().trim();
			// Values are trimmed first, so input made only of spaces counts as empty and stops
			// with a toast and no request.
			if (emailStr.equals("") || passwdStr.equals("")
					|| nicknameStr.equals("")) {
				Toast.makeText(
						UserSignInActivity.this,
						UserSignInActivity.this
								.getString(R.string.info_input_param_empty),
						Toast.LENGTH_SHORT).show();
				return;
			}

			String url = "http://sso.studyapp.example/login/zyMobileLogin";
			RequestParams params = new RequestParams();
			params.put("action", "regForMobile");
			// The client version is sent as a fixed value with every registration.
			params.put("version", "1.5.1");
			params.put("email", emailStr);
			params.put("password", passwdStr);
			params.put("nickname", nicknameStr);

			// The progress overlay is shown in onStart and hidden in each of onSuccess, onFailure
			// and onFinish, so it disappears whatever the outcome.
			RestClient.post(UserSignInActivity.this, url, false, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							process.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSuccess(String content) {
							process.setVisibility(View.INVISIBLE);
							boolean result = ResponseUtils
									.getResponseResult(content);
							if (result) {
								Toast.makeText(
										UserSignInActivity.this,
										getString(R.string.info_signin_sucess),
										Toast.LENGTH_SHORT).show();
								// 注册成功，保存用户名密码
								prfs.setUname(email.getText().toString());
								// Credentials are written before the try block and again inside
								// it, so they are saved even if the steps below throw.
								prfs.setPasswd(passwd.getText().toString().trim());
								try {
									Preferences preferences = new Preferences(
											UserSignInActivity.this);
									preferences.setIsLogout(true);
									prfs.setUname(email.getText()
											.toString());
									prfs.setPasswd(passwd
											.getText().toString().trim());
									// Before auto-login the stored grade ids are emptied and the
									// logout flag ends as false, and the cookie store is cleared
									// so the login request starts without old session cookies.
									prfs.setAddedIndexGradeIds("");
									prfs.setIsLogout(false);
									//清空cookie
									RestClient.cookieStore.clear();
									//登陆
									loginService.autoLogin(UserSignInActivity.this);
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								// A failed registration shows the server's "message"; if the reply
								// cannot be parsed or lacks it, a generic system-error toast is
								// shown.
								String message;
								try {

									JSONObject jsonObject = new JSONObject(
											content);
									message = jsonObject
											.getString("message");
									Toast.makeText(UserSignInActivity.this,
											message, Toast.LENGTH_SHORT)
											.show();
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(
											UserSignInActivity.this,
											getString(R.string.info_system_error),
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// On a network failure the raw response body, if any, is shown as the
							// toast text.
							process.setVisibility(View.INVISIBLE);
							Toast.makeText(UserSignInActivity.this, content,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish() {
							process.setVisibility(View.INVISIBLE);
						}

					});
		}
	};

	@Override
	public void didStartUserLogin() {

	}

	@Override
	public void didSuccessUserLogin(String message) {
		try {
			JSONObject jsonObject = new JSONObject(message);
			// Only the exact result "E_SUCCESS" counts as a login; any other value shows the
			// server message and opens the login screen.
			if (jsonObject.getString("result").equals("E_SUCCESS")) {
				Log.i("zuoye", "info: user login success");
				// "data" is read as a string and parsed again as its own JSON object to get the
				// uid.
				String data = jsonObject.getString("data");
				JSONObject jsonObjectData = new JSONObject(data);
				// The uid is kept in a field because didSuccessGetUserInfo later checks grade,
				// area and school for this same uid.
				uid = jsonObjectData.getString("uid");
				prfs.setUID(uid);
				loginService.userInfo.asyncPullUserInfo(UserSignInActivity.this, uid);
			} else {
				Toast.makeText(UserSignInActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
				// 登录失败进入登录页面
				Intent loginIntent = new Intent(UserSignInActivity.this, UserLoginActivity.class);
				startActivity(loginIntent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void didFailureUserLogin(String message) {

	}

	@Override
	public void didSuccessGetUserInfo(String message) {
		//保存用户信息
		loginService.userInfo.saveUserInfoToFile(UserSignInActivity.this, message);
		//判断年级，地区，学校是否完整
		boolean gradeExists = loginService.userInfo.checkGradeIsExists(UserSignInActivity.this, this.uid);
		// All three checks use the uid stored by didSuccessUserLogin, after the fetched info has
		// been saved to file first.
		boolean areaExists = loginService.userInfo.checkAreaIsExists(UserSignInActivity.this, this.uid);
		boolean schoolExists = loginService.userInfo.checkSchoolIsExists(UserSignInActivity.this, this.uid);
		//如果年级，地区，学校不完整进入选择年级页面
		if (gradeExists && areaExists && schoolExists) {
			// Only when grade, area and school all exist does the user go to the welcome screen; a
			// single missing one sends them to grade selection.
			Intent welcomeIntent = new Intent(UserSignInActivity.this,
					WelcomeActivity.class);
			startActivity(welcomeIntent);
		} else {
			Intent gradeIntent = new Intent(UserSignInActivity.this,
					ChooseGradeActivity.class);
			startActivity(gradeIntent);
		}
	}

	@Override
	public void didFailureGetUserInfo(String message) {

	}

	/**
	 * 昵称焦点监听事件
	 */
	View.OnFocusChangeListener nickNameOnFoucusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String nickname_str = nickname.getText().toString();
			// Same flow as the email check, but an empty nickname sends no request and only shows
			// the delete icon.
			if (!nickname_str.equals(null) && !nickname_str.equals("")) {
				//定义异步请求参数
				String url = "http://www.studyapp.example/api/index.php";
				RequestParams param = new RequestParams();
				param.put("action", "checknickname");
				param.put("nickname", nickname_str);
				RestClient.get(UserSignInActivity.this, url, false, param, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						System.out.println("onStart==");
						ivNickName.setVisibility(View.VISIBLE);
						ivNickName.setImageResource(R.drawable.progress_small);// 图片状态
						ivNickName.setClickable(true);
						// 开始动画
						ivNickName.startAnimation(progressAnim);
					}

					@Override
					public void onFinish() {
						System.out.println("onFinish==");
						ivNickName.clearAnimation();
						if (!isNickNameSuccess) {
							ivNickName.setImageResource(R.drawable.del_sound);// 图片状态
						} else {
							if (ivNickName.getVisibility() == View.GONE) {
								ivNickName.setVisibility(View.VISIBLE);
							} else {
								ivNickName.setImageResource(R.drawable.ico_sel_green);// 图片状态
								ivNickName.setClickable(false);
							}
						}
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable error) {
						isNickNameSuccess = false;
						ivNickName.setVisibility(View.GONE);
						System.out.println("onFailure==" + error);
						super.onFailure(error);
					}

					@Override
					public void onSuccess(String content) {
						ivNickName.clearAnimation();
						try {
							// Unlike the email reply, the whole response body is parsed with no
							// characters trimmed.
							JSONObject jsonObject = new JSONObject(content);
							isNickNameSuccess = ResponseUtils.getResponseResult(content);
							jsonObject.getString("result");

							String message = jsonObject.getString("message");

							if (isNickNameSuccess) {
								ivNickName.setImageResource(R.drawable.ico_sel_green);// 图片状态
								// Making the icon visible here covers the case where an earlier
								// failure hid it.
								ivNickName.setVisibility(View.VISIBLE);
							} else {
								if (!message.equals("") && !message.equals(null)) {
									Toast.makeText(UserSignInActivity.this, message, Toast.LENGTH_SHORT).show();
								}
								ivNickName.setImageResource(R.drawable.del_sound);// 图片状态
								// Tapping the delete icon clears the nickname and hides the icon.
								ivNickName.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										nickname.setText("");
										ivNickName.setVisibility(View.GONE);
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			} else {
				ivNickName.setImageResource(R.drawable.del_sound);// 图片状态
			}
		}
	};
	TextWatcher nickNameWatcher;
}
