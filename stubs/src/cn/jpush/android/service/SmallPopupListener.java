// Stand-in for the push SDK's SmallPopupListener: as GalleryListener, for a PopupView.
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.message.BasePushMessage;

final class SmallPopupListener extends GalleryListener {
	SmallPopupListener(PushReceiver receiver, Context context, BasePushMessage message) {
		super(receiver, context, message);
	}
}
