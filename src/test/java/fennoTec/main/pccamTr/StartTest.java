/*
 * Tests the launcher path. main is built from the package's launch intent, its broadcast reaches
 * AlarmReceiver, and AlarmReceiver's tries, run on a thread of their own, start BlueTerm or not
 * depending on the process importance. running fakes that importance, logged follows the tries
 * through their log lines under BlueTerm.LOG_TAG, and launch ties these together and returns what
 * was started. The first test also prints BlueTerm's view tree and menu titles.
 */
package fennoTec.main.pccamTr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

public class StartTest extends AppTest {

	/** Plays the host: the app's process runs with this importance. */
	private static void running(int importance) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = "fennoTec.main.pccamTr";
		process.importance = importance;
		// setProcesses replaces the whole list, so this one entry, named after the package, is the
		// only process the app can see.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	private static boolean logged(String prefix) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BlueTerm.LOG_TAG)) {
			// startsWith is case-sensitive, so the parkalarm and parkAlarm prefixes must match the
			// log text exactly.
			if (item.msg.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** Returns the activity AlarmReceiver starts on its first try, once its tries have ended. */
	private Intent launch(int importance) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		running(importance);
		Robolectric.buildActivity(main.class, app.getPackageManager()
				.getLaunchIntentForPackage("fennoTec.main.pccamTr")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The tries wait on a thread of their own: the main thread is free before the first.
		assertFalse(logged("parkalarm=start_pro_"));
		waitFor(() -> logged("parkalarm=start_pro_"));
		// This is null when the first try started nothing, as the foreground test expects.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Switching to foreground before the wait means later tries see the app in front, and the
		// wait ends only at the st_3 line.
		running(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		waitFor(() -> logged("parkAlarm=st_3"));
		return started;
	}

	/** The launcher's start: main's broadcast reaches AlarmReceiver, which starts BlueTerm. */
	@Test
	public void launcherStartsBlueTerm() throws Exception {
		Intent started = launch(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		assertEquals(BlueTerm.class.getName(), started.getComponent().getClassName());

		blueTerm = Robolectric.buildActivity(BlueTerm.class, started).setup().get();
		System.out.println("BlueTerm's screen:");
		print(blueTerm.getWindow().getDecorView(), "  ");
		RoboMenu options = new RoboMenu(blueTerm);
		blueTerm.onCreateOptionsMenu(options);
		for (int i = 0; i < options.size(); i++) {
			System.out.println("  menu: " + options.getItem(i).getTitle());
		}
	}

	@Test
	public void noStartWhenInForeground() throws Exception {
		assertNull(launch(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
	}

	private static void print(View view, String indent) {
		String text = view instanceof EmulatorView ? " \"" + ((EmulatorView) view).getTranscriptText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
		// The loop condition checks instanceof on each pass, so plain views end the recursion.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
