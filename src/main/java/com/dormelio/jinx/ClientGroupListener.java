package com.dormelio.jinx;

import java.util.EventListener;

/**
 * Receives the changes of a conference's client groups (rooms).
 */
public interface ClientGroupListener extends EventListener
{
	void clientGroupCreated(ClientGroupEvent event);

	void clientGroupChanged(ClientGroupEvent event);

	void clientGroupDeleted(ClientGroupEvent event);

	void clientGroupRenamed(ClientGroupEvent event);
}
