/*
 * Drives the CTD path against shadowed Bluetooth and a local socket playing the PC. Samples
 * arriving on the link must show in the terminal, land in the database and reach the PC with the
 * values that a separate CTDclass computes from the same file, and typed keys must reach the
 * instrument. Other tests check the coefficient listing for both models and a missing file, a
 * sample that cannot be stored, and the calibration formulas against worked values.
 */
package fennoTec.main.pccamTr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Collections;
import java.util.UUID;

public class CtdLinkTest extends AppTest {
	/**
	 * One NAME=value per line, with an empty line inside; the last line holds two ExtVolt entries
	 * joined by a comma, which the listing shows apart.
	 */
	static final String SBE19 = "TA0=1.0e-03\nTA1=2.8e-04\nTA2=0.000000\nTA3=0.000000\n\n"
			+ "G=-4.0e+00\nH=0.5\nI=1.0e-03\nJ=2.0e-04\nCPCOR=-9.57e-08\nCTCOR=3.25e-06\n"
			+ "PA0=1.47e+01\nPA1=1.0e-03\nPA2=0.000000\nPTCA0=1000.000\nPTCA2=500.0\nPTCB0=1.000000\n"
			+ "PTEMPA1=1.00000\nExtVolt0=0.5,ExtVolt1=1.25\n";
	/**
	 * One tag per coefficient. G appears twice: the first is read as the temperature coefficient
	 * and the indented one as the conductivity coefficient, as calibrationFormulas expects.
	 */
	static final String SBE25 = "  <G>3.5e-03</G>\n  <H>0.0e-00</H>\n  <F0>1000.0</F0>\n"
			+ "    <G>-4.1</G>\n    <CPcor>-9.57e-08</CPcor>\n  <A0>2.5</A0>\n  <A1>1.0e-03</A1>\n";

	/** Writes a coefficient file and names it, with the CTD model, in the CTD settings. */
	static String settings(String coefficients, String model) throws Exception {
		File file = File.createTempFile("coef", ".cal");
		// The file is removed when the test JVM exits.
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		out.write(coefficients);
		out.close();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ctd_coef", file.getPath()).putString("ctd_number", model).commit();
		return file.getPath();
	}

	private String terminal() {
		return ((EmulatorView) blueTerm.findViewById(R.id.emulatorView)).getTranscriptText();
	}

	private static BluetoothDevice pairCtd() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice ctd = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// With one bonded device, the CTD is item 0 of the device dialog.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(ctd));
		return ctd;
	}

	/** Chooses the paired CTD from the menu and returns the socket the link reads. */
	private BluetoothSocket connectCtd(BluetoothDevice ctd) throws Exception {
		click(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> title(1).equals("CTD disconnect"));
		return ctd.createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	@Test
	public void samplesGoToTerminalDatabaseAndTcpLink() throws Exception {
		String coef = settings(SBE19, "19");
		openPc();
		BluetoothDevice ctd = pairCtd();
		startBlueTerm();
		// Coefficients are loaded and the PC is connected before any sample arrives, so both
		// samples are converted and sent.
		click(3);
		Socket link = connectTcp();

		BluetoothSocket socket = connectCtd(ctd);
		// Two samples of 22 hex digits each; the S>DS prompt before them is echoed but not
		// converted.
		String[] samples = {"0800000A00000027103333", "0812340A8000002AF83400"};
		// CR LF line ends, as from the instrument; in the terminal, CR only returns the cursor.
		shadowOf(socket).getInputStreamFeeder().write(("S>DS\r\n" + samples[0] + "\r\n" + samples[1] + "\r\n").getBytes());
		// The final LF leaves an empty last row, which the transcript drops, so the text ends with
		// the second sample.
		waitFor(() -> terminal().endsWith(samples[1]));
		assertTrue(terminal().contains("S>DS\n" + samples[0] + "\n"));

		// A second CTDclass loaded from the same file gives the expected values independently of
		// the app's instance.
		CTDclass reference = new CTDclass(new Handler());
		reference.fileload(coef);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Dbcon.DATABASE_NAME1, null, SQLiteDatabase.OPEN_READONLY);
		// Rows in num order are compared with the samples in the order they were sent.
		Cursor rows = db.rawQuery("SELECT number1, number2, number3 FROM ChartTable ORDER BY num", null);
		BufferedReader records = new BufferedReader(new InputStreamReader(link.getInputStream()));
		assertEquals(2, rows.getCount());
		for (String sample : samples) {
			String expected = reference.Cont_Raw(sample);
			String[] values = expected.split(",");
			rows.moveToNext();
			for (int i = 0; i < 3; i++) {
				// number1 to number3 of each row hold fields 1 to 3 of the Cont_Raw result.
				assertEquals(Double.parseDouble(values[i + 1]), rows.getDouble(i), 1e-9);
			}
			String record = records.readLine();
			// The record carries the phone name from openPc and a time to the second before the
			// fields.
			assertTrue(record, record.matches("&ST&,boat,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,.*"));
			assertTrue(record.endsWith("," + expected));
		}
		db.close();

		// Keys typed in the CTD terminal go to the instrument, Enter as CR.
		EmulatorView view = (EmulatorView) blueTerm.findViewById(R.id.emulatorView);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The sink yields the bytes BlueTerm wrote to the socket, in order.
		InputStream sent = shadowOf(socket).getOutputStreamSink();
		assertEquals('d', sent.read());
		assertEquals('\r', sent.read());

		// The app closes its side first; closing the feeder then ends the reader, which posts the
		// state that resets the title.
		click(1);
		shadowOf(socket).getInputStreamFeeder().close();
		waitFor(() -> title(1).equals("CTD connect"));
		pc.close();
	}

	/** Without coefficients a sample's salinity and pressure are NaN: it is shown, not stored. */
	@Test
	public void sampleWithoutCoefficientsIsShownNotStored() throws Exception {
		// There is no Coef press here, so no coefficients are loaded.
		BluetoothDevice ctd = pairCtd();
		startBlueTerm();
		BluetoothSocket socket = connectCtd(ctd);
		shadowOf(socket).getInputStreamFeeder().write("08A3F12E8A0007A1208000\r\nS>\r\n".getBytes());
		waitFor(() -> terminal().endsWith("08A3F12E8A0007A1208000\nS>"));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Dbcon.DATABASE_NAME1, null, SQLiteDatabase.OPEN_READONLY);
		// The insert failed, yet the sample still reached the terminal above.
		assertEquals(0, db.rawQuery("SELECT num FROM ChartTable", null).getCount());
		db.close();
		shadowOf(socket).getInputStreamFeeder().close();
		waitFor(() -> title(1).equals("CTD connect"));
	}

	@Test
	public void coefficientFilesListInTerminal() throws Exception {
		settings(SBE19, "19");
		startBlueTerm();
		// The listing arrives through the handler, so the test waits on the main looper for it.
		click(3);
		waitFor(() -> terminal().contains("SBE 19 Coef"));
		assertTrue(terminal().contains("ExtVolt0 = 0.5\nExtVolt1 = 1.25\n"));
		// Values are listed in fixed decimals: six for TA1, ten for PTCA0 and PTCA2.
		assertTrue(terminal().contains("TA1 = 0.000280\n"));
		assertTrue(terminal().contains("PTCA0 = 1000.0000000000\n"));
		assertTrue(terminal().contains("PTCA2 = 500.0000000000\n"));

		settings(SBE25, "25");
		// readSettings runs only in onCreate and onResume, so the new file and model need a
		// resume.
		blueTerm.onResume();
		click(3);
		waitFor(() -> terminal().contains("SBE 25 Coef"));
		assertTrue(terminal().contains("F0 = 1000.0000000000\n"));
		assertTrue(terminal().contains("A0 = 2.5000000000\n"));

		// A missing file leaves the terminal as it was.
		String shown = terminal();
		PreferenceManager.getDefaultSharedPreferences(blueTerm).edit().putString("ctd_coef", "/no/such.cal").commit();
		blueTerm.onResume();
		click(3);
		// One idle runs anything the press posted before the terminal is compared.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(shown, terminal());
	}

	/** Values worked out by hand from the formulas; the SBE 19 file has a short and an empty line. */
	@Test
	public void calibrationFormulas() throws Exception {
		CTDclass ctd = new CTDclass(new Handler());
		// No BlueTerm runs readSettings here, so the model is set directly.
		BlueTerm.CTD_number = 19;
		ctd.fileload(settings(SBE19, "19"));
		// count 524288: 0 V, R = 1.024e8 / 20480 = 5000; 1 / (1e-3 + 2.8e-4 ln 5000) - 273.15
		assertEquals(22.287200, ctd.Cali_Temp(524288), 1e-6);
		// PTEMPA1 1 and PTCB0 1: (10000 - PTCA0 1000 - PTCA2 500) * PA1 1e-3 + PA0 14.7 - 14.7
		assertEquals(8.5, ctd.Cali_Pres(13107, 10000), 1e-9);
		// f 10 kHz: G + H f^2 + I f^3 + J f^4 = 49, over 1 + CTcor t + CPcor p
		assertEquals(49 / (1 + 3.25e-6 * 20 - 9.57e-8 * 100), ctd.Cali_Cond(2560000, 20, 100), 1e-9);
		// standard seawater: C 42.914 at 15 degrees (IPTS-68) and no pressure is salinity 35
		assertEquals(35.0, ctd.Cali_Sali(42.914, 15 / 1.00024, 0), 1e-6);
		// Zero conductivity gives exactly zero salinity.
		assertEquals(0.0, ctd.Cali_Sali(0, 15, 0), 0);

		BlueTerm.CTD_number = 25;
		ctd.fileload(settings(SBE25, "25"));
		// frequency count / 256 equal to F0: 1 / G - 273.15
		assertEquals(1 / 3.5e-3 - 273.15, ctd.Cali_Temp(256000), 1e-9);
		// A0 2.5 + A1 1e-3 * count 10000 - 14.7
		assertEquals(-2.2, ctd.Cali_Pres(0, 10000), 1e-9);
		// G -4.1, the rest kept from the SBE 19 file: 48.9 over 10 (1 + CTcor t + CPcor p)
		assertEquals(48.9 / (10 * (1 + 3.25e-6 * 20 - 9.57e-8 * 100)), ctd.Cali_Cond(2560000, 20, 100), 1e-9);
	}
}
