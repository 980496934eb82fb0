/*
 * Builds and shows a list dialog whose rows are the given choices; tapping a row calls the
 * listener with that row's index, and no buttons are added.
 */
package com.landedor.xue.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogUtil {
	/*
	 * title: 警告框标题
	 * choices: 选择项
	 * listener: 选择项监听
	 */
	public static void showAlertDialog(Context context, String title, CharSequence[] choices, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(choices, listener);
		builder.setTitle(title);
		
		builder.show();		
	}
	
}
