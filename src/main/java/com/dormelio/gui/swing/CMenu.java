package com.dormelio.gui.swing;

import com.dormelio.gui.AccessibilityUtils;

import javax.swing.JMenu;

/**
 * A {@link JMenu} that fills in its missing accessible name when it is added to
 * a container (see {@link AccessibilityUtils#initComponent}).
 */
public class CMenu extends JMenu
{
	public CMenu(String text)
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
