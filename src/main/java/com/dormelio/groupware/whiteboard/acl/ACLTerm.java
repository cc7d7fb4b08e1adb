package com.dormelio.groupware.whiteboard.acl;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.interfaces.ACLList;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A named access term of an owner. It accepts a client when one of its
 * accept entries names the client; with no accept entries it gives its
 * default. Defining entries name who may change the term.
 */
public class ACLTerm
{
	/** Accepts every client. */
	public static final ACLEntry ALL_ENTRY = new ACLEntry(null,
		ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.ALL_ROLES);
	/** Accepts the chair. */
	public static final ACLEntry CHAIR_ENTRY = new ACLEntry(null,
		ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, null, ACLEntry.CHAIR_ROLE);

	private final String name;
	private final ACLList parent;
	private final WhiteboardContext context;
	private final boolean defaultState;
	private final ArrayList<ACLEntry> acceptEntries = new ArrayList<ACLEntry>();
	private final ArrayList<ACLEntry> definingEntries = new ArrayList<ACLEntry>();
	private Boolean lastState = null;

	/**
	 * Creates the term and adds it to its owner.
	 */
	public ACLTerm(String name, ACLList parent, WhiteboardContext context,
		boolean defaultState)
	{
		this.name = name;
		this.parent = parent;
		this.context = context;
		this.defaultState = defaultState;
		if (parent != null)
			parent.addACLTerm(this);
	}

	public String getName()
	{
		return name;
	}

	public ACLList getParent()
	{
		return parent;
	}

	public void addAcceptEntry(ACLEntry entry)
	{
		if (!acceptEntries.contains(entry))
		{
			acceptEntries.add(entry);
			evaluate();
		}
	}


	public void clearAcceptEntries()
	{
		acceptEntries.clear();
		evaluate();
	}

	/**
	 * Takes out the entries that name the client.
	 */
	public void removeEntriesOf(Short client)
	{
		boolean removed = false;
		for (Iterator<ACLEntry> iter = acceptEntries.iterator(); iter.hasNext(); )
		{
			if (iter.next().getClients().equals(client))
			{
				iter.remove();
				removed = true;
			}
		}
		for (Iterator<ACLEntry> iter = definingEntries.iterator(); iter.hasNext(); )
			if (iter.next().getClients().equals(client))
				iter.remove();
		if (removed)
			evaluate();
	}

	public void addDefiningEntry(ACLEntry entry)
	{
		if (!definingEntries.contains(entry))
			definingEntries.add(entry);
	}



	/**
	 * @return true if this station is accepted by the term
	 */
	public boolean isAccepted()
	{
		if (acceptEntries.isEmpty())
			return defaultState;
		for (ACLEntry entry : acceptEntries)
			if (entry.matches(context))
				return true;
		return false;
	}

	/**
	 * @return true if the term allows this station what it stands for
	 */
	public boolean allows()
	{
		return isAccepted();
	}


	/**
	 * Works the state out again and tells the term when it has changed.
	 */
	public void evaluate()
	{
		Boolean state = Boolean.valueOf(isAccepted());
		if (!state.equals(lastState))
		{
			lastState = state;
			notifyACLChange(state);
		}
	}

	/**
	 * Called when the state of the term changes. Owners override it.
	 * @param state the new state
	 */
	public void notifyACLChange(Boolean state)
	{
	}

	/**
	 * Copies the entries of another term into this one.
	 */
	public void copyEntries(ACLTerm other)
	{
		acceptEntries.clear();
		acceptEntries.addAll(other.acceptEntries);
		definingEntries.clear();
		definingEntries.addAll(other.definingEntries);
		evaluate();
	}

	public String toString()
	{
		return "ACLTerm(" + name + ", accept=" + acceptEntries + ")";
	}
}
