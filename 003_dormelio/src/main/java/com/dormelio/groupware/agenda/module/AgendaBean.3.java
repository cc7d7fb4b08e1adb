package com.dormelio.groupware.agenda.module;

import com.dormelio.engine.command.ChangeWhiteboardScreenCommand;
import com.dormelio.engine.command.LoadFileCommand;
import com.dormelio.engine.command.LoadMultimediaCommand;
import com.dormelio.engine.command.LoadQuizCommand;
import com.dormelio.engine.command.LoadWhiteboardCommand;
import com.dormelio.engine.command.PlayMultimediaCommand;
import com.dormelio.engine.command.PromptToSaveFileCommand;
import com.dormelio.engine.command.StartQuizCommand;
import com.dormelio.engine.command.StopMultimediaCommand;
import com.dormelio.engine.command.StopQuizCommand;
import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.AgendaNode;
import com.dormelio.groupware.agenda.AgendaText;
import com.dormelio.groupware.agenda.AgendaTopic;
import com.dormelio.groupware.agenda.AgendaUtils;
import com.dormelio.groupware.agenda.event.ChairListener;
import com.dormelio.groupware.agenda.module.action.ActionInfo;
import com.dormelio.groupware.imps.FileConversionAPI;
import com.dormelio.groupware.imps.quiz.Quiz;
import com.dormelio.groupware.imps.whiteboard.WhiteboardScreenNode;
import com.dormelio.groupware.module.ApplicationBean;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CFileChooser;
import com.dormelio.imps.Imps;
import com.dormelio.imps.ImpsAPI;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.util.I18n;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Agenda editing for the application bean: adding actions, text and files, adding the default
 * actions for a file, removing items and saving files. Each change is sent as a message when the
 * client is connected and applied locally otherwise, and several entry points act only in the
 * editor view (view 2).
 */
class AgendaBean extends ApplicationBean
    implements ChannelListener, ChannelDataListener, ChairListener,
               PropertyChangeListener
{

    private I18n i18n;

    /** the current view for the agenda (2 is the editor view) */
    private int view;

    /** the panel for the editor view */
    private EditorPanel editorPanel;

    /** the last directory accessed by the {@link CFileChooser} */
    private File lastDirectory;

    /**
     * Where addItem puts a new item. A null location means null parent and index -1. When
     * nodeLosingChildren is set, its children from firstReparentedChildIndex to the end are moved
     * under the new item before the item itself is added.
     */
    private static class InsertionLocation
    {
        public AgendaNode parent = null;
        public int index = -1;
        public AgendaNode nodeLosingChildren = null;
        public int firstReparentedChildIndex = 0;
    }

    /** a FileFilter that accepts directories only. */
    private class FolderFilter extends FileFilter
    {
        private JFileChooser chooser;

        public FolderFilter(JFileChooser chooser)
        {
            this.chooser = chooser;
        }

        public String getDescription()
        {
            return (i18n.getString(StringsProperties.AGENDABEAN_FOLDERFILTER));
        }

        /**
         * Delegates to the chooser, so only traversable entries such as folders are listed,
         * matching the directories-only mode set in getSaveFolder.
         */
        public boolean accept(File file)
        {
            return (chooser.isTraversable(file));
        }
    }

    /**
     * Adds the default actions associated with a particular file to the agenda.
     * The default actions added using this method depend on whether or not
     * the file represents a built-in autoload command like loading multimedia
     * or a quiz. If the file does not reference an autoload function, a single
     * action is added, which, when executed, loads the file. If the file is
     * multimedia, an action is also added that will stop the multimedia. In
     * the case of a quiz, a pair of actions for each quiz in the file is added,
     * the first starting the quiz, the second stopping the quiz.
     *
     * @param file          the file just merged into the agenda
     * @param referenceNode the node after which new nodes should be added
     */
    void doAddFileActions(final AgendaFile file, final AgendaNode referenceNode)
    {
        final Agenda ag = editorPanel.getAgenda();

        if (!file.isAutoload()) {
            final File f = new File(file.getPath());
            final String[] parts = AgendaUtils.parseFileName(f);
            // The second element from parseFileName is the extension, as doSaveFiles also relies
            // on.
            final ActionInfo info = Actions.getBestLoadAction(parts[1]);

            final com.dormelio.groupware.agenda.AgendaAction act =
                new com.dormelio.groupware.agenda.AgendaAction();
            Actions.setupExecutable(act, info.getCommandInterface());
            Actions.setupActionDescription(act, file.getName());
            act.setCommandParameter("file", file.getName());
            addItem(ag, act, getFollowingLocation(ag, act, referenceNode));
        } else {
            final String cmdName = file.getCommandName();
            final ActionInfo info = Actions.getAction(cmdName);
            final Class cmd = info.getCommandInterface();

            if (cmd == LoadMultimediaCommand.class) {
                addMultimediaActions(file, ag, referenceNode);
            } else if (cmd == LoadQuizCommand.class) {
                try {
                    // All quizzes are read before any action is added, so a read failure adds
                    // nothing.
                    final Quiz[] qzs = getQuizzes(new File(file.getPath()));
                    AgendaNode node = referenceNode;

                    // Each quiz pair is placed after the previous quiz's stop action, keeping file
                    // order. Quizzes A and B give startA, stopA, startB, stopB after
                    // referenceNode.
                    for (int i = 0; i < qzs.length; i++) {
                        node = addQuizActions(qzs[i], ag, node);
                    }
                } catch (final IOException ex) {
                    ModalDialog.showMessageDialog(this,
                        i18n.getString(StringsProperties.AGENDABEAN_ADDQUIZACTIONSFAILEDMESSAGE),
                        i18n.getString(StringsProperties.AGENDABEAN_ADDQUIZACTIONSFAILEDTITLE),
                        0);
                }
            } else if (cmd == LoadFileCommand.class) {
                // create a "prompt users to save file" action instead of
                // an action that loads the file
                final com.dormelio.groupware.agenda.AgendaAction act =
                    new com.dormelio.groupware.agenda.AgendaAction();
                Actions.setupExecutable(act, PromptToSaveFileCommand.class);
                Actions.setupActionDescription(act, file.getName());
                act.setCommandParameter("fileName", file.getName());
                addItem(ag, act, getFollowingLocation(ag, act, referenceNode));

                // don't prompt participants when the file is autoloaded
                file.setCommandParameter("promptParticipants", "false");
            } else if (cmd == LoadWhiteboardCommand.class) {
                // create a topic to encompass the various screen actions
                final AgendaTopic top = new AgendaTopic();
                top.setName(AgendaUtils.parseFileName(file.getName())[0]);
                // The topic is added before the whiteboard is read. It therefore stays, with no
                // screen actions, if reading fails or the root is null.
                addItem(ag, top, getFollowingLocation(ag, top, referenceNode));

                try {
                    final WhiteboardScreenNode root = getWhiteboard((new File(file.getPath())));
                    if (root != null) {
                        AgendaNode node = top;

                        // create actions and notes for each screen
                        for (int i = 0; i < root.getChildCount(); i++) {
                            // Each call returns the last action it added, so the next screen goes
                            // after the whole subtree of the previous one.
                            node = addWhiteboardScreenActions(root.getChild(i), ag, node);
                        }
                    }
                } catch (final IOException ex) {
                    ModalDialog.showMessageDialog(this,
                        i18n.getString(StringsProperties.AGENDABEAN_ADDWHITEBOARDSCREENACTIONSFAILEDMESSAGE),
                        i18n.getString(StringsProperties.AGENDABEAN_ADDWHITEBOARDSCREENACTIONSFAILEDTITLE),
                        0);
                }
            }
        }
    }

    /**
     * Adds a pair of actions for the given multimedia file. The actions
     * are for playing and stopping the multimedia file.
     *
     * @param file    the multimedia file to add actions for
     * @param agenda  the agenda to add the action to
     */
    private void addMultimediaActions(AgendaFile file, Agenda agenda, AgendaNode referenceNode)
    {
        // "play" action
        final com.dormelio.groupware.agenda.AgendaAction act1 =
            new com.dormelio.groupware.agenda.AgendaAction();
        Actions.setupExecutable(act1, PlayMultimediaCommand.class);
        final String name = file.getName();
        act1.setCommandParameter("fileName", name);
        Actions.setupActionDescription(act1, name);
        addItem(agenda, act1, getFollowingLocation(agenda, act1, referenceNode));

        // "stop" action
        final com.dormelio.groupware.agenda.AgendaAction act2 =
            new com.dormelio.groupware.agenda.AgendaAction();
        Actions.setupExecutable(act2, StopMultimediaCommand.class);
        Actions.setupActionDescription(act2);
        // The stop action is placed after the play action, not after referenceNode, so the pair
        // stays adjacent in play-then-stop order.
        addItem(agenda, act2, getFollowingLocation(agenda, act2, act1));
    }

    /**
     * Adds a pair of actions for the given quiz to the agenda. The actions
     * will be automatically added to the agenda. The first action will be for
     * starting the quiz. The second action will be for stopping the quiz.
     *
     * @param quiz    the quiz to add actions for
     * @param agenda  the agenda to add the action to
     * @return the newly-added "stop" action
     */
    private com.dormelio.groupware.agenda.AgendaAction addQuizActions(Quiz quiz, Agenda agenda, AgendaNode referenceNode)
    {
        // "start" action
        final com.dormelio.groupware.agenda.AgendaAction act1 =
            new com.dormelio.groupware.agenda.AgendaAction();
        Actions.setupExecutable(act1, StartQuizCommand.class);
        final String name = quiz.getName();
        act1.setCommandParameter("quizName", name);
        Actions.setupActionDescription(act1, name);
        addItem(agenda, act1, getFollowingLocation(agenda, act1, referenceNode));

        // "stop" action
        final com.dormelio.groupware.agenda.AgendaAction act2 =
            new com.dormelio.groupware.agenda.AgendaAction();
        Actions.setupExecutable(act2, StopQuizCommand.class);
        Actions.setupActionDescription(act2);
        // The stop action follows the start action. Returning it gives the caller the point to
        // chain the next quiz from.
        addItem(agenda, act2, getFollowingLocation(agenda, act2, act1));

        return (act2);
    }

    /**
     * Adds actions for restoring a whiteboard screen. This includes an action
     * for restoring the screen and a corresponding note for that action. This
     * also includes actions and notes for all the children of the given
     * screen.
     *
     * @param screenNode The screen node
     * @param agenda The agenda to add the action to
     */
    private com.dormelio.groupware.agenda.AgendaAction addWhiteboardScreenActions(WhiteboardScreenNode screenNode,
        Agenda agenda, AgendaNode referenceNode)
    {
        // Screens are added depth-first, parent before children, each after the previous action.
        // For a screen S with children C1 (which has child D) and C2, the order is S, C1, D, C2,
        // and C2 is returned.
        com.dormelio.groupware.agenda.AgendaAction act = new com.dormelio.groupware.agenda.AgendaAction();
        Actions.setupExecutable(act, ChangeWhiteboardScreenCommand.class);
        final String screenName = screenNode.getName();
        act.setCommandParameter("screen", screenName);
        act.setNote(screenNode.getPresenterNotes());
        Actions.setupActionDescription(act, screenName);
        addItem(agenda, act, getFollowingLocation(agenda, act, referenceNode));

        for (int i = 0; i < screenNode.getChildCount(); i++) {
            act = addWhiteboardScreenActions(screenNode.getChild(i), agenda, act);
        }

        // Returning the last action added, not this screen's own action, lets the caller continue
        // after the entire subtree.
        return (act);
    }

    /**
     * Adds a single action to the agenda.
     *
     * @param action    the action to add
     */
    void doAddAction(AgendaAction action)
    {
        final Agenda ag = editorPanel.getAgenda();
        InsertionLocation loc = getInsertionLocation(ag, action);
        editorPanel.clearNodeSelection();
        editorPanel.requestFocusInAgenda();

        addItem(ag, action, loc);
    }

    /**
     * Adds a single, default text node to the agenda.
     */
    void doAddText()
    {
        final AgendaText txt = new AgendaText();
        txt.setText(i18n.getString(StringsProperties.AGENDABEAN_DEFAULTTEXTITEM));
        doAddText(txt);
    }

    /**
     * Adds a single text node to the agenda.
     *
     * @param text      the text to add
     */
    void doAddText(AgendaText text)
    {
        // Outside the editor view the call is silently ignored.
        if (view != 2) return;
        final Agenda ag = editorPanel.getAgenda();
        final InsertionLocation loc = getInsertionLocation(ag, text);
        editorPanel.clearNodeSelection();
        editorPanel.requestFocusInAgenda();

        addItem(ag, text, loc);
    }

    /**
     * Adds files to the agenda through a file chooser shown to the user
     */
    void doAddFile()
    {
        if (view != 2) return;

        final CFileChooser ch = new CFileChooser();
        ch.setMultiSelectionEnabled(true);
        // lastDirectory is null until a chooser is approved, and JFileChooser then opens at its
        // default directory.
        ch.setCurrentDirectory(lastDirectory);

        if (ch.showOpenDialog(getAppFrame()) != CFileChooser.APPROVE_OPTION) {
            return;
        }

        // The directory is remembered only when the dialog is approved.
        lastDirectory = ch.getCurrentDirectory();
        doAddFiles(ch.getSelectedFiles());
    }

    /**
     * Adds a collection of files to the agenda.  Duplicates are checked during
     * file processing and replaced accordingly.
     *
     * @param files     the files to add
     */
    void doAddFiles(File[] files)
    {
        // Adds file entries only, with no default actions.
        doAddFiles(files, false, null);
    }

    /**
     * Adds a collection of files to the agenda.  Duplicates are checked during
     * file processing and replaced accordingly.
     *
     * @param files the files to add
     * @param referenceNode the node after which new nodes should be added
     */
    void doAddFiles(File[] files, AgendaNode referenceNode)
    {
        // Adds file entries and their default actions, placed after referenceNode.
        doAddFiles(files, true, referenceNode);
    }

    /**
     * Adds a collection of files to the agenda.
     *
     * @param files     the files to add
     * @param withActions   a boolean indicating whether default actions are
     *  added for every file
     */
    private void doAddFiles(File[] files, boolean withActions, AgendaNode referenceNode)
    {
        final Agenda ag = editorPanel.getAgenda();
        editorPanel.clearFileSelection();

        // for each file added to the agenda
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String ext = AgendaUtils.parseFileName(file)[1];

            // allow conversion to whiteboard if possible
            if (ext != null) {
                FileConversionAPI converter = null;
                // Providers registered under "wbd" are tried first, and the first that can convert
                // this extension wins. Only if none can is the best "wbdconvert" provider used,
                // and it must also accept the extension.
                ImpsAPI[] apis = Imps.findAll(FileConversionAPI.class, "wbd");

                for (int j = 0; j < apis.length; j++) {
                    FileConversionAPI api = (FileConversionAPI) apis[j];
                    if (api.canConvert(ext)) {
                        converter = api;
                        break;
                    }
                }

                if (converter == null) {
                    FileConversionAPI api = (FileConversionAPI) Imps.findBest(FileConversionAPI.class, "wbdconvert");
                    if ((api != null) && api.canConvert(ext)) {
                        converter = api;
                    }
                }

                if (converter != null) {
                    int optionType = (i == files.length-1) ? 0 : 1;
                    optionType = 0;
                    int answer = ModalDialog.showConfirmDialog(
                        this,
                        i18n.getString(StringsProperties.AGENDABEAN_CONVERTFILETOWHITEBOARDQUESTION, file.getName()),
                        i18n.getString(StringsProperties.AGENDABEAN_CONVERTFILETOWHITEBOARDTITLE),
                        optionType,
                        3);

                    // Answer 0 converts, answer 2 abandons the batch, and any other answer keeps
                    // the original file.
                    switch (answer) {
                        case 0:
                            try {
                                final File wbd = converter.convert(file, "wbd", null);

                                if (wbd != null) {
                                    // From here on the converted file and its extension replace
                                    // the original, so the duplicate check and the load action use
                                    // the converted file.
                                    file = wbd;
                                    ext = AgendaUtils.parseFileName(file)[1];
                                }
                                else {
                                    return;
                                }
                            } catch (final IOException ex) {
                                ModalDialog
                                    .showMessageDialog(
                                        this,
                                        i18n.getString(StringsProperties.AGENDABEAN_CONVERTFILETOWHITEBOARDFAILEDMESSAGE,
                                                       file.getName()),
                                        i18n.getString(StringsProperties.AGENDABEAN_CONVERTFILETOWHITEBOARDFAILEDTITLE),
                                        0);
                            }
                            break;

                        case 2:
                            return;

                        default:
                            break;
                    }
                }
            }

            AgendaFile af = null;
            boolean alreadyEmbedded = false;

            // check for any duplicates of the file
            for (int j = 0; j < ag.getFileCount(); j++) {
                AgendaFile af2 = ag.getFile(j);
                File f2 = new File(af2.getPath());

                if (f2.equals(file)) {
                    alreadyEmbedded = true;
                    break;
                }
                else if (f2.getName().equalsIgnoreCase(file.getName())) {
                    af = af2;
                    break;
                }
            }

            if (!alreadyEmbedded) {
                boolean replace = false;

                // Declining the replacement leaves the existing entry untouched. Default actions,
                // when requested, are still added for that existing entry.
                if (af != null) {
                    int optionType = (i == files.length-1) ? 0 : 1;
                    optionType = 0;
                    int answer = ModalDialog.showConfirmDialog(
                        this,
                        i18n.getString(StringsProperties.AGENDABEAN_ADDREPLACEFILEQUESTION,
                                new File(af.getPath()).getName()),
                        i18n.getString(StringsProperties.AGENDABEAN_ADDREPLACEFILETITLE),
                        optionType,
                        3);

                    switch (answer) {
                        case 0:
                            replace = true;
                            break;

                        case 2:
                            return;

                        default:
                            break;
                    }
                }

                if (af == null) {
                    af = new AgendaFile();
                    af.setName(file.getName());
                    af.setPath(file.getAbsolutePath());
                    af.setSize(file.length());
                    // The load command is picked from the extension, which after a conversion is
                    // the converted file's extension.
                    final ActionInfo act = Actions.getBestLoadAction(ext);
                    Actions.setupExecutable(af, act.getCommandInterface());

                    // Focus moves to the file list only for plain additions. With actions, the
                    // follow-up steps add agenda nodes.
                    if (!withActions) {
                        editorPanel.requestFocusInFiles();
                    }

                    if (!addItem(ag, af, null)) {
                        return;
                    }
                }
                else if (replace) {
                    File f = new File(af.getPath());
                    // The old file is deleted only if it exists and its absolute path starts with
                    // java.io.tmpdir. A failed delete is reported, but the entry is still pointed
                    // at the new file.
                    if (f.exists() && f.getAbsolutePath().startsWith(System.getProperty("java.io.tmpdir"))) {
                        if (!(f.delete())) {
                            ModalDialog
                                .showMessageDialog(
                                    this,
                                    i18n.getString(StringsProperties.AGENDABEAN_ADDREPLACEFILEFAILEDMESSAGE,
                                                   new File(af.getPath()).getName()),
                                    i18n.getString(StringsProperties.AGENDABEAN_ADDREPLACEFILEFAILEDTITLE),
                                    0);
                        }
                    }

                    // The existing entry is reused: path and size change, and the displayed name
                    // stays as it was.
                    af.setPath(file.getAbsolutePath());
                    af.setSize(file.length());
                }

                if (withActions) {
                    doAddFileActions(af, referenceNode);
                }
            }
        }
    }

    /**
     * Adds an item to the agenda. If the location names a node losing
     * children, those children are first moved under the new item.
     *
     * @param agenda
     *            the agenda to add the item to
     * @param item
     *            the item to add
     * @param location
     *            the location specification to where the item should be added
     *            (may be null)
     * @return false if sending or performing the addition failed
     */
    private boolean addItem(Agenda agenda, AgendaItem item, InsertionLocation location)
    {
        try {
            // do the reparenting, if needed
            if ((location != null) && (location.nodeLosingChildren != null)) {
                final AgendaItem parent = item;
                AgendaNode[] children = null;
                final AgendaNode grievingNode = location.nodeLosingChildren;

                if (grievingNode instanceof AgendaTopic) {
                    children = ((AgendaTopic) grievingNode).getNodes();
                }
                else if (grievingNode instanceof com.dormelio.groupware.agenda.AgendaAction) {
                    children = ((com.dormelio.groupware.agenda.AgendaAction) grievingNode).getActions();
                }

                for (int i = location.firstReparentedChildIndex; i < children.length; i++) {
                    final AgendaNode child = children[i];

                    // The connected check is made per child, so each child follows the same
                    // send-or-perform rule as the item itself.
                    if (client.isConnected()) {
                        sendNewItemMessage(agenda, child, parent, -1);
                    }
                    else {
                        performNewItem(agenda, child, parent, -1);
                    }
                }
            }

            // do the addition
            AgendaItem parent = null;
            // With no location, the item goes in with a null parent and index -1.
            int index = -1;

            if (location != null) {
                parent = location.parent;
                index = location.index;
            }

            if (client.isConnected()) {
                sendNewItemMessage(agenda, item, parent, index);
            }
            else {
                performNewItem(agenda, item, parent, index);
            }
        }
        catch (final IOException ex) {
            // On an IOException the user sees the message and the method returns false. doAddFiles
            // uses that result to abandon the rest of its batch.
            ModalDialog.showMessageDialog(this,
                i18n.getString(StringsProperties.AGENDABEAN_NEWITEMFAILEDMESSAGE),
                i18n.getString(StringsProperties.AGENDABEAN_NEWITEMFAILEDTITLE),
                0);
            return false;
        }
        return true;
    }

    /**
     * Removes the selected agenda items from the agenda. A confirmation
     * prompt is first presented to the user.
     */
    void doRemoveItems()
    {
        if (view != 2) return;

        final AgendaItem[] its = editorPanel.getSelectedItems();
        // A null or empty selection shows no prompt. Only answer 0 removes the items.
        if ((its != null) && (its.length != 0)) {
            int answer = ModalDialog
                .showConfirmDialog(
                    this,
                    i18n.getString(StringsProperties.AGENDABEAN_CONFIRMDELETEITEMQUESTION),
                    i18n.getString(StringsProperties.AGENDABEAN_CONFIRMDELETEITEMTITLE),
                    0, 3);

            if (answer == 0) {
                doRemoveItems(its);
            }
        }
    }

    /**
     * Removes selected agenda items from the agenda.
     *
     * @param items     the items to remove
     */
    void doRemoveItems(AgendaItem[] items)
    {
        try {
            final Agenda ag = editorPanel.getAgenda();

            if (client.isConnected()) {
                for (int i = items.length-1; i >= 0; i--) {
                    sendDeleteItemMessage(ag, items[i]);
                }
            }
            else {
                for (int i = items.length-1; i >= 0; i--) {
                    performDeleteItem(ag, items[i]);
                }
            }
        }
        catch (final IOException ex) {
            ModalDialog.showMessageDialog(this,
                i18n.getString(StringsProperties.AGENDABEAN_DELETEITEMFAILEDMESSAGE),
                i18n.getString(StringsProperties.AGENDABEAN_DELETEITEMFAILEDTITLE),
                0);
        }
    }

    /**
     * Downloads the selected files to a destination folder asked of the user.
     */
    void doSaveFiles()
    {
        if (view != 2) return;

        final AgendaItem[] its = editorPanel.getSelectedItems();
        // Nothing is saved if nothing is selected or no selected item is a file.
        if (its == null) return;

        final ArrayList list = new ArrayList();
        for (int i = 0; i < its.length; i++) {
            final AgendaItem it = its[i];
            if (it instanceof AgendaFile) {
                list.add(it);
            }
        }
        if (list.size() == 0) return;

        final AgendaFile[] files = (AgendaFile[]) list.toArray(new AgendaFile[0]);
        final String[] names = new String[files.length];
        for (int i = files.length-1; i >= 0; i--) {
            final AgendaFile af = files[i];
            // The saved name combines the entry's display name with the extension of its stored
            // path, when that path has one. An entry named "notes.txt" stored at "/tmp/x1.wbd" is
            // saved as "notes.wbd".
            final String[] pair = AgendaUtils.parseFileName(af.getName());
            final String ext = AgendaUtils
                .parseFileName((new File(af.getPath())))[1];
            if (ext != null) {
                pair[1] = ext;
            }

            names[i] = (pair[0] + "." + pair[1]);
        }

        final File[] fs = getSaveFolder(names);
        // A null result means the user cancelled or chose to save nothing.
        if (fs == null) return;

        try {
            Agenda ag = editorPanel.getAgenda();
            if (client.isConnected()) {
                for (int i = fs.length-1; i >= 0; i--) {
                    final File f = fs[i];

                    // Null destinations are skipped.
                    if (f != null) {
                        // Each download request gets a fresh ID.
                        sendDownloadFileRequestMessage(newDownloadID(), ag,
                            files[i], f);
                    }
                }
            }
            else {
                for (int i = fs.length-1; i >= 0; i--) {
                    final File f = fs[i];

                    if (f != null) {
                        performSaveFile(ag, files[i], f);
                    }
                }
            }
        }
        catch (final IOException ex) {
            ModalDialog
                .showMessageDialog(
                    this,
                    i18n.getString(StringsProperties.AGENDABEAN_DOWNLOADFILEFAILEDMESSAGE),
                    i18n.getString(StringsProperties.AGENDABEAN_DOWNLOADFILEFAILEDTITLE),
                    0);
        }
    }

    /**
     * Asks the user for a folder to place a bunch of files.
     *
     * @param fileNames an array of the file names in question
     *
     * @return an array of the destination files to save to, or null if
     *   nothing should be saved
     */
    private File[] getSaveFolder(String[] fileNames)
    {
        final CFileChooser ch = new CFileChooser(lastDirectory);
        ch.setDialogTitle(i18n.getString(StringsProperties.AGENDABEAN_SAVEFILESTITLE));
        ch.setApproveButtonText(i18n.getString(StringsProperties.AGENDABEAN_SAVEFILESCHOOSEBUTTON));
        // Only folders can be picked. The accept-all filter is removed, leaving FolderFilter as
        // the only choice.
        ch.setFileSelectionMode(CFileChooser.DIRECTORIES_ONLY);
        ch.removeChoosableFileFilter(ch.getAcceptAllFileFilter());
        ch.addChoosableFileFilter(new FolderFilter(ch));

        if (ch.showOpenDialog(getAppFrame()) != CFileChooser.APPROVE_OPTION)
            return (null);

        // This stores the chooser's current directory, which can be the parent of the folder that
        // was selected.
        lastDirectory = ch.getCurrentDirectory();
        final File fo = ch.getSelectedFile();
        final ArrayList files = new ArrayList();
        for (String fileName : fileNames) {
            // Each destination is the chosen folder plus the computed name.
            files.add(new File(fo, fileName));
        }

        final ArrayList existingFiles = new ArrayList();
        for (int i = 0; i < files.size(); i++) {
            File f = (File) files.get(i);

            if (f.exists()) {
                existingFiles.add(f);
            }
        }

        // Existing targets are listed one per line with a "- " prefix, for example "- a.wbd\n-
        // b.txt".
        if (existingFiles.size() != 0) {
            final StringBuffer list = new StringBuffer();
            Iterator itr = existingFiles.iterator();
            while (itr.hasNext()) {
                File f = (File) itr.next();

                if (list.length() != 0) {
                    list.append("\n");
                }

                list.append("- ");
                list.append(f.getName());
            }

            int answer = ModalDialog
                .showConfirmDialog(
                    this,
                    i18n.getString(StringsProperties.AGENDABEAN_FILESEXISTQUESTION,
                                   fo.getName(), list.toString()),
                    i18n.getString(StringsProperties.AGENDABEAN_FILESEXISTTITLE),
                    1,
                    3);

            // Answer 0 deletes every existing target before saving. Answer 1 drops those targets
            // and returns null if none remain. Any other answer cancels.
            switch (answer) {
                case 0:
                    itr = existingFiles.iterator();
                    while (itr.hasNext()) {
                        File f = (File) itr.next();

                        if (!(f.delete())) {
                            ModalDialog
                                .showMessageDialog(
                                    this,
                                    i18n.getString(StringsProperties.AGENDABEAN_SAVEREPLACEFILEFAILEDMESSAGE,
                                                   f.getName()),
                                    i18n.getString(StringsProperties.AGENDABEAN_SAVEREPLACEFILEFAILEDTITLE),
                                    0);
                            // The first failed delete aborts the save, and targets already deleted
                            // stay deleted.
                            return (null);
                        }
                    }
                    break;

                case 1:
                    itr = existingFiles.iterator();
                    while (itr.hasNext()) {
                        File f = (File) itr.next();
                        files.remove(f);
                    }

                    if (files.size() == 0)
                        return (null);
                    break;

                default:
                    return (null);
            }
        }

        return ((File[]) files.toArray(new File[0]));
    }
}
