/*
 * Shows the signed-in user's centre screen: badge counts for new answers, followed answers and
 * system messages, plus links to the question lists, system messages, grade choice, sharing, a
 * version check and logout. onCreate binds the views, wires the click handlers and runs a silent
 * update check that can only reveal the new-version marker. Each onResume shows the progress bar,
 * asks UserInfo to pull the user's data and registers this activity as its delegate. The result
 * then arrives in didSuccessGetUserInfo or didFailureGetUserInfo, which hide the bar and, once the
 * data is saved, redraw the badges. Logout calls the sign-on service and, on success, clears the
 * login state, the user file and the cookies.
 */
package com.landedor.xue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.component.UserInfoInterface;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.view.UINavigationView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

public class UserCenterActivity extends AuthActivity implements
		UserInfoInterface {

	private Map<String, String> info = new HashMap<String, String>();

	/**
	 * Fetches the user's data, saves it and supplies the badge counts; the same instance is reused
	 * on every resume.
	 */
	private UserInfo userInfo;
	private RelativeLayout rlQuite;
	private Preferences prfs;
	/**
	 * Read once in onCreate; the click handlers and logout read prfs.uid() again instead of using
	 * this copy.
	 */
	private String uid;
	private RelativeLayout rlMyQuestion, rlMyConcern, rlMyAnswer, rlSet,
			rlShareFriends;
	private RelativeLayout rlVersion, rlSystemMsg;
	private TextView tvMyQuestionNum, tvMyConcernNum, tvSystemMsg, tvVersion;

	/**
	 * Loading overlay shared by the user-info pull and logout; every result path sets it back to
	 * GONE.
	 */
	private LinearLayout progress;
	private UINavigationView nav;
	private ImageButton ibLeft;
	private RelativeLayout rlRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置友盟错误捕捉
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_user_center);

		nav = (UINavigationView) findViewById(R.id.navigation);
		LinearLayout llChange = (LinearLayout) nav
				.findViewById(R.id.change_grade_subject_btn);
		// The grade/subject switch inside the shared navigation bar is disabled on this screen.
		llChange.setClickable(false);

		rlMyQuestion = (RelativeLayout) findViewById(R.id.rl_my_question);
		rlMyConcern = (RelativeLayout) findViewById(R.id.rl_my_concern);
		rlMyAnswer = (RelativeLayout) findViewById(R.id.rl_my_answer);

		rlSystemMsg = (RelativeLayout) findViewById(R.id.rl_system_msg);
		rlSet = (RelativeLayout) findViewById(R.id.rl_set);
		rlVersion = (RelativeLayout) findViewById(R.id.rl_version);
		rlShareFriends = (RelativeLayout) findViewById(R.id.rl_share_friends);
		rlQuite = (RelativeLayout) findViewById(R.id.rl_quite);
		tvMyQuestionNum = (TextView) findViewById(R.id.tv_my_question_num);
		tvMyConcernNum = (TextView) findViewById(R.id.tv_my_concern_num);
		tvSystemMsg = (TextView) findViewById(R.id.tv_system_msg_num);
		tvVersion = (TextView) findViewById(R.id.tv_version_new);
		prfs = new Preferences(this);
		userInfo = new UserInfo();
		uid = prfs.uid();
		nav.setNavTitle(R.string.user_center);
		ibLeft = (ImageButton) findViewById(R.id.nav_left_btn);
		rlRight = (RelativeLayout) findViewById(R.id.nav_right_btn);
		// Hides the right-hand navigation button while keeping its space in the bar.
		rlRight.setVisibility(View.INVISIBLE);
		progress = (LinearLayout) findViewById(R.id.progress);

		setOnClickListener();
		// Silent check on open; its listener only reveals the new-version marker, and the version
		// row's click handler later replaces that listener with one that also gives feedback.
		versionCheck();
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the badges refresh after the user returns from the screens
		// opened here. Setting the delegate is what routes the pulled data back into
		// didSuccessGetUserInfo or didFailureGetUserInfo.
		progress.setVisibility(View.VISIBLE);
		userInfo.asyncPullUserInfo(UserCenterActivity.this, uid);
		userInfo.delegate = UserCenterActivity.this;
		super.onResume();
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
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Reads the three counts from userInfo for the current uid and shows each one as a badge. A
	 * count of 0 hides its badge with INVISIBLE, so the row layout does not shift; for example, 3
	 * new answers shows "3" on the my-question row, while 0 leaves it blank.
	 */
	private void initNums() {
		int questionNums = userInfo.getUserNewAnswerCount(this, uid);
		int attenionNums = userInfo.getUserInterestAnswerCount(this, uid);
		int systemMsgNums = userInfo.getUserNewMsgCount(this, uid);

		if (questionNums != 0) {
			tvMyQuestionNum.setVisibility(View.VISIBLE);
			tvMyQuestionNum.setText(String.valueOf(questionNums));
		} else {
			tvMyQuestionNum.setVisibility(View.INVISIBLE);
		}

		if (attenionNums != 0) {
			tvMyConcernNum.setVisibility(View.VISIBLE);
			tvMyConcernNum.setText(String.valueOf(attenionNums));
		} else {
			tvMyConcernNum.setVisibility(View.INVISIBLE);
		}

		if (systemMsgNums != 0) {
			tvSystemMsg.setVisibility(View.VISIBLE);
			tvSystemMsg.setText(String.valueOf(systemMsgNums));
		} else {
			tvSystemMsg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 按钮事件
	 */
	private void setOnClickListener() {

		ibLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserCenterActivity.this.finish();
			}
		});
		// 我的提问
		rlMyQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three list rows open the same CircleQuestionActivity and differ only in the
				// action extra passed along with the uid.
				Intent intent = new Intent(UserCenterActivity.this,
						CircleQuestionActivity.class);
				intent.putExtra("action", "myqlist");
				intent.putExtra("uid", prfs.uid());
				startActivity(intent);
			}
		});

		// 我的关注
		rlMyConcern.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this,
						CircleQuestionActivity.class);
				intent.putExtra("action", "myattention");
				intent.putExtra("uid", prfs.uid());
				startActivity(intent);
			}
		});

		// 我的回答
		rlMyAnswer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this,
						CircleQuestionActivity.class);
				intent.putExtra("action", "myanswer");
				intent.putExtra("uid", prfs.uid());
				startActivity(intent);
			}
		});

		rlSystemMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 系统消息
				startActivity(new Intent(UserCenterActivity.this,
						UserCenterMsgActivity.class));

			}
		});
		rlSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The settings row opens the grade chooser.
				startActivity(new Intent(UserCenterActivity.this,ChooseGradeActivity.class));

			}
		});
		rlVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Manual check: the listener set below replaces the one from versionCheck. Status
				// 0 then shows the marker and the update dialog, 1 to 3 each show a toast, and any
				// other status is ignored.
				UmengUpdateAgent.update(UserCenterActivity.this);
				UmengUpdateAgent.setUpdateAutoPopup(false);

				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

					@Override
					public void onUpdateReturned(int status,
							UpdateResponse response) {
						switch (status) {
						case 0: // 有新版本
							tvVersion.setVisibility(View.VISIBLE);
							UmengUpdateAgent.showUpdateDialog(
									UserCenterActivity.this, response);
							break;
						case 1:
							Toast.makeText(UserCenterActivity.this, "没有新版本", Toast.LENGTH_SHORT)
									.show();
							break;
						case 2:
							Toast.makeText(UserCenterActivity.this,
									"没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(UserCenterActivity.this, "连接超时", Toast.LENGTH_SHORT)
									.show();
							break;
						}

					}

				});

			}
		});
		rlShareFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A plain-text ACTION_SEND lets any app that accepts shared text post the
				// invitation string.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_friends_content));
				intent.setType("text/plain");
				startActivity(intent);
			}
		});
		// 注销按钮
		rlQuite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs out the uid currently stored in preferences.
				loginOut(prfs.uid());
			}
		});

	}

	public void versionCheck() {

		// Allows the check on any network and turns off the automatic popup, so a found update
		// only shows tvVersion on this screen.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(UserCenterActivity.this);
		UmengUpdateAgent.setUpdateAutoPopup(false);

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int status, UpdateResponse response) {
				// Only status 0 reacts; every other result leaves the marker hidden.
				switch (status) {
				case 0: // 有新版本
					tvVersion.setVisibility(View.VISIBLE);
					break;
				}
			}

		});

	}

	/**
	 * 退出登陆
	 */
	public void loginOut(final String uid) {
		// Asks the sign-on logout endpoint for a JSON reply; uid is final because the success
		// handler needs it to delete that user's file.
		RequestParams rp = new RequestParams();
		rp.put("uid", uid);
		rp.put("qingguo_return_type", "json");
		rp.put("successUri", "http://www.homework.example/");

		RestClient.get(this, "http://sso.homework.example/login/logout", false, rp,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(String response) {
						progress.setVisibility(View.GONE);
						// Success is detected by the substring E_SUCCESS anywhere in the body. The
						// logout flag is then set, the user's saved file and the shared cookie
						// store are cleared, and the welcome screen is opened. Any other body
						// shows the logout-failed toast.
						if (response.indexOf("E_SUCCESS") != -1) {
							new Preferences(UserCenterActivity.this)
									.setIsLogout(true);
							userInfo.delUserInfoFile(UserCenterActivity.this,
									uid);
							RestClient.cookieStore.clear();
							startActivity(new Intent(UserCenterActivity.this,
									WelcomeActivity.class));
						} else {
							Toast.makeText(
									UserCenterActivity.this,
									getString(R.string.info_user_logout_fail),
									Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A network failure only logs the error and the body; the user stays
						// signed in and sees no message.
						progress.setVisibility(View.GONE);
						if (error != null) {
							Log.e("zuoye", error.toString());
						}
						if (content != null) {
							Log.e("zuoye", content);
						}
					}

					@Override
					public void onFinish() {
						progress.setVisibility(View.GONE);
					}

				});

	}

	/**
	 * The login callbacks of UserInfoInterface are left empty; this screen only handles the
	 * user-info pull.
	 */
	@Override
	public void didStartUserLogin() {
	}

	@Override
	public void didSuccessUserLogin(String info) {
	}

	@Override
	public void didFailureUserLogin(String info) {
	}

	@Override
	public void didSuccessGetUserInfo(String info) {
		progress.setVisibility(View.GONE);
		// Badges are redrawn only if the received data is saved; a failed save keeps the old
		// badges and shows a toast.
		if (userInfo.saveUserInfoToFile(UserCenterActivity.this, info)) {
			initNums();

		} else {
			Toast.makeText(UserCenterActivity.this,
					getString(R.string.info_save_user_info_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void didFailureGetUserInfo(String info) {
		// A failed fetch leaves the badges as they were and shows a long toast.
		progress.setVisibility(View.GONE);
		Toast.makeText(UserCenterActivity.this,
				getString(R.string.info_get_user_info_fail), Toast.LENGTH_LONG)
				.show();
	}

}
