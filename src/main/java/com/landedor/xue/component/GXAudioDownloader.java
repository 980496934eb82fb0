package com.landedor.xue.component;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.landedor.xue.utils.FileUtils;
import com.landedor.xue.utils.StorageUtils;

/**
 * Downloads one recording per intent on the worker thread. It replies through the Messenger passed
 * in the intent extras.
 */
public class GXAudioDownloader extends IntentService {

    /** the key for the messenger (activity) that we call with the results **/
    public static final String EXTRA_MESSENGER = "com.landedor.xue.component.GXAudioDownloader.EXTRA_MESSENGER";

    /**
     * Creates an IntentService with the default worker thread name.
     */
    public GXAudioDownloader() {
        super("GXAudioDownloader");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public GXAudioDownloader(String name) {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            intent.getExtras().getString("param");
            //获取position
            int questionID = intent.getExtras().getInt("questionID");
            int position = intent.getExtras().getInt("position");
            String recordURL = intent.getExtras().getString("recordURL");

            Bundle bundle = new Bundle();
            bundle.putInt("questionID", questionID);
            bundle.putInt("position",position);
            bundle.putString("recordURL",recordURL);

            // download file
            String[] recordURLSeg = recordURL.split("/");
            // Takes the last path segment, for example "a/b/c.spx" gives "c.spx". split drops
            // trailing empty strings, so "a/b/" gives "b".
            String fileName = recordURLSeg[recordURLSeg.length - 1];
            int result = FileUtils.downFile(this, recordURL, "zuoye/record/", fileName);
            // Status mirrors downFile's result: -1 comes with an empty path, while 0 and 1 both
            // give the cached path. Any other code returns without a reply, so the caller never
            // hears back.
            switch (result) {
                case -1:
                    // error
                    bundle.putString("localPath", "");
                    bundle.putInt("status", -1);
                    break;
                case 0:
                    // downloaded
                    bundle.putString("localPath", StorageUtils.getCacheDir(this) + "zuoye/record/" + fileName);
                    bundle.putInt("status", 0);

                    break;
                case 1:
                    // download success
                    bundle.putString("localPath", StorageUtils.getCacheDir(this) + "zuoye/record/" + fileName);
                    bundle.putInt("status", 1);
                    break;
                default:
                    return;
            }
            // The reply echoes questionID, position and recordURL so the receiver can match it to
            // its request.
            sendMessage(extras, bundle);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void sendMessage(Bundle extras, Bundle bundle) {
        // EXTRA_MESSENGER must be set. A missing one makes send throw NullPointerException, and
        // only RemoteException is caught.
        Messenger messenger = (Messenger) extras.get(GXAudioDownloader.EXTRA_MESSENGER);
        Message msg = Message.obtain();
        msg.setData(bundle);
        try {
            messenger.send(msg);
        } catch (RemoteException e2) {
            Log.w(getClass().getName(), "Exception sending message", e2);
        }
    }
}
