package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.comm.AbstractCommContainer;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.responder.WhiteboardResponder;
import com.dormelio.jinx.Bytes;
import com.dormelio.jinx.JinxProtocolAdapter;
import com.dormelio.jinx.ProtocolResponder;
import com.dormelio.util.log.LogSupport;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * WhiteboardProtocol is the network transport for Whiteboard messages. It defines
 * the message type numbers, the channels they will travel on and the data priority
 * of messages in each channel. The channel map is: <br>
 * WhiteboardProtocol.CommandChannel = "whiteboardCommand";<br>
 * WhiteboardProtocol.DataChannel = "whiteboardData";
 */
public class WhiteboardProtocol extends JinxProtocolAdapter
{
   /** No Operation message. */
   public static final byte NOPTool = (byte) -1;

   /** Register Template message - used when an endpoint has added a new AbstractCommContainer type object. */
   public static final byte RegisterTemplate = (byte) 1;

   /** Request that a client join the conference. */
   public static final byte ClientOnline = (byte) 2;

   /** Response from server to indicate client can now go online. */
   public static final byte ServerOnline = (byte) 3;

   /** Indication from client to server that client synch from server is finished. */
   public static final byte ClientSynchComplete = (byte) 4;

   /** Send an Object represented by the AbstractCommContainer sub-classes that it can communicate with. */
   public static final byte SendCommObject = (byte) 5;

   /** Explicit response from client -- that client has received and ignored message. */
   public static final byte ResponderIgnoredObject = (byte) 6;

   /** Stream of bytes that contain image data. */
   public static final byte DataBlock = (byte) 7;

   /** Request that the server validate all media in <code>RemoteGraphicsImageCache</code>. */
   public static final byte ValidateData = (byte) 8;

   /** Indication to client of server status. */
   public static final byte StatusIndication = (byte) 9;

   /** Channel in which all command/control messages are sent. */
   public static final String CommandChannel = "whiteboardCommand"; //$NON-NLS-1$

   /** Priority of command/control message data. */
   public static final byte CommandPriority = (byte) 2;

   /** Name of the channel used for image data client/server transfers. */
   public static final String DataChannel = "whiteboardData"; //$NON-NLS-1$

   /** Priority of common data. */
   public static final byte DataPriority = (byte) 3;

   /** Access property tied to interpreting all whiteboard input. */
   public static final String AccessProperty = "whiteboardFloor"; //$NON-NLS-1$

   /** Access property for getting active indicators on roster. */
   public static final String ActiveProperty = "whiteboardActive"; //$NON-NLS-1$

   /** Access property for getting status indicator display on roster -- yellow status. */
   public static final String StatusYellowProperty = "whiteboardYellowStatus"; //$NON-NLS-1$

   /** Access property for getting status indicator display on roster -- red status. */
   public static final String StatusRedProperty = "whiteboardRedStatus"; //$NON-NLS-1$

   /** Access property for getting activity indicator time for roster. */
   public static final String ActiveIndicatorTimeProperty = "whiteboardActiveIndicatorTime"; //$NON-NLS-1$

   /** Property for getting proprietary content. */
   public static final String ProprietaryContentProperty = "whitebordProprietaryContent"; //$NON-NLS-1$

   /** A string key for getting/setting the default group name to use. */
   public static final String WB_DEFAULT_GROUP_NAME = "defaultGroupName"; //$NON-NLS-1$

   /** A string key for getting/setting the default screen name to use. */
   public static final String WB_DEFAULT_SCREEN_NAME = "defaultScreenName"; //$NON-NLS-1$

   /** Control to show participants counter of remote whiteboard pages. */
   public static final String PROPERTY_SHOW_COUNTER = "show.counter";

   /**
    * These values are carried by PROPERTY_SHOW_COUNTER. UNDEFINED is the default the constructor
    * defines.
    */
   public static final byte SHOW_COUNTER_UNDEFINED = -1;
   public static final byte SHOW_COUNTER_TO_NONE = 0;
   public static final byte SHOW_COUNTER_TO_MODERATORS = 1;
   public static final byte SHOW_COUNTER_TO_ALL = 2;

   /** Transfers remote content data from server to client. */
   public static final byte LOAD_REMOTE = (byte) 0xA1;

   /** Represents data being sent to a client as a result of a LOAD_REMOTE command from client. */
   public static final byte REMOTE_DATA = (byte) 0xA2;

   /** Whiteboard Responder. */
   private WhiteboardResponder responder = null;

   /** A reference to the WhiteboardContext. */
   private WhiteboardContext context = null;

   /*******************************************************************************************************************
    * Constructs the protocol without a context and with access disabled by default.
    ******************************************************************************************************************/
   public WhiteboardProtocol()
   {
      this(null, false);
   }

   /*******************************************************************************************************************
    * Constructs the protocol and defines its channels and properties.
    ******************************************************************************************************************/
   public WhiteboardProtocol(WhiteboardContext context, boolean dftAccess)
   {
      this.context = context;
      // Command traffic gets priority 2 and image data gets priority 3. Both channels are defined
      // before any property.
      defineChannel(CommandChannel, CommandPriority);
      defineChannel(DataChannel, DataPriority);
      // Access defaults to the constructor argument. The no-arg constructor passes false.
      defineProperty(AccessProperty, (byte) 0, new Boolean(dftAccess));
      defineProperty(ProprietaryContentProperty, (byte) 1, Boolean.FALSE);
      // The counter setting starts as SHOW_COUNTER_UNDEFINED until a value is set.
      defineProperty(PROPERTY_SHOW_COUNTER, (byte) 1, Bytes.get(SHOW_COUNTER_UNDEFINED));
   }

   /*******************************************************************************************************************
    * Gets a string representation of the specified message.
    * 
    * @param cmd The message type identifier.
    * @param stream The stream containing the data associated with the message type.
    * @return String a string representation of the message.
    ******************************************************************************************************************/
   public String messageToString(byte cmd, DataInputStream stream)
   {
      // The buffer is only used for DataBlock and for types without a fixed label. Named cases
      // return early without touching the stream.
      StringBuffer msg = new StringBuffer(1024);
      switch (cmd)
      {
         case ClientOnline:
         {
            return "Client Online"; //$NON-NLS-1$
         }
         case ServerOnline:
         {
            return "Server Sees ClientOnline"; //$NON-NLS-1$
         }
         case ClientSynchComplete:
         {
            return "Client Synch Complete"; //$NON-NLS-1$
         }
         case DataBlock:
         {
            msg.append("\nDataBlock: \n"); //$NON-NLS-1$
            break;
         }
         case ValidateData:
         {
            return "ValidateData"; //$NON-NLS-1$
         }
      }

      // For every other type, including SendCommObject, the remaining stream is read fully and
      // closed, so the caller's stream is consumed.
      try
      {
         byte[] strData = new byte[stream.available()];
         stream.read(strData);
         stream.close();

         msg.append(strData.length + " bytes\n"); //$NON-NLS-1$
         msg.append(arrayToString(strData));

         if (cmd == DataBlock)
         {
            // no point in trying to decode the data stream
            return msg.toString();
         }

         // The copied bytes are re-wrapped so decoding starts at the first byte again. The hex
         // dump above has already drained the original stream.
         WBInputStream wbStream = WBInputStream.inputStreamFactory(new ByteArrayInputStream(strData), context, null);

         if (wbStream.available() > 0)
         {
            // The locator reads from wbStream to pick the template. The container then renders the
            // bytes that remain.
            RegisteredTemplate temp = context.getTemplateRegistry().templateLocator(wbStream);
            if (temp != null && temp instanceof AbstractCommContainer)
            {
               AbstractCommContainer cObj = (AbstractCommContainer) temp;
               msg.append(cObj.streamToString(wbStream));
            }
            else
            {
               // A non-container template is only logged. The hex dump is still returned.
               LogSupport.error(this, "messageToString", "Template is not a CommContainer: " + temp);
            }
         }
         wbStream.close();
      }
      catch (Exception ex)
      {
         // Any decoding failure is logged and the text built so far is returned, so this method
         // does not throw.
         LogSupport.exception(this, "messageToString", ex, true, "decoding message"); //$NON-NLS-1$
      }
      return msg.toString();
   }

   /*******************************************************************************************************************
    * Convience method to display a stream contents.
    * 
    * @param istr - stream to display.
    ******************************************************************************************************************/
   public String streamToString(DataInputStream istr)
   {
      String hexDigits = "0123456789ABCDEF"; //$NON-NLS-1$
      char hex[] = new char[3];
      hex[0] = ' ';
      hex[1] = ' ';
      hex[2] = ' ';

      StringBuffer buf = null;

      try
      {
         int avail = istr.available();

         // The capacity is only a size hint: 3 chars per byte plus slack. For 100 bytes it is 300
         // + 10 + 1 = 311.
         buf = new StringBuffer(avail * 3 + 10 + (avail / 66));

         // The loop runs on available() rather than the initial count. The counter i only tracks
         // position within the line.
         for (int i = 0; istr.available() > 0;)
         {
            byte b = istr.readByte();

            // Masking with 0xff maps negative bytes to 0..255. For example, byte -1 becomes 255,
            // which prints as "FF".
            hex[0] = hexDigits.charAt((b & 0xff) / 0x10);
            hex[1] = hexDigits.charAt((b & 0xff) % 0x10);
            // hex[2] stays a space and separates the byte pairs.
            buf.append(hex);
            // The counter reaches 23 before the reset, so a newline follows every 23 bytes.
            if (++i > 22)
            {
               buf.append("\n"); //$NON-NLS-1$
               i = 0;
            }
         }
         buf.append("\n"); //$NON-NLS-1$
      }
      catch (IOException ioe)
      {
         LogSupport.exception(this, "streamToString", ioe, true); //$NON-NLS-1$
      }

      // buf stays null only if available() throws before allocation. A failure mid-loop returns
      // the partial dump.
      return (buf == null ? "Error in stream read" : buf.toString()); //$NON-NLS-1$
   }

   /*******************************************************************************************************************
    * Convience method to return a string representation of a byte array.
    * 
    * @param buffer byte The array of bytes.
    * @return String A user friendly hexadecimal representation.
    ******************************************************************************************************************/
   public static String arrayToString(byte[] buffer)
   {
      String hexDigits = "0123456789ABCDEF"; //$NON-NLS-1$
      char hex[] = new char[3];
      hex[0] = ' ';
      hex[1] = ' ';
      hex[2] = ' ';

      StringBuffer buf = null;

      // An empty array yields just "\n". The format matches streamToString: 23 space-separated
      // pairs per line.
      int avail = buffer.length;
      buf = new StringBuffer(avail * 3 + 10 + (avail / 66));

      for (int i = 0, bufIndex = 0; bufIndex < buffer.length;)
      {
         hex[0] = hexDigits.charAt((buffer[bufIndex] & 0xff) / 0x10);
         hex[1] = hexDigits.charAt((buffer[bufIndex] & 0xff) % 0x10);
         buf.append(hex);
         bufIndex++;

         if (++i > 22)
         {
            buf.append("\n"); //$NON-NLS-1$
            i = 0;
         }
      }
      buf.append("\n"); //$NON-NLS-1$

      return buf.toString();
   }

   /*******************************************************************************************************************
    * Fetches the general ProtocolResponder to work with, creating it on first use.
    * 
    * @return ProtocolResponder to use with this protocol.
    ******************************************************************************************************************/
   public ProtocolResponder getResponder()
   {
      // The responder is created on the first call and the same instance is returned afterwards.
      if (responder == null)
      {
         responder = new WhiteboardResponder(this);
      }
      return responder;
   }
}
