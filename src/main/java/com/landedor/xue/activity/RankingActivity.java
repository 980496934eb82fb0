/*
 * Ranking screen that fetches a leaderboard from the server and shows it in a pull-to-refresh
 * list. Two radio groups choose the ranking kind (type_id) and the time span (time_id). Each
 * change stores its code in a field and calls loadData with both current codes, so the two choices
 * combine into one request. The response handler swaps the adapter items, toggles the empty image
 * and hides the progress bar. A scroll listener slides the time selector aside while the list
 * moves down and brings it back when it moves up.
 */
package com.landedor.xue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.xue.R;
import com.landedor.xue.adapter.RankAdapter;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.model.RankItem;
import com.landedor.xue.utils.ResponseUtils;
import com.landedor.xue.utils.Utils;
import com.landedor.xue.view.UINavigationView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 */
public class RankingActivity extends Activity {
	private UINavigationView navigation;
	private ImageButton ibLeft;
	private ImageButton ibRight;
	private RelativeLayout rlRight;
	private PullToRefreshListView listView;
	private LinearLayout llProgress;
	private RadioGroup rbGroup;
	private RadioGroup rbSelecter;
	private RadioButton rbHelper;
	private RadioButton rbQuestioner;
	private RadioButton rbAnswer;

	private RadioButton rbDay;
	private RadioButton rbWeek;
	private RadioButton rbMonth;
	private RadioButton rbAll;

	private RankAdapter adapter;
	private List<RankItem> items;
	private LinearLayout rankingSelecter;

	private ImageView ivNodata;

	/**
	 * True while the time selector sits in its normal place; the scroll listener flips it so each
	 * slide animation runs once per change of direction rather than on every scroll event.
	 */
	boolean isVisiable = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);

		// If the first response does not report success, this empty list is what onSuccess hands
		// to the adapter.
		items = new ArrayList<RankItem>();

		navigation = (UINavigationView) findViewById(R.id.navigation);

		navigation.setNavTitle(R.string.ranking);

		ibLeft = (ImageButton) navigation.findViewById(R.id.nav_left_btn);
		rlRight = (RelativeLayout) navigation.findViewById(R.id.nav_right_btn);
		ibRight = (ImageButton) navigation.findViewById(R.id.list_sel);

		ibRight.setImageResource(R.drawable.list_sel);

		ivNodata = (ImageView) findViewById(R.id.iv_no_data);

		listView = (PullToRefreshListView) findViewById(R.id.list_ranking);
		llProgress = (LinearLayout) findViewById(R.id.progressbar);
		rbHelper = (RadioButton) findViewById(R.id.rb_helper);
		rbQuestioner = (RadioButton) findViewById(R.id.rb_questioner);
		rbAnswer = (RadioButton) findViewById(R.id.rb_answer);
		rbGroup = (RadioGroup) findViewById(R.id.rb_group);

		rankingSelecter = (LinearLayout) findViewById(R.id.ranking_selecter);
		rbSelecter = (RadioGroup) rankingSelecter.findViewById(R.id.rb_selecter);
		rbDay = (RadioButton) rankingSelecter.findViewById(R.id.rb_day);
		rbWeek = (RadioButton) rankingSelecter.findViewById(R.id.rb_week);
		rbMonth = (RadioButton) rankingSelecter.findViewById(R.id.rb_month);
		rbAll = (RadioButton) rankingSelecter.findViewById(R.id.rb_all);

		rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				llProgress.setVisibility(View.VISIBLE);
				// Type codes sent to the server are helper "0", questioner "1" and answer "2".
				if (checkedId == rbHelper.getId()) {
					type_id = "0";
					loadData(time_id, type_id);
				} else if (checkedId == rbQuestioner.getId()) {
					type_id = "1";
					loadData(time_id, type_id);
				} else if (checkedId == rbAnswer.getId()) {
					type_id = "2";
					loadData(time_id, type_id);
				}
			}
		});
		rbSelecter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Time codes are day "1", week "2", month "3" and all "0"; the color refresh below
				// runs after the load is started, so the newly checked button gets highlighted.
				if (checkedId == rbDay.getId()) {
					time_id = "1";
					loadData(time_id, type_id);
				} else if (checkedId == rbWeek.getId()) {
					time_id = "2";
					loadData(time_id, type_id);
				} else if (checkedId == rbMonth.getId()) {
					time_id = "3";
					loadData(time_id, type_id);
				} else if (checkedId == rbAll.getId()) {
					time_id = "0";
					loadData(time_id, type_id);
				}
				setRadioTextColor(group);
				llProgress.setVisibility(View.VISIBLE);
			}
		});
		
		ibLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ibRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RankingActivity.this, UserCenterActivity.class);
				startActivity(intent);
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(time_id, type_id);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// A larger first visible index means the list has moved down. For example, going
				// from row 0 to row 3 slides the selector 100 pixels to the right and clears
				// isVisiable, and going back from row 3 to row 1 slides it back and sets the flag
				// again; fillAfter keeps the view at its end position after each animation.
				if (isVisiable && firstVisibleItem > oldFirstVisibleItem) {
					Animation slideAnimation = new TranslateAnimation(0.1f, 100f, 0.0f, 0.0f);

					slideAnimation.setDuration(1000);
					slideAnimation.setFillAfter(true);
					rankingSelecter.startAnimation(slideAnimation);
					isVisiable = false;
				} else if (firstVisibleItem < oldFirstVisibleItem && !isVisiable) {
					Animation slideAnimation = new TranslateAnimation(100f, 0.1f, 0, 0.0f);

					slideAnimation.setDuration(1000);
					slideAnimation.setFillAfter(true);
					rankingSelecter.startAnimation(slideAnimation);
					isVisiable = true;
				}
				// Saved after every event so the next event compares against the latest position.
				oldFirstVisibleItem = firstVisibleItem;
			}
		});

		LoginService loginService = new LoginService(this);
		// The unread badge is shown only for a logged-in user whose stored count is above zero;
		// logged-out users also lose the right button that opens the user center.
		if (loginService.isLogin()) {
			LinearLayout unread_num_container = (LinearLayout) rlRight.findViewById(R.id.unread_num_container);
			TextView unreaNumTv = null;
			int unreadCount = 0;
			unreadCount = new UserInfo().getUserUnreadCount(this, new Preferences(this).uid());

			if (unreadCount > 0) {
				unreaNumTv = (TextView) unread_num_container.findViewById(R.id.unread_num);
				unread_num_container.setVisibility(View.VISIBLE);
				unreaNumTv.setText(String.valueOf(unreadCount));
			}
		} else {
			ibRight.setVisibility(View.INVISIBLE);
		}
		llProgress.setVisibility(View.VISIBLE);
		// Colors the time buttons once for the initial checked state, because the change listener
		// only fires on later changes.
		setRadioTextColor(rbSelecter);
		adapter = new RankAdapter(RankingActivity.this);
		listView.setAdapter(adapter);
		// The first load uses the field defaults "0" and "0", which are set when the object is
		// built, before onCreate runs.
		loadData(time_id, type_id);
	};

	/**
	 * Index of the first visible row at the previous scroll event, which the scroll listener uses
	 * to tell the direction.
	 */
	int oldFirstVisibleItem = 0;
	public String time_id = "0";
	public String type_id = "0";

	/**
	 * 加载排行榜数据
	 * 
	 * @param time_id
	 * @param type_id
	 */
	public void loadData(String time_id, String type_id) {
		// For example, time_id "2" with type_id "1" requests a path ending in phonerank/2-1.json.
		String url = "http://api.example/phonerank/" + time_id + "-" + type_id + ".json";
		RequestParams params = new RequestParams();
		RestClient.get(this, url, false, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				// Items are replaced only when the response reports success; otherwise the current
				// list is handed to the adapter again unchanged.
				if (ResponseUtils.getResponseResult(content)) {
					items = Utils.getRankItems(content);
					if (items.size() == 0) {
						ivNodata.setVisibility(View.VISIBLE);
					} else {
						ivNodata.setVisibility(View.GONE);
					}
				}
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
				super.onSuccess(content);
			}

			@Override
			public void onFinish() {
				// onFinish runs after either success or failure, so in both cases the progress bar
				// is hidden and the pull-to-refresh spinner is stopped.
				System.out.println("ranking====finish");
				llProgress.setVisibility(View.GONE);
				listView.onRefreshComplete();
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, final String content) {
				llProgress.setVisibility(View.VISIBLE);
				super.onFailure(error, content);
			}
		});
	}

	/**
	 * 设置单选框文本的颜色
	 * 
	 * @param radioGroup
	 */
	public void setRadioTextColor(RadioGroup radioGroup) {
		// Every child of the group is cast to RadioButton, so any other child view would throw
		// ClassCastException; the checked button gets the rank_selecter_text colors and the others
		// get white.
		int radioButtonCount = radioGroup.getChildCount();

		for (int i = 0; i < radioButtonCount; i++) {
			RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
			if (radioButton.isChecked()) {
				radioButton.setTextColor(getResources().getColorStateList(R.color.rank_selecter_text));
			} else {
				radioButton.setTextColor(getResources().getColorStateList(R.color.white));
			}
		}
	}

}
