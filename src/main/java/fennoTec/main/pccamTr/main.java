/*
 * Activity that shows no UI: on creation it logs, broadcasts an intent with a fixed action string
 * and finishes at once.
 */
package fennoTec.main.pccamTr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class main extends Activity {
	public static final String LOG_TAG = "BlueTerm"; 
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState); 
           Log.e(LOG_TAG, "parkmainsst=start onCreate"); 
    	  sendBroadcast(new Intent("camT.main.pccamT.gogogo"));
     	 finish();
     }
}
