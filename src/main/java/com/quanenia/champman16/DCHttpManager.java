/*
 * Tracks concurrent DCHttpConnection requests by a sequential id and passes their outcomes to
 * native code. request starts a connection and returns its id. The owner then calls pump
 * repeatedly to report each finished connection through a native callback and drop it from the
 * table. Because it is dropped, each one is reported once. status lets a caller poll one id, and
 * cancel interrupts a connection and forgets it without any callback.
 */
package com.quanenia.champman16;

import android.util.SparseArray;

import java.util.ArrayList;

public class DCHttpManager
{
	private SparseArray<DCHttpConnection> mConnections;
	private ArrayList<Integer> mRemoveList;
	private int mCumulativeID;
	
	public static int requestConnect()
	{
		return 0;
	}
	
	public DCHttpManager()
	{
		mConnections = new SparseArray<DCHttpConnection>();
		mRemoveList = new ArrayList<Integer>(); 		
		mCumulativeID = 0;		
		nativeInit();
	}
	
	private int getNewID()
	{
		return mCumulativeID++;
	}
	
	public void cancel(int id)
	{
		DCHttpConnection con = mConnections.get(id);

		if( con != null )
		{
			con.stop();
			mConnections.remove(id);
		}		
	}
	
	public void pump()
	{
		final int length = mConnections.size();
		
		for( int i = 0; i < length; ++i )
		{
			int key = mConnections.keyAt(i);
			DCHttpConnection connection = mConnections.get(key);

			if( connection != null )
			{
				switch( connection.getState() )
				{
					case CONNECTION_FINISHED_SUCCESS:
					{			
						nativeOnConnectionComplete(key, connection.getReceivedData(), connection.getReceivedDataLength());
						connection.clear();
						mRemoveList.add(key);
						break;
					}
					case CONNECTION_FINISHED_FAILED:
					case CONNECTION_ERROR:
					{
						nativeOnConnectionFailed(key);
						mRemoveList.add(key);
						break;
					}
					default:
						break; 
				}
			}
		}
		
		// Removal is deferred until after the loop, because removing inside it would shift the
		// indices that keyAt reads and skip entries.
		if( !mRemoveList.isEmpty() )
		{
	    	for( Integer i : mRemoveList )
	    	{
	    		mConnections.remove(i);
	    	}
			mRemoveList.clear();
		}		
	}	
	
	public int request(String url, int _method, byte[] headers, byte[] data)
	{
		int id = getNewID();
		DCHttpConnection connection = new DCHttpConnection(id, url, _method, headers, data);
		connection.start();
		mConnections.put(id, connection);
		return id;
	}
	
	public int status(int id)
	{
		DCHttpConnection con = mConnections.get(id);
					
		if( con != null ) 
		{
			return con.getState().getValue();
		}
		else
		{
			// An unknown id reports -1, the CONNECTION_ERROR value. This includes an id that pump
			// has already reported or that was cancelled.
			return DCHttpConnection.CONNECTION_STATE.CONNECTION_ERROR.getValue();
		}		
	}

	private native void nativeInit();
	private native void nativeOnConnectionComplete(int id, byte[] data, int length);
	private native void nativeOnConnectionFailed(int id);
}
