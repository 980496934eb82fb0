package com.landedor.xue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landedor.xue.R;
import com.landedor.xue.adapter.CircleQuestionDetailAdapter;
import com.landedor.xue.adapter.CircleQuestionListAdapter;
import com.landedor.xue.component.LoginService;
import com.landedor.xue.component.RestClient;
import com.landedor.xue.component.UserInfo;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.database.GradeSubjectInfoDatabase;
import com.landedor.xue.model.CircleAnswerItem;
import com.landedor.xue.model.CircleQuestionItem;
import com.landedor.xue.utils.ResponseUtils;
import com.landedor.xue.utils.Utils;
import com.landedor.xue.view.UINavigationView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CircleQuestionDtailActivity extends Activity implements
        GestureDetector.OnGestureListener {

    public GestureDetector detector;
    public UINavigationView navigationView;
    public String gradeName;

    private CircleQuestionDetailAdapter adapter;
    private ImageButton ibLeft;
    private RelativeLayout ibRight;
    private ImageButton ibRefresh;
    private ImageButton list_sel;
    private ImageButton ibAnswer;
    private LinearLayout llProgress;
    private PullToRefreshListView listView;
    private boolean is_login;
    private LoginService ls;
    private UserInfo user_info;
    private String uid;

    private List<CircleAnswerItem> items;
    private CircleQuestionItem qItem;
    private String qid;

    private int question_item_position;

    private String grade_id = "";

    private GradeSubjectInfoDatabase db;

    private boolean isFirst = true;
    private boolean isMore = true;

    private boolean isRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_question_detail_list);

        navigationView = (UINavigationView) findViewById(R.id.navigation);
        navigationView.setNavTitle(R.string.default_message);

        listView = (PullToRefreshListView) findViewById(R.id.circle_question_detail_listview);
        llProgress = (LinearLayout) this
                .findViewById(R.id.answer_list_progressbar);
        ibAnswer = (ImageButton) findViewById(R.id.ib_answer);
        ibRefresh = (ImageButton) findViewById(R.id.ib_refresh);

        db = new GradeSubjectInfoDatabase(this);

        ls = new LoginService(this);
        is_login = ls.isLogin();

        items = new ArrayList<CircleAnswerItem>();

        detector = new GestureDetector(this, this);

        Intent intent = getIntent();
        qid = intent.getStringExtra("id");
        question_item_position = intent.getIntExtra(
                "question_item_position", 0);

        LinearLayout change_grade_subject_btn = (LinearLayout) navigationView
                .findViewById(R.id.change_grade_subject_btn);

        change_grade_subject_btn.setClickable(false);

        ibLeft = (ImageButton) navigationView.findViewById(R.id.nav_left_btn);

        ibRight = (RelativeLayout) navigationView
                .findViewById(R.id.nav_right_btn);
        list_sel = (ImageButton) ibRight.findViewById(R.id.list_sel);
        list_sel.setImageResource(R.drawable.list_sel);

        adapter = new CircleQuestionDetailAdapter(this);
        adapter.question_item_position = question_item_position;
        listView.setAdapter(adapter);

        loadData(qid, "0", "1", "6");

        MobclickAgent.onError(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        list_sel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(CircleQuestionDtailActivity.this,
                        UserCenterActivity.class));
            }
        });

        ibLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CircleQuestionDtailActivity.this.finish();
            }
        });

        ibAnswer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (is_login) {
                    Intent intent = new Intent(CircleQuestionDtailActivity.this,
                            PubishNewQuestionActivity.class);
                    intent.putExtra("id", qid);

                    if (qItem != null) {
                        if (!qItem.getIsClose()) {
                            intent.putExtra("grade_id", qItem.getSubject_id());
                            intent.putExtra("subject_id", qItem.getCourse_id());
                            intent.putExtra("question_id", qItem.getId());
                            intent.putExtra("enter_from", 1);
                            startActivityForResult(intent, 1);
                        } else {
                            Toast.makeText(CircleQuestionDtailActivity.this,
                                    R.string.question_is_closed_info,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.e("zuoye", "Error: qItem is null");
                    }

                } else {
                    Intent intent = new Intent(CircleQuestionDtailActivity.this,
                            UserLoginActivity.class);
                    startActivityForResult(intent, 4);
                }

            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                loadData(qid, "0", "1", "6");
            }
        });

        // 加载更多
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (items != null && items.size() > 0) {
                    loadData(qid, items.get(items.size() - 1).getId(),
                            "0", "6");
                }
            }
        });

        ibRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                llProgress.setVisibility(View.VISIBLE);
                ibRefresh.setVisibility(View.GONE);
                loadData(qid, "0", "1", "6");

            }
        });

    }

    @Override
    public void onResume() {
        adapter.audioRecorder.delegate = adapter;
        ls = new LoginService(this);
        is_login = ls.isLogin();
        if (is_login) {
            ibRight.setVisibility(View.VISIBLE);
            setNavUnreadNumber();
        } else {
            ibRight.setVisibility(View.INVISIBLE);
        }
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 加载列表数据
    private void loadData(String qid, String fromAid, String isNew, String num) {
        RequestParams rp = new RequestParams();
        rp.put("qid", qid);
        rp.put("fromaid", fromAid);
        rp.put("isnew", isNew);
        rp.put("num", num);

        RestClient.get(this, "http://app.example/api/question/qdetail",
                false, rp, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        llProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(String response) {
                        llProgress.setVisibility(View.GONE);
                        if (!response.equals("") && response.length() > 0) {
                            boolean result = ResponseUtils
                                    .getResponseResult(response);
                            String response_desc = ResponseUtils
                                    .getResponseDesc(response);
                            if (result) {
                                if (isRefresh) {
                                    listView.onRefreshComplete();
                                    items = null;
                                    qItem = null;
                                    isRefresh = false;
                                }
                                if (items != null && qItem != null) {
                                    isFirst = false;

                                    if (Utils.getAnswerList(response).size() == 0) {
                                        isMore = false;
                                    }
                                    items.addAll(Utils.getAnswerList(response));
                                } else {
                                    isFirst = true;
                                    isMore = true;
                                    qItem = Utils.getCircleQuestionItem(response);
                                    items = Utils.getAnswerList(response);
                                    if (items != null
                                            && items.size() >= 0
                                            && items.size() < Integer
                                            .parseInt("6")) {
                                        isMore = false;
                                    }
                                }

                                adapter.setItems(items, qItem);
                                adapter.notifyDataSetChanged();

                                if (qItem != null) {
                                    gradeName = db.getGradeById(qItem
                                            .getSubject_id());
                                    db.close();

                                    navigationView.setNavTitle(gradeName + " "
                                            + qItem.getCourse());
                                    navigationView.setTag(gradeName
                                            + qItem.getCourse());
                                }

                                if (CircleQuestionListAdapter.list_adapter != null
                                        && CircleQuestionListAdapter.list_adapter.items != null
                                        && CircleQuestionListAdapter.list_adapter.items
                                        .size() > 0
                                        && CircleQuestionListAdapter.list_adapter.items.get(question_item_position).getId().equals(qid)
                                        && adapter
                                        .getClass()
                                        .getName()
                                        .equals("com.landedor.xue.adapter.CircleQuestionDetailAdapter")) { // 设置列表中对应问题的未读数
                                    CircleQuestionListAdapter.list_adapter.items
                                            .get(question_item_position)
                                            .setUnread("0");
                                    CircleQuestionListAdapter.list_adapter
                                            .notifyDataSetChanged();
                                }

                                // Only the first page of the question counts it as read; a later page or a
                                // refresh finds no unread answers left.
                                if (qItem != null && isFirst && qItem.getFollowStatus() && Integer.parseInt(qItem.getUnread()) > 0) { // 关注了此问题时，减少一个关注回答的未读提醒数
                                    user_info
                                            .setUserInterestAnswerCount(
                                                    CircleQuestionDtailActivity.this,
                                                    uid,
                                                    (user_info
                                                            .getUserInterestAnswerCount(
                                                                    CircleQuestionDtailActivity.this,
                                                                    uid) - 1)
                                                            + "");
                                }

                                if (is_login && qItem != null && isFirst) {
                                    if (uid.equals(qItem.getUid())) {
                                        if (Integer.parseInt(qItem.getUnread()) > 0) {
                                            user_info
                                                    .setUserNewAnswerCount(
                                                            CircleQuestionDtailActivity.this,
                                                            uid,
                                                            (user_info
                                                                    .getUserNewAnswerCount(
                                                                            CircleQuestionDtailActivity.this,
                                                                            uid) - 1)
                                                                    + "");
                                        }
                                    }
                                }

                                setNavUnreadNumber();

                            } else { // 错误提示
                                Toast.makeText(CircleQuestionDtailActivity.this,
                                        getString(R.string.sorry)
                                                + response_desc,
                                        Toast.LENGTH_SHORT).show();
                                CircleQuestionDtailActivity.this.finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        llProgress.setVisibility(View.GONE);
                        if (qItem == null || items.size() == 0) {
                            ibRefresh.setVisibility(View.VISIBLE);
                        }
                        if (isRefresh) {
                            listView.onRefreshComplete();
                            isRefresh = false;
                        }
                        Toast.makeText(CircleQuestionDtailActivity.this,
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) { // 重新加载数据
            llProgress.setVisibility(View.VISIBLE);
            isRefresh = true;
            loadData(qid, "0", "1", "6");
        }

        if (resultCode == 4) {
            Intent intent = new Intent(CircleQuestionDtailActivity.this,
                    PubishNewQuestionActivity.class);
            intent.putExtra("id", qid);

            if (qItem != null) {
                intent.putExtra("grade_id", qItem.getSubject_id());
                intent.putExtra("subject_id", qItem.getCourse_id());
                intent.putExtra("question_id", qItem.getId());
            } else {
                Log.e("zuoye", "Error : qitem is null");
            }
            intent.putExtra("enter_from", 1);
            startActivityForResult(intent, 1);
        }
    }

    private void setNavUnreadNumber() {
        uid = new Preferences(this).uid();
        LinearLayout unread_num_container = (LinearLayout) ibRight
                .findViewById(R.id.unread_num_container);
        user_info = new UserInfo();
        int unread = user_info.getUserUnreadCount(this, uid);
        if (unread > 0) {
            unread_num_container.setVisibility(View.VISIBLE);
            TextView tv_unread_num = (TextView) unread_num_container
                    .findViewById(R.id.unread_num);
            tv_unread_num.setText(String.valueOf(unread));
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        System.out.println("onFling ===Activity onFling");
        if (e1.getX() - e2.getX() > 50 && Math.abs(velocityX) > 50) {
            // 向左滑不做处理
        } else if (e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > 200) { // 返回上一个activity
            this.finish();
            animationForOld();
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;

    }

    public void animationForNew() {
        overridePendingTransition(R.anim.translatex100to0,
                R.anim.translatex0tof100);
    }

    public void animationForOld() {
        overridePendingTransition(R.anim.translatexf100to0,
                R.anim.translatex0to100);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

}
