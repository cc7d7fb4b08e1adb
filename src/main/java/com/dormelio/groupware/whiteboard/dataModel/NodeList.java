package com.dormelio.groupware.whiteboard.dataModel;

import java.util.ArrayList;

/**
 * The children of one node, in order.
 */
public class NodeList extends ArrayList<WBNode>
{
	private final WBNode owner;

	public NodeList(WBNode owner)
	{
		this.owner = owner;
	}

	public WBNode getOwner()
	{
		return owner;
	}
}
