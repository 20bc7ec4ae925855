/*
 * Keeps the latest orientation-sensor readings in the public fields varX, varY and varZ. Start
 * must run before Stop, because Stop uses the sensor manager and listener that Start sets up.
 * Start looks up the sensor manager, registers a listener at normal delay, and each sensor event
 * overwrites all three fields with the event's first three values.
 */
package fennoTec.main.pccamTr;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorData {
	private SensorManager sm;
    private Sensor accSensor;
    private SensorEventListener acc;
    public float varX,varY,varZ;
    
    private Context context;
    
    public SensorData(Context con)
    {
    	this.context = con;
    }
    
    public void Start()
    {
        sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
         accSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION );
         acc = new SensorEventListener() {
     		
     	       public void onAccuracyChanged(Sensor sensor, int accuracy) { }
     	       public void onSensorChanged(SensorEvent event) 
     	       {  
     	            varX = event.values[0];
     	            varY = event.values[1];
     	            varZ = event.values[2];
     	       }
     	  };
     	  
     	  sm.registerListener(acc, accSensor,
     		        SensorManager.SENSOR_DELAY_NORMAL);
    }

    /** Unregisters the listener that Start registered last. */
    public void Stop()
    {
    	sm.unregisterListener(acc);
    }
    

}
