package com.dormelio.groupware.agenda.module;
import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.AgendaLibrary;
import com.dormelio.groupware.agenda.AgendaNode;
import com.dormelio.groupware.agenda.AgendaProtocol;
import com.dormelio.groupware.agenda.AgendaText;
import com.dormelio.groupware.agenda.AgendaTopic;
import com.dormelio.groupware.agenda.AgendaUtils;
import com.dormelio.groupware.agenda.LoadAgendaOperation;
import com.dormelio.groupware.agenda.QuotaExceededException;
import com.dormelio.groupware.agenda.event.ChairListener;
import com.dormelio.groupware.imps.OpenDocumentAPI;
import com.dormelio.groupware.module.ApplicationBean;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.OperationDialog;
import com.dormelio.imps.Imps;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.event.Operation;
import com.dormelio.util.event.OperationAdapter;
import com.dormelio.util.event.OperationEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class AgendaBean
    extends ApplicationBean
    implements ChannelListener, ChannelDataListener, ChairListener,
               PropertyChangeListener
{
 /** The agenda module. */
 private AgendaModule module;

 /** The translation delegate. */
 private I18n i18n;

 /** The agenda library. */
 private AgendaLibrary library = new AgendaLibrary();

 /** All in progress agenda uploads, keyed by ID. */
 private HashMap uploads = new HashMap();

 /** All in progress agenda downloads, keyed by ID. */
 private HashMap downloads = new HashMap();

 /** The panel used for editing agendas. */
 private EditorPanel editorPanel;

 /**
  * Receives a new item message and applies it to the library.
  */
 private void receiveNewItemMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  int parentID = in.readInt();
  int index =  in.readInt();
  String itemType = in.readUTF();
  ArrayList properties = new ArrayList();

  must_read:
  while (true)
  {
   try
   {
    String property = in.readUTF();
    properties.add(property);
   }
   catch (EOFException ex)
   {
    break must_read;
   }
  }

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  AgendaItem parent = null;
  if (parentID != -1)
  {
   parent = ag.getItemByID(parentID);
   if (parent == null) return;
  }
  synchronized (ag)
  {
   AgendaItem it;
   if (itemType.equals("file"))
    it = new AgendaFile();
   else if (itemType.equals("topic"))
    it = new AgendaTopic();
   else if (itemType.equals("text"))
    it = new AgendaText();
   else if (itemType.equals("action"))
    it = new AgendaAction();
   else
    return;
   Iterator itr = properties.iterator();
   while (itr.hasNext())
   {
    String property = (String)itr.next();
    String[] pair = AgendaProtocol.parseProperty(property);
    if (pair == null) continue;
    AgendaProtocol.setProperty(it, pair[0], pair[1]);
   }
   performNewItem(ag, it, parent, index);
  }
 }

 /**
  * Receives a change item message and applies it to the library.
  */
 private void receiveChangeItemMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  int itemID = in.readInt();
  String property = in.readUTF();
  String[] pair = AgendaProtocol.parseProperty(property);
  if (pair == null) return;
  String name = pair[0];
  String value = pair[1];

  performChangeItem(agendaID, itemID, name, value);
 }

 /**
  * Receives a delete item message and applies it to the library.
  */
 private void receiveDeleteItemMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  int itemID = in.readInt();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  AgendaItem it = ag.getItemByID(itemID);
  if (it == null) return;

  performDeleteItem(ag, it);
 }

 /**
  * Receives an upload agenda message and processes it.
  */
 private void receiveUploadAgendaMessage(DataInputStream in)
     throws IOException
 {
  long uploadID = in.readLong();
  byte messageType = in.readByte();
  Object key = new Long(uploadID);

  AgendaUpload ul;
  int agendaID;
  long receivedSize;

  switch (messageType)
  {
   case 2:
    agendaID = in.readInt();
    ul = (AgendaUpload)uploads.get(key);
    if (ul != null) ul.start(agendaID);
    break;

   case 4:
    receivedSize = in.readLong();
    ul = (AgendaUpload)uploads.get(key);
    if (ul != null) ul.ack(receivedSize);
    break;
  }
 }

 /**
  * Receives a download agenda message and processes it.
  */
 private void receiveDownloadAgendaMessage(DataInputStream in)
     throws IOException
 {
  long downloadID = in.readLong();
  byte messageType = in.readByte();
  Object key = makeDownloadKey(downloadID);

  Download dl;
  int agendaID;
  String path;
  long size;
  long crc32;
  Agenda ag;

  switch (messageType)
  {
   case 1:
    agendaID = in.readInt();
    path = in.readUTF();
    size = in.readLong();
    ag = library.getAgendaByID(agendaID);
    if (ag == null) return;
    dl = new Download(ag, new File(path), size);
    downloads.put(key, dl);
    break;

   case 3:
    dl = (Download)downloads.get(key);
    if (dl != null) dl.receive(in);
    break;

   case 5:
    dl = (Download)downloads.remove(key);
    if (dl != null)
    {
     crc32 = in.readLong();
     dl.finish(crc32);
    }
    break;

   case 6:
    dl = (Download)downloads.remove(key);
    if (dl != null) dl.halt();
    break;
  }
 }

 /**
  * Receives a download file message and processes it.
  */
 private void receiveDownloadFileMessage(DataInputStream in)
     throws IOException
 {
  long downloadID = in.readLong();
  byte messageType = in.readByte();
  Object key = makeDownloadKey(downloadID);

  Download dl;
  int agendaID, fileID;
  String path;
  long size;
  long crc32;

  switch (messageType)
  {
   case 1:
    agendaID = in.readInt();
    fileID = in.readInt();
    path = in.readUTF();
    size = in.readLong();

    Agenda ag = library.getAgendaByID(agendaID);
    if (ag == null) return;
    AgendaItem it = ag.getItemByID(fileID);
    if (it == null || !(it instanceof AgendaFile)) return;
    AgendaFile file = (AgendaFile)it;

    dl = new Download(ag, file, new File(path), size);
    downloads.put(key, dl);
    break;

   case 3:
    dl = (Download)downloads.get(key);
    if (dl != null) dl.receive(in);
    break;

   case 5:
    dl = (Download)downloads.remove(key);
    if (dl != null)
    {
     crc32 = in.readLong();
     dl.finish(crc32);
    }
    break;

   case 6:
    dl = (Download)downloads.remove(key);
    if (dl != null) dl.halt();
    break;
  }
 }

 /**
  * Receives a download agenda definition message and processes it.
  */
 private void receiveDownloadDefinitionMessage(DataInputStream in)
     throws IOException
 {
  long downloadID = in.readLong();
  byte messageType = in.readByte();
  Object key = makeDownloadKey(downloadID);

  Download dl;
  int agendaID;
  long size;
  long crc32;

  switch (messageType)
  {
   case 1:
    agendaID = in.readInt();
    size = in.readLong();
    Agenda ag = library.getAgendaByID(agendaID);
    if (ag == null) return;
    dl = new Download(ag, size);
    downloads.put(key, dl);
    break;

   case 3:
    dl = (Download)downloads.get(key);
    if (dl != null) dl.receive(in);
    break;

   case 5:
    dl = (Download)downloads.remove(key);
    if (dl != null)
    {
     crc32 = in.readLong();
     dl.finish(crc32);
     performDefineAgenda(dl.getAgenda(), new ByteArrayInputStream(
      dl.getReceivedData()));
    }
    break;

   case 6:
    dl = (Download)downloads.remove(key);
    if (dl != null) dl.halt();
    break;
  }
 }

 /**
  * Receives an activate agenda message and processes it.
  */
 private void receiveActivateAgendaMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  short requester = in.readShort();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  if (library.isActiveAgenda(ag)) return;
  library.activateAgenda(ag, requester);
 }

 /**
  * Receives a deactivate agenda message and processes it.
  */
 private void receiveDeactivateAgendaMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  short requester = in.readShort();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  library.deactivateAgenda(ag, requester);
 }

 /**
  * Receives a autoload agenda message and processes it.
  */
 private void receiveAutoloadAgendaMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  short requester = in.readShort();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  if (library.isAgendaAutoloaded(ag)) return;
  library.autoloadAgenda(ag, requester);
 }

 /**
  * Receives a request edit agenda message and processes it.
  */
 private void receiveRequestEditAgendaMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  short requester = in.readShort();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;

  ClientInfo ci = (ClientInfo)clients.get(requester);
  if (ci == null) return;

  boolean granted = false;
  if (isMe(ag.getEditor()))
  {
   int resp = ModalDialog.showConfirmDialogTimeout(10, this,
    i18n.getString(StringsProperties.AGENDABEAN_CONTROLREQUESTQUESTION,
    ci.getDisplayName()),
    i18n.getString(StringsProperties.AGENDABEAN_CONTROLREQUESTTITLE),
    0, 3, null);
   if (resp != 1) granted = true;
  }
  sendRespondEditAgendaMessage(ag, granted, requester);
 }

 /**
  * Receives a respond edit agenda message and processes it.
  */
 private void receiveRespondEditAgendaMessage(DataInputStream in)
     throws IOException
 {
  boolean granted = in.readBoolean();
  short editor = in.readShort();

  if (!granted && !isMe(editor))
  {
   ClientInfo ci = (ClientInfo)clients.get(editor);
   if (ci == null) return;

   ModalDialog.showMessageDialog(this,
    i18n.getString(StringsProperties.AGENDABEAN_CONTROLREQUESTREFUSEDMESSAGE,
    ci.getDisplayName()),
    i18n.getString(StringsProperties.AGENDABEAN_CONTROLREQUESTREFUSEDTITLE),
    2);
  }

 }

 /**
  * Receives an edit agenda message and processes it by changing the editor
  * of the agenda specified. The editor is the client that currently has
  * controls for editing the agenda.
  */
 private void receiveEditAgendaMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  short editor = in.readShort();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;

  ag.setEditor(editor);
 }

 /**
  * Receives a start timer message and processes it.
  */
 private void receiveStartTimerMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  int nodeID = in.readInt();
  int duration = in.readInt();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  AgendaItem it = ag.getItemByID(nodeID);
  if (!(it instanceof AgendaNode)) return;
  ag.startTimer((AgendaNode)it, duration);
 }

 /**
  * Receives a stop timer message and processes it.
  */
 private void receiveStopTimerMessage(DataInputStream in)
     throws IOException
 {
  int agendaID = in.readInt();
  int nodeID = in.readInt();

  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  AgendaItem it = ag.getItemByID(nodeID);
  if (!(it instanceof AgendaNode)) return;
  ag.stopTimer((AgendaNode)it);
 }

 /**
  * Performs a new agenda command.
  *
  * @throws IOException  if an I/O error occurs.
  */
 private void performNewAgenda(int agendaID, String agendaName, short requester)
     throws IOException
 {
  if (agendaID != -1 &&
      library.getAgendaByID(agendaID) != null) return;
  Agenda ag = new Agenda(agendaName);
  ag.setID(agendaID);
  try
  {
   library.addAgenda(ag, requester);
  }
  catch (QuotaExceededException ex)
  {
   /* ignored -- the agenda is dropped */
  }
 }

 /**
  * Performs an upload agenda command.
  *
  * @throws IOException  if an I/O error occurs.
  */
 private void performUploadAgenda(File file, boolean suppressEdit)
     throws IOException
 {
  String[] parts = AgendaUtils.parseFileName(file);

  Agenda ag = new Agenda(parts[0]);
  AgendaUpload ul = new AgendaUpload(ag, file, suppressEdit);
  uploads.put(new Long(ul.getID()), ul);
  sendUploadAgendaRequestMessage(ul.getID(), ag.getName(), file.length());
 }

 /**
  * Performs an open agenda command.
  */
 private void performOpenAgenda(File file)
 {
  try
  {
   String[] parts = AgendaUtils.parseFileName(file);
   Agenda ag = new Agenda(parts[0], file);
   library.addAgenda(ag, (short)-32767);
  }
  catch (QuotaExceededException ex)
  {
   /* ignored */
  }
 }

 /**
  * Performs a change agenda command.
  */
 private void performChangeAgenda(Agenda agenda, String propertyName,
     String propertyValue)
 {
  AgendaProtocol.setProperty(agenda, propertyName, propertyValue);
 }

 /**
  * Performs a delete agenda command.
  */
 private void performDeleteAgenda(int agendaID, short requester)
 {
  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  library.removeAgenda(ag, requester);
 }

 /**
  * Performs a new item command on an agenda.
  */
 private void performNewItem(Agenda agenda, AgendaItem item,
     AgendaItem parent, int index)
 {
  if (item instanceof AgendaFile)
  {
   agenda.addFile((AgendaFile)item, index);
  }
  else if (item instanceof AgendaNode)
  {
   AgendaNode node = (AgendaNode)item;
   if (parent != null)
   {
    if (parent instanceof AgendaTopic)
     ((AgendaTopic)parent).addNode(node, index);
    else if (parent instanceof AgendaAction &&
        node instanceof AgendaAction)
     ((AgendaAction)parent).addAction((AgendaAction)node, index);
   }
   else
   {
    agenda.addNode(node, index);
   }
  }
 }

 /**
  * Performs a change item command on an agenda.
  */
 private void performChangeItem(int agendaID, int itemID,
     String propertyName, String propertyValue)
 {
  Agenda ag = library.getAgendaByID(agendaID);
  if (ag == null) return;
  AgendaItem it = ag.getItemByID(itemID);
  if (it == null) return;
  AgendaProtocol.setProperty(it, propertyName, propertyValue);
 }

 /**
  * Performs a delete item command on an agenda.
  */
 private void performDeleteItem(Agenda agenda, AgendaItem item)
 {
  if (item instanceof AgendaFile)
  {
   agenda.removeFile((AgendaFile)item);
  }
  else if (item instanceof AgendaNode)
  {
   AgendaNode node = (AgendaNode)item;
   AgendaItem parent = node.getParent();
   if (parent != null)
   {
    if (parent instanceof AgendaTopic)
     ((AgendaTopic)parent).removeNode(node);
    else if (parent instanceof AgendaAction &&
        node instanceof AgendaAction)
     ((AgendaAction)parent).removeAction((AgendaAction)node);
   }
   else
   {
    agenda.removeNode(node);
   }
  }
 }

 /**
  * Performs a save file command on an agenda.
  *
  * @throws IOException  if an I/O error occurs.
  */
 private void performSaveFile(Agenda agenda, AgendaFile file,
     File destination)
     throws IOException
 {
  InputStream in = null;
  OutputStream out = null;

  try
  {
   out = new BufferedOutputStream(new FileOutputStream(destination));
   in = new BufferedInputStream(new FileInputStream(
    new File(file.getPath())));

   int bytesRead;
   byte[] buf = new byte[1024];
   while ((bytesRead = in.read(buf)) != -1)
    out.write(buf, 0, bytesRead);
  }
  finally
  {
   if (out != null)
   {
    try
    {
     out.close();
    }
    catch (IOException ex)
    {
    }
   }
   if (in != null)
   {
    try
    {
     in.close();
    }
    catch (IOException ex)
    {
    }
   }
  }
 }

 /**
  * Performs a define agenda command that is from a local file.
  */
 private void performDefineAgenda(Agenda agenda)
 {
  final Operation op = new LoadAgendaOperation(agenda,
   i18n.getString(StringsProperties.AGENDABEAN_OPENOPERATIONNAME,
   agenda.getName()));
  op.addOperationListener(new OperationAdapter()
  {
   public void progressFinished(OperationEvent e)
   {
    Operation op = e.getOperation();
    performEditAgenda((Agenda)op.getObject());
   }

   public void progressError(OperationEvent e)
   {
    ModalDialog.showMessageDialog(AgendaBean.this,
     i18n.getString(StringsProperties.AGENDABEAN_OPENAGENDAFAILEDMESSAGE),
     i18n.getString(StringsProperties.AGENDABEAN_OPENAGENDAFAILEDTITLE),
     0);
   }
  });
  op.start();
  OperationDialog.trackProgress(op, this);
 }

 /**
  * Performs a define agenda command that is from the network.
  */
 private void performDefineAgenda(Agenda agenda, InputStream in)
     throws IOException
 {
  agenda.load(in);
  if (client.isPlayback() && !isViewableByEveryone()) return;
  performEditAgenda(agenda);
 }

 /**
  * Switches the panel to edit a new agenda.
  */
 private void performEditAgenda(final Agenda agenda)
 {
  SwingRunnerSupport.invokeLater(new Runnable()
  {
   public void run()
   {
    Agenda ag = editorPanel.getAgenda();
    if (ag != agenda)
    {
     editorPanel.setAgenda(agenda);
     updateWindowTitle();

     if (ag != null && client.isConnected())
     {
      try
      {
       if (ag.getEditor() == client.getAddress())
        sendEditAgendaMessage(ag, (short)-32767);
       sendReleaseDefinitionMessage(ag);
      }
      catch (IOException ex)
      {
       ModalDialog.showMessageDialogAsync(-1,
        AgendaBean.this, i18n.getString(
        StringsProperties.AGENDABEAN_CLOSEAGENDAFAILEDMESSAGE),
        i18n.getString(StringsProperties.AGENDABEAN_CLOSEAGENDAFAILEDTITLE),
        0);
      }
     }
    }
    if (getView() == 1)
     setView(2);
    module.setVisible(true);

    /* Only check if not online or we're controlling the editable
     * agenda.
     */
    if (ag != agenda && (!isOnline() || isMe(agenda.getEditor())))
    {
     AgendaValidator.CompatibilityReport rep =
      AgendaValidator.checkCompatibility(agenda);
     StringBuffer msg = new StringBuffer();
     if (rep.isUnsupportedVersion())
     {
      msg.append(i18n.getString(
       StringsProperties.AGENDABEAN_AGENDACOMPATIBILITYUNSUPPORTEDVERSIONMESSAGE));
     }
     if (rep.hasUnknownCommands())
     {
      if (msg.length() != 0) msg.append("\n\n");
      msg.append(i18n.getString(
       StringsProperties.AGENDABEAN_AGENDACOMPATIBILITYUNKNOWNCOMMANDMESSAGE));
     }
     if (msg.length() != 0)
     {
      ModalDialog.showMessageDialogAsync(-1,
       AgendaBean.this, msg.toString(),
       i18n.getString(StringsProperties.AGENDABEAN_AGENDACOMPATIBILITYISSUETITLE),
       2);
     }
    }

    File f = agenda.getFile();
    if (f != null)
    {
     OpenDocumentAPI api = (OpenDocumentAPI)
      Imps.findBest(OpenDocumentAPI.class);
     if (api != null) api.documentOpened(f);
    }

    String prefix = module.getPrefix();
    Preferences prefs = module.getPreferences();
    if (client.isConnected() &&
        AgendaPreferences.isViewFunctionActivatesAgenda(prefix, prefs) &&
        canActivateAgenda(agenda))
    {
     try
     {
      sendActivateAgendaMessage(agenda);
     }
     catch (IOException ex)
     {
      ModalDialog.showMessageDialog(AgendaBean.this,
       i18n.getString(StringsProperties.AGENDABEAN_ACTIVATEAGENDAFAILEDMESSAGE),
       i18n.getString(StringsProperties.AGENDABEAN_ACTIVATEAGENDAFAILEDTITLE),
       0);
     }
    }
   }
  });
 }
}
