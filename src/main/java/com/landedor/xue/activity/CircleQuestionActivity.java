/*
 * Shows a paged list of questions picked by an action string, plus grade, subject and user, all
 * taken from the launching Intent, and keeps that list in items and the adapter. onCreate finds
 * the views and sends the first loadData. onResume sets every listener again each time it runs, so
 * pull-to-refresh, scroll-to-end, the refresh button, the status tabs, auto-login, activity
 * results and new intents all lead into loadData with different cursor arguments. loadData tags
 * each request with a counter so that only the newest reply changes items. A reply replaces the
 * list when items is null and appends a page otherwise, and isMore decides whether paging goes on.
 * A header drop-down lists subjects from the local grade/subject database, and a swipe to the
 * right closes the screen.
 */
package com.landedor.xue.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.adapter.CircleQuestionListAdapter;
import com.landedor.xue.adapter.SubjectAdapter;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.component.UserInfoInterface;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.database.GradeSubjectInfoDatabase;
import com.landedor.xue.model.CircleQuestionItem;
import com.landedor.xue.model.Subject;
import com.landedor.xue.utils.Utils;
import com.landedor.xue.view.UINavigationView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class  CircleQuestionActivity extends Activity implements
		GestureDetector.OnGestureListener {
	public UINavigationView navigationView;
	private LinearLayout change_grade_subject_btn;//中间年级科目布局
	private RelativeLayout ibRight;
	private SubjectAdapter subjectAdapter;
	/**
	 * Built again each time the drop-down opens, from getSubjects.
	 */
	private List<Subject> subjects;
	/**
	 * getSubjects and updateDB both read or write through this and close it when they finish.
	 */
	private GradeSubjectInfoDatabase db;
	private ImageButton ibQuestion;// 问问题按钮
	private ImageButton ibReresh;// 刷新按钮
	public ImageView arrow_down;//右上角向下箭头
	public ListView lvSubject;// 圈子中需要显示的listview
	public ImageView IvQuestionNoData;
	public LinearLayout llProgress;
	private PullToRefreshListView listView;
	public Animation animation;
	private LoginService loginService;
	/**
	 * isMore turns false after a short or empty page, which stops onLastItemVisible from sending
	 * more requests. isRefresh is set by pull-to-refresh so that the next reply ends the refresh
	 * animation, and on success it also replaces the list.
	 */
	private boolean isFirst = true, isMore = true, isRefresh = false;// 第一次加载或者刷新画面
	private int lastLoad = 0;// the newest loadData request; an older reply is stale
	private CircleQuestionListAdapter adapter;
	private ImageButton list_sel,ibLeft;
	
	/**
	 * Null means the next successful reply replaces the list instead of appending to it, so every
	 * full reload sets this to null first.
	 */
	public List<CircleQuestionItem> items;
	/**
	 * Filled by parseIntent; a missing Intent extra leaves the field null.
	 */
	public String action = "", grade = "", grade_id = "", subject = "",
			subject_id = "";
	public String nickname = "";
	/**
	 * Whether the subject drop-down is open; the header tap and a touch on the drop-down both flip
	 * it.
	 */
	public boolean isShow = false;
	public String uid = "";
	public GestureDetector detector;// 监听手势的监听器
	private Preferences prfs;
	/**
	 * The signed-in user's id from preferences. It is compared with uid to tell the user's own
	 * lists from another user's.
	 */
	private String luid;
	/**
	 * Sent with every request. Scroll-to-end adds one to it and pull-to-refresh sets it to 0.
	 */
	private int pagenum = 1;
	public boolean isLogin;
	private RadioGroup rgQuestionStatusTap;
	private RadioButton rbAllQuestions, rbHasAnsweredQuestions,
			rbHasNotAnswerQuestions;
	/**
	 * Set by the status tabs to "all", "answer" or "noanswer" and sent as the showanswer
	 * parameter.
	 */
	public String question_status_param_value = "all";//已回答未回答的传输参数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_question_list);
		navigationView = (UINavigationView) findViewById(R.id.navigation);
		listView = (PullToRefreshListView) findViewById(R.id.lvpt_circle_question);
		llProgress = (LinearLayout) findViewById(R.id.question_list_progressbar);
		ibQuestion = (ImageButton) findViewById(R.id.ib_question_ib);
		ibReresh = (ImageButton) findViewById(R.id.ib_refresh);
		lvSubject = (ListView) findViewById(R.id.lv_subject);
		// A colour of 0 is fully transparent, so tapped rows show no selector highlight.
		lvSubject.setSelector(new ColorDrawable(0));
		IvQuestionNoData = (ImageView) findViewById(R.id.question_no_data_img);
		rgQuestionStatusTap = (RadioGroup) findViewById(R.id.question_status_tap);
		rbAllQuestions = (RadioButton) findViewById(R.id.all_questions);
		rbHasAnsweredQuestions = (RadioButton) findViewById(R.id.has_answered_questions);
		rbHasNotAnswerQuestions = (RadioButton) findViewById(R.id.has_not_answer_questions);

		arrow_down = (ImageView) navigationView
				.findViewById(R.id.arrow_down);
		arrow_down.setVisibility(View.VISIBLE);
		change_grade_subject_btn = (LinearLayout) navigationView
				.findViewById(R.id.change_grade_subject_btn);
		ibLeft = (ImageButton) navigationView
				.findViewById(R.id.nav_left_btn);
		
		ibRight = (RelativeLayout) navigationView
				.findViewById(R.id.nav_right_btn);
		list_sel = (ImageButton) ibRight.findViewById(R.id.list_sel);
		list_sel.setImageResource(R.drawable.list_sel);
		db = new GradeSubjectInfoDatabase(this);
		loginService = new LoginService(this);
		prfs = new Preferences(this);
		luid = prfs.uid();
		question_status_param_value = "all";

		// Must run before the adapter is built, because the adapter copies this.action on the next
		// lines.
		parseIntent(getIntent());
		// 初始化adapter
		adapter = new CircleQuestionListAdapter(this);
		adapter.action = this.action;
		listView.setAdapter(adapter);
		arrow_down.setBackgroundResource(R.drawable.arrow_down);

		detector = new GestureDetector(this, this);// 将当前activity的事件监听器传给GestureDetector
		llProgress.setVisibility(View.VISIBLE);
		// First load: cursor "0"/"0", isnew "1", six items, status "all". items is still null, so
		// the reply fills a new list.
		loadData(action, uid, grade_id, subject_id, "0", "0", pagenum, "1", "6",
				"all");
		MobclickAgent.onError(this);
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
	public void onResume() {
		super.onResume();
		// Read again on each resume, so after coming back from the login screen the ask button and
		// the right-hand button follow the new state.
		isLogin = loginService.isLogin();
		navigationView.setNavTitle(getTitle(action, grade, subject));
		decisionQuestionStatusTapIsDesplayWithIntentAction(action);
		
		
		change_grade_subject_btn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// An open drop-down closes: the arrow turns back, and fillAfter keeps it in its
				// final position.
				if (isShow) {
					animation = AnimationUtils.loadAnimation(
							CircleQuestionActivity.this, R.anim.rotate);
					arrow_down.startAnimation(animation);
					animation.setFillAfter(true);
					lvSubject.setVisibility(View.GONE);
					isShow = !isShow;
				} else {
					final Animation animation = AnimationUtils.loadAnimation(
							CircleQuestionActivity.this, R.anim.rotate_fan);
					arrow_down.startAnimation(animation);
					animation.setFillAfter(true);
					// In "list" mode the drop-down shows the current grade's subjects. Otherwise
					// -10 is passed, which getSubjects turns into only the class and school
					// entries when logged in.
					if (action.equals("list")) {
						subjects = getSubjects(Integer.parseInt(grade_id));// 根据年级获取科目
					} else {
						subjects = getSubjects(-10);// 根据年级获取科目
					}

					subjectAdapter = new SubjectAdapter(
							CircleQuestionActivity.this, subjects);
					lvSubject.setAdapter(subjectAdapter);
					lvSubject.setVisibility(View.VISIBLE);
					isShow = !isShow;

				}
			}
		});

		// 点击问问题按钮的事件监听
		ibQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user who is not logged in goes to login with request code 4. onActivityResult
				// opens the chooser when the result code is 4.
				if (isLogin) {
					Intent intent = new Intent(CircleQuestionActivity.this,
							ChooseGradeSubjectActivity.class);
					intent.putExtra("action", 0);// 表明是从问问题过来的
					startActivity(intent);
				} else {
					Intent intent = new Intent(CircleQuestionActivity.this,
							UserLoginActivity.class);
					startActivityForResult(intent, 4);
				}
			}
		});
		
		ibLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		list_sel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CircleQuestionActivity.this,UserCenterActivity.class));
			}
		});

		// 添加下拉刷新的事件监听
		listView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// isRefresh makes onSuccess clear items, so the reply replaces the whole
						// list. Cursor "1"/"1" and page 0 ask for the newest items.
						isRefresh = true;
						pagenum = 0;
						loadData(action, uid, grade_id, subject_id, "1", "1",
								pagenum, "1", "6",question_status_param_value);
					}
				});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The cursor for the next page is the last item's id plus a timestamp picked by
				// action. For example, "myattention" sends tctime, "myanswer" sends the last
				// answer time, and any other action sends the create time. isnew "0" asks for
				// older items.
				if (isMore) {
					// Shows the adapter's footer spinner while the page loads.
					adapter.lladapterPro.setVisibility(View.VISIBLE);
					pagenum++;
					// If items is null or empty, get(size - 1) throws here; the exception is
					// caught and printed, and no request is sent.
					try {
						String acttimeTitle = getActTimeTitleWithIntentAction(action);
						// 这个acttime_get的目的在于得到不同tab传到请求下页数据中的acttime的内容。因为在问题（每天问）中传的是create_time
						// 而我的关注默认则是传的tctime
						String acttime_get = "";
						if (acttimeTitle
								.equals(getResources().getString(
										R.string.attention_time_title))) {
							acttime_get = items.get(items.size() - 1)
									.getTctime();
						} else if (acttimeTitle
								.equals(getResources().getString(
										R.string.answer_time_title))) {
							acttime_get = items.get(items.size() - 1)
									.getLast_answer_time();
						} else {
							acttime_get = items.get(items.size() - 1)
									.getCreate_time();
						}

						loadData(
								action,
								uid,
								grade_id,
								subject_id,
								items.get(items.size() - 1).getId(),
								acttime_get,
								pagenum,
								"0",
								"6",
								question_status_param_value);
					} catch (Exception e) {
						System.out.println("error\n" + e.getMessage());
					}
				} else {
					Log.w("zuoye", "has no data");
				}
			}
		});
		
		// 点击listview其他地方关闭年级科目选择面板的事件监听
		lvSubject.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A touch going down while the drop-down is open closes it. Returning false lets
				// the same touch still reach the list rows.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& isShow) {

					animation = AnimationUtils.loadAnimation(
							CircleQuestionActivity.this, R.anim.rotate);
					arrow_down.startAnimation(animation);
					animation.setFillAfter(true);
					lvSubject.setVisibility(View.GONE);
					isShow = !isShow;
				}

				return false;
			}
		});

		// 刷新按钮的事件监听
		
		ibReresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button appears only after a failed load left nothing on screen. It hides
				// itself and retries with the current page and status.
				llProgress.setVisibility(View.VISIBLE);
				ibReresh.setVisibility(View.GONE);
				loadData(action, uid, grade_id, subject_id, "0", "0", pagenum,
						"1", "6",question_status_param_value);
			}
		});

		// 未登录且查看自己的列表时，先自动登录，成功后再加载数据
		if (!isLogin && uid != null && uid.equals(luid)
				&& (action.equals("myattention") ||
						action.equals("myclass") || 
						action.equals("myschool") || 
						action.equals("myanswer"))) {
			try {
				loginService.autoLogin(new UserInfoInterface() {
					@Override
					public void didSuccessUserLogin(String resposeBody) {
						items = null;
						loadData(action, uid, grade_id, subject_id, "0", "0",
								pagenum, "1", "6",question_status_param_value);
					}

					@Override
					public void didFailureUserLogin(String message) {
					}

					@Override
					public void didStartUserLogin() {
					}

					@Override
					public void didSuccessGetUserInfo(String resposeBody) {
					}

					@Override
					public void didFailureGetUserInfo(String message) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		rgQuestionStatusTap
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each tab clears items so that the reply replaces the list. pagenum is
						// left as it is.
						llProgress.setVisibility(View.VISIBLE);
						if(checkedId == rbAllQuestions.getId()){
							items = null;
							question_status_param_value = "all";
							loadData(action, uid, grade_id, subject_id, "0", "0",
	                                                pagenum, "1", "6",question_status_param_value);
						}else if(checkedId == rbHasAnsweredQuestions.getId()){
							items = null;
							question_status_param_value = "answer";
							loadData(action, uid, grade_id, subject_id, "0", "0",
                                    pagenum, "1", "6",question_status_param_value);
						}else if(checkedId == rbHasNotAnswerQuestions.getId()){
							items = null;
							question_status_param_value = "noanswer";
							loadData(action, uid, grade_id, subject_id, "0", "0",
                                    pagenum, "1", "6",question_status_param_value);
						}
					}
				});
				
		// 录音播放完修改item的播放图标delegate
		adapter.audioRecorder.delegate = adapter;
		
		// The unread badge is shown only when the count is above zero. With zero, the badge
		// container keeps whatever visibility the layout gives it.
		if (isLogin) {
			ibRight.setVisibility(View.VISIBLE);
			LinearLayout unread_num_container = (LinearLayout) ibRight
					.findViewById(R.id.unread_num_container);
			int unread_num = new UserInfo().getUserUnreadCount(this, luid);
			if (unread_num > 0) {
				unread_num_container.setVisibility(View.VISIBLE);
				TextView unreadNum = (TextView) unread_num_container
						.findViewById(R.id.unread_num);
				unreadNum.setText(String.valueOf(unread_num));
			}
		} else {
			ibRight.setVisibility(View.INVISIBLE);
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * 网络加载数据
	 */
	public void loadData(String action, String puid, String grade_id,
			String subject_id, String fromqid, String acttime, int pagenum,
			String isnew, String num,String showanswer) {
		// The server names the fields differently: grade_id is sent as "subject_id", subject_id is
		// sent as "course_id", and the action becomes the last part of the request path.
		RequestParams params = new RequestParams();
		params.put("subject_id", grade_id);
		params.put("fromqid", fromqid);
		params.put("acttime", acttime);
		params.put("isnew", isnew);
		params.put("num", num);
		params.put("course_id", subject_id);
		params.put("uid", puid);
		params.put("showanswer", showanswer);
		params.put("pagenum", pagenum + "");
		
		final String actions = action;
		final String gradeid = grade_id;
		// Each call takes a new number; only the reply whose number still equals lastLoad is
		// applied.
		final int load = ++lastLoad;
		RestClient.get(this, "http://questions.example/api/question/" + action,
				false, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						// The spinner is hidden before the stale check, so a stale reply hides it
						// too.
						llProgress.setVisibility(View.GONE);
						// A reply overtaken by a newer request, such as the first load before the
						// auto-login's reload, would be mixed into the newer list.
						if (load != lastLoad) {
							return;
						}
						if (isRefresh) {
							listView.onRefreshComplete();
							items = null;
							isRefresh = false;
						}
						// Six is the page size, so a first page with fewer items is the last one.
						// For example, 4 items sets isMore to false, while 6 items keeps paging
						// on.
						if (items == null) {
							isFirst = true;
							isMore = true;
							items = Utils.getQuestionList(content);
							if (items != null && items.size() > 0) {
								// 记录该年级最新的问题ID
								if (actions.equals("list") && items.size() > 0){
									// The first item is the newest, and in "list" mode its id is
									// saved as the latest question for this grade.
									updateDB(items.get(0).getId(), gradeid);
								}
								IvQuestionNoData.setVisibility(View.GONE);
								if (items.size() < Integer.parseInt("6")) {
									isMore = false;
								}
							} else {
								IvQuestionNoData.setVisibility(View.VISIBLE);
								isMore = false;
							}
						} else {
							// An empty page shows the no-data image only when the list itself is
							// empty. A non-empty page keeps paging on only if it holds a full six
							// items.
							isFirst = false;
							// 默认最坏的情况下没有更多试题可以加载了
							if (Utils.getQuestionList(content).size() == 0) {
								IvQuestionNoData.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
								isMore = false;
							} else {
								IvQuestionNoData.setVisibility(View.GONE);
								isMore = true;
								if (Utils.getQuestionList(content).size() < Integer.parseInt("6")) {
									isMore = false;
								}
							}

							// The new page goes after the items already loaded, in the order the
							// server returned them.
							items.addAll(Utils.getQuestionList(content));
						}

						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						llProgress.setVisibility(View.GONE);
						// The retry button appears only when there is nothing to show; a failed
						// later page keeps the list as it is.
						if (items == null || items.size() == 0) {
							ibReresh.setVisibility(View.VISIBLE);
						}
						if (isRefresh) {
							listView.onRefreshComplete();
							isRefresh = false;
						}
						Toast.makeText(CircleQuestionActivity.this,
								getString(R.string.info_net_fail),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, so the spinner is hidden whatever
						// the outcome.
						llProgress.setVisibility(View.GONE);
						super.onFinish();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 clears the list and reloads it with status "all". Result code 4 opens the
		// grade/subject chooser with request code 1, whose result can then come back here as 1.
		if (resultCode == 1) {// 从ChooseGradeSubjectActivity过来的
			items = null;
			llProgress.setVisibility(View.VISIBLE);
			loadData(action, uid, grade_id, subject_id, "0", "0", pagenum, "1",
					"6","all");
		}
		if (resultCode == 4) {
			Intent intent = new Intent(this, ChooseGradeSubjectActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Read before parseIntent, which replaces action, grade, subject and uid with the new
		// Intent's extras. onResume runs after this and sets the title from the new values.
		int fresh = intent.getIntExtra("fresh", -1);
		parseIntent(intent);
		items = null;
		// Only results of login or registration reload at once. Any other value leaves items null,
		// so the next load replaces the list.
		if (fresh == 1 || fresh == 2) {// 表明是登陆或注册
			items = null;
			llProgress.setVisibility(View.VISIBLE);
			loadData(action, uid, grade_id, subject_id, "0", "0", pagenum, "1",
					"6",question_status_param_value);
		}
	}

	public boolean getIsMore() {
		return isMore;
	}

	/**
	 * Every field is overwritten, so an extra missing from the Intent sets that field to null.
	 */
	public void parseIntent(Intent intent) {
		this.action = intent.getStringExtra("action");
		this.grade = intent.getStringExtra("grade");
		this.grade_id = intent.getStringExtra("grade_id");
		this.subject = intent.getStringExtra("subject");
		this.subject_id = intent.getStringExtra("subject_id");
		this.nickname = intent.getStringExtra("nickname");
		this.uid = intent.getStringExtra("uid");
	}

	/**
	 * 根据action确定tap上面显示的是创建时间还是提问时间
	 * 
	 * @param action
	 * @return
	 */
	public String getActTimeTitleWithIntentAction(String action) {
		// The label returned here is compared by scroll-to-end to pick which timestamp to send as
		// the paging cursor. A null or empty action gets the create-time label.
		String acttimeTitle = getResources().getString(
				R.string.create_time_title);
		if (action != null && !action.equals("")) {
			if (action.equals("myanswer")) {
				acttimeTitle = getResources().getString(
						R.string.answer_time_title);
			} else if (action.equals("myattention")) {
				acttimeTitle = getResources().getString(
						R.string.attention_time_title);
			} else {
				acttimeTitle = getResources().getString(
						R.string.create_time_title);
			}
		} else {
			acttimeTitle = getResources().getString(
					R.string.create_time_title);
		}
		return acttimeTitle;
	}
	
	/**
	 * 根据intent的action获取title
	 * 
	 * @param action
	 * @return
	 */
	public String getTitleWithIntentAction(String action) {
		// An empty result tells getTitle to use the grade/subject title instead; "list" and any
		// unknown action give an empty title. For another user's lists, the nickname is used and
		// the drop-down is disabled and its arrow hidden. "myaskto" always disables the drop-down.
		// A null or empty action gets a fixed text.
		String title = "";
		if (action != null && !action.equals("")) {
			if (action.equals("myanswer")) {// 我回答的
				// 判断自己的我的回答，和别人的回答标题不同
				if (uid != null && uid.equals(luid)) {
					title = getResources().getString(R.string.myanswer);
				} else {
					title = nickname + "的回答";
					arrow_down.setVisibility(View.INVISIBLE);
					change_grade_subject_btn.setEnabled(false);
				}
			} else if (action.equals("myattention")) {// 我关注的
				// 判断自己的关注，和别人的关注标题不同
				if (uid != null && uid.equals(luid)) {
					title = getResources().getString(R.string.myattention);
				} else {
					title = nickname + "的关注";
					arrow_down.setVisibility(View.INVISIBLE);
					change_grade_subject_btn.setEnabled(false);
				}
			} else if (action.equals("myqlist")) {//我的问题
				// 判断自己的提问，和别人的问题标题不同
				if (uid != null && uid.equals(luid)) {
					title = getResources().getString(R.string.myqlist);
				} else {
					title = nickname + "的提问";
					arrow_down.setVisibility(View.INVISIBLE);
					change_grade_subject_btn.setEnabled(false);
				}
			} else if (action.equals("myaskto")) {// 问好友的
				title = "问 " + nickname + " 的问题";
				arrow_down.setVisibility(View.INVISIBLE);
				change_grade_subject_btn.setEnabled(false);
			} else if (action.equals("myclass")){////我的班级
				title = getResources().getString(R.string.myclass);
			} else if (action.equals("myschool")){////我的学校
				title = getResources().getString(R.string.myschool);
			}
		} else {
			title = "I come from Mars";
		}
		return title;
	}

	/**
	 * 根据intent的action确定是否显示tap
	 * 
	 * @param action
	 */
	public void decisionQuestionStatusTapIsDesplayWithIntentAction(String action) {
		// The status tabs are hidden for user-specific lists and shown for every other action,
		// including a null or empty one.
		if (action != null && !action.equals("")) {
			if (action.equals("myanswer") || 
					action.equals("myattention") || 
					action.equals("myqlist") ||	
					action.equals("myaskto")) {
				rgQuestionStatusTap.setVisibility(View.GONE);
			} else {
				rgQuestionStatusTap.setVisibility(View.VISIBLE);
			}
		} else {
			rgQuestionStatusTap.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据年级、科目获取title
	 * 
	 * @param grade
	 * @param subject
	 * @return
	 */
	public String getTitleWithIntentGradeSubject(String grade, String subject) {
		// For example, grade "Grade 7" with an empty subject gives "Grade 7 " followed by the
		// all-subjects string. A missing grade gives a fixed text.
		String title = "";
		if (grade != null && !grade.equals("")) {
			title = grade;
			title += " ";
			title += subject == null || subject.equals("") ? getString(R.string.all)
					: subject;
		} else {
			title = "I come from Mars";
		}
		return title;
	}

	/**
	 * 更新该年级的lastquestionID
	 * 
	 * @param qid
	 * @param grade_id
	 */
	private void updateDB(String qid, String grade_id) {
		// Both ids must be numeric strings. The qid is stored as the grade's latest question, and
		// then the database is closed.
		db.updateLastQuestionIDWithGradeID(Integer.parseInt(qid),
				Integer.parseInt(grade_id));
		Map<Integer, Object> last_question_ids = db.getGradesLastQuestionID();
		for (Map.Entry<Integer, Object> entry : last_question_ids.entrySet()) {
		}
		db.close();
	}

	/**
	 * 根据intent的action获取title
	 * 
	 * @param action
	 * @return
	 */
	public String getTitle(String action, String grade, String subject) {
		// The action-based title wins; only an empty one falls back to grade and subject.
		String title = getTitleWithIntentAction(action);
		if (title.equals("")) {
			title = getTitleWithIntentGradeSubject(grade, subject);
		}

		return title;
	}

	/**
	 * 根据gradeId获取数据库里对应的科目id和名称
	 * 
	 * @param gradeId
	 * @return
	 */
	public List<Subject> getSubjects(int gradeId) {
		// For -10 with a logged-in user, the list holds only the class (-2) and school (-1)
		// entries. Otherwise the grade name is looked up, an all-subjects entry with an empty
		// subject id comes first in "list" mode, then each subject of the grade, then class and
		// school if logged in. For example, "list" mode, logged in, and a grade with 3 subjects
		// gives 6 entries.
		List<Subject> list = new ArrayList<Subject>();

		if (isLogin && gradeId == -10) {
			Subject classes = new Subject("", "班级", "-2", "我的");
			Subject schools = new Subject("", "学校", "-1", "我的");
			list.add(classes);
			list.add(schools);
		} else {
			Map<Integer, Object> grades = db.getGrades();
			String grade = (String) grades.get(gradeId);

			if (action.equals("list")) {
				Subject s1 = new Subject("", "全科", gradeId + "", grade + "圈");
				list.add(s1);
			}

			Map<Integer, Object> map = db.getSubjectsWithGradeID(gradeId);
			for (Map.Entry<Integer, Object> entry : map.entrySet()) {
				Subject tmp = new Subject(entry.getKey() + "",
						(String) entry.getValue(), gradeId + "", grade + "圈");
				System.out.println("===" + entry.getKey() + "===" + (String) entry.getValue());
				list.add(tmp);
			}

			db.close();
			if (isLogin) {
				Subject classes = new Subject("", "班级", "-2", "我的");
				Subject schools = new Subject("", "学校", "-1", "我的");
				list.add(classes);
				list.add(schools);
			}
		}

		return list;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		System.out.println("onFling === Activity onDown");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		System.out.println("onFling ===Activity onFling");

		// 向左滑动：不做处理
		if ((e1.getX() - e2.getX() > 50) && Math.abs(velocityX) > 50) {

		} else if ((e2.getX() - e1.getX() > 200) && Math.abs(velocityX) > 200) {// 判断右移距离大于200
			// 代表向右滑动屏幕，关闭当前页面
			finish();
			// 返回的动画
			animationForOld();

		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		System.out.println("onFling ===Activity onLongPress");

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		System.out.println("onFling ===Activity onScroll");
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		System.out.println("onFling ===Activity onShowPress");

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		System.out.println("onFling ===Activity onSingleTapUp");
		return false;
	}

	/**
	 * 跳转到一个新页面动画效果
	 */
	public void animationForNew() {
		// The enter and exit animations for moving forward; the second half of the pair below is
		// used when going back.
		overridePendingTransition(R.anim.translatex100to0,
				R.anim.translatex0tof100);
	}

	/**
	 * 返回上一个页面动画效果
	 */
	public void animationForOld() {
		overridePendingTransition(R.anim.translatexf100to0,
				R.anim.translatex0to100);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 让detector来对全部触屏事件进行监听，之后仍交给系统来处理
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	
}
