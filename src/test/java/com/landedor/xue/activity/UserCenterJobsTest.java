/*
 * Tests another user's profile screen, the user centre, the system message list, logout and the
 * update check, each against a running backend server. Each test first builds users, questions,
 * answers and follows through QaFixture calls, switching the logged-in user between calls. It then
 * starts the activity under Robolectric and waits with Host.waitFor until the screen has loaded
 * asynchronously. Taps go through the tap helper, and the test checks the intent each tap started,
 * using its class name and its action and uid extras. setUp starts the server if needed and resets
 * process state before every test, so no test sees another's login.
 */
package com.landedor.xue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.model.CenterMsg;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile, the user centre, system messages; logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserCenterJobsTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureStarted();
		// This runs after the server is up, because the fixture resets state that other QaFixture
		// calls rely on.
		QaFixture.freshProcess();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the view and returns what the activity then started. */
	private static Intent tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Each tap pops the next queued started intent, so it only sees what this click launched.
		// When the click launched nothing it returns null, which the version test checks.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String list(Intent intent) {
		// The short class name keeps the leading dot relative to the app package, so results read
		// like ".activity.CircleQuestionActivity myqlist 12".
		return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("action") + " " + intent.getStringExtra("uid");
	}

	@Test
	public void anotherUsersProfileWithCountsAndButtons() throws Exception {
		String[] other = QaFixture.newUser("user"), me = QaFixture.newUser("user");
		// The uid returned by this login is the profile owner that every intent below must carry.
		String b = QaFixture.login(other);
		QaFixture.profile(QaFixture.token(), "19");
		// The other user asks one question, which the screen must count as 1.
		QaFixture.ask("小学", "数学", "问题");
		QaFixture.login(me);
		String qid = QaFixture.ask("小学", "数学", "问题");
		QaFixture.login(other);
		String aid = QaFixture.answer(qid, "答案");
		QaFixture.login(me);
		QaFixture.call("http://homework.example/answer/flower/create", "answer_id", aid);

		Intent fromRank = new Intent().putExtra("uid", b).putExtra("nickname", other[2])
				.putExtra("avatar", "http://files.example/avatar/" + b + ".png");
		Activity info = Robolectric.buildActivity(UserInfoActivity.class, fromRank).setup().get();
		// The counts arrive asynchronously, so the test waits for the question count before
		// reading any other field.
		assertTrue(Host.waitFor(() -> text(info, R.id.tv_question_num_value).equals("1")));
		Host.screenshot(info, "user-info");
		assertEquals("2023年就读于江苏省苏州市姑苏区苏州实验学校初中3班", text(info, R.id.tv_user_desc));
		// The answer, flower and help counts are joined into one string so that one assertion
		// checks all three.
		assertEquals("1 1 1", text(info, R.id.tv_answer_num_value) + " " + text(info, R.id.tv_add_flower_value) + " "
				+ text(info, R.id.tv_help_num_value));
		assertEquals(".activity.CircleQuestionActivity myqlist " + b, list(tap(info, R.id.bt_user_question)));
		assertEquals(".activity.CircleQuestionActivity myanswer " + b, list(tap(info, R.id.bt_user_answer)));
		assertEquals(".activity.CircleQuestionActivity myaskto " + b, list(tap(info, R.id.bt_user_question_to_uid)));
		assertEquals(".activity.CircleQuestionActivity myattention " + b, list(tap(info, R.id.bt_user_follow)));
		// Asking this user a question opens grade and subject selection with the profile owner as
		// to_uid.
		Intent askTo = tap(info, R.id.ib_ask_question_to_uid);
		assertEquals(".activity.ChooseGradeSubjectActivity " + b, askTo.getComponent().getShortClassName() + " " + askTo.getStringExtra("to_uid"));
	}

	@Test
	public void askingWhileLoggedOutLogsInFirst() throws Exception {
		String[] other = QaFixture.newUser("user"), me = QaFixture.newUser("user");
		// Both sessions come from QaFixture.session instead of QaFixture.login, and the tap below
		// must still reach the login screen.
		String b = QaFixture.session(other[0], other[1]).getString("uid");
		QaFixture.profile(QaFixture.session(me[0], me[1]).getString("token"), "16");
		Activity info = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("uid", b).putExtra("nickname", "b")).setup().get();
		Intent toLogin = tap(info, R.id.ib_ask_question_to_uid);
		// The tap started the login screen for a result with request code 4.
		assertEquals(4, shadowOf(info).getNextStartedActivityForResult().requestCode);

		Activity login = Robolectric.buildActivity(UserLoginActivity.class, toLogin).setup().get();
		QaFixture.submitLogin(login, me);
		assertTrue(Host.waitFor(login::isFinishing));
		// Feeding the login's result back to the profile resumes the interrupted ask, so the next
		// intent carries to_uid.
		shadowOf(info).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(b, shadowOf(info).getNextStartedActivity().getStringExtra("to_uid"));
	}

	@Test
	public void userCentreBadgesListsSettingsUpdateShare() throws Exception {
		String[] me = QaFixture.newUser("user"), other = QaFixture.newUser("user");
		QaFixture.login(me);
		String mine = QaFixture.ask("小学", "数学", "问题");
		QaFixture.login(other);
		QaFixture.answer(mine, "答案");
		String followed = QaFixture.ask("小学", "数学", "问题");
		QaFixture.login(me);
		QaFixture.call("http://homework.example/question/attention/create", "question_id", followed);
		QaFixture.login(other);
		QaFixture.answer(followed, "答案");
		String a = QaFixture.login(me);

		Activity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// Two answers reach me, one to my own question and one to the followed question, so the
		// message badge waits for "2".
		assertTrue(Host.waitFor(() -> text(centre, R.id.tv_system_msg_num).equals("2")));
		Host.screenshot(centre, "user-centre");
		assertEquals("1 1", text(centre, R.id.tv_my_question_num) + " " + text(centre, R.id.tv_my_concern_num));
		assertEquals(".activity.CircleQuestionActivity myqlist " + a, list(tap(centre, R.id.rl_my_question)));
		assertEquals(".activity.CircleQuestionActivity myattention " + a, list(tap(centre, R.id.rl_my_concern)));
		assertEquals(".activity.CircleQuestionActivity myanswer " + a, list(tap(centre, R.id.rl_my_answer)));
		assertEquals(".activity.UserCenterMsgActivity", tap(centre, R.id.rl_system_msg).getComponent().getShortClassName());
		assertEquals(".activity.ChooseGradeActivity", tap(centre, R.id.rl_set).getComponent().getShortClassName());
		// Checking the version starts no activity and only shows a toast, because the server
		// publishes no newer release at this point.
		assertNull(tap(centre, R.id.rl_version));
		assertTrue(Host.waitFor(() -> "没有新版本".equals(ShadowToast.getTextOfLatestToast())));
		Intent share = tap(centre, R.id.rl_share_friends);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(centre.getString(R.string.share_friends_content), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void logoutStaysLoggedOutWhenTheNextAuthenticatedScreenStarts() throws Exception {
		String uid = QaFixture.login(QaFixture.newUser("user"));
		String token = QaFixture.token();
		ActivityController<UserCenterActivity> centre = Robolectric.buildActivity(UserCenterActivity.class).setup();
		// This clicks the quit row, which logs out and returns to the welcome screen.
		centre.get().findViewById(R.id.rl_quite).performClick();
		assertTrue(Host.waitFor(() -> QaFixture.started(centre.get(), WelcomeActivity.class)));
		// After logout the server rejects the old token with the login-required description.
		assertEquals("请先登录", Host.get("http://api.homework.example/api/sysmessage/mylist", token).getString("desc"));
		assertNull(new UserInfo().getUserInfo(centre.get(), uid, false));
		// The centre is paused and stopped before the log is cleared, so log output from here on
		// belongs to the next screen.
		centre.pause().stop();
		ShadowLog.clear();

		Activity next = Robolectric.buildActivity(ChooseGradeActivity.class).setup().get();
		assertTrue(new Preferences(next).isLogout());
		assertFalse(QaFixture.sent("zyMobileLogin"));
		assertFalse(new LoginService(next).isLogin());
	}

	@Test
	public void systemMessagesSixAtATimeOlderAtTheFooter() throws Exception {
		String[] me = QaFixture.newUser("user");
		String a = QaFixture.login(me);
		QaFixture.login(QaFixture.newUser("user"));
		for (int i = 0; i < 7; i++) {
			QaFixture.ask("小学", "数学", "问题", "touid", a);
		}
		QaFixture.login(me);
		Activity messages = Robolectric.buildActivity(UserCenterMsgActivity.class).setup().get();
		ListView list = messages.findViewById(R.id.lv_user_center_msg);
		// Seven questions give seven messages, but the first page holds six. The adapter count of
		// 7 is those six plus the loading footer.
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 7));
		Host.screenshot(messages, "messages");
		assertTrue(((CenterMsg) list.getItemAtPosition(0)).getContent().contains("向你提问"));
		// Opening the list resets the unread message count on the server to "0".
		assertEquals("0", QaFixture.eduinfo(a).getString("new_msg"));

		int x = list.getWidth() / 2, y = list.getHeight() / 2;
		// Dragging from the middle of the list to its top scrolls to the end, which loads the next
		// page.
		QaFixture.drag(list, x, y, x, 0);
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 9));
		// The second page adds the seventh question message and a welcome message. That makes 8
		// messages plus the footer, 9 in all, and the welcome message sits at position 7.
		assertEquals("欢迎加入！", ((CenterMsg) list.getItemAtPosition(7)).getContent());
		QaFixture.drag(list, x, y, x, 0);
		// When a page brings nothing more the footer is removed, so only the 8 messages remain.
		assertTrue(Host.waitFor(() -> list.getFooterViewsCount() == 0));
		assertEquals(8, list.getAdapter().getCount());
	}

	@Test
	public void aNewerReleaseOnTheStandInIsMarkedAndNamed() throws Exception {
		QaFixture.login(QaFixture.newUser("up"));
		// Publishing release 2 named "1.1" makes the centre mark a newer version and name it in
		// the dialog.
		BackendServer.publish(2, "1.1");
		try {
			Activity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
			assertTrue(Host.waitFor(() -> centre.findViewById(R.id.tv_version_new).getVisibility() == View.VISIBLE));
			centre.findViewById(R.id.rl_version).performClick();
			assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			assertEquals("新版本：1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			// Publishing release 1 "1.0" again in finally restores the state the other tests
			// expect, where checking gives the no-new-version toast.
			BackendServer.publish(1, "1.0");
		}
	}
}
