/*
 * Turns face codes in text into inline images by looking each matched code up as a drawable
 * resource of the same name.
 */
package com.landedor.xue.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把内容里的表情代码 [face001]…[face105] 换成对应的表情图片
 */
public class FaceUtils {
	public Context context;

	/**
	 * The context field must be set first; codes without a matching drawable, where the id is 0,
	 * stay as plain text.
	 */
	public Spanned getContentHasFace(String content) {
		if (content == null) {
			return null;
		}
		SpannableString spanned = new SpannableString(content);
		// For example "[face012]" matches and looks up the drawable named face012.
		Matcher m = Pattern.compile("\\[(face\\d{3})\\]").matcher(content);
		while (m.find()) {
			int id = context.getResources().getIdentifier(m.group(1), "drawable", context.getPackageName());
			if (id != 0) {
				Drawable face = context.getResources().getDrawable(id);
				face.setBounds(0, 0, face.getIntrinsicWidth(), face.getIntrinsicHeight());
				spanned.setSpan(new ImageSpan(face), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spanned;
	}
}
