// Stand-in for the push SDK's PopupView: a message shown in a window over other apps, full screen or small:
// its title, text and image, or the web page at its url.
package cn.jpush.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.jpush.android.device.PopupState;
import cn.jpush.android.message.MessageInfo;
import cn.jpush.android.message.MessagePopupView;
import cn.jpush.android.message.PopupListener;
import cn.jpush.android.message.BasePushMessage;

public class PopupView {
	private final Dialog dialog;
	private final MessagePopupView view;
	private PopupListener listener;

	/** A small popup takes the message's popup size and PopupState's offset. */
	public PopupView(Context context, BasePushMessage message, boolean full) {
		view = new MessagePopupView(context, message);
		view.setTitle(message.title);
		view.setMessage(message.content);
		MessageInfo info = new MessageInfo();
		info.imageUrl = message.imageUrl;
		view.showBottomImage(info);
		if (!TextUtils.isEmpty(message.url)) {
			view.showWebPage(message.url, false, false);
		}
		view.setOnClickListener(v -> {
			if (listener != null) {
				listener.onClick();
			}
		});
		dialog = new Dialog(context);
		dialog.setContentView(view);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		if (!full) {
			params.width = message.popupWidth;
			params.height = message.popupHeight;
			params.x = PopupState.offsetX;
			params.y = PopupState.offsetY;
		}
		dialog.getWindow().setAttributes(params);
	}

	public void setListener(PopupListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	public void hide() {
		dialog.hide();
	}

	/** Back to the top of the message. */
	public void reset() {
		view.scrollTo(0, 0);
	}

	public void close() {
		dialog.dismiss();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
