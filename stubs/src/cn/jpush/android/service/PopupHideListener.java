// Stand-in for the push SDK's PopupHideListener: a click on the reset popup closes it.
package cn.jpush.android.service;

import cn.jpush.android.device.PopupState;
import cn.jpush.android.message.PopupListener;

final class PopupHideListener implements PopupListener {
	PopupHideListener(PushReceiver receiver) {
	}

	@Override
	public void onClick() {
		PopupState.popupView.close();
	}
}
