/*
 * Robolectric tests that press BlueTerm's numbered buttons through click and check video
 * recording, the battery and orientation status dialog, the settings screens, the sleep screen and
 * the background service. A press that should open another screen is followed by next, which
 * builds that screen from the intent BlueTerm recorded. Camera tests call preview first, so a
 * surface and a camera exist before recording. BlueTerm keeps its state in static fields, which
 * the tests set and read directly.
 */
package fennoTec.main.pccamTr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class DeviceTest extends AppTest {

	/**
	 * Takes the next intent BlueTerm passed to startActivity off its shadow, checks the target
	 * class, and builds the activity from that same intent so its extras arrive. If nothing was
	 * started, the intent is null and the test fails with a NullPointerException.
	 */
	private <T extends Activity> ActivityController<T> next(Class<T> type) {
		Intent intent = shadowOf(blueTerm).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** MediaStore as a legacy app (targetSdk 10) has it: the file's path (_data) is taken. */
	private static class LegacyMediaStore extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		/**
		 * Every insert succeeds as row 1. The inserted values are checked through the resolver
		 * shadow's recorded insert statements, not kept here.
		 */
		public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Plays the surface's host: the preview's surface is made, 160x120. */
	private MyCameraSurface preview() {
		// This makes the video row that the app inserts while recording reach LegacyMediaStore.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
		MyCameraSurface preview = (MyCameraSurface) ((FrameLayout) blueTerm.findViewById(R.id.preview)).getChildAt(0);
		// This must come before the parameters are read, because the next lines use
		// preview.mcamera.
		preview.surfaceCreated(preview.getHolder());
		// A camera without 320x240: the size nearest the surface's height is taken.
		ShadowCamera.ShadowParameters sizes = shadowOf(preview.mcamera.getParameters());
		// Empties the shadow's list of preview sizes, so only the two sizes added next are
		// offered.
		sizes.initSupportedPreviewSizes();
		sizes.addSupportedPreviewSize(640, 480);
		sizes.addSupportedPreviewSize(176, 144);
		// Against a height of 120, the height 480 is 360 off and 144 is 24 off, so 176x144 is
		// chosen; the video test checks this as width 176.
		preview.surfaceChanged(preview.getHolder(), PixelFormat.RGBX_8888, 160, 120);
		return preview;
	}

	@Test
	public void videoRecordsOnceThePreviewRuns() {
		// The static flag may keep an earlier test's value. Setting it to false makes the first
		// press of button 5 show the not-ready toast.
		BlueTerm.cam_startPreview = false;
		startBlueTerm();
		click(5);
		assertEquals("Camera is not ready", ShadowToast.getTextOfLatestToast());

		MyCameraSurface preview = preview();
		assertTrue(BlueTerm.cam_startPreview);
		assertEquals(176, preview.mcamera.getParameters().getPreviewSize().width);
		// The first press starts recording and the second stops it, which must leave exactly one
		// .3gp file in FOLDER/Vidio.
		click(5);
		click(5);
		File[] videos = new File(Environment.getExternalStorageDirectory(), FOLDER + "/Vidio").listFiles();
		assertEquals(1, videos.length);
		assertTrue(videos[0].getName().endsWith(".3gp"));
		ShadowContentResolver.InsertStatement insert = shadowOf(blueTerm.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals(videos[0].getPath(), insert.getContentValues().getAsString(MediaStore.Video.Media.DATA));
	}

	/** A recorder whose prepare fails (a bad configuration); start then refuses, as the host's does. */
	@Implements(MediaRecorder.class)
	public static class UnpreparedRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void prepare() {
			throw new IllegalStateException("not configured");
		}

		@Implementation
		protected void start() {
			throw new IllegalStateException("not prepared");
		}
	}

	@Test
	@Config(shadows = UnpreparedRecorder.class)
	public void videoThatFailsToPrepareIsNotStarted() {
		startBlueTerm();
		preview();
		click(5);
		click(5);
		// An empty list means no video row was inserted after prepare failed. An exception
		// escaping either click would already have failed the test.
		assertTrue(shadowOf(blueTerm.getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void statusShowsBatteryAndOrientation() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Added before BlueTerm starts, so BlueTerm can find an orientation sensor and register
		// the listener that the event below reaches.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		startBlueTerm();
		// Level 45 of scale 50 shows as 45 × 100 / 50 = 90%, plugged AC shows as AC, and good
		// health picks the dialog's first line.
		blueTerm.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
				.putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC)
				.putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD));
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(orientation, new float[] {10, 20.5f, -30}).build());
		shadowOf(Looper.getMainLooper()).idle();
		click(6);
		String status = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(status, status.startsWith("밧데리가 양호합니다.\n"));
		assertTrue(status, status.contains("\nAC\n90%\n"));
		assertTrue(status, status.endsWith("\n10.0 / 20.5 / -30.0"));
	}

	@Test
	public void settingsScreensOpenAndHoldOnResume() {
		startBlueTerm();
		click(7);
		PreferenceActivity option = next(optionclass.class).get();
		for (String key : new String[] {"tcpip_number", "tcpip_port", "folder", "logname", "phonname"}) {
			assertNotNull(key, option.findPreference(key));
		}
		click(8);
		PreferenceActivity ctd = next(ctdcmd.class).get();
		assertNotNull(ctd.findPreference("ctd_number"));
		assertNotNull(ctd.findPreference("ctd_coef"));

		// commit stores the values at once, and the pause and resume make BlueTerm read them
		// again, turning the string 25 into the int 25.
		PreferenceManager.getDefaultSharedPreferences(blueTerm).edit().putString("phonname", "buoy")
				.putString("ctd_number", "25").commit();
		controller.pause().resume();
		assertEquals("buoy", BlueTerm.phonname);
		assertEquals(25, BlueTerm.CTD_number);
	}

	@Test
	public void sleepClosesOnButtonOrFinishFlagAndExitFinishes() {
		startBlueTerm();
		// A leftover true flag must be cleared by button 9, or the new sleep screen would close by
		// itself.
		BlueTerm.sleepfinish = true;
		click(9);
		assertFalse(BlueTerm.sleepfinish);
		sleeplog sleep = next(sleeplog.class).get();
		sleep.findViewById(R.id.sleep_finish).performClick();
		assertTrue(sleep.isFinishing());

		click(9);
		sleep = next(sleeplog.class).get();
		// Two seconds of main-looper time without the flag leave the screen open. Once the flag is
		// set, the screen finishes within one more second, so it rechecks the flag at least that
		// often.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertFalse(sleep.isFinishing());
		BlueTerm.sleepfinish = true;
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(sleep.isFinishing());

		// Exit opens the sleep screen with finish set to the string true, and finishes BlueTerm
		// itself.
		click(10);
		assertEquals("true", next(sleeplog.class).get().getIntent().getStringExtra("finish"));
		assertTrue(blueTerm.isFinishing());
	}

	@Test
	public void serviceRunsWhileBlueTermLives() {
		startBlueTerm();
		assertEquals(ServiceClass.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		controller.pause().stop().destroy();
		assertEquals(ServiceClass.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
