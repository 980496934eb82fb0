/*
 * Lets the user type a school name for an area chosen earlier and passes it on to
 * InputClassesActivity. onStart reads the area values and an isUserAdd flag from the launching
 * intent, checks login and loads the stored user record. When the user is logged in, it wires the
 * submit button, shows the area and may prefill the school field. Submitting a non-empty name
 * starts InputClassesActivity with the same area extras plus inputSchool.
 */
package com.landedor.xue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.view.UINavigationView;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 此Activity的主要功能是手动输入用户学校信息，在<code>InputClassesActivity
 * </code>之前
 */
public class InputSchoolsActivity extends AuthActivity {

	/**
	 * 顶部导航栏左侧按钮，点击可以返回上一页
	 */
	private ImageButton backButton;
	/**
	 * 顶部导航栏右侧按钮，此页不显示
	 */
	private RelativeLayout okButton;
	/**
	 * 此控件仅仅是一个显示作用，显示用户选择的地区
	 */
	private TextView myArea;
	/**
	 * 这是此Activity中唯一的文本输入控件，用于输入学校
	 */
	private EditText myInputSchool;
	/**
	 * 从上一个Activity中传来的值,地区编号和名称
	 */
	private String areaNo;
	private String provinceName;
	private String cityName;
	private String areaName;
	/**
	 * 从上一个Activity中传来的值
	 */
	private Boolean isUserAdd;

	/**
	 * Read from UserInfo in onStart and used to load the stored user record.
	 */
	private String uid;
	/**
	 * 用于保存用户信息的类实例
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
		this.setContentView(R.layout.activity_input_schools);
	}

	/**
	 * 将输入的学校信息传递给<code>InputClassesActivity</code>
	 */
	private void sendData() {
		// Any non-empty text is accepted, including spaces only, because the length is checked
		// without trimming.
		String inputSchool = myInputSchool.getText().toString();

		if (inputSchool.length() > 0) {
			Intent inputClassActivity = new Intent(this,
					InputClassesActivity.class);
			// Extra keys must match those InputClassesActivity reads in onStart; no
			// selected-school extras are put, so that screen shows inputSchool.
			inputClassActivity.putExtra("number", areaNo);
			inputClassActivity.putExtra("province", provinceName);
			inputClassActivity.putExtra("city", cityName);
			inputClassActivity.putExtra("county", areaName);
			inputClassActivity.putExtra("isUserAdd", isUserAdd);
			inputClassActivity.putExtra("inputSchool", inputSchool);
			this.startActivity(inputClassActivity);
		} else {
			Toast.makeText(this,
					getString(R.string.info_please_input_school),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 成员类，按钮的onclick实现
	 */
	class OnInputSubmitListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			sendData();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports resume to the analytics agent; paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// 获得控件实例，初始化Title栏
		UINavigationView uiNavigationView = (UINavigationView) findViewById(R.id.navigation);
		uiNavigationView.setNavTitle(R.string.title_activity_input_schools);

		backButton = uiNavigationView.getNavLeftBtn();
		okButton = uiNavigationView.getNavRightBtn();
		// 设置右侧按钮不可见
		okButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(new OnBackListener());

		Bundle bundle = this.getIntent().getExtras();
		areaNo = bundle.getString("number");
		provinceName = bundle.getString("province");
		cityName = bundle.getString("city");
		areaName = bundle.getString("county");
		// getBoolean yields false when the extra is absent, so the prefill below is then skipped.
		isUserAdd = bundle.getBoolean("isUserAdd");

		// 判断用户是否登录
		LoginService ls = new LoginService(InputSchoolsActivity.this);
		boolean isLogin = ls.isLogin();
		// 设置用户数据
		ui = new UserInfo();
		uid = ui.getUID(this);
		userData = ui.getUserInfo(this, uid, true);

		// When the user is not logged in, only a toast is shown and the submit button gets no
		// listener.
		if (!isLogin) {
			// 提示用户登录
			Toast.makeText(this, getString(R.string.info_please_login),
					Toast.LENGTH_LONG).show();
		} else {
			// 初始化控件
			((Button)findViewById(R.id.btn_input_school_submit))
			.setOnClickListener(new OnInputSubmitListener());
			myArea = (TextView) findViewById(R.id.myAreaResult);
			// Plain concatenation of the three names, with no separators.
			myArea.setText(provinceName + cityName + areaName);
			myInputSchool = (EditText) findViewById(R.id.myInputSchool);

			// 显示修改用户当前学校
			if (isUserAdd) {
				String mySchool = userData.get("school");
				if (mySchool != null && myInputSchool.getText().length() == 0) {
					myInputSchool.setText(mySchool);
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 成员类，左侧按钮的onclick实现
	 */
	class OnBackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			InputSchoolsActivity.this.finish();

		}

	}

}
