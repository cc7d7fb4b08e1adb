package com.dormelio.groupware;

import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.Connection;
import com.dormelio.util.log.LogSupport;

import java.util.Iterator;

/**
 * Abstracts a list of chairs. Whether references and assignments are by value
 * or by reference depends upon how an instance of this object is created and
 * whether the underlying property of the connection is modified while the
 * object is still in use.
 * <P>
 *
 *
 */
public class Chair
{
	/**
	 * After construction list is never null. add and remove replace the array rather than editing
	 * it; validate compacts it in place before copying.
	 */
	Connection connection = null;
	ClientList clients = null;
	short[] list = null;
	String prop = null;

	/**
	 * Construct a <code>Chair</code> from the indicated connection and
	 * property, which <EM>should</EM> be a short[]. This assigns by
	 * <EM>reference</EM>.
	 *
	 * @param  theConnection  the connection to query
	 * @param  property       the property key to use
	 */
	Chair(Connection theConnection, String property)
	{
		connection = theConnection;
		prop = property;

		if(connection == null)
			clients = new ClientList();
		else
		{
			clients = connection.getClientList();
			// Reads the shared property value. Because prop is kept, every change is written back,
			// so other readers of the property see it.
			list = (short[])clients.getProperty(prop);
		}

		if(list == null)
			list = new short[0];

		// Runs only for property-backed chairs; the by-value constructor skips it.
		validate();
	}

	/**
	 * Make a <code>Chair</code> with indicated connection and object holding a
	 * list of clients. The object <EM>should</EM> be of type short[] or
	 * <code>null</code>. This assigns by <EM>value</EM>.
	 *
	 * @param  theConnection  the connection whose client list <code>list</code>
	 *                        describes
	 * @param  obj            of type short[], or a <code>null</code>
	 */
	public Chair(Connection theConnection, Object obj)
	{
		connection = theConnection;
		// With no property name, changes are never written back; this copy is private to the
		// caller.
		prop = null;

		if(connection == null)
		{
			clients = new ClientList();
			// When disconnected, obj is ignored and the list is empty.
			list = null;
		}
		else
		{
			clients = connection.getClientList();
			try {
				// A non-short[] value throws ClassCastException and is treated as an empty list.
				list = (short[])obj;
			} catch (Exception ex) {
				list = null;
			}
		}

		if(list == null)
			list = new short[0];
	}

	/**
	 * Does the list of chairs include the local user?
	 *
	 * @return        <code>true</code> if the address of the current user is
	 *                contained in the list, <code>false</code> otherwise.
	 */
	public boolean isMe()
	{
		// disconnected?
		if(connection == null)
			return false;
		short myAddr = connection.getAddress();
		return this.contains(myAddr);
	}

	/**
	 * Does the list of chairs include the <code>ClientInfo</code> described by
	 * <code>addr</code>?
	 *
	 * @param  addr  the client address to search for
	 * @return       <code>true</code> if the address is found on the list,
	 *               <code>false</code> otherwise.
	 */
	public boolean contains(short addr)
	{
		// this address is never treated as a chair
		if(addr == -32767)
			return false;
		for(int i = 0 ; i < list.length ; i++)
			if(addr == list[i])
				return true;
		return false;
	}

	/**
	 * Does the list of chairs include any <code>ClientInfo</code>s from the
	 * <code>who</code> array?
	 *
	 * @param  who  array of <code>ClientInfo</code>s to search for
	 * @return      <code>true</code> if the <code>who</code> array contains
	 *              <EM>any</EM> of the chairs, <code>false</code> otherwise.
	 */
	public boolean containsAny(ClientInfo[] who)
	{
		if(who == null)
			return false;
		for(int ix = 0 ; ix < who.length ; ix++)
		{
			if(who[ix] == null)
				continue;
			if(contains(who[ix].getAddress()))
				return true;
		}
		return false;
	}

	/**
	 * Does the list of chairs include <EM>all</EM> of the
	 * <code>ClientInfo</code>s from the <code>who</code> array?
	 *
	 * @param  who  array of <code>ClientInfo</code>s to search for
	 * @return      <code>true</code> if the <code>who</code> array contains
	 *              <EM>every one</EM> of them, <code>false</code> otherwise.
	 */
	public boolean containsEvery(ClientInfo[] who)
	{
		if(who == null)
			return false;
		// An empty array gives true here, while containsAny gives false. A null entry makes this
		// false, but containsAny skips it.
		for(int ix = 0 ; ix < who.length ; ix++)
		{
			if(who[ix] == null)
				return false;
			if(!contains(who[ix].getAddress()))
				return false;
		}
		return true;
	}

	/**
	 * Get a short[] of one or more client addresses.
	 *
	 * @return        a short[] of one or more client addresses; possibly empty.
	 */
	public short[] getAddresses()
	{
		// Returns the internal array itself, not a copy. For a property-backed chair that is also
		// the stored property value.
		return list;
	}

	/**
	 * Get a count of the number of chairs on the list.
	 *
	 * @return        a count of the number of chairs on the list.
	 */
	public int getCount()
	{
		return list.length;
	}

	/**
	 * Get a possibly empty array of <code>ClientInfo</code>s corresponding to
	 * the chairs on the list.
	 *
	 * @return        the array of <code>ClientInfo</code>s
	 */
	public ClientInfo[] getClients()
	{
		ClientInfo[] info = new ClientInfo[list.length];
		for(int i = 0 ; i < list.length ; i++)
			info[i] = clients.get(list[i]);
		return info;
	}

	/**
	 * Add the given address to the chair list.
	 *
	 * @param  addr  the address of the new chair
	 */
	public void add(short addr)
	{
		if(contains(addr))
			return;
		short[] newList = new short[list.length + 1];
		System.arraycopy(list, 0, newList, 0, list.length);
		newList[list.length] = addr;
		list = newList;
		if(prop != null)
			clients.setProperty(prop, list);
	}

	/**
	 * Add one or more chairs, given by their <code>ClientInfo</code>s, to the
	 * list.
	 *
	 * @param  who  array of <code>ClientInfo</code>s to add
	 */
	public void add(ClientInfo[] who)
	{
		// Counts only addresses not yet present, e.g. list {3,5} and who {5,7} gives 3 and the
		// result {3,5,7}.
		int count = list.length;
		for(int ix = 0 ; ix < who.length ; ix++)
		{
			if(!contains(who[ix].getAddress()) && !seenBefore(who, ix))
			    ++count;
		}

		if(count == list.length)
			return;

		short[] newList = new short[count];
		System.arraycopy(list, 0, newList, 0, list.length);
		int pos = list.length;
		for(int ix = 0 ; ix < who.length ; ix++)
			if(!contains(who[ix].getAddress()) && !seenBefore(who, ix))
				newList[pos++] = who[ix].getAddress();
		list = newList;
		if(prop != null)
			clients.setProperty(prop, list);
	}

	/**
	 * Does an entry of <code>who</code> before index <code>ix</code> have the
	 * same address as entry <code>ix</code>?
	 */
	private static boolean seenBefore(ClientInfo[] who, int ix)
	{
		for(int jx = 0 ; jx < ix ; jx++)
			if(who[jx].getAddress() == who[ix].getAddress())
				return true;
		return false;
	}

	/**
	 * Remove a chair from the list.
	 *
	 * @param  addr  the client address of the chair to remove
	 */
	public void remove(short addr)
	{
		if(!contains(addr))
			return;

		// Sized for exactly one occurrence. With duplicates, e.g. {4,7,4} removing 4, j ends at 1
		// against length 2 and the result is trimmed to {7}.
		short[] newList = new short[list.length - 1];
		int j = 0;
		for(int i = 0 ; i < list.length ; i++)
			if(list[i] != addr)
				newList[j++] = list[i];
		if(j != newList.length)
		{
			LogSupport.error(this, "remove",
				"Duplicates in chair list: " + addr);
			list = newList;
			newList = new short[j];
			System.arraycopy(list, 0, newList, 0, j);
		}
		list = newList;
		if(prop != null)
			clients.setProperty(prop, list);
	}

	/**
	 * Removes one or more chairs, given by their <code>ClientInfo</code>s, from
	 * the list.
	 *
	 * @param  who  array of <code>ClientInfo</code>s to remove
	 */
	public void remove(ClientInfo[] who)
	{
		int count = list.length;
		for(int ix = 0 ; ix < list.length ; ix++)
		{
			for(int jx = 0 ; jx < who.length ; jx++)
				if(list[ix] == who[jx].getAddress())
				{
					--count;
					break;
				}
		}

		if(count == list.length)
			return;

		// Example: list {2,4,6} and who {4} gives count 2 and the result {2,6}.
		short[] newList = new short[count];
		int pos = 0;
		for(int ix = 0 ; ix < list.length ; ix++)
		{
			boolean found = false;
			for(int jx = 0 ; jx < who.length ; jx++)
			{
				if(list[ix] == who[jx].getAddress())
				{
					found = true;
					break;
				}
			}
			if(!found)
				newList[pos++] = list[ix];
		}

		list = newList;
		if(prop != null)
			clients.setProperty(prop, list);
	}

	/**
	 * Check the list of chairs to see if it is empty.
	 *
	 * @return        <code>true</code> if the chairs list is empty,
	 *                <code>false</code> otherwise.
	 */
	public boolean isEmpty()
	{
		return list.length == 0;
	}

	/**
	 * Gets an iterator for the chairs.
	 *
	 * @return        an iterator for the chairs.
	 */
	public Iterator iterator()
	{
		return new Iterator()
		{
			private int idx = 0;

			public boolean hasNext()
			{
				// Reads the field on each call, so an add or remove during iteration is seen. next
				// returns null for an address with no ClientInfo.
				return idx < list.length;
			}

			public Object next()
			{
				return clients.get(list[idx++]);
			}

			// removal is not supported by this iterator
			public void remove()
			{
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Only a property-backed chair on the administrator's connection (address 0) removes addresses
	 * that have no ClientInfo and writes the result back.
	 */
	private void validate()
	{
		// no property to validate?
		if(prop == null)
			return;

		// not connected?
		if(connection == null)
			return;

		// not administrator?
		if(connection.getAddress() != 0)
			return;

		// administrator and valid chair list
		ClientList clients = connection.getClientList();
		int shift = 0;
		for(int i=0; i<list.length; i++)
		{
			ClientInfo ci = clients.get(list[i]);
			if(ci == null)
			{
				LogSupport.error(this, "validate",
					"Removing bogus " + prop + " entry " + list[i]);
				// Survivors move down by the number of entries dropped so far. For example, in
				// {3,9,5} with 9 unknown, 5 moves to index 1.
				shift++;
			}
			else if(shift > 0)
				list[i-shift] = list[i];
		}

		// were any bogus entries detected?
		if(shift > 0)
		{
			short[] newList = new short[list.length - shift];
			// The first length-shift slots hold the compacted survivors.
			System.arraycopy(list, 0, newList, 0, newList.length);
			list = newList;
			clients.setProperty(prop, list);
		}
	}
}
