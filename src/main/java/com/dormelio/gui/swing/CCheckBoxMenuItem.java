package com.dormelio.gui.swing;

import com.dormelio.gui.AccessibilityUtils;

import javax.swing.JCheckBoxMenuItem;

/**
 * A {@link JCheckBoxMenuItem} that fills in its missing accessible name when it is added to
 * a container (see {@link AccessibilityUtils#initComponent}).
 */
public class CCheckBoxMenuItem extends JCheckBoxMenuItem
{
	public CCheckBoxMenuItem(String text)
	{
		super(text);
	}

	public CCheckBoxMenuItem(String text, boolean selected)
	{
		super(text, selected);
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		AccessibilityUtils.initComponent(this);
	}
}
