/*
 * Starts the GXAudioDownloader service once for each hard-coded audio recording as soon as the
 * activity is created. Each request carries a question id, a position, the recording URL and a
 * Messenger wrapping handler, so replies come back on the main thread.
 */
package com.landedor.xue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Menu;

import com.landedor.xue.R;
import com.landedor.xue.component.GXAudioDownloader;
import com.umeng.analytics.MobclickAgent;

public class DownloaderActivity extends Activity {

	/**
	 * Gets the reply's data bundle and passes the message to the base class; no reply changes any
	 * state here.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_downloader);

		// startDownload copies the questionID, position and recordURL keys into the service
		// intent.
		Bundle bundle = new Bundle();
		bundle.putInt("questionID", 1);
		bundle.putInt("position", 1);
		bundle.putString("recordURL",
				"http://files-a.media.example/G1/M00/22/18/rBABE1E5rXygVNd-AAALHWpkMuk904.spx");
		this.startDownload(bundle);

		Bundle bundle1 = new Bundle();
		bundle1.putInt("questionID", 2);
		bundle1.putInt("position", 2);
		bundle1.putString("recordURL",
				"http://files-b.media.example/G1/M00/22/18/rBABE1E5rXmj457BAAALHQ962m8174.spx");
		this.startDownload(bundle1);

		Bundle bundle2 = new Bundle();
		bundle1.putInt("questionID", 3);
		bundle1.putInt("position", 3);
		bundle1.putString("recordURL",
				"http://files-b.media.example/G1/M00/22/18/rBABE1E5rSDTQ5M7AAAQ5CC7zKo350.spx");
		this.startDownload(bundle1);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_downloader, menu);
		return true;
	}

	/**
	 * One startService call per request; the Messenger goes under a key spelled as the full
	 * GXAudioDownloader name.
	 */
	public void startDownload(Bundle downloadServiceBundle) {
		final Intent downloadIntent = new Intent(this, GXAudioDownloader.class);
		downloadIntent.putExtras(downloadServiceBundle);
		// add messenger to intent
		downloadIntent.putExtra("com.landedor.xue.component.GXAudioDownloader.EXTRA_MESSENGER",
				new Messenger(handler));
		startService(downloadIntent);
	}

}
