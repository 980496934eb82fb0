/*
 * Shows another user's profile. onCreate binds the views and immediately shows the nickname and
 * avatar passed in the intent. loadData then fetches the user's info by uid and fills in a fresh
 * avatar, an education description and four counters. When the viewer is logged in, the navigation
 * bar's right button shows an unread-count badge; otherwise that button is hidden. The list
 * buttons open CircleQuestionActivity for the viewed user. The ask button goes through
 * UserLoginActivity first when logged out, and result code 4 from that screen leads on to the
 * grade/subject chooser.
 */
package com.landedor.xue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.xue.R;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.database.GradeSubjectInfoDatabase;
import com.landedor.xue.utils.Utils;
import com.landedor.xue.view.UINavigationView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看用户资料
 * 
 */
public class UserInfoActivity extends Activity {

	private ImageLoader imageLoader;
	private UINavigationView navigation;
	private ImageButton ibLeft;
	private RelativeLayout rlRight;
	private ImageButton ibRight;
	private ImageView ivAvatar;
	private TextView tvNickname;
	private ImageButton ibAskQuestionToUid;
	private TextView tvUserDesc;
	private TextView tvQuestionNumValue;
	private TextView tvAnswerNumValue;
	private TextView tvAddFlowerValue;
	private TextView tvHelpNumValue;
	private Button btUserQuestion;
	private Button btUserFollow;
	private Button btUserAnswer;
	private Button btUserQuestionToUid;
	private String uid;
	private String avatar;
	private String desc;
	private String nickname;
	private LinearLayout llProgress;
	private LoginService ls;
	private boolean is_login;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		imageLoader = ImageLoader.getInstance();
		// Configuration comes from Utils.initConfig; the loader must be initialised before the
		// displayImage calls below and in loadData.
		imageLoader.init(Utils.initConfig(this));

		ls = new LoginService(this);

		navigation = (UINavigationView) findViewById(R.id.navigation);
		// Placeholder title until the nickname from the intent replaces it a few lines further
		// down.
		navigation.setNavTitle(R.string.wait);
		ibLeft = (ImageButton) navigation.findViewById(R.id.nav_left_btn);

		rlRight = (RelativeLayout) navigation.findViewById(R.id.nav_right_btn);

		ibRight = (ImageButton) navigation.findViewById(R.id.list_sel);
		ibRight.setImageResource(R.drawable.list_sel);

		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		tvNickname = (TextView) findViewById(R.id.tv_nick_name);
		ibAskQuestionToUid = (ImageButton) findViewById(R.id.ib_ask_question_to_uid);
		tvUserDesc = (TextView) findViewById(R.id.tv_user_desc);

		tvQuestionNumValue = (TextView) findViewById(R.id.tv_question_num_value);
		tvAnswerNumValue = (TextView) findViewById(R.id.tv_answer_num_value);
		tvAddFlowerValue = (TextView) findViewById(R.id.tv_add_flower_value);
		tvHelpNumValue = (TextView) findViewById(R.id.tv_help_num_value);

		btUserQuestion = (Button) findViewById(R.id.bt_user_question);
		btUserAnswer = (Button) findViewById(R.id.bt_user_answer);
		btUserQuestionToUid = (Button) findViewById(R.id.bt_user_question_to_uid);
		btUserFollow = (Button) findViewById(R.id.bt_user_follow);

		llProgress = (LinearLayout) findViewById(R.id.question_list_progressbar);

		// Login state is read once here and only drives the badge and the right button; the ask
		// button calls ls.isLogin() again at click time, so a login made after this point is still
		// seen.
		is_login = ls.isLogin();

		if (is_login) {
			LinearLayout ll = (LinearLayout) rlRight.findViewById(R.id.unread_num_container);
			UserInfo userInfo = new UserInfo();
			Preferences preferences = new Preferences(this);
			// The count is for the stored uid from Preferences, i.e. the logged-in viewer, not the
			// profile being shown; the badge is made visible only when the count is above zero.
			int unreadCount = userInfo.getUserUnreadCount(this, preferences.uid());
			if (unreadCount > 0) {
				ll.setVisibility(View.VISIBLE);
				TextView tvUnreadNum = (TextView) ll.findViewById(R.id.unread_num);
				tvUnreadNum.setText(String.valueOf(unreadCount));
			}
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the navigation layout.
			ibRight.setVisibility(View.INVISIBLE);
		}

		setOnClickListener();

		Intent intent = getIntent();
		// Missing extras come back as null and are shown as-is until loadData replaces the avatar;
		// uid is also the key for the request and for every list button.
		uid = intent.getStringExtra("uid");
		nickname = intent.getStringExtra("nickname");
		avatar = intent.getStringExtra("avatar");

		navigation.setNavTitle(nickname);
		tvNickname.setText(nickname);
		imageLoader.displayImage(avatar, ivAvatar, Utils.initOptions());
		loadData(uid);

		MobclickAgent.onError(this);
	}

	@Override
	public void onStart() {
		super.onStart();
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
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setOnClickListener() {
		ibLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ibRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserInfoActivity.this, UserCenterActivity.class));
			}
		});

		ibAskQuestionToUid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ls.isLogin()) {
					startChooseGradeSubjectActivity();
				} else {
					Intent intent = new Intent(UserInfoActivity.this, UserLoginActivity.class);
					// This intent carries no enter_from extra, so UserLoginActivity ends with
					// setResult(4, …), which onActivityResult below reacts to.
					startActivityForResult(intent, 4);
				}
			}
		});

		btUserQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, CircleQuestionActivity.class);
				// The four list buttons differ only in the action extra they pass alongside the
				// viewed uid and nickname.
				intent.putExtra("action", "myqlist");
				intent.putExtra("uid", uid);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
			}

		});

		btUserFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, CircleQuestionActivity.class);
				intent.putExtra("action", "myattention");
				intent.putExtra("uid", uid);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
			}

		});

		btUserAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, CircleQuestionActivity.class);
				intent.putExtra("action", "myanswer");
				intent.putExtra("uid", uid);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
			}

		});

		btUserQuestionToUid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this, CircleQuestionActivity.class);
				intent.putExtra("action", "myaskto");
				intent.putExtra("uid", uid);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode: only a result of 4 (set by
		// UserLoginActivity after a complete login) opens the chooser, and any other result, such
		// as backing out of login, does nothing.
		switch (resultCode) {
		// 登录以后跳转回来
		case 4:
			startChooseGradeSubjectActivity();
			break;
		}
	}

	public void startChooseGradeSubjectActivity() {
		Intent intent = new Intent();
		intent.setClass(UserInfoActivity.this, ChooseGradeSubjectActivity.class);
		// The viewed user's uid and nickname are passed as the recipient, so the question started
		// there is addressed to this profile.
		intent.putExtra("to_uid", uid);
		intent.putExtra("to_nickname", nickname);
		startActivity(intent);
	}

	public void loadData(String uid) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		String url = "http://homework.example/api/user/myinfo";

		RestClient.get(this, url, false, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// The spinner is shown when the request starts and hidden again in onSuccess,
				// onFailure and onFinish, so it disappears whichever way the request ends.
				llProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);

				llProgress.setVisibility(View.GONE);
				UserInfo userInfo = new UserInfo();
				JSONObject jo = userInfo.parseUserInfo(content);
				boolean checkResponse = userInfo.checkResponse(jo);
				// Nothing on screen changes unless UserInfo.checkResponse accepts the parsed
				// object; a rejected response leaves the intent's nickname and avatar in place.
				if (checkResponse) {
					// Avatar and education info are parsed in separate try blocks, so a missing
					// avatar does not stop the description and counters from being filled.
					try {
						avatar = jo.getJSONObject("data").getJSONObject("gexinginfo").getString("avatar_200");
						imageLoader.displayImage(avatar, ivAvatar, Utils.initOptions());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						// Any missing key throws JSONException and skips the rest of this block;
						// for example, if only "flower" is absent, the description and
						// question/answer counts are already set but the flower and help counts
						// keep their old text.
						JSONObject jOjEduinfo = jo.getJSONObject("data").getJSONObject("eduinfo");
						String entry = jOjEduinfo.getString("entry");
						String province = jOjEduinfo.getString("province");
						String city = jOjEduinfo.getString("city");
						String area = jOjEduinfo.getString("area");
						String school = jOjEduinfo.getString("school");
						String grade = jOjEduinfo.getString("grade");
						String classstr = jOjEduinfo.getString("class");

						GradeSubjectInfoDatabase db = new GradeSubjectInfoDatabase(UserInfoActivity.this);
						// The grade field is an id, translated to a display name through the local
						// grade/subject database.
						String gradeName = db.getGradeById(grade);

						// Worked example: entry "2012", province "P", city "C", area "A", school
						// "S", grade name "G", class "3" give "2012年就读于PCASG3班".
						desc = entry + "年就读于" + province + city + area + school + gradeName + classstr + "班";
						tvUserDesc.setText(desc);

						tvQuestionNumValue.setText(jOjEduinfo.getString("question"));
						tvAnswerNumValue.setText(jOjEduinfo.getString("answer"));
						tvAddFlowerValue.setText(jOjEduinfo.getString("flower"));
						tvHelpNumValue.setText(jOjEduinfo.getString("sum_help_counts"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				llProgress.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				llProgress.setVisibility(View.GONE);
			}

		});

	}
}
