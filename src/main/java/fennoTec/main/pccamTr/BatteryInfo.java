/*
 * Turns the extras of a battery-status Intent given to the constructor into values for display.
 * Health, status and presence become Korean messages, plug type becomes "AC", "USB" or "NO", and
 * level becomes a whole percentage. Each getter reads the stored Intent when called, and the
 * numeric getters return -1 when their extra is absent.
 */
package fennoTec.main.pccamTr;

import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

public class BatteryInfo extends BlueTerm {
		BlueTerm mBlueTerm; 
		private Intent mIntent;
	 	public BatteryInfo(Intent intent) {
	 	mIntent = intent;
		}
	 	
	 	
		public String getHealth(){
	    	String healthString ="";
	    	int health = mIntent.getIntExtra("health",BatteryManager.BATTERY_HEALTH_UNKNOWN);
	    	
	    	// A health code with no case here leaves healthString empty, and that empty string is
	    	// returned.
	    	switch(health){
	    	
	    	case BatteryManager.BATTERY_HEALTH_UNKNOWN:
	    		healthString="밧데리 상태를 알수 없습니다.";
	    		break;
	    	case BatteryManager.BATTERY_HEALTH_GOOD:
	    		healthString="밧데리가 양호합니다.";
	    		break;
	    	case BatteryManager.BATTERY_HEALTH_OVERHEAT:
	    		healthString="밧데리가 과열되었습니다.";
	    		break;
	    	case BatteryManager.BATTERY_HEALTH_DEAD:
	    		healthString="밧데리가 불량입니다.";
	    		break;
	    	case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
	    		healthString="밧데리가 과전압 상태입니다.";
	    		break;
	    	case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
	    		healthString="밧데리에 알수 없는 오류가 발생했습니다.";
	    		break;
	    	}
	    	Log.e(LOG_TAG, "parkBATTERY="+healthString);
	    	return healthString;
	    }
	      
	    public String getPlugged(){
	    	Log.e(LOG_TAG, "parkBATTERY=getPlugged_1");
	    	String pluggedString="";
	    	
	    	int plugged = mIntent.getIntExtra("plugged", -1);
	    	Log.e(LOG_TAG, "parkBATTERY=getPlugged_2");
	    	// Any other plug type, and a missing extra read as -1, falls to "NO".
	    	switch(plugged){
	    		case BatteryManager.BATTERY_PLUGGED_AC:
	    			pluggedString="AC";
	    			break;
	    			
	    		case BatteryManager.BATTERY_PLUGGED_USB:
	    			pluggedString="USB";
	    			break;
	    			
	    		default :
	    			pluggedString="NO";
	    	}
	    	Log.e(LOG_TAG, "parkBATTERY="+pluggedString);
	    	return pluggedString;
	    }

	    public String getStatus(){
	    	String statusString="";
	    	
	    	int health = mIntent.getIntExtra("status",BatteryManager.BATTERY_STATUS_UNKNOWN);
	    	
	    	// As in getHealth, a status code with no case returns an empty string.
	    	switch(health){
	    	case BatteryManager.BATTERY_STATUS_UNKNOWN:
	    		statusString="밧데리 상태를 알수 없습니다.";
	    		break;
	    		
	    	case BatteryManager.BATTERY_STATUS_CHARGING:
	    		statusString="밧데리가 충전 중입니다.";
	    		break;
	    		
	    	case BatteryManager.BATTERY_STATUS_DISCHARGING:
	    		statusString="밧데리가 방전 중입니다.";
	    		break;
	    		
	    	case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
	    		statusString="밧데리가 충전 중이 아닙니다.";
	    		break;
	    		
	    	case BatteryManager.BATTERY_STATUS_FULL:
	    		statusString="밧데리가 완충되었습니다.";
	    		break;
	    	}
	    	Log.e(LOG_TAG, "parkBATTERY="+statusString);
	    	return statusString;
	    }
	    
	    /**
	     * Per BatteryManager, icon-small is a drawable resource id, voltage is in millivolts and
	     * temperature is in tenths of a degree Celsius, so 312 means 31.2 °C.
	     */
	    public int getStatusImage(){
	    	return mIntent.getIntExtra("icon-small", -1);
	    }
	    
	    public int getVoltage(){
	    	return mIntent.getIntExtra("voltage", -1);
	    	
	    }
	    
	    public int getTemperature(){
	    	return mIntent.getIntExtra("temperature", -1);
	    }
	    
	    public int getLevel(){
		  int scale = mIntent.getIntExtra("scale", -1);
		  int level = mIntent.getIntExtra("level", -1);
		  int p = 0;
		  
		  if (p != -1) {
		   // Level is divided by scale as a double, scaled to 100 and truncated: level 3 with
		   // scale 4 gives 75, level 2 with scale 3 gives 66.
		   p = (int)((((double)level/scale) * 100.0));
		  } else {
			  p=0; 
		  }
		  Log.e(LOG_TAG, "parkBATTERY="+p);
	    	return p;
	    }
	    
	   public String getPresent(){
	    	boolean present = mIntent.getBooleanExtra("present", false);
	    	String presentString="";
	    	if(present) presentString="밧데리가 설치되어 있습니다.";
	    	else presentString="밧데리가 설치되어 있지 않습니다.";
	    	return presentString;
	    }
	       
	    public String getTechnology(){
	    	// Returns null when the Intent has no technology extra.
	    	return mIntent.getStringExtra("technology");
	    }
	    
	    
	   
}
