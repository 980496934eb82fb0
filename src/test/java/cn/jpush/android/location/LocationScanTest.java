package cn.jpush.android.location;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationScanTest {
	/** CellCollector asks for a permission whose name is hidden; DeviceHelper.hasPermission refuses an empty name. */
	@Test
	public void scanStopsAtTheCellCollector() {
		assertThrows(IllegalArgumentException.class, () -> new LocationReporter(RuntimeEnvironment.getApplication()));
	}
}
