/*
 * Builds a full-screen translucent black overlay holding a centred spinner with a bold caption
 * below it, and attaches it to the host Activity's content. The View itself is never drawn; it
 * only owns the layout tree built in the constructor. display sets the caption and attaches the
 * overlay, and dismiss hides and detaches it. The Context must be an Activity, because display
 * casts it to add the overlay.
 */
package com.landedor.xue.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landedor.xue.R;
import com.landedor.xue.utils.AppUtils;

@SuppressLint("NewApi")
public class ProgressHUD extends View {
	private LinearLayout containerLayout;
	private RelativeLayout progressLayout;
	private ProgressBar progressBar;
	private TextView textView;
	public String msg;
	private Context context;

	public ProgressHUD(Context context) {
		super(context);

		this.context = context;

		// The container fills its parent and centres the spinner box inside it.
		containerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		containerLayoutParams.gravity = Gravity.CENTER;
		containerLayout.setGravity(Gravity.CENTER);
		containerLayout.setLayoutParams(containerLayoutParams);
		containerLayout.setBackgroundColor(Color.BLACK);

		// setAlpha only exists from Honeycomb on; on older levels the overlay stays opaque black.
		// The alpha also applies to the children, so the spinner and caption are dimmed too.
		if (AppUtils.getApiLevel() >= Build.VERSION_CODES.HONEYCOMB) {
			containerLayout.setAlpha((float) 0.3);
		}

		progressLayout = new RelativeLayout(context);
		progressLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		progressLayout.setBackgroundResource(R.drawable.btn_default);

		progressBar = new ProgressBar(this.context);
		RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		progressBar.setLayoutParams(progressBarLayoutParams);
		// This id lets the caption's BELOW rule place it under the spinner inside progressLayout.
		progressBar.setId(android.R.id.progress);

		textView = new TextView(this.context);
		// msg is still null here, so the caption stays empty until setText or display is called.
		textView.setText(msg);
		RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		textViewLayoutParams.addRule(RelativeLayout.BELOW, android.R.id.progress);
		textView.setTextColor(Color.BLACK);
		textView.getPaint().setFakeBoldText(true);
		textView.setLayoutParams(textViewLayoutParams);

		containerLayout.addView(progressLayout);
		progressLayout.addView(progressBar);
		progressLayout.addView(textView);
	}

	/**
	 * Updates both the field and the label, so it can be called while the overlay is showing.
	 */
	public void setText(String msg) {
		this.msg = msg;
		textView.setText(msg);
	}

	/**
	 * Can be called again on a shown or dismissed overlay.
	 */
	public void display(String msg) {
		this.setText(msg);

		// Detaching first lets display be called again without adding a view that already has a
		// parent. A dismiss before left the overlay hidden, so it is shown again.
		if (containerLayout.getParent() != null)
			((ViewGroup) containerLayout.getParent()).removeView(containerLayout);
		containerLayout.setVisibility(View.VISIBLE);

		((Activity) this.context).addContentView(containerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	public void dismiss() {

		try {
			// When the overlay is not attached, getParent returns null and the cast call throws,
			// so a repeated dismiss only logs a warning.
			containerLayout.setVisibility(View.GONE);
			((ViewGroup) containerLayout.getParent()).removeView(containerLayout);
		} catch (Exception e) {
			Log.w("zuoye", "Waring: progressHUD is already removed");
		}

	}
}
