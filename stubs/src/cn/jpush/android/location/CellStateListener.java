// Stand-in for the push SDK's CellStateListener: keeps CellCollector's serving-cell signal and has it re-read the
// cell when the device moves to another.
package cn.jpush.android.location;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

final class CellStateListener extends PhoneStateListener {
	private final CellCollector collector;

	CellStateListener(CellCollector collector) {
		this.collector = collector;
	}

	@Override
	public void onSignalStrengthChanged(int asu) {
		collector.signal = asu;
	}

	@Override
	public void onCellLocationChanged(CellLocation location) {
		collector.queried = false;
	}
}
