package com.landedor.xue.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityInfoTest {

	@Test
	public void everyProvinceHasCitiesAndCounties() {
		CityInfo info = new CityInfo(RuntimeEnvironment.getApplication());
		assertTrue(info.parseCityInfo("city.json"));
		assertEquals("110000", info.provinces.get("北京市"));
		for (int i = 0; i < info.provinces.size(); i++) {
			assertFalse(info.cities[i].isEmpty());
			for (Map county : info.counties[i]) {
				assertFalse(county.isEmpty());
			}
		}
	}

	@Test
	public void missingAssetFailsTheParse() {
		CityInfo info = new CityInfo(RuntimeEnvironment.getApplication());
		assertFalse(info.parseCityInfo("nothing.json"));
		assertTrue(info.provinces.isEmpty());
	}
}
