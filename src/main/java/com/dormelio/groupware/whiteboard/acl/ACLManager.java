package com.dormelio.groupware.whiteboard.acl;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.jinx.ClientEvent;

import java.util.Iterator;

/**
 * Keeps the access terms of the whiteboard's screens in step with the
 * clients of the session.
 */
public class ACLManager
{
	private final WhiteboardContext context;

	public ACLManager(WhiteboardContext context)
	{
		this.context = context;
	}

	/**
	 * Forgets a client that left the session: the access entries that name
	 * it are taken out of the terms of every screen.
	 */
	public void removeClient(ClientEvent e)
	{
		Short address = Short.valueOf(e.getAddress());
		for (Iterator iter = context.getDataModel().getRoot().iterateScreens(); iter.hasNext(); )
			removeClient((ScreenModel)iter.next(), address);
	}

	private void removeClient(ScreenModel screen, Short address)
	{
		for (ACLTerm term : screen.getACLTerms())
			term.removeEntriesOf(address);
		for (Iterator iter = screen.iterateScreens(); iter.hasNext(); )
			removeClient((ScreenModel)iter.next(), address);
	}

	public String toString()
	{
		return "\n ACLManager: chair=" + context.isChair() + "\n";
	}
}
