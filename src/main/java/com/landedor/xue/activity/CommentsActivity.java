/*
 * Shows one answer and its comments fetched from a paged endpoint six at a time. onCreate reads
 * the ids and title from the intent, wires the navigation bar, pull-to-refresh, last-item paging
 * and the comment button, then loads the first page. Every trigger goes through loadData, whose
 * success handler either rebuilds items and aItem or appends a page, depending on whether they are
 * null and on the shared isRefresh flag. onActivityResult branches on the result code, either
 * reloading from the first page or reopening the publish screen.
 */
package com.landedor.xue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.adapter.CommentAdapter;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.model.CircleAnswerItem;
import com.landedor.xue.model.Comment;
import com.landedor.xue.utils.ResponseUtils;
import com.landedor.xue.utils.Utils;
import com.landedor.xue.view.UINavigationView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CommentsActivity extends Activity {

	// Navigation Status bar
	private UINavigationView navigationView;
	private ImageButton ibLeft;

	private RelativeLayout rlRight;
	private ImageButton list_sel;

	private LinearLayout llTitle;
	private LinearLayout llnavTitle;
	private LinearLayout llProgress;
	// PullToRefresh
	private PullToRefreshListView listView;
	private CommentAdapter adapter;

	/**
	 * Key for every loadData request and forwarded to the publish screen.
	 */
	private String answer_id;

	// 刷新按钮
	private ImageButton ibRefresh;
	private ImageButton ibComment;
	/**
	 * Comments held across pages; null makes the next successful load rebuild the list, and the id
	 * of its last element is the cursor for the next page.
	 */
	private List<Comment> items;
	/**
	 * Answer header parsed from the first page; null also forces a rebuild.
	 */
	private CircleAnswerItem aItem;
	private boolean isFirst = true;

	private LoginService loginService;

	private boolean isLogin = false;

	/**
	 * Reset to true on each rebuild; cleared when a first page returns 1 to 5 comments or an
	 * appended page is empty.
	 */
	public boolean isMore = true;

	/**
	 * Set before a reload so onSuccess drops items and aItem and ends the pull spinner; onSuccess
	 * and onFailure both clear it.
	 */
	private boolean isRefresh = false;

	private String subject_id;
	private String course_id;
	private String question_id;

	private String title;

	private UserInfo user_info;

	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("zuoye", "CommentsActivity onCreate is run");
		setContentView(R.layout.activity_comments);
		loginService = new LoginService(CommentsActivity.this);

		answer_id = getIntent().getStringExtra("answer_id");
		question_id = getIntent().getStringExtra("question_id");
		subject_id = getIntent().getStringExtra("subject_id");
		course_id = getIntent().getStringExtra("course_id");

		title = getIntent().getStringExtra("title");
		// Navigation Status Bar
		navigationView = (UINavigationView) findViewById(R.id.navigation);
		navigationView.setNavTitle(title);
		ibLeft = (ImageButton) navigationView.findViewById(R.id.nav_left_btn);
		rlRight = (RelativeLayout) navigationView.findViewById(R.id.nav_right_btn);
		llnavTitle = (LinearLayout) navigationView.findViewById(R.id.change_grade_subject_btn);
		llnavTitle.setClickable(false);

		list_sel = (ImageButton) rlRight
				.findViewById(R.id.list_sel);
		list_sel.setImageResource(R.drawable.list_sel);
		list_sel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CommentsActivity.this, UserCenterActivity.class));

			}
		});

		ibLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		

		llTitle = (LinearLayout) navigationView.findViewById(R.id.change_grade_subject_btn);
		llTitle.setClickable(false);

		llProgress = (LinearLayout) findViewById(R.id.answer_list_progressbar);

		listView = (PullToRefreshListView) findViewById(R.id.comments_listview);
		adapter = new CommentAdapter(this);
		listView.setAdapter(adapter);

		ibRefresh = (ImageButton) findViewById(R.id.ib_refresh);
		ibRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llProgress.setVisibility(View.VISIBLE);
				ibRefresh.setVisibility(View.GONE);
				// isRefresh is not set here, so the response rebuilds the list only because aItem
				// or items is still null; with an empty but non-null list and a header, it would
				// be appended.
				loadData(answer_id, "0", "1", "6");
			}
		});
		ibComment = (ImageButton) findViewById(R.id.ib_comment);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				// fromcid "0" with isnew "1" is the first-page form used by every reload.
				loadData(answer_id, "0", "1", "6");
			}
		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Passes the last held comment's id as fromcid with isnew "0"; since items and
				// aItem are non-null, the response takes the append branch.
				if (items != null && items.size() > 0) {
					loadData(answer_id, items.get(items.size() - 1).getId(), "0", "6");
				}
			}
		});

		// Also makes the first success call onRefreshComplete; items and aItem are null, so the
		// list is rebuilt either way.
		isRefresh = true;
		// Cached for the comment button and re-read in onResume, so returning from the login
		// screen updates it.
		isLogin = loginService.isLogin();
		ibComment = (ImageButton) findViewById(R.id.ib_comment);
		ibComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches use request code 4; onActivityResult branches only on the result
				// code. grade_id receives subject_id and subject_id receives course_id.
				if (isLogin) {
					Intent intent = new Intent(CommentsActivity.this, PubishNewQuestionActivity.class);
					intent.putExtra("enter_from", 4);
					intent.putExtra("answer_id", answer_id);
					intent.putExtra("grade_id", subject_id);
					intent.putExtra("subject_id", course_id);
					intent.putExtra("question_id", question_id);
					CommentsActivity.this.startActivityForResult(intent, 4);
				} else {
					CommentsActivity.this.startActivityForResult(new Intent(CommentsActivity.this,
							UserLoginActivity.class), 4);
				}
			}
		});

		loadData(answer_id, "0", "1", "6");
		MobclickAgent.onError(this);

	}// end of onCreate

	@Override
	public void onResume() {
		super.onResume();
		isLogin = loginService.isLogin();
		// Reattached to the adapter on every resume.
		adapter.audioRecorder.delegate = adapter;
		// 统计
		MobclickAgent.onResume(this);
	};

	@Override
	public void onPause() {
		super.onPause();
		// 统计
		MobclickAgent.onPause(this);
	};

	/**
	 * come_from is always 2 and num is always "6" at each call site.
	 */
	private void loadData(String answer_id, String fromcid, String isNew, String num) {
		RequestParams params = new RequestParams();
		params.put("answer_id", answer_id);
		params.put("come_from", Integer.toString(2));
		params.put("fromcid", fromcid);
		params.put("isnew", isNew);
		params.put("num", num);
		RestClient.get(CommentsActivity.this, "http://api.homework.example/api/answer/adetail", false, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

						llProgress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(String content) {
						llProgress.setVisibility(View.GONE);
						boolean result = ResponseUtils.getResponseResult(content);
						String desc = ResponseUtils.getResponseDesc(content);
						if (result) {
							if (isRefresh) {
								listView.onRefreshComplete();
								items = null;
								aItem = null;
								isRefresh = false;
							}
							// Rebuild branch: a null list or one of 6 or more keeps isMore true; 4
							// comments, for example, fall into the else and clear it.
							if (aItem == null || items == null) {
								isFirst = true;
								isMore = true;
								aItem = Utils.getAnswerItem(content);
								items = Utils.getCommentList(content);
								if (items == null || items.size() < 0 || items.size() >= Integer.parseInt("6")) {
								} else {
									// WARNING refresh isMore flag
									isMore = false;
								}
							} else {
								// Append branch: the page is parsed twice, once to test for
								// emptiness and once to append.
								isFirst = false;
								// WARNING refresh isMore flag
								if (Utils.getCommentList(content).size() == 0) {
									isMore = false;
								}
								items.addAll(Utils.getCommentList(content));

							}
							// The adapter gets the same list object that later pages append to.
							adapter.setItems(items, aItem);
							adapter.notifyDataSetChanged();
							// The unread badge is refreshed after every successful load.
							setNavUnreadNumber();
						} else {
							// A server-side failure closes the activity even when it is a later
							// page that failed.
							Toast.makeText(CommentsActivity.this, CommentsActivity.this.getString(R.string.sorry)
									+ desc, Toast.LENGTH_SHORT).show();
							CommentsActivity.this.finish();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						llProgress.setVisibility(View.GONE);
						// The retry button appears only when nothing has been shown yet.
						if (aItem == null || items == null || items.size() == 0) {
							ibRefresh.setVisibility(View.VISIBLE);
						}
						if (isRefresh) {
							listView.onRefreshComplete();
							isRefresh = false;
						}

						Toast.makeText(CommentsActivity.this, getString(R.string.info_net_fail), Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onFinish() {
						super.onFinish();

					}

				});
	}

	public boolean getIsMore() {
		return isMore;
	};

	/*
	 * 设置未读消息条数
	 */
	private void setNavUnreadNumber() {
		// Reads the uid from Preferences and asks UserInfo for the count; the badge is only made
		// visible here, never hidden when the count is zero.
		uid = new Preferences(CommentsActivity.this).uid();
		LinearLayout unread_num_container = (LinearLayout) rlRight
				.findViewById(R.id.unread_num_container);
		user_info = new UserInfo();

		int unread_num = user_info.getUserUnreadCount(CommentsActivity.this, uid);
		if (unread_num > 0) {
			unread_num_container.setVisibility(View.VISIBLE);
			TextView tvUnreadNum = (TextView) unread_num_container.findViewById(R.id.unread_num);
			tvUnreadNum.setText(String.valueOf(unread_num));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 clears items so the reload takes the rebuild branch.
		if (resultCode == 1) {
			items = null;
			llProgress.setVisibility(View.VISIBLE);
			isRefresh = true;
			loadData(answer_id, "0", "1", "6");
		}
		// 启动发布评论Activity
		if (resultCode == 4) {
			Intent intent = new Intent(CommentsActivity.this, PubishNewQuestionActivity.class);
			intent.putExtra("question_id", question_id);
			if (aItem != null) {
				intent.putExtra("grade_id", aItem.getSubject_id());
				intent.putExtra("answer_id", aItem.getId());
				intent.putExtra("subject_id", aItem.getCourse_id());
			} else {
				// Without aItem the intent still goes out, but without the answer, grade and
				// subject extras.
				Log.e("zuoye", "Error : aitem is null");
			}

			intent.putExtra("enter_from", 4);
			startActivityForResult(intent, 1);
		}

	}

}
