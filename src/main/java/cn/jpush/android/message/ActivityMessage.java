/*
 * Routes a message in one of three ways: to the service, as a started activity, or as a
 * notification, chosen by a mode value read in parse. parse must run before show, because show
 * branches on the mode that parse stores.
 */
package cn.jpush.android.message;

import android.content.Context;

import cn.jpush.android.api.PushDispatcher;
import cn.jpush.android.device.DeviceHelper;
import cn.jpush.android.device.Logger;
import cn.jpush.android.service.ServiceInterface;

import org.json.JSONObject;

public final class ActivityMessage extends ActionMessage {
	
	private static final String strings[] = new String[] {
		/*    0 */ decode(""),
		/*    1 */ decode(""),
	};

	public ActivityMessage() {
		msgType = 3;
		payload = null;
	}
	
	@Override
	public final void show(Context context) {
		Logger.onRequestStart();
		// The service check runs first, so it overrides any mode. Mode 1 starts an activity from
		// the built intent, mode 0 shows a notification, and any other value only logs.
		if (MessageDispatcher.shouldDeliverToService(items, content, context)) {
			ServiceInterface.deliverMessage(context, this);
		}else if (mode == 1) {
			context.startActivity(DeviceHelper.createPushIntent(context, this, true));
		}else if (mode == 0) {
			PushDispatcher.showNotificationWithOptions(context, this, true, true);
		}else {
			new StringBuilder(strings[1]).append(mode).toString();
			Logger.onRequestEmpty();
		}
	}
	
	@Override
	public final boolean parse(Context context, JSONObject obj) {
		Logger.onRequestStart();
		boolean handled = super.parse(context, obj);
		// A missing mode key defaults to 0, which sends show down the notification branch.
		mode = obj.optInt(strings[0], 0);
		return handled;
	}
	
	/**
	 * XORs each char with one of five keys, picked by its index mod 5, and interns the result. A
	 * one-char string goes through the loop once.
	 */
	private static String decode(String str) {
		char[] cb = str.toCharArray();
		for (int i = 0, end = (cb.length == 1)?1:0; (end != 0)?true:(cb.length > i); ++i, end = 0) {
			char c = cb[i];
			int k = (i % 5);
			cb[i] =
				(char)(c ^ ((k == 0)? 7 :
				((k == 1)? 47 :
				((k == 2)? 46 :
				((k == 3)? 67 : 48)))));
		}
		return new String(cb).intern();
	}
}
