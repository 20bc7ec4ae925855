/*
 * Implements LocationListener only to log each fix and each provider being switched on or off,
 * under the tag BlueTerm. Status changes are ignored and nothing is stored, so one instance can
 * serve any number of providers.
 */
package fennoTec.main.pccamTr;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

/**
 * Location listener that only logs what it is told; GoogleMapActivity keeps one but registers
 * its own GPSlocationListener for the fixes.
 */
public class MyLocationListener implements LocationListener {
	public static final String LOG_TAG = "BlueTerm";

	public void onLocationChanged(Location location) {
		Log.i(LOG_TAG, "parkGPS=MyLocationListener " + location.getLatitude() + "/" + location.getLongitude());
	}

	public void onProviderDisabled(String provider) {
		Log.i(LOG_TAG, "parkGPS=MyLocationListener disabled " + provider);
	}

	public void onProviderEnabled(String provider) {
		Log.i(LOG_TAG, "parkGPS=MyLocationListener enabled " + provider);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
