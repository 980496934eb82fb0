/*
 * Downloads one image on its own thread and decodes it into the popup view's firstBitmap or
 * secondBitmap, chosen by imageType. It then sends the same code to the view's handler so that the
 * image view is updated on the handler's thread.
 */
package cn.jpush.android.message;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.jpush.android.device.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class ImageLoadThread extends Thread {
    final int imageType;
    final String url;
    final MessagePopupView owner;

    ImageLoadThread(MessagePopupView view, String imageUrl, int type) {
        owner = view;
        url = imageUrl;
        imageType = type;
    }

    @Override
    public final void run() {
        // A null or empty URL does nothing: no field is written and no message is sent.
        if (!TextUtils.isEmpty(url)) {
            InputStream is = null;
            try {
                URL aURL = new URL(url);
                is = (InputStream) aURL.getContent();
                // A type other than 0 or 1 opens the stream but decodes nothing and sends no
                // message.
                if (imageType == 0) {
                    owner.firstBitmap = BitmapFactory.decodeStream(is);
                    owner.handler.sendEmptyMessage(0);
                } else if (imageType == 1) {
                    owner.secondBitmap = BitmapFactory.decodeStream(is);
                    owner.handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                Logger.error();
            } finally {
                // The stream is closed on every path once it was opened, including after a failed
                // decode.
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        Logger.warn();
                    }
            }
        }
    }
}
