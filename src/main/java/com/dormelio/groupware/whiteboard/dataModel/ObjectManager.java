package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Gives whiteboard objects their ids and finds an object by its id.
 */
public class ObjectManager
{
	private final WhiteboardContext context;
	private final HashMap<Long, RegisteredTemplate> objectMap =
		new HashMap<Long, RegisteredTemplate>();
	private int nextSequence = 1;

	public ObjectManager(WhiteboardContext context)
	{
		this.context = context;
	}

	/**
	 * Puts the node in the map, giving it a new id of this station first if
	 * it has none.
	 * @param node the node
	 */
	public synchronized void setObjectInMap(WBNode node)
	{
		if (node == null)
			return;
		if (node.getObjectID() == null)
			node.setObjectID(newObjectID());
		objectMap.put(node.getObjectID(), node);
	}

	/**
	 * @return a new id of this station
	 */
	public synchronized Long newObjectID()
	{
		Long uid;
		do
		{
			uid = new ObjectUID(nextSequence++, ObjectUID.LOCAL_SEED).getUID();
		}
		while (objectMap.containsKey(uid));
		return uid;
	}

	public synchronized RegisteredTemplate getObjectFromMap(Long objectID)
	{
		if (objectID == null)
			return null;
		return objectMap.get(objectID);
	}

	public synchronized void removeObjectFromMap(Long objectID)
	{
		if (objectID != null)
			objectMap.remove(objectID);
	}


	public synchronized String toString()
	{
		StringBuffer buf = new StringBuffer();
		for (Iterator<Map.Entry<Long, RegisteredTemplate>> iter =
			objectMap.entrySet().iterator(); iter.hasNext(); )
		{
			Map.Entry<Long, RegisteredTemplate> entry = iter.next();
			buf.append("  " + WBUtils.uniqueIDAsHex(entry.getKey()) + ": " +
				entry.getValue().getName() + "\n");
		}
		return buf.toString();
	}
}
