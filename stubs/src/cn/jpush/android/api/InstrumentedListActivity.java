// Stand-in for the push SDK's InstrumentedListActivity: the list form of InstrumentedActivity.
package cn.jpush.android.api;

import android.app.ListActivity;

public class InstrumentedListActivity extends ListActivity {
}
