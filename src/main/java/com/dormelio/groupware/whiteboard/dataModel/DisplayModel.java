package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JTree;

import javax.swing.tree.DefaultTreeModel;

/**
 * The tree of the screens that the navigator shows. Each node of the tree
 * is the display peer of a node of the whiteboard model.
 */
public class DisplayModel extends DefaultTreeModel
{
	private final ArrayList<JTree> viewers = new ArrayList<JTree>();

	private final WhiteboardContext context;

	/**
	 * @param root the root node
	 * @param asksAllowsChildren true if a node without children is a leaf
	 * only when it does not allow children
	 * @param context the whiteboard shown
	 */
	public DisplayModel(DisplayNode root, boolean asksAllowsChildren, WhiteboardContext context)
	{
		super(root, asksAllowsChildren);
		this.context = context;
		root.setDisplayModel(this);
	}

	public WhiteboardContext getContext()
	{
		return context;
	}

	public DisplayNode getDisplayRoot()
	{
		return (DisplayNode)getRoot();
	}

	/**
	 * Adds a tree that shows this model.
	 */
	public synchronized void addViewer(JTree viewer)
	{
		if (!viewers.contains(viewer))
			viewers.add(viewer);
	}

	public synchronized void removeViewer(JTree viewer)
	{
		viewers.remove(viewer);
	}

	public synchronized int getViewersCount()
	{
		return viewers.size();
	}

	public synchronized JTree[] getViewers()
	{
		return viewers.toArray(new JTree[viewers.size()]);
	}

	/**
	 * Checks that each display node and its whiteboard node point at each
	 * other, and that the tree's order is the model's.
	 * @return true if the tree is consistent
	 */
	public boolean validate()
	{
		boolean valid = true;
		for (Enumeration e = getDisplayRoot().breadthFirstEnumeration(); e.hasMoreElements(); )
		{
			DisplayNode node = (DisplayNode)e.nextElement();
			WBNode peer = node.whiteboardPeer();
			// The root may show a node whose own display node is in another tree, as the tool
			// tree's root shows its screen.
			if (peer == null || node == getRoot())
				continue;
			if (peer.getDisplayPeer() != node)
			{
				Validator.log("DisplayNode without its peer: " + node);
				valid = Validator.setValid(valid, false);
				continue;
			}
			if (node.getParent() != null &&
				((DisplayNode)node.getParent()).whiteboardPeer() != null &&
				((DisplayNode)node.getParent()).whiteboardPeer() != peer.getParent())
			{
				Validator.log("DisplayNode under another parent than its peer: " + peer);
				valid = Validator.setValid(valid, false);
			}
		}
		return valid;
	}
}
