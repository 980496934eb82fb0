/*
 * Binds an answer's egg button by calling AddFlower.vote with isFlower false, which picks the egg
 * background, endpoint and counter.
 */
package com.landedor.xue.component;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landedor.xue.model.CircleAnswerItem;

/**
 * 给回答扔鸡蛋：点击后请求扔鸡蛋，成功后鸡蛋数加一
 */
public class AddEgg {
	public static void action(Context context, BaseAdapter baseAdapter, CircleAnswerItem answerItem, TextView eggText) {
		AddFlower.vote(context, baseAdapter, answerItem, eggText, false);
	}
}
