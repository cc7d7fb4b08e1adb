package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;

import java.util.EventListener;

/**
 * Told when an attribute of a tool changes.
 */
public interface AttributeChangeListener extends EventListener
{
	public void onAttributeChange(AbstractAttribute attribute);
}
