package com.dormelio.groupware.whiteboard.dataModel;

/**
 * Shows who is working on the whiteboard.
 */
public interface ActivityDisplay
{
	/**
	 * Notes that a client changed a node.
	 * @param clientId the client
	 * @param node the node changed
	 */
	public void noteActivity(Short clientId, WBNode node);
}
