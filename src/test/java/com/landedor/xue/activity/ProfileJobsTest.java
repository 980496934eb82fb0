/*
 * Robolectric tests drive the profile and circle screens end to end against the backend that setUp
 * starts, after QaFixture resets process state. Most tests log a user in through QaFixture, build
 * one activity, click its views, then build the next activity from the intent the previous one
 * started, so the screens are chained by hand. Wheel choices go through spin and current, which
 * read the wheel's middle visible row. Results are checked in four places: screen text, the extras
 * of started intents, the eduinfo stored on the server, and the cached UserInfo map.
 */
package com.landedor.xue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.landedor.xue.Host;
import com.landedor.xue.QaFixture;
import com.landedor.xue.R;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.utils.DateTimeUtils;

import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;
import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile setup, choosing grade and subject, subscribing to circles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test finds the backend reachable and the app state reset
		// by QaFixture.
		BackendServer.ensureStarted();
		QaFixture.freshProcess();
	}

	/** Drags a wheel until the named item is current, as a finger would. */
	private static void spin(WheelView wheel, String to) {
		// Each drag starts at the wheel's centre and moves up by 6/5 of one visible row, with row
		// height taken as height / childCount. For a 500px wheel showing 5 rows, that is 6 * 500 /
		// 5 / 5 = 120px, a little more than one 100px row.
		int x = wheel.getWidth() / 2, y = wheel.getHeight() / 2;
		// At most ten drags are made, and the loop stops early once the middle row shows the
		// target. If ten drags do not reach it, the assert below fails the test.
		for (int i = 0; i < 10 && !current(wheel).equals(to); i++) {
			QaFixture.drag(wheel, x, y, x, y - 6 * wheel.getHeight() / wheel.getChildCount() / 5);
		}
		assertEquals(to, current(wheel));
	}

	private static String current(WheelView wheel) {
		// The selected item is taken to be the middle child; with 5 visible rows, childCount / 2 =
		// 2 picks the third.
		View row = wheel.getChildAt(wheel.getChildCount() / 2);
		// A row is either a plain TextView or a layout holding a country_name TextView, and both
		// kinds are read here.
		return ((TextView) (row instanceof TextView ? row : row.findViewById(R.id.country_name))).getText().toString();
	}

	/**
	 * Walks the whole chain: grade, city wheels, school wheel, class entry, then home. It checks
	 * the saved profile both on the server and in the local cache.
	 */
	@Test
	public void profileSetupFromGradeToClass() throws Exception {
		String uid = QaFixture.login(QaFixture.newUser("user"));
		Activity grade = Robolectric.buildActivity(ChooseGradeActivity.class).setup().get();
		ListView grades = grade.findViewById(R.id.grade_list_view);
		Host.screenshot(grade, "grade");
		// The assert guards index 2, so the click below hits the 初中 row. Tapping its image opens a
		// confirmation dialog, and that dialog's positive button moves on.
		View junior = grades.getChildAt(2);
		assertEquals("初中", ((TextView) junior.findViewById(R.id.id_grade_item_text)).getText().toString());
		junior.findViewById(R.id.id_grade_item_img).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The next screen is started after a delay, so the test polls before reading the started
		// intent.
		assertTrue(Host.waitFor(() -> QaFixture.started(grade, ChooseCitiesActivity.class)));

		// getNextStartedActivity consumes the intent that the grade screen started, and building
		// from it carries its extras into the city screen.
		Activity cities = Robolectric.buildActivity(ChooseCitiesActivity.class, shadowOf(grade).getNextStartedActivity()).setup().get();
		// Only province and county are spun. The city wheel keeps whatever it settles on after the
		// province changes, which the result text shows as 苏州市.
		spin(cities.findViewById(R.id.province), "江苏省");
		spin(cities.findViewById(R.id.county), "吴中区");
		assertEquals("江苏省苏州市吴中区", ((TextView) cities.findViewById(R.id.choose_city_result)).getText().toString());
		Host.screenshot(cities, "cities");
		cities.findViewById(R.id.next_step).performClick();
		Intent toSchools = shadowOf(cities).getNextStartedActivity();
		// The school screen receives the chosen county only as the number extra, which this assert
		// pins.
		assertEquals("320506", toSchools.getStringExtra("number"));

		Activity schools = Robolectric.buildActivity(ChooseSchoolsActivity.class, toSchools).setup().get();
		WheelView schoolWheel = schools.findViewById(R.id.mySchool);
		// The school list fills in asynchronously. Waiting until the wheel has rows and shows its
		// first school keeps spin from dividing by a zero child count.
		assertTrue(Host.waitFor(() -> schoolWheel.getChildCount() > 0 && current(schoolWheel).equals("吴中区实验小学")));
		spin(schoolWheel, "吴中区第一中学");
		schools.findViewById(R.id.btn_choose_school_submit).performClick();

		Activity classes = Robolectric.buildActivity(InputClassesActivity.class, shadowOf(schools).getNextStartedActivity()).setup().get();
		// Before September (month < 9) the expected entry year is the previous year, otherwise it
		// is the current one. For example, month 5 of year Y gives Y - 1, and month 10 gives Y.
		int entry = DateTimeUtils.getCurrentYear() - (DateTimeUtils.getCurrentMonth() < 9 ? 1 : 0);
		assertEquals("江苏省苏州市吴中区吴中区第一中学", ((TextView) classes.findViewById(R.id.mySchoolResult)).getText().toString());
		assertEquals("新初中" + entry + "年入学", ((TextView) classes.findViewById(R.id.myGradeResult)).getText().toString());
		((EditText) classes.findViewById(R.id.myInputClass)).setText("3");
		classes.findViewById(R.id.btn_input_school_submit).performClick();
		// The class screen starts WelcomeActivity and also finishes itself.
		assertTrue(Host.waitFor(() -> QaFixture.started(classes, WelcomeActivity.class)));
		assertTrue(classes.isFinishing());

		JSONObject saved = QaFixture.eduinfo(uid);
		// Joining the seven stored fields with | checks them all in one assert; 19 is the grade id
		// the server holds after 初中 is picked.
		assertEquals("19|江苏省|苏州市|吴中区|吴中区第一中学|3|" + entry, String.join("|", saved.getString("grade"), saved.getString("province"),
				saved.getString("city"), saved.getString("area"), saved.getString("school"), saved.getString("class"), saved.getString("entry")));
		// The cached user info read back with false must agree with the server's school_id.
		Map<String, String> cached = new UserInfo().getUserInfo(classes, uid, false);
		assertEquals(saved.getString("school_id"), cached.get("school_id"));
		Activity home = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(classes).getNextStartedActivity()).setup().get();
		// The home screen lists the circle of the newly chosen grade.
		assertTrue(Host.texts(home).contains("初中圈"));
	}

	/**
	 * Covers typing a school instead of picking one, and the toast each input screen shows when
	 * its field is empty.
	 */
	@Test
	public void typedSchoolAndEmptyFieldsRefused() throws Exception {
		String uid = userWithGrade("16");
		// The extras copy what the city screen sends: the area number plus the province, city and
		// county names that make up the area text.
		Intent area = new Intent().putExtra("number", "320102").putExtra("province", "江苏省").putExtra("city", "南京市").putExtra("county", "玄武区");
		Activity schools = Robolectric.buildActivity(ChooseSchoolsActivity.class, area).setup().get();
		assertTrue(Host.waitFor(() -> ((WheelView) schools.findViewById(R.id.mySchool)).getChildCount() > 0));
		// This button leads to typed school entry rather than to the class screen.
		schools.findViewById(R.id.btn_input_school_submit).performClick();

		Activity input = Robolectric.buildActivity(InputSchoolsActivity.class, shadowOf(schools).getNextStartedActivity()).setup().get();
		assertEquals("江苏省南京市玄武区", ((TextView) input.findViewById(R.id.myAreaResult)).getText().toString());
		input.findViewById(R.id.btn_input_school_submit).performClick();
		// An empty name only raises a toast and starts nothing, so the next started intent is the
		// one from the later submit.
		assertEquals("请输入学校名称", ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.myInputSchool)).setText("玄武外国语学校");
		input.findViewById(R.id.btn_input_school_submit).performClick();

		Activity classes = Robolectric.buildActivity(InputClassesActivity.class, shadowOf(input).getNextStartedActivity()).setup().get();
		assertEquals("江苏省南京市玄武区玄武外国语学校", ((TextView) classes.findViewById(R.id.mySchoolResult)).getText().toString());
		classes.findViewById(R.id.btn_input_school_submit).performClick();
		assertEquals("请输入班级", ShadowToast.getTextOfLatestToast());
		((EditText) classes.findViewById(R.id.myInputClass)).setText("5");
		classes.findViewById(R.id.btn_input_school_submit).performClick();
		assertTrue(Host.waitFor(() -> QaFixture.started(classes, WelcomeActivity.class)));
		assertEquals("玄武外国语学校", QaFixture.eduinfo(uid).getString("school"));
		// The typed name reaches both the server record and the cached info.
		assertEquals("玄武外国语学校", new UserInfo().getUserInfo(classes, uid, false).get("school"));
	}

	@Test
	public void backFromSchoolListKeepsTheChosenProvince() throws Exception {
		QaFixture.login(QaFixture.newUser("user"));
		// The controller is kept so the city screen can be stopped and restarted below.
		ActivityController<ChooseCitiesActivity> controller = Robolectric.buildActivity(ChooseCitiesActivity.class).setup();
		Activity cities = controller.get();
		spin(cities.findViewById(R.id.province), "浙江省");
		cities.findViewById(R.id.next_step).performClick();
		Robolectric.buildActivity(ChooseSchoolsActivity.class, shadowOf(cities).getNextStartedActivity()).setup().get()
				.findViewById(R.id.nav_left_btn).performClick();
		// Replays the lifecycle calls that a return from the school screen brings.
		controller.pause().stop().restart().start().resume();
		// After 浙江省 is chosen, the wheels rest on 宁波市 and 鄞州区, and next_step must send those same
		// three names.
		assertEquals("宁波市", current(cities.findViewById(R.id.city)));
		cities.findViewById(R.id.next_step).performClick();
		Intent next = shadowOf(cities).getNextStartedActivity();
		assertEquals("浙江省宁波市鄞州区", next.getStringExtra("province") + next.getStringExtra("city") + next.getStringExtra("county"));
	}

	/** Logs in a new user whose stand-in profile has the given grade ("" leaves it unset); returns the uid. */
	private static String userWithGrade(String grade) throws Exception {
		String[] user = QaFixture.newUser("user");
		String uid = QaFixture.login(user);
		// For a non-empty grade, the grade is changed on the server and the user logs in again, so
		// the session carries it. For "", the account keeps what a new user gets.
		if (!grade.isEmpty()) {
			QaFixture.call("http://homework.example/api/user/modifygrade", "grade", grade, "entry", "2024");
			QaFixture.login(user);
		}
		return uid;
	}

	/**
	 * Taps confirm on a chooser and returns the intent it started, or null if it started none.
	 */
	private static Intent sure(Activity choose) {
		choose.findViewById(R.id.btn_sure).performClick();
		return shadowOf(choose).getNextStartedActivity();
	}

	/**
	 * Opened from a user's page with to_uid, the chooser's confirm must pass the grade, the
	 * subject and the recipient on to the composer.
	 */
	@Test
	public void chooseGradeAndSubjectToAskAUser() throws Exception {
		userWithGrade("19");
		String[] other = QaFixture.newUser("user");
		String target = QaFixture.session(other[0], other[1]).getString("uid");
		Intent fromUserInfo = new Intent().putExtra("to_uid", target).putExtra("to_nickname", "someone");
		ActivityController<ChooseGradeSubjectActivity> controller = Robolectric.buildActivity(ChooseGradeSubjectActivity.class, fromUserInfo).setup();
		Activity choose = controller.get();
		GridView subjects = choose.findViewById(R.id.gv_subject);
		// Texts 2 to 11 are the grade tiles, then the subject header and the subject tiles.
		assertEquals(Arrays.asList("小学", "家长", "心事", "初中", "高中", "选择科目", "语文", "数学", "英语", "物理"), Host.texts(choose).subList(2, 12));
		// Tile 3 is 物理 in the list above; the trailing 3s are the position and the id.
		subjects.performItemClick(subjects.getChildAt(3), 3, 3);
		// The chosen subject must survive a pause and resume before confirm.
		controller.pause().resume();
		Host.screenshot(choose, "grade-subject");
		Intent chosen = sure(choose);

		assertEquals(PubishNewQuestionActivity.class.getName(), chosen.getComponent().getClassName());
		assertEquals("初中|19|物理|4|" + target, String.join("|", chosen.getStringExtra("grade"), chosen.getStringExtra("grade_id"),
				chosen.getStringExtra("subject"), chosen.getStringExtra("subject_id"), chosen.getStringExtra("to_uid")));
		assertEquals(1, shadowOf(choose).getResultCode());
		// The passed values are then posted as a real question to the target, so the server must
		// accept this grade and subject pair.
		QaFixture.ask(chosen.getStringExtra("grade"), chosen.getStringExtra("subject"), "这道题怎么做？", "touid", chosen.getStringExtra("to_uid"));
	}

	@Test
	public void defaultSubjectFollowsTheProfileGrade() throws Exception {
		// With profile grade 17, the default is 家长 with subject 家庭教育 (id 10). Without a grade, it
		// falls back to 小学 and 数学 (id 2).
		userWithGrade("17");
		Intent chosen = sure(Robolectric.buildActivity(ChooseGradeSubjectActivity.class).setup().get());
		assertEquals("家长|10|家庭教育", chosen.getStringExtra("grade") + "|" + chosen.getStringExtra("subject_id") + "|" + chosen.getStringExtra("subject"));
		QaFixture.ask(chosen.getStringExtra("grade"), chosen.getStringExtra("subject"), "这道题怎么做？");

		userWithGrade("");
		chosen = sure(Robolectric.buildActivity(ChooseGradeSubjectActivity.class).setup().get());
		assertEquals("小学|2|数学", chosen.getStringExtra("grade") + "|" + chosen.getStringExtra("subject_id") + "|" + chosen.getStringExtra("subject"));
	}

	@Test
	public void subscribedCirclesShowOnTheHomeScreen() throws Exception {
		Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
		// The comma-terminated list marks grade 19 as already added, and 初中圈 is absent from the
		// picker below.
		prefs.setAddedIndexGradeIds("19,");
		Activity add = Robolectric.buildActivity(AddCircleActivity.class).setup().get();
		GridView circles = add.findViewById(R.id.gv_circle);
		assertEquals(Arrays.asList("小学圈", "家长圈", "心事圈", "高中圈", "取消"), Host.texts(add).subList(2, 7));
		// The taps go 高中圈, 家长圈, then 小学圈 twice. 小学圈 is missing from the home list below, so a
		// second tap undoes the first.
		circles.performItemClick(circles.getChildAt(3), 3, 3);
		circles.performItemClick(circles.getChildAt(1), 1, 1);
		circles.performItemClick(circles.getChildAt(0), 0, 0);
		circles.performItemClick(circles.getChildAt(0), 0, 0);
		Host.screenshot(add, "add-circle");
		add.findViewById(R.id.ib_sure).performClick();

		assertTrue(add.isFinishing());
		Activity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The new circles come in tapping order, before the one stored earlier and before the
		// ranking entry.
		assertEquals(Arrays.asList("高中圈", "家长圈", "初中圈", "排行榜"), Host.texts(home).subList(2, 6));
	}

	/**
	 * An empty school_id in the cached profile must not stop the area's schools from listing.
	 */
	@Test
	public void storedEmptySchoolIdStillListsTheAreasSchools() throws Exception {
		String uid = QaFixture.login(QaFixture.newUser("user"));
		JSONObject info = Host.get("http://zuoye.api.example/api/user/myinfo", null, "uid", uid);
		// Blanks school_id inside data.eduinfo of the server's reply, then saves that JSON as the
		// local cache.
		info.getJSONObject("data").getJSONObject("eduinfo").put("school_id", "");
		assertTrue(new UserInfo().saveUserInfoToFile(RuntimeEnvironment.getApplication(), info.toString()));
		Activity schools = Robolectric.buildActivity(ChooseSchoolsActivity.class, new Intent().putExtra("number", "320506")).setup().get();
		WheelView schoolWheel = schools.findViewById(R.id.mySchool);
		assertTrue(Host.waitFor(() -> schoolWheel.getChildCount() > 0 && current(schoolWheel).equals("吴中区实验小学")));
	}
}
