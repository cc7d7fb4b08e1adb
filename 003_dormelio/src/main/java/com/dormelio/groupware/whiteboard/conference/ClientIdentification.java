package com.dormelio.groupware.whiteboard.conference;

/**
 * Maps client ids between this station's numbering and the conference's.
 * Locally this station is client 0; in the conference it has its address.
 * Offline the address is the local id, so both numberings are the same.
 */
public class ClientIdentification
{
	/** The id of this station in local numbering. */
	public static final Short CLIENT_LOCAL = Short.valueOf((short)0);

	private Short myAddress = CLIENT_LOCAL;
	private Short myGroupId = Short.valueOf((short)0);

	public Short getMyAddress()
	{
		return myAddress;
	}

	public void setMyAddress(Short address)
	{
		myAddress = (address == null ? CLIENT_LOCAL : address);
	}

	/**
	 * @return the local id of this station
	 */
	public Short getMyId()
	{
		return CLIENT_LOCAL;
	}

	public Short getMyGroupId()
	{
		return myGroupId;
	}

	public void setMyGroupId(Short groupId)
	{
		myGroupId = groupId;
	}

	public boolean isLocalClient(Short clientId)
	{
		return CLIENT_LOCAL.equals(clientId);
	}

	/**
	 * Maps a client id that a sender wrote into local numbering. A sender
	 * writes its own objects as 0; those belong to the sender's address. Ids
	 * of this station's address are local.
	 *
	 * @param clientId the id as written by the sender
	 * @param senderAddress the sender's address
	 * @return the local id
	 */
	public short conferenceToLocal(short clientId, short senderAddress)
	{
		if (clientId == 0)
			clientId = senderAddress;
		if (clientId == myAddress.shortValue())
			return CLIENT_LOCAL.shortValue();
		return clientId;
	}

	/**
	 * Maps a local client id to the conference's numbering.
	 */
	public short localToConference(short clientId)
	{
		if (clientId == CLIENT_LOCAL.shortValue())
			return myAddress.shortValue();
		return clientId;
	}

	public String toString()
	{
		return "ClientIdentification: address=" + myAddress + ", group=" + myGroupId;
	}
}
