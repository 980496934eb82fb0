/*
 * Checks that parsing a city asset that does not exist returns false and leaves the province list
 * empty.
 */
package com.landedor.xue.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityInfoTest {

	@Test
	public void missingAssetFailsTheParse() {
		CityInfo info = new CityInfo(RuntimeEnvironment.getApplication());
		assertFalse(info.parseCityInfo("nothing.json"));
		assertTrue(info.provinces.isEmpty());
	}
}
