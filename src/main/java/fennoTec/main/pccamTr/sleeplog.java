/*
 * Full-screen activity that waits for a finish signal and then closes itself. onCreate shows the
 * layout, wires the finish button and starts a once-per-second check (message 0). That check ends
 * the activity once BlueTerm.sleepfinish or sleep_Activity is true. When the launching intent's
 * finish extra is "true", message 1 runs five seconds later and asks ActivityManager to restart
 * and kill background processes of this package. onDestroy sets both flags and stops the check.
 */
package fennoTec.main.pccamTr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class sleeplog extends Activity {

	public static final String LOG_TAG = "BlueTerm";

	public static boolean sleep_Activity = false;
	BlueTerm mBlueTerm;
	processloop mprocessloop;

	String getfinish = "";
	private PowerManager.WakeLock mWakeLock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sleep_log);

		Log.e(LOG_TAG, "parkseleep=start onCreate");
		// The flag is static, and onDestroy sets it true, so it is reset here so the first check
		// does not end this new instance. BlueTerm.sleepfinish is not reset here.
		sleep_Activity = false;
		mprocessloop = new processloop(msleepHandler);
		startbutton();
		getfinish = getIntent().getStringExtra("finish");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Tag1");
		Log.e(LOG_TAG, "park7=mWakeLock");
		// The lock is released right after it is acquired, so it keeps the screen on only for that
		// moment.
		mWakeLock.acquire();
		mWakeLock.release();
		msleepHandler.sendEmptyMessageDelayed(0, 1000);
		// Comparing from the literal means a missing extra (null) does not throw; only the exact
		// string true schedules message 1.
		if ("true".equals(getfinish)) {
			Log.e(LOG_TAG, "parkseleep=start finish"); 
			msleepHandler.sendEmptyMessageDelayed(1, 5000);
		}
	}

	private void startbutton() {

		Button msleep_finish = (Button) findViewById(R.id.sleep_finish);
		msleep_finish.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {
				finish();
			}

		});
	}

	public synchronized void onPause() {
		super.onPause();
		Log.e(BlueTerm.LOG_TAG, "parkseleep= onPause");
	}

	public void onDestroy() {
		super.onDestroy();
		Log.e(LOG_TAG, "parkseleep=onDestroy");
		// Both flags are static, so any other sleeplog still running its check loop also finishes
		// at its next tick.
		BlueTerm.sleepfinish = true;
		sleep_Activity = true;
		// Drops pending checks so the handler does not call finish again on this destroyed
		// activity.
		msleepHandler.removeMessages(0);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		finish();

	}

	private final Handler msleepHandler = new Handler() {

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 종료 조건 확인

				// Both flags false: check again in one second. Either flag true ends the activity.
				if (BlueTerm.sleepfinish == false && sleep_Activity == false) {
					Log.e(LOG_TAG, "parkseleep= msleepHandler");
					msleepHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					Log.e(LOG_TAG, "parkseleep= finish");
					finish();
				}
				break;
			case 1:
				Log.e(LOG_TAG, "parkseleep= 프로세스 / 엑티비티 종료");
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// Both calls name this app's own package; killBackgroundProcesses affects only its
				// processes that are in the background.
				am.restartPackage(getPackageName());

				am.killBackgroundProcesses(getPackageName()); 
				break;
			}
		}

	};

}
