/*
 * Describes one entry of a VCR recording: its time, message index, byte offset and length, plus a
 * marker byte that says what kind of entry it is. Each constructor fixes that marker. The message
 * constructor sets VCR_MESSAGE, the index constructor sets VCR_INDEX_MARK, and the
 * offset-and-length constructor makes an annotation. Only the generic constructor lets the caller
 * pick the marker. toString chooses its description from the marker.
 */
package com.dormelio.jinx;

import com.dormelio.util.StringUtils;

public class VCREntry
{
   public static final byte VCR_START_MARK = (byte) 0xFF;
   public static final byte VCR_MESSAGE = (byte) 0;
   public static final byte VCR_DISCONNECT = (byte) 1;
   public static final byte VCR_INDEX_MARK = (byte) 3;
   public static final byte VCR_ANNOTATION = (byte) 4;

   private long time;
   private long index;
   private long offset;
   private int length;
   private byte mark;
   private MessageEvent msg;
   private VCRFile.IndexEntry indexEntry;

   public VCREntry(final long tm, final long idx, final long off, final int len,
         final MessageEvent message)
   {
      time = tm;
      index = idx;
      offset = off;
      length = len;
      mark = VCR_MESSAGE;
      msg = message;
      indexEntry = null;
   }

   /**
    * msg and indexEntry stay null here, so getMessage and getIndexEntry return null for entries
    * built this way, such as disconnect markers.
    */
   public VCREntry(final long tm, final long idx, final long off, final int len, final byte marker)
   {
      time = tm;
      index = idx;
      offset = off;
      length = len;
      mark = marker;
      msg = null;
      indexEntry = null;
   }

   public VCREntry(final long tm, final long idx, final long off, final int len,
         final VCRFile.IndexEntry entry)
   {
      time = tm;
      index = idx;
      offset = off;
      length = len;
      mark = VCR_INDEX_MARK;
      msg = null;
      indexEntry = entry;
   }

   /**
    * An annotation carries no time or index, so both are set to -1 and only its position and size
    * are kept.
    */
   public VCREntry(final long off, final int len)
   {
      time = -1;
      index = -1;
      offset = off;
      length = len;
      mark = VCR_ANNOTATION;
      msg = null;
      indexEntry = null;
   }

   @Override
   public String toString()
   {
      String info;

      switch (mark)
      {
         case VCR_MESSAGE:
            info = "Message: " + msg;
            break;

         case VCR_DISCONNECT:
            info = "Disconnect marker";
            break;

         case VCR_INDEX_MARK:
            info = "Index: " + indexEntry;
            break;

         case VCR_ANNOTATION:
            info = "Annotation: offset=" + offset + "=0x" + Long.toHexString(offset) + " len=" + length;
            break;

         default:
            // Masking with 0xFF keeps markers with the high bit set readable: VCR_START_MARK has
            // no case above and prints as "ff" rather than "ffffffff".
            info = "Marker: " + Integer.toHexString(mark & 0xFF);
            break;
      }

      // Output is the offset in hex, a tab, the formatted time, a tab and the info text.
      return Long.toHexString(offset) + "\t" + StringUtils.formatTimeStamp(time) + "\t" + info;
   }

   public long getTime()
   {
      return time;
   }

   public long getIndex()
   {
      return index;
   }

   public long getOffset()
   {
      return offset;
   }

   public int getLength()
   {
      return length;
   }

   public MessageEvent getMessage()
   {
      return msg;
   }

   public byte getMarker()
   {
      return mark;
   }

   public VCRFile.IndexEntry getIndexEntry()
   {
      return indexEntry;
   }
}
