package com.dormelio.gui.swing;

import com.dormelio.gui.AccessibilityUtils;

import javax.swing.JMenuItem;

/**
 * A {@link JMenuItem} that fills in its missing accessible name when it is added to
 * a container (see {@link AccessibilityUtils#initComponent}).
 */
public class CMenuItem extends JMenuItem
{
	public CMenuItem(String text)
	{
		super(text);
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		AccessibilityUtils.initComponent(this);
	}
}
