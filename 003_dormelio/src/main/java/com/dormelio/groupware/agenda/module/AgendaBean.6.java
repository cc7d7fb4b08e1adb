package com.dormelio.groupware.agenda.module;

import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaFlags;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.AgendaLibrary;
import com.dormelio.groupware.agenda.AgendaNode;
import com.dormelio.groupware.agenda.AgendaProtocol;
import com.dormelio.groupware.agenda.AgendaText;
import com.dormelio.groupware.agenda.AgendaTopic;
import com.dormelio.groupware.agenda.event.ChairListener;
import com.dormelio.groupware.module.ApplicationBean;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelEvent;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.util.log.LogSupport;
import java.beans.PropertyChangeListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import javax.swing.SwingUtilities;

/**
 * Bridges the local agenda library and the channel. Each outgoing change becomes a
 * ChannelDataEvent with a command byte and a fixed field order, and onChannelData dispatches
 * incoming events by that same byte.
 */
class AgendaBean extends ApplicationBean
    implements ChannelListener, ChannelDataListener, ChairListener, PropertyChangeListener {

  private AgendaProtocol agendaProtocol;
  private AgendaLibrary library=new AgendaLibrary();
  /**
   * Maps a Long upload ID to its AgendaUpload. All access here is synchronized on the map itself.
   */
  private HashMap uploads=new HashMap();
  /**
   * Holds the Download objects in progress. Like uploads, it is guarded by synchronizing on the
   * map.
   */
  private HashMap downloads=new HashMap();

    /**
     * Invoked when a channel state change occurs.
     *
     * @param e <code>ChannelEvent</code>
     */
  public void channelStateChanged(ChannelEvent e) {
    // Abort all of the uploads in progress
    synchronized (uploads) {
      // Every state change, whatever the new state, cancels all transfers and drops all agendas.
      // Nothing in progress survives a reconnect.
      Iterator itr=uploads.keySet().iterator();
      while(itr.hasNext()) {
        Long id=(Long)itr.next();
        AgendaUpload ul=(AgendaUpload)uploads.get(id);
        ul.cancel();
      }
      // The entries are cleared only after every upload has been cancelled, so none is lost before
      // its cancel call runs.
      uploads.clear();
    }
    // Cancel the downloads and clear the list
    synchronized (downloads) {
      Iterator itr=downloads.values().iterator();
      while (itr.hasNext()) {
        Download dl=(Download)itr.next();
        dl.halt();
        // Entries are removed through the iterator. Removing them through the map while iterating
        // would throw ConcurrentModificationException.
        itr.remove();
      }
    }
    // remove agendas and reset view
    library.removeAllAgendas((short)-32767);
    // Only state 1 switches the view. It runs on the Swing event thread, and invokeAndWait blocks
    // this thread until the view has changed. An interrupt or an exception from setView is
    // swallowed.
    if (e.getState()==1) {
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            setView(2);
          }
        });
      } catch (InterruptedException e1) {
      } catch (InvocationTargetException e1) {
      }
    }
  }

    /**
     * Receives control channel data messages from the specified <code>Channel</code>.
     *
     * @param e the <code>ChannelDataEvent</code> encapsulates the control channel data
     *          message
     */
  public void onChannelData(ChannelDataEvent e) {
    DataInputStream in=null;
    // Initialized so the variable is definitely assigned for the compiler. It is overwritten
    // before use.
    byte cmd=(byte)-1;
    try {
      in=e.read();
      cmd=e.getCommand();

      // Checked first so that commandToString and available() run only when message decoding is
      // being logged.
      if (AgendaFlags.MESSAGE_DECODE.show()) {
        LogSupport.message(this, "onChannelData", "MsgRecv = "+
                                                  agendaProtocol.commandToString(cmd)+
                                                  " Size of the input stream = "+
                                                  in.available());
      }
      // Commands with no case, such as 9 and 10, are read and discarded without notice. Each case
      // must consume its fields in exactly the order the matching send method writes them.
      switch (cmd) {
        case 0: {
          receiveErrorMessage(in);
        } break;
        case 1: {
          receiveNewAgendaMessage(in);
        } break;
        case 2: {
          receiveChangeAgendaMessage(in);
        } break;
        case 3: {
          receiveDeleteAgendaMessage(in);
        } break;
        case 4: {
          receiveNewItemMessage(in);
        } break;
        case 5: {
          receiveChangeItemMessage(in);
        } break;
        case 6: {
          receiveDeleteItemMessage(in);
        } break;
        case 7: {
          receiveUploadAgendaMessage(in);
        } break;
        case 8: {
          receiveDownloadAgendaMessage(in);
        } break;
        case 19: {
          receiveDownloadFileMessage(in);
        } break;
        case 20: {
          receiveDownloadDefinitionMessage(in);
        } break;
        case 11: {
          receiveActivateAgendaMessage(in);
        } break;
        case 12: {
          receiveDeactivateAgendaMessage(in);
        } break;
        case 13: {
          receiveAutoloadAgendaMessage(in);
        } break;
        case 14: {
          receiveRequestEditAgendaMessage(in);
        } break;
        case 15: {
          receiveRespondEditAgendaMessage(in);
        } break;
        case 16: {
          receiveEditAgendaMessage(in);
        } break;
        case 17: {
          receiveStartTimerMessage(in);
        } break;
        case 18: {
          receiveStopTimerMessage(in);
        } break;
      }
    }
    catch (IOException ex) {
      // A malformed or truncated message is logged and dropped. It never propagates to the
      // channel.
      LogSupport.error(this, "onChannelData", ex.toString());
    }
    finally {
      if (in!=null) {
        // The stream is closed on every path. A failure while closing is ignored.
        try { in.close(); } catch (IOException ex) {}
      }
    }
  }

  private void sendNewAgendaMessage(String agendaName)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)1);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeUTF(agendaName);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    // Fired only after the stream is closed, which flushes it, so the event carries the complete
    // payload. Every send method below follows this order.
    fireChannelData(e);
  }

  private void sendChangeAgendaMessage(Agenda agenda, String property, String value)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)2);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      out.writeUTF(AgendaProtocol.formatProperty(property, value));
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDeleteAgendaMessage(Agenda agenda)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)3);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendNewItemMessage(Agenda agenda, AgendaItem item, AgendaItem parent, int index)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)4);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      // -1 marks a top-level item with no parent.
      out.writeInt(parent!=null ? parent.getID() : -1);
      out.writeInt(index);
      // Send the item type
      if (item instanceof AgendaFile) {
        out.writeUTF("file");
      }
      else if (item instanceof AgendaTopic) {
        out.writeUTF("topic");
      }
      else if (item instanceof AgendaText) {
        out.writeUTF("text");
      }
      else if (item instanceof AgendaAction) {
        out.writeUTF("action");
      }
      // Send item properties
      if (item instanceof AgendaFile) {
        sendNewItemProperty(item, "autoload", out);
        sendNewItemProperty(item, "autoload", out);
        sendNewItemProperty(item, "command", out);
        sendNewItemProperty(item, "name", out);
        sendNewItemProperty(item, "path", out);
        sendNewItemProperty(item, "size", out);
        // Each command parameter travels as its own property. Its name is built by
        // formatParameterName with the "parameter" prefix.
        String[] names=((AgendaFile)item).getCommandParameterNames();
        for(int i=0; i<names.length; i++) {
          String prop=AgendaProtocol.formatParameterName("parameter", names[i]);
          sendNewItemProperty(item, prop, out);
        }
      }
      else if (item instanceof AgendaTopic) {
        sendNewItemProperty(item, "name", out);
        sendNewItemProperty(item, "covered", out);
        sendNewItemProperty(item, "note", out);
        sendNewItemProperty(item, "duration", out);
      }
      else if (item instanceof AgendaAction) {
        sendNewItemProperty(item, "command", out);
        sendNewItemProperty(item, "covered", out);
        sendNewItemProperty(item, "description", out);
        sendNewItemProperty(item, "note", out);
        sendNewItemProperty(item, "duration", out);
        String[] names=((AgendaAction)item).getCommandParameterNames();
        for(int i=0; i<names.length; i++) {
          String prop=AgendaProtocol.formatParameterName("parameter", names[i]);
          sendNewItemProperty(item, prop, out);
        }
      }
      else if (item instanceof AgendaText) {
        sendNewItemProperty(item, "covered", out);
        sendNewItemProperty(item, "duration", out);
        sendNewItemProperty(item, "text", out);
      }
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendNewItemProperty(AgendaItem item, String property, DataOutputStream out)
      throws IOException {
    String value=AgendaProtocol.getProperty(item, property);
    // Null and empty values are not sent. The receiver must treat an absent property as unset,
    // because an empty value never reaches it.
    if (value!=null&&value.length()!=0) {
      // writeUTF throws UTFDataFormatException when the encoded string exceeds 65535 bytes, which
      // can happen with long text or note values.
      out.writeUTF(AgendaProtocol.formatProperty(property, value));
    }
  }

  private void sendChangeItemMessage(Agenda agenda, AgendaItem item, String property, String value)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)5);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      out.writeInt(item.getID());
      out.writeUTF(AgendaProtocol.formatProperty(property, value));
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDeleteItemMessage(Agenda agenda, AgendaItem item)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)6);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      out.writeInt(item.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendUploadAgendaRequestMessage(long uploadID, String agendaName, long size)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)7);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(uploadID);
      // Sub-codes under command 7 are 1 request, 3 data, 4 ack, 5 complete and 6 cancel. Every
      // message leads with the upload ID so the peer can route it.
      out.writeByte(1);
      out.writeUTF(agendaName);
      out.writeLong(size);
      out.flush();
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendUploadAgendaDataMessage(long uploadID, byte[] buffer, int offset, int length)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)7);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(uploadID);
      out.writeByte(3);
      // The raw bytes follow the header with no length field. The receiver takes the rest of the
      // payload as data.
      out.write(buffer, offset, length);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    // The data, ack, complete and cancel messages go through this overload with fixed extra
    // arguments. The request and all download messages use the plain fireChannelData.
    fireChannelData(0, e, true, (byte)-2);
  }

  private void sendUploadAgendaAckMessage(long uploadID)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)7);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(uploadID);
      out.writeByte(4);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(0, e, true, (byte)-2);
  }

  private void sendUploadAgendaCompleteMessage(long uploadID, long crc32)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)7);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(uploadID);
      out.writeByte(5);
      // The CRC32 value is carried in a long. The receiver compares it against its own checksum of
      // the received bytes.
      out.writeLong(crc32);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(0, e, true, (byte)-2);
  }

  private void sendUploadAgendaCancelMessage(long uploadID)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)7);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(uploadID);
      out.writeByte(6);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(0, e, true, (byte)-2);
  }

  private void sendDownloadAgendaRequestMessage(long downloadID, Agenda agenda, File destination)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)8);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(downloadID);
      // The download commands 8, 19 and 20 share sub-codes 1 for request and 6 for cancel. A
      // cancel carries only the download ID.
      out.writeByte(1);
      out.writeInt(agenda.getID());
      // The absolute path is sent so the destination stays unambiguous when the reply refers back
      // to it.
      out.writeUTF(destination.getAbsolutePath());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDownloadAgendaCancelMessage(long downloadID)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)8);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(downloadID);
      out.writeByte(6);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDownloadFileRequestMessage(long downloadID, Agenda agenda, AgendaFile file, File destination)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)19);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(downloadID);
      out.writeByte(1);
      out.writeInt(agenda.getID());
      out.writeInt(file.getID());
      out.writeUTF(destination.getAbsolutePath());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDownloadFileCancelMessage(long downloadID)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)19);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(downloadID);
      out.writeByte(6);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDownloadDefinitionRequestMessage(long downloadID, Agenda agenda)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)20);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(downloadID);
      out.writeByte(1);
      out.writeInt(agenda.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDownloadDefinitionCancelMessage(long downloadID)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)20);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeLong(downloadID);
      out.writeByte(6);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendReleaseDefinitionMessage(Agenda agenda)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)10);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendActivateAgendaMessage(Agenda agenda)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)11);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendDeactivateAgendaMessage(Agenda agenda)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)12);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendAutoloadAgendaMessage(Agenda agenda)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)13);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendRequestEditAgendaMessage(Agenda agenda)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)14);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendRespondEditAgendaMessage(Agenda agenda, boolean granted, short requester)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)15);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      out.writeBoolean(granted);
      // The requester ID is echoed back so the response can be matched to the client that asked.
      out.writeShort(requester);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendStartTimerMessage(Agenda agenda, AgendaNode node)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)17);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      out.writeInt(node.getID());
      // The duration is sent with the start so all receivers time from the same value. The stop
      // message carries only the IDs.
      out.writeInt(node.getDuration());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendStopTimerMessage(Agenda agenda, AgendaNode node)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)18);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      out.writeInt(node.getID());
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  private void sendEditAgendaMessage(Agenda agenda, short editor)
      throws IOException {
    ChannelDataEvent e=ChannelDataEvent.getInstance(this, (short)0, (byte)16);
    DataOutputStream out=null;
    try {
      out=e.write();
      out.writeInt(agenda.getID());
      out.writeShort(editor);
    }
    finally {
      if (out!=null) {
        try { out.close(); } catch (IOException ex) {}
      }
    }
    fireChannelData(e);
  }

  /**
   * The fields are the failed command byte, a class name and the message text, in that order.
   */
  private void receiveErrorMessage(DataInputStream in)
      throws IOException {
    byte command=in.readByte();
    String className=in.readUTF();
    String message=in.readUTF();
    displayServiceError(command, className, message);
  }

  private void receiveNewAgendaMessage(DataInputStream in)
      throws IOException {
    int agendaID=in.readInt();
    String agendaName=in.readUTF();
    short requester=in.readShort();
    performNewAgenda(agendaID, agendaName, requester);
  }

  private void receiveChangeAgendaMessage(DataInputStream in)
      throws IOException {
    // Both fields are read before the lookup, so the stream is fully consumed even when the
    // message is then dropped.
    int agendaID=in.readInt();
    String property=in.readUTF();

    Agenda ag=library.getAgendaByID(agendaID);
    // Changes to an unknown agenda ID are ignored, for example after removeAllAgendas has cleared
    // the library.
    if (ag==null) {
      return;
    }
    String[] pair=AgendaProtocol.parseProperty(property);
    // A property string that parseProperty rejects is dropped without an error.
    if (pair==null) {
      return;
    }
    String name=pair[0];
    String value=pair[1];
    performChangeAgenda(ag, name, value);
  }

  private void receiveDeleteAgendaMessage(DataInputStream in)
      throws IOException {
    int agendaID=in.readInt();
    // The requester ID is passed on so performDeleteAgenda can distinguish who initiated the
    // delete.
    short requester=in.readShort();
    performDeleteAgenda(agendaID, requester);
  }
}
