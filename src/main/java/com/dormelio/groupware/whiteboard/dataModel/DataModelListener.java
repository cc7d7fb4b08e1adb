package com.dormelio.groupware.whiteboard.dataModel;

/**
 * Told when nodes are added to or removed from the whiteboard model.
 */
public interface DataModelListener
{
	public void nodeAdded(WBNode addedNode, WBNode parentNode);

	public void nodeRemoved(WBNode removedNode, int removedIndex, WBNode parentNode);
}
