/*
 * Callbacks a DDHttpConnection makes from its download thread: one outcome per connection, plus
 * chunk writes whose false return ends the download.
 */
package com.quanenia.champman16;

public interface  DDHttpResponse
{
	public void didError(int classid, int connectionId);
	public void didCancel(int classid, int connectionId);
	public void didComplete(int classid, int connectionId, byte[] request, int requestLen);	
	public boolean writeDownloadPacketToOutputFile( byte[] data, int length );
}
