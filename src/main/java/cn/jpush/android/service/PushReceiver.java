/*
 * Handles every broadcast the push client registers for and routes each one by its action string,
 * most of which come from a table filled once when the class loads. Depending on the action it
 * restarts the push service, reports package installs and removals, opens a downloaded file,
 * parses and dispatches incoming push messages, forwards notification events to the host app,
 * shows image galleries and popups, or tracks whether the network is up. The static helper
 * openMessage builds the intent for a message; for messages with local assets it sends a broadcast
 * that this same receiver handles in its category-matching branch. State shared across calls lives
 * in static fields: pendingMessage here, plus the flags in PushService, NetworkStatus and
 * PopupState.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.AppConfig;
import cn.jpush.android.api.PushDispatcher;
import cn.jpush.android.device.DeviceHelper;
import cn.jpush.android.device.DigestUtil;
import cn.jpush.android.device.Logger;
import cn.jpush.android.device.PopupState;
import cn.jpush.android.device.PushPrefs;
import cn.jpush.android.device.StorageDirs;
import cn.jpush.android.message.ActionMessage;
import cn.jpush.android.message.GalleryPopup;
import cn.jpush.android.message.InstallRecords;
import cn.jpush.android.message.MessageDispatcher;
import cn.jpush.android.message.PushMessage;
import cn.jpush.android.message.BasePushMessage;
import cn.jpush.android.message.UrlMessage;
import cn.jpush.android.ui.PopupView;
import cn.jpush.android.ui.PushActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Read when the network comes up and passed to PushDispatcher.resendMessage; this class sets
     * it only in the static initializer, to null, and does not clear it after a resend.
     */
    public static BasePushMessage pendingMessage;
    /**
     * Holds the 35 strings used below as actions, extra keys, categories, permission suffixes and
     * log prefixes; entries are only ever referred to by index.
     */
    static final String[] strings;

    static {
        String ss = "";
        String[] as = new String[35];
        int i = -1;
        int j = 0;
        // Each pass decodes the current value of ss, stores the result at index j, and lets the
        // state in i decide whether to continue.
        decoding:
        for (; ; ) {
            char[] chars = ss.toCharArray();
            int length = chars.length;
            int pos = 0;
            while (pos < length) {
                char key;
                // The key depends only on the position modulo 5, so it repeats every five
                // characters; for example, position 7 gives 7 % 5 = 2 and uses '%'. Because XOR is
                // its own inverse, applying the same keys again would restore the input.
                switch (pos % 5) {
                    default:
                        key = 'X';
                        break;
                    case 0:
                        key = 'd';
                        break;
                    case 1:
                        key = '\021';
                        break;
                    case 2:
                        key = '%';
                        break;
                    case 3:
                        key = '\023';
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            // Interning makes equal decoded strings share one instance, so later identity
            // comparisons would also hold, although the code below uses equals.
            String s = new String(chars).intern();
            // The counter i starts at -1, so the first pass takes the default branch and fills
            // slot 0. Cases 0 through 32 each store a value and advance i, filling slots 1 to 33,
            // and case 33 fills slot 34 and exits the loop. That makes exactly 35 stores, matching
            // the array length.
            switch (i) {
                default:
                    as[j] = s;
                    ss = "";
                    i = 0;
                    j++;
                    break;
                case 0:
                    as[j] = s;
                    ss = "";
                    i = 1;
                    j++;
                    break;
                case 1:
                    as[j] = s;
                    ss = "";
                    i = 2;
                    j++;
                    break;
                case 2:
                    as[j] = s;
                    ss = "";
                    i = 3;
                    j++;
                    break;
                case 3:
                    as[j] = s;
                    ss = "";
                    i = 4;
                    j++;
                    break;
                case 4:
                    as[j] = s;
                    ss = "";
                    i = 5;
                    j++;
                    break;
                case 5:
                    as[j] = s;
                    ss = "";
                    i = 6;
                    j++;
                    break;
                case 6:
                    as[j] = s;
                    ss = "";
                    i = 7;
                    j++;
                    break;
                case 7:
                    as[j] = s;
                    ss = "";
                    i = 8;
                    j++;
                    break;
                case 8:
                    as[j] = s;
                    ss = "";
                    i = 9;
                    j++;
                    break;
                case 9:
                    as[j] = s;
                    ss = "";
                    i = 10;
                    j++;
                    break;
                case 10:
                    as[j] = s;
                    ss = "";
                    i = 11;
                    j++;
                    break;
                case 11:
                    as[j] = s;
                    ss = "";
                    i = 12;
                    j++;
                    break;
                case 12:
                    as[j] = s;
                    ss = "";
                    i = 13;
                    j++;
                    break;
                case 13:
                    as[j] = s;
                    ss = "";
                    i = 14;
                    j++;
                    break;
                case 14:
                    as[j] = s;
                    ss = "";
                    i = 15;
                    j++;
                    break;
                case 15:
                    as[j] = s;
                    ss = "";
                    i = 16;
                    j++;
                    break;
                case 16:
                    as[j] = s;
                    ss = "";
                    i = 17;
                    j++;
                    break;
                case 17:
                    as[j] = s;
                    ss = "";
                    i = 18;
                    j++;
                    break;
                case 18:
                    as[j] = s;
                    ss = "";
                    i = 19;
                    j++;
                    break;
                case 19:
                    as[j] = s;
                    ss = "";
                    i = 20;
                    j++;
                    break;
                case 20:
                    as[j] = s;
                    ss = "";
                    i = 21;
                    j++;
                    break;
                case 21:
                    as[j] = s;
                    ss = "";
                    i = 22;
                    j++;
                    break;
                case 22:
                    as[j] = s;
                    ss = "";
                    i = 23;
                    j++;
                    break;
                case 23:
                    as[j] = s;
                    ss = "";
                    i = 24;
                    j++;
                    break;
                case 24:
                    as[j] = s;
                    ss = "";
                    i = 25;
                    j++;
                    break;
                case 25:
                    as[j] = s;
                    ss = "";
                    i = 26;
                    j++;
                    break;
                case 26:
                    as[j] = s;
                    ss = "";
                    i = 27;
                    j++;
                    break;
                case 27:
                    as[j] = s;
                    ss = "";
                    i = 28;
                    j++;
                    break;
                case 28:
                    as[j] = s;
                    ss = "";
                    i = 29;
                    j++;
                    break;
                case 29:
                    as[j] = s;
                    ss = "";
                    i = 30;
                    j++;
                    break;
                case 30:
                    as[j] = s;
                    ss = "";
                    i = 31;
                    j++;
                    break;
                case 31:
                    as[j] = s;
                    ss = "";
                    i = 32;
                    j++;
                    break;
                case 32:
                    as[j] = s;
                    ss = "";
                    i = 33;
                    j++;
                    break;
                case 33:
                    as[j] = s;
                    break decoding;
            }
        }
        // Publishes the table only after all 35 slots are filled, so onReceive never sees a partly
        // built array.
        strings = as;
        pendingMessage = null;
    }

    /**
     * Picks the intent and how to launch it from the message's display mode. Mode 2 always starts
     * PushActivity in a new task, carrying the message and a true flag under entry 2. Otherwise, a
     * message with local asset paths becomes an implicit intent with action entry 1 and category
     * entry 3. That intent is broadcast back to onReceive, which shows the gallery. Anything else
     * gets the intent from DeviceHelper.createPushIntent and is started as an activity. The
     * receiver argument is not read.
     */
    static void openMessage(PushReceiver receiver, Context context, BasePushMessage message) {
        int launchMode = 2;
        int defaultMode = 0;
        Intent intent;
        // Display mode 2 skips the broadcast-or-start decision below entirely.
        if (message.displayMode == 2) {
            intent = new Intent();
            intent.putExtra(strings[0], message);
            intent.putExtra(strings[2], true);
            intent.setClass(context, PushActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            if (message.localAssetPaths != null && message.localAssetPaths.size() > 0) {
                intent = new Intent();
                intent.putExtra(strings[0], message);
                intent.setAction(strings[1]);
                intent.addCategory(strings[3]);
            } else {
                intent = DeviceHelper.createPushIntent(context, message, false);
                defaultMode = 1;
            }
            // mode 0 broadcasts the intent, modes 1 and 2 start it as an activity
            if (!(message instanceof UrlMessage) || ((UrlMessage) message).url.length() <= 0) {
                launchMode = defaultMode;
            }
            if (launchMode == 0) {
                context.sendBroadcast(intent);
                return;
            }
            if (launchMode == 1) {
                context.startActivity(intent);
                return;
            }
        }
        // Reached for display mode 2 and for launchMode 2. In both cases the intent is started as
        // an activity.
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        StringBuilder actionLog = new StringBuilder(strings[27]);
        actionLog.append(action);
        Logger.debug();
        // The configuration check runs before the null-action check, so an invalid setup ignores
        // every broadcast, including ones without an action.
        if (!AppConfig.isValid(context.getApplicationContext())) {
            return;
        }
        if (action == null) {
            return;
        }
        // For action entry 26, settings and storage directories are prepared before the service is
        // started. The service intent carries a bundle whose key and value are both entry 11. When
        // PushService reports that it is disabled, only a log call happens.
        if (action.equals(strings[26])) {
            PushPrefs.loadSettings(context);
            StorageDirs.createDirs(context);
            if (PushService.isEnabled()) {
                Intent serviceIntent = new Intent(context, PushService.class);
                Bundle bundle = new Bundle();
                String key = strings[11];
                bundle.putString(key, key);
                serviceIntent.putExtras(bundle);
                context.startService(serviceIntent);
                return;
            }
            Logger.info();
            return;
        } else if (action.equals(strings[14])) {
            // The package name is the intent's data string with every occurrence of entry 4
            // removed.
            String packageName = intent.getDataString().replace(strings[4], "");
            String record = InstallRecords.get(context, packageName);
            ServiceInterface.reportEvent(context, ErrorMessages.packageAdded(packageName));
            if (!TextUtils.isEmpty(record)) {
                // A stored record holds comma-separated fields: the message id first, then an
                // optional second field. For example, "m1,x" gives id m1 and extra x, and "m1"
                // gives extra "". Status 1002 is always reported for a recorded package. Status
                // 1100 follows only when extra is not entry 7 and DeviceHelper.launchActivity
                // returns false.
                String[] parts = record.split(",");
                String messageId = parts[0];
                ServiceInterface.reportStatus(messageId, 1002, context);
                String extra = "";
                if (parts.length >= 2) {
                    extra = parts[1];
                }
                if (!extra.equals(strings[7]) && !DeviceHelper.launchActivity(context, packageName, extra)) {
                    Logger.debug();
                    ServiceInterface.reportStatus(messageId, 1100, context);
                }
                // Runs for every recorded package, whether or not the launch succeeded.
                PushDispatcher.onAppInstalled(context, messageId);
            }
            return;
        } else if (action.equals(strings[30])) {
            String packageName = intent.getDataString().replace(strings[4], "");
            ServiceInterface.reportEvent(context, ErrorMessages.packageRemoved(packageName));
            return;
        } else if (action.equals(strings[18])) {
            // A restart needs both flags. When either is false, this action does nothing.
            if ((PushService.restartPending) && (PushService.isEnabled())) {
                ServiceInterface.restartService(context);
                return;
            }
            return;
        } else if (action.equals(strings[31])) {
            BasePushMessage message = (BasePushMessage) intent.getSerializableExtra(strings[0]);
            // Only download-type messages are handled. The cast to ActionMessage relies on
            // isDownload() being true only for that class, and throws ClassCastException
            // otherwise. Status 1015 is reported before the file at filePath is opened in a new
            // task with MIME type entry 34.
            if ((message != null) && (message.isDownload())) {
                ServiceInterface.reportStatus(message.messageId, 1015, context);
                ActionMessage actionMessage = (ActionMessage) message;
                Intent viewIntent = new Intent();
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                viewIntent.setAction(strings[32]);
                viewIntent.setDataAndType(Uri.fromFile(new File(actionMessage.filePath)), strings[34]);
                context.startActivity(viewIntent);
                return;
            }
            return;
        }
        // Actions with prefix entry 15 carry raw message content. The flag check and the schedule
        // check each end handling early, and so does blank content under extra entry 12, before
        // any parsing.
        if (action.startsWith(strings[15])) {
            if (DeviceHelper.isFlagEnabled(context)) {
                Logger.info();
                return;
            }
            if (!DeviceHelper.isWithinSchedule(context)) {
                Logger.info();
                return;
            }
            String content = intent.getStringExtra(strings[12]);
            if (DigestUtil.isBlank(content)) {
                return;
            }
            String extra = intent.getStringExtra(strings[28]);
            PushMessage pushMessage = MessageDispatcher.parseMessage(context, content, intent.getStringExtra(strings[5]), extra);
            // When parsing yields null, the method returns before abortBroadcast, so other
            // receivers still get the broadcast.
            if (pushMessage == null) {
                return;
            }
            // The approval flag is set before dispatch so that MessageDispatcher sees the message
            // as allowed to notify.
            if (pushMessage.needsNotify) {
                pushMessage.notifyApproved = true;
                MessageDispatcher.dispatch(context, pushMessage);
            }
            // Runs for every successfully parsed message, whether or not it was dispatched, and
            // keeps lower-priority receivers of an ordered broadcast from handling it.
            abortBroadcast();
            return;
        } else if (action.startsWith(strings[8])) {
            String messageId = intent.getStringExtra(strings[19]);
            if (!DigestUtil.isBlank(messageId)) {
                ServiceInterface.reportStatus(messageId, 1000, context);
            }
            // When the app registers a receiver for action entry 33, every extra is forwarded to
            // it. The category comes from extra entry 21, or the app's own package when that is
            // blank, and receivers must hold the permission named by that category plus entry 10.
            // Otherwise the app's main activity is started.
            if (DeviceHelper.hasBroadcastReceiver(context, strings[33], true)) {
                Intent forwardIntent = new Intent(strings[33]);
                forwardIntent.putExtras(intent.getExtras());
                String category = intent.getStringExtra(strings[21]);
                if (DigestUtil.isBlank(category)) {
                    category = context.getPackageName();
                }
                forwardIntent.addCategory(category);
                StringBuilder categoryLog = new StringBuilder(strings[13]);
                categoryLog.append(category);
                Logger.info();
                context.sendBroadcast(forwardIntent, category + strings[10]);
                return;
            }
            Logger.debugTagged(strings[29], strings[24]);
            DeviceHelper.startMainActivity(context);
        } else if (action.equalsIgnoreCase(strings[1])) {
            // Handles the broadcast that openMessage sends for messages with local assets. Only
            // category entry 3 is acted on; other categories are logged and skipped.
            Set<String> categories = intent.getCategories();
            if ((categories == null) || (categories.size() == 0)) {
                Logger.warn();
                return;
            }
            for (String category : categories) {
                StringBuilder categoryLog = new StringBuilder(strings[25]);
                categoryLog.append(category);
                Logger.info();
                if (!category.equals(strings[3])) {
                    continue;
                }
                BasePushMessage message = (BasePushMessage) intent.getSerializableExtra(strings[0]);
                if (message == null) {
                    Logger.warn();
                    return;
                }
                // State 2 means a notification is still due. Switching to state 1 with type 3
                // before showing it marks the message as notified.
                if (message.notifyState == 2) {
                    message.notifyState = 1;
                    message.notifyType = 3;
                    PushDispatcher.showNotification(context, message);
                }
                ArrayList<String> urls = message.localAssetPaths;
                if ((urls != null) && (urls.size() != 0)) {
                    boolean fullScreen = true;
                    // Full screen is used only for display modes 1 and 2; every other mode shows
                    // the gallery embedded.
                    if ((message.displayMode != 1) && (message.displayMode != 2)) {
                        fullScreen = false;
                    }
                    try {
                        // Building or showing the gallery can throw. Any exception is logged and
                        // ends handling, so the listener may never be attached.
                        GalleryPopup galleryPopup = new GalleryPopup(context, urls, message.resourceDir, fullScreen);
                        galleryPopup.setListener(new GalleryListener(this, context, message));
                        galleryPopup.show();
                        return;
                    } catch (Exception e) {
                        Logger.error();
                        return;
                    }
                }
                // Reached when the matching category carries a message with no asset paths. The
                // break means at most one matching category is handled per broadcast.
                Logger.warn();
                break;
            }
            return;
        } else if (action.equalsIgnoreCase(strings[16])) {
            NetworkInfo networkInfo = intent.getParcelableExtra(strings[6]);
            if (networkInfo == null) {
                return;
            }
            StringBuilder networkLog = new StringBuilder(strings[23]);
            networkLog.append(networkInfo.toString());
            Logger.verbose();
            // A true boolean under extra entry 22 skips the state checks and goes straight to the
            // disconnected handling at the end.
            if (!intent.getBooleanExtra(strings[22], false)) {
                if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
                    ServiceInterface.onNetworkConnected(context);
                    Logger.verbose();
                    // Marked connected before pending downloads and the delayed service start are
                    // triggered. The value 500 is passed unchanged to
                    // ServiceInterface.startDelayed.
                    NetworkStatus.connected = true;
                    if (DownloadService.hasPendingTasks()) {
                        DownloadService.dispatchPendingTasks(context);
                    }
                    if (PushService.reconnectPending) {
                        ServiceInterface.startDelayed(context, 500);
                    }
                    BasePushMessage message = pendingMessage;
                    if (message != null) {
                        PushDispatcher.resendMessage(context, message);
                        return;
                    }
                    return;
                } else if (!NetworkInfo.State.DISCONNECTED.equals(networkInfo.getState())) {
                    StringBuilder stateLog = new StringBuilder(strings[20]);
                    stateLog.append(networkInfo.getState());
                    stateLog.append(strings[17]);
                    Logger.verbose();
                    return;
                }
            }
            // Reached for DISCONNECTED or when the extra under entry 22 is true. The flag is
            // cleared before ServiceInterface is told.
            Logger.verbose();
            NetworkStatus.connected = false;
            ServiceInterface.onNetworkDisconnected(context);
        } else if (action.equalsIgnoreCase(strings[9])) {
            BasePushMessage message = (BasePushMessage) intent.getSerializableExtra(strings[0]);
            if (message == null) {
                Logger.warn();
                return;
            }
            // Display mode 2 messages are ignored in this branch.
            if (message.displayMode != 2) {
                if (message.displayMode == 4) {
                    // Makes sure a popup exists before hiding and closing it. It is then replaced
                    // by a new 200 by 180 view with mode 0, shown with a listener for the small
                    // popup.
                    if (PopupState.popupView == null) {
                        PopupState.showPopup(context);
                    }
                    PopupState.popupView.hide();
                    if (PopupState.popupView != null) {
                        PopupState.popupView.close();
                    }
                    message.displayMode = 0;
                    message.popupWidth = 200;
                    message.popupHeight = 180;
                    // The offsets are shifted relative to their current values, so each mode-4
                    // event moves the next popup another 50 and 45 units in the negative
                    // direction.
                    PopupState.offsetX -= 50;
                    PopupState.offsetY -= 45;
                    PopupState.popupView = new PopupView(context, message, false);
                    PopupState.popupView.setListener(new SmallPopupListener(this, context, message));
                    PopupState.popupView.show();
                    return;
                }
                if (message.displayMode == 5) {
                    if (PopupState.popupView == null) {
                        PopupState.showPopup(context);
                    }
                    // Mode 5 resets and hides the current popup and gives it a hide listener; any
                    // exception from these calls is discarded and the method returns.
                    try {
                        PopupState.popupView.reset();
                        PopupState.popupView.hide();
                        PopupState.popupView.setListener(new PopupHideListener(this));
                    } catch (Exception e) {
                    }
                    return;
                }
                // Every remaining mode gets a fresh popup view constructed with true, and status
                // 1018 is reported after it is shown.
                PopupView popupView = new PopupView(context, message, true);
                popupView.setListener(new PopupClickListener(this, context, message));
                popupView.show();
                ServiceInterface.reportStatus(message.messageId, 1018, context);
            }
        }
    }
}
