/*
 * Builds a full-screen image pager shown in a system-alert dialog. It holds a gallery fed by
 * PreviewAdapter, optional close and action buttons, and left and right arrow buttons. The
 * listeners get this view as owner and read or update its position, count and arrow fields;
 * PageSelectListener hides the arrows at either end. The constructor loads each button image from
 * app assets, so an asset read can throw IOException out of it, and creates the dialog. show then
 * attaches this view as the dialog's content.
 */
package cn.jpush.android.message;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class GalleryPopup extends RelativeLayout {
	
	private static final String strings[] = new String[] {
		/*    0 */ decode(""),
		/*    1 */ decode(""),
		/*    2 */ decode(""),
		/*    3 */ decode(""),
		/*    4 */ decode(""),
	};
	
	
	/**
	 * Stays null until setListener is called.
	 */
	PopupListener listener;
	Dialog dialog;
	/**
	 * Index of the selected page, written by PageSelectListener on each selection.
	 */
	int position;
	/**
	 * Fixed from the list size at construction. PageSelectListener compares the position against
	 * count - 1 to hide the next arrow.
	 */
	int count;
	Button prevButton;
	Button nextButton;
	
	public GalleryPopup(Context context, ArrayList arrayList, boolean showCloseButton, boolean showActionButton) throws IOException {
		super(context);
		dialog = null;
		this.position = 0;
		count = 0;
		count = arrayList.size();
		
		// 15dp becomes 30 px at density 2.0. It pads three sides of each arrow button and leaves
		// the edge side at 0.
		int navbtn_padding = dpToPx(context, 15.0f);
		
		/* main layout */
		LayoutParams layout_lp = new LayoutParams(-1, -1);
		
		// The gallery is added first, so the buttons added later are drawn on top of it in the
		// RelativeLayout.
		PreviewGallery gallery = new PreviewGallery(this, context);
		gallery.setOnItemSelectedListener(new PageSelectListener(this));
		gallery.setOnItemClickListener(new PreviewItemClickListener(this, showActionButton));
		gallery.setAdapter(new PreviewAdapter(this, context, arrayList));
		gallery.setSpacing(dpToPx(context, 20));
		addView(gallery, layout_lp);
		
		if (showCloseButton) {
			ImageView cross = new ImageView(context);
			// The asset stream is closed once the drawable is built from it. The close icon is
			// 40dp square, pinned 8dp from the top-right corner.
			InputStream stream = context.getResources().getAssets().open(strings[1]);
			cross.setImageDrawable(new BitmapDrawable(stream));
			stream.close();
			cross.setOnClickListener(new CloseClickListener(this));
			
			LayoutParams cross_lp = new LayoutParams(dpToPx(context, 40), dpToPx(context, 40));
			cross_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			cross_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			cross_lp.topMargin = dpToPx(context, 8);
			cross_lp.rightMargin = dpToPx(context, 8);
			addView(cross, cross_lp);
		}
		
		if (showActionButton) {
			Button btn = new Button(context);
			btn.setText(strings[4]);
			btn.setTextColor(Color.WHITE);
			InputStream stream2 = context.getResources().getAssets().open(strings[3]);
			btn.setBackgroundDrawable(new BitmapDrawable(stream2));
			stream2.close();
			btn.setOnClickListener(new ActionClickListener(this));
			
			// -2 is WRAP_CONTENT, so the action button sizes itself to its text, centred 8dp above
			// the bottom edge.
			LayoutParams btn_lp = new LayoutParams(-2, -2);
			btn_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			btn_lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			btn_lp.bottomMargin = dpToPx(context, 8);
			addView(btn, btn_lp);
		}
		
		/* left and right buttons */
		{
			Button lbtn = new Button(context);
			lbtn.setPadding(0, navbtn_padding, navbtn_padding, navbtn_padding);
			InputStream stream1 = context.getResources().getAssets().open(strings[0]);
			BitmapDrawable d1 = new BitmapDrawable(stream1);
			lbtn.setBackgroundDrawable(d1);
			stream1.close();
			// Each arrow is 30dp square and vertically centred on its edge. Its reference is kept
			// so PageSelectListener can toggle its visibility.
			LayoutParams lbtn_lp = new LayoutParams(dpToPx(context, 30), dpToPx(context, 30));
			lbtn_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			lbtn_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			lbtn.setOnClickListener(new PrevClickListener(this, gallery));
			prevButton = lbtn;
			addView(lbtn, lbtn_lp);
			
			Button rbtn = new Button(context);
			rbtn.setPadding(navbtn_padding, navbtn_padding, 0, navbtn_padding);
			InputStream stream2 = context.getResources().getAssets().open(strings[2]);
			BitmapDrawable dr2 = new BitmapDrawable(stream2);
			rbtn.setBackgroundDrawable(dr2);
			stream2.close();
			LayoutParams rbtn_lp = new LayoutParams(dpToPx(context, 30), dpToPx(context, 30));
			rbtn_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			rbtn_lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			rbtn.setOnClickListener(new NextClickListener(this, gallery));
			nextButton = rbtn;
			addView(rbtn, rbtn_lp);
		}
		
		/* set up popup */
		dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// TYPE_SYSTEM_ALERT makes the window a system-level alert rather than one attached to an
		// activity. Fullscreen and opaque flags cover the whole screen.
		Window dltwindow = dialog.getWindow();
		dltwindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dltwindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dltwindow.setFormat(PixelFormat.OPAQUE);
	}
	
	/**
	 * The cast truncates toward zero: 15dp at density 1.5 is 22.5, giving 22 px.
	 */
	private static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}
	
	public final void show() {
		// The content is set after show, with -1 (MATCH_PARENT) on both axes, so this view fills
		// the dialog.
		dialog.show();
		dialog.setContentView(this, new LayoutParams(-1, -1));
	}
	
	public final void setListener(PopupListener listener) {
		this.listener = listener;
	}
	
	private static String decode(String str) {
		char[] cb = str.toCharArray();
		for (int i = 0, end = (cb.length == 1)?1:0; (end != 0)?true:(cb.length > i); ++i, end = 0) {
			char c = cb[i];
			int k = (i % 5);
			cb[i] =
				(char)(c ^ ((k == 0)? 98 :
				((k == 1)? 102 :
				((k == 2)? 108 :
				((k == 3)? 77 : 33)))));
		}
		return new String(cb).intern();
	}
}
