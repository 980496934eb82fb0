// Stand-in for the push SDK's ServiceHandler: DownloadService's handler on the main thread.
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;

final class ServiceHandler extends Handler {
	ServiceHandler(DownloadService service) {
		super(Looper.getMainLooper());
	}
}
