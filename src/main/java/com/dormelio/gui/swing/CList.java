package com.dormelio.gui.swing;

import com.dormelio.gui.AccessibilityUtils;

import javax.swing.JList;

/**
 * A {@link JList} that fills in its missing accessible name when it is added to
 * a container (see {@link AccessibilityUtils#initComponent}).
 */
public class CList extends JList
{
	public CList(Object[] items)
	{
		super(items);
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		AccessibilityUtils.initComponent(this);
	}
}
