/*
 * A LinearLayout that builds a top navigation bar from the ui_navigation_view layout and exposes
 * its left button, title, right button and grade-subject switcher through setters and getters.
 * Only the two-argument constructor, which runs when the view is inflated from XML, creates the
 * child views and fills the four fields. After the one-argument constructor they stay null, so
 * every setter checks its field first and the getters return null.
 */
package com.landedor.xue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.xue.R;

public class UINavigationView extends LinearLayout {

	private ImageButton nav_left_btn; // 顶部导航左按钮
	private TextView nav_title; // 顶部标题
	private RelativeLayout nav_right_btn;// 顶部导航右按钮
	private LinearLayout change_grade_subject_btn; // 顶部导航中间按钮，切换科目年级用到

	public UINavigationView(Context context) {
		super(context);
	}

	public UINavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is inflated without a parent, so its root's XML layout params are dropped;
		// addView supplies full width and wrapped height instead.
		View view = LayoutInflater.from(context).inflate(
				R.layout.ui_navigation_view, null);
		addView(view, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// findViewById searches the subtree just added, so these lookups must come after addView.
		nav_left_btn = (ImageButton) findViewById(R.id.nav_left_btn);
		nav_right_btn = (RelativeLayout) findViewById(R.id.nav_right_btn);
		nav_title = (TextView) findViewById(R.id.nav_title);
		change_grade_subject_btn = (LinearLayout) findViewById(R.id.change_grade_subject_btn);
	}

	/**
	 * 设置顶部导航左边按钮背景
	 * 
	 * @param resourceId
	 */
	public void setNavLeftBtnBacground(int resourceId) {
		if (nav_left_btn != null)
			nav_left_btn.setBackgroundResource(resourceId);
	}

	/**
	 * 设置顶部导航左边按钮标题
	 * 
	 * @param resourceId
	 */
	public void setNavLeftBtnTitle(int resourceId) {
		if (nav_left_btn != null)
			;
	}

	/**
	 * 设置顶部导航右边按钮背景
	 * 
	 * @param resourceId
	 */
	public void setNavRightBtnBacground(int resourceId) {
		if (nav_right_btn != null)
			nav_right_btn.setBackgroundResource(resourceId);
	}

	/**
	 * 设置顶部导航右边按钮标题
	 * 
	 * @param resourceId
	 */
	public void setNavRightBtnTitle(int resourceId) {
		// The string is set as the content description of the list_sel child inside the right
		// button, not as visible text.
		if (nav_right_btn != null)
			nav_right_btn.findViewById(R.id.list_sel).setContentDescription(getContext().getString(resourceId));
	}

	/**
	 * 设置标题
	 * 
	 * @param resourceId
	 */
	public void setNavTitle(int resourceId) {
		if (nav_title != null)
			nav_title.setText(resourceId);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setNavTitle(String title) {
		if (nav_title != null)
			nav_title.setText(title);
	}

	/**
	 * 获取顶部导航条左边按钮
	 * 
	 * @return
	 */
	public ImageButton getNavLeftBtn() {
		return nav_left_btn;
	}

	/**
	 * 获取顶部导航条右边按钮
	 * 
	 * @return
	 */
	public RelativeLayout getNavRightBtn() {
		return nav_right_btn;
	}

	/**
	 * 获取顶部导航标题
	 * 
	 * @return
	 */
	public TextView getNavTitle() {
		return nav_title;
	}

	/** 获取改变科目年级Layout */
	public LinearLayout getChangeGradeSubjectBtn() {
		return change_grade_subject_btn;
	}

}
