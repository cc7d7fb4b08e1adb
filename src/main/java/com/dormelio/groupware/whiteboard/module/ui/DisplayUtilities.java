package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DisplayModel;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * This class provides utility methods specific to the whiteboard for
 * creating and manipulating display models.
 */
public class DisplayUtilities {

	// C'tor
	private DisplayUtilities() { }

	/**
	 * Static entry point for building a screen hierarchy tree
	 * @param context The current WhiteboardContext
	 * @return DisplayModel to plug into a JTree
	 */
	public static DisplayModel createScreenTreeModel(WBNode nodeRoot, WhiteboardContext context) {
		DisplayNode root = new DisplayNode("DisplayRoot", true);
		// The root's peer is set before any screens are added beneath it.
		nodeRoot.setDisplayPeer(root);

		DisplayModel displayModel = new DisplayModel(root, true, context);

		addScreens(root, nodeRoot.iterateScreens());

		return displayModel;
	}
	/**
	 * Recursively add screens to the tree hanging off of this node.
	 * This creates a tree of virtual rendering data structures.
	 */
	static void addScreens(DisplayNode node, Iterator screens) {
		// The recursion is depth first: each screen creates its peer before its child screens are
		// visited. Non-screen entries are skipped, and a null iterator ends the branch.
		if (screens==null)
			return;

		while (screens.hasNext()) {
			Object object = screens.next();
			if (object instanceof ScreenModel) {
				ScreenModel screen = (ScreenModel)object;
				screen.createPeer();
				addScreens(screen.getDisplayPeer(), screen.iterateScreens());
			}
		}
	}
	/**
	 * This method finds all of the sibling nodes and selects
	 * them in the tree.
	 * @param paths  The paths of the nodes selected
	 * @param context The current WhiteboardContext
	 * @param navigatorTree the JTree
	 */
	public static void selectPeerScreens(TreePath[] paths, WhiteboardContext context, JTree navigatorTree){
		if (paths == null || paths.length == 0) {
			return;
		}

		for (int i = 0; i < paths.length; i++) {
			if(paths[i].getLastPathComponent() instanceof DisplayNode){
				DisplayNode displayNode = (DisplayNode) paths[i].getLastPathComponent();
				if(displayNode.whiteboardPeer() instanceof ScreenModel) {
					ScreenModel screen = (ScreenModel) displayNode.whiteboardPeer();
					ScreenModel screenParent;
					// if this is the root, its children are treated as the
					// "peers" to select, and the root itself is deselected
					if (screen instanceof ScreenRoot) {
						screenParent = screen;
						navigatorTree.removeSelectionPath(paths[i]);
					}else{
						screenParent = (ScreenModel) screen.getParent();
					}

					Iterator iter = screenParent.iterateScreens();
					while (iter.hasNext()) {
						Object obj = iter.next();
						if (obj instanceof ScreenModel) {
							ScreenModel screenToSelect = (ScreenModel) obj;
							TreePath path = new TreePath(context.getDataModel().getDisplayModel().getPathToRoot(screenToSelect.getDisplayPeer()));
							// Paths that are already selected are left alone; the others are
							// expanded and added to the selection.
							if (!navigatorTree.isPathSelected(path)) {
								navigatorTree.expandPath(path);
								navigatorTree.addSelectionPath(path);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Delete selected screens in the navigator tree.
	 * @param paths the paths to delete
	 * @param context the current WhiteboardContext
	 */
	public static void deleteScreens(TreePath[] paths, WhiteboardContext context) {
		WBNode[] screens = ActionUtilities.pathsToNodes(paths);
		deleteScreens(screens, context);
	}
	/**
	 * Delete the specified screens in the navigator tree. A screen root
	 * is only deleted if its group ID is 0.
	 * @param screensIn the screens to delete
	 * @param context the current WhiteboardContext
	 */
	public static void deleteScreens(final WBNode[] screensIn, WhiteboardContext context) {
		if (screensIn == null || screensIn.length == 0) {
			return;
		}

		// Make sure that all the screens being deleted are deletable
		// and only delete screen roots with group ID 0

		LinkedList deletable = new LinkedList();
		// Every entry must be a ScreenModel, or the cast throws. Screens that cannot be deleted
		// are dropped silently.
		for (int i = 0; i < screensIn.length; ++i) {
			if (((ScreenModel) screensIn[i]).canDelete() &&
					(!(screensIn[i] instanceof ScreenRoot)
							|| ((ScreenRoot)screensIn[i]).getGroupID()==0))
					deletable.add(screensIn[i]);
		}

		// If nothing passes the checks, the view is left where it is.
		if (deletable.isEmpty()) {
			return;
		}

		WBNode[] screens = new WBNode[deletable.size()];
		screens = (WBNode[]) deletable.toArray(screens);

		ScreenModel watching = context.getController().getScreen();
		Long watchingUID = watching == null ? null : watching.getObjectID();

		// When a target screen is returned, the controller switches to select mode and goes there
		// before the deletion runs.
		watching = ActionUtilities.getGotoTarget(screens, -1, null, watchingUID);
		if (watching != null) {
			((ControllerPane)context.getController()).setSelectMode();
			context.getController().gotoUIScreen(watching.getObjectID(), false);
		}

		ActionUtilities.deleteScreens(screens, context);
	}

	/**
	 * Static entry point for building a tool hierarchy tree
	 * @param screen The screen whose tools are shown
	 * @param context The current WhiteboardContext
	 * @return DisplayModel to plug into a JTree
	 */
	public static DisplayModel createToolTreeModel(ScreenModel screen, WhiteboardContext context) {
		DisplayNode root = new DisplayNode(screen.getScreenName(), true);
		DisplayModel displayModel = new DisplayModel(root, true, context);
		// The screen is stored as the root's user object, and the model is attached to the screen
		// before the tool peers are created.
		root.setUserObject(screen);
		screen.setToolTreeModel(displayModel);
		addTools(root, screen.iterateTools());
		return displayModel;
	}
	/**
	 * Create the display peers for the given tools.
	 */
	static void addTools(DisplayNode node, Iterator tools) {
		// Only AbstractToolModel entries get a peer; other entries are skipped.
		if (tools==null)
			return;
		while (tools.hasNext()) {
			Object object = tools.next();
			if (object instanceof AbstractToolModel) {
				((AbstractToolModel) object).createPeer();
			}
		}
	}

}
