package com.dormelio.groupware.whiteboard.acl;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

/**
 * One entry of an access term: the clients, groups and role it names.
 */
public class ACLEntry
{
	/** Any client. */
	public static final Short ALL_CLIENTS = Short.valueOf((short)-1);
	/** Any group. */
	public static final Short ALL_GROUPS = Short.valueOf((short)-1);
	/** No group. */
	public static final Short NULL_GROUP = Short.valueOf((short)-3);
	/** The group of the client asking. */
	public static final Short CURRENT_GROUP = Short.valueOf((short)-2);

	public static final byte ALL_ROLES = 0;
	public static final byte CHAIR_ROLE = 1;
	public static final byte CHAIR_OF_RECORD_ROLE = 2;

	private final WhiteboardContext context;
	private final Short clients;
	private final Short groups;
	private final String name;
	private final byte role;

	public ACLEntry(WhiteboardContext context, Short clients, Short groups,
		String name, byte role)
	{
		this.context = context;
		this.clients = clients;
		this.groups = groups;
		this.name = name;
		this.role = role;
	}

	public Short getClients()
	{
		return clients;
	}

	public Short getGroups()
	{
		return groups;
	}

	public String getName()
	{
		return name;
	}

	public byte getRole()
	{
		return role;
	}

	/**
	 * @param context the context of the client asking (this entry's own when
	 * it has one)
	 * @return true if the entry names the client of the context
	 */
	public boolean matches(WhiteboardContext context)
	{
		WhiteboardContext ctx = (this.context != null ? this.context : context);
		if (ctx == null)
			return clients.equals(ALL_CLIENTS) && groups.equals(ALL_GROUPS) &&
				role == ALL_ROLES;
		if (!clients.equals(ALL_CLIENTS) &&
			!clients.equals(ctx.getIDProcessor().getMyAddress()))
			return false;
		if (!groups.equals(ALL_GROUPS) && !groups.equals(CURRENT_GROUP) &&
			!groups.equals(ctx.getIDProcessor().getMyGroupId()))
			return false;
		if (role == CHAIR_ROLE || role == CHAIR_OF_RECORD_ROLE)
			return ctx.isChair();
		return true;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof ACLEntry))
			return false;
		ACLEntry other = (ACLEntry)obj;
		return clients.equals(other.clients) && groups.equals(other.groups) &&
			role == other.role;
	}

	public int hashCode()
	{
		return clients.hashCode() * 31 + groups.hashCode() * 7 + role;
	}

	public String toString()
	{
		return "ACLEntry(clients=" + clients + ", groups=" + groups +
			(name != null && name.length() > 0 ? ", name=" + name : "") +
			", role=" + role + ")";
	}
}
