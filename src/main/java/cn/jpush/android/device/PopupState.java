/*
 * Keeps process-wide popup state in mutable static fields and shows a new popup on demand.
 * showPopup marks the state initialized and builds a DownloadMessage with show count 0, limit 100
 * and a 90-second interval. It then dismisses any popup still referenced, and creates, stores and
 * shows a new PopupView with no listener.
 */
package cn.jpush.android.device;

import android.content.Context;

import cn.jpush.android.message.DownloadMessage;
import cn.jpush.android.message.BasePushMessage;
import cn.jpush.android.ui.PopupView;

public final class PopupState {
    public static boolean initialized = false;
    public static int popupCount = 0;
    public static int popupLimit = 0;
    public static PopupView popupView = null;
    public static int offsetX = 0;
    public static int offsetY = 0;

    public static void showPopup(Context context) {
        PopupState.initialized = true;
        BasePushMessage customMessage = new DownloadMessage();
        customMessage.showCount = 0;
        customMessage.showLimit = 100;
        customMessage.intervalSeconds = 90;
        if (PopupState.popupView != null) {
            PopupState.popupView.dismiss();
        }
        PopupState.popupView = new PopupView(context, customMessage, true);
        PopupState.popupView.setListener(null);
        PopupState.popupView.show();
    }
}
