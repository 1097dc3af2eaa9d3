/*
 * Downloads one URL on a thread started by the constructor and reports exactly one outcome to a
 * DDHttpResponse. A non-null post body makes the request a POST with octet-stream content and
 * optional pipe-separated headers; otherwise it is a no-cache GET. On status 200 the body is read
 * in 128 KiB chunks. Each chunk either goes to the callback's file writer or is added to a growing
 * array. The callbacks run on the download thread, and cancelDownload sets a volatile flag that
 * this thread reads.
 */
package com.quanenia.champman16;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DDHttpConnection implements Runnable
{
	private static final int READ_CHUNK_SIZE = 131072; // 128k
	
	/**
	 * These result codes decide which callback run makes at the end.
	 */
	private static final int DDHTTPCON_SUCCESS = 0; 
	private static final int DDHTTPCON_FAILED = 1; 
	private static final int DDHTTPCON_CANCELLED = 2;
	
	private Thread m_thisThread;
	private byte[] m_requestData;
	private int m_requestDataLength;		
	private String m_url;
	private String m_headers;
	private volatile boolean m_connectionCancelled;
	private byte[] m_postdata;
	private DDHttpResponse m_interface;
	private int m_classid;
	private int m_id;
	public long m_startTime=0;
	/**
	 * This is set from Content-Length, which is -1 when the server gives none, and then the
	 * progress stays 0.
	 */
	private int m_fileSize=0;
	
	private boolean m_writeDataToFile = false;
	
	DDHttpConnection(DDHttpResponse iface, int classid, int id, String url, String headers, byte[] postdata, boolean writeToFile)
	{
		m_id = id;
		m_classid = classid;
		
		m_url = url;
		m_headers = headers;
		m_postdata = postdata;
		m_connectionCancelled = false;
		
		m_writeDataToFile = writeToFile;
		
		m_requestData = null;
		m_requestDataLength = 0;
		m_interface = iface;
		m_thisThread = new Thread(this);		
		// The thread starts here, so callbacks can arrive before the constructor's caller has
		// stored this object.
		m_thisThread.start();
	}
	
	public void cancelDownload()
    {
    	m_connectionCancelled = true;
    }

	int getClassId()
	{
	  return m_classid;		
	}
	
	/**
	 * For example, 65536 bytes received of 262144 gives 25. In file mode the count covers bytes
	 * written to the file.
	 */
	public int getDownloadProgress()
	{
	  if( m_requestDataLength>0 && m_fileSize>0)
	  {
		return (int)(((float)m_requestDataLength/m_fileSize)*100);
	  }
	  else
	  {
		return 0;  
	  }
	}
	
	int getId()
	{
	  return m_id;
	}
	
	 
	/**
	 * This keeps reading until byteCount bytes are read or the stream ends. A total below
	 * byteCount therefore means the end was reached, and 0 means it ended at once.
	 */
	private int readBytes (InputStream in, byte[] buffer, int byteOffset, int byteCount) throws IOException
	{
	    int totalRead = 0;
	    while (byteCount > 0)
	    {
	        int bytesRead = in.read (buffer, byteOffset, byteCount);	        
	        if (bytesRead < 0)
	        {
	            break; // end of stream
	        }
	        byteOffset += bytesRead;
	        byteCount  -= bytesRead;
	        totalRead  += bytesRead;
	    }
	    return totalRead;
	}
	
	
	@SuppressWarnings("deprecation")
	public void run()
	{
		HttpURLConnection tempConnection = null;
		int result;
		InputStream in = null;
		
		try
		{
			result = DDHTTPCON_FAILED;
			URL url = new URL(m_url);
			
			// connect to remote host
			tempConnection = (HttpURLConnection)url.openConnection();		
			
		    if (m_postdata != null)
		    {
			    tempConnection.setDoInput(true);
			    tempConnection.setDoOutput(true);
			    tempConnection.setUseCaches(false);
			    tempConnection.setRequestMethod("POST");   

			    //add the post data
			    tempConnection.setRequestProperty("Connection", "Keep-Alive");
			    tempConnection.setRequestProperty("Content-Type", "application/octet-stream");
			    int contentLength = m_postdata.length;
			    tempConnection.setRequestProperty("Content-Length", "" + contentLength);
			    
			    // with the header data, given as "key|value|key|value|..."
				boolean headersReady = m_headers != null && !m_headers.isEmpty();
				
			    // The headers are applied only on this POST path; a GET ignores m_headers. A pair
			    // is added when its closing pipe is read. For example, "A|1|B|2|" adds A:1 and
			    // B:2, but "A|1|B|2" adds only A:1. A pipe with an empty key, or a pair with an
			    // empty value, adds nothing.
			    if (headersReady)
				{			       		
			       String header = "";
			       String value = "";
			       boolean foundSeparator=false;
			       for(int i = 0; i<m_headers.length(); i++)
			       {
			    	    
			    	    if (m_headers.charAt(i) == '|')
			    	    {
			    			
			    	    	if (foundSeparator)
			    	    	{
			    			  if (header.length() > 0 && value.length() > 0)
			    			  {
			    			    //add the header to the connection
			    			    tempConnection.addRequestProperty(header, value);
			    			  }
			    			    
			    			  foundSeparator = false;
			    			  header = "";
			    			  value = "";
			    	    	}
			    			else
			    			{
			    			  // found the end of the key
			    			  if (header.length() > 0)
			    			  {
			    			    foundSeparator = true;
			    			  }
			    			}
			    	    }
			    		else
			    		{
			    		  if (foundSeparator)
			    		  {
			    			  value += m_headers.charAt(i);
			    		  }
			    		  else
			    		  {
			    			  header += m_headers.charAt(i);
			    		  }
			    		}
			       }
				}
			    
		        OutputStream out = tempConnection.getOutputStream();   
		        out.write(m_postdata);
		        out.flush(); 	    
		    }
		    else
		    {
		      tempConnection.setDoInput(true);
		      tempConnection.setUseCaches(false);
		      tempConnection.setRequestMethod("GET");  	    	
		      tempConnection.setRequestProperty("Cache-Control", "no-cache"); 
		    }
		    
		    // status will be HTTP_OK (200) if a file is returned. 
		    int status = tempConnection.getResponseCode();
		
		    // Any other status leaves result at FAILED, so didError is called.
		    if (status == HttpURLConnection.HTTP_OK)
		    {	      
		    	in = tempConnection.getInputStream();	
		    	m_fileSize = tempConnection.getContentLength(); 
		    	 
		    	m_requestDataLength = 0;
		    	// The array always keeps at least one chunk plus one byte free past
		    	// m_requestDataLength, so the next full read at that offset fits.
		    	m_requestData = new byte[READ_CHUNK_SIZE+1];
		    	 
		    	while (true)
		    	{
		    	   // Cancellation is checked only between chunks, so a chunk that is already being
		    	   // read finishes first.
		    	   if (m_connectionCancelled)
		    	   {
		    		  // they must have cancelled the connection 
		    		  result = DDHTTPCON_CANCELLED;
		    		  break;
		    	   }
		    		
		    	   int dataReceiveLength;
		    	   if (m_writeDataToFile)
			       {
		        		dataReceiveLength = readBytes(in, m_requestData, 0, READ_CHUNK_SIZE);
		        		// File mode reuses offset 0 for every chunk. If the writer returns false,
		        		// the download ends as failed.
		        		if( !m_interface.writeDownloadPacketToOutputFile(m_requestData, dataReceiveLength) )
		        		{
		        			result = DDHTTPCON_FAILED;
		        			break;
		        		}
		        		// we successfully wrote the data to our output file
		        		m_requestDataLength += dataReceiveLength;
			       }
			       else
			       {
		        		dataReceiveLength = readBytes(in, m_requestData, m_requestDataLength, READ_CHUNK_SIZE);
		        		m_requestDataLength += dataReceiveLength;		        			
		        			
		        		// After a full chunk, the array grows to the stored length plus one chunk
		        		// plus one. For example, after two full chunks it holds 262144 bytes in an
		        		// array of 393217.
		        		if( dataReceiveLength == READ_CHUNK_SIZE )
        	  			{
		        		  int newReceiverLength = m_requestDataLength+READ_CHUNK_SIZE+1;
		        		  byte[] buffer = new byte[newReceiverLength];
		        		  System.arraycopy(m_requestData, 0, buffer, 0, m_requestDataLength);
		        		  m_requestData = null;
		        		  System.gc();
		        		  m_requestData = buffer;
        	  			}
			       }
			       
			       // a short read means the end of the stream was reached
			       if( dataReceiveLength != READ_CHUNK_SIZE )
			       {
			    	   result = DDHTTPCON_SUCCESS;
			    	   break;
			       }
		    	}
			    
		      in.close();
		      in = null;
		    }	    
		    
		    // Close the connection	    
		    tempConnection.disconnect();
		}
		catch( Exception e )
		{
			try
			{
				if( tempConnection != null )
				{
				  tempConnection.disconnect();
				}	    
				if( in != null )
				{
				  in.close();	
				} 
			  }
			  catch (Exception f)
			  {
				  // nothing more can be done here
			  }
			result = DDHTTPCON_FAILED;
		  }	
		
		// Only a successful in-memory download keeps its buffer. A file download reports null and
		// 0, and the array can be longer than requestLen, so only the first requestLen bytes are
		// valid.
		if(m_writeDataToFile || result != DDHTTPCON_SUCCESS)
		{
  		  m_requestData = null;
		  m_requestDataLength = 0;
		}
		
		if(result == DDHTTPCON_SUCCESS)
		{
		    m_interface.didComplete(m_classid, m_id, m_requestData, m_requestDataLength);
		}
		else if(result == DDHTTPCON_FAILED)
		{
		    m_interface.didError(m_classid, m_id);
		}
		else if(result == DDHTTPCON_CANCELLED)
		{
		    m_interface.didCancel(m_classid, m_id);
		}
	}
}
