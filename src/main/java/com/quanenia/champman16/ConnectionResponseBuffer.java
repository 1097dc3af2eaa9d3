/*
 * Holds one response: its identifiers, length, type and raw bytes.
 */
package com.quanenia.champman16;

class ConnectionResponseBuffer
{
   int id;
   int length;
   int classid;
   RESPONSE_TYPE type;
   byte[] data;
}
