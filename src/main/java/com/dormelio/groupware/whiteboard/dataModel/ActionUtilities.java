/*
 * Static helpers that carry out the whiteboard's structural edits on screens and tools: cutting,
 * copying, pasting, deleting, grouping and creating screens, plus converting between Swing tree
 * paths, display nodes and WBNode models. Screen selections arriving as TreePaths are usually put
 * in breadth-first tree order by orderPaths and then reduced by pruneRootChildren, so a screen and
 * one of its descendants are not handled twice. Most changes run between a blockCodecs and an
 * unblockCodecs call on the context's data exporter, and changes to the screen tree also hold the
 * data model's monitor, bracketed by Debug.lockEnter and lockLeave. Nodes get setOriginator before
 * they are changed, cloned or moved. Shared state lives in the context's screen and tool
 * clipboards and in the static nextScreenSequence counter; ModalDialog error messages are shown,
 * in most methods, only when the context has a controller.
 */
package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLEntry;
import com.dormelio.groupware.whiteboard.acl.ACLTerm;
import com.dormelio.groupware.whiteboard.attributes.ScreenName;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.BackgroundTool;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;
import com.dormelio.groupware.whiteboard.tools.ToolRenderer;
import com.dormelio.gui.ModalDialog;
import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.ShortList;
import com.dormelio.util.log.LogSupport;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ActionUtilities
{
    /**
     * Message source for every dialog and log text here; the StringsProperties keys passed to
     * getString pick the message and fill in arguments such as a screen name.
     */
    private static I18n i18n = I18n.create(new Object()
    {
    });
    /**
     * Process-wide counter for naming screens that have no parent; nextScreenName post-increments
     * it, so the first unparented name uses 1. It is not synchronized.
     */
    private static int nextScreenSequence = 1;

    /**
     * Placement modes for newScreen and determinePastedParents. They are powers of two, but both
     * switches match one exact value, so a combined value reaches the default branch.
     */
    public static final int AFTER = 1;
    public static final int AT_END = 2;
    public static final int BEFORE = 4;
    public static final int SUBTOPIC = 8;
    public static final int REPLACE = 16;

    /**
     * Private constructor: only the static methods are used.
     */
    private ActionUtilities()
    {
    }

    /**
     * Detaches the screens at the given paths and returns them. The result has one slot per input
     * path, in breadth-first tree order; a slot stays null when the screen cannot be deleted, is a
     * root and canDeleteRoots is false, is the client's private root, or is a group root that may
     * not be cut. forDelete false means a cut, which refuses group roots when a controller is
     * present.
     */
    public static ScreenModel[] cutScreenTree(WhiteboardContext context, TreePath[] oldPaths, boolean forDelete,
                                              boolean canDeleteRoots)
    {
        // A null selection gives an empty array rather than null, so callers can loop over the
        // result directly.
        if (oldPaths == null)
        {
            return new ScreenModel[0];
        }

        ScreenModel[] screens = new ScreenModel[oldPaths.length];
        // orderPaths keeps the length or throws, so paths[i] lines up with screens[i] for every i.
        TreePath[] paths = orderPaths(oldPaths, context);

        // Blocked for the whole loop; each dialog below briefly unblocks and re-blocks, so the
        // count is balanced again before the final unblock.
        context.getDataExporter().blockCodecs();
        for (int i = 0; i < screens.length; i++)
        {
            screens[i] = null;
            DisplayNode peer = (DisplayNode)paths[i].getLastPathComponent();
            DisplayModel displayModel = peer.getDisplayModel();
            ScreenModel screen = (ScreenModel)peer.whiteboardPeer();

            // The private-root check comes first: even when canDeleteRoots lets roots through, a
            // client may never remove its own private screens.
            if (screen.canDelete() && (canDeleteRoots || !(screen instanceof ScreenRoot)))
            {
                screen.setOriginator();
                // For this branch, and for a refused group root, the slot stays null and nothing
                // is removed.
                if (context.isClient() && screen == context.getDataModel().getPrivateScreens()) {
                    if (context.getController() != null) {
                        // The dialog runs with the codecs unblocked; they are blocked again before
                        // the loop continues.
                        context.getDataExporter().unblockCodecs();
                        ModalDialog.showMessageDialog(context.getFrame(),
                            i18n.getString(StringsProperties.ACTIONUTILITIES_PRIVATE),
                            i18n.getString(StringsProperties.ACTIONUTILITIES_PRIVATE), JOptionPane.ERROR_MESSAGE);
                        context.getDataExporter().blockCodecs();
                    }
                } else if (context.getController() != null && screen instanceof ScreenRoot && !forDelete)
                {
                    // Always true here, since the enclosing condition has already required a
                    // controller.
                    if (context.getController() != null)
                    {
                        context.getDataExporter().unblockCodecs();
                        ModalDialog.showMessageDialog(context.getFrame(),
                                                      i18n.getString(StringsProperties.ACTIONUTILITIES_CANNOTCUT, screen.getScreenName()),
                                                      i18n.getString(StringsProperties.ACTIONUTILITIES_CANNOTCUTTITLE), JOptionPane.ERROR_MESSAGE);
                        context.getDataExporter().blockCodecs();
                    }
                    screens[i] = null;
                }
                else
                {
                    // The removal runs inside synchronized on the data model, and the matching
                    // lockLeave sits in finally so it runs even if the removal throws.
                    Debug.lockEnter(null, "ActionUtilities.cutScreenTree", "DataModel", context.getDataModel());
                    try
                    {
                        synchronized (context.getDataModel())
                        {
                            // When the node belongs to the data model's own display model, the
                            // data model performs the removal (whole group for a ScreenRoot, one
                            // screen otherwise).
                            if (displayModel == context.getDataModel().getDisplayModel())
                            {
                                screen.setOriginator();
                                screen.clearNodeReparenting();
                                if (screen instanceof ScreenRoot)
                                {
                                    context.getDataModel().removeScreenGroup((ScreenRoot)screen);
                                }
                                else
                                {
                                    context.getDataModel().removeScreenModel(screen);
                                }
                            }
                            else
                            {
                                // Otherwise the node lives in some other display model: its
                                // display peer is taken out of that model first, then the screen
                                // is detached from its model parent.
                                if (displayModel != null)
                                {
                                    if (peer != null)
                                    {
                                        displayModel.removeNodeFromParent(peer);
                                    }
                                }

                                screen.getParent().remove(screen);
                            }
                            // Cleared on both branches, so every screen returned is parentless and
                            // can be pasted elsewhere.
                            screen.setParent(null);
                        }
                    }
                    finally
                    {
                        Debug.lockLeave(null, "ActionUtilities.cutScreenTree", "DataModel", context.getDataModel());
                    }

                    // Only screens that actually went through a removal branch are returned.
                    screens[i] = screen;
                }
            }
            else
            {
                // A refused screen is only reported when a controller exists; without one the slot
                // is simply left null.
                if (context.getController() != null)
                {
                    context.getDataExporter().unblockCodecs();
                    ModalDialog.showMessageDialog(context.getFrame(),
                                                  i18n.getString(StringsProperties.ACTIONUTILITIES_CANNOTDELETE, screen.getScreenName()),
                                                  i18n.getString(StringsProperties.ACTIONUTILITIES_CANNOTDELETETITLE), JOptionPane.ERROR_MESSAGE);
                    context.getDataExporter().blockCodecs();
                }
            }
        }

        // Matches the blockCodecs before the loop.
        context.getDataExporter().unblockCodecs();;
        return (screens);
    }

    /**
     * True as soon as any selected screen allows creation; false for a null or empty selection.
     * Each path must end in a DisplayNode whose peer is a ScreenModel, or the casts throw.
     */
    public static boolean canCreateTree(WhiteboardContext context, TreePath[] paths)
    {
        boolean result = false;

        if (paths != null)
        {
            for (int i = 0; i < paths.length; i++)
            {
                DisplayNode peer = (DisplayNode)paths[i].getLastPathComponent();
                ScreenModel screen = (ScreenModel)peer.whiteboardPeer();

                if (screen.canCreate())
                {
                    result = true;
                    break;
                }
            }
        }

        return (result);
    }

    /**
     * Reports a refused creation: without a controller the message goes to the log, with one it is
     * shown as an error dialog. Callers that hold the codecs blocked unblock them around this
     * call.
     */
    private static void cannotCreateTo(ScreenModel screen, WhiteboardContext context)
    {
        if (context.getController() == null)
        {
            LogSupport.message(i18n.getString(StringsProperties.ACTIONUTILITIES_CANNOTCREATETO, screen.getScreenName()));
            return ;
        }

        ModalDialog.showMessageDialog(context.getFrame(),
                                      i18n.getString(StringsProperties.ACTIONUTILITIES_CANNOTCREATETO, screen.getScreenName()),
                                      i18n.getString(StringsProperties.ACTIONUTILITIES_CANNOTCREATETOTITLE), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * True if at least one selected screen can be deleted; false for null or empty input. Like
     * canCreateTree, every path must end in a DisplayNode wrapping a ScreenModel.
     */
    public static boolean canCutTree(WhiteboardContext context, TreePath[] paths)
    {
        boolean result = false;

        if (paths != null)
        {
            for (int i = 0; i < paths.length; i++)
            {
                DisplayNode peer = (DisplayNode)paths[i].getLastPathComponent();
                DisplayModel displayModel = peer.getDisplayModel();
                ScreenModel screen = (ScreenModel)peer.whiteboardPeer();

                if (screen.canDelete())
                {
                    result = true;
                    break;
                }
            }
        }

        return (result);
    }

    /**
     * Detaches the given tools from their parents and returns the same array, now reordered by
     * sortToIndexOrder. The tools are not deleted, so the result can serve as clipboard content
     * (cutSelectedTools) or be deleted afterwards (deleteSelectedTools).
     */
    public static AbstractToolModel[] cutToolTree(WhiteboardContext context,
                                                  AbstractToolModel[] tools, boolean forDelete)
    {
        if (tools == null)
        {
            return new AbstractToolModel[0];
        }
        // Sorts the caller's array in place; callers that keep the array see the new order.
        sortToIndexOrder(tools);

        // Debug.lockEnter is recorded before the codecs are blocked, and finally undoes both in
        // reverse order.
        Debug.lockEnter(null, "ActionUtilities.cutToolTree", "DataModel", context.getDataModel());
        context.getDataExporter().blockCodecs();
        try
        {
            synchronized (context.getDataModel())
            {
                for (int i = 0; i < tools.length; i++)
                {
                    if (tools[i] != null)
                    {
                        // clearNodeReparenting runs before removal, together with setOriginator,
                        // on every tool that is moved out of its parent.
                        tools[i].setOriginator();
                        tools[i].clearNodeReparenting();

                        // Deselection happens while the tool still has a parent, because
                        // unselectTool finds the owning screen through findScreenParent.
                        unselectTool(tools[i]);

                        // Renderers are removed only after the model node is out of the tree.
                        tools[i].getParent().remove(tools[i]);
                        if (tools[i] instanceof ToolRenderer)
                        {
                            ((ToolRenderer)tools[i]).removeRenderer();
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // On any exception the array is returned as it stands, with part of it possibly
            // detached; finally still unblocks the codecs and leaves the lock.
            return (tools);
        }
        finally
        {
            context.getDataExporter().unblockCodecs();
            Debug.lockLeave(null, "ActionUtilities.cutToolTree", "DataModel", context.getDataModel());
        }

        return (tools);
    }

    /**
     * Removes a tool and, for containers, every nested AbstractToolModel from its screen's
     * selection, depth-first. A tool with no screen parent is left untouched, and so are its
     * children.
     */
    private static void unselectTool(AbstractToolModel tool)
    {
        ScreenModel screen = tool.findScreenParent();
        if (screen != null)
        {
            screen.deSelectTool(tool);
            // Only containers are walked; iterateTools may yield objects that are not tools, and
            // those are skipped.
            if (tool.isContainer())
            {
                for (Iterator iter = tool.iterateTools(); iter.hasNext(); )
                {
                    Object object = iter.next();
                    if (object instanceof AbstractToolModel)
                    {
                        unselectTool((AbstractToolModel)object);
                    }
                }
            }
        }
    }

    /**
     * Orders the paths top-down before copying so the clipboard holds screens in tree order.
     */
    public static void copyScreensToClipboard(TreePath[] pathsIn, WhiteboardContext context)
    {
        TreePath[] paths = orderPaths(pathsIn, context);
        copyScreensToClipboard(pathsToNodes(paths), context);
    }

    /**
     * Copies under the data model's monitor so the tree cannot change during cloning. The
     * clipboard is replaced only when copyScreens returns non-null; an empty selection leaves the
     * old clipboard in place.
     */
    public static void copyScreensToClipboard(WBNode[] screens, WhiteboardContext context)
    {
        synchronized (context.getDataModel())
        {
            ScreenModel[] copiedScreens = copyScreens(screens, context);
            if (copiedScreens != null)
            {
                context.setScreenClipboard(copiedScreens);
            }
        }
    }

    /**
     * Same as the node version below, after putting the paths in breadth-first order.
     */
    public static ScreenModel[] copyScreens(TreePath[] pathsIn, WhiteboardContext context)
    {
        TreePath[] paths = orderPaths(pathsIn, context);
        return copyScreens(pathsToNodes(paths), context);
    }

    /**
     * Returns clones of the selected screens that are marked as out of conference, in input order
     * after pruning. Non-screen nodes are skipped, and a screen whose clone throws
     * CloneNotSupportedException is silently left out.
     */
    public static ScreenModel[] copyScreens(WBNode[] screens, WhiteboardContext context)
    {
        LinkedList<WBNode> newNodes = new LinkedList<WBNode>();

        // Empty input shows an information dialog and returns null; unlike most dialogs here this
        // one does not check for a controller.
        if (screens == null || screens.length == 0)
        {
            ModalDialog.showMessageDialog(context.getFrame(),
                                          i18n.getString(StringsProperties.ACTIONUTILITIES_NOSCREENSTOCOPY),
                                          i18n.getString(StringsProperties.ACTIONUTILITIES_NOSCREENSTOCOPYTITLE),
                                          JOptionPane.INFORMATION_MESSAGE);
            return null;
        }

        // Dropping descendants of other selected screens means a screen and its selected child
        // yield one entry, not two.
        WBNode[] nodes = pruneRootChildren(screens);

        for (int i = 0; i < nodes.length; i++)
        {
            if (nodes[i] instanceof ScreenModel)
            {
                try
                {
                    // The clone is added to the list before the null check, so a null clone would
                    // still take a slot in the result.
                    WBNode clonedWBNode = (WBNode)nodes[i].clone();
                    newNodes.add(clonedWBNode);

                    if (clonedWBNode != null)
                    {
                        // Clearing the in-conference flag and propagating it marks the copy and
                        // its subtree as separate from the shared originals.
                        clonedWBNode.setInConference(false);
                        clonedWBNode.propagateInConference();
                    }
                }
                catch (CloneNotSupportedException ex)
                {
                }
            }
        }

        // Sized from the list, so skipped nodes leave no empty slots.
        ScreenModel[] newScreens = new ScreenModel[newNodes.size()];
        newScreens = newNodes.toArray(newScreens);

        return newScreens;
    }

    /**
     * Copies the screen's selected tools to the tool clipboard. Nothing happens if the selection
     * is empty or the screen forbids copying; any exception is logged and the clipboard may be
     * left unchanged.
     */
    @Deprecated
    public static void copySelectedTools(ScreenModel screen,
                                         WhiteboardContext context)
    {
        // The selection is read before anything is deselected, because the loop below deselects
        // each original.
        if (screen.selectedToolListIsEmpty()
                || !screen.canCopy())
        {
            return;
        }
        // Copying into an array lets the loop deselect originals without iterating the live
        // selection.
        AbstractToolModel[] tools = new AbstractToolModel[screen.getSelectedToolCount()];
        tools = screen.getSelectedToolList().toArray(tools);
        sortToIndexOrder(tools);
        try
        {
            for (int index = 0; index < tools.length; index++)
            {
                if (tools[index] instanceof GroupToolModel)
                {
                }
                // Each original is deselected before it is cloned, so the clone is not made of a
                // selected node.
                tools[index].findScreenParent().deSelectTool(tools[index]);
                tools[index] = (AbstractToolModel)tools[index].clone();
            }

            // This is the first point of time that the tools are identified as
            // being copies of the originals.
            for (int i = 0; i < tools.length; i++)
            {
                if (tools[i] != null)
                {
                    // Entries are checked for null because clone may, as far as this code knows,
                    // return null.
                    tools[i].setInConference(false);
                    tools[i].propagateInConference();
                }
            }

            context.setToolClipboard(tools);
            // Each copy moves the screen's paste offset on by 10; for example an offset of 20
            // becomes 30, and the next offset-based paste in pasteTools lands that far from the
            // originals.
            screen.setPasteOffset(screen.getPasteOffset() + 10.0);
        }
        catch (Exception ex)
        {
            LogSupport.exception(ActionUtilities.class, "copySelectedTools", ex, true);
        }
    }

    /**
     * Unlike the copy helpers, this path does not call orderPaths; the node version prunes and
     * reorders nothing by tree position.
     */
    public static void deleteScreens(TreePath[] pathsIn, WhiteboardContext context)
    {
        deleteScreens(pathsToNodes(pathsIn), context);
    }

    /**
     * Deletes the selected screens permanently. Null or empty input does nothing; every node must
     * be a ScreenModel, since nodesToScreens casts each entry.
     */
    public static void deleteScreens(WBNode[] screensIn, WhiteboardContext context)
    {
        if (screensIn == null || screensIn.length == 0)
        {
            return;
        }

        // Descendants of other selected screens are pruned, then a selected public or private root
        // is replaced by its child screens (expand is true), so those fixed roots themselves are
        // never deleted.
        ScreenModel[] screens = removeFixedScreenRoots(nodesToScreens(pruneRootChildren(screensIn)), true, context);
        context.getDataExporter().blockCodecs();
        // Walks the array from its last entry back to its first.
        for (int i = screens.length - 1; i >= 0; i--)
        {
            screens[i].setOriginator();

            // Group roots are removed through the data model; other screens are detached from
            // their parent only when they have a board parent.
            if (screens[i] instanceof ScreenRoot)
            {
                context.getDataModel().removeScreenGroup((ScreenRoot)screens[i]);
            }
            else if (screens[i].getBoardParent() != null)
            {
                screens[i].getParent().remove(screens[i]);
            }

            // Called on every screen in the array, whether or not it was detached.
            screens[i].delete();
        }

        context.getDataExporter().unblockCodecs();;
    }

    /**
     * Cuts the deletable selected tools into the tool clipboard. It requires copy permission, and
     * nothing happens if no selected tool may be deleted, so the clipboard then keeps its old
     * content.
     */
    @Deprecated
    public static void cutSelectedTools(ScreenModel screen, WhiteboardContext context)
    {
        if (!screen.canCopy())
        {
            return;
        }

        LinkedList<AbstractToolModel> toolList = getToolsEligibleForDeletion(screen);
        if (toolList.isEmpty())
        {
            return;
        }

        AbstractToolModel[] cutTools = new AbstractToolModel[toolList.size()];
        cutTools = toolList.toArray(cutTools);
        // forDelete is passed as true; cutToolTree returns the detached tools, which become the
        // clipboard content.
        context.setToolClipboard(cutToolTree(context, cutTools, true));
    }

    /**
     * Returns the selected tools the current user may delete, in selection order. The list is
     * empty when nothing is selected or when the screen grants neither delete-own nor
     * delete-others permission.
     */
    public static LinkedList<AbstractToolModel> getToolsEligibleForDeletion(ScreenModel screen)
    {
        LinkedList<AbstractToolModel> toolList = new LinkedList<AbstractToolModel>();

        // The early return spares the loop when no permission could ever add a tool.
        if (screen.selectedToolListIsEmpty() || !(screen.canDeleteOthersTools() || screen.canDeleteOwnTools()))
        {
            return (toolList);
        }
        for (Iterator iter = screen.getSelectedToolList().iterator(); iter.hasNext(); )
        {
            AbstractToolModel tool = (AbstractToolModel)iter.next();
            //check if the tool is mine; if it is, then do so. Otherwise, make sure the teacher will let me.
            tool.setOriginator();
            if (toolTreeAllMine(tool))
            {
                if (screen.canDeleteOwnTools())
                {
                    toolList.add(tool);
                }
            }
            else if (screen.canDeleteOthersTools())
            {
                toolList.add(tool);
            }
        }

        return (toolList);
    }

    /**
     * True only when the tool and every nested AbstractToolModel pass ObjectUID.isMyNode. Children
     * that are not AbstractToolModel are ignored.
     */
    public static boolean toolTreeAllMine(AbstractToolModel tool)
    {
        boolean result = ObjectUID.isMyNode(tool);

        // The loop condition includes result, so recursion stops at the first child tree found not
        // to be own.
        for (int i = 0; result && i < tool.getToolCount(); i++)
        {
            if (tool.getToolAt(i) instanceof AbstractToolModel)
            {
                result &= toolTreeAllMine((AbstractToolModel)tool.getToolAt(i));
            }
        }

        return (result);
    }

    /**
     * Deletes the eligible selected tools: cuts them out of the tree and then calls delete on
     * each. When none are eligible, the selection is still cleared.
     */
    public static void deleteSelectedTools(ScreenModel screen, WhiteboardContext context)
    {
        LinkedList<AbstractToolModel> toolList = getToolsEligibleForDeletion(screen);
        if (toolList.isEmpty())
        {
            // Clears the selection so tools that could not be deleted do not stay highlighted.
            screen.deSelectAllTools();
            return;
        }
        AbstractToolModel[] cutTools = new AbstractToolModel[toolList.size()];
        cutTools = toolList.toArray(cutTools);
        // The returned array is not needed: cutTools is the same array, sorted in place, with each
        // tool already detached.
        cutToolTree(context, cutTools, true);

        // The codecs are blocked again here because cutToolTree unblocked them in its own finally.
        context.getDataExporter().blockCodecs();
        try
        {
            for (int i = 0; i < cutTools.length; i++)
            {
                if (cutTools[i] != null)
                {
                    cutTools[i].delete();
                }
            }
        }
        catch (Exception ex)
        {
            return;
        }
        finally
        {
            context.getDataExporter().unblockCodecs();;
        }
    }

    /**
     * Removes one screen from the tree and deletes it. A screen without a parent is left
     * untouched, and delete is not called on it.
     */
    public static void deleteScreen(ScreenModel screen, WhiteboardContext context)
    {
        WBNode parent = screen.getParent();

        // The codecs are blocked before the lock is recorded, and finally releases them in the
        // opposite order.
        if (parent != null)
        {
            context.getDataExporter().blockCodecs();
            Debug.lockEnter(null, "ActionUtilities.cutScreenTree", "DataModel", context.getDataModel());
            try
            {
                synchronized (context.getDataModel())
                {
                    // Conference screens are removed through the data model; local-only screens
                    // are taken out of their display model and parent directly.
                    if (screen.isConferenceNode())
                    {
                        screen.setOriginator();
                        screen.clearNodeReparenting();
                        if (screen instanceof ScreenRoot)
                        {
                            context.getDataModel().removeScreenGroup((ScreenRoot)screen);
                        }
                        else
                        {
                            context.getDataModel().removeScreenModel(screen);
                        }
                    }
                    else
                    {
                        // A screen with no display peer skips the display removal and is only
                        // detached from its model parent.
                        DisplayNode peer = screen.getDisplayPeer();
                        if (peer != null)
                        {
                            peer.getDisplayModel().removeNodeFromParent(screen.getDisplayPeer());
                        }

                        screen.getParent().remove(screen);
                    }
                    // Parent is cleared on both branches before delete runs.
                    screen.setParent(null);
                }

                // delete runs outside the synchronized block but still inside the try, so finally
                // releases the lock record and codecs even if it throws.
                screen.delete();
            }
            finally
            {
                Debug.lockLeave(null, "ActionUtilities.cutScreenTree", "DataModel", context.getDataModel());
                context.getDataExporter().unblockCodecs();
            }
        }
    }

    /**
     * Detaches a tool from its parent and deletes it. A tool with no parent is left alone; any
     * exception is swallowed after the codecs are unblocked.
     */
    public static void deleteTool(AbstractToolModel tool, WhiteboardContext context)
    {
        WBNode parent = tool.getParent();

        if (parent != null)
        {
            context.getDataExporter().blockCodecs();
            try
            {
                parent.remove(tool);
                tool.delete();
            }
            catch (Exception ex)
            {
                return;
            }
            finally
            {
                context.getDataExporter().unblockCodecs();;
            }
        }
    }

    /**
     * Deletes every non-null tool in the tool clipboard and then replaces the clipboard with an
     * empty array. The clipboard must hold a non-null AbstractToolModel array, or the cast or the
     * loop throws.
     */
    public static void emptyToolClipboard(WhiteboardContext context)
    {
        // The cast requires the clipboard's runtime array type to be AbstractToolModel[]; a plain
        // WBNode[] would throw ClassCastException.
        AbstractToolModel[] tools = (AbstractToolModel[])context.getToolClipboard();
        for (int i = 0; i < tools.length; i++)
        {
            if (tools[i] != null)
            {
                tools[i].setOriginator();
                tools[i].delete();
            }
        }
        context.setToolClipboard(new AbstractToolModel[0]);
    }

    /**
     * Pastes the tool clipboard at the screen's paste offset; a null mouse point selects the
     * offset path in pasteTools.
     */
    @Deprecated
    public static void pasteSelectedTools(ScreenModel screen, WhiteboardContext context)
    {
        WBNode[] tools = (WBNode[])context.getToolClipboard();
        pasteTools(screen, context, null, tools);
    }

    /**
     * Pastes tools either onto the screen or, when a group or screen is selected, into each
     * selected container. With a mouse point, the pasted block's top-left corner lands on that
     * point; without one, the container's paste offset is used and then moved on by 10.
     */
    public static void pasteTools(ScreenModel screen, WhiteboardContext context,
                                  DPoint mousePoint, WBNode[] tools)
    {
        DPoint topLeftConer;
        boolean haveGroup = haveGroupSelected(screen, context);

        // Computes the smallest x and y over the tools' locations, then turns mousePoint into the
        // offset. Example: tools at (40,70) and (25,90) give a corner of (25,70); a mouse at
        // (100,100) becomes an offset of (75,30). The caller's DPoint is overwritten with that
        // offset, and each tool must be an AbstractToolModel.
        if (mousePoint != null)
        {
            topLeftConer = new DPoint();
            for (int i = 0; i < tools.length; i++)
            {
                DPoint thisLocation = ((AbstractToolModel)tools[i]).getLocation();
                if (i == 0)
                {
                    topLeftConer = thisLocation;
                }
                else
                {
                    if (thisLocation.getX() < topLeftConer.getX())
                    {
                        topLeftConer.setX(thisLocation.getX());
                    }
                    if (thisLocation.getY() < topLeftConer.getY())
                    {
                        topLeftConer.setY(thisLocation.getY());
                    }
                }
            }
            // From here on mousePoint holds a displacement to add, not a position.
            mousePoint.setX(mousePoint.getX() - topLeftConer.getX());
            mousePoint.setY(mousePoint.getY() - topLeftConer.getY());
        }

        context.getDataExporter().blockCodecs();

        try
        {
            // Paste offset example: an offset of 10 moves every pasted tool by (10,10) and leaves
            // the offset at 20 for the next paste.
            if (!haveGroup)
            {
                if (mousePoint == null)
                {
                    double pasteOffset = screen.getPasteOffset();
                    screen.setPasteOffset(pasteOffset + 10.0);
                    mousePoint = new DPoint(pasteOffset, pasteOffset);
                }
                addTools(screen, context, mousePoint, tools);
            }
            else
            {
                // The offset is computed only for the first selected container; after that
                // mousePoint is no longer null, so later containers get the same offset and their
                // own paste offsets stay unchanged.
                for (Iterator iter = screen.getSelectedToolListIterator(); iter.hasNext(); )
                {
                    WBNode node = (WBNode)iter.next();
                    if (node instanceof GroupToolModel)
                    {
                        // The bump goes to the group's own paste offset, not the screen's.
                        if (mousePoint == null)
                        {
                            double pasteOffset = ((GroupToolModel)node).getPasteOffset();
                            ((GroupToolModel)node).setPasteOffset(pasteOffset + 10.0);
                            mousePoint = new DPoint(pasteOffset, pasteOffset);
                        }
                        addTools(node, context, mousePoint, tools);
                    }
                    else if (node instanceof ScreenModel)
                    {
                        if (mousePoint == null)
                        {
                            double pasteOffset = ((ScreenModel)node).getPasteOffset();
                            ((ScreenModel)node).setPasteOffset(pasteOffset + 10.0);
                            mousePoint = new DPoint(pasteOffset, pasteOffset);
                        }
                        addTools(node, context, mousePoint, tools);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            LogSupport.exception(ActionUtilities.class, "pasteTools", ex, true);
        }
        finally
        {
            context.getDataExporter().unblockCodecs();;
        }
    }

    public static void addTools(WBNode node, WhiteboardContext context,
                                DPoint offset, WBNode[] nodes)
    {
        context.getDataExporter().blockCodecs();
        try
        {
            for (int j = 0; j < nodes.length; j++)
            {
                // A background is skipped when the target's screen may not edit backgrounds; other
                // tools in the batch are still added.
                if ((nodes[j] instanceof BackgroundTool)
                        && !node.findScreenParent().canEditBackground())
                {
                    continue;
                }

                AbstractToolModel cloned;
                // A background is not cloned as such: its children are cloned into a new plain
                // GroupToolModel, so the pasted copy is an ordinary group.
                if (nodes[j] instanceof BackgroundTool)
                {
                    cloned = new GroupToolModel(context);
                    NodeList toolList = nodes[j].toolList;
                    if (toolList != null)
                    {
                        Iterator iter = toolList.iterator();
                        while (iter.hasNext())
                        {
                            WBNode tool = (WBNode)iter.next();
                            cloned.add((WBNode)tool.clone());
                        }
                    }
                }
                else
                {
                    cloned = (AbstractToolModel)nodes[j].clone();
                }

                // Each clone has reparenting cleared before it is attached, the same flag
                // pasteScreens clears on pasted screens.
                cloned.setOriginator();
                cloned.setNodeReparenting(false);
                // On a screen, the clone's z-order is set and add places it; a background would go
                // at firstNonBackground(0), the slot where backgrounds end. Inside a group the
                // clone is simply appended at the end of the children.
                if (node instanceof ScreenModel)
                {
                    if (cloned instanceof BackgroundTool)
                    {
                        cloned.setZOrder(node.firstNonBackground(0));
                    }
                    else
                    {
                        cloned.setZOrder(node.getChildCount(cloned));
                    }
                    node.add(cloned);
                }
                else
                {
                    node.insert(cloned, node.getChildCount());
                }

                if (cloned instanceof AbstractToolModel)
                {
                    // The displacement is applied after the clone is in the tree; with a mouse
                    // point it is the mouse minus the block's top-left corner.
                    cloned.moveTool(offset.getX(), offset.getY());
                }
                // Without a controller the model still changes, but no on-screen move is
                // requested.
                if (context.getController() != null)
                {
                    context.getController().moveToolOnScreen(cloned, true);
                }
            }
        }
        catch (Exception ex)
        {
            LogSupport.exception(ActionUtilities.class, "addTools", ex, true);
        }
        finally
        {
            context.getDataExporter().unblockCodecs();;
        }
    }

    /**
     * True if any selected object is a GroupToolModel (backgrounds included) or a ScreenModel;
     * such a selection makes pasteTools paste into those containers. A null screen or an empty
     * selection gives false.
     */
    public static boolean haveGroupSelected(ScreenModel screen, WhiteboardContext context)
    {
        boolean haveGroup = false;
        if (screen != null && !screen.getSelectedToolList().isEmpty())
        {
            for (Iterator iter = screen.getSelectedToolListIterator(); iter.hasNext(); )
            {
                Object object = iter.next();
                if (object instanceof GroupToolModel || object instanceof ScreenModel)
                {
                    haveGroup = true;
                    break;
                }
            }
        }
        return (haveGroup);
    }

    /**
     * Wraps the screen's selected tools in a new group.
     */
    public static void groupSelectedTools(ScreenModel screen,
                                          WhiteboardContext context)
    {
        groupSelectedTools(screen, context, new GroupToolModel(context));
    }

    /**
     * Moves the selected tools into the given group, which is first registered with the object
     * manager and added to the screen. Tools are moved in sortToIndexOrder order. The group is
     * selected in finally, so a failure part way still selects it, unless it is a background.
     */
    private static void groupSelectedTools(ScreenModel screen,
                                           WhiteboardContext context, GroupToolModel group)
    {
        if (screen.selectedToolListIsEmpty())
        {
            return;
        }

        group.setOriginator();
        AbstractToolModel[] tools = new AbstractToolModel[screen.getSelectedToolList().size()];
        tools = screen.getSelectedToolList().toArray(tools);
        sortToIndexOrder(tools);

        // The group is put into the object map before it is added to the screen or given children.
        context.getObjectManager().setObjectInMap(group);
        context.getDataExporter().blockCodecs();

        try
        {
            screen.setOriginator();
            // The group joins the screen before the tools move, so each tool's new parent is
            // already part of the screen tree.
            screen.add(group);

            for (int i = 0; i < tools.length; i++)
            {
                AbstractToolModel tool = tools[i];
                tool.setOriginator();
                // Adding a tool to the group takes it from its old parent, so the selection
                // snapshot in tools keeps the loop stable.
                group.add(tool);
            }

            DisplayNode screenPeer = screen.getDisplayPeer();

        }
        catch (Exception ex)
        {
            LogSupport.exception(ActionUtilities.class, "groupSelectedTools", ex, true);
        }
        finally
        {
            // A new background is not selected; groupSelectedToolsToBackground relies on this.
            if (!(group instanceof BackgroundTool))
            {
                screen.selectTool(group);
            }

            context.getDataExporter().unblockCodecs();;
        }
    }

    /**
     * Reorders the array in place using a TreeSet of OrderedElement built from each node's
     * getIndex. Every entry must be non-null, and each element written back is cast to
     * AbstractToolModel, so non-tool nodes throw ClassCastException.
     */
    public static void sortToIndexOrder(WBNode[] nodes)
    {
        Integer order;
        TreeSet indexOrderMap = new TreeSet();

        // Each element is boxed with its current index; the order and any collapsing of equal keys
        // follow OrderedElement's comparison.
        for (int i = 0; i < nodes.length; i++)
        {
            order = new Integer(nodes[i].getIndex());
            indexOrderMap.add(new OrderedElement(order, nodes[i]));
        }

        int i = 0;
        for (Iterator iter = indexOrderMap.iterator(); iter.hasNext(); )
        {
            // Elements are written back from slot 0 in the set's iteration order.
            nodes[i++] = (AbstractToolModel)((OrderedElement)iter.next()).getElement();
        }

        indexOrderMap.clear();
    }

    /**
     * True if any top-level tool of the screen is a BackgroundTool; tools nested in groups are not
     * searched.
     */
    public static boolean hasBackgrounds(ScreenModel screen)
    {
        if (screen != null && screen.getTools() != null)
        {
            for (Iterator iter = screen.getTools().iterator(); iter.hasNext(); )
            {
                Object object = iter.next();
                if (object instanceof BackgroundTool)
                {
                    return (true);
                }
            }
        }

        return (false);
    }

    /**
     * True if some top-level tool is selectable for the current user: the chair may also select
     * tools that lie in the background, other users may not. Nested tools are not checked.
     */
    public static boolean hasSelectableTools(WhiteboardContext context, ScreenModel screen)
    {
        boolean chair = context.isChair();

        if (screen != null && screen.getTools() != null)
        {
            for (Iterator iter = screen.getTools().iterator(); iter.hasNext(); )
            {
                Object obj = iter.next();
                if (obj instanceof AbstractToolModel)
                {
                    AbstractToolModel tool = (AbstractToolModel)obj;
                    // For example, a selectable tool in the background counts for the chair but
                    // not for other users.
                    if (tool.isSelectable() && (chair || !tool.isInBackground()))
                    {
                        return (true);
                    }
                }
            }
        }

        return (false);
    }

    /**
     * Scans the screen's tools from the start, passing over WBNodeProxy entries; the first other
     * object decides. For example [proxy, background, line] returns the background, while [line,
     * background] returns null because the line comes first.
     */
    public static BackgroundTool getFirstBackground(ScreenModel screen)
    {
        if (screen != null && screen.getTools() != null)
        {
            for (Iterator iter = screen.getTools().iterator(); iter.hasNext(); )
            {
                Object object = iter.next();
                if (object instanceof BackgroundTool)
                {
                    return ((BackgroundTool)object);
                }
                else if (!(object instanceof WBNodeProxy))
                {
                    return (null);
                }
            }
        }

        return (null);
    }

    /**
     * True if any top-level tool is a group that is not a background; BackgroundTool is a
     * GroupToolModel, so it is excluded explicitly.
     */
    public static boolean hasGroups(ScreenModel screen)
    {
        if (screen != null && screen.getTools() != null)
        {
            for (Iterator iter = screen.getTools().iterator(); iter.hasNext(); )
            {
                Object object = iter.next();
                if (object instanceof GroupToolModel
                        && !(object instanceof BackgroundTool))
                {
                    return (true);
                }
            }
        }

        return (false);
    }

    /**
     * Moves the selected tools into the screen's background, creating one if needed. An empty
     * selection does nothing.
     */
    public static void groupSelectedToolsToBackground(ScreenModel screen,
                                                      WhiteboardContext context)
    {
        if (screen.selectedToolListIsEmpty())
        {
            return;
        }

        // getFirstBackground only finds a background that comes before every non-proxy tool;
        // otherwise a new background is created below.
        BackgroundTool background = getFirstBackground(screen);
        if (background != null)
        {
            context.getDataExporter().blockCodecs();
            try
            {
                AbstractToolModel tools[] = new AbstractToolModel[screen.getSelectedToolCount()];
                tools = screen.getSelectedToolList().toArray(tools);
                sortToIndexOrder(tools);

                for (int i = 0; i < tools.length; i++)
                {
                    // A selected background is never put inside another background.
                    if (!(tools[i] instanceof BackgroundTool))
                    {
                        tools[i].setOriginator();
                        background.add(tools[i]);
                    }
                }
            }
            finally
            {
                context.getDataExporter().unblockCodecs();;
            }
        }
        else
        {
            // Creating a background reuses groupSelectedTools, which does not select the new
            // background.
            groupSelectedTools(screen, context, new BackgroundTool(context));
        }
    }

    /**
     * Ungroups every selected group on the screen.
     */
    public static void ungroupSelectedTools(ScreenModel screen,
                                            WhiteboardContext context)
    {
        Iterator iter;
        int i = 0;

        // A snapshot is taken because ungroupTools deselects groups and selects their children
        // while it runs, which changes the screen's selection.
        AbstractToolModel[] tools = new AbstractToolModel[screen.getSelectedToolList().size()];

        for (iter = screen.getSelectedToolList().iterator(); iter.hasNext(); )
        {
            tools[i++] = (AbstractToolModel)iter.next();
        }

        ungroupTools(tools, screen, context);
    }

    /**
     * For each group in the array, moves its tool children into the group's parent at the group's
     * position and selects them. Entries that are not groups are ignored. Any exception is logged
     * and stops the remaining work, and the codecs are unblocked in finally.
     */
    public static void ungroupTools(AbstractToolModel[] tools,
                                    ScreenModel screen, WhiteboardContext context)
    {
        try
        {
            context.getDataExporter().blockCodecs();
            for (int i = 0; i < tools.length; i++)
            {
                if (tools[i] instanceof GroupToolModel)
                {
                    GroupToolModel group = (GroupToolModel)tools[i];
                    // The group is deselected first so that afterwards only its former children
                    // are selected.
                    if (group.isSelected())
                    {
                        group.getScreenParent().deSelectTool(group);
                    }

                    // The group itself stays in its parent here; only its children are moved.
                    WBNode newParent = group.getParent();
                    int j;
                    group.setOriginator();
                    // Children are placed from the group's index onward, each one after the
                    // previous: a group at index 3 with children a and b gives a at 3 and b at 4.
                    int groupIndex = group.getIndex(); //where in the parent's list of children
                    //the grouped tools are placed, each one after the previous
                    WBNode[] groupedTools = new WBNode[group.getChildCount()];
                    // Children are copied to an array first because moving each one removes it
                    // from the group and shifts the remaining indices.
                    for (j = 0; j < groupedTools.length; j++)
                    {
                        groupedTools[j] = group.getChildAt(j);
                    }

                    for (j = 0; j < groupedTools.length; j++)
                    {
                        if (groupedTools[j] instanceof AbstractToolModel)
                        {
                            AbstractToolModel tool = (AbstractToolModel)groupedTools[j];
                            tool.setOriginator();

                            if (newParent instanceof ScreenModel)
                            {
                                // A moved background goes to firstNonBackground(0) instead of the
                                // running index, and groupIndex is not advanced for it.
                                if (tool instanceof BackgroundTool)
                                {
                                    tool.setZOrder(newParent.firstNonBackground(0));
                                }
                                else
                                {
                                    tool.setZOrder(groupIndex++);
                                }
                                newParent.add(tool);
                            }
                            else
                            {
                                // A non-screen parent takes the child by insert at the running
                                // index.
                                newParent.insert(tool, groupIndex++);
                            }
                            // Every moved tool is selected, backgrounds included.
                            screen.selectTool(tool);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            LogSupport.exception(ActionUtilities.class, "ungroupTools", ex, true);
        }
        finally
        {
            context.getDataExporter().unblockCodecs();
        }
    }

    /**
     * Creates a new group named by the next sequence of the given root.
     */
    public static void createScreenGroup(ScreenModel root, WhiteboardContext context)
    {
        createScreenGroup(nextScreenName(root, context), context);
    }

    /**
     * Creates a screen group with one empty screen. Its distribution term accepts all clients,
     * groups and roles; editing the background is limited to the chair entry. The public root ACLs
     * are applied before the group is added to the data model, and any exception is swallowed
     * after the codecs are unblocked.
     */
    public static void createScreenGroup(String screenGroupName, WhiteboardContext context)
    {
        context.getDataExporter().blockCodecs();

        try
        {
            ScreenRoot newRoot = new ScreenRoot(screenGroupName, context);
            context.getObjectManager().setObjectInMap(newRoot);

            newRoot.setOriginator();
            // The ACL term is looked up by this exact string, so it must match the name used where
            // the term is defined.
            newRoot.getACLTerm("disribution").addAcceptEntry(
                    new ACLEntry(context, ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null,
                                 ACLEntry.ALL_ROLES));
            newRoot.getACLTerm("edit background").addAcceptEntry(ACLTerm.CHAIR_ENTRY);
            newRoot.setEditable(true);

            context.getDataModel().setPublicRootACLs(newRoot);
            context.getDataModel().addScreenGroup(newRoot);
            // The first screen goes in at index 0 without overriding the create limit; if the new
            // group refuses creation, createScreen reports it and the group stays empty.
            createScreen(nextScreenNameObj(newRoot, context), context, null, newRoot, 0, false);
        }
        catch (Exception ex)
        {
            // A failure leaves whatever was added so far in place.
            return;
        }
        finally
        {
            context.getDataExporter().unblockCodecs();;
        }
    }

    /**
     * Returns the next number from the parent's ScreenRoot, or 0 when its root is not a
     * ScreenRoot.
     */
    public static Integer nextScreenSequence(ScreenModel parent)
    {
        ScreenModel root = parent.getRoot();

        if (root instanceof ScreenRoot)
        {
            return (new Integer(((ScreenRoot)root).getNextScreenSequence()));
        }
        else
        {
            return new Integer(0);
        }
    }

    /**
     * Builds a default name from the parent's name format and a sequence number. A null parent
     * uses the static counter and the unrooted format.
     */
    public static String nextScreenName(ScreenModel parent, WhiteboardContext context)
    {
        int index = 0;
        if (parent != null)
        {
            // Auto-unboxing of the Integer from nextScreenSequence.
            index = nextScreenSequence(parent);
        }
        else
        {
            // Post-increment: the first unparented screen gets 1, the next 2.
            index = nextScreenSequence++;
        }
        return (getScreenNameFormat(parent, context).format(index));
    }

    /**
     * Wraps the next default name in a ScreenName with true as its flag, the value cloneScreens
     * reads back as a system-generated name.
     */
    public static ScreenName nextScreenNameObj(ScreenModel parent, WhiteboardContext context)
    {
        return (new ScreenName(context, nextScreenName(parent, context), true));
    }

    /**
     * Creates count screens next to the controller's current screen, placed by mode, and returns
     * the first one created, or null if none was. A controller is required. Screens are skipped
     * silently when the parent refuses creation and overrideCreateLimit is false.
     */
    public static ScreenModel newScreen(WhiteboardContext context, int count, int mode,
                                        boolean overrideCreateLimit)
    {
        ScreenModel screen = null;
        ScreenModel result = null;
        ScreenModel parentScreen = null;
        int insertIndex = 0;

        // The current screen decides both the parent and the position.
        screen = context.getController().getScreen();
        context.getDataExporter().blockCodecs();
        try
        {
            // When the current screen is a group root, the new screens go into that root at index
            // 0, whatever the mode.
            if (screen instanceof ScreenRoot)
            {
                parentScreen = screen;
            }
            else
            {
                parentScreen = (ScreenModel)screen.getParent();
                // For a current screen at index 2: AFTER inserts at 3, BEFORE at 2, AT_END at the
                // parent's child count, and SUBTOPIC makes the current screen the parent and
                // inserts at its end.
                switch (mode)
                {
                case AFTER:
                    insertIndex = screen.getIndex() + 1;
                    break;

                case AT_END:
                    insertIndex = parentScreen.getChildCount();
                    break;

                case BEFORE:
                    insertIndex = screen.getIndex();
                    break;

                case SUBTOPIC:
                    parentScreen = context.getController().getScreen();
                    insertIndex = parentScreen.getChildCount();
                    break;

                default:
                    // An unknown mode prints a stack trace and returns null; finally still
                    // unblocks the codecs.
                    Thread.dumpStack();
                    return (result);
                }
            }

            // New screens copy the current screen's size, replaced by the default when outside the
            // limits.
            Dimension screenSize = context.getController().getScreen().getScreenSize();
            enforceSizeLimits(screenSize);

            // insertIndex++ keeps a batch consecutive: three screens after index 2 land at 3, 4
            // and 5.
            for (int i = 0; i < count; i++)
            {
                if (overrideCreateLimit || parentScreen.canCreate())
                {
                    screen = createScreen(nextScreenNameObj(parentScreen, context), context,
                                          screenSize, parentScreen, insertIndex++, overrideCreateLimit);
                    // Only the first created screen is returned; later ones are still inserted.
                    if (result == null)
                    {
                        result = screen;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // On failure the stack trace is logged and the screens created so far stay in place.
            LogSupport.message(Debug.getStackTrace(ex));
            return (result);
        }
        finally
        {
            context.getDataExporter().unblockCodecs();;
        }

        return result;
    }

    /**
     * Replaces a size with 651 by 551 when either side is below 50 or above 4200; for example 30
     * by 600 becomes 651 by 551, while 800 by 600 is kept. The Dimension passed in is changed in
     * place.
     */
    private static void enforceSizeLimits(Dimension screenSize)
    {
        if (screenSize.width < 50 || screenSize.height < 50
                || screenSize.width > 4200 || screenSize.height > 4200)
        {
            screenSize.width = 651;
            screenSize.height = 551;
        }
    }

    /**
     * Creates one screen with the given name and inserts it into parentScreen at index; screenSize
     * may be null to keep the model's size. Returns null, after reporting, when the parent refuses
     * creation and the limit is not overridden.
     */
    public static ScreenModel createScreen(ScreenName screenName, WhiteboardContext context,
                                           Dimension screenSize, ScreenModel parentScreen, int index, boolean overrideCreateLimit)
    {
        try
        {
            context.getDataExporter().blockCodecs();
            Debug.lockEnter(ActionUtilities.class, "createScreen", "DataModel", context.getDataModel());

            // The refusal path still passes through finally, so both the lock record and the
            // codecs are released.
            if (!overrideCreateLimit && !parentScreen.canCreate())
            {
                // The report runs with the codecs unblocked; they are blocked again so finally's
                // unblock stays balanced.
                context.getDataExporter().unblockCodecs();
                cannotCreateTo(parentScreen, context);
                context.getDataExporter().blockCodecs();
                return (null);
            }

            synchronized (context.getDataModel())
            {
                ScreenModel screen = new ScreenModel(context, screenName);
                context.getObjectManager().setObjectInMap(screen);
                screen.setOriginator();

                if (screenSize != null)
                {
                    screen.setScreenSize(screenSize);
                }

                // The new screen takes the parent's privacy, and its ACLs are chosen to match it.
                screen.setPrivate(parentScreen.isPrivate());
                if (parentScreen.isPrivate())
                {
                    context.getDataModel().setPrivateScreenACLs(screen);
                }
                else
                {
                    context.getDataModel().setPublicScreenACLs(screen);
                }

                // The screen is registered and configured before it joins the tree.
                parentScreen.insert(screen, index);

                return screen;
            }
        }
        finally
        {
            Debug.lockLeave(ActionUtilities.class, "createScreen", "DataModel", context.getDataModel());
            context.getDataExporter().unblockCodecs();
        }
    }

    /**
     * Resolves the receiving paths to screens and pastes copies of screensToPaste relative to
     * them. An empty paste list or a null receiver array shows an information dialog and returns
     * an empty list.
     */
    public static LinkedList pasteScreens(TreePath[] receivers, WhiteboardContext context,
                                          int mode, ScreenModel[] screensToPaste)
    {
        // Here the dialog is shown only with a controller; the no-receiver dialog below does not
        // check.
        if (screensToPaste == null || screensToPaste.length == 0)
        {

            if (context.getController() != null)
            {
                ModalDialog.showMessageDialog(context.getFrame(),
                                              i18n.getString(StringsProperties.ACTIONUTILITIES_NOSCREENSTOPASTE),
                                              i18n.getString(StringsProperties.ACTIONUTILITIES_NOSCREENSTOPASTETITLE),
                                              JOptionPane.INFORMATION_MESSAGE);
            }
            return (new LinkedList<ScreenModel>());
        }

        TreePath[] paths = orderPaths(receivers, context);
        // orderPaths returns null only for null input.
        if (paths == null)
        {
            ModalDialog.showMessageDialog(context.getFrame(),
                                          i18n.getString(StringsProperties.ACTIONUTILITIES_NOSCREENSTOPASTETO),
                                          i18n.getString(StringsProperties.ACTIONUTILITIES_NOSCREENSTOPASTETOTITLE),
                                          JOptionPane.INFORMATION_MESSAGE);
            return (new LinkedList<ScreenModel>());
        }
        ScreenModel[] receiverScreens = new ScreenModel[paths.length];

        // orderPaths returns an array of the same length or throws, so bounding the loop by
        // receivers matches paths.
        for (int i = 0; i < receivers.length; i++)
        {
            DisplayNode peer = (DisplayNode)paths[i].getLastPathComponent();
            receiverScreens[i] = (ScreenModel)peer.whiteboardPeer();
        }
        return (pasteScreens(receiverScreens, context, mode, screensToPaste));
    }

    /**
     * Pastes fresh clones of screensToPaste into every distinct parent worked out by
     * determinePastedParents, and returns the first clone placed into each parent. It returns null
     * if the user declines a paste to several places.
     */
    public static LinkedList pasteScreens(ScreenModel[] receivers, WhiteboardContext context, int mode,
                                          ScreenModel[] screensToPaste)
    {
        int index = 0;
        ScreenModel clonedChild = null;
        ScreenPasteEntry entry = null;
        ScreenModel target = null;
        LinkedList<ScreenModel> pastedToTargets = new LinkedList<ScreenModel>();
        // Each entry pairs a parent screen with the index where insertion starts.
        LinkedList pastedToList = determinePastedParents(receivers, context, mode);

        // Confirmation is asked only for more than one target and only when a controller exists.
        if (context.getController() != null && pastedToList.size() > 1)
        {
            if (ModalDialog.showConfirmDialog(context.getFrame(),
                                              i18n.getString(StringsProperties.ACTIONUTILITIES_MULTIPASTE),
                                              i18n.getString(StringsProperties.ACTIONUTILITIES_MULTIPASTETITLE),
                                              JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            {
                // null, not an empty list, marks a cancel.
                return (null);
            }
        }

        HashSet pastedToScreens = new HashSet(pastedToList.size());
        pastedToScreens.clear();

        context.getDataExporter().blockCodecs();
        try
        {
            // Each target gets its own clones, so pasting to two parents gives two independent
            // copies.
            for (Iterator iter = pastedToList.iterator(); iter.hasNext(); )
            {
                entry = (ScreenPasteEntry)iter.next();
                entry.screen.setOriginator();
                entry.screen.setNodeReparenting(false);
                target = null;
                try
                {
                    Debug.lockEnter(ActionUtilities.class, "pasteScreens", "DataModel", context.getDataModel());
                    synchronized (context.getDataModel())
                    {
                        // The screens go in in array order at consecutive indices, since
                        // entry.index advances after each insert.
                        for (int j = 0; j < screensToPaste.length; j++)
                        {
                            ScreenModel thisScreen = screensToPaste[j];
                            if (thisScreen instanceof ScreenRoot)
                            {
                                ScreenModel screenClone = new ScreenModel(thisScreen.getContext());
                                screenClone.setOriginator();
                                screenClone.setNodeReparenting(false);
                                // a pasted screen group becomes a plain screen holding clones of its screens
                                screenClone.setScreenNameLocal(i18n.getString(StringsProperties.ACTIONUTILITIES_DEFAULTSCREENROOTPROXY, thisScreen.getScreenName()));
                                if (target == null)
                                {
                                    target = screenClone;
                                }

                                for (Iterator rootIterator = thisScreen.iterateScreens(); rootIterator.hasNext(); )
                                {
                                    clonedChild = (ScreenModel)rootIterator.next();
                                    clonedChild = (ScreenModel)clonedChild.clone();
                                    clonedChild.setOriginator();
                                    clonedChild.setNodeReparenting(false);
                                    screenClone.add(clonedChild);
                                }
                                clonedChild = screenClone;
                            }
                            else
                            {
                                // A plain screen is cloned directly; the first clone for this
                                // entry becomes the entry's result.
                                clonedChild = (ScreenModel)screensToPaste[j].clone();
                                if (target == null)
                                {
                                    target = clonedChild;
                                }
                            }
                            clonedChild.setOriginator();
                            clonedChild.setNodeReparenting(false);
                            // ACLs are redone for the receiving side, so a clone pasted into
                            // private screens takes the private ACLs.
                            DataModel.propagateScreenACLs(clonedChild, entry.screen.isPrivate());
                            // The post-increment stores the next slot back into the entry.
                            entry.screen.insert(clonedChild, entry.index++);
                        }
                    }
                }
                finally
                {
                    Debug.lockLeave(ActionUtilities.class, "pasteScreens", "DataModel", context.getDataModel());
                }

                // target is reset for each entry, so an entry adds one result when at least one
                // screen was pasted into it.
                if (target != null)
                {
                    pastedToTargets.add(target);
                }
            }
        }
        catch (Exception ex)
        {
            // An exception stops the remaining entries; the targets pasted so far are still
            // returned.
            LogSupport.exception(ActionUtilities.class, "pasteScreens", ex, true);
        }
        finally
        {
            context.getDataExporter().unblockCodecs();;
        }
        pastedToList.clear();

        return (pastedToTargets);
    }

    /**
     * Turns receiver screens into distinct (parent, index) entries for pasteScreens. Null
     * receivers are skipped, and receivers whose canCreate is false are reported. Permission is
     * checked on the receiver itself, even in the modes that insert into its parent. An unknown
     * mode throws a RuntimeException.
     */
    public static LinkedList determinePastedParents(ScreenModel[] receivers,
                                                    WhiteboardContext context, int mode)
    {
        ScreenPasteEntry entry = null;
        HashMap<ScreenModel, ScreenPasteEntry> pastedToScreens = new HashMap<ScreenModel, ScreenPasteEntry>(receivers.length,
                                                                                                           0.75f);
        LinkedList<ScreenPasteEntry> pastedToList = new LinkedList<ScreenPasteEntry>();

        for (int i = 0; i < receivers.length; i++)
        {
            int index;
            ScreenModel screen = receivers[i];

            if (screen != null && screen.canCreate())
            {
                // A group root always takes the paste at its own end, whatever the mode.
                if (screen instanceof ScreenRoot)
                {
                    index = screen.getChildCount();
                }
                else
                {
                    // Receiver at index 2 in parent P: AFTER gives (P, 3), BEFORE gives (P, 2),
                    // AT_END gives (P, P's child count), and SUBTOPIC gives (receiver, its child
                    // count).
                    switch (mode)
                    {
                    case AFTER:
                        index = screen.getIndex() + 1;
                        screen = (ScreenModel)screen.getParent();
                        break;

                    case AT_END:
                        screen = (ScreenModel)screen.getParent();
                        index = screen.getChildCount();
                        break;

                    case BEFORE:
                        index = screen.getIndex();
                        screen = (ScreenModel)screen.getParent();
                        break;

                    case SUBTOPIC:
                        index = screen.getChildCount();
                        break;

                    // Reached for REPLACE or any other value not matched above.
                    default:
                        throw new RuntimeException("Bad screen paste mode: " + mode);
                    }
                }

                // null here means the receiver had no parent.
                if (screen != null)
                {
                    // Receivers that share a parent give one entry; a later receiver overwrites
                    // the earlier index. For example, AFTER on siblings at 0 and 2 leaves one
                    // entry at 3.
                    if (!pastedToScreens.containsKey(screen))
                    {
                        entry = new ScreenPasteEntry(screen, index);
                        pastedToScreens.put(screen, entry);
                        pastedToList.add(entry);
                    }
                    else
                    {
                        // The map and the list hold the same entry objects, so updating this one
                        // changes the list too.
                        entry = pastedToScreens.get(screen);

                        if (mode == AFTER && (entry == null || entry.screen != screen))
                        {
                            for (Iterator iter = pastedToList.iterator(); iter.hasNext(); )
                            {
                                entry = (ScreenPasteEntry)iter.next();
                                if (entry.screen == screen)
                                {
                                    break;
                                }
                                entry = null;
                            }
                        }

                        // The first receiver fixes the entry's place in the list; only its index
                        // changes later.
                        if (entry != null)
                        {
                            entry.index = index;
                        }
                    }
                }
            }
            else if (screen != null)
            {
                // Reported one receiver at a time, through a dialog or the log.
                cannotCreateTo(screen, context);
            }
        }

        return (pastedToList);
    }

    /**
     * Pastes copies of the given screens into each listed group, or into every group under the
     * data model's root when none are given. Groups with group ID 0, which getGotoTarget also maps
     * to the public screens, are skipped.
     */
    public static void duplicateScreensToGroups(WhiteboardContext context,
                                                ScreenModel[] screensToDuplicate, ScreenRoot[] groups)
    {
        // The group array is filled from the root's children, each cast to ScreenRoot.
        if (groups == null || groups.length == 0)
        {
            ScreenGroups root = context.getDataModel().getRoot();
            groups = new ScreenRoot[root.getChildCount()];
            for (int i = 0; i < groups.length; i++)
            {
                groups[i] = (ScreenRoot)root.getChildAt(i);
            }
        }

        for (int i = 0; i < groups.length; i++)
        {
            ScreenRoot grp = groups[i];
            if (grp.getGroupID() == 0)
            {
                continue;
            }

            // Each group gets its own clones, keeping the original names and system-generated
            // flags.
            ScreenModel[] screens = cloneScreens(screensToDuplicate, "");
            if (screens != null)
            {
                int operation = AT_END;
                ScreenModel relativeTo = grp;

                // In a non-empty group the copies go before its first screen, so they appear at
                // the top; in an empty group they are appended to the group itself.
                if (grp.getScreenCount() != 0)
                {
                    operation = BEFORE;
                    relativeTo = (ScreenModel)grp.getScreenAt(0);
                }

                // A single receiver means pasteScreens never asks for confirmation here.
                pasteScreens(new ScreenModel[]{relativeTo}, context, operation, screens);
            }
        }
    }

    /**
     * Appends copies of the given screens to the end of the public screens, keeping their names.
     */
    public static void duplicateScreensToMainGroup(WhiteboardContext context,
                                                   ScreenModel[] screensToDuplicate)
    {
        ScreenRoot grp = context.getDataModel().getPublicScreens();

        ScreenModel[] screens = cloneScreens(screensToDuplicate, "");
        if (screens != null)
        {
            int operation = AT_END;
            ScreenModel relativeTo = grp;

            pasteScreens(new ScreenModel[]{relativeTo}, context, operation, screens);
        }
    }

    /**
     * Clones every screen. An empty or null groupName keeps each name and its system-generated
     * flag; otherwise the name becomes "groupName - name" and counts as user-set, so "Intro" in
     * group "Team A" becomes "Team A - Intro". If any clone fails, the whole call returns null.
     */
    private static ScreenModel[] cloneScreens(ScreenModel[] screens, String groupName)
    {
        try
        {
            ScreenModel[] cls = new ScreenModel[screens.length];
            for (int i = 0; i < screens.length; i++)
            {
                ScreenModel screen = screens[i];
                cls[i] = (ScreenModel)screen.clone();
                boolean wasSystemGenerated = screen.getScreenNameAttribute().isASystemGeneratedScreenName();

                // The name is set again to carry the flag read from the original.
                if (groupName == null || groupName.length() == 0)
                {
                    cls[i].setScreenNameLocal(cls[i].getScreenName(), wasSystemGenerated);
                }
                else
                {
                    cls[i].setScreenNameLocal(groupName + " - " + cls[i].getScreenName(), false);
                }
            }

            return (cls);
        }
        catch (CloneNotSupportedException ex)
        {
        }

        return (null);
    }

    /**
     * Marks a screen's name, and those of its nested non-root screens, as user-set, adding "prefix
     * - " where it is missing. Example with prefix "Lab": "Notes" becomes "Lab - Notes", while
     * "Lab - Notes" is left as it is. Group roots are never prefixed, and their children are not
     * visited.
     */
    public static void makeUserNames(ScreenModel clone, String prefix)
    {
        clone.getScreenNameAttribute().setASystemGeneratedScreenName(false);

        String name = clone.getScreenName();
        // The name is still rewritten with false, so the flag ends up cleared even when the text
        // stays the same.
        if (prefix == null || prefix.length() == 0 || name.startsWith(prefix + " - ")
                || clone instanceof ScreenRoot)
        {
            clone.setScreenNameLocal(name, false);
        }
        else
        {
            clone.setScreenNameLocal(prefix + " - " + name, false);
        }

        // Child screens that are ScreenRoots are skipped.
        for (int i = 0; i < clone.getScreenCount(); i++)
        {
            Object obj = clone.getScreenAt(i);
            if (obj instanceof ScreenModel && !(obj instanceof ScreenRoot))
            {
                makeUserNames((ScreenModel)obj, prefix);
            }
        }
    }

    /**
     * Maps each path to the model behind its last DisplayNode. Null paths and paths ending in
     * another kind of node are dropped, so the result can be shorter than the input; null input
     * gives null.
     */
    public static WBNode[] pathsToNodes(TreePath[] paths)
    {
        if (paths == null)
        {
            return null;
        }

        LinkedList<WBNode> list = new LinkedList<WBNode>();

        for (int i = 0; i < paths.length; i++)
        {
            if (paths[i] == null)
            {
                continue;
            }
            if (!(paths[i].getLastPathComponent() instanceof DisplayNode))
            {
                continue;
            }

            list.add(((DisplayNode)paths[i].getLastPathComponent()).whiteboardPeer());
        }

        // Sized from the list, so dropped paths leave no gaps.
        WBNode[] nodes = new WBNode[list.size()];
        nodes = list.toArray(nodes);

        return nodes;
    }

    /**
     * Builds a TreePath for each node from its display peer up to the tree root. Null nodes and
     * nodes without a peer are dropped; null input gives null.
     */
    public static TreePath[] nodesToPaths(WBNode[] nodes)
    {
        if (nodes == null)
        {
            return null;
        }

        LinkedList<TreePath> paths = new LinkedList<TreePath>();

        for (int i = 0; i < nodes.length; i++)
        {
            if (nodes[i] == null)
            {
                continue;
            }
            DisplayNode displayNode = nodes[i].getDisplayPeer();
            if (displayNode == null)
            {
                continue;
            }
            paths.add(new TreePath(displayNode.getPath()));
        }

        TreePath[] newPaths = new TreePath[paths.size()];
        newPaths = paths.toArray(newPaths);

        return newPaths;
    }

    /**
     * Casts each node to ScreenModel in order. Null entries stay null, and a node of another type
     * throws ClassCastException.
     */
    public static ScreenModel[] nodesToScreens(WBNode[] nodes)
    {
        if (nodes == null)
        {
            return null;
        }

        LinkedList<ScreenModel> screenList = new LinkedList<ScreenModel>();

        for (int i = 0; i < nodes.length; i++)
        {
            screenList.add((ScreenModel)nodes[i]);
        }

        ScreenModel[] screens = new ScreenModel[screenList.size()];
        screens = screenList.toArray(screens);

        return screens;
    }

    /**
     * Path version: orders and prunes the selection, removes the fixed roots, then maps back to
     * paths. Screens without a display peer drop out on the way back.
     */
    public static TreePath[] removeFixedScreenRoots(TreePath[] paths, boolean expand,
                                                    WhiteboardContext context)
    {
        if (paths == null)
        {
            return null;
        }

        WBNode[] orderedNodes = pathsToNodes(orderPaths(paths, context));
        WBNode[] prunedNodes = pruneRootChildren(orderedNodes);
        ScreenModel[] screens = nodesToScreens(prunedNodes);
        return nodesToPaths(removeFixedScreenRoots(screens, expand, context));
    }

    /**
     * Drops the data model's public and private roots from the list; with expand they are replaced
     * by their child screens. Other entries, group roots included, are kept.
     */
    public static ScreenModel[] removeFixedScreenRoots(ScreenModel[] screens, boolean expand,
                                                       WhiteboardContext context)
    {
        if (screens == null)
        {
            return null;
        }

        LinkedList<ScreenModel> screensList = new LinkedList<ScreenModel>();

        for (int i = 0; i < screens.length; i++)
        {
            // The roots are matched by identity against the data model's current public and
            // private roots.
            if (screens[i] == context.getDataModel().getPublicScreens()
                    || screens[i] == context.getDataModel().getPrivateScreens())
            {
                if (expand)
                {
                    for (Iterator iter = screens[i].iterateScreens(); iter.hasNext(); )
                    {
                        WBNode node = (WBNode)iter.next();
                        if (node instanceof ScreenModel)
                        {
                            screensList.add((ScreenModel)node);
                        }
                    }
                }
            }
            else
            {
                screensList.add(screens[i]);
            }
        }

        ScreenModel[] newScreens = new ScreenModel[screensList.size()];
        // Pruning again removes duplicates and nesting the expansion may add: [public root, S1]
        // with S1 under that root expands to [S1, S2, S1] and becomes [S1, S2].
        newScreens = nodesToScreens(pruneRootChildren(screensList.toArray(newScreens)));

        return newScreens;
    }

    /**
     * Like removeFixedScreenRoots, but removes, and with expand replaces by children, every
     * ScreenRoot, not just the public and private ones.
     */
    public static ScreenModel[] removeScreenRoots(ScreenModel[] screens, boolean expand,
                                                  WhiteboardContext context)
    {
        if (screens == null)
        {
            return null;
        }

        LinkedList<ScreenModel> screensList = new LinkedList<ScreenModel>();

        for (int i = 0; i < screens.length; i++)
        {
            if (screens[i] instanceof ScreenRoot)
            {
                if (expand)
                {
                    for (Iterator iter = screens[i].iterateScreens(); iter.hasNext(); )
                    {
                        WBNode node = (WBNode)iter.next();
                        if (node instanceof ScreenModel)
                        {
                            screensList.add((ScreenModel)node);
                        }
                    }
                }
            }
            else
            {
                screensList.add(screens[i]);
            }
        }

        ScreenModel[] newScreens = new ScreenModel[screensList.size()];
        newScreens = nodesToScreens(pruneRootChildren(screensList.toArray(newScreens)));

        return newScreens;
    }

    /**
     * Returns the paths in breadth-first order of the display tree, so shallower screens come
     * before deeper ones. Input with fewer than two paths, or with no display model or display
     * root, comes back unchanged.
     */
    public static TreePath[] orderPaths(TreePath[] pathsIn, WhiteboardContext context)
    {
        // The length check also covers a single path, which needs no ordering.
        if (pathsIn == null || pathsIn.length <= 1 || context.getDataModel().getDisplayModel() == null
                || context.getDataModel().getDisplayModel().getDisplayRoot() == null)
        {
            return pathsIn;
        }

        int resultIndex = 0;
        // Keys are the nodes' user objects, so paths are matched to tree nodes by user object.
        HashMap map = new HashMap(pathsIn.length, 0.5f);

        for (int i = 0; i < pathsIn.length; i++)
        {
            if (pathsIn[i] != null)
            {
                DisplayNode node = (DisplayNode)pathsIn[i].getLastPathComponent();
                map.put(node.getUserObject(), new Integer(i));
            }
        }

        TreePath[] resultPaths = new TreePath[map.size()];
        // Example: if the input is [C, A], where A is a top-level screen and C its grandchild, the
        // walk meets A first and the result is [A, C].
        Enumeration enumeration = context.getDataModel().getDisplayModel().getDisplayRoot().breadthFirstEnumeration();

        while (enumeration.hasMoreElements())
        {
            DisplayNode node = (DisplayNode)enumeration.nextElement();
            Integer index = (Integer)map.get(node.getUserObject());
            if (index != null)
            {
                resultPaths[resultIndex++] = pathsIn[index.intValue()];
            }
        }

        // A null entry, or two paths to the same user object, shrinks the map, so fewer paths are
        // found and this throws.
        if (resultIndex != pathsIn.length)
        {
            throw new RuntimeException("missed some node in orderPaths");
        }

        return resultPaths;
    }

    /**
     * True when some screen named by the paths, or any of its sub-screens, has the given object
     * ID.
     */
    public static boolean isUIDInPaths(Long uid, TreePath[] pathsIn)
    {
        return isUIDInScreens(uid, pathsToNodes(pathsIn)) != null;
    }

    /**
     * Returns the first screen in the array whose subtree contains the ID, or null. Nodes that are
     * not screens are skipped.
     */
    public static ScreenModel isUIDInScreens(Long uid, WBNode[] nodes)
    {
        ScreenModel result = null;

        if (nodes == null)
        {
            return (null);
        }

        for (int i = 0; i < nodes.length; i++)
        {
            if (nodes[i] instanceof ScreenModel)
            {
                if (isUIDInScreen(uid, nodes[i]))
                {
                    result = (ScreenModel)nodes[i];
                    break;
                }
            }
        }

        return (result);
    }

    /**
     * Depth-first search of a screen and its sub-screens for an object ID compared with equals. A
     * null ID or node gives false.
     */
    public static boolean isUIDInScreen(Long uid, WBNode node)
    {
        WBNode child = null;
        boolean result = false;

        if (uid == null || node == null)
        {
            return (false);
        }

        if (uid.equals(node.getObjectID()))
        {
            return (true);
        }

        // Only children that are ScreenModel are searched; the loop stops at the first match.
        for (Iterator iter = node.iterateScreens(); iter.hasNext(); )
        {
            child = (WBNode)iter.next();

            if (child instanceof ScreenModel)
            {
                result = isUIDInScreen(uid, child);
            }

            if (result)
            {
                break;
            }
        }

        return (result);
    }

    /**
     * Path version: round-trips through nodes, so paths whose models lack a display peer drop out.
     */
    public static TreePath[] pruneRootChildren(TreePath[] paths)
    {
        return nodesToPaths(pruneRootChildren(pathsToNodes(paths)));
    }

    /**
     * Removes every node that has an ancestor in the same array, stopping the upward walk at
     * ScreenGroups, and removes duplicates; survivors keep their input order. Example: [S2, S1,
     * S3] with S2 under S1 gives [S1, S3]. Entries must be non-null.
     */
    public static WBNode[] pruneRootChildren(WBNode[] nodes)
    {
        if (nodes == null)
        {
            return null;
        }

        // The set doubles as the membership test for ancestors and as the record of nodes still to
        // output.
        HashSet<WBNode> set = new HashSet<WBNode>(nodes.length, 0.5f);

        for (int i = 0; i < nodes.length; i++)
        {
            set.add(nodes[i]);
        }

        // A node is tested against every selected node, including ones already removed from the
        // set, so no order of input changes the result.
        for (int i = 0; i < nodes.length; i++)
        {
            WBNode node = nodes[i].getParent();

            // The walk stops at ScreenGroups, so that container never counts as a selected
            // ancestor.
            while (node != null && !(node instanceof ScreenGroups))
            {
                if (set.contains(node))
                {
                    set.remove(nodes[i]);
                    break;
                }

                node = node.getParent();
            }
        }

        int j = 0;
        WBNode[] result = new WBNode[set.size()];
        // Removing each node after its first output keeps duplicates to one copy, at the position
        // of the first.
        for (int i = 0; i < nodes.length; i++)
        {
            WBNode node = nodes[i];
            if (set.contains(node))
            {
                result[j++] = node;
                set.remove(node);
            }
        }

        return (result);
    }

    /**
     * Selects tools in the container whose object IDs decode to the given client ID and that are
     * selectable. A matching group is selected as a whole; a group that does not match is searched
     * for matching members. Backgrounds are neither selected nor searched. clientId must be
     * non-null.
     */
    public static void selectParticipantsTools(ScreenModel screen, WBNode container, Short clientId)
    {
        Object[] tools = container.toolList.toArray();
        AbstractToolModel tool;
        WBNode node;

        if (tools == null || tools.length <= 0)
        {
            return;
        }

        for (int toolIndex = 0; toolIndex < tools.length; toolIndex++)
        {
            node = (WBNode)tools[toolIndex];

            if (node instanceof AbstractToolModel && !(node instanceof GroupToolModel))
            {
                tool = (AbstractToolModel)node;
                // The owning client is decoded from the tool's object ID, not taken from a field.
                short toolID = ObjectUID.decodeClientId(tool.getObjectID());

                if ((toolID == clientId.shortValue()) && tool.isSelectable())
                {
                    if (tool.getParent() instanceof GroupToolModel)
                    {
                    }

                    screen.selectTool(tool);
                }
            }
            else if (node instanceof GroupToolModel && !(node instanceof BackgroundTool))
            {
                tool = (AbstractToolModel)node;
                short toolID = ObjectUID.decodeClientId(tool.getObjectID());

                if ((toolID == clientId.shortValue()) && tool.isSelectable())
                {
                    screen.selectTool(tool);
                }
                else
                {
                    // Members of a group that was selected as a whole are not visited, so they are
                    // not selected on their own.
                    selectParticipantsTools(screen, node, clientId);
                }
            }
        }
    }

    /**
     * Picks the screen to show instead of the screens in the array when one of them contains the
     * watched UID. It prefers the next sibling after that screen, then the nearest one before it,
     * that lies outside every listed screen, and otherwise the parent. tryIndex and tryParent
     * stand in for the position when the screen has no index or parent. Returns null when the UID
     * is not inside the listed screens.
     */
    public static ScreenModel getGotoTarget(WBNode[] screens, int tryIndex,
                                            WBNode tryParent, Long watchingUID)
    {
        ScreenModel root = null;

        if (screens == null || watchingUID == null)
        {
            return (null);
        }

        WBNode[] nodes = pruneRootChildren(screens);
        // The first pruned screen whose subtree holds the UID becomes the reference screen.
        root = isUIDInScreens(watchingUID, nodes);

        if (root == null)
        {
            return (null);
        }

        // For an invisible screen, a screen parent decides: group ID 0 leads to the public
        // screens' delegate, any other ID to that group root's delegate.
        if (!root.isVisible() && tryParent instanceof ScreenModel)
        {
            if (((ScreenModel)tryParent).getGroupID() == 0)
            {
                ScreenModel screen = (ScreenModel)root.getContext().getDataModel().getPublicScreens();
                return ((screen != null) ? screen.getScreenDelegate() : null);
            }
            else
            {
                // ShortList.get turns the numeric group ID into the Short key used by
                // getGroupRoot.
                Short groupId = ShortList.get(((ScreenModel)tryParent).getGroupID());
                ScreenModel screen = (ScreenModel)root.getContext().getDataModel().getGroupRoot(groupId);
                return ((screen != null) ? screen.getScreenDelegate() : null);
            }
        }

        // A group root is replaced by the public screens' delegate.
        if (root instanceof ScreenRoot)
        {
            ScreenModel screen = (ScreenModel)root.getContext().getDataModel().getPublicScreens();
            return ((screen != null) ? screen.getScreenDelegate() : null);
        }

        // Example: parent children [A, B, C] with B listed and B at index 1; the forward scan
        // checks C, finds it outside the list and returns it.
        int rootIndex = root.getIndex();
        if (rootIndex < 0)
        {
            if (tryIndex < 0)
            {
                return (null);
            }
            // Starting from tryIndex - 1 makes the forward scan begin at tryIndex itself.
            rootIndex = tryIndex - 1;
        }

        WBNode parent = root.getParent();
        if (parent == null)
        {
            if (tryParent == null)
            {
                return (null);
            }
            // tryParent is used only when the reference screen has no parent.
            parent = tryParent;
        }

        for (int i = rootIndex + 1; i < parent.getChildCount(); i++)
        {
            WBNode node = parent.getChildAt(i);
            if (node instanceof ScreenModel)
            {
                // A sibling is skipped when it lies inside any listed screen, so if B and C are
                // both listed, C is passed over.
                if (isUIDInScreens(node.getObjectID(), nodes) == null)
                {
                    return ((ScreenModel)node);
                }
            }
        }

        // The backward scan starts one before the reference screen, or one before tryIndex when it
        // has no index.
        rootIndex = root.getIndex();
        if (rootIndex < 0)
        {
            rootIndex = tryIndex;
        }

        // Continuing the example with B and C listed, the backward scan returns A.
        for (int i = rootIndex - 1; i >= 0; i--)
        {
            WBNode node = parent.getChildAt(i);
            if (node instanceof ScreenModel)
            {
                if (isUIDInScreens(node.getObjectID(), nodes) == null)
                {
                    return ((ScreenModel)node);
                }
            }
        }

        // When every sibling is listed, the parent itself is the target.
        return ((ScreenModel)parent);
    }

    /**
     * Chooses how default names are formed from where the screen sits: no root gives the unrooted
     * format, a private root the private format, the public pool the public format with the
     * context's default public name, and any other group prefixes the group's name with " - ".
     */
    public static ScreenNameFormat getScreenNameFormat(ScreenModel screen, WhiteboardContext context)
    {
        ScreenModel root = null;

        if (screen != null)
        {
            root = screen.getRoot();
        }

        // A screen without a root is taken as its own root, so a ScreenRoot passed directly is
        // classified by itself.
        if (root == null)
        {
            root = screen;
        }

        if (root == null)
        {
            // not in a root yet
            return new I18nScreenNameFormat(StringsProperties.ACTIONUTILITIES_DEFAULTUNROOTEDSCREENNAME);
        }

        if (root.isPrivate())
        {
            // in the private screens
            return new I18nScreenNameFormat(StringsProperties.ACTIONUTILITIES_DEFAULTPRIVATESCREENNAME);
        }

        // Matched by identity with the data model's public root.
        if (context.getDataModel().getPublicScreens() == root)
        {
            // in the root public pool
            return new PublicScreenNameFormat(StringsProperties.ACTIONUTILITIES_DEFAULTPUBLICSCREENNAME,
                    context.getDefaultPublicScreenName());
        }
        else
        {
            // in another group, prefix with the group's name
            return new SimpleScreenNameFormat(root.getScreenName() + " - ");
        }
    }

    /**
     * Returns the screen behind the path's last node, or null when the node holds something else;
     * the path must be non-null.
     */
    public static ScreenModel getScreenModel(TreePath path)
    {
        WBNode wbNode = getWBNode(path);
        if (wbNode != null && wbNode instanceof ScreenModel)
        {
            return (ScreenModel)wbNode;
        }
        return null;
    }

    /**
     * The last path component must be a DefaultMutableTreeNode whose user object is a WBNode;
     * otherwise null is returned.
     */
    public static WBNode getWBNode(TreePath path)
    {
        Object node = path.getLastPathComponent();

        if (node != null && node instanceof DefaultMutableTreeNode)
        {
            Object obj = ((DefaultMutableTreeNode)node).getUserObject();
            if (obj instanceof WBNode)
            {
                return ((WBNode)obj);
            }
        }

        return null;
    }
}
