/*
 * A started Android service that refuses binding, since onBind returns null. Its start and destroy
 * callbacks only write a log line and then pass the call to the superclass.
 */
package fennoTec.main.pccamTr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ServiceClass extends Service
{
    public static final String LOG_TAG ="BlueTerm";
	@Override
	public IBinder onBind(Intent arg0)
	  {
	    return null;
	  }
            @Override
            public void onStart(Intent intent, int startId)	    {
                Log.d("LOG_TAG","parkservis = onStart()");
	      super.onStart(intent, startId);
              
	    }
	  
 public void onDestroy()
 {
	   Log.d("LOG_TAG","parkservis = onDestroy()");
   super.onDestroy();
   
 }	
 }
