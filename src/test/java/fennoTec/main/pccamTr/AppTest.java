/*
 * Base of the app tests under Robolectric. A test stores its settings first; startBlueTerm then
 * builds the activity through setup, so onCreate and onResume run, and adds a RoboMenu by hand
 * whose item titles show the link states. openPc must come before startBlueTerm, because BlueTerm
 * reads the TCP address only in readSettings.
 */
package fennoTec.main.pccamTr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

/** Starts BlueTerm as the app does, with its own log folder under /sdcard (Dbcon's fixed path). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String FOLDER = "pccamTr-test";
	ActivityController<BlueTerm> controller;
	BlueTerm blueTerm;
	RoboMenu menu;
	/** Plays the PC at the other end of the TCP link. */
	ServerSocket pc;

	@Before
	public void useTestFolder() {
		// Committed before the activity starts, so readSettings sees the test folder.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("folder", FOLDER).commit();
	}

	BlueTerm startBlueTerm() {
		controller = Robolectric.buildActivity(BlueTerm.class).setup();
		blueTerm = controller.get();
		menu = new RoboMenu(blueTerm);
		blueTerm.onCreateOptionsMenu(menu);
		return blueTerm;
	}

	/** Opens the PC's socket on 127.0.0.1 and points the TCP settings at it, as phone "boat". */
	void openPc() throws IOException {
		// Port 0 lets the system pick a free port; a backlog of one is enough for the single link.
		pc = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("tcpip_number", "127.0.0.1").putString("tcpip_port", "" + pc.getLocalPort())
				.putString("phonname", "boat").commit();
	}

	/** TCP connect from the menu; returns the PC's end of the link. */
	Socket connectTcp() throws Exception {
		click(2);
		// accept blocks until the app's TCP link connects.
		Socket link = pc.accept();
		waitFor(() -> title(2).equals("TCP disconnect"));
		return link;
	}

	void click(int itemId) {
		shadowOf(blueTerm).clickMenuItem(itemId);
	}

	String title(int itemId) {
		return menu.findItem(itemId).getTitle().toString();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 passes of 20 ms make the ten seconds; idle runs the messages the link threads posted
		// to the main looper.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met");
	}

	@After
	public void removeFolder() {
		File folder = new File("/sdcard/" + FOLDER);
		File[] files = folder.listFiles();
		// listFiles gives null when the folder was never made.
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		folder.delete();
	}
}
