// Stand-in for the push SDK's InstrumentedActivity: the base the SDK wants the launcher activity to have.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
