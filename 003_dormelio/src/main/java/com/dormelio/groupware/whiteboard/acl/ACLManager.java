package com.dormelio.groupware.whiteboard.acl;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.util.TreeSet;

/**
 * Keeps the clients of the session that access terms can name.
 */
public class ACLManager
{
	private final WhiteboardContext context;
	private final TreeSet<Short> clients = new TreeSet<Short>();

	public ACLManager(WhiteboardContext context)
	{
		this.context = context;
	}

	public synchronized void addClient(Short clientId)
	{
		clients.add(clientId);
	}

	public synchronized void removeClient(Short clientId)
	{
		clients.remove(clientId);
	}

	public synchronized String toString()
	{
		return "\n ACLManager: clients " + clients + ", chair=" + context.isChair() + "\n";
	}
}
