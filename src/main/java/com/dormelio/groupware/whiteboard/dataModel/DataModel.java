package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLTerm;
import com.dormelio.util.log.LogSupport;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The whiteboard's data: the screen groups, each a screen root with its
 * screens. The tree that shows them, the navigator's, gives its model. The public root is
 * the main group's; the private root holds this station's own screens.
 */
public class DataModel
{
	private final WhiteboardContext context;
	private final ScreenGroups root;
	private ScreenRoot publicScreens = null;
	private ScreenRoot privateScreens = null;
	private final ArrayList<DataModelListener> listeners = new ArrayList<DataModelListener>();

	public DataModel(WhiteboardContext context)
	{
		this.context = context;
		root = new ScreenGroups(context);
	}

	/**
	 * Makes the public root of the main group and the private root. Called
	 * once the context holds this model.
	 */
	public void createRoots(String publicName, String privateName)
	{
		publicScreens = new ScreenRoot(publicName, (short)0, context);
		context.getObjectManager().setObjectInMap(publicScreens);
		setPublicRootACLs(publicScreens);
		addScreenGroup(publicScreens);

		privateScreens = new ScreenRoot(privateName, (short)0, context);
		privateScreens.setPrivate(true);
		context.getObjectManager().setObjectInMap(privateScreens);
		setPrivateScreenACLs(privateScreens);
		addScreenGroup(privateScreens);
	}

	public ScreenGroups getRoot()
	{
		return root;
	}

	/**
	 * @return the model of the tree that shows the screens (the navigator's),
	 * or null while no tree shows them
	 */
	public DisplayModel getDisplayModel()
	{
		DisplayNode peer = root.getDisplayPeer();
		return (peer == null ? null : peer.getDisplayModel());
	}

	public ScreenRoot getPublicScreens()
	{
		return publicScreens;
	}

	public ScreenRoot getPrivateScreens()
	{
		return privateScreens;
	}

	/**
	 * @return the public root of the group, or null
	 */
	public ScreenRoot getGroupRoot(Short groupId)
	{
		for (Iterator iter = root.iterateScreens(); iter.hasNext(); )
		{
			Object node = iter.next();
			if (node instanceof ScreenRoot && !((ScreenRoot)node).isPrivate() &&
				((ScreenRoot)node).getGroupID() == groupId.shortValue())
				return (ScreenRoot)node;
		}
		return null;
	}

	public void addScreenGroup(ScreenRoot screenRoot)
	{
		root.add(screenRoot);
	}

	public void removeScreenGroup(ScreenRoot screenRoot)
	{
		if (screenRoot.getParent() == root)
			root.remove(screenRoot);
		if (screenRoot == publicScreens)
			publicScreens = null;
		if (screenRoot == privateScreens)
			privateScreens = null;
	}

	/**
	 * Takes a screen out of its parent and out of the object map.
	 */
	public void removeScreenModel(ScreenModel screen)
	{
		WBNode parent = screen.getParent();
		if (parent != null)
			parent.remove(screen);
		context.fireDeletion(screen.getObjectID());
	}

	// Access terms

	/**
	 * The public root is seen by everyone; only the chair changes its
	 * background.
	 */
	public void setPublicRootACLs(ScreenRoot screenRoot)
	{
		screenRoot.getACLTerm("visible").addAcceptEntry(ACLTerm.ALL_ENTRY);
		screenRoot.getACLTerm("edit background").addAcceptEntry(ACLTerm.CHAIR_ENTRY);
	}

	/**
	 * A public screen is seen by everyone and its background is the chair's.
	 */
	public void setPublicScreenACLs(ScreenModel screen)
	{
		screen.getACLTerm("visible").clearAcceptEntries();
		screen.getACLTerm("visible").addAcceptEntry(ACLTerm.ALL_ENTRY);
		screen.getACLTerm("edit background").clearAcceptEntries();
		screen.getACLTerm("edit background").addAcceptEntry(ACLTerm.CHAIR_ENTRY);
	}

	/**
	 * A private screen is seen and changed by this station only, so its
	 * terms accept the chair, which offline this station is.
	 */
	public void setPrivateScreenACLs(ScreenModel screen)
	{
		screen.getACLTerm("visible").clearAcceptEntries();
		screen.getACLTerm("visible").addAcceptEntry(ACLTerm.CHAIR_ENTRY);
		screen.getACLTerm("disribution").clearAcceptEntries();
		screen.getACLTerm("disribution").addAcceptEntry(ACLTerm.CHAIR_ENTRY);
	}

	/**
	 * Gives a screen and its sub-screens the terms of a private or a public
	 * screen.
	 */
	public static void propagateScreenACLs(ScreenModel screen, boolean isPrivate)
	{
		DataModel model = screen.getContext().getDataModel();
		screen.setPrivate(isPrivate);
		if (isPrivate)
			model.setPrivateScreenACLs(screen);
		else
			model.setPublicScreenACLs(screen);
		for (Iterator iter = screen.iterateScreens(); iter.hasNext(); )
		{
			Object child = iter.next();
			if (child instanceof ScreenModel)
				propagateScreenACLs((ScreenModel)child, isPrivate);
		}
	}

	// Listeners

	public void addDataModelListener(DataModelListener listener)
	{
		synchronized (listeners)
		{
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}


	private DataModelListener[] listenerArray()
	{
		synchronized (listeners)
		{
			return listeners.toArray(new DataModelListener[listeners.size()]);
		}
	}

	public void fireNodeAdded(WBNode addedNode, WBNode parentNode)
	{
		for (DataModelListener listener : listenerArray())
		{
			try
			{
				listener.nodeAdded(addedNode, parentNode);
			}
			catch (Exception ex)
			{
				LogSupport.exception(this, "fireNodeAdded", ex, true);
			}
		}
	}

	public void fireNodeRemoved(WBNode removedNode, int removedIndex, WBNode parentNode)
	{
		for (DataModelListener listener : listenerArray())
		{
			try
			{
				listener.nodeRemoved(removedNode, removedIndex, parentNode);
			}
			catch (Exception ex)
			{
				LogSupport.exception(this, "fireNodeRemoved", ex, true);
			}
		}
	}
}
