package com.dormelio.groupware.agenda.module;
import com.dormelio.engine.command.SetMaximumCamerasCommand;
import com.dormelio.engine.command.SetMaximumTalkersCommand;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.AgendaLibrary;
import com.dormelio.groupware.agenda.AgendaNode;
import com.dormelio.groupware.agenda.AgendaTopic;
import com.dormelio.groupware.agenda.event.ChairEvent;
import com.dormelio.groupware.agenda.event.ChairListener;
import com.dormelio.groupware.agenda.module.action.ActionInfo;
import com.dormelio.groupware.agenda.module.action.ActionParameter;
import com.dormelio.groupware.module.ApplicationBean;
import com.dormelio.gui.ModalDialog;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.util.I18n;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class AgendaBean
    extends ApplicationBean
    implements
        ChannelListener,
        ChannelDataListener,
        ChairListener,
        PropertyChangeListener
{
    /**
     * Class used to determine an <code>AgendaItem</code>'s insertion location.
     * The insertion location of an <code>AgendaItem</code> is the combination
     * of the new parent of the insertion point and the new child index of the
     * insertion point.
     */
    private static class InsertionLocation
    {
        /** New parent of the insertion point. */
        public AgendaNode parent = null;

        /** New child index of the insertion point. */
        public int index = -1;

        /**
         * Node that is losing its original children to the insertion point.
         * <code>null</code> if no node is losing its original children to the
         * insertion point.
         */
        public AgendaNode nodeLosingChildren = null;

        /**
         * Index of the first node being reparented to the parent of the new
         * insertion point.
         */
        public int firstReparentedChildIndex = 0;
    }

    /** This module's top-level container. */
    private AgendaModule module;

    /** Private reference to language properties. */
    private I18n i18n;

    /** Combined agenda library. */
    private AgendaLibrary library = new AgendaLibrary();

    /** The next available upload ID. */
    private long nextUploadID = 1;

    /** The currently active view. */
    private int view;

    /** Tool bar. */
    private ToolBar toolBar;

    /** Agenda view panel. */
    private JPanel center;

    /** Card layout used to switch between library and editor views. */
    private CardLayout cardLayout;

    /** Agenda library panel. */
    private LibraryPanel libraryPanel;

    /** Agenda editor panel. */
    private EditorPanel editorPanel;

    /** Size of the bean at its normal mode. */
    private Dimension normalSize;

    /** Targeted agendas for the current view. */
    private Agenda[] targetedAgendas;

    /** Currently selected items from the targeted agenda. */
    private AgendaItem[] targetedItems;

    /** Cached icons for the individual agenda actions. */
    private HashMap cachedIcons = new HashMap();

    /**
     * Get the default location that a demoted <code>AgendaNode</code> will be
     * inserted.  The default location of a demoted <code>AgendaNode</code> is
     * the first sibling following the <code>AgendaNode</code>'s original parent
     * node.  If the original parent has no siblings that follow it, then the
     * demoted <code>AgendaNode</code>'s default location in its new parent will
     * be at the end.
     *
     * @param agenda Agenda in which the <code>AgendaNode</code> will be
     * inserted.
     * @param node Node that will be demoted.
     * @return <code>InsertionLocation</code> for <code>node</code>'s demoted
     * insertion point.  If the demote operation cannot be performed, then
     * <code>null</code> is returned.
     */
    private InsertionLocation getDemotedLocation(Agenda agenda, AgendaNode node)
    {
        AgendaNode p = node.getParent();

        if (p == null)
            return null;

        int nodeIndex = -1;
        int nodeCount = 0;

        if (p instanceof AgendaTopic)
        {
            nodeIndex = ((AgendaTopic)p).getNodeIndex(node);
            nodeCount = ((AgendaTopic)p).getNodeCount();
        }
        else if (p instanceof AgendaAction && ((AgendaAction)p).isCompoundAction() && node instanceof AgendaAction)
        {
            nodeIndex = ((AgendaAction)p).getActionIndex((AgendaAction)node);
            nodeCount = ((AgendaAction)p).getActionCount();
        }

        // A node that is not its parent's last child takes all of its following siblings as its
        // own children. That is only allowed for a topic, or for a compound action whose following
        // siblings are all actions. A last child can always be demoted.
        if (nodeIndex < nodeCount - 1)
        {
            boolean canDemote = false;

            if (node instanceof AgendaTopic)
                canDemote = true;
            else if (node instanceof AgendaAction && ((AgendaAction)node).isCompoundAction())
            {
                boolean allActions = true;

                if (p instanceof AgendaTopic)
                {
                    AgendaTopic top = (AgendaTopic)p;

                    // Only a topic parent can mix kinds of children. Under a compound-action
                    // parent the siblings were found through the action list, so `allActions`
                    // stays true.
                    for (int i = nodeIndex + 1; i < nodeCount; i++)
                    {
                        if (!(top.getNode(i) instanceof AgendaAction))
                        {
                            allActions = false;
                            break;
                        }
                    }
                }

                canDemote = allActions;
            }

            if (!canDemote)
                return null;
        }

        InsertionLocation loc = new InsertionLocation();
        loc.parent = p.getParent();

        // The demoted node goes right after its old parent at the grandparent's level. If the old
        // parent is the last node at that level, the index stays -1, which means append. For
        // example, a parent at index 2 of 3 top-level nodes gives idx 3, which is not less than 3.
        if (loc.parent == null)
        {
            int idx = agenda.getNodeIndex(p) + 1;

            if (idx < agenda.getNodeCount())
                loc.index = idx;
        }
        else if (loc.parent instanceof AgendaTopic)
        {
            AgendaTopic topic = (AgendaTopic)loc.parent;
            int idx = topic.getNodeIndex(p) + 1;

            if (idx < topic.getNodeCount())
                loc.index = idx;
        }
        else if (loc.parent instanceof AgendaAction && p instanceof AgendaAction)
        {
            AgendaAction action = (AgendaAction)loc.parent;
            int idx = action.getActionIndex((AgendaAction)p) + 1;

            if (idx < action.getActionCount())
                loc.index = idx;
        }

        // Example: under a parent with 4 children, demoting the child at index 1 moves the
        // children at indexes 2 and 3 under it, so `firstReparentedChildIndex` is 2.
        if (nodeIndex < nodeCount - 1)
        {
            loc.nodeLosingChildren = p;
            loc.firstReparentedChildIndex = nodeIndex + 1;
        }

        return loc;
    }

    /**
     * Get the default location that a promoted <code>AgendaNode</code> will be
     * inserted.  A promoted <code>AgendaNode</code> becomes the last child of
     * the sibling that precedes it.
     *
     * @param agenda Agenda in which the <code>AgendaNode</code> will be
     * inserted.
     * @param node Node that will be promoted.
     * @return <code>InsertionLocation</code> for <code>node</code>'s promoted
     * insertion point.  If the promote operation
     * cannot be performed, then <code>null</code> is returned.
     */
    private InsertionLocation getPromotedLocation(Agenda agenda, AgendaNode node)
    {
        AgendaNode sibling = null;
        AgendaNode p = node.getParent();

        if (p == null)
        {
            int idx = agenda.getNodeIndex(node);
            if (idx > 0)
                sibling = agenda.getNode(idx - 1);
        }
        else if (p instanceof AgendaTopic)
        {
            AgendaTopic topic = (AgendaTopic)p;
            int idx = topic.getNodeIndex(node);

            if (idx > 0)
                sibling = topic.getNode(idx - 1);
        }
        else if (p instanceof AgendaAction && node instanceof AgendaAction)
        {
            AgendaAction action = (AgendaAction)p;
            int idx = action.getActionIndex((AgendaAction)node);

            if (idx > 0)
                sibling = action.getAction(idx - 1);
        }

        // An action can only be promoted into a compound action. A plain action sibling cannot
        // hold children, so the promotion is refused.
        if (sibling instanceof AgendaAction && node instanceof AgendaAction)
        {
            if (!((AgendaAction)sibling).isCompoundAction())
            {
                sibling = null;
            }
        }

        if (sibling == null)
            return null;

        InsertionLocation loc = new InsertionLocation();
        loc.parent = sibling;

        // Walk up from the node just before `node` until reaching a direct child of `sibling`,
        // then insert after that child. This relies on `prev` being `sibling` or one of its
        // descendants. If that child is `sibling`'s last child, or `prev` is `sibling` itself, the
        // index stays -1 and `node` is appended.
        AgendaNode prev = agenda.getNodeBefore(node, true);

        while (prev != sibling)
        {
            p = prev.getParent();

            if (p == sibling)
            {
                if (sibling instanceof AgendaTopic)
                {
                    AgendaTopic topic = (AgendaTopic)sibling;

                    int idx = topic.getNodeIndex(prev) + 1;
                    if (idx < topic.getNodeCount())
                        loc.index = idx;
                }
                else if (sibling instanceof AgendaAction && prev instanceof AgendaAction)
                {
                    AgendaAction action = (AgendaAction)sibling;

                    int idx = action.getActionIndex((AgendaAction)prev) + 1;
                    if (idx < action.getActionCount())
                        loc.index = idx;
                }
                break;
            }
            else
            {
                prev = p;
            }
        }

        return loc;
    }

    /**
     * Get the insertion location that precedes the insertion point of an
     * <code>AgendaItem</code>.
     *
     * @param agenda Agenda in which the <code>AgendaNode</code> will be
     * inserted.
     * @param item <code>AgendaNode</code> that will be inserted.
     * @param referenceItem <code>AgendaItem</code> that <code>node</code> will
     * be inserted near.
     * @return <code>InsertionLocation</code> relative to
     * <code>referenceItem</code>'s insertion point.  If
     * <code>referenceItem</code> is <code>null</code>, then <code>null</code>
     * is returned.
     */
    private InsertionLocation getPrecedingLocation(Agenda agenda, AgendaItem item, AgendaItem referenceItem)
    {
        if (referenceItem == null)
            return null;

        InsertionLocation loc = new InsertionLocation();

        // Files and nodes are positioned separately: a file uses its flat index in the agenda's
        // file list, with `parent` left null. If the item and the reference are different kinds,
        // the returned location keeps `parent` null and `index` -1, which means the end of the
        // agenda.
        if (item instanceof AgendaFile && referenceItem instanceof AgendaFile)
        {
            AgendaFile referenceFile = (AgendaFile)referenceItem;
            loc.index = agenda.getFileIndex(referenceFile);
        }
        else if (item instanceof AgendaNode && referenceItem instanceof AgendaNode)
        {
            AgendaNode referenceNode = (AgendaNode)referenceItem;
            loc.parent = referenceNode.getParent();

            if (loc.parent == null)
            {
                // The reference's own index is used so the new item takes its slot and pushes the
                // reference down by one.
                loc.index = agenda.getNodeIndex(referenceNode);
            }
            else if (loc.parent instanceof AgendaTopic)
            {
                loc.index = ((AgendaTopic)loc.parent).getNodeIndex(referenceNode);
            }
            else if (loc.parent instanceof AgendaAction && referenceNode instanceof AgendaAction)
            {
                loc.index = ((AgendaAction)loc.parent).getActionIndex((AgendaAction)referenceNode);
            }
        }

        return loc;
    }

    /**
     * Get the insertion location that follows the insertion point of an
     * <code>AgendaNode</code>.
     *
     * @param agenda Agenda in which the <code>AgendaNode</code> will be
     * inserted.
     * @param item <code>AgendaNode</code> that will be inserted.
     * @param referenceItem <code>AgendaItem</code> that <code>node</code> will
     * be inserted near.
     * @return <code>InsertionLocation</code> relative to
     * <code>referenceItem</code>'s insertion point.  If
     * <code>referenceItem</code> is <code>null</code>, then <code>null</code>
     * is returned.
     */
    private InsertionLocation getFollowingLocation(Agenda agenda, AgendaItem item, AgendaItem referenceItem)
    {
        if (referenceItem == null)
            return null;

        InsertionLocation loc = new InsertionLocation();

        if (item instanceof AgendaFile && referenceItem instanceof AgendaFile)
        {
            AgendaFile referenceFile = (AgendaFile)referenceItem;
            int index = agenda.getFileIndex(referenceFile);

            // A reference that is the last file gives -1, meaning append.
            if (index >= agenda.getFileCount() - 1)
                loc.index = -1;
            else
                loc.index = index;
        }
        else if (item instanceof AgendaNode && referenceItem instanceof AgendaNode)
        {
            AgendaNode node = (AgendaNode)item;
            AgendaNode referenceNode = (AgendaNode)referenceItem;
            AgendaTopic grievingTopic = null;

            AgendaNode sibling = null;
            AgendaNode parent = null;

            // A compound action can take an action as its first child, and a topic that already
            // has children takes the new node as its first child. In every other case the node
            // goes after the reference, as its next sibling.
            if (referenceNode instanceof AgendaAction &&
                ((AgendaAction)referenceNode).isCompoundAction() && node instanceof AgendaAction)
            {
                sibling = null;
                parent = referenceNode;
            }
            else if (referenceNode instanceof AgendaTopic && ((AgendaTopic)referenceNode).getNodeCount() != 0)
            {
                sibling = null;
                parent = referenceNode;
            }
            else
            {
                sibling = referenceNode;
                parent = referenceNode.getParent();

                // A topic dropped after a childless topic records that topic as
                // `nodeLosingChildren`, and `firstReparentedChildIndex` stays 0.
                if (referenceNode instanceof AgendaTopic && node instanceof AgendaTopic)
                    grievingTopic = (AgendaTopic)referenceNode;
            }

            loc.nodeLosingChildren = grievingTopic;

            // Climb until reaching a parent that can hold `node`: the agenda level (null), a
            // topic, or a compound action when `node` is an action. Each step moves the insertion
            // point to just after the ancestor being left, so `node` lands after the outermost
            // ancestor that could not contain it.
            while (true)
            {
                if (parent == null)
                    break;

                if (parent instanceof AgendaTopic)
                    break;

                if (parent instanceof AgendaAction)
                {
                    if (((AgendaAction)parent).isCompoundAction() && node instanceof AgendaAction)
                        break;
                }

                sibling = parent;
                parent = parent.getParent();
            }

            loc.parent = parent;

            if (loc.parent == null)
            {
                int index = agenda.getNodeIndex(sibling);

                if (index >= agenda.getNodeCount() - 1)
                    loc.index = -1;
                else
                    loc.index = index + 1;
            }
            else if (loc.parent instanceof AgendaTopic)
            {
                // `parent` equals the reference only when the reference is a topic with children,
                // so the new node becomes its first child.
                if (loc.parent == referenceNode)
                {
                    if (((AgendaTopic)loc.parent).getNodeCount() == 0)
                        loc.index = -1;
                    else
                        loc.index = 0;
                }
                else
                {
                    int index = ((AgendaTopic)loc.parent).getNodeIndex(sibling);

                    if (index >= ((AgendaTopic)loc.parent).getNodeCount() - 1)
                        loc.index = -1;
                    else
                        loc.index = index + 1;
                }
            }
            else if (loc.parent instanceof AgendaAction && referenceNode instanceof AgendaAction)
            {
                // Same rule for a compound action reference: an action is inserted as its first
                // child, or appended when it has no children.
                if (loc.parent == referenceNode)
                {
                    if (((AgendaAction)loc.parent).getActionCount() == 0)
                        loc.index = -1;
                    else
                        loc.index = 0;
                }
                else
                {
                    int index = ((AgendaAction)loc.parent).getActionIndex((AgendaAction)referenceNode);

                    if (index >= ((AgendaAction)loc.parent).getActionCount() - 1)
                        loc.index = -1;
                    else
                        loc.index = index + 1;
                }
            }

            //special case if an AgendaNode moves forward in the agenda, its insertion point has to be
            //adjusted by one because when the AgendaNode is removed, it will cause the entire
            //hierarchy to shift up one index
            if (node.getParentAgenda() == agenda &&
                loc.parent == node.getParent())
            {
                if ((loc.parent == null && agenda.getNodeIndex(node) < loc.index) ||
                    (loc.parent instanceof AgendaTopic && ((AgendaTopic)loc.parent).getNodeIndex(node) < loc.index) ||
                    (loc.parent instanceof AgendaAction && ((AgendaAction)loc.parent).getActionIndex((AgendaAction)node) < loc.index))
                {
                    loc.index--;
                }
            }
        }

        return loc;
    }

    /**
     * Get the insertion point for an <code>AgendaItem</code> near one of
     * the <code>AgendaItem</code>s that is currently selected in the controller.
     * The insertion point follows the first selected item of the controller.
     * If there is no selected item or the first selected item is not an
     * <code>AgendaNode</code>, then the insertion point is assumed to be at
     * the end of the agenda.
     *
     * @param agenda Agenda in which <code>node</code> will be inserted.
     * @param node Node that will be inserted.
     * @return InsertionLocation for a default insertion point in the agenda.
     */
    private InsertionLocation getInsertionLocation(Agenda agenda, AgendaNode node)
    {
        AgendaNode selectedNode = null;
        AgendaItem[] its = getTargetedItems();

        if (its != null && its.length != 0 && its[0] instanceof AgendaNode)
            selectedNode = (AgendaNode)its[0];

        if (selectedNode == null)
            //no selected node: insert at the end of the agenda
            return new InsertionLocation();

        return getFollowingLocation(agenda, node, selectedNode);
    }

    /**
     * Check to see if the library contents can be viewed, which is only
     * the case for the moderator.
     *
     * @return <code>true</code> if ready to view the library contents,
     * <code>false</code> otherwise.
     */
    private boolean canViewLibrary()
    {
        return isChair();
    }

    /**
     * Check to see if the agenda can be edited at the current time.
     *
     * @return <code>true</code> if the agenda can be edited at this time,
     * <code>false</code> otherwise.
     */
    private boolean canEditAgenda()
    {
        // Offline, the agenda is always editable. Online, only the moderator can edit it.
        return (!client.isConnected() || isChair());
    }

    /**
     * Determine if the Agenda can be viewed by every member of the session or only
     * administrators.
     *
     * @return <code>true</code> if the Agenda can be viewed by everyone in the
     * session, <code>false</code> if it can only be viewed by administrators.
     */
    boolean isViewableByEveryone()
    {
        if (clients == null) { return false; }
        // The value is read as a byte that defaults to 1 when the property is absent. Only the
        // value 2 makes the agenda viewable by everyone, and a missing client list counts as not
        // viewable.
        byte view = clients.getProperty("agenda.viewability", (byte) 1);
        return (view == 2);
    }

    boolean isProtected()
    {
        // With no client list the agenda is treated as unprotected.
        if (clients == null) { return false; }
        return clients.getProperty("agenda.protected", false);
    }

    /**
     * Generate a new download ID from the current time to track the
     * transfer of agendas.
     *
     * @return a new download ID.
     */
    private static long newDownloadID()
    {
        // Unlike upload IDs, download IDs come from the clock rather than a counter, so calls
        // within the same millisecond return the same value.
        return System.currentTimeMillis();
    }

    /**
     * Generate a new unique upload ID to track the transfer of agendas.
     *
     * @return a new unique upload ID.
     */
    private synchronized long newUploadID()
    {
        // Synchronized so that concurrent callers never receive the same ID. IDs start at 1.
        long id = nextUploadID;
        nextUploadID++;
        return id;
    }

    /**
     * Make a monitor key for specified download ID.
     *
     * @param downloadID the download ID to encode.
     *
     * @return the key.
     */
    private static Object makeDownloadKey(long downloadID)
    {
        // The key is the decimal form of the ID, e.g. 42 becomes "42".
        return String.valueOf(downloadID);
    }

    /**
     * Get the name of a particular client in the session.
     *
     * @param address the client address of the requested client.
     * @return the name of the client or <code>null</code> if the client is
     * not in the session.
     */
    String getClientName(short address)
    {
        ClientInfo ci = clients.get(address);

        return (ci != null ? ci.getDisplayName() : null);
    }

    /**
     * Check to see if the client is online.
     *
     * @return true if connected, false if not.
     */
    boolean isOnline()
    {
        return client.isConnected();
    }

    /**
     * Check to see if a particular client is me.
     *
     * @param address the client address to check.
     * @return true if address is me, false if not.
     */
    boolean isMe(short address)
    {
        // While offline, every address counts as this client.
        return !client.isConnected() || client.getAddress() == address;
    }

    /**
     * Check to see if I am the moderator for this meeting.
     *
     * @return <code>true</code> if I am the moderator for this meeting,
     * <code>false</code> otherwise.
     */
    boolean isChair()
    {
        return ChairProtocol.getChair(clients).isMe();
    }

    /**
     * Get the icon to use for the specified <code>AgendaItem</code>.
     *
     * @param item <code>AgendaItem</code> to get the icon for.
     * @return Icon for <code>item</code>.  This returns <code>null</code>
     * if the <code>AgendaItem</code>'s icon cannot be determined.
     */
    Icon getIcon(AgendaItem item)
    {
        if (item instanceof AgendaAction)
        {
            AgendaAction act = (AgendaAction)item;
            String cmdName = act.getCommandName();
            // Icons are cached by command name. A cached null cannot be told apart from a missing
            // entry, so an unresolved icon is looked up again on every call.
            Icon icon = (Icon)cachedIcons.get(cmdName);
            if (icon != null)
                return icon;

            if (act.isCompoundAction())
                icon = i18n.getIcon(StringsProperties.AGENDABEAN_COMPOUNDACTIONICON);
            else
            {
                ActionInfo info = Actions.getAction(cmdName);
                if (info != null)
                    icon = info.getIcon();
            }

            cachedIcons.put(cmdName, icon);
            return icon;
        }

        return null;
    }

    /**
     * Set the current view for the agenda canvas.  The view
     * determines what content of the agenda canvas is visible and
     * what kind of controls are provided in the tool bar.
     *
     * @param view new view for the agenda canvas: 1 for the library,
     * 2 for the editor, 3 for the controller.
     */
    void setView(int view)
    {
        int oldView = this.view;

        // The view is stored and the event fired even for values other than 1 to 3, which switch
        // no panels.
        this.view = view;

        switch (view)
        {
            case 1:
                showLibrary();
                break;

            case 2:
                showEditor();
                break;

            case 3:
                showController();
                break;

            default:
        }
        
        updateWindowModified();

        firePropertyChange("view", oldView, view);
    }

    /**
     * Get the current view for this agenda canvas.
     *
     * @return the current view for this agenda canvas.
     */
    int getView()
    {
        return view;
    }

    /**
     * Switch the display to the agenda library.
     */
    private void showLibrary()
    {
        // The editor card is visible in both the editor and controller views. Its listeners are
        // dropped here so that editor events stop retargeting while the library is shown.
        if (editorPanel.isVisible())
        {
            editorPanel.removePropertyChangeListener("agenda", this);
            editorPanel.removePropertyChangeListener("selectedItems", this);
        }

        if (!libraryPanel.isVisible())
            cardLayout.show(center, "library");

        if (toolBar.getView() != 1)
            toolBar.setView(1);

        // Returning from the controller view restores the size saved by `showController` and
        // clears it.
        if (!center.isVisible())
        {
            center.setVisible(true);

            Window w = SwingUtilities.getWindowAncestor(this);
            if (w != null)
            {
                w.setSize(normalSize);
                normalSize = null;
            }

            if (w instanceof JDialog)
                ((JDialog)w).setResizable(true);

            else if (w instanceof JFrame)
                ((JFrame)w).setResizable(true);
        }

        libraryPanel.addPropertyChangeListener("selectedAgendas", this);
        setTargetedAgendas(libraryPanel.getSelectedAgendas());

        updateWindowTitle();
    }

    /**
     * Switch the display to the editor.
     */
    private void showEditor()
    {
        boolean switchingToEditor = false;

        if (libraryPanel.isVisible())
        {
            libraryPanel.removePropertyChangeListener("selectedAgendas", this);
            switchingToEditor = true;
        }

        if (!editorPanel.isVisible())
            cardLayout.show(center, "editor");

        if (toolBar.getView() != 2)
            toolBar.setView(2);

        if (!center.isVisible())
        {
            center.setVisible(true);

            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof JDialog)
                ((JDialog)w).setResizable(true);
            else if (w instanceof JFrame)
                ((JFrame)w).setResizable(true);

            if (w != null)
            {
                // The size is restored only when one was saved. It is cleared either way so a
                // later switch cannot reuse a stale size.
                if (normalSize != null)
                    w.setSize(normalSize);

                normalSize = null;
            }
        }

        if (switchingToEditor)
        {
            editorPanel.addPropertyChangeListener("agenda", this);
            editorPanel.addPropertyChangeListener("selectedItems", this);

            Agenda ag = editorPanel.getAgenda();
            Agenda[] ags = (ag != null ? new Agenda[]{ ag } : null);
            setTargetedAgendas(ags);
        }

        updateWindowTitle();
    }

    /**
     * Switch the display to the controller.
     */
    private void showController()
    {
        // `switchingToEditor` is true only when coming from the library. The controller also shows
        // the editor card, so the editor listeners are already attached when moving between the
        // editor and the controller, and adding them again is skipped.
        boolean switchingToEditor = false;

        if (libraryPanel.isVisible())
        {
            libraryPanel.removePropertyChangeListener("selectedAgendas", this);
            switchingToEditor = true;
        }

        if (!editorPanel.isVisible())
            cardLayout.show(center, "editor");

        if (toolBar.getView() != 3)
            toolBar.setView(3);

        // The controller hides the agenda panel and shrinks the window to the tool bar. The
        // current size is saved in `normalSize` before `pack()` so that the library or editor view
        // can restore it.
        if (center.isVisible())
        {
            center.setVisible(false);

            Window w = SwingUtilities.getWindowAncestor(this);
            if (w instanceof JDialog)
                ((JDialog)w).setResizable(false);
            else if (w instanceof JFrame)
                ((JFrame)w).setResizable(false);

            if (w != null)
            {
                normalSize = w.getSize();
                w.pack();
            }
        }

        if (switchingToEditor)
        {
            editorPanel.addPropertyChangeListener("agenda", this);
            editorPanel.addPropertyChangeListener("selectedItems", this);

            Agenda ag = editorPanel.getAgenda();
            Agenda[] ags = (ag != null ? new Agenda[]{ ag } : null);
            setTargetedAgendas(ags);
        }

        updateWindowTitle();
    }

    /**
     * Get all of the targeted agendas.
     *
     * @return all of the targeted agendas.  If there are no targeted
     * selected agendas, <code>null</code> is returned.
     */
    Agenda[] getTargetedAgendas()
    {
        // The library selection wins while the library card is showing. Otherwise the editor's
        // single agenda is wrapped in a new one-element array on each call.
        if (libraryPanel != null && libraryPanel.isVisible())
            return libraryPanel.getSelectedAgendas();
        else if (editorPanel != null)
        {
            Agenda ag = editorPanel.getAgenda();

            if (ag != null)
                return new Agenda[]{ ag };
        }

        return null;
    }

    /**
     * Set all of the targeted agendas.  The targeted agendas changes
     * when the agendas selected in the library view changes, or when
     * the agenda is edited in the editor view.
     * <p>
     * This method does nothing if the <code>targetedAgendas</code> array
     * specified is already the currently targeted set of agendas.
     * </p>
     *
     * @param agendas targeted agendas.
     */
    private void setTargetedAgendas(Agenda[] agendas)
    {
        boolean same = true;

        // Identity comparison that ignores order: [a, b] against [b, a] counts as the same, and no
        // event is fired. The first two clauses catch a null on one side before any `length` is
        // read. When both sides are null, the sets are the same.
        if (agendas != null || targetedAgendas != null)
        {
            if ((agendas == null && targetedAgendas != null) ||
                (agendas != null && targetedAgendas == null) ||
                agendas.length != targetedAgendas.length)
            {
                same = false;
            }
            else
            {
                for (int i = 0; i < agendas.length; i++)
                {
                    boolean found = false;

                    for (int j = 0; j < targetedAgendas.length; j++)
                    {
                        if (agendas[i] == targetedAgendas[j])
                        {
                            found = true;
                            break;
                        }
                    }

                    if (!found)
                    {
                        same = false;
                        break;
                    }
                }
            }
        }

        if (!same)
        {
            Agenda[] oldAgendas = targetedAgendas;
            targetedAgendas = agendas;

            firePropertyChange("targetedAgendas", oldAgendas, agendas);
        }
    }

    /**
     * Get all of the selected items of the agenda being edited in the
     * editor view.
     *
     * @return the selected items of the targeted agenda, or
     * <code>null</code> if the editor is not visible.
     */
    AgendaItem[] getTargetedItems()
    {
        if (editorPanel != null && editorPanel.isVisible())
            return editorPanel.getSelectedItems();
        return null;
    }

    /**
     * Set the currently selected items of the targeted agenda.
     *
     * @param targetedItems selected item of the targeted agenda.
     */
    private void setTargetedItems(AgendaItem[] targetedItems)
    {
        AgendaItem[] oldItems = this.targetedItems;
        this.targetedItems = targetedItems;

        firePropertyChange("targetedItems", oldItems, targetedItems);
    }

    /**
     * Listen for property changes in the library and editor panels and in
     * the session properties.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        String prop = e.getPropertyName();

        if (prop.equals("agenda"))
        {
            Agenda ag = (Agenda)e.getNewValue();
            Agenda[] ags = (ag != null ? new Agenda[]{ ag } : null);
            setTargetedAgendas(ags);
        }
        else if (prop.equals("selectedItems"))
            setTargetedItems((AgendaItem[])e.getNewValue());
        else if (prop.equals("selectedAgendas"))
            setTargetedAgendas((Agenda[])e.getNewValue());
        else if (prop.equals("title"))
            updateWindowTitle();
        else if (prop.equals("agenda.viewability"))
        {
            // During playback the module follows the recorded viewability: it opens the active
            // agenda when everyone may view it, and hides otherwise. In a live session the
            // moderator always keeps the module open.
            if (client.isPlayback())
            {
                if (isViewableByEveryone())
                {
                    Agenda ag = library.getActiveAgenda();

                    if (ag != null)
                        performEditAgenda(ag);
                }
                else
                    module.setVisible(false);
            }
            else
            {
                //if not playing back, only close the module for users who are not
                //the moderator when the agenda is no longer viewable by everyone
                if (!isChair() && !isViewableByEveryone())
                    module.setVisible(false);
            }
        }
        else if (prop.endsWith(".maxTalkerCount"))
        {
            ActionInfo act = Actions.getAction(SetMaximumTalkersCommand.class.getName());
            ActionParameter param = act.getParameter("talkerCount");

            param.setMaximumValue(Integer.parseInt((String)e.getNewValue()));
        }
        else if (prop.endsWith(".maxCameraCount"))
        {
            ActionInfo act = Actions.getAction(SetMaximumCamerasCommand.class.getName());
            ActionParameter param = act.getParameter("cameraCount");

            param.setMaximumValue(Integer.parseInt((String)e.getNewValue()));
        }
    }

    /**
     * Receive notification that a client in the session has become the
     * new moderator.
     */
    public void chairAdded(ChairEvent e)
    {
        if (e.clientIsMe())
        {
            //show the library unless an agenda is already open in the editor
            if (editorPanel.getAgenda() == null)
                setView(1);

            // The old and new values differ, so listeners always receive this event.
            firePropertyChange("moderator", false, true);
        }
    }

    /**
     * Receive notification that the moderator has left the session.
     */
    public void chairRemoved(ChairEvent e)
    {
        if (e.clientIsMe())
        {
            // Losing the moderator role hides the agenda unless everyone may view it. In that case
            // the editor is brought in line with the active agenda.
            if (!isViewableByEveryone())
                module.setVisible(false);
            else
            {
               //request the active agenda's definition if the editor isn't showing it
                Agenda ag = library.getActiveAgenda();

                if (editorPanel.getAgenda() != ag)
                {
                    try
                    {
                        sendDownloadDefinitionRequestMessage(newDownloadID(), ag);
                    }
                    catch (IOException ex)
                    {
                        ModalDialog.showMessageDialog(this,
                            i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDMESSAGE),
                            i18n.getString(StringsProperties.AGENDABEAN_DEFINEAGENDAFAILEDTITLE),
                            0);
                    }
                }
            }

            firePropertyChange("moderator", true, false);
        }
    }

}
