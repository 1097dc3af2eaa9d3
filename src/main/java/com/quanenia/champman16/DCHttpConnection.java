/*
 * Runs one HTTP request on its own thread and keeps the response body in memory so another thread
 * can poll for it. The constructor turns a method ordinal into a verb and creates the thread but
 * does not start it, so start must be called once. run sends the optional headers and body, reads
 * the body only when the status is 200, and then sets the volatile state. The getters check that
 * state before they expose any data. The owner polls getState, collects the result and then calls
 * clear.
 */
package com.quanenia.champman16;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DCHttpConnection implements Runnable
{
	/**
	 * The declaration order is a contract, because the constructor indexes values() with the
	 * caller's ordinal: 0 is NONE, 1 is POST, 2 is GET and 3 is PUT.
	 */
	private enum HTTP_METHODS
	{
		METHOD_NONE("NONE"),
		METHOD_POST("POST"),
		METHOD_GET("GET"),
		METHOD_PUT("PUT");
		
		private final String mMethod;
        HTTP_METHODS(String method) { mMethod = method; }
        public String getValue() { return mMethod; }
	}
	
	public enum CONNECTION_STATE
	{
		CONNECTION_ERROR            (-1),
		CONNECTION_IN_PROGRESS      (0),
		CONNECTION_FINISHED_FAILED  (1),
		CONNECTION_FINISHED_SUCCESS (2);
		
		private final int    mID;
        CONNECTION_STATE(int id) { mID = id; }
        public int getValue() { return mID; }	
	}
	
	private static final int TIMEOUT_MS = 30000;
	private static final int READ_CHUNK_LENGTH = 4096;
	
	private final int mID;	
	private final byte[] mHeaders;
	private final byte[] mData;
	private final String mURL;
	private final HTTP_METHODS mMethod;
	
	private byte[] mReceivedData;
	private int    mReceivedDataLength; 
	
	/**
	 * This is volatile so the polling thread sees the worker's last write. The received data is
	 * stored before the state becomes success, so a reader that checks the state first sees the
	 * whole buffer.
	 */
	private volatile CONNECTION_STATE mState = CONNECTION_STATE.CONNECTION_IN_PROGRESS;
	private Thread mThread;
	
	public DCHttpConnection(int id, String url, int _method, byte[] headers, byte[] data)
	{
		mID = id;
		mURL = url;		
		// An ordinal outside 0 to 3 throws ArrayIndexOutOfBoundsException here. For example, 2
		// selects GET.
		mMethod = HTTP_METHODS.values()[_method];
		mHeaders = headers;
		mData = data;
		mReceivedData = null;
		mReceivedDataLength = 0;
		mThread = new Thread(this);
	}
	
	public void clear()
	{
		mReceivedData = null;
		mReceivedDataLength = 0;
		mThread = null;	
	}
	
	public int getID()
	{
		return mID;
	}
	
	/**
	 * This returns null until the request succeeds, so a half-filled buffer from a read still in
	 * progress is never handed out.
	 */
	public byte[] getReceivedData()
	{
		switch( mState )
		{
			case CONNECTION_FINISHED_SUCCESS:
			  return mReceivedData;			
			default:			
			  return null;
		}
	}
	
	public int getReceivedDataLength()
	{
		switch( mState )
		{
			case  CONNECTION_FINISHED_SUCCESS:
				return mReceivedDataLength;
			default:
				return 0;
		}		
	}
	
	public CONNECTION_STATE getState()
	{
		return mState;	
	}
	
	public void run()
	{
		HttpURLConnection connection = null;
		OutputStream out = null;
		InputStream in = null;
		
		try
		{
		    URL url = new URL(mURL);
		    connection = (HttpURLConnection) url.openConnection();
		    
		    connection.setDoInput(true);
		    connection.setUseCaches(false);		
		    connection.setRequestMethod(mMethod.getValue());		    
		
		    if( mHeaders != null )
		    {
		    	// Each match is one "Name: value" line, and the spaces or tabs after the colon are
		    	// dropped. For example, "Accept: text/plain\r\nX-A:1" adds (Accept, text/plain)
		    	// and (X-A, 1).
		    	Pattern pattern = Pattern.compile("([^:\\r\\n]+):[ \\t]*([^\\r\\n]*)");
		    	Matcher matcher = pattern.matcher( new String(mHeaders) );
		    	while( matcher.find() )
		    	{
		    		connection.addRequestProperty( matcher.group(1), matcher.group(2) );
		    	}		    	
		    }
		    
			connection.setConnectTimeout(TIMEOUT_MS);
		    if( mData != null )
		    {
		        connection.setDoOutput(true);
		        connection.addRequestProperty("Content-Length", "" + mData.length);
				out = connection.getOutputStream();
				out.write(mData);
				out.flush();
		    }
		    
			int status = -1;
		    try
		    {
		    	status = connection.getResponseCode();
		    }
		    catch (Exception e)
		    {
		    	// status stays -1 and the request is treated as failed
		    }
		
		    if( status == HttpURLConnection.HTTP_OK )
		    {		    						
		    	// bufferLength counts the free bytes left at the end of mReceivedData, so each
		    	// read fills only that gap.
		    	int bufferLength = READ_CHUNK_LENGTH;
		    	
		    	in = connection.getInputStream();
		    		
		    	mReceivedDataLength = 0;
		    	mReceivedData = new byte[bufferLength];
		    	
		    	while( true )
		    	{
		    	  int readBytes = in.read( mReceivedData, mReceivedDataLength, bufferLength );
		    	  
		    	  if( readBytes < 0 )
		    	  {
		    		break;  
		    	  }
		    	  
		    	  mReceivedDataLength += readBytes;
		    	  bufferLength -= readBytes;
		    		
		    	  // When the gap reaches zero, the array grows by one chunk and the old bytes are
		    	  // copied over. For example, after 4096 bytes it becomes 8192 long with 4096
		    	  // free. A read is therefore never issued with a zero count.
		    	  if( bufferLength <= 0 )
		    	  {
		    		bufferLength = READ_CHUNK_LENGTH;
		    		byte[] oldReceivedData = mReceivedData; 
		    		mReceivedData = new byte[bufferLength + mReceivedDataLength];
		    		System.arraycopy(oldReceivedData, 0, mReceivedData, 0, mReceivedDataLength);
		    	  }
		    	}
		      
		    	in.close();
		    	in = null;
		    	
		    	mState = CONNECTION_STATE.CONNECTION_FINISHED_SUCCESS;
		    }
		    else
		    {
		    	// Any status other than 200, including redirects, 204 or the -1 from a failed
		    	// getResponseCode, counts as a failure, and no body is read.
		    	mState = CONNECTION_STATE.CONNECTION_FINISHED_FAILED;
		    }				
		}
		catch( Exception e )
		{
			mState = CONNECTION_STATE.CONNECTION_FINISHED_FAILED;
		}
		finally
		{
		    if( out != null )
		    {
		    	try
		    	{
		    		out.close();
		    	}
		    	catch( Exception e )
		    	{
		    		// unable to do anything about this
		    	}
		    }
		    if( in != null )
		    {
		    	try
		    	{
		    		in.close();
		    	}
		    	catch( Exception e )
		    	{
		    		// unable to do anything about this
		    	}
		    }
		    if( connection != null )
		    {
		    	connection.disconnect();
		    }
		}		
	}
	
	/**
	 * This must be called once, before clear, because Thread.start cannot be repeated and clear
	 * drops the thread.
	 */
	public void start()
	{
		mThread.start();
	}
	
	/**
	 * This only interrupts the worker thread. run never checks the interrupt flag itself.
	 */
	public void stop()
	{
		mThread.interrupt();
	}
}
