/*
 * Acts as the GL render callback that drives the native game loop, and as the Java side of a
 * native bridge for storage, sound, sharing, games services and HTTP. Each frame, onDrawFrame
 * throttles itself and times out stale HTTP slots. It then flushes a deferred save and pumps the
 * store, social and HTTP managers. Next it hands queued HTTP outcomes to native code through
 * passNativeNetworkCallbacks and runs one native step. HTTP requests each occupy one of eight
 * slots: javaHTTPConnection fills a slot, the didCancel, didComplete and didError callbacks record
 * an outcome, and the next frame delivers it and frees the slot. The location of a downloaded
 * resource pack is kept in a one-byte flag file, written by closeHTTPConnection and read by
 * doesExternalStoragePrivateFileExist, which picks the storage that the other pack methods use.
 */
package com.quanenia.champman16;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Process;
import android.view.HapticFeedbackConstants;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.games.Games;
import com.quanenia.core.DDStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer, DDHttpResponse {
    /**
     * Return codes of nativeProjectRun; only RETURN_EXITAPP is acted on, by killing the process.
     */
    private static final int             RETURN_DONOTHING  = 0;
    private static final int             RETURN_EXITAPP    = 1;
    private static final int             RETURN_RESTARTAPP = 2;

    /**
     * Results of doesExternalStoragePrivateFileExist, combining whether the pack file was found
     * with whether external storage is treated as usable.
     */
    private static final int             NOPACKRES_NO_SDCARD		    = 0;
    private static final int             NOPACKRES_SDCARD_EXISTS   = 1;
    private static final int             PACKRES_EXISTS_NO_SDCARD  = 2;
    private static final int             PACKRES_EXISTS_SDCARD_EXISTS = 3;
    /**
     * Name of the private file whose first byte records the last pack download: 0 or missing means
     * none, 1 means internal, any other value means external.
     */
    private static final String DOWNLOADSUCCESS_PATH = "DownloadSuccess";
    /**
     * These paths are relative: the external ones are resolved against the external storage
     * directory and the internal ones against the data directory.
     */
    private static final String PACKRES_PATH = "/Android/data/com.distinctivegame.baseball/files/packres.bin";
    private static final String PACKRES_DIRECTORYPATH = "/Android/data/com.distinctivegame.baseball/files";
    private static final String INTERNAL_PACKRES_PATH = "/data/com.distinctivegame.baseball/files/packres.bin";
    private static final String INTERNAL_PACKRES_DIRECTORYPATH = "/data/com.distinctivegame.baseball/files";
    /**
     * onDrawFrame does nothing until this is set by onSurfaceCreated.
     */
    public static        boolean         m_surfaceCreated = false;
    /**
     * One shared byte buffer, reused for every write of the download flag file.
     */
    private static byte[] m_successbyte = {(byte)1};
    /**
     * Selects which of the two pack locations every pack method uses; set by
     * doesExternalStoragePrivateFileExist.
     */
    private static       boolean m_packresUsingInternalStorage = false;
    /**
     * When true, the next pack check deletes both pack copies and reports no pack.
     */
    private boolean firstrun = false;

    private static int    m_collectionState;


    private static long[] m_collectedScore = new long[3];
    /**
     * Stream for the pack download, opened by openDownloadOutputFile, written per packet, and
     * closed by cancelDownload or closeHTTPConnection.
     */
    FileOutputStream m_downloadOutputFile;
    private static final int MAX_CONNECTIONS = 8;
    /**
     * Pending save queued by javaWriteRMSLater; only one is held, so a second call before the next
     * frame replaces the first.
     */
    private static String m_delayedFilename=null;
    private static byte[] m_delayedData=null;
    private static int m_delayedLength=0;
    public GameActivity m_main;
    public boolean  m_interupted = false;
    public boolean  m_exited    = false;

    public int      m_screenx = 480;
    public int      m_screeny = 320;
    public int      m_screenoffx = 0;
    public int      m_screenoffy = 0;
    private long    m_prevFrameTime = -1;
    public int      m_frameCount = 0;
    /**
     * Slot of the most recently started connection; cancelDownload and closeHTTPConnection act on
     * this slot only.
     */
    private int     m_currentConnectionNum = 0;
    private boolean m_greeLoggedIn = false;

    /**
     * Parallel arrays indexed by slot: a slot is free when its connection is null, and its id is
     * -1 when no request owns it.
     */
    private DDHttpConnection m_connections[] = new DDHttpConnection[MAX_CONNECTIONS];
    private int                     m_connectionIds[] = new int[MAX_CONNECTIONS];
    private ConnectionResponseBuffer[] m_responses = new ConnectionResponseBuffer[MAX_CONNECTIONS];





    static final int NUM_LEADERBOARDS = 3;

    static String m_leaderboardID[] = new String[NUM_LEADERBOARDS];
    public static boolean m_userSubmit = false;
    public static boolean m_scoreReplace = false;
    /**
     * Minimum milliseconds between frame starts; onDrawFrame resets it to 1 on each frame.
     */
    public static long framewait = 1;
    private static int      m_collected;

    public DemoRenderer() {
        // Marks every slot as unowned before any request is made.
        for (int i=0; i<MAX_CONNECTIONS; i++) {
            m_connectionIds[i] = -1;
        }
        
   
        m_leaderboardID[0] = "868416";
        m_leaderboardID[1] = "868436";
        m_leaderboardID[2] = "674476";

    }

    /**
     * Reads the whole private file lastuser as UTF-8; any failure, including a missing file,
     * yields null.
     */
    public static String readLastUser(GameActivity activity) {
        String user = null;
        try
        {
            FileInputStream fis = activity.openFileInput("lastuser");

            long fcSize = fis.getChannel().size();

            // The buffer is sized from the channel size so the file is read in a single call.
            byte b[] = new byte[(int) fcSize];
            fis.read(b, 0, (int) fcSize);

            fis.close();

            user = new String(b, "utf-8");
        }
        catch(Exception e)
        {
        }
        return user;
    }

    /**
     * Overwrites lastuser with the UTF-8 bytes of s; errors are swallowed, so callers cannot tell
     * whether it was saved.
     */
    public static void writeLastUser(GameActivity activity, String s) {
        try
        {
            FileOutputStream fos = activity.openFileOutput("lastuser", Activity.MODE_PRIVATE);
            fos.write(s.getBytes("utf-8"));
            fos.close();
        }
        catch(Exception e)
        {
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Native init receives the JVM maximum and current heap sizes, cast to int.
        nativeProjectInit((int)Runtime.getRuntime().maxMemory(), (int)Runtime.getRuntime().totalMemory());
        // After an interruption, the view's touch state is reset before frames resume.
        if ( m_interupted ) {
            ((DemoGLSurfaceView)m_main.mGLView).initTouchVars();
            m_interupted = false;
        }
        // Set last, so onDrawFrame only runs native code once native init has returned.
        m_surfaceCreated = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // touch input is mapped onto a fixed 960x640 virtual screen
        ((DemoGLSurfaceView)m_main.mGLView).m_tScreenW = 960;
        ((DemoGLSurfaceView)m_main.mGLView).m_tScreenH = 640;

        // The offsets are always zero, so the native side gets the full surface with no border.
        m_screenx = w; m_screeny = h;
        m_screenoffx = 0; m_screenoffy = 0;


        nativeSetScreenSize(m_screenx, m_screeny, m_screenoffx, m_screenoffy);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if ( m_surfaceCreated && !m_exited ) {

            framewait = 1;
            // Skipped on the first frame, when no start time exists. Otherwise it sleeps 1 ms,
            // then keeps sleeping until framewait ms have passed since the previous frame start;
            // for example, with a previous start at t=100, the frame waits until at least t=101.
            if (m_prevFrameTime != -1) {
                try {
                    Thread.sleep(1);
                }
                catch (Exception e) {
                }
                while( (System.currentTimeMillis() - m_prevFrameTime) < framewait) {
                    try {
                        Thread.sleep(framewait - (System.currentTimeMillis() - m_prevFrameTime));
                    }
                    catch (Exception e) {
                    }
                }
            }
            // Timeouts are checked before callbacks are delivered, so a timed-out request reaches
            // native code in this same frame.
            connectionTimeout();

            // The start time is taken after the throttle, so framewait is measured from the start
            // of one frame's work to the next.
            m_prevFrameTime = System.currentTimeMillis();

            // The deferred save is done here on the GL thread, then cleared so that it is written
            // only once.
            if(m_delayedFilename!=null) {
                javaWriteRMS(m_delayedFilename, m_delayedData, m_delayedLength);
                m_delayedFilename = null;
                m_delayedData=null;
                m_delayedLength=0;
            }

            DDStore.update();
            FacebookManager.getInstance().update();
            m_main.m_DCHttpManager.pump();

            // Delivers the HTTP outcomes recorded since the last frame, before the native step
            // that may react to them.
            passNativeNetworkCallbacks();

            // Any return value other than RETURN_EXITAPP is ignored.
            int retValue = nativeProjectRun(m_main.m_hasFocus);
            if (retValue == RETURN_EXITAPP) {
                // Exit is immediate: the process is killed without finishing the frame.
                Process.killProcess(Process.myPid());
            }
            m_frameCount++;
        }


    }

    public native void nativeResume();

    public native void nativeChartboostReward(int reward);

    public void saveState() {
        // Native state is not saved once exit has been called.
        if (!m_exited) {
            nativeSaveState();
        }
    }

    public void exit() {
        // Set before nativeExit, so that frames and completion or error callbacks stop acting at
        // once.
        m_exited = true;
        nativeExit();
    }

    // reports connections that have been running for more than five seconds as failed
    private void connectionTimeout() {
        for (int i=0; i<MAX_CONNECTIONS; i++) {
            if ( m_connections[i] != null ){
                // The difference is negative once the connection is running; for example, a start
                // at 1000 and a current time of 7000 give -6000, which passes the check.
                long diff = m_connections[i].m_startTime - System.currentTimeMillis();
                if ( diff < -5000 ) {
                    // didError only marks the slot; the failure reaches native code from
                    // passNativeNetworkCallbacks.
                    didError(m_connections[i].getClassId(), m_connections[i].getId());
                }
            }
        }
    }

    /**
     * Runs on the GL thread once per frame. Each slot with a recorded outcome is reported and then
     * has its three entries cleared, which frees the slot. Slots still at RESPONSE_NONE are left
     * untouched.
     */
    public void passNativeNetworkCallbacks() {
        for (int i=0; i<MAX_CONNECTIONS; i++) {
            if ( m_responses[i] != null ) {
                switch(m_responses[i].type) {
                // Cancels are not reported to native code; the slot is only freed.
                case RESPONSE_CANCEL:
                    m_connectionIds[i] = -1;
                    m_responses[i] = null;
                    m_connections[i] = null;
                    break;
                case RESPONSE_ERROR:
                    nativeHttpConnectionFailure(m_responses[i].classid, m_responses[i].id);
                    m_responses[i] = null;
                    m_connectionIds[i] = -1;
                    m_connections[i] = null;
                    break;
                case RESPONSE_SUCCESS:
                    nativeHttpConnectionSuccess(m_responses[i].classid, m_responses[i].id, m_responses[i].data, m_responses[i].length);
                    m_responses[i] = null;
                    m_connectionIds[i] = -1;
                    m_connections[i] = null;
                    break;
                default:
                    break;
                }

            }
        }
    }

    @Override
    public void didCancel(int classid, int id) {
        // Slots are matched by request id only, so every slot holding that id is marked; the
        // outcome waits for the next frame.
        for (int i=0; i<MAX_CONNECTIONS; i++) {
            if ( m_connectionIds[i] == id && m_responses != null && m_responses[i] != null ) {
                m_responses[i].classid = classid;
                m_responses[i].id = id;
                m_responses[i].type = RESPONSE_TYPE.RESPONSE_CANCEL;
            }
        }
    }

    @Override
    public void didComplete(int classid, int id, byte[] data, int length) {
        // After exit, completions are dropped, so no result is queued for the native side.
        if ( !m_exited ) {
            for (int i=0; i<MAX_CONNECTIONS; i++) {
                if ( m_connectionIds[i] == id && m_responses != null && m_responses[i] != null ) {
                    m_responses[i].classid = classid;
                    m_responses[i].id = id;
                    // The array is stored as given and passed to native code on the next frame.
                    m_responses[i].data = data;
                    m_responses[i].length = length;
                    m_responses[i].type = RESPONSE_TYPE.RESPONSE_SUCCESS;
                }
            }
        }
    }

    @Override
    public void didError(int classid, int id) {
        if ( !m_exited ) {
            for (int i=0; i<MAX_CONNECTIONS; i++) {
                if ( m_connectionIds[i] == id && m_responses != null && m_responses[i] != null ) {
                    m_responses[i].classid = classid;
                    m_responses[i].id = id;
                    m_responses[i].type = RESPONSE_TYPE.RESPONSE_ERROR;
                }
            }
        }
    }

    private native void nativeExit();


    private native void nativeSetScreenSize(int sw, int sh, int ofx, int ofy);


    private native void nativeHttpConnectionFailure(int classid, int id);


    private native void nativeHttpConnectionSuccess(int classid, int id, byte[] data, int length);



    private native void nativePause();


    private native int nativeProjectRun(int mHasFocus);

    private native void nativeProjectInit(int freemem, int totalmem);





    private native void nativeSaveState();


    /**
     * Writes l bytes of d, starting at ofs, to the private file s, replacing its contents. Returns
     * false on any failure; an out-of-memory error is turned into an IOException so that the outer
     * handler reports it.
     */
    public boolean javaWriteRMS(String s, byte[] d, int l, int ofs) {
        boolean success = false;
        try
        {
            try (FileOutputStream fos = m_main.openFileOutput(s, Activity.MODE_PRIVATE)) {

                fos.write(d, ofs, l);
                fos.close();
             success = true;
                System.out.println("Write RMS file=" + s);
            }
            catch(OutOfMemoryError ome) {
                throw new IOException("out of memory");

            }
        }
        catch(Exception e)
        {

            System.out.println("saveRMSFile: " + e);	// default fail
        }

        return success;
    }


    /**
     * Same as the four-argument form with an offset of 0, except that an OutOfMemoryError is not
     * caught here.
     */
    public boolean javaWriteRMS(String s, byte[] d, int l) {
        boolean success = false;


        try (FileOutputStream fos = m_main.openFileOutput(s, Activity.MODE_PRIVATE))
        {

            fos.write(d, 0, l);
            fos.close();
            success = true;
            System.out.println("Write RMS file=" + s);
        }
        catch(Exception e)
        {

            System.out.println("saveRMSFile: " + e);	// default fail
        }

        return success;
    }

    /**
     * Returns the whole private file s, or null when it is missing or cannot be read; running out
     * of memory while allocating the buffer also yields null.
     */
    public byte[] javaReadRMS(String s) {
        byte b[] = null;

        System.out.println("jave read rms file " + s);
        try
        {

            FileInputStream fis =  m_main.openFileInput(s);

            FileChannel fc = fis.getChannel();
            long fcSize = fc.size();

            b = new byte[(int) fcSize];
            fis.read(b, 0, (int) fcSize);

            fis.close();
        }

        catch(OutOfMemoryError e)
        {
            System.out.println("out of memory");
        }
        catch(Error e)
        {
            System.out.println("loadRMSFile: " + e);
        }
        catch(Exception e)
        {
            System.out.println("loadRMSFile: " + e);
        }

        return b;

    }

    /**
     * Queues a write for the next frame instead of writing now. The array is held by reference, so
     * what gets written is its contents at that time. Always returns true.
     */
    public boolean javaWriteRMSLater(String s, byte[] d, int l) {

        m_delayedFilename=s;
        m_delayedData=d;
        m_delayedLength=l;

        return true;
    }

    public String javaGetCountryCode() {
        return (m_main.getResources().getConfiguration().locale.getCountry());
    }
    public String javaGetLanguage() {
        // Takes the first two letters of the language code, in lower case.
        return (m_main.getResources().getConfiguration().locale.getLanguage().substring(0,2).toLowerCase());
    }

    public String javaGetAppVersion() {
        return m_main.getVersion();
    }

    public String javaGetOSVersion() {
        return m_main.getOSVersion();
    }
    
    public String javaGetPackage() {
        return m_main.getPackage();
    }
    
    public void javaOpenDashBoard() {
    }

    /**
     * When signed in, this opens leaderboard i. Otherwise it starts a sign-in if none is in
     * progress, and the leaderboard is not opened by this call.
     */
    public void javaOpenLeaderboard(String i) {
        if ( m_main.mGoogleClient.isConnected() ) {
            
            m_main.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
                    m_main.mGoogleClient, i), GameActivity.SHOW_LEADERBOARD);
        }
        else if ( !m_main.mGoogleClient.isConnecting() ){
            m_main.mGoogleClient.connect();
        }
    }

    public void javaPerformHapticFeedback() {
        m_main.mGLView.performHapticFeedback( HapticFeedbackConstants.VIRTUAL_KEY);
    }

    public void javaGreeInit() {
    }

    public boolean javaLoggedIn() {
        return false;
    }

    public void javaSubmitScore(String i, int a) {
       
        if ( m_main.mGoogleClient.isConnected() ) {
            // Scores are dropped when the games client is not connected; no sign-in is attempted
            // here.
            Games.Leaderboards.submitScore(m_main.mGoogleClient, i, a);
        }
    }

    public void getLeaderboardScore(int i) {
    }

    public void javaSubmitAchievement(String i) { 
        if ( m_main.mGoogleClient.isConnected() ) {
            Games.Achievements.unlock(m_main.mGoogleClient, i);
        }
    }

    /**
     * Ignores i and opens the full achievements list; always returns false.
     */
    public boolean javaGetAchievement(String i) {
         if ( m_main.mGoogleClient.isConnected() ) {
             m_main.startActivityForResult(Games.Achievements.getAchievementsIntent(
                     m_main.mGoogleClient), GameActivity.SHOW_ACHIEVEMENT);
        }
        else if ( !m_main.mGoogleClient.isConnecting() ){
            m_main.mGoogleClient.connect();
        }
        return false;
    }

    public void getUpdatePoints(String points, int score) {
    }

    public void getUpdatePointsFailed(String points) {
    }

    public void initStore() {

        System.out.println("initStore begin");
    	 // The store is bound to the activity and its handler; onDrawFrame pumps it each frame
    	 // through DDStore.update.
    	 m_main.m_store = DDStore.setup(this.m_main, this.m_main.m_handler);
    	 System.out.println("initStore end");
    }

    public void ddStoreBuy(final int cookie) {
        DDStore.m_instance.buy(cookie);
    }

    public int javaGetScoresPoll( int[] ss ) {
        return 0;
    }

    public boolean javaOFUserChanged() {
        // Reads and clears the flag, so each user change is reported only once.
        boolean result = m_userSubmit;

        m_userSubmit = false;
        return result;
    }

    public boolean javaOFGetNewScores() {
        boolean result = false;

        if ( result ) {

            if ( m_collectionState != 2 ) {
                m_collectionState = 1;
            }
        }
        return result;
    }

    public boolean javaOFGetReplaceType() {
        return m_scoreReplace;
    }

    public void javaTapjoyShowOffers() {
    }
    
    /**
     * Reports a purchase to AppsFlyer, with the SKU as the content id and cost as the revenue.
     */
    public void javaHasoffersEvent(String skuId, float cost) {
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_revenue", cost);
        eventValues.put("af_content_type", "category_a");
        eventValues.put("af_content_id", skuId);
        eventValues.put("af_currency", "USD");
        AppsFlyerLib.trackEvent(m_main, "af_purchase", eventValues);
    
    }
    
    public void javaFlurryEvent(String s, String[] args) {
        HashMap<String, String> params = new HashMap<String, String>();

        // args holds key/value pairs, with each key at an even index and its value after it; with
        // an odd length, the last key is ignored.
        for(int i=0;i<args.length/2;i++)
        {
            params.put(args[i*2], args[i*2+1]);
        }
    }

    public void javaShare(String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // The subject is fixed, title is used only as the chooser caption, and the store page link
        // is appended to text.
        intent.putExtra(Intent.EXTRA_SUBJECT, "ChampMan16");
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n\nhttps://play.google.com/store/apps/details?id=com.quanenia.champman16");
        m_main.startActivity(Intent.createChooser(intent, title));
    }

    public void javaWebView(String url) {
        m_main.startWebView(url);
    }

    public void javaVibrate(int ms) {
        m_main.vibrate(ms);
    }

    public void javaLoadSound() {
        m_main.soundLoad();
    }

    public void javaPlaySound(int sound, int param1, int param2, int param3) {
        m_main.soundPlay(sound, param1, param2, param3);
    }

    public void javaSoundStop(int sound) {
        m_main.soundStop(sound);
    }

    public void javaSoundStopAll() {
        m_main.soundStopAll();
    }

    public void javaSoundVol(int sound, int volume) {
        m_main.soundVol(sound, volume);
    }

    public void javaPauseAudio() {
        m_main.soundPauseAll();
    }

    public void javaResumeAudio() {
        GameActivity.soundResumeAll();
    }

    public void javaCacheChartboostRewardedVideo()
    {
    	m_main.CacheChartboostRewardedVideo();
    }

    public void javaShowChartboostInterstitial()
    {
        m_main.showChartboostInterstitial();
    }

    public boolean javaShowAmazonInterstitial()
    {
        return m_main.showAmazonInterstitial();
    }
    
    public boolean javaShowChartboostRewardedVideo()
    {
    	return m_main.ShowChartboostRewardedVideo();
    }
    
    public void javaSetupFlurryRewards(String uns)
    {
    	m_main.SetupFlurryRewards( uns);
    }

    public boolean javaShowFlurryInterstitial(int i) {
        return m_main.showFlurryInterstitial(i);
    }

    public boolean javaShowingFlurry()
    {
    	return m_main.showingFlurry();
    }

    public boolean javeHaveNetworkConnection() {
        return m_main.haveNetworkConnection();
    }

    public boolean javaNetworkConnected() {
        return false;
    }

    private void showResult(final String type, final String msg) {
        // Toasts must be shown on the UI thread, while these helpers may be called from the GL
        // thread.
        m_main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(m_main, type + " " + msg, Toast.LENGTH_SHORT).show();
            }
        });
        
    }

    private void success(String s) {
        showResult(s, "success");
    }


    private void error(String s) {
        showResult(s, "error");
    }

    private void cancel(String s) {
        showResult(s, "cancel");
    }
    
    private void userupdate(String s) {
        showResult(s, " userupdate");
    }

    /**
     * Claims the first free slot, starts its timeout clock and prepares an empty response buffer.
     * When all eight slots are busy, it calls didError and returns false.
     */
    public boolean javaHTTPConnection(final int classId, final int id, final String url, final String params, final byte[] data) {

        int connectionNum = -1;
        for (int i=0; i<MAX_CONNECTIONS; i++) {
            if ( m_connections[i] == null ) {
                m_connections[i] = new DDHttpConnection(this, classId, id, url, params, data, false);
                m_connections[i].m_startTime = System.currentTimeMillis();
                connectionNum = i;
                m_connectionIds[i] = id;
                // Remembered so that the download cancel and close methods act on this request.
                m_currentConnectionNum = i;
                m_responses[i] = new ConnectionResponseBuffer();
                // RESPONSE_NONE keeps the slot busy in passNativeNetworkCallbacks until a callback
                // records an outcome.
                m_responses[i].type = RESPONSE_TYPE.RESPONSE_NONE;
                break;
            }
        }
        if ( connectionNum==-1 ) {
            didError(classId, id);
            return false;
        }
        return true;

    }


    // returns one of the NOPACKRES_/PACKRES_ codes, or -1 when the sdcard is not available
    public int doesExternalStoragePrivateFileExist() {
    	// On a first run, both pack copies are deleted and no pack is reported.
    	if ( firstrun ) {
            File fp = new File(Environment.getExternalStorageDirectory(), PACKRES_PATH);
            fp.delete();
            File fi = new File(Environment.getDataDirectory(), INTERNAL_PACKRES_PATH);
            fi.delete();
            firstrun = false;
            return NOPACKRES_NO_SDCARD;	
    	}
    	else {
	        final String storageState = Environment.getExternalStorageState();
	        
	        byte [] stateReadData = javaReadRMS(DOWNLOADSUCCESS_PATH);
	        
	        // Without a recorded download, the result rests only on whether external storage is
	        // removed.
	        if ( stateReadData == null || stateReadData[0] == 0x00 ) { // either no flag or fail
		        if (Environment.MEDIA_REMOVED.equals(storageState)) {
		        	m_packresUsingInternalStorage = true;
		        	return NOPACKRES_NO_SDCARD;
		        }
		        else {
		        	m_packresUsingInternalStorage = false;
		        	return NOPACKRES_SDCARD_EXISTS; 
		        }
	        }
	        else if ( stateReadData[0] == 0x01 ) { // downloaded to internal
	        	m_packresUsingInternalStorage = true;
	        }
	        else { // downloaded to external
	        	if (Environment.MEDIA_REMOVED.equals(storageState)) {
	        		m_packresUsingInternalStorage = true;
	        	}
	        	else {
	        		m_packresUsingInternalStorage = false;
	        	}
	        }
	
	        if ( m_packresUsingInternalStorage ) {
	        	File fp = new File(Environment.getDataDirectory(), INTERNAL_PACKRES_PATH);
	        	if (fp.exists()) {
	        		return PACKRES_EXISTS_NO_SDCARD;
	        	}
	        	else if ( Environment.MEDIA_REMOVED.equals(storageState)) {
	        		return NOPACKRES_NO_SDCARD;
	        	}
	        	else {
	        		// A recorded internal pack that is gone falls back to external storage when it
	        		// is present, and the flag is rewritten to 0 so the next check starts fresh.
	        		m_packresUsingInternalStorage = false;
	        		m_successbyte[0] = (byte)0x00;
	        		javaWriteRMS(DOWNLOADSUCCESS_PATH, m_successbyte, 1);
	        		return NOPACKRES_SDCARD_EXISTS;
	        	}
	        }
	        else { // external storage
	        	// Read-only external media still counts as present when looking for an existing
	        	// pack.
	        	if (Environment.MEDIA_MOUNTED.equals(storageState) ||
	        			Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
	                File fp = new File(Environment.getExternalStorageDirectory(), PACKRES_PATH);
	                if ( fp.exists() ) {
	                	return PACKRES_EXISTS_SDCARD_EXISTS;
	                } 
	                else {
	                	return NOPACKRES_SDCARD_EXISTS;	
	                }
	        	}
	        	else {
	        		// Any external state other than mounted or read-only ends up here.
	        		return -1;
	        	}
	        }		  
    	}
    }
    
    /**
     * Creates the pack directory if needed, replaces any old pack with an empty file and keeps a
     * stream open in m_downloadOutputFile. Returns false only if the stream cannot be opened.
     * doesExternalStoragePrivateFileExist must run first so that the storage choice is set.
     */
    private boolean openDownloadOutputFile() {
    	File storageDir;
        if ( m_packresUsingInternalStorage ) {
        	storageDir = new File(Environment.getDataDirectory(), INTERNAL_PACKRES_DIRECTORYPATH);        	 
        }
        else {
        	storageDir = new File(Environment.getExternalStorageDirectory(), PACKRES_DIRECTORYPATH);        	 
        }
        if (! storageDir.exists() ){
            storageDir.mkdirs();
        }

        File destinationFile = null;
        if ( m_packresUsingInternalStorage ) {
        	destinationFile = new File(Environment.getDataDirectory(), INTERNAL_PACKRES_PATH);        	 
        }
        else {
        	destinationFile = new File(Environment.getExternalStorageDirectory(), PACKRES_PATH);        	 
        }
        
        if (destinationFile.exists() ) {
        	destinationFile.delete();
        }
        try {
			destinationFile.createNewFile();
		} catch (IOException e1) {
			
		}
        
        try {
			m_downloadOutputFile = new FileOutputStream(destinationFile.getAbsolutePath());
			return true;
		} catch (FileNotFoundException e) {
			return false;
		}        
    }
    
    @Override
    public boolean writeDownloadPacketToOutputFile(byte data[], int length) {
    	
    	try {
			// openDownloadOutputFile must have succeeded first, so that a stream is open.
			m_downloadOutputFile.write(data, 0, length);
			return true;
		} catch (IOException e) {
		}
    	return false;
    }
    
    /**
     * Cancels only the current slot's connection, then closes the stream and deletes the partial
     * pack; the flag file is left unchanged.
     */
    public void cancelDownload() {
    	if ( m_connections[m_currentConnectionNum] != null ) {
    		m_connections[m_currentConnectionNum].cancelDownload();
    	}
    	try {
			m_downloadOutputFile.close();
			File destinationFile = null;
	        if ( m_packresUsingInternalStorage ) {
	        	destinationFile = new File(Environment.getDataDirectory(), INTERNAL_PACKRES_PATH);        	 
	        }
	        else {
	        	destinationFile = new File(Environment.getExternalStorageDirectory(), PACKRES_PATH);        	 
	        }
	        
	        if (destinationFile.exists() ) {
	        	destinationFile.delete();
	        }
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public boolean closeHTTPConnection() {
    	// Frees the current slot directly, without any native callback.
    	m_connections[m_currentConnectionNum] = null;
    	m_connectionIds[m_currentConnectionNum] = -1;
    	m_responses[m_currentConnectionNum] = null;
   
    	try {
			m_downloadOutputFile.close();
			if ( m_packresUsingInternalStorage ) {
				// Records where the finished pack was written; doesExternalStoragePrivateFileExist
				// reads this on the next check.
				m_successbyte[0] = (byte)0x01;
			}
			else {
				m_successbyte[0] = (byte)0x02;
			}
			javaWriteRMS(DOWNLOADSUCCESS_PATH, m_successbyte, 1);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}    	
    }
    
    public byte[] getExternalStoragePrivateFileFilename() {
    	File fp;
        if ( m_packresUsingInternalStorage ) {
        	fp = new File(Environment.getDataDirectory(), INTERNAL_PACKRES_PATH);        	 
        }
        else {
        	fp = new File(Environment.getExternalStorageDirectory(), PACKRES_PATH);        	 
        }

        String absPath = fp.getAbsolutePath();
        // Each char is narrowed to one byte, so characters above 255 lose their high bits.
        byte absBytes[] = new byte[absPath.length()];
        for (int i=0; i<absPath.length(); i++) { 
        	absBytes[i] = (byte) absPath.charAt(i);
        }
        return absBytes;
    }
    
    public int getExternalStoragePrivateFileSize() {
        File fp;
        if ( m_packresUsingInternalStorage ) {
           	fp = new File(Environment.getDataDirectory(), INTERNAL_PACKRES_PATH);
        }
        else {
        	fp = new File(Environment.getExternalStorageDirectory(), PACKRES_PATH);        	 
        }
        if ( fp.exists() ) {
        	// The length is cast to int; a missing file gives -1.
        	return (int)fp.length();
        }
        else {
        	return -1;
        }
    }
}
