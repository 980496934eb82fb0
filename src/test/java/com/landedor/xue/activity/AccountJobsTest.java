/*
 * Drives the login, phone sign-up, e-mail sign-up and auto-login screens under Robolectric against
 * BackendServer. QaFixture creates accounts and sessions over plain HTTP, as another device would,
 * so that each screen starts from a known account. The tests then check Preferences, LoginService,
 * the cached UserInfo, toasts and the activities each screen started. The backend keeps its
 * accounts across tests, so every account is made with a unique name. Several tests also check the
 * app's logged request URLs to show that credentials never appear in a query string.
 */
package com.landedor.xue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.view.UINavigationView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Logging in, registering by phone, registering by e-mail, auto-login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureStarted();
		// Empties the cookie store and zeroes AuthActivity's auto-start count by reflection, so
		// each test begins without a session and the first authenticated screen logs in again.
		QaFixture.freshProcess();
	}

	@Test
	public void loginWithCompleteProfileReturnsResult4() throws Exception {
		String[] user = QaFixture.newUser("user");
		// Logs in outside the app to get the uid and a token, so the profile can be completed
		// before the screen ever logs in.
		JSONObject session = QaFixture.session(user[0], user[1]);
		String uid = session.getString("uid");
		// Grade 19 plus area, school and class make the profile complete, which is what routes
		// this login to result code 4.
		QaFixture.profile(session.getString("token"), "19");
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		QaFixture.submitLogin(login, user);

		// waitFor runs the main looper for up to 10 s, which is where the async login and profile
		// replies are delivered.
		assertTrue(Host.waitFor(login::isFinishing));
		Host.screenshot(login, "login");
		assertEquals(4, shadowOf(login).getResultCode());
		Preferences prefs = new Preferences(login);
		assertEquals(uid, prefs.uid());
		assertEquals(user[0], prefs.uname());
		assertTrue(new LoginService(login).isLogin());
		Map<String, String> cached = new UserInfo().getUserInfo(login, uid, false);
		assertEquals("19", cached.get("grade"));
		// The profile grade is stored as the index grade list with a trailing comma, e.g. "19,".
		assertEquals("19,", prefs.addedIndexGradeIds());
		// Push registration is logged under the "zuoye" tag with the uid as its alias.
		assertTrue(ShadowLog.getLogsForTag("zuoye").stream().anyMatch(l -> l.msg.equals("setAliasAndTags :" + uid)));
		assertFalse("the password is not sent in a URL", QaFixture.sent("zyMobileLogin"));
	}

	@Test
	public void registerWithPhoneNumber() throws Exception {
		String tel = QaFixture.phone();
		Activity phone = Robolectric.buildActivity(EnterPhoneNumberActivity.class).setup().get();
		((EditText) phone.findViewById(R.id.et_input_phone_number)).setText(" " + tel + " ");
		phone.findViewById(R.id.bt_next_step).performClick();
		// The code screen only starts once the SMS request has been answered.
		assertTrue(Host.waitFor(() -> QaFixture.started(phone, EnterSecurityCodeActivity.class)));

		// Each next screen is built from the intent its predecessor started, so it gets the number
		// and code extras as a device would deliver them.
		Activity code = Robolectric.buildActivity(EnterSecurityCodeActivity.class, shadowOf(phone).getNextStartedActivity()).setup().get();
		assertTrue(Host.texts(code).contains("验证码已发送至 " + tel));
		((EditText) code.findViewById(R.id.et_input_security_code)).setText(QaFixture.smsCode(tel));
		code.findViewById(R.id.bt_next_step).performClick();

		Activity password = Robolectric.buildActivity(EnterPassWordActivity.class, shadowOf(code).getNextStartedActivity()).setup().get();
		((EditText) password.findViewById(R.id.et_input_pass_word)).setText(QaFixture.PASSWORD);
		password.findViewById(R.id.bt_next_step).performClick();
		assertTrue(Host.waitFor(() -> QaFixture.started(password, ChooseGradeActivity.class)));
		Host.screenshot(password, "password");

		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// A login using the phone number as the account proves that registration happened.
		String uid = QaFixture.session(tel, QaFixture.PASSWORD).getString("uid");
		assertEquals(uid, new Preferences(password).uid());
		assertTrue(new LoginService(password).isLogin());
		// The default nickname masks the middle four digits, e.g. 13900012345 becomes 139****2345.
		assertEquals(tel.substring(0, 3) + "****" + tel.substring(7), new UserInfo().getUserInfo(password, uid, false).get("nickname"));
		assertFalse("the password is not sent in a URL", QaFixture.sent("zyMobileRegister"));
	}

	@Test
	public void resendSendsANewCodeAndOpensTheCodeScreenAgain() throws Exception {
		String tel = QaFixture.phone();
		// Sends a first code directly so that the resend can be shown to replace it.
		Host.get("http://sso.schoolapp.example/smsCode/SendSmsCode", null, "tel", tel, "application", "zyMobile");
		String first = QaFixture.smsCode(tel);
		Activity code = Robolectric.buildActivity(EnterSecurityCodeActivity.class,
				new Intent().putExtra("cellPhoneNumber", tel)).setup().get();
		TextView tip = code.findViewById(R.id.tv_tip_re_entry);
		code.findViewById(R.id.bt_re_entry).performClick();

		// The countdown tip reading 58 seconds shows that the resend succeeded and its timer is
		// ticking.
		assertTrue(Host.waitFor(() -> tip.getText().toString().equals("58秒后可重新获取")));
		assertNotEquals(first, QaFixture.smsCode(tel));
		Intent again = shadowOf(code).getNextStartedActivity();
		assertEquals(EnterSecurityCodeActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(tel, again.getStringExtra("cellPhoneNumber"));
		// The resend button stays hidden while the countdown runs.
		assertEquals(View.INVISIBLE, code.findViewById(R.id.bt_re_entry).getVisibility());
		Host.screenshot(code, "resend");
		// Cancels the screen's private Timer so that its thread stops ticking once the test ends.
		Field timer = EnterSecurityCodeActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		((Timer) timer.get(code)).cancel();
	}

	@Test
	public void badNumberCodeOrPasswordIsRefusedWithItsMessage() throws Exception {
		Activity phone = Robolectric.buildActivity(EnterPhoneNumberActivity.class).setup().get();
		((EditText) phone.findViewById(R.id.et_input_phone_number)).setText("1290000000");
		phone.findViewById(R.id.bt_next_step).performClick();
		assertEquals("请检查输入手机号是否正确.", ShadowToast.getTextOfLatestToast());
		assertFalse(QaFixture.sent("SendSmsCode"));

		String tel = QaFixture.phone();
		Intent withTel = new Intent().putExtra("cellPhoneNumber", tel);
		Activity code = Robolectric.buildActivity(EnterSecurityCodeActivity.class, withTel).setup().get();
		((EditText) code.findViewById(R.id.et_input_security_code)).setText("12345");
		code.findViewById(R.id.bt_next_step).performClick();
		assertEquals("验证码应为6位数字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(code).getNextStartedActivity());

		Host.get("http://sso.schoolapp.example/smsCode/SendSmsCode", null, "tel", tel, "application", "zyMobile");
		// Picks a code guaranteed to differ from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		String wrong = QaFixture.smsCode(tel).equals("000000") ? "111111" : "000000";
		Activity password = Robolectric.buildActivity(EnterPassWordActivity.class,
				new Intent(withTel).putExtra("securityCode", wrong)).setup().get();
		EditText field = password.findViewById(R.id.et_input_pass_word);
		// Five characters fall below the 6-to-16 length rule.
		field.setText("short");
		password.findViewById(R.id.bt_next_step).performClick();
		assertEquals("密码应为6到16位", ShadowToast.getTextOfLatestToast());
		field.setText(QaFixture.PASSWORD);
		password.findViewById(R.id.bt_next_step).performClick();
		// The wrong code is only caught by the server, so the test waits for its reply's toast.
		assertTrue(Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		// No account exists for the number, so a login attempt yields E_FAIL.
		assertEquals("E_FAIL", QaFixture.session(tel, QaFixture.PASSWORD).getString("result"));
	}

	@Test
	public void emptyFieldOrWrongPasswordIsRefused() throws Exception {
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		EditText passwd = login.findViewById(R.id.et_passwd);
		((EditText) login.findViewById(R.id.et_email)).setText(QaFixture.newUser("user")[0]);
		// Two spaces count as empty, so the screen refuses the login without a request.
		passwd.setText("  ");
		login.findViewById(R.id.ib_login).performClick();
		assertEquals("帐号或密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(QaFixture.sent("zyMobileLogin"));

		passwd.setText("wrong_password");
		login.findViewById(R.id.ib_login).performClick();
		// A wrong password leaves the screen open with no uid stored and no login.
		assertTrue(Host.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		assertEquals("", new Preferences(login).uid());
		assertFalse(new LoginService(login).isLogin());
	}

	@Test
	public void loginRoutesByEnterFromOrToGradeChoice() throws Exception {
		String[] complete = QaFixture.newUser("user");
		QaFixture.profile(QaFixture.session(complete[0], complete[1]).getString("token"), "16");
		// With enter_from 2 and a complete profile, the login finishes its screen and opens
		// grade-and-subject choice.
		Activity login = Robolectric.buildActivity(UserLoginActivity.class, new Intent().putExtra("enter_from", 2)).setup().get();
		QaFixture.submitLogin(login, complete);
		assertTrue(Host.waitFor(login::isFinishing));
		assertTrue(QaFixture.started(login, ChooseGradeSubjectActivity.class));

		// Drops the first user's session so the second login starts clean.
		QaFixture.freshProcess();
		Activity stranger = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// A new account has no profile, so login opens grade choice and the login screen stays
		// open.
		QaFixture.submitLogin(stranger, QaFixture.newUser("user"));
		assertTrue(Host.waitFor(() -> QaFixture.started(stranger, ChooseGradeActivity.class)));
		assertFalse(stranger.isFinishing());
	}

	@Test
	public void registerWithEmailAndNickname() throws Exception {
		// The nickname of an existing account, used to trigger the taken-nickname check.
		String taken = QaFixture.newUser("user")[2];
		String nick = QaFixture.unique("nick"), email = nick + "@example.com";
		Activity signIn = Robolectric.buildActivity(UserSignInActivity.class).setup().get();
		EditText emailField = signIn.findViewById(R.id.et_email), nickField = signIn.findViewById(R.id.et_nick);
		EditText passwd = signIn.findViewById(R.id.et_passwd);
		ImageView emailIcon = signIn.findViewById(R.id.iv_email), nickIcon = signIn.findViewById(R.id.iv_nick_name);
		// Moving focus off a field runs its check; a green tick marks a free e-mail.
		emailField.requestFocus();
		emailField.setText(email);
		nickField.requestFocus();
		assertTrue(Host.waitFor(() -> icon(emailIcon) == R.drawable.ico_sel_green));
		nickField.setText(taken);
		passwd.requestFocus();
		// A taken nickname shows the delete icon and a toast; tapping the icon clears the field.
		assertTrue(Host.waitFor(() -> icon(nickIcon) == R.drawable.del_sound));
		assertEquals("该昵称已被使用", ShadowToast.getTextOfLatestToast());
		nickIcon.performClick();
		assertEquals("", nickField.getText().toString());

		// Focuses the nickname field and then leaves it again, so its check runs on the new text.
		nickField.setText(nick);
		nickField.requestFocus();
		passwd.requestFocus();
		assertTrue(Host.waitFor(() -> icon(nickIcon) == R.drawable.ico_sel_green));
		passwd.setText(QaFixture.PASSWORD);
		Host.screenshot(signIn, "signin");
		signIn.findViewById(R.id.ib_register).performClick();
		assertTrue(Host.waitFor(() -> QaFixture.started(signIn, ChooseGradeActivity.class)));

		String uid = QaFixture.session(email, QaFixture.PASSWORD).getString("uid");
		assertEquals(uid, new Preferences(signIn).uid());
		assertEquals(nick, new UserInfo().getUserInfo(signIn, uid, false).get("nickname"));
		assertFalse("the password is not sent in a URL", QaFixture.sent("zyMobileLogin"));
	}

	private static int icon(ImageView view) {
		// Returns 0 while the icon is hidden, so waits on a drawable only pass once it shows.
		return view.getVisibility() == View.VISIBLE ? shadowOf(view.getDrawable()).getCreatedFromResId() : 0;
	}

	@Test
	public void firstAuthenticatedScreenLogsInWithStoredAccount() throws Exception {
		String[] user = QaFixture.newUser("user");
		Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
		// Only an account and password are stored, and the uid stays empty, so any login must come
		// from the screen itself.
		prefs.setUname(user[0]);
		prefs.setPasswd(user[1]);
		Activity screen = Robolectric.buildActivity(ChooseGradeActivity.class).setup().get();

		// Waits for a uid to be stored and for the profile request that follows a login.
		assertTrue(Host.waitFor(() -> !prefs.uid().equals("") && QaFixture.sent("myinfo")));
		LoginService login = new LoginService(screen);
		assertTrue(login.isLogin());
		assertEquals(QaFixture.session(user[0], user[1]).getString("uid"), prefs.uid());
		// Uses the app's own session cookie; a new account's first system message is the welcome
		// text.
		JSONObject mine = QaFixture.call("http://api.homework.example/api/sysmessage/mylist", "num", "6");
		assertEquals("欢迎加入！", mine.getJSONArray("data").getJSONObject(0).getString("content"));
	}

	@Test
	public void rightButtonTitleGoesOnTheRightButton() throws Exception {
		UINavigationView nav = Robolectric.buildActivity(UserLoginActivity.class).setup().get().findViewById(R.id.navigation);
		// The title goes in as the content description of the right button's list_sel child, and
		// the left button's tag stays null.
		nav.setNavRightBtnTitle(R.string.send);
		assertEquals("发送", nav.getNavRightBtn().findViewById(R.id.list_sel).getContentDescription());
		assertNull(nav.getNavLeftBtn().getTag());
	}
}
