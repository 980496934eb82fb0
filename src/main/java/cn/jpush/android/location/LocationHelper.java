/*
 * Tracks the device position through the platform location service. start picks the best enabled
 * provider for fine accuracy at low power, seeds the stored fix from that provider's last known
 * location, and registers a listener for later updates. updateLocation refreshes the public
 * latitude and longitude, the fix time and a formatted text. stop unregisters that same listener
 * instance, so each start should be matched by a stop.
 */
package cn.jpush.android.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public final class LocationHelper
{
  public LocationHelper(Context context)
  {
    this.context = context;
    locationManager = (LocationManager)this.context.getSystemService(strings[0]);
  }
  
  /**
   * A null location only clears the text to empty; latitude, longitude and the fix time keep their
   * previous values.
   */
  final void updateLocation(Location location)
  {
	  if(location != null) {
		  latitude = location.getLatitude();
		  longitude = location.getLongitude();
		  lastFixTime = System.currentTimeMillis();
		  // The format pattern in strings[2] receives five values in this order: latitude,
		  // longitude, altitude, bearing and accuracy.
		  Object args[] = new Object[5];
		  args[0] = Double.valueOf(latitude);
		  args[1] = Double.valueOf(longitude);
		  args[2] = Double.valueOf(location.getAltitude());
		  args[3] = Float.valueOf(location.getBearing());
		  args[4] = Float.valueOf(location.getAccuracy());
		  locationText = String.format(strings[2], args);
	  } else {
		  locationText = "";
	  }
  }
  
  public final boolean isEnabled()
  {
    return locationManager.isProviderEnabled(strings[1]);
  }
  
  public final long getLastFixTime()
  {
    return lastFixTime;
  }
  public final String getLocationText()
  {
    return locationText;
  }

  public final void start()
  {
	  Criteria criteria = new Criteria();
	  criteria.setAccuracy(Criteria.ACCURACY_FINE);
	  criteria.setAltitudeRequired(false);
	  criteria.setBearingRequired(false);
	  criteria.setCostAllowed(true);
	  criteria.setPowerRequirement(Criteria.POWER_LOW);
	  String provider = locationManager.getBestProvider(criteria, true);
	  // When no enabled provider satisfies the criteria, nothing is registered and no fix is
	  // recorded.
	  if(provider == null) {
		  return;
	  }
	  lastLocation = locationManager.getLastKnownLocation(provider);
	  if(lastLocation != null) {
		  updateLocation(lastLocation);
	  }
	  // Updates are requested no more often than every 2000 ms and only after a move of at least
	  // 10 metres.
	  locationManager.requestLocationUpdates(provider, 2000L, 10F, listener);
  }
  
  public final void stop()
  {
    locationManager.removeUpdates(listener);
  }
  
  Context context;
  private LocationManager locationManager;
  SignalSampler helper = new SignalSampler(this, (byte)0);
  private Location lastLocation;
  private long lastFixTime;
  public double latitude;
  public double longitude;
  private String locationText;
  private final LocationListener listener = new LocationUpdateListener(this);

  private static final String strings[];
  // Strings are kept XOR-encoded with a repeating five-value key
  static {
	  String encoded[] = { "", "", "" };
	  String decoded[] = new String[encoded.length];
	  // Each character is XORed with the key for its index modulo 5, so index 7 uses the key for
	  // index 2 (115). Applying the same XOR twice restores the input, and each result is
	  // interned.
	  for (int n = 0; n < encoded.length; n++) {
		  char chars[] = encoded[n].toCharArray();
		  for (int k = 0; k < chars.length; k++) {
			  int key;
			  switch(k%5) {
			  case 0:
				  key = 8;
				  break;
			  case 1:
				  key = 106;
				  break;
			  case 2:
				  key = 115;
				  break;
			  case 3:
				  key = 73;
				  break;
			  default:
				  key = 13;
				  break;
			  }
			  chars[k] = (char)(chars[k] ^ key);
		  }
		  decoded[n] = (new String(chars)).intern();
	  }
	  strings = decoded;
  }
}
