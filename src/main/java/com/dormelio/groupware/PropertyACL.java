package com.dormelio.groupware;

import com.dormelio.jinx.ClientGroup;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.PropertyAccessController;
import com.dormelio.util.log.LogSupport;

import java.beans.PropertyChangeEvent;

/**
 * Default implementation of a <code>PropertyAccessController</code>. Access can
 * be controlled several different ways: by client address, by administrator,
 * and/or by special constants.
 * <P>
 *
 */
public class PropertyACL implements PropertyAccessController
{
	/** Access control constant - Used to indicate that access is restricted to
	 *     the owner (setter) of the property. */
	public static final int OWNER = -100000;

	/** Access control constant - Used to indicate that access is restricted to
	 *     the chair. */
	public static final int CHAIR = -100001;

	/** Defines a preconfigured object that allows only the administrator to
	 *     control (a) property/ies. */
	public static final PropertyACL ServerACL = new PropertyACL();

	/** Defines a preconfigured object that restricts access to the chair
	 *     (in addition to the administrator). */
	public static final PropertyACL ChairACL = new PropertyACL(CHAIR);

	/** Defines a preconfigured object that restricts access to the owner of
	 *     the property (in addition to the administrator). */
	public static final PropertyACL OwnerACL = new PropertyACL(OWNER);

	/**
	 * Entries are client addresses or OWNER/CHAIR. Both constants lie outside short range, so the
	 * default branch can never match them against a sender. An empty array leaves only the
	 * administrator, address 0.
	 */
	private int[] allowed = new int[0];

	/**
	 * Construct an ACL that controls access by only administrators.
	 */
	public PropertyACL()
	{
		// allowed is already init'd to {}
	}

	/**
	 * Construct an ACL that controls access according to specifications
	 * provided.
	 *
	 * @param  ctrl
	 * <DL>
	 * <DT>
	 * a client address</DT>
	 * <DD>
	 * allow <code>ctrl</code> client to control property (in addition to
	 * admin)</DD>
	 * <DT>
	 * value of <code>CHAIR</code></DT>
	 * <DD>
	 * allow chair to control property (in addition to admin)</DD>
	 * <DT>
	 * value of <code>OWNER</code></DT>
	 * <DD>
	 * allow only owner to control property (in addition to admin)</DD>
	 * </DL>
	 */
	public PropertyACL(int ctrl)
	{
		allowed = new int[1];
		allowed[0] = ctrl;
	}

	/**
	 * Construct an ACL that controls access according to specifications
	 * provided.
	 *
	 * @param  ctrl1
	 * <DL>
	 * <DT>
	 * a client address</DT>
	 * <DD>
	 * allow <code>ctrl1</code> client to control property (in addition to
	 * admin)</DD>
	 * <DT>
	 * value of <code>CHAIR</code></DT>
	 * <DD>
	 * allow chair to control property (in addition to admin)</DD>
	 * <DT>
	 * value of <code>OWNER</code></DT>
	 * <DD>
	 * allow only owner to control property (in addition to admin)</DD>
	 * </DL>
	 * @param  ctrl2  another client address or <code>CHAIR</code> constant
	 */
	public PropertyACL(int ctrl1, int ctrl2)
	{
		allowed = new int[2];
		allowed[0] = ctrl1;
		allowed[1] = ctrl2;
	}

	/**
	 * Construct an ACL that controls access according to specifications
	 * provided.
	 *
	 * @param  ctrl1
	 * <DL>
	 * <DT>
	 * a client address</DT>
	 * <DD>
	 * allow <code>ctrl1</code> client to control property (in addition to
	 * admin)</DD>
	 * <DT>
	 * value of <code>CHAIR</code></DT>
	 * <DD>
	 * allow chair to control property (in addition to admin)</DD>
	 * <DT>
	 * value of <code>OWNER</code></DT>
	 * <DD>
	 * allow only owner to control property (in addition to admin)</DD>
	 * </DL>
	 * @param  ctrl2  another client address or special access control constant
	 * @param  ctrl3  another client address or special access control constant
	 */
	public PropertyACL(int ctrl1, int ctrl2, int ctrl3)
	{
		allowed = new int[3];
		allowed[0] = ctrl1;
		allowed[1] = ctrl2;
		allowed[2] = ctrl3;
	}

	/**
	 * Check if access to change a property value is allowed.
	 *
	 * @param  from      client address making request
	 * @param  e         <code>PropertyChangeEvent</code> describing requested
	 *                   change
	 * @return           true if the property change is allowed
	 */
	public boolean propertyChangeAllowed(
		short from,
		PropertyChangeEvent e)
	{
		// admin controls all properties
		if(from == 0)
			return true;

		// Any matching entry grants access; the order of entries does not matter.
		for (int i = 0; i < allowed.length; i++)
		{
			switch(allowed[i])
			{
				case CHAIR:
					// is the user the current chair?
					if(checkChair(from, e))
						return true;
					break;
				case OWNER:
					// is the user the owner of this property?
					if(checkOwner(from, e))
						return true;
					break;
				default:
					// is the user the specifically allowed client?
					if(from == allowed[i])
						return true;
					break;
			}
		}

		// user is not allowed to change this property
		return false;
	}

	private ClientList getClientList(Object src)
	{
		if(src instanceof ClientList)
			return (ClientList)src;
		else if(src instanceof ClientInfo)
			return ((ClientInfo)src).getClientList();
		else if(src instanceof ClientGroup)
			return ((ClientGroup)src).getClientList();
		else
			return null;
	}

	private boolean checkChair(short addr, PropertyChangeEvent e)
	{
		// get the list of chairs from the client list of the event source
		Object src = e.getSource();
		// Only ClientList, ClientInfo and ClientGroup sources yield a list. Anything else gives
		// null, an empty Chair, and so a denial.
		ClientList clients = getClientList(src);
		// A new Chair per check reads the current property. Where the local connection address is
		// 0, building it also drops unknown addresses from that property.
		Chair chair = ChairProtocol.getChair(clients);

		// is the user the current chair?
		return chair.contains(addr);
	}

	private boolean checkOwner(short addr, PropertyChangeEvent e)
	{
		boolean allow = false;
		try {
			// Ownership applies only when the source is a ClientInfo. Other sources throw
			// ClassCastException, which is logged, and access is denied.
			ClientInfo ci = (ClientInfo)e.getSource();
			allow = (addr == ci.getAddress());
		} catch (Exception ex) {
			LogSupport.exception(this, "checkOwner", ex, true);
		}

		return allow;
	}
}
