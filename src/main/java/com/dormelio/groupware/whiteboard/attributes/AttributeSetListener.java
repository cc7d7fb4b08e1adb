package com.dormelio.groupware.whiteboard.attributes;

import java.util.EventListener;

/**
 * Shows the text style at the caret of a text being edited.
 */
public interface AttributeSetListener extends EventListener
{
	public void onAttributeSetChange(AttributeSetEvent e);
}
