/*
 * Reacts to an alarm broadcast by dismissing system dialogs, taking a CPU wake lock kept in a
 * static field, and logging and toasting the time. It then relaunches the BlueTerm activity from a
 * worker thread until the app's own process shows up in the foreground, and ends the broadcast
 * through goAsync's PendingResult. The worker shares start_pro and AlarmContext, which onReceive
 * resets on every broadcast. mAlarmstartHandler holds a message-driven form of the same check:
 * message 1 looks for a foreground process and queues message 2, which launches BlueTerm while
 * Alarmrestart allows.
 */
package fennoTec.main.pccamTr;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

	public final static String LOG_TAG = "BlueTerm";
	private static PowerManager.WakeLock sCpuWakeLock;
	private BlueTerm mBlueTerm;
	
	private Handler mCameraHandler;
	private processloop mprocessloop;
	private int Alarmrestart;
	private Context AlarmContext;
	boolean start_pro;
	@Override
	public void onReceive(final Context context, Intent intent) {
				
		// Broadcasting ACTION_CLOSE_SYSTEM_DIALOGS asks the system to dismiss open system dialogs,
		// such as the notification shade, before the activity launch below.
		Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.sendBroadcast(closeDialogs); 		
		
		  // Taken before the worker starts and not released here, so the CPU keeps running through
		  // the sleeps after onReceive returns.
		  acquireCpuWakeLock(context);
		
		Date time = new Date();
	    // Characters that aren't pattern letters, such as '#', spaces, '-', '/' and ':', print as
	    // written around the year, month, day, hour, minute and second fields.
	    SimpleDateFormat sdf = new SimpleDateFormat("###  yyyy- MM-dd/HH:mm:ss ###");
	    
		Log.e(LOG_TAG,"parkAlarm= "+sdf.format(time.getTime()));
		
		
		Toast.makeText(context,sdf.format(time.getTime()), Toast.LENGTH_LONG).show();
    
		// State for this broadcast only: the handler's launch count starts at 0, and start_pro
		// stays false until the worker sees the app in the foreground.
		Alarmrestart=0;
    	AlarmContext=context;
    	start_pro=false;
    	 
		    // Makes at most 5 attempts with a 2000 ms sleep each, so up to about 10 s is spent if
		    // the app never reaches the foreground. They run on a thread of their own, so the main
		    // thread is free to start BlueTerm; goAsync keeps the broadcast open until they end.
		    final PendingResult pending = goAsync();
		    new Thread() { public void run() {
		    for(int a=0;a<5;a++){
		    
				// Each attempt asks the system to stop the package's background processes before
				// the sleep and the foreground check.
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            	am.restartPackage("fennoTec.main.pccamTr");
            	
	    		Log.e(LOG_TAG,"parkAlarm=st_1");
	         am.killBackgroundProcesses("fennoTec.main.pccamTr"); 
	         Log.e(LOG_TAG,"parkAlarm=st_2");
		     
		     try {
					// The pause gives a launch made by the previous attempt time to bring the app
					// to the foreground before the process list is read.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

        	    Log.e(LOG_TAG,"parkalarm=mHandleralarm2_1");
            	List<ActivityManager.RunningAppProcessInfo> activities = am.getRunningAppProcesses();
                Log.e(LOG_TAG,"parkalarm=mHandleralarm2_2");
            	// Only a process of importance IMPORTANCE_FOREGROUND whose name equals the package
            	// name sets start_pro; once set, it stays true for the rest of this broadcast.
            	for (ActivityManager.RunningAppProcessInfo activity : activities) {
            		if (activity.importance ==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    	Log.e(LOG_TAG,"parkalarm=mHandleralarm2_3");
            			Log.e(LOG_TAG,"parkalarm="+activity.processName);
            			if(activity.processName.equals("fennoTec.main.pccamTr")){
            				Log.e(LOG_TAG,"parkalarm=mHandleralarm2_41");
            				start_pro=true;
                        	Log.e(LOG_TAG,"parkalarm=mHandleralarm2_42");
            			}
            		}
            	}
        	
        	// When the app isn't in front, the flag in BlueTerm is reset and the activity is
        	// started with NEW_TASK, which a start from a receiver's Context needs, plus
        	// CLEAR_TOP. A failed start is swallowed and the next attempt follows.
        	if(start_pro==false){
        		try {
    				Log.e(LOG_TAG,"parkalarm=FLAG_ACTIVITY_NEW_TASK");
    				BlueTerm.ftp_class_RUN_STOP=false;
    				 Intent BlueTermIntent = new Intent( AlarmContext, BlueTerm.class);
    				 BlueTermIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);    				 
    				 
    				 AlarmContext.startActivity(BlueTermIntent);
    				
    			    }catch (Exception e) {
    			    	
    			    }
            		
        		Log.e(LOG_TAG,"parkalarm=start_pro_on");
        	}else{
        		// app is already in the foreground, leave the loop
        		a=7;
        		Log.e(LOG_TAG,"parkalarm=start_pro_off");
        	}
	    }
	    Log.e(LOG_TAG,"parkAlarm=st_3");
	    // Finishing the PendingResult after the loop lets the system end the broadcast that
	    // goAsync kept open.
	    pending.finish();
	    }}.start();
    	    	
}
	/**
	 * The lock is process-wide through the static field: a call while it is held returns at once,
	 * so repeated alarms don't stack acquisitions and one releaseCpuLock call undoes it.
	 */
	public void acquireCpuWakeLock(Context context) {
        
        Log.e("LOG_TAG", "parkalarm=Acquiring cpu wake lock");
        Log.e("LOG_TAG", "parkalarm=wake sCpuWakeLock = "+sCpuWakeLock);
       if (sCpuWakeLock != null) {
           return;
       }
        
       PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
       sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"My Tag");
       sCpuWakeLock.acquire();
        Log.e("LOG_TAG", "parkalarm=Acquiring cpu wake lock RUN");
   }
    
   public void releaseCpuLock() {
        /**
         * Release cpu lock
         */
        Log.e("LOG_TAG", "parkalarm=Releasing cpu wake lock");
        Log.e("LOG_TAG", "parkalarm=relase sCpuWakeLock = "+sCpuWakeLock);
   
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            // Clearing the field lets the next acquireCpuWakeLock create and acquire a fresh lock.
            sCpuWakeLock = null;
        }
    }

	  public void onPause() {
		    Log.e(LOG_TAG, "parkalarm=-- ON PAUSE -");
		  }
	 public void onStop() {
		    Log.e(LOG_TAG, "parkalarm=-- ON Stop -");
		  } 
		 public void onDestroy() {
			    Log.e(LOG_TAG, "parkalarm=-- ON Destroy -");
			  }
	 /**
	  * The no-argument Handler binds to the Looper of the thread that builds this receiver, so its
	  * messages run on that thread.
	  */
	 @SuppressLint("HandlerLeak")
		private final Handler mAlarmstartHandler = new Handler() {
		@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				Log.e(LOG_TAG, "parMAINksms=Receive");
			
			
			switch (msg.what) {
            case (1):
            	 // start_pro is reset before each scan; here the foreground process looked for is
            	 // "es.pymasde.blueterm", and finding it removes any pending message 0.
            	 start_pro=false;
            	Log.e(LOG_TAG, "parkalarm=mHandleralarm2_1");
            	ActivityManager am = (ActivityManager) AlarmContext.getSystemService(Context.ACTIVITY_SERVICE);
            	List<ActivityManager.RunningAppProcessInfo> activities = am.getRunningAppProcesses();
                Log.e(LOG_TAG,"parkalarm=mHandleralarm2_2");
            	for (ActivityManager.RunningAppProcessInfo activity : activities) {
            		if (activity.importance ==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    	Log.e(LOG_TAG,"parkalarm=mHandleralarm2_3");
            			Log.e(LOG_TAG,"parkalarm="+activity.processName);
            			if(activity.processName.equals("es.pymasde.blueterm")){
                        	start_pro=true;
                        	Log.e(LOG_TAG,"parkalarm=mHandleralarm2_4");
                        	mAlarmstartHandler.removeMessages(0);
            			}
            		}
            	}
            	
            	// When that process isn't found, message 2 is queued 10 ms later to launch the
            	// activity.
            	if(start_pro==false){
            		mAlarmstartHandler.sendEmptyMessageDelayed(2, 10L);
            		Log.e(LOG_TAG,"parkalarm=start_pro_on");
            	}else{
            		Log.e(LOG_TAG,"parkalarm=start_pro_off");
            	}
            	
            break;
            case (2):
            	// Alarmrestart counts launches from 0, the value onReceive sets. The check allows
            	// 4 launches (counts 0 to 3). After that, only pending message 0 is removed.
            	if(Alarmrestart<=3){
	              try{  			   
	            	  
	 				Log.e(LOG_TAG,"parkalarm=FLAG_ACTIVITY_NEW_TASK");
	 				BlueTerm.ftp_class_RUN_STOP=false;
	 				 Intent BlueTermIntent = new Intent(AlarmContext, BlueTerm.class);
	 					
	 				// Unlike the worker's launch, this one sets only NEW_TASK, without CLEAR_TOP.
	 				BlueTermIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 				 AlarmContext.startActivity(BlueTermIntent);
	 				mAlarmstartHandler.removeMessages(0);
	 			    }catch (Exception e) {
	 			    	
	 			    }
	            	// The count rises even when startActivity threw, so failed starts use up the
	            	// four launches too.
	            	Alarmrestart=Alarmrestart+1;
            	Log.e(LOG_TAG,"parkalarm=FLAG_ACTIVITY_NEW_TASK_replay");	
            	}else{
            		mAlarmstartHandler.removeMessages(0);
            		
            		Log.e(LOG_TAG,"parkalarm=FLAG_ACTIVITY_NEW_TASK_error");
            	}
 			    Log.e(LOG_TAG,"parkalarm=FLAG_ACTIVITY_NEW_TASK_run");
            	
            break;
			}
			
			
		}
	};	 
}
