/*
 * Copies a bitmap that a loader thread stored on the popup view into the matching image view, on
 * the handler's thread: code 0 targets the top icon, code 1 the large image, and other codes are
 * ignored.
 */
package cn.jpush.android.message;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
final class ImageHandler extends Handler {
    final MessagePopupView owner;

    ImageHandler(MessagePopupView messagePopupView) {
        owner = messagePopupView;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 0) {
            if (owner.iconView != null && owner.firstBitmap != null) {
                owner.iconView.setImageBitmap(owner.firstBitmap);
            }
        } else if (message.what == 1) {
            if (owner.bigImageView != null && owner.secondBitmap != null) {
                owner.bigImageView.setImageBitmap(owner.secondBitmap);
            }
        }
    }
}
