package com.dormelio.groupware.agenda.module;
import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.AgendaLibrary;
import com.dormelio.groupware.agenda.AgendaNode;
import com.dormelio.groupware.agenda.AgendaTopic;
import com.dormelio.groupware.agenda.SaveAgendaOperation;
import com.dormelio.groupware.agenda.SaveAgendaTextOperation;
import com.dormelio.groupware.agenda.Transfer;
import com.dormelio.groupware.agenda.event.ChairListener;
import com.dormelio.groupware.imps.OpenDocumentAPI;
import com.dormelio.groupware.module.ApplicationBean;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.OperationDialog;
import com.dormelio.gui.swing.CFileChooser;
import com.dormelio.imps.Imps;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;
import com.dormelio.util.event.Operation;
import com.dormelio.util.event.OperationAdapter;
import com.dormelio.util.event.OperationEvent;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

class AgendaBean extends ApplicationBean implements ChannelListener,ChannelDataListener,ChairListener,PropertyChangeListener
{
  private AgendaModule module;
  private I18n i18n;

  private AgendaLibrary library = new AgendaLibrary();
  private ActionDialog actionPalette;

  private int view;
  private LibraryPanel libraryPanel;
  private EditorPanel editorPanel;

  private File lastDirectory;
  private SaveAgendaDocumentFilter saveAgendaDocumentFilter = new SaveAgendaDocumentFilter();
  private TextFileFilter textFileFilter = new TextFileFilter();
  private FileFilter lastSaveFilter = saveAgendaDocumentFilter;

  /**
   * Where a new node is inserted. The defaults are no parent, index -1, no node losing children
   * and a first reparented child index of 0.
   */
  private static class InsertionLocation
  {
    public AgendaNode parent = null;
    public int index = -1;
    public AgendaNode nodeLosingChildren = null;
    public int firstReparentedChildIndex = 0;
  }

  //********************************************************************
  //      Saving Agendas
  //********************************************************************

  boolean doSaveAgenda(boolean newFile,boolean asynchronous)
  {
    // Returning true means the caller may go on; false means the user cancelled the chooser or the
    // save failed. canCloseAgenda relies on this to keep the agenda open.
    if(view != 2 &&
        view != 3)
      return(true);

    Agenda ag = editorPanel.getAgenda();
    if(isProtected() && !isMe(ag.getEditor()))
      return(true);

    File f = ag.getFile();
    boolean extChange = false;
    if(f != null)
      extChange = !f.getName().endsWith(".elpx");
    
    // A file chooser is always shown when connected, when no file is set yet, or when the current
    // file is not .elpx. Otherwise the save goes straight to the existing file.
    if(newFile || client.isConnected() || f == null || extChange)
    {
      if(extChange)
      {
        int answer = ModalDialog.showConfirmDialog(
            this,
            i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDAREQUIREDMESSAGE),
            i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDATITLE),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE);
        // Declining still returns true, so a pending close goes ahead without saving.
        if(answer != JOptionPane.YES_OPTION)
          return(true);
      }
      
      f = getSaveFile(ag);
      if(f == null)
        return(false);
    }

    // Request a download if connected and saving in the native format (.elpx)
    if(client.isConnected() && (lastSaveFilter == saveAgendaDocumentFilter))
    {
      try
      {
        sendDownloadAgendaRequestMessage(newDownloadID(), ag, f);
      }
      catch(IOException ex)
      {
        ex.printStackTrace();
        ModalDialog.showMessageDialog(
            this,
            i18n.getString(StringsProperties.AGENDABEAN_DOWNLOADAGENDAFAILEDMESSAGE),
            i18n.getString(StringsProperties.AGENDABEAN_DOWNLOADAGENDAFAILEDTITLE),
            JOptionPane.ERROR_MESSAGE);
        return(false);
      }
    }
    else // otherwise saving as text or offline...
    {
      Operation op = null;
      if(lastSaveFilter == saveAgendaDocumentFilter)
      {
        op = new SaveAgendaOperation(ag,f,
            i18n.getString(StringsProperties.AGENDABEAN_SAVEOPERATIONNAME,f.getName()));
      }
      else if(lastSaveFilter == textFileFilter)
      {
        SaveAgendaTextOperation sop = new SaveAgendaTextOperation(ag,f,
            i18n.getString(StringsProperties.AGENDABEAN_SAVEOPERATIONNAME,f.getName()));
        sop.setExpandCompoundActions(!client.isConnected() || isChair()); // only expand when offline or chair
        op = sop;
      }

      // The asynchronous path reports errors through the listener. The synchronous path used on
      // close runs the save on this thread, so it finishes before the caller goes on.
      if(asynchronous)
      {
        op.addOperationListener(new OperationAdapter()
        {
          public void progressFinished(OperationEvent e)
          {
            String prefix = module.getPrefix();
            Preferences prefs = module.getPreferences();
            int maxPlanSize = AgendaPreferences.getMaxPlanSize(prefix,prefs);

            Operation op = (Operation)e.getOperation();
            Agenda ag = (Agenda)op.getObject();
            // Reads the file from the agenda passed with the event rather than the local f of the
            // outer method.
            File f = ag.getFile();
            // Size check runs after the save completes and only warns; the file is kept. With a
            // limit of 5 this compares against 5*1024*1024 = 5,242,880 bytes.
            if(f!= null && f.length() >= maxPlanSize*1024*1024)
            {
              ModalDialog.showMessageDialog(
                  AgendaBean.this,
                  i18n.getString(StringsProperties.AGENDABEAN_SAFESIZEEXCEEDEDMESSAGE,Integer.valueOf(maxPlanSize)),
                  i18n.getString(StringsProperties.AGENDABEAN_SAFESIZEEXCEEDEDTITLE),
                  JOptionPane.WARNING_MESSAGE);
            }

            OpenDocumentAPI api = (OpenDocumentAPI) Imps.findBest(OpenDocumentAPI.class);
            if (api != null && f != null)
              api.documentOpened(f);
          }

          public void progressError(OperationEvent e)
          {
            ModalDialog.showMessageDialog(
                AgendaBean.this,
                i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDAFAILEDMESSAGE),
                i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDAFAILEDTITLE),
                JOptionPane.ERROR_MESSAGE);
          }
        });

        op.start();
        OperationDialog.trackProgress(op,this);
      }
      else
      {
        op.run();

        OpenDocumentAPI api = (OpenDocumentAPI)Imps.findBest(OpenDocumentAPI.class);
        if(api != null)
          api.documentOpened(f);
      }
    }

    return(true);
  }

  private File getSaveFile(Agenda agenda)
  {
    // The chooser starts in the last used directory with the agenda's name as the proposed file.
    File f = new File(lastDirectory,agenda.getName());

    CFileChooser ch = new CFileChooser(lastDirectory);
    ch.setDialogTitle(i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDATITLE));
    ch.removeChoosableFileFilter(ch.getAcceptAllFileFilter());
    boolean canSaveNative = false;
    // The native filter is offered only offline or to the chair. Otherwise text is the sole
    // filter, so lastSaveFilter becomes the text filter after approval.
    if(!client.isConnected() || isChair())
    {
      ch.addChoosableFileFilter(saveAgendaDocumentFilter);
      canSaveNative = true;
    }
    ch.addChoosableFileFilter(textFileFilter);
    // Restore the last chosen format only when it can appear in the list.
    if(canSaveNative)
      ch.setFileFilter(lastSaveFilter);
    ch.setSelectedFile(f);
    
    if(ch.showSaveDialog(getAppFrame()) != JFileChooser.APPROVE_OPTION)
      return(null);

    lastDirectory = ch.getCurrentDirectory();
    lastSaveFilter = ch.getFileFilter();
    f = ch.getSelectedFile();

    String name = f.getName();
    // Forces the extension of the chosen format, e.g. "plan" becomes "plan.elpx" or "plan.txt".
    // The check for an existing file below therefore sees the final name.
    if(lastSaveFilter == saveAgendaDocumentFilter && !name.endsWith(".elpx"))
    {
      f = new File(f.getParentFile(),name + ".elpx");
    }
    else if(lastSaveFilter == textFileFilter && !name.endsWith(".txt"))
    {
      f = new File(f.getParentFile(),name + ".txt");
    }

    if(f.exists())
    {
      int answer = ModalDialog.showConfirmDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_AGENDAFILEEXISTSQUESTION,f.getName()),
          i18n.getString(StringsProperties.AGENDABEAN_AGENDAFILEEXISTSTITLE),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE);
      switch(answer)
      {
        case JOptionPane.YES_OPTION:
          // The existing file is deleted before the new one is written; if deletion fails nothing
          // is saved and null is returned.
          if(!f.delete())
          {
            ModalDialog.showMessageDialog(
                this,
                i18n.getString(StringsProperties.AGENDABEAN_REPLACEAGENDAFILEFAILEDMESSAGE,f.getName()),
                i18n.getString(StringsProperties.AGENDABEAN_REPLACEAGENDAFILEFAILEDTITLE),
                JOptionPane.ERROR_MESSAGE);
            return(null);
          }
          break;
        // Answering No or closing the dialog cancels the save.
        default:
          return(null);
      }
    }

    return(f);
  }

  //********************************************************************
  //      Printing Agendas
  //********************************************************************

  void doPrintAgenda()
  {
    if(view != 2 &&
        view != 3)
      return;

    Agenda ag = editorPanel.getAgenda();
    if(isProtected() && !isMe(ag.getEditor()))
      return;

    PageFormat format = module.getApplication().getPageFormat();
    Book bk = editorPanel.getPrintingView(format);
    PrinterJob job = module.getApplication().getPrintJob();
    job.setPageable(bk);
    // A cancelled print dialog returns without printing.
    if(!job.printDialog())
      return;

    try
    {
      job.print();
    }
    catch(PrinterException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_PRINTAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_PRINTAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  //********************************************************************
  //      Deleting Agendas
  //********************************************************************

  void doDeleteAgenda()
  {
    if(view != 1)
      return;

    Agenda[] ags = getTargetedAgendas();
    if(ags == null || ags.length == 0)
      return;

    String agendaQuestion;
    if(ags.length > 1)
    {
      agendaQuestion = i18n.getString(StringsProperties.AGENDABEAN_CONFIRMDELETEAGENDASQUESTION);
    }
    else
    {
      agendaQuestion = i18n.getString(StringsProperties.AGENDABEAN_CONFIRMDELETEAGENDAQUESTION);
    }

    int answer = ModalDialog.showConfirmDialog(
        this,
        agendaQuestion,
        i18n.getString(StringsProperties.AGENDABEAN_CONFIRMDELETEAGENDATITLE),
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE);
    if(answer != JOptionPane.YES_OPTION)
      return;

    try
    {
      // An IOException stops the loop, so agendas after the failing one are neither deleted nor
      // have their transfers cancelled.
      for(int i = 0;i < ags.length;i++)
      {
        // An agenda with transfers of kind 1 running has them cancelled instead of being deleted
        // in this pass.
        Transfer[] tfrs = ags[i].getTransfers(1);
        if(tfrs != null && tfrs.length != 0)
        {
          for(int j = 0;j < tfrs.length;j++)
            tfrs[j].cancel();
        }
        else
        {
          if(client.isConnected())
            sendDeleteAgendaMessage(ags[i]);
          else
            performDeleteAgenda(ags[i].getID(), (short) -32767);
        }
      }
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_DELETEAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_DELETEAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void doRenameAgenda()
  {
    if(view != 1)
      return;

    try
    {
      Agenda[] ags = getTargetedAgendas();
      if(ags == null || ags.length != 1)
        return;

      Agenda ag = ags[0];
      String name = ModalDialog.showInputDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_RENAMEAGENDAPROMPT),
          i18n.getString(StringsProperties.AGENDABEAN_RENAMEAGENDATITLE),
          JOptionPane.QUESTION_MESSAGE,
          ag.getName());
      // A cancelled dialog yields null; null and empty names both leave the agenda unchanged.
      if(name == null || name.length() == 0)
        return;

      // Connected clients ask for the change by message; offline the library is updated directly.
      if(client.isConnected())
        sendChangeAgendaMessage(ag,"filename",name);
      else
        performChangeAgenda(ag,"filename",name);
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_RENAMEAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_RENAMEAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  //********************************************************************
  //      Activating Agendas
  //********************************************************************

  void doActivateAgenda()
  {
    try
    {
      if(!client.isConnected())
        return;

      Agenda[] ags = getTargetedAgendas();
      if(ags == null || ags.length != 1)
        return;

      Agenda ag = library.getActiveAgenda();
      // Confirmation is needed only when some agenda is already active.
      if(ag != null)
      {
        int answer = ModalDialog.showConfirmDialog(
            this,
            i18n.getString(StringsProperties.AGENDABEAN_CONFIRMACTIVATEAGENDAQUESTION,
                ag.getName(),ags[0].getName()),
            i18n.getString(StringsProperties.AGENDABEAN_CONFIRMACTIVATEAGENDATITLE),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        if(answer != JOptionPane.YES_OPTION)
          return;
      }

      sendActivateAgendaMessage(ags[0]);
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_ACTIVATEAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_ACTIVATEAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void doDeactivateAgenda()
  {
    try
    {
      if(!client.isConnected())
        return;

      Agenda[] ags = getTargetedAgendas();
      if(ags == null || ags.length != 1)
        return;

      if(!library.isActiveAgenda(ags[0]))
        return;

      sendDeactivateAgendaMessage(ags[0]);
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_DEACTIVATEAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_DEACTIVATEAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  //********************************************************************
  //      Viewing and editing agendas
  //********************************************************************

  void doViewAgenda()
  {
    if(view != 1)
      return;

    try
    {
      Agenda[] ags = libraryPanel.getSelectedAgendas();
      if(ags.length != 1)
        return;

      Agenda ag = ags[0];
      if(client.isConnected())
      {
        // Skips the request while a kind-1 transfer is already running, so repeated view commands
        // do not start duplicate downloads.
        if(!ag.isTransferring(1))
          sendDownloadDefinitionRequestMessage(newDownloadID(),ag);
      }
      else
      {
        performDefineAgenda(ag);
      }
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void doEditAgenda()
  {
    if(view != 2 &&
       view != 3)
      return;

    try
    {
      Agenda ag = editorPanel.getAgenda();
      if(ag == null)
        return;

      // Offline this does nothing; the request only exists as a message.
      if(client.isConnected())
      {
        sendRequestEditAgendaMessage(ag);
      }
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_EDITAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_EDITAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void doUneditAgenda()
  {
    if(view != 2 &&
       view != 3)
      return;

    try
    {
      Agenda ag = editorPanel.getAgenda();
      if(ag == null)
        return;

      int answer = ModalDialog.showConfirmDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_CONFIRMUNEDITAGENDAQUESTION,ag.getName()),
          i18n.getString(StringsProperties.AGENDABEAN_CONFIRMUNEDITAGENDATITLE),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE);
      if(answer != JOptionPane.YES_OPTION)
        return;

      if(client.isConnected())
        sendEditAgendaMessage(ag, (short) -32767);
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_UNEDITAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_UNEDITAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  boolean doCloseAgenda(boolean unload)
  {
    if(!canCloseAgenda())
      return(false);

    // With unload false this only runs the save prompt and reports whether closing may proceed.
    if(unload)
      closeAgenda();
    
    return(true);
  }

  private boolean canCloseAgenda()
  {
    if(view != 2 &&
        view != 3)
      return(true);

    Agenda ag = editorPanel.getAgenda();
    if(ag == null)
      return(true);
    
    if(!client.isConnected())
    {
      // Only offline agendas are checked for unsaved changes; connected clients close without a
      // prompt.
      if(ag.isModified())
      {
        int answer = ModalDialog.showConfirmDialog(
            this,
            i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDAQUESTION,ag.getName()),
            i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDATITLE),
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        switch(answer)
        {
          case JOptionPane.YES_OPTION:
            // Saves synchronously so the close waits for the result. A cancelled chooser or failed
            // save keeps the agenda open.
            if(!doSaveAgenda(false, false))
              return(false);
            break;
          case JOptionPane.NO_OPTION:
            break;
          // Cancel or a closed dialog aborts the close.
          default:
            return(false);
        }
      }
    }

    return(true);
  }

  private void closeAgenda()
  {
    if(view != 2 &&
        view != 3)
      return;

    try
    {
      // Captured before the editor is cleared below, since the messages after that still need it.
      Agenda ag = editorPanel.getAgenda();
      if(ag == null)
        return;

      if(!client.isConnected())
      {
        // A new agenda that was never saved exists only locally and is dropped from the library on
        // close.
        if(ag.isNew())
          library.removeAgenda(ag, (short) -32767);
      }

      // The view and editor are reset before the messages are sent, so an IOException below leaves
      // the panel already closed.
      if(canViewLibrary())
        setView(1);
      editorPanel.setAgenda(null);

      if(client.isConnected())
      {
        // Edit rights are handed back only when this client holds them; the definition is released
        // in every connected case.
        if(ag.getEditor() == client.getAddress())
          sendEditAgendaMessage(ag, (short) -32767);
        sendReleaseDefinitionMessage(ag);
      }
    }
    catch(IOException ex)
    {
      ModalDialog.showMessageDialog(
          this,
          i18n.getString(StringsProperties.AGENDABEAN_CLOSEAGENDAFAILEDMESSAGE),
          i18n.getString(StringsProperties.AGENDABEAN_CLOSEAGENDAFAILEDTITLE),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void doEditFiles()
  {
    Agenda ag = editorPanel.getAgenda();
    if(ag == null)
      return;
    
    AgendaItem[] its = editorPanel.getSelectedItems();
    if(its == null || its.length == 0)
      return;
    // Only the first selected item's type is checked before every item is cast.
    if(!(its[0] instanceof AgendaFile))
      return;
    
    OpenDocumentAPI api = (OpenDocumentAPI)Imps.findBest(OpenDocumentAPI.class);
    if(api == null)
      return;
    
    for(int i = 0;i < its.length;i++)
    {
      AgendaFile file = (AgendaFile)its[i];
      File f = new File(file.getPath());
      // Paths that no longer exist on disk are skipped without a message.
      if(f.exists())
        api.openDocument(f);
    }
  }

  void doAddTopic()
  {
    AgendaTopic top = new AgendaTopic();
    top.setName(i18n.getString(StringsProperties.AGENDABEAN_DEFAULTTOPICNAME));
    doAddTopic(top);
  }

  void doAddTopic(AgendaTopic topic)
  {
    // Topics are added only in view 2, not view 3.
    if(view != 2)
      return;

    Agenda ag = editorPanel.getAgenda();
    // The insertion point is taken from the current state before the selection is cleared.
    InsertionLocation loc = getInsertionLocation(ag,topic);
    editorPanel.clearNodeSelection();
    editorPanel.requestFocusInAgenda();
    addItem(ag,topic,loc);
  }

  void setActionPaletteVisible(boolean visible)
  {
    // The palette is created at most once under this lock. Asking to hide it before it exists
    // creates nothing.
    synchronized(this)
    {
      if(actionPalette == null)
      {
        if(!visible)
          return;

        actionPalette = new ActionDialog(true);
        // Every show or hide is written to preferences and fired as "actionPaletteVisible" to
        // property listeners.
        actionPalette.addComponentListener(new ComponentAdapter()
        {
          public void componentShown(ComponentEvent e)
          {
            AgendaPreferences.setActionPaletteVisible(module.getPrefix(), module.getPreferences(), true);
            firePropertyChange("actionPaletteVisible",false,true);
          }

          public void componentHidden(ComponentEvent e)
          {
            AgendaPreferences.setActionPaletteVisible(module.getPrefix(), module.getPreferences(), false);
            firePropertyChange("actionPaletteVisible",true,false);
          }
        });
        String prefix = module.getPrefix();
        Preferences prefs = module.getPreferences();
        // Restores saved bounds when present; otherwise the dialog keeps its default placement.
        Rectangle b = AgendaPreferences.getActionPaletteBounds(prefix,prefs);
        if(b != null)
          actionPalette.setBounds(b);
      }
    }
    // Runs outside the lock. It is reached only once the palette exists, because the only path
    // that leaves it null returns early.
    actionPalette.setVisible(visible);
  }

  boolean isActionPaletteVisible()
  {
    return(actionPalette != null && actionPalette.isVisible());
  }

  void doAddAction()
  {
    (new ActionDialog(false)).show();
  }

  void doAddAction(Class commandInterface)
  {
    if(view != 2)
      return;

    AgendaAction act = new AgendaAction();
    // A null command interface gives a compound action, with no executable set up.
    act.setDescription(commandInterface == null ?
        i18n.getString(StringsProperties.AGENDABEAN_DEFAULTCOMPOUNDACTIONDESCRIPTION) :
          i18n.getString(StringsProperties.AGENDABEAN_DEFAULTACTIONDESCRIPTION));
    if(commandInterface != null)
    {
      Actions.setupExecutable(act,commandInterface);
      Actions.setupActionDescription(act);
    }
    doAddAction(act);
  }
}
