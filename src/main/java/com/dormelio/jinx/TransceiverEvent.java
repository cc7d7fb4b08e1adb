package com.dormelio.jinx;

import java.util.EventObject;

/**
 * Describes an event on an API connection to a Transceiver.
 */
public class TransceiverEvent extends EventObject
{
   /** the connection is established but not enabled */
   public static final byte ESTABLISHED = 1; // tried to connect

   /** the connection is enabled - should be the same as connected */
   public static final byte ENABLED = 2; // confirmed in read/write mode

   /** the connection is not established at all */
   public static final byte DISCONNECTED = 3; // connection did not succeed or was dropped

   /**
    * REASON_ codes double as indexes into REASONS, e.g. REASONS[REASON_WATCHDOG] is "watchdog"; a
    * new code needs a matching entry there.
    */
   public static final byte REASON_NONE = 0;
   public static final byte REASON_COMMAND = 1;
   public static final byte REASON_REMOTE = 2;
   public static final byte REASON_ERROR = 3;
   public static final byte REASON_WATCHDOG = 4;

   /**
    * Order must follow the REASON_ values 0 to 4.
    */
   public static final String[] REASONS = new String[] { "none", "command", "remote", "error",
         "watchdog" };

   private Transceiver transceiver = null;
   /**
    * These defaults are always overwritten by the constructor.
    */
   private byte action = ESTABLISHED;
   private byte previous = DISCONNECTED;
   private byte reason = REASON_NONE;

   /**
    * Instantiates the event.
    * 
    * @param src who published it
    * @param who who this is about
    * @param what the action that took place for this event
    * @param prev the previous state of the connection prior to this event
    */
   public TransceiverEvent(final Object src, final Transceiver who, final byte what, final byte prev)
   {
      // Events built this way carry REASON_NONE, which suits actions other than a disconnect.
      this(src, who, what, prev, REASON_NONE);
   }

   /**
    * Instantiates the event.
    * 
    * @param src who published it
    * @param who who this is about
    * @param what the action that took place for this event
    * @param prev the previous state of the connection prior to this event
    * @param why a {@link #REASON_NONE} or another REASON_ definition describing the disconnect
    */
   public TransceiverEvent(final Object src, final Transceiver who, final byte what,
         final byte prev, final byte why)
   {
      super(src);
      action = what;
      previous = prev;
      reason = why;
      transceiver = who;
   }

   /**
    * Return the transceiver this event describes.
    * 
    * @return the transceiver this describes
    */
   public Transceiver getTransceiver()
   {
      return transceiver;
   }

   /**
    * Get the action that took place for this event. It will only take on one value despite the
    * connection's history up to this point.
    * 
    * @return one of the event types defined for this class
    */
   public byte getAction()
   {
      return action;
   }

   /**
    * Gets the previous state of the connection just prior to this event.
    * 
    * @return one of the connection state values from this class
    */
   public byte getPreviousState()
   {
      return previous;
   }

   /**
    * Gets the reason code for a disconnect.
    * 
    * @return a REASON_ definition describing the disconnect
    */
   public byte getReason()
   {
      return reason;
   }

   @Override
   public String toString()
   {
      String str = getClass().getName() + " - ";

      switch (action)
      {
         case ESTABLISHED:
            str += "Established ";
            break;

         case ENABLED:
            str += "Enabled ";
            break;

         case DISCONNECTED:
            str += "Disconnect ";
            break;

         // Any value outside the three state constants prints as "???" rather than failing.
         default:
            str += "??? ";
            break;
      }

      // Requires the event to have been built with a non-null transceiver.
      str += transceiver.getName() + "(" + transceiver.getAddress() + ")";

      return str;
   }
}
