/*
 * Final step of the school form: shows the chosen area, school and current grade, takes a class
 * name and submits everything to the server. onStart reads the area and school values from the
 * launching intent, checks login and loads the stored user record. Views are wired and the class
 * field prefilled only when the user is logged in and the record loads. The submit listener sends
 * an asynchronous GET and records success in a flag. onFinish then hides the progress bar and,
 * only after a positive reply, opens WelcomeActivity and closes this screen.
 */
package com.landedor.xue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.database.GradeSubjectInfoDatabase;
import com.landedor.xue.utils.ResponseUtils;
import com.landedor.xue.view.UINavigationView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 此Activity的主要功能是添加用户学校信息，是在
 * <code>InputSchoolsActivity</code>之后
 */
public class InputClassesActivity extends AuthActivity {
	/**
	 * 顶部导航栏左侧按钮，返回上一页
	 */
	private ImageButton backButton;
	/**
	 * 顶部导航栏右侧按钮，此页不显示
	 */
	private RelativeLayout okButton;
	/**
	 * 此Activity唯一的文本输入框，用于输入班级
	 */
	private EditText myClass;
	/**
	 * 此TextView的作用仅仅是显示用户选择的年级
	 */
	private TextView myGradeResult;
	/**
	 * 此TextView用于显示用户学校的选择结果，用于强调提示给用户
	 */
	private TextView mySchoolResult;

	/**
	 * 从上一个Activity中传来的值,地区编号和名称
	 */
	private String areaNo, provinceName, cityName, areaName;
	/**
	 * 从上一个Activity中传来的值,学校ID和名称
	 */
	private String selectSchoolId, selectSchool;
	/**
	 * 从<code>InputSchoolsActivity</code>中传来的值,用户手动输入的学校名称，
	 * 不为空时优先显示
	 */
	private String inputSchool;
	/**
	 * Read from UserInfo in onStart and sent as the uid parameter on submit.
	 */
	private String uid;
	/**
	 * 从上一个Activity中传来的值
	 */
	private Boolean isUserAdd;

	/**
	 * 在整个Activity中唯一出现的进度条
	 */
	private LinearLayout llProgress;
	/**
	 * Kept as a field so the response handler can save the reply through the same instance.
	 */
	private UserInfo ui;
	/**
	 * 用户配置信息；Map类型
	 */
	private Map<String, String> userData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		this.setContentView(R.layout.activity_input_classes);

	}

	@Override
	public void onStart() {
		super.onStart();
		llProgress = (LinearLayout) findViewById(R.id.load_school_data);
		UINavigationView uiNavigationView = (UINavigationView) findViewById(R.id.navigation);

		uiNavigationView.setNavTitle(R.string.title_activity_input_classes);
		backButton = uiNavigationView.getNavLeftBtn();
		okButton = uiNavigationView.getNavRightBtn();
		okButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(new OnBackListener());
		Bundle bundle = this.getIntent().getExtras();
		// The keys match the extras InputSchoolsActivity puts, but that screen puts no
		// selectSchoolId or selectSchool, so on that path those two read as null and only
		// inputSchool is set.
		areaNo = bundle.getString("number");
		provinceName = bundle.getString("province");
		cityName = bundle.getString("city");
		areaName = bundle.getString("county");
		isUserAdd = bundle.getBoolean("isUserAdd");
		selectSchoolId = bundle.getString("selectSchoolId");
		selectSchool = bundle.getString("selectSchool");
		inputSchool = bundle.getString("inputSchool");

		// 判断用户是否登录
		LoginService ls = new LoginService(InputClassesActivity.this);
		boolean isLogin = ls.isLogin();

		ui = new UserInfo();
		uid = ui.getUID(this);
		// A null result is treated below as a failed read of the stored user record and sends the
		// user to the login screen.
		userData = ui.getUserInfo(this, uid, true);

		// When the user is not logged in, only a toast is shown; the submit button gets no
		// listener and the fields stay empty.
		if (!isLogin) {
			// 提示用户登录
			Toast.makeText(this, getString(R.string.info_please_login),
					Toast.LENGTH_LONG).show();
		} else {
			// 判断读取用户本地登录信息是否成功
			if (userData != null) {
				// 初始化控件
				((Button)findViewById(R.id.btn_input_school_submit))
				.setOnClickListener(new OnInputSubmitListener());
				mySchoolResult = (TextView) findViewById(R.id.mySchoolResult);
				// Builds the display text by plain concatenation: province, city and county, then
				// the typed school when inputSchool is non-null, otherwise the selected school
				// name.
				StringBuilder schoolResult = new StringBuilder();
				schoolResult.append(provinceName);
				schoolResult.append(cityName);
				schoolResult.append(areaName);
				if (inputSchool != null) {
					schoolResult.append(inputSchool);
				} else {
					schoolResult.append(selectSchool);
				}
				mySchoolResult.setText(schoolResult);

				// entry, grade and class come from the stored user record; grade holds an id that
				// is turned into a name through the local grade database.
				String selectEntry = userData.get("entry");
				String selectGrade = userData.get("grade");
				String inputClass = userData.get("class");

				List<Map<String, String>> data = new ArrayList<Map<String, String>>();
				GradeSubjectInfoDatabase gsid = new GradeSubjectInfoDatabase(
						this);
				String gradeName = gsid.getGradeById(selectGrade);
				// The database is closed right after the single lookup.
				gsid.close();

				// 显示用户当前年级信息,此处年级仅作显示
				myGradeResult = (TextView) findViewById(R.id.myGradeResult);
				// The grade is only displayed here and is not part of the submit request.
				myGradeResult.setText(getString(R.string.is_new)
						+ gradeName.toString() + selectEntry
						+ getString(R.string.enter_school_year));

				myClass = (EditText) findViewById(R.id.myInputClass);
				// The stored class is treated as absent when it is null, empty, or the literal
				// text "null". It fills only an empty field, so a class typed before a restart stays.
				if (inputClass != null && !inputClass.equals("null")
						&& !inputClass.equals("") && myClass.getText().length() == 0) {
					myClass.setText(inputClass);
				}
			} else {
				Toast.makeText(this,
						getString(R.string.info_save_user_info_fail),
						Toast.LENGTH_LONG).show();
				startActivity(new Intent(this, UserLoginActivity.class));
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 成员类，提交按钮的点击事件处理程序
	 */
	class OnInputSubmitListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Only a zero-length class is refused; the text is sent as typed, without trimming.
			String className = myClass.getText().toString();

			if (className.length() == 0) {
				Toast.makeText(InputClassesActivity.this,
						getString(R.string.info_please_input_class_number),
						Toast.LENGTH_LONG).show();
			} else {
				RequestParams requestParams = new RequestParams();
				// The request combines the area and school values from the intent with the typed
				// class; school and school_id are null when the school was typed by hand.
				requestParams.put("uid", uid);
				requestParams.put("provinceName", provinceName);
				requestParams.put("cityName", cityName);
				requestParams.put("area", areaName);
				requestParams.put("area_id", areaNo);
				requestParams.put("school_id", selectSchoolId);
				requestParams.put("school", selectSchool);
				requestParams.put("inputSchoolName", inputSchool);
				requestParams.put("class", className);

				RestClient.get(InputClassesActivity.this,
						"http://api.schoolapp.example/api/user/modifyareaschool", false,
						requestParams, new AsyncHttpResponseHandler() {
							// Set in onSuccess and read in onFinish, which the handler calls after
							// either onSuccess or onFailure.
							private boolean success = false;

							@Override
							public void onStart() {
								llProgress.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(String response) {
								boolean responseResult = ResponseUtils
										.getResponseResult(response);
								if (responseResult) {
									success = true;
									Toast.makeText(
											InputClassesActivity.this,
											getString(R.string.info_write_school_info_sucess),
											Toast.LENGTH_LONG).show();
									// The reply itself is saved as the local user record; a failed
									// save is ignored and does not undo the success.
									try {
										ui.saveUserInfoToFile(
												InputClassesActivity.this,
												response);
									} catch (Exception e) {
										// 保存本地用户信息失败时忽略
									}
								} else {
									Toast.makeText(
											InputClassesActivity.this,
											getString(R.string.info_write_school_info_fail),
											Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								// Either argument may be null, so each is logged only when
								// present.
								if (error != null) {
									Log.e("zuoye", error.toString());
								}
								if (content != null) {
									Log.e("zuoye", content);
								}
								Toast.makeText(
										InputClassesActivity.this,
										getString(R.string.info_write_school_info_fail),
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onFinish() {
								// The progress bar is hidden before navigating; finishing after
								// starting WelcomeActivity removes this screen from the back
								// stack.
								llProgress.setVisibility(View.INVISIBLE);
								if (success) {
									InputClassesActivity.this
											.startActivity(new Intent(
													InputClassesActivity.this,
													WelcomeActivity.class));
									InputClassesActivity.this.finish();
								}
							}
						});

			}
		}

	}

	/**
	 * 成员类，左侧按钮返回上一页的事件绑定
	 */
	class OnBackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			InputClassesActivity.this.finish();
		}

	}

}
