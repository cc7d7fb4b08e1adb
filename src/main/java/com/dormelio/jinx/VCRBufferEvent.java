package com.dormelio.jinx;

import java.util.EventObject;

/**
 * Snapshot of buffering progress: current and total byte counts, current and total times in
 * milliseconds, and the last message index. Values are fixed at construction.
 */
public class VCRBufferEvent extends EventObject
{
   private long nBytes;
   private long tBytes;
   private long nMillis;
   private long tMillis;
   private long nMsgs;

   public VCRBufferEvent(final Object src, final long current_bytes, final long total_bytes,
         final long current_time, final long total_time, final long last_msg_idx)
   {
      super(src);

      nBytes = current_bytes;
      tBytes = total_bytes;
      nMillis = current_time;
      tMillis = total_time;
      nMsgs = last_msg_idx;
   }

   /**
    * The number of bytes that have been buffered up to now.
    * 
    * @return current bytes
    */
   public long getCurrentLength()
   {
      return nBytes;
   }

   /**
    * The total number of bytes buffered for this run.
    * 
    * @return total bytes
    */
   public long getTotalLength()
   {
      return tBytes;
   }

   /**
    * The current offset in buffered time for this buffer in thousandths of a second.
    * 
    * @return current time length
    */
   public long getCurrentTime()
   {
      return nMillis;
   }

   /**
    * The final time offset (i.e. the length of the buffered data)
    * 
    * @return the total time length
    */
   public long getTotalTime()
   {
      return tMillis;
   }

   /**
    * The message index for the last message recently buffered.
    * 
    * @return the index
    */
   public long getLastMessageIndex()
   {
      return nMsgs;
   }

   @Override
   public String toString()
   {
      // Produces, after the class name, e.g. "[512/2048 bytes, 1000/4000mSec, 7 messages]".
      return getClass().getName() + "[" + nBytes + "/" + tBytes + " bytes, " + nMillis + "/"
            + tMillis + "mSec, " + nMsgs + " messages]";
   }
}
