/*
 * Shows a camera preview on a SurfaceView and records video from that camera into a timestamped
 * 3GP file under external storage, which is then added to the media store. The surface callbacks
 * drive the camera: surfaceCreated opens and configures it, surfaceChanged picks a preview size
 * and starts the preview, and surfaceDestroyed stops and releases it. procVideo starts recording
 * through initRecorder when given STATE_IDLE, and stops, registers the file and relocks the camera
 * when given STATE_RECORDING. An exception in any of the three callbacks leads to rebootSU, and
 * surface size and preview state are shared with BlueTerm through its static fields.
 */
package fennoTec.main.pccamTr;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCameraSurface extends SurfaceView implements SurfaceHolder.Callback	{
	MyCameraSurface	mMyCameraSurface;
	public static final String LOG_TAG = "BlueTerm";
	public byte[] buffer;
	Socket socket;
    /**
     * Static, so it is shared by every instance: surfaceCreated sets it true when opening the
     * camera fails and false after a successful open.
     */
    public	static Boolean	publicCameraerror=false;

	private static final int STATE_IDLE = 0;
	private static final int STATE_RECORDING = 1;
	/**
	 * procVideo sets this after each start and stop, but it acts on the state passed in by its
	 * caller, not on this field.
	 */
	private static int RECORDING_STATE = STATE_IDLE;
	
	BlueTerm mBlueTerm;
	String	filePath;
	/**
	 * Preview and recording size, which is 320x240 until surfaceChanged replaces it with a
	 * supported preview size.
	 */
	int	VideoSizeH=320;	int	VideoSizeV=240;
	Camera mcamera;
    SurfaceHolder mHolder;
	MediaRecorder	mRecorder;
	File videoFile = null;
    Context mCtx;
    
	/**
	 * Registering as the holder's callback lets surface creation, change and destruction drive the
	 * camera, and older platform versions require push buffers for a camera preview.
	 */
	MyCameraSurface(Context context) {
		super(context);
		mCtx = context;
		Log.e(LOG_TAG,"parkcam=MyCameraSurface");
    	mHolder = getHolder();
    	mHolder.addCallback(this);
    	mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Needs the camera opened by surfaceCreated; if mcamera is null, getParameters throws and the
	 * catch block calls rebootSU.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	Log.e(LOG_TAG,"parkcam=Changed_start");
    	Log.e(LOG_TAG,"parkcam=format" + String.format("%d / %d / %d", format, width, height));
    	try{
        	BlueTerm.CarwidthPixels=width;
        	BlueTerm.CarheightPixels=height;
        	BlueTerm.Carformat=format;
        	Camera.Parameters	params=mcamera.getParameters();
        	List<Camera.Size> lp = params.getSupportedPreviewSizes();
        	if (lp !=null) {
	        	Log.e(LOG_TAG,"parkcam=Changed_NO");
	        	// Holds the smallest height gap seen so far, and the large start value lets the
	        	// first size win; for a surface 480 high and sizes 640x480 then 320x240, the gaps
	        	// are 0 and 240, so 640x480 is kept, and a tie keeps the earlier size because the
	        	// test is strict.
	        	int	cameraOption=10000;
        	   for (Camera.Size s : lp) {
            		if (Math.abs (s.height - height) < cameraOption) {
            			cameraOption=Math.abs (s.height - height);
            			// The supported size nearest the surface's height is kept for the preview.
            			VideoSizeH=s.width; VideoSizeV=s.height;
            		}
            	}	
              params.setPictureSize (320, 240);
        	} else {
            	Log.e(LOG_TAG,"parkcam=Changed_OK");
               // With no list of supported sizes, the picture size follows the surface's own
               // dimensions.
               params.setPictureSize(width, height);
               params.set("orientation", "portrait");
        	}
    	   	// The preview is 320x240 unless a supported size was chosen above, and matches the
    	   	// recorder's video size.
    	   	params.setPreviewSize(VideoSizeH,VideoSizeV);
    	   	mcamera.setParameters(params);        	
        	// The flag tells BlueTerm that the preview is running, and surfaceDestroyed clears it.
        	mcamera.startPreview();	BlueTerm.cam_startPreview=true;
        	Log.e(LOG_TAG,"parkcam=startPreview");
    	} catch(Exception e){
    		Log.e(LOG_TAG,"parkcam=error");
    		rebootSU();
    	}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The null check means a repeated create does not open the camera a second time.
		if(null == mcamera)  {
			Log.e(LOG_TAG,"parkcma=Created");
			try {
				mcamera	=Camera.open(); Camera.Parameters	params=mcamera.getParameters();
		        params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		        // The logged rate comes from the same parameter object that was just set, not from
		        // the camera.
		        params.setPreviewFrameRate (16);
		        Log.e(LOG_TAG,"parkcma=Created_"+params.getPreviewFrameRate());
		        mcamera.setParameters(params);
		        mcamera.setPreviewDisplay(holder);
		        Log.e(LOG_TAG,"parkcma=Create_1d");
		        publicCameraerror=false;
			} catch (Exception e) {
                Log.e(LOG_TAG,"parkcma=Created2");
                rebootSU();
                Log.e(LOG_TAG,"parkcma=Created2_3");
                // After the failure the camera is released and nulled, so a later surfaceCreated
                // can try to open it again.
                try {
                	publicCameraerror=true;
	                if(null!=mcamera)
	                {
	                	mcamera.release();
		                Log.e(LOG_TAG,"parkcma=Created3");
	                	mcamera=null;
	                	Log.e(LOG_TAG,"parkcma=Created4");
	                }
                } catch (Exception ex) {
	                Log.e(LOG_TAG,"parkcma=Created5");
                }
			}
    	}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e(LOG_TAG,"parkcam2=Destroyed_1");
		try {
			if(null!=mcamera)    
			{
				BlueTerm.cam_startPreview=false;
				Log.e(LOG_TAG,"parkcam2=Destroyed_1_0");
				// The preview is stopped before release, and nulling mcamera lets surfaceCreated
				// open the camera again.
				mcamera.stopPreview();
				Log.e(LOG_TAG,"parkcam2=Destroyed_1_1");
				mcamera.release();
				Log.e(LOG_TAG,"parkcam2=Destroyed_1_2");
				mcamera=null;
				Log.e(LOG_TAG,"parkcam2=Destroyed_1_3");
			}
		} catch (Exception e) {
    		Log.e(LOG_TAG,"parkcam2=REBOOT");
    		rebootSU();
		}
	}

	private void initRecorder() {
		// The path is <external storage>/<mfolderSaveName>/Vidio/<yyyyMMdd_HHmmss>.3gp, and
		// missing folders are created first.
		String recordedFile="/"+BlueTerm.mfolderSaveName+"/"+"Vidio"+"/";
		Log.e(LOG_TAG,"parkcam=initRecorder02"+recordedFile);
        filePath = Environment.getExternalStorageDirectory().getPath() + recordedFile;
        File folder = new File(filePath);
       if (!folder.isDirectory()) { folder.mkdirs(); }
       filePath+=createName(System.currentTimeMillis());
       Log.e(LOG_TAG,"parkcam=initRecorder02"+filePath);
       
       try {
    	   videoFile = new File(filePath);
    	   videoFile.createNewFile();
       } catch (IOException e) {
           e.printStackTrace();
       }
       
       
		Log.e(LOG_TAG,"parkcam=initRecorder01");
		   File recordedfile = new File(filePath);
       	   // Two recordings started within the same second get the same name, so any existing file
       	   // is deleted and an empty one is created in its place.
       	   if (recordedfile.exists()) { 
       	        recordedfile.delete(); 
       	   }
       	   
           try {
         	   videoFile = new File(filePath);
         	   videoFile.createNewFile();
            } catch (IOException e) {
                 e.printStackTrace();
            }

		Log.e(LOG_TAG,"parkcam=initRecorder02");
		mRecorder = new MediaRecorder();
		// The camera has to be unlocked before setCamera so that the recorder can take it over;
		// procVideo or the prepare failure path locks it again.
		mcamera.unlock();
		Log.e(LOG_TAG,"parkcam=initRecorder03");
		mRecorder.setCamera(mcamera);
		Log.e(LOG_TAG,"parkcam=initRecorder031");
        // MediaRecorder needs this order: sources first, then the output format, then size, rate
        // and encoders, or the setters throw IllegalStateException.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		Log.e(LOG_TAG,"parkcam=initRecorder032");
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		Log.e(LOG_TAG,"parkcam=initRecorder033");
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);   
		Log.e(LOG_TAG,"parkcam=initRecorder04");
        // The video size matches the preview size chosen in surfaceChanged.
        mRecorder.setVideoSize(VideoSizeH,VideoSizeV);
        mRecorder.setVideoFrameRate(30);
		Log.e(LOG_TAG,"parkcam=initRecorder05");
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
        mRecorder.setPreviewDisplay(mHolder.getSurface());
        mRecorder.setOutputFile(filePath);
		Log.e(LOG_TAG,"parkcam=initRecorder06="+filePath);
		// A failed prepare releases the recorder and leaves mRecorder null, so procVideo does not
		// start it; the camera is locked back for the preview.
		try {
			Log.e(LOG_TAG,"parkcam=initRecorder07");
			mRecorder.prepare();
		} catch (IllegalStateException e) {
            Log.e(LOG_TAG,"parkcam=initRecorder07_1");
			e.printStackTrace();
			mRecorder.release(); mRecorder=null; mcamera.lock();
		} catch (IOException e) {
			Log.e(LOG_TAG,"parkcam=initRecorder07_2");
			e.printStackTrace();
			mRecorder.release(); mRecorder=null; mcamera.lock();
		}
		Log.e(LOG_TAG,"parkcam=initRecorder08");
	}
	
	/**
	 * The name has second resolution and uses the default time zone, for example a name of the
	 * form yyyyMMdd_HHmmss.3gp.
	 */
	private String createName(long dateTaken) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd_HHmmss");
        Date date = new Date(dateTaken);
        return dateFormat.format(date)+".3gp";
    }

    /**
     * Called after the recorder is stopped and released, so the recorded length is that of the
     * finished file; the row points the media store at the file's path.
     */
    private void registerVideo() {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.TITLE, "Test video");
        v.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        v.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/3gpp");
        v.put(MediaStore.Video.Media.DATA, videoFile.getPath());
        v.put(MediaStore.Video.Media.SIZE, videoFile.length());
        mCtx.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

	/**
	 * Any value other than the two states does nothing.
	 */
	public void procVideo(int z){
    	switch(z) {
    	case STATE_IDLE:
 			Log.e(LOG_TAG,"parkcam=initRecorder0");
    	   initRecorder();
  			Log.e(LOG_TAG,"parkcam=initRecorder1");	
 			// A null recorder means prepare failed in initRecorder, so nothing is started and
 			// RECORDING_STATE is left unchanged.
 			if (mRecorder == null) break;
 			mRecorder.start();
 	        RECORDING_STATE = STATE_RECORDING;
  			break;
    	case STATE_RECORDING:
			Log.e(LOG_TAG,"parkcam=stop");
			mRecorder.stop();
		    RECORDING_STATE = STATE_IDLE;				
			mRecorder.release();
			registerVideo();
			// Relocking after release gives the camera back to this process for the preview.
			mcamera.lock();
			break;
    	}
	}

	/**
	 * Runs su and writes the reboot command to its standard input, then waits for the shell to
	 * exit; if su cannot start, the failure is only logged and proc stays null.
	 */
	public void rebootSU() {
		Runtime runtime = Runtime.getRuntime();
	   	Process proc = null;
	   	OutputStreamWriter osw = null;
	   	String command = "/system/bin/reboot";
	   	Log.e(LOG_TAG,"parkCAMboot=start1");

	   	try {
	   		proc = runtime.exec("su");
	   		osw = new OutputStreamWriter(proc.getOutputStream());
	   		osw.write(command);
	    	osw.flush();
	    	// Closing the stream gives the shell end of input, so it runs the command and exits.
	    	osw.close();
	   		} catch (IOException ex) {
	   			ex.printStackTrace();
	   		} finally {
	   			// The finally block also closes the stream on the error path, and a second close
	   			// after a normal close has no effect.
	   			if (osw != null) {
	    			try {
	     				osw.close();
	    				} catch (IOException e) {
	     				e.printStackTrace();
	    			}
	   			}
	  		}
	   		try {
	   			if (proc != null) 
	   			{
	   				// This blocks the calling thread until the su process ends.
	   				proc.waitFor();	     
	   			}
	   		} catch (InterruptedException e) {
	   			e.printStackTrace();
	   		}
	   		if (proc != null) {
	   			// The exit value is read but not used.
	   			proc.exitValue();
	   		}
	 	}
}
