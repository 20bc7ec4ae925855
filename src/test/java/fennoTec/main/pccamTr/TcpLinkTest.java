/*
 * Drives BlueTerm's TCP terminal over a socket from connectTcp. Text the server side writes must
 * show in EmulatorTcpView, and keys typed there come back over the link. GGA sentences update
 * BlueTerm's TCPGPS fields and broadcast MAPINTENT, and closing or disconnecting the link resets
 * the menu title. Results on the app side arrive later, so the checks wait with waitFor.
 */
package fennoTec.main.pccamTr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class TcpLinkTest extends AppTest {
	private int mapIntents() {
		int count = 0;
		// Counts every MAPINTENT broadcast so far, so the total only grows, and callers pass the
		// running count.
		for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			count += "MAPINTENT".equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}

	private void gps(OutputStream out, String sentence, double lat, double lon, int intents) throws Exception {
		out.write((sentence + "\r\n").getBytes());
		waitFor(() -> mapIntents() == intents);
		assertEquals(lat, BlueTerm.TCPGPS_lat, 1e-9);
		assertEquals(lon, BlueTerm.TCPGPS_lon, 1e-9);
		assertEquals("$GPGGA", BlueTerm.TCPGPS_gps);
	}

	@Test
	public void linkFromMenuShowsTextTakesKeysAndGps() throws Exception {
		openPc();
		startBlueTerm();
		EmulatorTcpView view = (EmulatorTcpView) blueTerm.findViewById(R.id.emulatorTcpView);
		Socket link = connectTcp();
		waitFor(() -> "TCP/IP connected".equals(ShadowToast.getTextOfLatestToast()));
		OutputStream out = link.getOutputStream();
		out.write("hello boat\r\n".getBytes());
		waitFor(() -> view.getTranscriptText().equals("hello boat"));

		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Enter goes out as a carriage return.
		assertEquals('a', link.getInputStream().read());
		assertEquals('\r', link.getInputStream().read());

		// Positions are in degrees and minutes: 3733.6000 N is 37 + 33.6 / 60 = 37.56 and
		// 12658.8000 E is 126 + 58.8 / 60 = 126.98. S and W make the second pair -33.87 and
		// -151.21.
		gps(out, "$GPGGA,123519,3733.6000,N,12658.8000,E,1,08,0.9,45.4,M,46.9,M,,*47", 37.56, 126.98, 1);
		gps(out, "$GPGGA,123520,3352.2000,S,15112.6000,W,1,08,0.9,45.4,M,46.9,M,,*47", -33.87, -151.21, 2);
		// No position, no change; the next sentence is taken again.
		out.write("$GPGGA,123521,,,,,0,00,,,M,,M,,*66\r\n".getBytes());
		gps(out, "$GPGGA,123522,3352.2000,S,15112.6000,W,1,08,0.9,45.4,M,46.9,M,,*47", -33.87, -151.21, 3);

		// The server ends the link: the item offers to connect again, changed on the main thread.
		MenuItem item = BlueTerm.mMenuItemTCPConnect;
		Thread[] changedOn = new Thread[1];
		// Records the thread that sets the title and forwards the call to the real item, which is
		// put back once the thread is checked.
		BlueTerm.mMenuItemTCPConnect = new RoboMenuItem(blueTerm) {
			@Override
			public MenuItem setTitle(int title) {
				changedOn[0] = Thread.currentThread();
				return item.setTitle(title);
			}
		};
		link.close();
		waitFor(() -> title(2).equals("TCP connect"));
		assertEquals(Looper.getMainLooper().getThread(), changedOn[0]);
		BlueTerm.mMenuItemTCPConnect = item;
		waitFor(() -> "TCP/IP closed".equals(ShadowToast.getTextOfLatestToast()));

		// Disconnect from the menu sends the End record.
		link = connectTcp();
		click(2);
		// readLine blocks until the app sends the End record line.
		String end = new BufferedReader(new InputStreamReader(link.getInputStream())).readLine();
		assertTrue(end, end.matches("&ST&,boat,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,End"));
		waitFor(() -> title(2).equals("TCP connect"));
		pc.close();
	}
}
