/*
 * Shows this device's position and a second device's position on a Google map, drawing each new
 * fix as a marker pair joined by a line to the previous fix and zooming so both fit. Own fixes
 * flow from LocationManager through GPSdataRx and GPSlocationListener into GPSlat/GPSlon, and
 * updateWithNewLocation draws them when the menu-started Timer's myTask runs on the UI handler.
 * The other position arrives as a "MAPINTENT" broadcast whose receiver reads BlueTerm's static
 * TCPGPS fields and calls Ext_GPSPOINT. GetLocation watches NMEA GGA sentences and, after ten in a
 * row without satellites, clears the shared GPS_network flag so the next GPSdataRx uses the
 * network provider; myTask later restarts it.
 */
package fennoTec.main.pccamTr;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class GoogleMapActivity extends MapActivity {
	public static final String LOG_TAG = "BlueTerm";
	private BlueTerm mBlueTerm;
	public LocationManager locManager;
	public String GPSprovider;
	/**
	 * Static and shared: true makes GPSdataRx pick the best provider by criteria, false forces
	 * "network"; the NMEA listener, the provider callbacks and myTask all set it.
	 */
	public static Boolean GPS_network=true;//true:gps응답, false:network응답
	MapView mapView;
	Drawable marker;
	Drawable usermaker;
	public double GPSlat;
	public double GPSlon;
	Location GPSLocation;
	Timer timer;
	private int GPScount;
	/**
	 * Set true only when StartGetLocation registers the NMEA listener, and false when that
	 * listener gives up; myTask restarts the listener when it finds this false.
	 */
	public boolean GetLocationbool=false;//1:nmeaopen, 0:nmeaclose
	GetLocation mGetLocation;
	
	LinearLayout mmaplay1;
	LinearLayout mmaplay2;
	CheckBox mGPSEnab_check;
	BroadcastReceiver connectionReceiver;
	EditText optionedit1;
	TextView mint_gpstext;//int gps정보 출력
	TextView mex_gpstext;//ext gps정보 출력
	TextView mdistance_gpstext;//int gps - ext gps간 거리 정보 출력

	
	private boolean GPS_OK;//GPS OK
	private boolean GPS_LIFE;//GPS 연결 상태
	TextView mleftTitle;//좌측 타이틀 정보 출력
	private int GPS_Location_count;
	private int GPS_Location_end;
	
	MapController mc;
	
	MenuItem mMenuItem1;
	MenuItem mMenuItem2;
	int myTaskcount=0;
	private static final int TWENTY_SECONDS = 1000 * 20;
	
	
    /** Current best location estimate */
	Location currentBestLocation_1 = null;
    /**
     * Stays true until the first onLocationChanged; while true, GPSdataRx copies the last known
     * location into GPSlat/GPSlon.
     */
    boolean newGPS=true;
    String Provider_view = "";
	String Speed_view = "";
	
	/**
	 * Timer period in seconds, read once from optionedit1 in settingsetting; 5 gives a 5000 ms
	 * period.
	 */
	public int SENDTime=5;
	
	double Ex_lat;//상대 단말 위도 저장용
	double Ex_lon;//상대 단말 경도 저장용
	/**
	 * Previous external fix, the start point of the next external segment.
	 */
	double Ex_lat_buff;//상대 단말 위도 저장용*버퍼
	double Ex_lon_buff;//상대 단말 경도 저장용*버퍼
	/**
	 * Counts external fixes; 1 or less marks the first one, which is always drawn, and any value
	 * of at least 1 makes own updates zoom to fit both devices.
	 */
	int Ex_maker_count=0;//상대 단말 마커
	
	/**
	 * Previous own fix, used like Ex_lat_buff for the own segments.
	 */
	double lat_buff;
	double lon_buff;
	
	String mleftTitle_buff;
	
	/**
	 * Read by the overlay constructors as each item's title, so it must be set before an overlay
	 * is built.
	 */
	String curTime ="0";

	/**
	 * Created on the UI thread with the activity, so Runnables posted by myTask touch views on
	 * that thread.
	 */
	private final Handler handler = new Handler();
	LocationListener locationListener = new MyLocationListener();
	Criteria criteria = new Criteria();
	
	/**
	 * Counts own fixes handled by updateWithNewLocation; Ext_GPSPOINT zooms to fit both points
	 * only once this is at least 1.
	 */
	int maker_count=0;
	int position_count=0;
	int sleep_onoff=0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.map);
		
		final Configuration config = getResources().getConfiguration();
		Log.e(LOG_TAG,"parkmap="+String.format("%d",config.orientation));
		Log.e(LOG_TAG,"parkmap="+String.format("%d",0));
		// Locks the screen to whichever orientation it has when the activity is created.
		if(Configuration.ORIENTATION_PORTRAIT ==config.orientation){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Log.e(LOG_TAG,"parkmap= SCREEN_ORIENTATION_PORTRAIT");
		}else{
			Log.e(LOG_TAG,"parkmap= SCREEN_ORIENTATION_LANDSCAPE");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapView.setTraffic(true);
		mc = mapView.getController();//지도 컨트롤 설정
		
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		//google map title 객체생성
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.map_custom_title);
		mleftTitle = (TextView) findViewById(R.id.title_left_text);
		mleftTitle.setText("MAP GPS");

		
		// Must run first: it finds the text views that Ext_GPSPOINT and updateWithNewLocation
		// write to and registers the MAPINTENT receiver.
		settingsetting();
		//nmea를 보내야할 시점
		mGetLocation = new GetLocation(this);
		// The GPS path is selected before the NMEA listener starts and before the first provider
		// request; the own position is drawn only after the menu starts the Timer.
		GPS_network=true;
		mGetLocation.StartGetLocation();
		GPSdataRx();
	}
	
	private void settingsetting() {
		//text view 정보 객체생성
		mint_gpstext = (TextView) findViewById(R.id.int_gpstext);
		mex_gpstext = (TextView) findViewById(R.id.ex_gpstext);
		mdistance_gpstext = (TextView) findViewById(R.id.distance_gpstext);
		//map layout
		mmaplay1 = (LinearLayout) findViewById(R.id.maplay1);
		mmaplay2 = (LinearLayout) findViewById(R.id.maplay2);
		//option 설정용객체
		mGPSEnab_check = (CheckBox) findViewById(R.id.optioncheckBox1);
		optionedit1 = (EditText) findViewById(R.id.optionedit1);
		
		// optionedit1 must hold an integer here; parseInt throws on any other text and nothing
		// catches it.
		SENDTime=Integer.parseInt(optionedit1.getText().toString());
		marker = this.getResources().getDrawable(R.drawable.icon);//int
		usermaker = this.getResources().getDrawable(R.drawable.download1);//ext
		
		//option체크 부분 & timer부분
		mGPSEnab_check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!mGPSEnab_check.isChecked()){
					if(timer !=null){
						timer.cancel();
					}
				}
			}
		});
		
		//option텍스트 부분
		optionedit1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// Define the BroadcastReceiver
		connectionReceiver = new BroadcastReceiver(){
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	Log.d(LOG_TAG,"parkmap=MAPINTENTstart");
	           try{
			           Ext_GPSPOINT(BlueTerm.TCPGPS_lat,BlueTerm.TCPGPS_lon);
			           mleftTitle_buff=BlueTerm.TCPGPS_gps.toLowerCase()+",N:"+BlueTerm.TCPGPS_lat+",E:"+BlueTerm.TCPGPS_lon;
			           mex_gpstext.setText(mleftTitle_buff);
			           Log.e(LOG_TAG,"parkmap=MAPINTENT starttimer2 "); 
		        } catch (Exception e) {}
			}
		};

		// Register the receiver
		registerReceiver(connectionReceiver, new IntentFilter("MAPINTENT"));

	}

	/** Called when the activity is destroyed. */
	@Override
	public void onDestroy(){
		// Releases everything started in onCreate and the menu: NMEA listener, location updates,
		// timer, wake lock and the MAPINTENT receiver.
		super.onDestroy();
		unregisterReceiver(connectionReceiver);
		mGetLocation.StopGetLocation();
		if(locManager != null)
			locManager.removeUpdates(GPSlocationListener);
		if(timer !=null){
			timer.cancel();
		}
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}


	public void onPause(){
		super.onPause();
	}

	public void onStop(){
		super.onStop();
	}

	protected boolean isRouteDisplayed(){ return false; }

	//상대 GPS받아오는 부분
	public void Ext_GPSPOINT(double lat_in, double lon_in){
		
		//시간정보
		 SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
		 // Times are formatted in the Asia/Seoul zone whatever the device setting.
		 TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
		 Date current = new Date();
		 df.setTimeZone(tz);
		 // curTime is set before the overlay is built, so its items carry this call's time.
		 curTime=df.format(current);
		// The newest external position is stored before zooming, since MAPCenterZoom reads
		// Ex_lat/Ex_lon.
		Ex_lat=lat_in;
		Ex_lon=lon_in;
		Ex_maker_count++;
		//메터 확장
		if(maker_count>=1){
			// Fits both devices only after an own fix has been handled; until then the map just
			// centres on this point.
			MAPCenterZoom();
		}else{
			GeoPoint ExtGPS = new GeoPoint((int) (lat_in * 1000000), (int) (lon_in * 1000000));
			mc.setCenter(ExtGPS);
		}
		// On the first external fix the previous point equals the current one, so its overlay is a
		// zero-length segment.
		if(Ex_maker_count<=1){
			Ex_lat_buff=Ex_lat;
			Ex_lon_buff=Ex_lon;
		}
		// Because && binds tighter than ||, an overlay is added on the first fix or when latitude
		// and longitude both differ from the previous fix. Example: previous (37.5, 127.0), new
		// (37.6, 127.0) adds nothing, yet the buffers below still move to (37.6, 127.0).
		if(Ex_lat_buff != Ex_lat && Ex_lon_buff != Ex_lon || Ex_maker_count<=1){
			Log.e(LOG_TAG,"parkmap1= "+String.format("%f/%f",lat_in,lon_in));
			Log.e(LOG_TAG,"parkmap3= "+String.format("%f/%f",Ex_lat_buff,Ex_lon_buff));
			//int밑작업
			usermaker.setBounds(0, 0, usermaker.getIntrinsicWidth(),
					usermaker.getIntrinsicHeight());
			// Each accepted fix adds a new overlay and none is removed here, so the map keeps the
			// whole trail.
			mapView.getOverlays().add(
					new Ex_SitesOverlay(usermaker, Ex_lat,Ex_lon,Ex_lat_buff,Ex_lon_buff,Ex_maker_count));
		}
		
		Ex_lat_buff=Ex_lat;
		Ex_lon_buff=Ex_lon;

		Log.e(LOG_TAG,"parkmap2= "+String.format("%f/%f",lat_in,lon_in));
	}
	
	

	/**
	 * Draws the own position from GPSlat/GPSlon. It follows the same segment rules as
	 * Ext_GPSPOINT, and curTime is set first here too.
	 */
	private void updateWithNewLocation() {
		//현재 시간 정보	  
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
		Date current = new Date();
		Log.e(LOG_TAG,"parkmap4=");
		df.setTimeZone(tz);
		curTime=df.format(current);
		Log.e(LOG_TAG,"parkmap5=");
		
		double lat = GPSlat;
		double lon = GPSlon;
		//int위치 여기서 정보 추출
		maker_count++;
		
		// Once any external fix exists the view fits both devices; before that it centres on the
		// own point.
		if(Ex_maker_count>=1){
			MAPCenterZoom();
		}else{
			GeoPoint gp = new GeoPoint((int) (lat * 1000000), (int) (lon * 1000000));
			mc.setCenter(gp);
		}
		
		if(maker_count<=1){
			lat_buff=lat;
			lon_buff=lon;
		}
		
		// As in Ext_GPSPOINT, a new segment needs both coordinates to change.
		if(lat_buff != lat && lon_buff != lon || maker_count<=1){
			//int밑작업
			marker.setBounds(0, 0, marker.getIntrinsicWidth(),marker.getIntrinsicHeight());
			mapView.getOverlays().add(new SitesOverlay(marker, lat,lon,lat_buff,lon_buff,maker_count));
		}

		// Updated even when no overlay was added, so the next segment starts from this fix.
		lat_buff=lat;
		lon_buff=lon;
		
		
		Log.e(LOG_TAG,"parkmap= "+String.format("%f/%f",lat_buff,lon_buff));
		// GPSprovider is the provider name GPSdataRx last chose, upper-cased.
		mleftTitle_buff =GPSprovider+","+ "N:"+lat+",E:"+lon;
		mint_gpstext.setText(mleftTitle_buff);
		Log.e(LOG_TAG,"parkmap6=");
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
	}

	
	/** 
	 * return new GeoPoint
	 * @param lat latitude
	 * @param lon longitude
	 * @return the point in microdegrees
	 * 
	 */
	private static GeoPoint getPoint(double lat, double lon) {
		// Converts degrees to the integer microdegrees GeoPoint needs; the cast truncates toward
		// zero, e.g. 37.5 becomes 37500000 and -122.25 becomes -122250000.
		return (new GeoPoint((int) (lat * 1000000), (int) (lon * 1000000)));
	}
	
	private void MAPCenterZoom() {
		int centerlat=(int) ((Ex_lat+GPSlat)/2*1000000);
		int centerlon=(int) ((Ex_lon+GPSlon)/2*1000000);
		GeoPoint GPSPoi = new GeoPoint(centerlat, centerlon);

		float[] results = new float[3];
		// results[0] is the distance in metres between the external and own positions.
		Location.distanceBetween(Ex_lat, Ex_lon, GPSlat, GPSlon, results);
		String mes = Float.toString(results[0]);
		mdistance_gpstext.setText(mes+"m");
		//결과길이 m 단위 int형
	    Log.e(LOG_TAG,"parkmapmet1-= "+mes);
		// The truncated distance picks the zoom: thresholds double from 100 m while the level
		// drops by one, so 300 m falls in the 400 m band and gives zoom 19. Beyond 849200 m no
		// branch matches and the current zoom stays.
		int intbuff= (int) results[0];
		Log.e(LOG_TAG,"parkmapmet0= "+intbuff);
		
		//자리수결정
	    if(intbuff<=100){
	    	mc.setZoom(21);
		  }else if(intbuff<=200){
			  mc.setZoom(20);
		  }else if(intbuff<=400){
			  Log.e(LOG_TAG,"parkmapmet3= "+intbuff);
			  mc.setZoom(19);
		  }else if(intbuff<=800){
			  mc.setZoom(18);
		  }else if(intbuff<=1600){
			  mc.setZoom(17);
		  }else if(intbuff<=3200){
			  mc.setZoom(16);
		  }else if(intbuff<=6400){
			  mc.setZoom(15);
		  }else if(intbuff<=12800){
			  mc.setZoom(14);
		  }else if(intbuff<=25600){
			  mc.setZoom(13);
		  }else if(intbuff<=51200){
			  mc.setZoom(12);
		  }else if(intbuff<=102400){
			  mc.setZoom(11);
		  }else if(intbuff<=204800){
			  mc.setZoom(10);
		  }else if(intbuff<=409600){
			  mc.setZoom(9);
		  }else if(intbuff<=849200){
			  mc.setZoom(8);
		  }
	   	// Centring on the midpoint happens after zooming, for every distance.
	   	mc.setCenter(GPSPoi);
	}

	
	/**
	 * Scheduled from the Setting menu; TimerTask runs on the Timer's own thread, so the work is
	 * posted to handler to run on the UI thread, and any exception there ends that tick silently.
	 */
	class myTask extends TimerTask {

		@Override
		public void run() {
			handler.post(new Runnable(){
				public void run(){
					try{
						// Re-requests updates and, until the first fix arrives, reloads the last
						// known position.
						GPSdataRx();
						myTaskcount++;
						Log.i(LOG_TAG,"parkGPS00="+myTaskcount);
						// Every tenth run checks whether the NMEA listener gave up; if so it
						// selects the GPS path again, re-requests updates and re-registers the
						// listener. With a 5 s period this check comes every 50 s.
						if(myTaskcount>=10){
							myTaskcount=0;
							if(GetLocationbool==false){
								//nmea미수신부분 10번정도 돌고 받지 못하면 다시 nmea실행
								Log.i(LOG_TAG,"parkGPS01=");
								
								GPS_network=true;
								GPSdataRx();
								mGetLocation.StartGetLocation();
							}
						}
						// Runs on every tick; with no new fix the point equals lat_buff/lon_buff,
						// so it only recentres and refreshes the text.
						updateWithNewLocation();
					}catch (Exception e) {
					}
				}
			});
		}
	}
	
	private PowerManager.WakeLock wakeLock;

	/**
	 * Chooses the provider from GPS_network and registers GPSlocationListener for every update (0
	 * ms, 0 m). Any exception ends the method silently, keeping whatever was assigned before it.
	 */
	public void GPSdataRx(){
		try{
			String n_provider = "";
			locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			if(GPS_network==true){
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);//정확도 FINE이 가장 정확하지만 설정할 시 배터리 소모가 크다. 
				Log.i(LOG_TAG,"parkGPS="+"GPS_network:"+GPS_network);
				Log.i(LOG_TAG,"parkGPS="+"GPS 추적");
				criteria.setPowerRequirement(Criteria.POWER_MEDIUM);//프로바이더 선택 기준이 되는 배터리 소모량 
				criteria.setAltitudeRequired(true);//프로바이더가 고도 측정의 기능을 제공해야하는지의 여부
				criteria.setSpeedRequired(true);//프로바이와 속도 측정의 기능을 제공해야하는지의 여부 
				criteria.setCostAllowed(true);//프로바이더의 사용이 요금부가의 가능성이 있어도 좋은지의 여부 
				criteria.setBearingRequired(false);// 프로바이더가 방향 측정의 기능을 제공해야하는지의 여부 
				// Only enabled providers qualify, so the choice can be a provider other than gps.
				n_provider = this.locManager.getBestProvider(criteria, true); //좌표사용가능
				this.locManager.requestLocationUpdates(n_provider,0,0,GPSlocationListener);
				
				// getLastKnownLocation returns null when the provider has no cached fix; the read
				// below then throws inside its own catch and GPSlat/GPSlon keep their values.
				GPSLocation = locManager.getLastKnownLocation(n_provider);
				Log.i(LOG_TAG,"parkMAINGPS=gps이용");
				GPSprovider = n_provider.toUpperCase();
			}else{
					n_provider = "network";
					this.locManager.requestLocationUpdates(n_provider,0,0,GPSlocationListener);
					GPSLocation = locManager.getLastKnownLocation(n_provider);
					Log.i(LOG_TAG,"parkGPS="+"네트워크로 추적");
					GPSprovider = "network".toUpperCase();
			}
			Log.i(LOG_TAG,"parkGPS="+"provider:"+n_provider);
			Log.i(LOG_TAG,"parkGPS=provider_2");
			Log.i(LOG_TAG,"parkGPS=provider_2_1");
			// After the first callback, positions come only from onLocationChanged.
			if(newGPS){
				try{
					GPSlat = GPSLocation.getLatitude();
					GPSlon = GPSLocation.getLongitude();
					Log.i(LOG_TAG,"parkGPS="+"provider_2_2");
				}catch(Exception e){}
			}
			
			Log.e(LOG_TAG,"parkGPS="+String.format("1(%s)GPS LAT:%.6f  LON:%.6f",GPSprovider,GPSlat,GPSlon));
			Log.i(LOG_TAG,"parkMAINGPS=provider_2_3");
		}
		catch (Exception e) {
        }
	}
	//***************************************************************************************************
	private final LocationListener GPSlocationListener = new LocationListener(){

		public void onLocationChanged(Location location){		
				Log.i(LOG_TAG,"parkGPS="+"onLocationChanged");	
				Log.i(LOG_TAG,"parkGPS="+"GPS_Location_count1:="+GPSprovider);
				// Keeps GPSdataRx from overwriting live fixes with cached ones.
				newGPS=false;
				// Called when a new location is found.
	        	
	        	if(GPSprovider.equals("gps".toUpperCase())){
	        		GPS_OK=true;
	            	// Both branches store the fix and set GPS_OK alike; only the log line differs.
	            	GPSlat = location.getLatitude();
	            	GPSlon = location.getLongitude();
	        		Log.i(LOG_TAG,"parkMAINGPS=GPS_ok");
	        	}else{
	            	GPSlat = location.getLatitude();
	            	GPSlon = location.getLongitude();
	            	GPS_OK=true;
	        	}
	        	Log.e(LOG_TAG,"parkGPS="+"2("+GPSprovider+String.format(")GPS count:%d, LAT:%.6f  LON:%.6f",GPS_Location_count,GPSlat,GPSlon));
	        	GPS_Location_count++;
		}
		
		public void onProviderDisabled(String provider){
			Log.i(LOG_TAG,"parkMAINGPS=onProviderDisabled");
			// Makes the next GPSdataRx call use the network provider.
			GPS_network=false;
		}

		public void onProviderEnabled(String provider){
			Log.i(LOG_TAG,"parkMAINGPS=onProviderEnabled");
			// Returns the next GPSdataRx call to criteria-based selection.
			GPS_network=true;
		}
		public void onStatusChanged(String provider, int status, Bundle extras){
			Log.i(LOG_TAG,"parkMAINGPS=onStatusChanged");
		}
	};
	
	//option관련 메뉴
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	  super.onCreateOptionsMenu(menu);
	  // Ids 1 and 2 are the cases handled in onOptionsItemSelected.
	  mMenuItem1 = menu.add(0,1,1,"Setting");
	  mMenuItem2 = menu.add(0,2,2,"EXIT");
	  return true;
	}
	 
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	    case 1:
	    	// Leaving the map view stops and clears the timer, so own positions stop being drawn.
	    	if(mmaplay1.getVisibility() ==View.VISIBLE){
	    		if(timer !=null){
					timer.cancel();
					timer =null;
				}
	    		mmaplay1.setVisibility(View.GONE);
	            mmaplay2.setVisibility(View.VISIBLE);
	            mMenuItem1.setTitle("Map");
	    	}else if (mGPSEnab_check.isChecked()) {
	    		if (timer == null) {
	    			timer = new Timer();
	    			// First run after 2 s, then every SENDTime seconds; 5 gives runs at 2 s, 7 s,
	    			// 12 s and so on.
	    			timer.schedule(new myTask(), 2000, SENDTime * 1000);
	    		}
	    		mmaplay1.setVisibility(View.VISIBLE);
	            mmaplay2.setVisibility(View.GONE);
	            mMenuItem1.setTitle("Setting");
	    	}
	      return true;
	    case 2:
		      Intent BlueTermIntent = new Intent(this, BlueTerm.class); 
		      // Brings an existing BlueTerm instance in the task to the front rather than stacking
		      // a new one.
		      BlueTermIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
		      startActivity(BlueTermIntent); 
	      return true;
	    // No menu item with id 3 is added in onCreateOptionsMenu.
	    case 3:
	    	
	    	return true;
	  }
	  return false;
	 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 
	  super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Holds one segment of the own track: index 0 is the previous fix and index 1 the current one,
	 * both titled with curTime at construction and sharing one snippet.
	 */
	private class SitesOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker1 = null;
		
		Point targetPosition = new Point(0,0);
		Point startPosition = new Point(0,0);
				
		public SitesOverlay(Drawable marker,double lat_in,double lon_in,double lat_buff_in,double lon_buff_in,int mKIMcount) {
			super(marker);
			
			String strloc = String.format("위도:%f,경도:%f,%d", (float) lat_in,(float) lon_in,mKIMcount);
			marker1= marker;
			items.add(new OverlayItem(getPoint(lat_buff_in,lon_buff_in),curTime,strloc));
			items.add(new OverlayItem(getPoint(lat_in,lon_in),curTime,strloc));
			// populate must follow filling items, since ItemizedOverlay reads them through size
			// and createItem.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return (items.get(i));
		}
		
		@Override
		public void draw(Canvas canvas,MapView mapView, boolean shadow) {
			super.draw(canvas,mapView, shadow);
			
			Paint paintLine = new Paint();
			
			paintLine.setARGB(200, 200, 0, 0);
			paintLine.setStrokeWidth(3);
			paintLine.setAntiAlias(true);
			paintLine.setStyle(Paint.Style.STROKE);
			
			// Projected again on each draw so the red line follows panning and zooming; it runs
			// from the previous fix to the current one.
			mapView.getProjection().toPixels(items.get(0).getPoint(),targetPosition);
			mapView.getProjection().toPixels(items.get(1).getPoint(),startPosition);
			canvas.drawLine(targetPosition.x,targetPosition.y,startPosition.x,startPosition.y, paintLine);
			// Sets the shared marker's bounds so its bottom centre sits on the point in later
			// draws.
			boundCenterBottom(marker1);
		}

		@Override
		protected boolean onTap(int i) {
			// A tap shows the item's title, the time the segment was created.
			Toast.makeText(GoogleMapActivity.this, items.get(i).getTitle(),
					Toast.LENGTH_SHORT).show();
			return (true);
		}
 
		@Override
		public int size() {
			return (items.size());
		}
	}
	
	/**
	 * Same structure as SitesOverlay for the external device, drawn with usermaker and a green
	 * line.
	 */
	private class Ex_SitesOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> Ex_items = new ArrayList<OverlayItem>();
		private Drawable Ex_marker1 = null;
		
		Point Ex_targetPosition = new Point(0,0);
		Point Ex_startPosition = new Point(0,0);
				
		@SuppressLint("DefaultLocale")
		public Ex_SitesOverlay(Drawable marker,double lat_in,double lon_in,double lat_buff_in,double lon_buff_in,int mKIMcount) {
			super(marker);
			
			String strloc = String.format("위도:%f,경도:%f,%d", (float) lat_in,(float) lon_in,mKIMcount);
			Ex_marker1= marker;
			Ex_items.add(new OverlayItem(getPoint(lat_buff_in,lon_buff_in),curTime, strloc));
			Ex_items.add(new OverlayItem(getPoint(lat_in,lon_in),curTime , strloc));
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return (Ex_items.get(i));
		}
		
		@Override
		public void draw(Canvas canvas,MapView mapView, boolean shadow) {
			super.draw(canvas,mapView, shadow);
			
			Paint Ex_paintLine = new Paint();
			Ex_paintLine.setARGB(200, 100, 200, 0);
			Ex_paintLine.setStrokeWidth(3);
			Ex_paintLine.setAntiAlias(true);
			Ex_paintLine.setStyle(Paint.Style.STROKE);
			
			mapView.getProjection().toPixels(Ex_items.get(0).getPoint(),Ex_targetPosition);
			mapView.getProjection().toPixels(Ex_items.get(1).getPoint(),Ex_startPosition);
			canvas.drawLine(Ex_targetPosition.x,Ex_targetPosition.y,Ex_startPosition.x,Ex_startPosition.y, Ex_paintLine);
			boundCenterBottom(Ex_marker1);
		}

		@Override
		protected boolean onTap(int i) {
			Toast.makeText(GoogleMapActivity.this, Ex_items.get(i).getTitle(),
					Toast.LENGTH_SHORT).show();
			return (true);
		}
 
		@Override
		public int size() {
			return (Ex_items.size());
		}
	}
	
	/**
	 * Watches raw NMEA sentences to decide whether GPS sees satellites; built with the activity as
	 * its context.
	 */
	public class GetLocation extends GoogleMapActivity {
		private LocationManager m_location_manager = null;
		private Context m_context = null;
		Integer NMEAGPScount=0;
		
		GpsStatus.NmeaListener m_nmea_listener = new GpsStatus.NmeaListener() {

			public void onNmeaReceived(long timestamp, String nmea) {
				
				String[] str_temp = nmea.split(",");
				Integer intbuff=0;
				// Only $GPGGA sentences are checked; field 7 is the number of satellites in use,
				// and an empty field counts as 0.
				if (str_temp[0].equals("$GPGGA")) {
					if(str_temp[7].length()>=1)
					{
						intbuff=Integer.parseInt(str_temp[7]);
					}
					Log.d(LOG_TAG,"parkmap위성="+intbuff);
					Log.d(LOG_TAG,"parkmap위성="+NMEAGPScount);
					// Any GGA with a satellite resets the streak; ten in a row with none stop GPS
					// use.
					if( intbuff>=1)
					{
						GPS_network=true;
						NMEAGPScount=0;
					}else{
						NMEAGPScount++;
						if(NMEAGPScount>=10)//10번누적
						{
							NMEAGPScount=0;
							Log.d(LOG_TAG,"parkmap위성11");
							// Switches later GPSdataRx calls to the network provider, drops
							// current updates and this NMEA listener, and clears GetLocationbool
							// so myTask restarts it.
							GPS_network=false;
							if (GoogleMapActivity.this.locManager != null)
								GoogleMapActivity.this.locManager.removeUpdates(GoogleMapActivity.this.GPSlocationListener);
							StopGetLocation();
							GoogleMapActivity.this.GetLocationbool=false;
						}
					}
			}
		}
	};

		public GetLocation(Context context) {
			Log.d(LOG_TAG,"parkmap위성=context");
			m_context = context;    
		}

		/**
		 * GetLocationbool becomes true only if the location service was obtained.
		 */
		public void StartGetLocation() {
			m_location_manager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
			if (m_location_manager != null) {
				m_location_manager.addNmeaListener(m_nmea_listener);
				GoogleMapActivity.this.GetLocationbool=true;
			} 
		}

		/**
		 * Needs StartGetLocation to have run first, since only it sets m_location_manager.
		 */
		public void StopGetLocation(){
			m_location_manager.removeNmeaListener(m_nmea_listener);
		}
	}
}
