package com.dormelio.groupware.whiteboard.attributes;

import java.util.EventObject;

import javax.swing.text.AttributeSet;

/**
 * The text style at the caret of a text being edited; the source is the
 * style.
 */
public class AttributeSetEvent extends EventObject
{
	public AttributeSetEvent(AttributeSet attributeSet)
	{
		super(attributeSet);
	}

	public AttributeSet getData()
	{
		return (AttributeSet)getSource();
	}
}
