// Stand-in for the push SDK's LocationUpdateListener: hands LocationHelper each new fix.
package cn.jpush.android.location;

import android.location.Location;
import android.location.LocationListener;

final class LocationUpdateListener implements LocationListener {
	private final LocationHelper helper;

	LocationUpdateListener(LocationHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onLocationChanged(Location location) {
		helper.updateLocation(location);
	}
}
