package com.dormelio.groupware.whiteboard.dataModel;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The node of a whiteboard screen in the navigator's tree.
 */
public class DisplayNode extends DefaultMutableTreeNode
{
	private final DisplayModel displayModel;

	public DisplayNode(WBNode peer, DisplayModel displayModel)
	{
		super(peer);
		this.displayModel = displayModel;
	}

	/**
	 * @return the whiteboard node this node shows
	 */
	public WBNode whiteboardPeer()
	{
		return (WBNode)getUserObject();
	}

	public DisplayModel getDisplayModel()
	{
		return displayModel;
	}

	public String toString()
	{
		WBNode peer = whiteboardPeer();
		return (peer == null ? "" : peer.getDisplayName());
	}
}
