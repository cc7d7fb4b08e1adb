package com.dormelio.groupware.agenda.module;

import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaLibrary;
import com.dormelio.groupware.agenda.AgendaNode;
import com.dormelio.groupware.agenda.QuotaExceededException;
import com.dormelio.groupware.agenda.Transfer;
import com.dormelio.groupware.agenda.event.ChairListener;
import com.dormelio.groupware.agenda.module.action.ActionGroup;
import com.dormelio.groupware.agenda.module.action.ActionInfo;
import com.dormelio.groupware.imps.QuizModelAPI;
import com.dormelio.groupware.imps.WhiteboardModelAPI;
import com.dormelio.groupware.imps.quiz.Quiz;
import com.dormelio.groupware.imps.whiteboard.WhiteboardScreenNode;
import com.dormelio.groupware.module.ApplicationBean;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.EasyDialog;
import com.dormelio.gui.swing.CTree;
import com.dormelio.imps.Imps;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;
import com.dormelio.util.io.FileSysUtils;
import com.dormelio.util.log.LogSupport;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipException;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

class AgendaBean extends ApplicationBean
                        implements ChannelListener, ChannelDataListener, ChairListener, PropertyChangeListener {

    private AgendaModule module;

    private I18n i18n;



    //The local library of agendas
    private AgendaLibrary library = new AgendaLibrary();

    //Cache of active uploads: Map(Long -> AgendaUpload)
    private HashMap uploads = new HashMap();



    private EmbeddedContentCache contentCache = new EmbeddedContentCache();


    private void displayServiceError(byte command, String exceptionClassName, String exceptionMessage) {
        LogSupport.log(exceptionMessage);

        String msg;
        // The error arrives as a class name rather than an exception, so it is matched by name.
        // Any other name gets the general service message.
        if (exceptionClassName.equals(QuotaExceededException.class.getName())) {
            msg = i18n.getString(StringsProperties.AGENDABEAN_QUOTAEXCEEDEDMESSAGE);

        } else if (exceptionClassName.equals(ZipException.class.getName())) {
            msg = i18n.getString(StringsProperties.AGENDABEAN_BADZIPFILEMESSAGE);

        } else {
            msg = i18n.getString(StringsProperties.AGENDABEAN_SERVICEERRORMESSAGE);
        }

        ModalDialog.showMessageDialog(this,
                                      msg,
                                      i18n.getString(StringsProperties.AGENDABEAN_SERVICEERRORTITLE),
                                      JOptionPane.ERROR_MESSAGE);
    }


    /**
     * Returns false when the given agenda is already active. A different active agenda blocks
     * activation unless its editor is the special address or this client.
     */
    private boolean canActivateAgenda(Agenda agenda) {
        //Scan for an active agenda
        Agenda ag = library.getActiveAgenda();

        if (ag == null) {
            //No active agenda
            return true;
        } else if (ag == agenda) {
            //The agenda is already active
            return false;
        } else {
            //Found a different active agenda
            short editor = ag.getEditor();

            //Allowed only for the special editor address or when I am the editor
            return ((editor == -32767) || isMe(editor));
        }
    }

    Quiz[] getQuizzes(File file)
            throws IOException {

        return contentCache.getQuizzes(file);
    }

    WhiteboardScreenNode getWhiteboard(File file)
            throws IOException {

        return contentCache.getWhiteboard(file);
    }




    /**
     * Caches quizzes and whiteboards read from files, reloading when a file's modification time
     * changes.
     */
    private static class EmbeddedContentCache {

        private HashMap quizLists = new HashMap();
        private HashMap screenModels = new HashMap();

        /**
         * One timestamp per file serves both quiz and whiteboard lookups. Either lookup reloads
         * only when this entry is missing or differs from the file's current modification time.
         */
        private HashMap modificationDates = new HashMap();


        public Quiz[] getQuizzes(File file)
                throws IOException {

            List list = (List)quizLists.get(file);
            Long mod = (Long)modificationDates.get(file);
            // The Long is unboxed here, so the numeric times are compared.
            if ((mod ==  null) || (file.lastModified() != mod))  {

                QuizModelAPI api = (QuizModelAPI)Imps.findBest(QuizModelAPI.class);
                if (api != null) {

                    Quiz[] qzs = api.readQuizLibrary(file);
                    // A null or empty read keeps any earlier cached list, yet the timestamp below
                    // is still recorded, so the file is not read again until it changes.
                    if ((qzs != null) && (qzs.length != 0)) {
                        list = Arrays.asList(qzs);
                        quizLists.put(file, list);
                    }
                }
                modificationDates.put(file, new Long(file.lastModified()));
            }

            if (list != null) {
                // A new array is built on each call, so callers may change it without touching the
                // cache. The result is never null.
                return (Quiz[])list.toArray(new Quiz[0]);
            } else {
                return new Quiz[0];
            }
        }

        public WhiteboardScreenNode getWhiteboard(File file)
                throws IOException {

            WhiteboardScreenNode root = (WhiteboardScreenNode)screenModels.get(file);
            Long mod = (Long)modificationDates.get(file);
            if ((mod ==  null) || (file.lastModified() != mod))  {

                WhiteboardModelAPI api = (WhiteboardModelAPI)Imps.findBest(WhiteboardModelAPI.class);
                if (api != null) {

                    root = api.readWhiteboard(file);
                    screenModels.put(file, root);

                }
                modificationDates.put(file, new Long(file.lastModified()));
            }

            // May be null when no whiteboard model is available and nothing was cached for this
            // file.
            return root;
        }
    }




    /**
     * A single agenda upload.  Manages ACK pacing of the stream.
     *
     */
    private class AgendaUpload extends Transfer {

        private File file;
        private long id;
        private boolean suppressEdit;
        private InputStream inputStream;
        private long ackSize;


        public AgendaUpload(Agenda agenda, File file, boolean suppressEdit) {
            super(agenda, 1);

            this.file = file;

            id = newUploadID();
            this.suppressEdit = suppressEdit;

            setBufferSize(400);
            // Starts at the file's current length. It is refreshed on every read, so a growing
            // file extends the transfer.
            setTransferSize(file.length());
        }


        public long getID() {
            return id;
        }

        public Agenda getAgenda() {
            return (Agenda)getObject();
        }


        public void start(int agendaID)
                throws IOException {

            // The stream is opened before the agenda is registered, so a missing file throws
            // before the library changes.
            inputStream = new BufferedInputStream(new FileInputStream(file));

            try {
                Agenda ag = getAgenda();
                // The ID is set before the agenda joins the library, and the library entry exists
                // before super.start() begins streaming.
                ag.setID(agendaID);
                ag.addTransfer(this);

                // When the library rejects the agenda for quota, super.start() is never reached
                // and the transfer does not run.
                library.addAgenda(ag, client.getAddress());

                module.setVisible(true);
                super.start();

            } catch (QuotaExceededException ex) {
                //Ignore
            }
        }


        public int read(byte[] buffer)
                throws IOException {

            //Grow transfer size if the underlying file increases size
            setTransferSize(file.length());

            return inputStream.read(buffer);
        }

        public void write(byte[] buffer, int offset, int length)
                throws IOException {

            sendUploadAgendaDataMessage(id, buffer, offset, length);
        }


        /**
         * Holds the lock from sending the ack request until wait() releases it, so an ack()
         * arriving on another thread cannot run before the wait begins and be lost. Returns 0 when
         * the request cannot be sent or the wait is interrupted.
         */
        public synchronized long waitFor() {
            try {
                // Reset first so a size from the previous round is never returned.
                ackSize = 0;

                sendUploadAgendaAckMessage(id);
                wait();

            } catch (IOException ex) {
            } catch (InterruptedException ex) {}

            return ackSize;
        }

        /**
         * Must stay synchronized because notifyAll() needs the monitor, and it is what wakes the
         * thread blocked in waitFor().
         */
        public synchronized void ack(long ackSize) {
            this.ackSize = ackSize;

            notifyAll();
        }


        public void close()
                throws IOException {

            inputStream.close();
        }

        public void completed(long crc32)
                throws IOException {

            // An IOException from the completion message propagates to the caller. Only a failure
            // of the follow-up definition request below is shown in a dialog.
            sendUploadAgendaCompleteMessage(id, crc32);

            //Request the agenda definition so it can be displayed
            try {
                String prefix = module.getPrefix();
                Preferences prefs = module.getPreferences();

                // The definition is requested only when editing was not suppressed for this upload
                // and the open preference asks for the agenda to be shown.
                if (!suppressEdit && AgendaPreferences.isOpenFunctionDisplaysAgenda(prefix, prefs)) {

                    Agenda ag = getAgenda();
                    sendDownloadDefinitionRequestMessage(newDownloadID(), ag);
                }

            } catch (IOException ex) {
                ModalDialog.showMessageDialog(AgendaBean.this,
                                              i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDMESSAGE),
                                              i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDTITLE),
                                              JOptionPane.ERROR_MESSAGE);
            }
        }

        public void canceled()
                throws IOException {

            sendUploadAgendaCancelMessage(id);

            //Remove the incomplete agenda
            Agenda ag = getAgenda();
            // The transfer is detached before the agenda leaves the library.
            ag.removeTransfer(this);

            library.removeAgenda(ag, client.getAddress());
        }

        public void error(IOException exception) {}

        public void cleanup() {
            getAgenda().removeTransfer(this);
            // The map is keyed by Long, so the id is boxed to match the key.
            uploads.remove(new Long(id));
        }
    }




    /**
     * A single agenda or file transfer.  Manages streaming of the incoming
     * data to a file or memory buffer.
     *
     */
    private static class Download {

        private Agenda agenda;
        private AgendaFile file;
        private File destination;
        private long size;

        private OutputStream outputStream;
        private CRC32 crc32 = new CRC32();
        private long bytesReceived;

        public Download(Agenda agenda, long size)
                throws IOException {
            this(agenda, null, null, size);
        }

        public Download(Agenda agenda, File destination, long size)
                throws IOException {
            this(agenda, null, destination, size);
        }

        public Download(AgendaFile file, File destination, long size)
                throws IOException {
            this(null, file, destination, size);
        }

        private Download(Agenda agenda, AgendaFile file, File destination, long size)
                throws IOException {
            this.agenda = agenda;
            this.file = file;
            this.destination = destination;
            this.size = size;

            try {
                if (destination != null) {
                    outputStream = new BufferedOutputStream(new FileOutputStream(destination));
                } else {
                    // With no destination the data is buffered in memory, presized to the expected
                    // length. The size must fit in an int.
                    outputStream = new ByteArrayOutputStream((int)size);
                }

            } catch (IOException ex) {
                // On failure any partly created destination is deleted and the exception is
                // rethrown, so nothing is left behind.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ioe) {}
                }
                if ((destination != null) && destination.exists()) {
                    destination.delete();
                }
                throw ex;
            }
        }


        public Agenda getAgenda() {
            return agenda;
        }

        /**
         * Returns null for downloads written to a file. It also returns null after halt() or a
         * checksum mismatch, since both clear the stream.
         */
        public byte[] getReceivedData() {
            if (outputStream instanceof ByteArrayOutputStream) {
                return ((ByteArrayOutputStream)outputStream).toByteArray();
            } else {
                return null;
            }
        }

        public void receive(InputStream inputStream)
                throws IOException {

            // Each chunk read is written, added to the checksum and counted, so the checksum
            // covers exactly the bytes written. Reading stops only at end of stream.
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, bytesRead);

                crc32.update(buf, 0, bytesRead);

                bytesReceived += bytesRead;
            }
        }

        public void finish(long crc32Value) {
            try {
                outputStream.close();
            } catch (IOException ex) {}

            // A zero checksum means the sender supplied none, so the data is kept unchecked.
            if (crc32Value == 0) {
                LogSupport.log("No checksum to check against");

            } else if (crc32.getValue() != crc32Value) {
                // The public constructors set only one of file and agenda, so the log names
                // whichever this download carries.
                if (file != null) {
                    LogSupport.log("Checksums do not match for downloaded file: " + file.getName());
                } else {
                    LogSupport.log("Checksums do not match for downloaded agenda: " + agenda.getName());
                }

                //Ignore the download
                outputStream = null;
                if (destination != null) {
                    destination.delete();
                }
            }
        }

        public void halt() {
            try {
                outputStream.close();
            } catch (IOException ex) {}

            //Ignore the download
            outputStream = null;
            if (destination != null) {
                destination.delete();
            }
        }
    }




    private static class InsertionLocation {

        public AgendaNode parent;
        public int index;

        public AgendaNode nodeLosingChildren;
        public int firstReparentedChildIndex;


        public InsertionLocation() {
            parent = null;
            // An index of -1 means no insertion point has been chosen yet. The reparenting fields
            // start as null and 0.
            index = -1;
        }
    }





    private class OpenAgendaDocumentFilter extends FileFilter {

        public String getDescription() {
            return i18n.getString(StringsProperties.AGENDABEAN_OPENAGENDADOCUMENTFILTER);
        }


        public boolean accept(File file) {

            // Traversable directories are accepted so the chooser can still navigate into them.
            if (FileSysUtils.isTraversableDirectory(file)) {
                return true;

            } else {

                String filename = file.getName();
                // The extension is taken from the last dot and matched in any case, so
                // "notes.v2.ELPX" yields ".ELPX" and is accepted. Names without a dot are
                // rejected.
                int pos = filename.lastIndexOf('.');
                if (pos == -1) {
                    return false;

                } else {
                    String ext = filename.substring(pos);

                    // Both extensions can be opened, while saving accepts .elpx only.
                    return (ext.equalsIgnoreCase(".elpx") ||
                            ext.equalsIgnoreCase(".elp"));
                }
            }
        }
    }




    private class SaveAgendaDocumentFilter extends FileFilter {

        public String getDescription() {
            return i18n.getString(StringsProperties.AGENDABEAN_SAVEAGENDADOCUMENTFILTER);
        }


        public boolean accept(File file) {

            if (FileSysUtils.isTraversableDirectory(file)) {
                return true;

            } else {

                String filename = file.getName();
                int pos = filename.lastIndexOf('.');
                if (pos == -1) {
                    return false;

                } else {
                    String ext = filename.substring(pos);
                    // Only .elpx is offered for saving, unlike the open filter, which also takes
                    // .elp.
                    return (ext.equalsIgnoreCase(".elpx"));
                }
            }
        }
    }




    private class TextFileFilter extends FileFilter {

        public String getDescription() {
            return i18n.getString(StringsProperties.AGENDABEAN_TEXTFILEFILTER);
        }


        public boolean accept(File file) {

            if (FileSysUtils.isTraversableDirectory(file)) {
                return true;

            } else {

                String filename = file.getName();
                int pos = filename.lastIndexOf('.');
                if (pos == -1) {
                    return false;

                } else {
                    String ext = filename.substring(pos);
                    return (ext.equalsIgnoreCase(".txt"));
                }
            }
        }
    }




    private class FolderFilter extends FileFilter {

        private JFileChooser chooser;


        public FolderFilter(JFileChooser chooser) {
            this.chooser = chooser;
        }


        public String getDescription() {
            return i18n.getString(StringsProperties.AGENDABEAN_FOLDERFILTER);
        }


        public boolean accept(File file) {
            // Accepts only what the chooser itself can traverse, so plain files are hidden.
            return chooser.isTraversable(file);
        }
    }




    //DnD support


    private class CommandTransferable implements Transferable {

        private DataFlavor[] flavors = { EditorPanel.commandFlavor };
        private Class commandInterface;


        public CommandTransferable(Class commandInterface) {
            // A null interface stands for the compound action.
            this.commandInterface = commandInterface;
        }


        public DataFlavor[] getTransferDataFlavors() {
            // A copy is returned so callers cannot change the supported flavors.
            return (DataFlavor[])flavors.clone();
        }


        public boolean isDataFlavorSupported(DataFlavor flavor) {
            for (int i = 0 ; i < flavors.length; i++) {
                if (flavors[i].equals(flavor)) {
                    return true;
                }
            }

            return false;
        }

        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {

            if (flavor.equals(EditorPanel.commandFlavor)) {
                return new EditorPanel.CommandSelection(commandInterface);

            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }
    }




    private class ActionDialog extends EasyDialog {

        private boolean palette = false;

        private CTree actionList;

        private JButton cancelButton;
        private JButton addButton;


        public ActionDialog(boolean palette) {
            // Modal only in dialog form, while the palette is modeless. The palette hides on close
            // so the same instance can be shown again; the dialog is disposed.
            super(AgendaBean.this, "", !palette);
            setResizable(true);
            setDefaultCloseOperation(palette ? HIDE_ON_CLOSE : DISPOSE_ON_CLOSE);
            setInsets(null);

            if (palette) {
                getRootPane().putClientProperty("Window.style", "small");
            }

            this.palette = palette;

            setTitle(i18n.getString(palette ? StringsProperties.AGENDABEAN_ADDACTIONPALETTETITLE
                                            : StringsProperties.AGENDABEAN_ADDACTIONDIALOGTITLE));


            //Add the actions, grouped into their categories

            DefaultMutableTreeNode root = new DefaultMutableTreeNode();

            ActionGroup[] grps = Actions.getGroups();
            for (int i = 0; i < grps.length; i++) {
                ActionGroup grp = grps[i];

                DefaultMutableTreeNode node = new DefaultMutableTreeNode(grp);
                root.add(node);

                ActionInfo[] acts = grp.getActions();
                for (int j = 0; j < acts.length; j++) {
                    ActionInfo act = acts[j];

                    node.add(new DefaultMutableTreeNode(act));
                }
            }

            //Add the compound action placeholder
            root.add(new DefaultMutableTreeNode(null));      //A null object is a placeholder


            // The hidden root also has a null user object, but it is never shown or selected, so
            // only the placeholder row acts as the compound action.
            actionList = new CTree(root);
            actionList.setRootVisible(false);
            actionList.setShowsRootHandles(true);
            actionList.setRowHeight(18);
            actionList.setCellRenderer(new ActionRenderer());
            actionList.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

            actionList.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    // Double-click adds the selection in both palette and dialog form.
                    if (e.getClickCount() == 2) {
                        doAdd();
                    }
                }
            });


            //Drag & drop from the tree
            if (palette) {
                actionList.setDragEnabled(true);

                actionList.setTransferHandler(new TransferHandler() {
                    public int getSourceActions(JComponent component) {
                        return COPY;
                    }

                    protected Transferable createTransferable(JComponent component) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)actionList.getLastSelectedPathComponent();

                        if (node != null) {
                            Object obj = node.getUserObject();
                            if (obj instanceof ActionInfo) {
                                // Dragging a group node produces no transferable, so groups cannot
                                // be dropped.
                                Class cmd = ((ActionInfo)obj).getCommandInterface();

                                return new CommandTransferable(cmd);

                            } else if (obj == null) {
                                //Null for the compound action
                                return new CommandTransferable(null);
                            }
                        }

                        return null;
                    }
                });
            }


            JScrollPane sp = new JScrollPane(actionList,
                                             JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                             JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            sp.setPreferredSize(new Dimension(250, 320));

            // The bottom rule separates the list from the buttons, which the palette does not
            // have.
            int bottom = palette ? 0 : 1;
            sp.setBorder(BorderFactory.createMatteBorder(0, 0, bottom, 0, Color.LIGHT_GRAY));

            setContent(sp);


            //Add the buttons if the palette is not being used
            if (!palette) {

                cancelButton = makeButton(0);
                addCancelButton(cancelButton);

                addButton = new JButton(i18n.getString(StringsProperties.AGENDABEAN_ADDACTIONDIALOGBUTTON));
                // Stays disabled until the selection listener sees an action or the compound
                // placeholder. Selecting a group keeps it off.
                addButton.setEnabled(false);

                addActionButton(addButton, true);


                //Register the buttons with their actions
                actionList.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent e) {
                        boolean en = false;

                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)actionList.getLastSelectedPathComponent();
                        if (node != null) {
                            Object obj = node.getUserObject();
                            en = ((obj == null) || (obj instanceof ActionInfo));
                        }

                        addButton.setEnabled(en);
                    }
                });

                addButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setVisible(false);

                        if (!palette) {
                            dispose();
                        }

                        doAdd();
                    }
                });
            }
        }


        private void doAdd() {

            //Find the action selected
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)actionList.getLastSelectedPathComponent();
            if (node == null) {
                return;
            }

            Class cmd = null;
            Object obj = node.getUserObject();
            // Group nodes fall through to the return below, so only actions and the compound
            // placeholder are added.
            if (obj == null) {
                //Null for the compound action
                cmd = null;

            } else if (obj instanceof ActionInfo) {
                cmd = ((ActionInfo)obj).getCommandInterface();

            } else {
                return;     //Cannot add anything else!
            }


            // The palette stays open after adding, while the dialog hides.
            if (!palette) {
                setVisible(false);
            }

            //Invoke the add to the agenda directly
            doAddAction(cmd);
        }




        private class ActionRenderer extends DefaultTreeCellRenderer {

            public Component getTreeCellRendererComponent(JTree tree,
                                                          Object value,
                                                          boolean selected,
                                                          boolean expanded,
                                                          boolean leaf,
                                                          int row,
                                                          boolean focused) {

                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);

                // Every node in this tree is a DefaultMutableTreeNode, so the cast holds.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

                Object obj = node.getUserObject();
                // Checked first because the compound placeholder has no object to supply a name or
                // icon.
                if (obj == null) {
                    //Null for the compound action
                    setText(i18n.getString(StringsProperties.AGENDATOOLBAR_COMPOUNDACTIONITEM));
                    setIcon(i18n.getIcon(StringsProperties.AGENDABEAN_COMPOUNDACTIONICON));

                } else if (obj instanceof ActionGroup) {
                    ActionGroup grp = (ActionGroup)obj;

                    setText(grp.getDisplayName());
                    setIcon(grp.getIcon());

                } else if (obj instanceof ActionInfo) {
                    ActionInfo act = (ActionInfo)obj;

                    setText(act.getDisplayName());
                    setIcon(null);
                }

                return this;
            }
        }
    }


}
