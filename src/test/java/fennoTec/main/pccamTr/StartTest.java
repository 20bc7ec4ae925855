package fennoTec.main.pccamTr;

import static org.junit.Assert.assertEquals;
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

import java.util.Collections;

public class StartTest extends AppTest {

	private Intent launch(int importance) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = "fennoTec.main.pccamTr";
		process.importance = importance;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		Robolectric.buildActivity(main.class, app.getPackageManager()
				.getLaunchIntentForPackage("fennoTec.main.pccamTr")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The launcher's start: main's broadcast reaches AlarmReceiver, which starts BlueTerm. */
	@Test
	public void launcherStartsBlueTerm() {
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
	public void noStartWhenInForeground() {
		assertNull(launch(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
	}

	private static void print(View view, String indent) {
		String text = view instanceof EmulatorView ? " \"" + ((EmulatorView) view).getTranscriptText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
