/*
 * BlueTerm subclass whose lifecycle methods call the superclass and then add a log line;
 * onActivityResult only logs. onResume reads the SMS_FROM and SMS_MSG extras from the launching
 * intent only to log them.
 */
package fennoTec.main.pccamTr;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class processloop extends BlueTerm {

	private BlueTerm mBlueTerm;
	private Handler mHandler;

public void onCreate(){

	Log.e(BlueTerm.LOG_TAG, "parkh=stc"); 
}
public processloop(Handler handler) {
mHandler = handler;
Log.e(BlueTerm.LOG_TAG, "parkh=st0"); 
}
public void test(){

	Log.e(BlueTerm.LOG_TAG, "parkh=st1"); 
}

public synchronized void onPause(){
super.onPause();
Log.e(LOG_TAG, "parkh=st1"); 
}
public synchronized void onStart(){
	super.onStart();

Log.e(LOG_TAG, "parkh=st3"); 
}
public synchronized void onStop(){
	super.onStop();

Log.e(LOG_TAG, "parkh=st4"); 
}
public void onActivityResult(int requestCode, int resultCode, Intent data) {
Log.e(LOG_TAG, "parkh=st5"); 
}


public synchronized void onResume(){
	super.onResume();
    // getStringExtra returns null for a missing extra, and the string concatenation then logs the
    // text null.
    Intent intent = getIntent();
	String  fromNumber =intent.getStringExtra("SMS_FROM");
	String  msg =intent.getStringExtra("SMS_MSG");
Log.e(LOG_TAG, "parkRCV=onResume"+msg+fromNumber); 
}




}
