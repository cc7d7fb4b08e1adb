package com.dormelio.groupware.module.messaging;

import com.dormelio.util.log.LogSupport;
import com.dormelio.util.log.Logger;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ListenerMap keeps track of MessageListeners, their registered MessageTypes, and
 * controls the firing of new Messages to those registered Listeners by MessageType.
 */
public class ListenerMap
{

	//Maps listeners to their types
	private Map<MessageListener, List<MessageType>> listenerToType;

	//Maps MessageTypes to interested listeners.
	private Map<MessageType, List<MessageListener>> typeToListener;
	private Logger logger;

	public ListenerMap()
	{
		listenerToType = new HashMap<MessageListener, List<MessageType>>();
		typeToListener = new HashMap<MessageType, List<MessageListener>>();
		logger = LogSupport.getInstance();
	}

	/**
	 * Method injection replaces the LogSupport logger set by the constructor. Until injection
	 * happens, that default is used.
	 */
	@Inject
	public void initLogger(Logger logger)
	{
		this.logger = logger;
	}

	/**
	 * Add one or more MessageTypes to the Listener's interest map.
	 *
	 * @param listener
	 * @param types
	 */
	protected void addListener(MessageListener listener, List<MessageType> types)
	{
		// A null listener or an empty type list is ignored without error. Null entries inside the
		// list are skipped.
		if (listener == null)
		{
			return;
		}

		if (types == null || types.size() == 0)
		{
			return;
		}

		//Iterate the list of types, and add listener to them.
		for (MessageType type : types)
		{
			if (type == null)
			{
				continue;
			}

			// Both maps are updated for every type so that each stays the mirror of the other.
			addTypeToListenerMap(listener, type);

			//For each MessageType, add the requesting listener.
			addListenerToTypeMap(listener, type);
		}

	}

	/**
	 * Adds the requested listener to the typeListenerMap for the MessageType requested.
	 * <ul>
	 *	<li>If the map already has a mapping, the listener is added to that list</li>
	 *	<li>If no mapping exists, one is created and the listener is added.</li>
	 * </ul>
	 * @param listener
	 * @param type
	 */
	private void addListenerToTypeMap(MessageListener listener, MessageType type)
	{
		List<MessageListener> listeners;

		//For each MessageType, add the requesting listener.
		if (typeToListener.containsKey(type))
		{
			listeners = typeToListener.get(type);
			// Duplicates are kept out of the list, so a listener is held once per type in
			// insertion order.
			if (!listeners.contains(listener))
			{
				listeners.add(listener);
			}

		}
		else
		{
			listeners = new ArrayList<MessageListener>();
			listeners.add(listener);

			typeToListener.put(type, listeners);
		}
	}

	/**
	 * Adds the requested MessageType to the listener's own list of types that it is interested
	 * in receiving.
	 *
	 * <ul>
	 *	<li>If no listener mapping exists, one is created and the MessageType is added to it.</li>
	 *	<li>If a listener mapping exists, the MessageType is added to the listener's mapping
	 * or if the mapping already exists and contains the MessageType, do nothing.</li>
	 * </ul>
	 * @param listener
	 * @param type
	 */
	private void addTypeToListenerMap(MessageListener listener, MessageType type)
	{
		List<MessageType> types;

		//Then map the MessageTypes to Listener
		if (listenerToType.containsKey(listener))
		{
			types = listenerToType.get(listener);
			if (!types.contains(type))
			{
				types.add(type);
			}
		}
		else
		{
			types = new ArrayList<MessageType>();
			types.add(type);
			listenerToType.put(listener, types);
		}
	}

	/**
	 * Removes the MesageType from the internal list of types mapped to the Listener.
	 *
	 * @param listener
	 * @param type
	 */
	private void removeTypeFromListenerMap(MessageListener listener, MessageType type)
	{
		if (listenerToType.containsKey(listener))
		{
			// An emptied list stays in the map. The listener still has an entry, but
			// isListenerForType returns false for every type.
			listenerToType.get(listener).remove(type);
		}
	}

	/**
	 * Removes the Listener from the internal list of listeners mapped to the MessageType.
	 *
	 * @param listener
	 * @param type
	 */
	private void removeListenerFromTypeMap(MessageListener listener, MessageType type)
	{
		if (typeToListener.containsKey(type))
		{
			typeToListener.get(type).remove(listener);
		}
	}

	/**
	 * Removes the listener from the list of listeners mapped to all types they own.
	 * (These mapped types must be obtained from the listenerToType map.  Find them there
	 * and then remove the listener from the typeToListener list for those MessageTypes and
	 * then remove all MessageTypes for the listenerToType map.
	 *
	 * @param listener
	 */
	protected void removeListener(MessageListener listener)
	{
		if (listener == null)
		{
			return;
		}


		// getTypesForListener returns a copy, so removing types from the listener's list inside
		// this loop does not disturb the iteration.
		List<MessageType> types = getTypesForListener(listener);

		for (MessageType type : types)
		{
			if (type == null)
			{
				continue;
			}

			removeListenerFromTypeMap(listener, type);
			removeTypeFromListenerMap(listener, type);
		}
	}

	/**
	 * Removes one or more MessageTypes from the internal list of types mapped to the Listener and
	 * removes the Listener from the internal list of listeners mapped to the MessageType.
	 *
	 * @param listener
	 * @param types
	 */
	protected void removeListenerFromType(MessageListener listener, List<MessageType> types)
	{
		if (listener == null)
		{
			return;
		}


		if (types == null || types.size() == 0)
		{
			return;
		}

		for (MessageType type : types)
		{
			if (type == null)
			{
				continue;
			}

			removeListenerFromTypeMap(listener, type);
			removeTypeFromListenerMap(listener, type);
		}
	}

	/**
	 * Returns the list of listeners interested in receiving the MessageType type.
	 *
	 * If the requested list returns null, returns a new empty list.
	 *
	 * @param type
	 * @return
	 */
	protected List<MessageListener> getListenersForType(MessageType type)
	{
		List<MessageListener> listener;

		if (type == null)
		{
			return new ArrayList<MessageListener>();
		}

		// The live internal list is returned when one exists, and a fresh empty list otherwise.
		// Changes made to the returned list reach the map only in the first case.
		listener = typeToListener.get(type);

		if (listener == null)
		{
			listener = new ArrayList<MessageListener>();
		}

		return listener;
	}

	/**
	 * Returns the list of types handled by this listener.
	 *
	 * If the requested list returns null, returns a new empty list.
	 *
	 * @param listener
	 * @return
	 */
	protected List<MessageType> getTypesForListener(MessageListener listener)
	{
		if (listener == null)
		{
			return new ArrayList<MessageType>();
		}

		List<MessageType> types = listenerToType.get(listener);
		if (types == null)
		{
			return new ArrayList<MessageType>();
		}

		return new ArrayList<MessageType>(types);
	}

	/**
	 * Returns true if the listener and messagetype are mapped to each other.
	 *
	 * @param listener
	 * @param type
	 * @return
	 */
	protected boolean isListenerForType(MessageListener listener, MessageType type)
	{
		List<MessageType> types;

		if (listener == null || type == null)
		{
			return false;
		}

		if (listenerToType.containsKey(listener))
		{
			//if the list contains the desired type, it is already in the map.
			types = listenerToType.get(listener);

			return types.contains(type);
		}
		else
		{
			//not registered, return false.
			return false;
		}
	}

	/**
	 * Forwards the message to all interested listeners
	 *
	 * @param msg must not be null.
	 * @return the number of listeners that received the message
	 */
	public int fireReceiveMessage(Message msg)
	{
		// msg must not be null; getMessageType would throw NullPointerException.
		int count = 0;

		// Recipients are copied into a set before dispatch, so listeners that register or
		// unregister during delivery do not disturb the loop. HashSet gives no delivery order.
		Set<MessageListener> recipients = new HashSet<MessageListener>();

		//Get any listeners interested in this message type.
		recipients.addAll(getListenersForType(msg.getMessageType()));

		//Now send the message to the registered recipients.
		for (MessageListener sendTo : recipients)
		{
			if (MessagingDebug.DISPATCH.show())
			{
				// The log text is only built when dispatch debugging is on.
				logger.message(this, "fireReceiveMessage", "Dispatching to " + sendTo.getClass().getName() +
					": " + msg);
			}

			// A Throwable from one listener is logged and delivery continues to the rest. Failed
			// listeners are not counted.
			try
			{
				sendTo.receiveMessage(msg);
				count++;
			}
			catch (Throwable t)
			{
				logger.exception(this, "fireReceiveMessage", t, true);
			}
		}
		return count;
	}
}
