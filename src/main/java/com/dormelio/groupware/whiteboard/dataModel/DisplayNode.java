package com.dormelio.groupware.whiteboard.dataModel;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A node of a tree that shows the whiteboard, such as the navigator's tree
 * of screens. Its user object is the whiteboard node it shows; the model
 * it belongs to is its root's.
 */
public class DisplayNode extends DefaultMutableTreeNode
{
	private DisplayModel displayModel = null;

	public DisplayNode()
	{
		super();
	}

	public DisplayNode(Object userObject, boolean allowsChildren)
	{
		super(userObject, allowsChildren);
	}

	/**
	 * @return the whiteboard node this node shows, or null
	 */
	public WBNode whiteboardPeer()
	{
		return (getUserObject() instanceof WBNode ? (WBNode)getUserObject() : null);
	}

	/**
	 * @return the model of the tree this node is in, or null
	 */
	public DisplayModel getDisplayModel()
	{
		if (displayModel != null)
			return displayModel;
		TreeNode parent = getParent();
		return (parent instanceof DisplayNode ? ((DisplayNode)parent).getDisplayModel() : null);
	}

	void setDisplayModel(DisplayModel displayModel)
	{
		this.displayModel = displayModel;
	}

	public String toString()
	{
		WBNode peer = whiteboardPeer();
		return (peer != null ? peer.getDisplayName() : String.valueOf(getUserObject()));
	}
}
