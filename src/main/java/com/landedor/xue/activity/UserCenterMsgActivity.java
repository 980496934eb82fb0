/*
 * Shows the user's system messages in a list that loads six at a time. onCreate binds the views,
 * adds the load-more footer, attaches an adapter that shares the items list, and requests the
 * newest page. When the list comes to rest with the footer in view, the next page is requested
 * starting from the last item's id. Each reply is appended to items and the adapter is redrawn. An
 * empty page removes the footer, which stops further loading.
 */
package com.landedor.xue.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.adapter.UserCenterMsgAdapter;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.model.CenterMsg;
import com.landedor.xue.utils.Utils;
import com.landedor.xue.view.UINavigationView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserCenterMsgActivity extends AuthActivity {

	private UINavigationView nav;
	private LinearLayout llMore;
	private LinearLayout llProgress;
	private ImageButton ibLeft;
	private RelativeLayout rlRight;
	private UserCenterMsgAdapter adapter;
	private Preferences prfs;
	/**
	 * Shared with the adapter and only ever appended to, so adapter.notifyDataSetChanged must
	 * follow each change.
	 */
	private List<CenterMsg> items = new ArrayList<CenterMsg>();
	private ListView lv;
	private boolean isMore = true;
	private int lastItem;
	private int firstItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置友盟错误捕捉
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_user_center_msg);

		nav = (UINavigationView) findViewById(R.id.navigation);
		LinearLayout llChange = (LinearLayout) nav
				.findViewById(R.id.change_grade_subject_btn);
		llChange.setClickable(false);
		ibLeft = (ImageButton) nav.findViewById(R.id.nav_left_btn);
		rlRight = (RelativeLayout) nav.findViewById(R.id.nav_right_btn);
		llMore = (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_load_bottom, null);

		ibLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				UserCenterMsgActivity.this.finish();
			}
		});

		rlRight.setVisibility(View.INVISIBLE);
		prfs = new Preferences(this);
		nav.setNavTitle(R.string.system_msg);
		lv = (ListView) findViewById(R.id.lv_user_center_msg);
		llProgress = (LinearLayout) findViewById(R.id.progressbar);

		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		lv.addFooterView(llMore);
		adapter = new UserCenterMsgAdapter(this, items);
		lv.setAdapter(adapter);

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer sits at position items.size(), so this matches when it is the last
				// visible row; with 6 items, the footer is position 6. The visibility check on
				// llMore blocks a second request while one is pending, because both result
				// handlers hide it again.
				if (items != null
						&& view.getLastVisiblePosition() == items
								.size()){
					if (items.size() > 0) {
						if (scrollState == SCROLL_STATE_IDLE && llMore.getVisibility() != View.VISIBLE) {
							llMore.setVisibility(View.VISIBLE);
							// Older messages: fromqid is the last loaded id and isnew is 0, taking
							// six more.
							loadData(prfs.uid(), items.get(items.size() - 1)
									.getId(), "0", "6");
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;// 减1为了去掉底部布局的ListView
				firstItem = firstVisibleItem;
			}
		});
		// First page, from the newest message with six at a time; llProgress stays visible until a
		// result arrives.
		loadData(prfs.uid(), "0", "1", "6");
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
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 加载数据
	 * 
	 * @param uid 用户ID
	 * @param fromQid 开始请求消息的ID，设置为0表示从最新一条开始
	 * @param isNew 设置为1表示只拉取fromQid后的新消息，设置为0表示拉取fromQid前的消息
	 * @param num 拉取消息的条数
	 */
	private void loadData(final String uid, final String fromQid,
			final String isNew, final String num) {
		RequestParams rp = new RequestParams();
		rp.put("uid", uid);
		rp.put("fromqid", fromQid);
		rp.put("isnew", isNew);
		rp.put("num", num);
		RestClient.get(this, "http://api.homework.example/api/sysmessage/mylist", false, rp,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						llProgress.setVisibility(View.GONE);
						llMore.setVisibility(View.GONE);
						// An empty page means there are no more messages. Removing the footer also
						// makes the footer-position test in the scroll listener fail, so loading
						// stops.
						if (Utils.getCenterMsgList(response).size() == 0) {
							lv.removeFooterView(llMore);
						}
						items.addAll(Utils.getCenterMsgList(response));
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Failure hides both loaders but keeps the footer, so scrolling back to it
						// retries the same page.
						llProgress.setVisibility(View.GONE);
						llMore.setVisibility(View.GONE);
						Toast.makeText(UserCenterMsgActivity.this,
								getString(R.string.info_net_fail),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});

	}

	public boolean getIsMore() {
		return isMore;
	}
}
