package com.dormelio.util;

import java.beans.PropertyChangeSupport;

/**
 * Property change support for the project's beans: listeners for all
 * properties or for one named property, notified on each change of value.
 */
public class CPropertyChangeSupport extends PropertyChangeSupport {
	/**
	 * @param source the object that fires the events
	 */
	public CPropertyChangeSupport(Object source) {
		super(source);
	}
}
