// Stand-in for the push SDK's SignalSampler: LocationHelper holds one; nothing of it is used.
package cn.jpush.android.location;

final class SignalSampler {
	SignalSampler(LocationHelper helper, byte unused) {
	}
}
