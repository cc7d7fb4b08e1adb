package com.dormelio.jinx;

import java.beans.PropertyChangeEvent;

/**
 * Decides who may change a shared property.
 */
public interface PropertyAccessController
{
	/**
	 * @param from the address of the client making the change (0 is the server)
	 * @param e the change; its source is the store that holds the property
	 * @return true if the change is allowed
	 */
	boolean propertyChangeAllowed(short from, PropertyChangeEvent e);
}
