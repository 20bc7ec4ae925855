/*
 * Runs the main screen: a Bluetooth serial link to the CTD whose bytes are echoed in mEmulatorView
 * and split into lines. Hex sample lines are converted by CTDclass, stored through Dbcon and sent
 * over TcpTerm to the PC. $GPGGA lines coming back on the TCP link set the other side's position
 * for the map. The Bluetooth reader thread reports only through mCtdHandler, and TcpTerm through
 * mTcpHandler, and both handlers run on the main thread. The static fields set by readSettings are
 * shared with the helpers.
 */
package fennoTec.main.pccamTr;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Main screen: the CTD terminal on a Bluetooth serial link, the TCP terminal and the camera
 * preview. The static fields are shared with the helpers that extend this class and are made with
 * new (CTDclass, TcpTerm, BatteryInfo, processloop), so field initialisers and the constructor use
 * no context.
 */
public class BlueTerm extends Activity {
	public static final String LOG_TAG = "BlueTerm";
	/** Serial port profile. */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static boolean ftp_class_RUN_STOP;
	public static boolean sleepfinish;
	public static String mfolderSaveName;
	public static String logname;
	public static String phonname;
	/**
	 * Server address and port of the TCP link, kept as text exactly as the settings hold them.
	 */
	public static String mtcpip_number;
	public static String mtcpip_port;
	/**
	 * Only ever 19 or 25, as readSettings maps the setting.
	 */
	public static int CTD_number;
	/**
	 * Parallel lists: entry i of CTDextlistname names the value at entry i of CTDextlist, so both
	 * must grow together.
	 */
	public static ArrayList<String> CTDextlistname = new ArrayList<String>();
	public static ArrayList<String> CTDextlist = new ArrayList<String>();
	public static int CarwidthPixels;
	public static int CarheightPixels;
	public static int Carformat;
	public static boolean cam_startPreview;
	/**
	 * Position of the other end of the TCP link in decimal degrees, with south and west negative;
	 * TCPGPS_gps holds the sentence type that set it.
	 */
	public static double TCPGPS_lat;
	public static double TCPGPS_lon;
	public static String TCPGPS_gps;
	public static MenuItem mMenuItemTCPConnect;

	private String mCoefFile;
	private EmulatorView mEmulatorView;
	private MyCameraSurface mPreview;
	private CTDclass mCTDclass;
	private TcpTerm mTcpTerm;
	private Dbcon mDbcon;
	private SensorData mSensorData;
	private BatteryInfo mBatteryInfo;
	/**
	 * Written by the connect thread and read on the main thread, hence volatile. Null means no
	 * link, and it is set only after connect succeeds.
	 */
	private volatile BluetoothSocket mBtSocket;
	private MenuItem mMenuItemConnect;
	private boolean mRecording;
	/**
	 * Unfinished line of each link, carried between reads; both are touched only on the main
	 * thread, through the handlers.
	 */
	private final StringBuilder mCtdLine = new StringBuilder();
	private final StringBuilder mTcpLine = new StringBuilder();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term);
		// Settings come first, because the save folder created below is named by mfolderSaveName.
		readSettings();
		mEmulatorView = (EmulatorView) findViewById(R.id.emulatorView);
		EmulatorTcpView emulatorTcpView = (EmulatorTcpView) findViewById(R.id.emulatorTcpView);
		mPreview = new MyCameraSurface(this);
		((FrameLayout) findViewById(R.id.preview)).addView(mPreview);

		mCTDclass = new CTDclass(mCtdHandler);
		mTcpTerm = new TcpTerm(mTcpHandler, emulatorTcpView);
		emulatorTcpView.setOnKeyListener(new TermKeyTcpListener(mTcpTerm));
		// Keys typed in the CTD terminal go out on the Bluetooth link; with no bytes for the key
		// or no link, the listener returns false and the view handles the key itself.
		mEmulatorView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				byte[] key = TermKeyTcpListener.keyBytes(keyCode, event);
				if (key == null || mBtSocket == null) {
					return false;
				}
				try {
					mBtSocket.getOutputStream().write(key);
				} catch (IOException e) {
					// A failed write drops the link; the reader thread's read then fails too, so
					// it ends and resets the menu.
					btClose();
				}
				return true;
			}
		});

		new File("/sdcard/" + mfolderSaveName).mkdirs();
		mDbcon = new Dbcon(this).openWritable();
		mSensorData = new SensorData(this);
		mSensorData.Start();
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state as soon
		// as it is registered.
		registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		startService(new Intent(this, ServiceClass.class));
	}

	/**
	 * Settings are read again so that changes from the option and CTD screens, such as a new
	 * coefficient path, apply to the next menu press.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		readSettings();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTcpTerm.tcpclose();
		btClose();
		unregisterReceiver(mBatteryReceiver);
		mSensorData.Stop();
		mDbcon.close();
		stopService(new Intent(this, ServiceClass.class));
	}

	/** Settings of optionclass (R.xml.option) and ctdcmd (R.xml.ctd_command). */
	private void readSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mtcpip_number = prefs.getString("tcpip_number", "0.0.0.0");
		mtcpip_port = prefs.getString("tcpip_port", "3000");
		mfolderSaveName = prefs.getString("folder", "cam");
		logname = prefs.getString("logname", "a_");
		phonname = prefs.getString("phonname", "");
		// Any setting other than 25 after trimming selects 19: " 25" gives 25, "20" gives 19.
		CTD_number = "25".equals(prefs.getString("ctd_number", "19").trim()) ? 25 : 19;
		mCoefFile = prefs.getString("ctd_coef", "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The title reflects the link when the menu is built; later changes arrive as message 3 on
		// mCtdHandler.
		mMenuItemConnect = menu.add(0, 1, 1, mBtSocket == null ? R.string.connect : R.string.disconnect);
		mMenuItemTCPConnect = menu.add(0, 2, 2, R.string.tcpipconnect);
		mMenuItemTCPConnect.setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, 3, 3, "Coef");
		menu.add(0, 4, 4, "Map");
		menu.add(0, 5, 5, "Video");
		menu.add(0, 6, 6, "Status");
		menu.add(0, 7, 7, "Option");
		menu.add(0, 8, 8, "CTD");
		menu.add(0, 9, 9, "Sleep");
		menu.add(0, 10, 10, "EXIT");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			if (mBtSocket == null) {
				selectDevice();
			} else {
				btClose();
			}
			return true;
		case 2:
			// A null client socket means there is no TCP link, so the item connects; otherwise it
			// closes the link.
			if (mTcpTerm.LAN_client_socket == null) {
				mTcpTerm.displayclear_Tcp();
				mTcpTerm.onStart1();
			} else {
				mTcpTerm.tcpclose();
			}
			return true;
		case 3:
			mCTDclass.fileload(mCoefFile);
			return true;
		case 4:
			startActivity(new Intent(this, GoogleMapActivity.class));
			return true;
		case 5:
			if (!cam_startPreview) {
				Toast.makeText(this, "Camera is not ready", Toast.LENGTH_SHORT).show();
			} else {
				mPreview.procVideo(mRecording ? 1 : 0);
				// A recorder that failed to prepare is left null and records nothing.
				mRecording = !mRecording && mPreview.mRecorder != null;
			}
			return true;
		case 6:
			showStatus();
			return true;
		case 7:
			startActivity(new Intent(this, optionclass.class));
			return true;
		case 8:
			startActivity(new Intent(this, ctdcmd.class));
			return true;
		case 9:
			sleepfinish = false;
			startActivity(new Intent(this, sleeplog.class));
			return true;
		case 10:
			startActivity(new Intent(this, sleeplog.class).putExtra("finish", "true"));
			finish();
			return true;
		}
		return false;
	}

	/** Lists the paired devices; the chosen one is connected. */
	private void selectDevice() {
		// The array fixes an order, so the dialog's index which picks the device whose name was
		// listed at that position.
		final BluetoothDevice[] devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices()
				.toArray(new BluetoothDevice[0]);
		String[] names = new String[devices.length];
		for (int i = 0; i < devices.length; i++) {
			names[i] = devices[i].getName() + "\n" + devices[i].getAddress();
		}
		new AlertDialog.Builder(this).setTitle(R.string.connect)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						btConnect(devices[which]);
					}
				}).show();
	}

	/** Connects and reads on a thread of its own; each read goes to mCtdHandler as what 2. */
	private void btConnect(final BluetoothDevice device) {
		new Thread() {
			@Override
			public void run() {
				try {
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					mBtSocket = socket;
					mCtdHandler.obtainMessage(3, 1, -1).sendToTarget();
					InputStream in = socket.getInputStream();
					byte[] buffer = new byte[1024];
					int size;
					// read blocks until bytes arrive and returns -1 at end of stream; a close from
					// btClose makes it throw instead, and either way the loop ends.
					while ((size = in.read(buffer)) > 0) {
						// The bytes are copied because the buffer is reused by the next read while
						// this message may still be queued.
						mCtdHandler.obtainMessage(2, Arrays.copyOf(buffer, size)).sendToTarget();
					}
				} catch (IOException e) {
					Log.e(LOG_TAG, "parkBT=" + e);
				}
				// Reached on failure, end of stream or a user disconnect alike: the socket is
				// closed and the menu is reset to connect.
				btClose();
				mCtdHandler.obtainMessage(3, 0, -1).sendToTarget();
			}
		}.start();
	}

	/**
	 * Called from both the main and the reader thread; a second call finds null. Close errors are
	 * ignored, and the field always ends null.
	 */
	private void btClose() {
		try {
			if (mBtSocket != null) {
				mBtSocket.close();
			}
		} catch (IOException e) {
		}
		mBtSocket = null;
	}

	private void show(String text) {
		byte[] bytes = text.getBytes();
		mEmulatorView.write(bytes, bytes.length);
	}

	/** Joins received bytes into lines: LF ends one, CR is dropped, the rest waits in buffer. */
	private static List<String> lines(StringBuilder buffer, byte[] data) {
		// Example: buffer AB with the bytes C, CR, LF, D returns the one line ABC and leaves D in
		// buffer. Each byte becomes the char with the same value, 0 to 255.
		List<String> lines = new ArrayList<String>();
		for (byte b : data) {
			if (b == '\n') {
				lines.add(buffer.toString());
				buffer.setLength(0);
			} else if (b != '\r') {
				buffer.append((char) (b & 0xFF));
			}
		}
		return lines;
	}

	/**
	 * A read may end mid-line, so mCtdLine carries the rest, and only whole lines go on to
	 * chartsend.
	 */
	public void chartDATASTR(byte[] DATA) {
		for (String line : lines(mCtdLine, DATA)) {
			chartsend(line.getBytes());
		}
	}

	/**
	 * A line of at least 22 hex digits is a sample: its temperature, salinity and pressure go to
	 * the database (not when one is NaN), and the record to the TCP link. Other lines are only shown.
	 */
	public void chartsend(byte[] DATA) {
		// The trim drops surrounding spaces, so only the hex digits count; a prompt such as S>DS
		// fails the pattern and is skipped.
		String line = new String(DATA).trim();
		if (!line.matches("[0-9A-Fa-f]{22,}")) {
			return;
		}
		String result = mCTDclass.Cont_Raw(line);
		String[] values = result.split(",");
		try {
			mDbcon.insertTitle(Double.valueOf(values[1]), Double.valueOf(values[2]), Double.valueOf(values[3]));
		} catch (SQLiteConstraintException e) {
			Log.e(LOG_TAG, "parkDB=" + e);
		}
		// The record is &ST&, the phone name, the time from TcpTerm, then the Cont_Raw fields,
		// ended by CR LF.
		String record = "&ST&," + phonname + "," + mTcpTerm.TCPIPnewtime() + "," + result + "\r\n";
		mTcpTerm.LAN_data_out(record.getBytes());
	}

	/** A $GPGGA sentence with a position sets the other side's GPS and tells the map. */
	private void tcpGps(String line) {
		// Fields used: 2 latitude, 3 N or S, 4 longitude, 5 E or W. Empty position fields mean no
		// fix, so nothing changes.
		String[] fields = line.split(",");
		if (fields.length < 6 || !fields[0].equals("$GPGGA") || fields[2].length() == 0
				|| fields[4].length() == 0) {
			return;
		}
		TCPGPS_lat = degrees(fields[2], 2) * ("S".equals(fields[3]) ? -1 : 1);
		TCPGPS_lon = degrees(fields[4], 3) * ("W".equals(fields[5]) ? -1 : 1);
		TCPGPS_gps = fields[0];
		sendBroadcast(new Intent("MAPINTENT"));
	}

	/** NMEA ddmm.mmmm (or dddmm.mmmm) to decimal degrees. */
	private static double degrees(String nmea, int degreeDigits) {
		// Example: 4916.45 with 2 degree digits is 49 + 16.45 / 60 = 49.274167; 12311.12 with 3 is
		// 123 + 11.12 / 60 = 123.185333.
		return Double.parseDouble(nmea.substring(0, degreeDigits))
				+ Double.parseDouble(nmea.substring(degreeDigits)) / 60;
	}

	/**
	 * Battery lines appear only after the first battery broadcast; the temperature is divided by
	 * 10 for degrees, and the sensor's three values end the text.
	 */
	private void showStatus() {
		String text = "";
		if (mBatteryInfo != null) {
			text = mBatteryInfo.getHealth() + "\n" + mBatteryInfo.getStatus() + "\n"
					+ mBatteryInfo.getPlugged() + "\n" + mBatteryInfo.getLevel() + "%\n"
					+ mBatteryInfo.getVoltage() + " mV\n" + mBatteryInfo.getTemperature() / 10.0 + " C\n"
					+ mBatteryInfo.getPresent() + "\n" + mBatteryInfo.getTechnology() + "\n";
		}
		text += mSensorData.varX + " / " + mSensorData.varY + " / " + mSensorData.varZ;
		new AlertDialog.Builder(this).setTitle("Status").setMessage(text).show();
	}

	private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mBatteryInfo = new BatteryInfo(intent);
		}
	};

	/**
	 * CTDclass and the Bluetooth link: 0 the coefficient listing, 2 received bytes, 3 the link
	 * state (arg1 1 connected), 10 the ExtVolt/SBE38 names and values.
	 */
	private final Handler mCtdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				show((String) msg.obj);
				break;
			case 2:
				byte[] data = (byte[]) msg.obj;
				// Every byte is echoed, prompts included, before the lines are picked out for
				// samples.
				mEmulatorView.write(data, data.length);
				chartDATASTR(data);
				break;
			case 3:
				mMenuItemConnect.setTitle(msg.arg1 == 1 ? R.string.disconnect : R.string.connect);
				break;
			case 10:
				// Both lists fill while the file is read; they are shown once and emptied.
				for (int i = 0; i < CTDextlistname.size(); i++) {
					show(CTDextlistname.get(i) + " = " + CTDextlist.get(i) + "\r\n");
				}
				CTDextlistname.clear();
				CTDextlist.clear();
				break;
			}
		}
	};

	/** TcpTerm: 1 the link state (arg1 1 connected, else closed), 3 received bytes. */
	private final Handler mTcpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(BlueTerm.this, msg.arg1 == 1 ? "TCP/IP connected" : "TCP/IP closed",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {
				for (String line : lines(mTcpLine, (byte[]) msg.obj)) {
					tcpGps(line);
				}
			}
		}
	};
}
