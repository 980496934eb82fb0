// Stand-in for the push SDK's GalleryListener: a click on a message's popup opens the message.
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.message.PopupListener;
import cn.jpush.android.message.BasePushMessage;

class GalleryListener implements PopupListener {
	private final PushReceiver receiver;
	private final Context context;
	private final BasePushMessage message;

	GalleryListener(PushReceiver receiver, Context context, BasePushMessage message) {
		this.receiver = receiver;
		this.context = context;
		this.message = message;
	}

	@Override
	public void onClick() {
		PushReceiver.openMessage(receiver, context, message);
	}
}
