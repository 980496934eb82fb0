/*
 * Shows the grades not yet subscribed as a grid of selectable circles and saves the chosen ones.
 * onResume reloads the grades from the local database, drops those whose ids are already stored in
 * Preferences and starts an empty selection. Grid clicks toggle grades in and out of
 * selectedGrades, and the confirm button puts their ids in front of the stored comma-separated
 * list before closing.
 */
package com.landedor.xue.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.landedor.xue.R;
import com.landedor.xue.adapter.AddCircelAdapter;
import com.landedor.xue.config.Preferences;
import com.landedor.xue.database.GradeSubjectInfoDatabase;
import com.landedor.xue.model.Grade;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * <p>
 * 订阅圈子
 * </p>
 */
public class AddCircleActivity extends Activity {

    private GridView gv;
    private List<Grade> items;
    private Preferences prfs;
    private ImageButton ibCancel, ibSure;
    private GradeSubjectInfoDatabase db;
    /**
     * Grades chosen since the last onResume; the list is rebuilt empty each time the activity
     * resumes.
     */
    private List<Grade> selectedGrades;
    private AddCircelAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Turns on Umeng error reporting for this activity.
        MobclickAgent.onError(this);
        setContentView(R.layout.activity_add_circle);

        gv = (GridView) findViewById(R.id.gv_circle);
        prfs = new Preferences(AddCircleActivity.this);
        ibCancel = (ImageButton) findViewById(R.id.ib_cancel);
        ibSure = (ImageButton) findViewById(R.id.ib_sure);
        db = new GradeSubjectInfoDatabase(this);
        // A transparent selector hides the default highlight, so the tv_count badge alone shows
        // selection.
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 绑定适配器
     */
    @Override
    public void onResume() {

        // Runs on every resume, so the list and the selection are rebuilt and choices that were
        // not saved are lost.
        items = getData();
        selectedGrades = new ArrayList<Grade>();
        adapter = new AddCircelAdapter(AddCircleActivity.this, items);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new GridItemOnClickListener());

        ibCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        ibSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果选定项不为0则执行添加动作
                if (selectedGrades.size() != 0) {

                    String gradeids = "";
                    // 拼接已选项的ids，再与缓存里已添加的ids一起保存
                    for (int i = 0; i < selectedGrades.size(); i++) {
                        gradeids += selectedGrades.get(i).id + ",";
                    }
                    // Drops the trailing comma. Example: ids 3 and 5 with stored "1,2" save
                    // "3,5,1,2"; with nothing selected, confirm does nothing and the screen stays
                    // open.
                    gradeids = gradeids.substring(0, gradeids.length() - 1);
                    prfs.setAddedIndexGradeIds(gradeids + "," + prfs.addedIndexGradeIds());
                    finish();
                }
            }
        });

        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 从本地数据库中取得所有年级数据（追加“圈子”）
     *
     * @return 去重后的年级数据List
     */
    private List<Grade> getData() {
        /* 用作对比去除数据库中已订阅的grade的ids */
        String[] addedIds = prfs.addedIndexGradeIds().split(",");
        /* 获得的全部grades数据 */
        Map<Integer, String> grades = db.getGrades();
        // Each database entry becomes a Grade whose name is the grade name followed by the circle
        // suffix string.
        List<Grade> items = new ArrayList<Grade>();

        Set<Entry<Integer, String>> sentrys = grades.entrySet();
        for (Map.Entry<Integer, String> entry : sentrys) {
            items.add(new Grade(entry.getKey().toString(), entry.getValue()
                    + getString(R.string.circle), "0"));
        }
        /* 去除数据库中已订阅的grade的ids */
        for (String addid : addedIds) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id.equals(addid)) {
                    items.remove(i);
                }
            }
        }
        db.close();
        return items;
    }

    /**
     * 对Grid的Item的监听,如果点击了则加入已选队列，取消则删除已选队列
     */
    class GridItemOnClickListener implements AdapterView.OnItemClickListener {
        /**
         * Positions of the previous and current clicks; currentClick starts at -2 so the first
         * click never matches a real position.
         */
        int oldClick = -1;
        int currentClick = -2;
        int clickNum = 0;
        boolean isFirst = true;

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 获取对应Item界面控件
            TextView tvCount = (TextView) view.findViewById(R.id.tv_count);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            Grade grade = (Grade) tvName.getTag();

            // The parity of clickNum decides the state: odd selects, even deselects. Trace: a
            // first click on item 2 gives clickNum 1 and selects it; a second click gives 2 and
            // deselects it; clicking item 4 and then a selected item 2 sets clickNum to 1, adds 1
            // and deselects it.
            oldClick = currentClick;
            currentClick = position;
            /*
             * 判断是不是当前点击项。
             * 新点击项就进入判断是不是已经选择，如果已经选择了说明是第二次点击新点击项。
             */
            if (oldClick != currentClick) {
                clickNum = 0;
                // Membership is tested with Grade.equals, so a newly clicked item that is already
                // selected starts from an odd count.
                if (selectedGrades.contains(grade)) {
                    clickNum = 1;
                }
            }
            // 增加点击数
            clickNum += 1;

            if (clickNum % 2 == 1) {
                tvCount.setBackgroundResource(R.drawable.ico_sel);
                tvCount.setText("");
                tvCount.setVisibility(View.VISIBLE);
                // 该grade之前未被选中，加入已选队列
                selectedGrades.add(grade);
            } else {
                tvCount.setVisibility(View.INVISIBLE);
                // 该grade之前已被选中，从已选队列删除
                selectedGrades.remove(grade);
            }
        }
    }
}
