package com.dormelio.groupware.whiteboard.dataModel;

import java.util.EventObject;

/**
 * A change of a screen that its views show: the object is the screen's new
 * name (a String), a changed visible object, or a changed area (a
 * Rectangle); anything else means the whole screen.
 */
public class ScreenChangeEvent extends EventObject
{
	private final Object object;

	public ScreenChangeEvent(ScreenModel screen, Object object)
	{
		super(screen);
		this.object = object;
	}

	public ScreenModel getSource()
	{
		return (ScreenModel)super.getSource();
	}

	public Object getObject()
	{
		return object;
	}
}
