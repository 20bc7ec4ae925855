/*
 * Tests GoogleMapActivity, opened from BlueTerm's button 4, with a shadow GPS provider. openMap
 * gives the provider a last fix before the map opens, builds the map from BlueTerm's intent and
 * creates its options menu. tick runs one pass of the map's timer task by hand and returns the
 * overlay count. The other side's position reaches the map through BlueTerm's static TCPGPS fields
 * and a MAPINTENT broadcast.
 */
package fennoTec.main.pccamTr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTest {
	private GoogleMapActivity map;
	private ShadowLocationManager gps;

	private static Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private void openMap() {
		startBlueTerm();
		gps = shadowOf((LocationManager) blueTerm.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(37.0, 127.0));
		click(4);
		Intent intent = shadowOf(blueTerm).getNextStartedActivity();
		map = Robolectric.buildActivity(GoogleMapActivity.class, intent).setup().get();
		map.onCreateOptionsMenu(new RoboMenu(map));
	}

	private int tick() {
		// Runs a fresh myTask directly instead of waiting on map.timer, then idles so that
		// whatever it posted to the main thread runs too.
		map.new myTask().run();
		shadowOf(Looper.getMainLooper()).idle();
		return map.mapView.getOverlays().size();
	}

	@Test
	public void trailsFollowOwnFixesAndOtherSide() {
		openMap();
		// Item 1 opens the settings panel and a second press closes it. Ticking the box in between
		// is what starts the timer and shows maplay1.
		shadowOf(map).clickMenuItem(1);
		map.findViewById(R.id.optioncheckBox1).performClick();
		shadowOf(map).clickMenuItem(1);
		assertNotNull(map.timer);
		assertEquals(View.VISIBLE, map.findViewById(R.id.maplay1).getVisibility());

		// The overlay count goes to 1, becomes 2 after the first moved fix, and stays 2 after
		// another fix, while the text shows the latest fix.
		assertEquals(1, tick());
		gps.simulateLocation(fix(37.001, 127.001));
		assertEquals(2, tick());
		gps.simulateLocation(fix(37.002, 127.001));
		assertEquals(2, tick());
		assertEquals("GPS,N:37.002,E:127.001", ((TextView) map.findViewById(R.id.int_gpstext)).getText().toString());

		BlueTerm.TCPGPS_lat = 37.01;
		BlueTerm.TCPGPS_lon = 127.0;
		BlueTerm.TCPGPS_gps = "$GPGGA";
		map.sendBroadcast(new Intent("MAPINTENT"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, map.mapView.getOverlays().size());
		assertEquals("$gpgga,N:37.01,E:127.0", ((TextView) map.findViewById(R.id.ex_gpstext)).getText().toString());
		float[] metres = new float[1];
		Location.distanceBetween(37.01, 127.0, 37.002, 127.001, metres);
		// The distance text is Location.distanceBetween from the other side to the last own fix,
		// in metres, printed as a float with m appended.
		assertEquals(metres[0] + "m", ((TextView) map.findViewById(R.id.distance_gpstext)).getText().toString());

		// A tap on the other side's point shows its time.
		map.mapView.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		Point at = map.mapView.getProjection().toPixels(new GeoPoint(37010000, 127000000), null);
		long now = SystemClock.uptimeMillis();
		// The tap lands 2 pixels above the point. A marker placed by boundCenterBottom covers the
		// rows above its point but not the point's own row, because Rect.contains excludes the
		// bottom edge.
		map.mapView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y - 2, 0));
		assertTrue(ShadowToast.getTextOfLatestToast().matches("\\d{4}-\\d\\d-\\d\\d/\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void settingsPanelStaysWithBoxUnchecked() {
		openMap();
		shadowOf(map).clickMenuItem(1);
		shadowOf(map).clickMenuItem(1);
		assertEquals(View.VISIBLE, map.findViewById(R.id.maplay2).getVisibility());
		assertEquals(null, map.timer);
	}

	@Test
	public void tenSentencesWithoutSatellitesSwitchToNetwork() {
		openMap();
		String none = "$GPGGA,123519,3733.6000,N,12658.8000,E,0,00,,,M,,M,,*47";
		for (int i = 0; i < 9; i++) {
			map.mGetLocation.m_nmea_listener.onNmeaReceived(0, none);
		}
		// Replacing ,0,00, turns fix quality 0 with no satellites into quality 1 with five. This
		// one sentence splits the run, so nine fix-less sentences before it and nine after leave
		// GPS_network true, and the tenth in a row sets it false.
		map.mGetLocation.m_nmea_listener.onNmeaReceived(0, none.replace(",0,00,", ",1,05,"));
		for (int i = 0; i < 9; i++) {
			map.mGetLocation.m_nmea_listener.onNmeaReceived(0, none);
		}
		assertTrue(GoogleMapActivity.GPS_network);
		map.mGetLocation.m_nmea_listener.onNmeaReceived(0, none);
		assertFalse(GoogleMapActivity.GPS_network);
	}

	@Test
	public void exitReturnsToBlueTerm() {
		openMap();
		shadowOf(map).clickMenuItem(2);
		assertEquals(BlueTerm.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}
}
