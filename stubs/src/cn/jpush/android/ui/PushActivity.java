// Stand-in for the push SDK's PushActivity: shows the push message it is started with, full screen.
package cn.jpush.android.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.jpush.android.message.MessagePopupView;
import cn.jpush.android.message.BasePushMessage;

public class PushActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				if (extras.get(key) instanceof BasePushMessage) {
					setContentView(new MessagePopupView(this, (BasePushMessage) extras.get(key)));
					return;
				}
			}
		}
		finish();
	}
}
