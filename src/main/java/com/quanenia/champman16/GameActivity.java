/*
 * Hosts a native game engine drawn in a GLSurfaceView and connects it to Android services through
 * native methods of the library loaded when the class loads. onCreate gives the engine its packed
 * data file, a device ID, input, CPU and screen settings, then sets up sensors, social and store
 * helpers, a Google Play Games client, crash reporting and interstitial ads. The lifecycle
 * callbacks pause and resume the renderer, sounds, wake lock and accelerometer listener together.
 * All sound methods share one static table of four ints per sound, and games sign-in uses the
 * AUTO_FLAG preference so that automatic connection is not retried after an attempt that did not
 * finish.
 */
package com.quanenia.champman16;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.quanenia.core.DDStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;

import unnamed.u5104;

/**
 * Implements the GoogleApiClient callbacks so the games client built in onCreate reports connect,
 * suspend and failure events back to this activity.
 */
public class GameActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {

	private String AID = "YOUR_APP_ID";
	
	/**
	 * Picked by showFlurryInterstitial for type 0, while type 1 picks adSpaceInterstitial.
	 */
	String adSpace = "CM16 Android Rewarded";
	String adSpaceInterstitial = "CM16 Android Post Match";
	/**
	 * Cleared by onAdClosed and returned by showingFlurry.
	 */
	private boolean m_flurryAdShowing = false;
	
	private InterstitialAd interstitialAd;
	
	// HOCKEY APP ID
	static final String sHockeyAppID = "00000000000000000000000000000000";
	
	public static final boolean GREE_ENABLED = false;
	public static final boolean OPENFEINT_ENABLED = false;
	
    /**
     * Request codes matched in onActivityResult; any other code falls through to the store and
     * Facebook handlers, so these must not clash with theirs.
     */
    public final static int SHOW_ACHIEVEMENT = 45678;
    public final static int SHOW_LEADERBOARD = 777;
    private static final int RC_SIGN_IN = 65456464;
	public GoogleApiClient mGoogleClient;
	/**
	 * Set while a sign-in resolution screen is open so onConnectionFailed does not launch a second
	 * one; cleared when RC_SIGN_IN returns or the intent cannot be sent.
	 */
	private boolean mIntentInProgress;
     
	private static final String TAG = "Chartboost";

	static {
        // Runs once when the class loads, so the library is in place before any native method
        // below is called.
        System.loadLibrary("champman");
	}
	
    FrameLayout adLayout; 
    
    private Context mContext;
    
    public static native void nativeScreenSizeInit(boolean in);
    
    public static native void nativeSetPause();
    public static native void nativeProjectCfg( int cfg, int status );
    
    private native void setUpBreakpad(String string);    
    
    /**
     * Keys passed as the first argument of nativeProjectCfg; the second argument is 1 when the
     * feature is present and 0 when not.
     */
    public static final int PRJ_CFG_KEYBOARD = 1; 
    public static final int PRJ_CFG_VFP = 2;
    public static final int PRJ_CFG_NEON = 3;
    public static final int PRJ_CFG_TRACKBALL = 4;
	
	/**
	 * Every use casts this to DemoGLSurfaceView, so the view with id glsurface in the main layout
	 * must be of that type.
	 */
	public GLSurfaceView mGLView;
	public ViewGroup m_rootViewGroup;
    /**
     * Created once in onStart, released in onPause and onDestroy and acquired again in onResume;
     * it is not reference counted, so one release undoes any number of acquires.
     */
    private PowerManager.WakeLock m_wl;

    protected Handler m_handler;
	
    //////// sound code ////////
    
    private static final int SOUND_LOAD_STRUCT_SIZE = 4;
	/**
	 * Field offsets within one four-int table entry; the entry for sound n starts at n*4.
	 */
	private static final int SOUND_LOAD_STRUCT_ID = 0;	
	private static final int SOUND_LOAD_STRUCT_STREAM = 1;	
	private static final int SOUND_LOAD_STRUCT_RES_ID = 2;
	private static final int SOUND_LOAD_STRUCT_LOOP = 3;
	/**
	 * Must match the number of rows in m_soundStore, which holds 16 entries of 4 ints each.
	 */
	private static final int NUM_SOUNDS = 16;
	
     // per sound: pool sound id, stream id, resource id, loop count
    private static int[] m_soundStore = 
    	{-1, 0, R.raw.ambience_medium, 0,   	// 0
		 -1, 0, R.raw.email_alert, 0,    //1
		 -1, 0, R.raw.goal1, 0,   		// 2
		 -1, 0, R.raw.goal5, 0,   		//3
		 -1, 0, R.raw.miss1, 0,     	//4
		 -1, 0, R.raw.miss5, 0,			//5
		 -1, 0, R.raw.near_miss1, 0,		//6
		 -1, 0, R.raw.near_miss5, 0,		//7
		 -1, 0, R.raw.referee_whistle1, 0,//8
		 -1, 0, R.raw.referee_whistle_long1, 0,//9
		 -1, 0, R.raw.referee_whistle_three1, 0,//10
		 -1, 0, R.raw.save1, 0,		//11
		 -1, 0, R.raw.save5, 0,			//12
		 -1, 0, R.raw.start_match_applause1, 0, //13
		 -1, 0, R.raw.reaction_to_red1, 0,	//14
		 -1, 0, R.raw.substitution,0,	//15
		};
    
    /**
     * Static, so the pool and player survive across activity instances until soundUnload or
     * process exit.
     */
    private static SoundPool m_soundPool;
    private static MediaPlayer m_mediaPlayer;

    /**
     * Records that the music was playing when soundPauseAll ran, so soundResumeAll restarts it
     * only in that case.
     */
    private static boolean m_resumeMusic = false;
    
    /**
     * Scales the current system stream volume by val in tenths and applies it to every stored
     * stream, e.g. a system volume of 5 with val 2 gives 5 + 0.5*2 = 6.0. It needs m_audioManager,
     * which onCreate assigns.
     */
    public static void GloabalVol( float val ){

		for(int i = 0;i<NUM_SOUNDS;i++){
			if( m_soundPool == null) return;
			float currentVolumeLevel = m_audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
			float final_level = currentVolumeLevel + (currentVolumeLevel / 10) * val;
			m_soundPool.setVolume(m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM], final_level, final_level);
		}	
		
    }
    
    protected DDStore m_store;
	
    protected FacebookManager m_FacebookManager = null;
    protected DCHttpManager m_DCHttpManager = null;
    protected DCPlatform m_DCPlatform = null;


    /**
     * Static so the static GloabalVol can read it.
     */
    static AudioManager m_audioManager;
    
   /**
    * Focus state from the previous onWindowFocusChanged call, 1 for focused and 0 otherwise.
    */
   public int m_hasFocus = 0;
   protected boolean m_lostFocus = false;
   
   /**
    * Builds the pool only when none exists, allowing four streams at once on the music stream,
    * clears each entry's sound and stream IDs and starts loading every nonzero resource. SoundPool
    * loads run in the background, so a sound may not play yet if it is triggered straight after
    * this returns.
    */
   public void soundLoad(){
		if( m_soundPool==null ){
			m_soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);			
			for (int i = 0; i < NUM_SOUNDS; ++i) {
				m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_ID] = -1;
				m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM] = 0;
				if ( m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_RES_ID] != 0 ) {
					m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_ID] =
							m_soundPool.load(this, m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_RES_ID], 1);	
				}
			}
			
			// Nested inside the pool check, so the ambience player is created only together with a
			// new pool; failures are printed and leave it null.
			if( m_mediaPlayer==null ) {
				try {
					m_mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.ambience_medium);
				} catch (Exception e) {
				    System.out.println("something went wrong loading all the music probably a memory issue");					
				}
			}

		}

		
	}
   
	/**
	 * Pauses the music and every sound entry that has a stream, leaving the stream IDs in place so
	 * soundResumeAll can resume them.
	 */
	public void soundPauseAll(){
		if( m_mediaPlayer!=null ) {
			if( m_mediaPlayer.isPlaying() ) {
				m_mediaPlayer.pause();
				m_resumeMusic = true;
			}
		}
		if( m_soundPool==null ) return;
		for (int i = 0; i < NUM_SOUNDS; ++i) {
			// Skips entries that never loaded (ID below 0) or never played (stream 0).
			if ( m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_ID] < 0 ) continue;
			if ( m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM] == 0 ) continue;
			m_soundPool.pause( m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM] );
		}		
	}
	
	/**
	 * Static counterpart of soundPauseAll; streams that have already ended are still in the table
	 * and are passed to resume again.
	 */
	public static void soundResumeAll() {
		if( m_mediaPlayer!=null ){
			if( m_resumeMusic ) {
				m_mediaPlayer.start();
				m_resumeMusic = false;
			}
		}
		if( m_soundPool==null) return;
		for (int i = 0; i < NUM_SOUNDS; ++i) {
			if ( m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_ID] < 0 ) continue;
			if ( m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM] == 0 ) continue;
			m_soundPool.resume( m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM] );
		}		
	}

	 
	/**
	 * Unloads every loaded sound, then releases the pool and nulls it so the next soundLoad
	 * rebuilds it; the music player is left alone.
	 */
	public void soundUnload(){
		if( m_soundPool==null) return;
		for (int i = 0; i < NUM_SOUNDS; ++i) {
			if ( m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_ID] < 0 ) continue;
			m_soundPool.unload( m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_ID] );
			m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_ID] = -1;			
		}
		m_soundPool.release();
		m_soundPool = null;
	}
	
		
	
	/**
	 * Sound 0 is the looping ambience music played through MediaPlayer at vol/255; every other ID
	 * plays once from the pool. Its volume is vol percent of the current music volume, e.g. music
	 * volume 10 of 15 with vol 75 gives 0.667*75/100 = 0.5.
	 */
	public void soundPlay(int in, int vol, int channel, int loops){
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if( in == 0 ) {
			if( m_mediaPlayer==null ) return;
			// Also sends vol to pool entry 0 through soundVol before the player volume is set.
			soundVol(in, vol);
			m_mediaPlayer.setVolume(vol/255f, vol/255f);
			m_mediaPlayer.seekTo(0);
			m_mediaPlayer.setLooping(true);
			m_mediaPlayer.start();
			return;
		}

		if( m_soundPool==null) return;
		
		int soundID = in;
		// Out-of-range IDs and sounds whose load failed are ignored without an error.
		if ( (soundID < 0) || (soundID >= NUM_SOUNDS) ) return;
		if ( m_soundStore[soundID*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_ID] < 0 ) return;

		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		float streamVolumeCurrent = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeLimit = streamVolumeCurrent * vol;
		final float volume = (streamVolumeLimit / 100);
		
		// A loop count of -1 in the table means loop forever; looping sounds get priority 1 and
		// others priority 0, and the count itself goes to play unchanged.
		boolean loop = m_soundStore[soundID*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_LOOP] == -1;
		// The returned stream ID is kept so later pause, resume, stop and volume calls can reach
		// this playback.
		m_soundStore[soundID*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM] = 
		m_soundPool.play(m_soundStore[soundID*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_ID], volume, volume, 
				 loop ? 1:0, m_soundStore[soundID*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_LOOP], 1.0f);	
	}
	
	/**
	 * Uses the same percent-of-music-volume formula as soundPlay and applies it to the sound's
	 * last stored stream.
	 */
	public void soundVol(int in, int vol){
		if ( m_soundPool == null ) return;
		int soundID = in;
		if ( (soundID < 0) || (soundID >= NUM_SOUNDS) ) return;
		if ( m_soundStore[soundID*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_ID] < 0 ) return;

		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		float streamVolumeCurrent = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeLimit = streamVolumeCurrent * vol;
		final float volume = (streamVolumeLimit / 100);
		
		m_soundPool.setVolume(m_soundStore[soundID*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM], volume, volume);
	}
	
	/**
	 * For each entry that has a stream, resumes and then stops it and clears the stream ID, so the
	 * pause and resume loops skip it afterwards.
	 */
	public void soundStopAll(){
		soundStop(-1);
		if( m_soundPool==null) return;
		for (int i = 0; i < NUM_SOUNDS; ++i) {
			if ( m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_ID] < 0 ) continue;
			if ( m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM] == 0 ) continue;
			m_soundPool.resume( m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM] );
			m_soundPool.stop( m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM] );
			m_soundStore[i*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM] = 0;
		}
	}
	
	/**
	 * For ID 0 the music is stopped and then prepared again, because MediaPlayer must be prepared
	 * again after stop before soundPlay can start it. Other IDs resume and stop their last stream
	 * but keep its stream ID.
	 */
	public void soundStop(int in){
		
 		if (in == 0) {
	        m_mediaPlayer.stop();
	        try {
	            m_mediaPlayer.prepare();
	        } catch (IOException ioe) { System.err.println("soundStop ioe: " + ioe.getMessage()); }
	        catch (IllegalStateException ise) { System.err.println("soundStop ise: " + ise.getMessage()); }
			return;
 		}
		
 		if( m_soundPool==null) return;
		int soundID = in;
		if ( (soundID < 0) || (soundID >= NUM_SOUNDS) ) return;
		if ( m_soundStore[soundID*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_ID] < 0 ) return;
		
		m_soundPool.resume( m_soundStore[soundID*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM] );
		m_soundPool.stop( m_soundStore[soundID*SOUND_LOAD_STRUCT_SIZE + SOUND_LOAD_STRUCT_STREAM] );
	}

	
	
	/**
	 * Gives the engine the APK path, the data directory and the byte offset and length of the
	 * named asset inside the APK, so native code can read it straight from the package.
	 * AssetManager.openFd only works for assets stored uncompressed, and any exception here makes
	 * the method return false.
	 */
	private boolean initFileSystem(String assetName) {
			
		try {
			String pname = getPackageName();

			
			 PackageManager packageManager  = getPackageManager();
			 ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pname, 0);
			 AssetManager assetManager = getAssets();
			 AssetFileDescriptor assetFileDescriptor = assetManager.openFd(assetName);
			
			 String packagePath = applicationInfo.dataDir;
			
			 packagePath = packagePath + "/files";

			 try{
				 // Makes sure the files directory exists; failures are ignored, including when it
				 // already exists.
				 new File(packagePath).mkdir();
			 }
			 catch (Exception e){
			 }
			
			boolean retValue = nativeSetFileSystem(	applicationInfo.sourceDir, 
												applicationInfo.dataDir, 
												(int) assetFileDescriptor.getStartOffset(), 
												(int) assetFileDescriptor.getLength());
			assetFileDescriptor.close();
				
			return(retValue);
		} catch (Exception e) {
			return(false);
		}
	}
	
	private native static boolean nativeSetFileSystem(String path, String caches, int datPosition, int datLength);
	private static native void nativeSetDeviceID(String device);
	private native void nativeSetDeviceMakeModel(String device, String model, boolean isTablet);

	public String m_deviceID;

	
	/**
	 * A new random UUID is made on every launch, so the ID is not kept between runs; if generation
	 * throws, an empty string is sent.
	 */
	private void initDeviceID()
	{
		m_deviceID = "";
		try
		{
			m_deviceID = UUID.randomUUID().toString();
		}
		catch(Exception ex)
		{
		}
		
		nativeSetDeviceID(m_deviceID);
	}
	
    /**
     * Reads /proc/cpuinfo through a cat process, logs build and memory details, tells the engine
     * the device make, model and whether it is a tablet, and sets the VFP flag from the CPU text.
     * It needs mContext to be set first, and onCreate ignores the returned text.
     */
    private String ReadCPUinfo()
    {
    	String strResult = "";
    	try {
				/* "vfp vfpv3 neon vfpv3-d16" found */
				/* armeabi-v7a */

    		String[] args = { "/system/bin/cat", "/proc/cpuinfo"};

    	    ProcessBuilder proc = new ProcessBuilder(args);
    	    Process process = proc.start();

    	    InputStream is = process.getInputStream();

    	    byte data[] = new byte[1024];
    	    int readLength = 0;
    	    // Reads in 1024-byte chunks and decodes each chunk on its own with the default
    	    // charset.
    	    while ((readLength = is.read(data)) != -1) {
    	        strResult += new String(data, 0, readLength);
    	    }
    	    is.close();
    	} catch (IOException ex) {
    	    ex.printStackTrace();
    	}
    	System.out.println("----- CPUInfo -----");
    	System.out.println(strResult);
    	
    	System.out.println("BOARD " + Build.BOARD);
    	System.out.println("BRAND " + Build.BRAND);
    	System.out.println("CPU " + Build.CPU_ABI);
    	System.out.println("DEVICE " + Build.DEVICE);
    	System.out.println("DISPLAY " + Build.DISPLAY);
    	System.out.println("FINGERPRINT " + Build.FINGERPRINT);
    	System.out.println("HOST " + Build.HOST);
    	System.out.println("ID " + Build.ID);
    	
    	System.out.println("MANU " + Build.MANUFACTURER);
    	System.out.println("MODEL " + Build.MODEL);
    	System.out.println("PRODUCT " + Build.PRODUCT);
    	System.out.println("TAGS " + Build.TAGS);
    	System.out.println("Release " + Build.VERSION.RELEASE);

    	DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
    	int widthPixels = metrics.widthPixels;
    	int heightPixels = metrics.heightPixels;
    	float xDpi = metrics.xdpi;
    	float yDpi = metrics.ydpi;
    	float widthInInches = widthPixels / xDpi; 
    	float heightInInches = heightPixels / yDpi;
    	// sanity check on if it's a tablet or not
    	double diagonalInInchesSquared = widthInInches*widthInInches + heightInInches*heightInInches;   	
    	// A squared diagonal of 36 means a 6-inch diagonal; e.g. 1080x1920 at 420 dpi gives 2.57
    	// by 4.57 inches, 27.5 squared, so it is not a tablet.
    	boolean isTablet = diagonalInInchesSquared >= 36.0f;
    	
    	// send details of device to game
    	nativeSetDeviceMakeModel(Build.MANUFACTURER, Build.MODEL, isTablet);
    	
    	String cpu = Build.CPU_ABI;
    	// Sets VFP when the CPU text has vfp and either lacks vfpv3 or the ABI is not v7a; e.g.
    	// "vfp vfpv3 neon" on armeabi-v7a leaves it unset, while plain "vfp" sets it.
    	if((strResult.contains("vfp") && ( !strResult.contains("vfpv3") || !cpu.contains("v7a"))))
		{
    		nativeProjectCfg(PRJ_CFG_VFP, 1);
		}

    	if(strResult.contains("neon"))
		{
		}

		final long totalMemory = Runtime.getRuntime().totalMemory();
		final long freeMemory = Runtime.getRuntime().freeMemory();
		
		System.out.println("Free memory=" + freeMemory + " total=" + totalMemory);
    	
    	return strResult;
    }


    
	public String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Returns the Java package of this class, not the installed application ID, or null if it
	 * cannot be read.
	 */
	public String getPackage()
	{
		String pkg = null;
		
		try {
			Package packageName = getClass().getPackage();
			pkg = packageName.getName();
		} catch (Exception e) {}
		
		return pkg;
	}

	/**
	 * Looks up versionName using the Java package name, so it returns null if that name differs
	 * from the installed package or the lookup fails.
	 */
	public String getVersion()
	{
		String version = null;
		
		try {
			Package packageName = getClass().getPackage();
			
			PackageManager packageManager = getPackageManager();
		    PackageInfo packageInfo = packageManager.getPackageInfo(packageName.getName(), 0);
		    version = packageInfo.versionName;
		} catch (Exception e) {}
		
		return version;
	}
    
	/**
	 * True when any network reported as WIFI or MOBILE is connected; networks of other types are
	 * ignored.
	 */
	public boolean haveNetworkConnection() {
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo) {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }
	    return haveConnectedWifi || haveConnectedMobile;
	}
	
	/**
	 * Called from onResume, so crash reports are checked each time the activity comes to the
	 * front.
	 */
	private void hockeyAppCheckForCrashes() 
	{
        CrashManager.register(this, sHockeyAppID);
	}
	

    /**
     * Sets the volume keys, starts accelerometer updates and loads interstitial ads;
     * interstitialAd must already exist, which onCreate ensures.
     */
    @Override 
    protected void onStart() {
       
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	 super.onStart();

    	
		m_sensorManager.registerListener(m_sensorListener,
				m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);
		
	// Created only on the first start; it is acquired here at once and again in onResume after
	// each onPause release.
	if(m_wl == null){
		PowerManager powerManager = (PowerManager) 
				this.getSystemService(Context.POWER_SERVICE);
		m_wl = powerManager.newWakeLock(
		PowerManager.SCREEN_DIM_WAKE_LOCK, 
		"My Tag");
		m_wl.acquire();
		m_wl.setReferenceCounted(false);
	}
  
       	CacheChartboostRewardedVideo();
        interstitialAd.loadAd();
}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}

	/**
	 * Runs before onStart when the activity comes back from stopped, registering the sensor and
	 * loading ads again and resuming sounds.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		m_sensorManager.registerListener(m_sensorListener,
				m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);

        soundResumeAll();
		
		CacheChartboostRewardedVideo();
		interstitialAd.loadAd();	
	}

	
    /**
     * Saves the renderer state and stops sensor updates while the activity is not visible.
     */
    @Override 
    protected void onStop() {
    	
    	 super.onStop();
    	
    	 ((DemoGLSurfaceView)mGLView).mRenderer.saveState();
         
    	 m_sensorManager.unregisterListener(m_sensorListener);
				}    
    
    /**
     * Lets the Facebook helper add its state to the bundle that onCreate later passes back to its
     * create call.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	
    	
		super.onSaveInstanceState(outState);

		m_FacebookManager.saveInstanceState(outState);
    }
  
    private SensorEventListener m_sensorListener;
	private SensorManager m_sensorManager;

	
	
    /**
     * Saves and exits the renderer, then stops and releases all sounds; the pool is static, so
     * this removes it for any later instance until soundLoad runs again.
     */
    @Override protected void onDestroy() {
    	
    	super.onDestroy();

    	((DemoGLSurfaceView)mGLView).mRenderer.saveState();
    	((DemoGLSurfaceView)mGLView).mRenderer.exit();

    	soundStopAll();
    	soundUnload();
  
    	m_sensorManager.unregisterListener(m_sensorListener);
    	
    	if (m_wl != null)
    	{
    		if (m_wl.isHeld())
    		{
    			m_wl.release();
    		}
    	}
        
    	m_FacebookManager.destroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }
    
    /**
     * Releases the wake lock, pauses the GL thread, marks the renderer interrupted, saves state
     * and pauses the engine, sounds, Facebook and Supersonic helpers.
     */
    @Override 
    protected void onPause() {
    	
    	if (m_wl != null)
    	{
    		if (m_wl.isHeld())
    		{
    			m_wl.release();
    		}
    	}
    	
        super.onPause();

        mGLView.onPause();

        ((DemoGLSurfaceView)mGLView).mRenderer.m_interupted = true;
        ((DemoGLSurfaceView)mGLView).mRenderer.saveState();
        
 		nativeSetPause();
 		
 		soundPauseAll();
 		
 		m_FacebookManager.pause();
 
        SupersonicManager.onPause(this);
}
    
    
    /**
     * Acquires the wake lock again, resumes the GL thread and sensor, and tells the renderer to
     * resume.
     */
    @Override
	protected void onResume() {
        if(m_wl != null)
        	m_wl.acquire();

		super.onResume();
		
        // Only need this for the SURFACE view
                mGLView.onResume();

        m_sensorManager.registerListener(m_sensorListener,
        			         m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        			         SensorManager.SENSOR_DELAY_FASTEST);
        
        // The interrupted flag is cleared only once the GL surface exists, so a renderer without a
        // surface stays interrupted.
        if (DemoRenderer.m_surfaceCreated)
        {
        	((DemoGLSurfaceView)mGLView).mRenderer.m_interupted = false;
        }  
        
        ((DemoGLSurfaceView)mGLView).mRenderer.nativeResume();

        m_FacebookManager.resume();

		// HOCKEY APP CHECK FOR CRASHES!
		hockeyAppCheckForCrashes();
		
        // =====  SUPERSONIC =====
        
        SupersonicManager.onResume(this);
    }

	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	// Called before super.onCreate, ahead of every other setup step.
    	u5104.三(this);

		// Configure the volume keys so that they adjust the phone's music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	super.onCreate(savedInstanceState);
		
		mContext = this;
		
    	adLayout = new FrameLayout(this); 
    	
    	// Must run before the engine needs its data, since it passes where the packed asset sits
    	// inside the APK.
    	initFileSystem("packres.png");

    	
       	this.initDeviceID();

    	// Tells the engine whether a hardware QWERTY keyboard is present.
    	final int keyboard = getResources().getConfiguration().keyboard;
    	if (keyboard == Configuration.KEYBOARD_QWERTY)
    	{
    		nativeProjectCfg(PRJ_CFG_KEYBOARD, 1);
    	}
    	else
    	{
    		nativeProjectCfg(PRJ_CFG_KEYBOARD, 0);
    	}
    	
    	// Tells the engine whether the device navigates by trackball.
    	final int navigation = getResources().getConfiguration().navigation;
    	if(navigation == Configuration.NAVIGATION_TRACKBALL)
    	{
    		nativeProjectCfg(PRJ_CFG_TRACKBALL, 1);
    	}
    	else
    	{
    		nativeProjectCfg(PRJ_CFG_TRACKBALL, 0);
    	}
    	
    	//======= APPS FLYER =======
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.sendTracking(getApplicationContext());

    setContentView(R.layout.main);
    // The view comes from the main layout and gets a fixed ID next.
    mGLView = (GLSurfaceView) findViewById(R.id.glsurface);
	mGLView.setId(0xff6666ff); //need to pick a big style number but no to conflict that I know of
	// Runs after mContext is set, since it reads display metrics through it.
	ReadCPUinfo();
	
	Display display = getWindowManager().getDefaultDisplay();
	int width = display.getWidth();
	int height = display.getHeight();
	
	
	
	boolean isLarge = true;
	// Only screens at least 480 wide and taller than 320 count as large, e.g. 800x480 is large and
	// 480x320 is not.
	if((width < 480) || (height <= 320)){
		isLarge = false;
	}
	
	nativeScreenSizeInit(isLarge);
	
	// Fills the memory info structure, though only the memory class is printed.
	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
	activityManager.getMemoryInfo(mi);

	
	System.out.println("Android memory class = " + activityManager.getMemoryClass());
	
	
	 ((DemoGLSurfaceView) mGLView).setActivity(this);

	// Must be set before onStart, which registers the sensor listener on it.
	m_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	m_audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
	
	// Sends each accelerometer reading's x, y and z values to the GL view.
	m_sensorListener = new SensorEventListener()
	{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
		
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			if(mGLView != null)
				((DemoGLSurfaceView) mGLView).setOrientation(event.values[0], event.values[1], event.values[2]);
		}
	};
	
	mGLView.setVisibility(View.VISIBLE);
	
	m_handler = new Handler();
	
	m_FacebookManager = FacebookManager.getInstance();		
	m_FacebookManager.create(this, savedInstanceState);
	
	m_DCHttpManager = new DCHttpManager();
	
	m_DCPlatform = new DCPlatform(this);
	
    // Connects automatically only when AUTO_FLAG is false, setting it true first; onConnected
    // removes it again. So if a connect does not succeed, the flag stays true and later launches
    // skip the automatic attempt.
    if (mGoogleClient == null) {
        mGoogleClient = new GoogleApiClient.Builder(this)
            .addApi(Games.API).addScope(Games.SCOPE_GAMES)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).build();
        
        SharedPreferences settings = getSharedPreferences("GPS_SIGN_IN", Context.MODE_PRIVATE);
        boolean autoSignIn = settings.getBoolean("AUTO_FLAG", false);
        if (!mGoogleClient.isConnected() && !mGoogleClient.isConnecting() && !autoSignIn) {
	    	SharedPreferences.Editor editor = settings.edit();
	        editor.putBoolean("AUTO_FLAG", true);
	        editor.apply();
        	mGoogleClient.connect();
        }
      }
    
    // HOCKEY APP
    Constants.loadFromContext(this);  
    
    // Constants.loadFromContext must run first because it fills in FILES_PATH, which is given to
    // the native crash handler as its dump folder.
    setUpBreakpad(Constants.FILES_PATH);
    
	// Passes native crash dumps found from earlier runs to the crash manager using the same app
	// ID.
	NativeCrashManager.handleDumpFiles(this, sHockeyAppID);
    
	//AMAZON
	AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
	
	// Created here so that onStart, which runs after onCreate, can call loadAd on it.
	interstitialAd = new InterstitialAd(this);
	
	interstitialAd.loadAd();
	
	SupersonicManager.onCreate(this);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {

        // The two games screens and sign-in are handled here, and every other code goes to the
        // store and Facebook handlers.
        switch(requestCode)
        {
        	case SHOW_ACHIEVEMENT:
        	
        		// A reconnect-required result disconnects the client and sets AUTO_FLAG, so later
        		// launches do not connect automatically.
        		if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
        			mGoogleClient.disconnect();
        			SharedPreferences settings = getSharedPreferences("GPS_SIGN_IN", Context.MODE_PRIVATE);
        	    	SharedPreferences.Editor editor = settings.edit();
        	        editor.putBoolean("AUTO_FLAG", true);
        	        editor.apply();
        		}
        		
        		break;
        		
        	case SHOW_LEADERBOARD:
        		
        		if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
        			mGoogleClient.disconnect();
        			SharedPreferences settings = getSharedPreferences("GPS_SIGN_IN", Context.MODE_PRIVATE);
        	    	SharedPreferences.Editor editor = settings.edit();
        	        editor.putBoolean("AUTO_FLAG", true);
        	        editor.apply();
        		}
        		
        		break;
        		
        	case RC_SIGN_IN:
        		mIntentInProgress = false;        		
        		try {
			        mIntentInProgress = false;
			        // Retries the connection only when the user did not cancel and sign-in did not
			        // fail, and only if no connection is already up or in progress.
			        if (!mGoogleClient.isConnected() && !mGoogleClient.isConnecting() && resultCode != RESULT_CANCELED && resultCode != GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
			            mGoogleClient.connect();
			        }
        		} catch (Exception e) {}
        		
        		break;

            default:
            	
            	// Both handlers share one try block, so an exception in the store handler also
            	// skips the Facebook handler.
            	try {
	            	m_store.onActivityResult(requestCode, resultCode, data);
	            	
	            	m_FacebookManager.activityResult(requestCode, resultCode, data);
            	} catch (Exception e) {}
            	
            	break;
        }
    }    
	public void onAdClicked(String adSpaceName) {
		
	}

	/**
	 * Only place that changes m_flurryAdShowing.
	 */
	public void onAdClosed(String adSpaceName) {
		m_flurryAdShowing = false;
		
	}
	
	public boolean showingFlurry()
	{
		return m_flurryAdShowing;
	}

	public void onAdOpened(String adSpaceName) {
	}
	
	public void onApplicationExit(String adSpaceName) {
	}

	public void onRenderFailed(String adSpaceName) {
			// Invoked when the Interstitial is not available
	}

	public void onRendered(String adSpaceName) {
			// Invoked when Interstitial is available
	}

	public void onVideoCompleted(String space){
	}
	
	/**
	 * The switch picks an ad space name for type 0 or 1 into a local variable, and the method
	 * returns false for every type.
	 */
	public boolean showFlurryInterstitial(int type){
		switch ( type ) {
			case 0:
			{
				String space = adSpace;
				break;
			}
			case 1:
			{
				String space = adSpaceInterstitial;
				break;
			}
			default:
				break;
		}
		
		return false;
	}
	
	public void spaceDidFailToReceiveAd(String adSpaceName) {
		System.out.println("--FLURRY-- " +adSpaceName);
	}

	public void spaceDidReceiveAd(String adSpaceName) {
		
	}
	
   /**
    * Counts focus as lost only on a change from focused to unfocused, which marks the renderer
    * interrupted and pauses the engine. Any other call clears the flag; e.g. gaining focus, or a
    * second unfocused call in a row, sets m_interupted back to false.
    */
   @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    	if(((m_hasFocus == 1) && (hasFocus == false)) )
    	{
			m_lostFocus = true;
    	}
    	else
    	{
    		m_lostFocus = false;
    	}
		if(hasFocus == true)
			m_hasFocus = 1;
		else
			m_hasFocus = 0;
    	
    	
    	if (m_lostFocus == true)
    	{
			m_lostFocus = false;
			
			((DemoGLSurfaceView)mGLView).mRenderer.m_interupted = true;
	        
	 		nativeSetPause();
	 		
    	}
    	else if (m_lostFocus == false)
    	{
	        ((DemoGLSurfaceView)mGLView).mRenderer.m_interupted = false;
    	}
	}
   
   public void SetupFlurryRewards(String space)
   {
 
   }

/// Chartboost stuff 
   
 public void CacheChartboostRewardedVideo()
  {
  }

 /**
  * Always returns false.
  */
 public boolean ShowChartboostRewardedVideo()
  {
	 return false;
  }
 
 /**
  * Hands the URL to whatever app handles ACTION_VIEW; a bad URL or a missing handler is swallowed.
  */
 public void startWebView(String url) 
 {
	 try
	 {
		 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		 startActivity(intent);
	 }
	 catch(Exception ex)
	 {
		 
	 }
 }

public void showChartboostInterstitial()
{
}


	/**
	 * Vibrates for timer milliseconds; any error from the vibrator is ignored.
	 */
	public void vibrate( final int timer ) {
		// Get instance of Vibrator from current Context 
		Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE); 
	    if (vibrator != null) { 
			try {
		    //		Vibrate for the given number of milliseconds 
		    		vibrator.vibrate(timer); 
		    } catch ( Throwable e ) {

		    }
	    } 
	    
	}

    /**
     * Removing AUTO_FLAG after a successful connection lets the next launch connect automatically
     * again.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
    	System.out.println("connection ok");
    	SharedPreferences settings = getSharedPreferences("GPS_SIGN_IN", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
        editor.remove("AUTO_FLAG");
        editor.apply();
    	
    }

	/**
	 * When the failure can be resolved and no resolution is already open, launches the resolution
	 * screen under RC_SIGN_IN; otherwise it only logs the result.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult cr) {
		if (!mIntentInProgress && cr.hasResolution()) {
			if (!mGoogleClient.isConnected() && !mGoogleClient.isConnecting()) {
		        try {
		            mIntentInProgress = true;
		            startIntentSenderForResult(cr.getResolution().getIntentSender(),
		                    RC_SIGN_IN, null, 0, 0, 0);
		        } catch (IntentSender.SendIntentException e) {
		            // The intent was canceled before it was sent.
		            mIntentInProgress = false;
		        }
			}
	    } else {
	    	System.out.println("connection failed");
	    	System.out.println(cr.toString());
		}
		
	}
	
	/**
	 * Shows the current interstitial and at once starts loading the next one, returning whether
	 * the show call succeeded.
	 */
	public boolean showAmazonInterstitial(){
		boolean ret = interstitialAd.showAd();
		interstitialAd.loadAd();
		
		return ret;
	}

	
    /**
     * Only logs.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    	System.out.println("connection suspended");
    }


}
