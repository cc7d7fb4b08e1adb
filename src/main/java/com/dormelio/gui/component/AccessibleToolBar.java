package com.dormelio.gui.component;

import com.dormelio.gui.AccessibilityUtils;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * A tool bar whose items get their missing accessible names filled in (see
 * {@link AccessibilityUtils#initComponent}) when the tool bar is shown.
 */
public class AccessibleToolBar extends JToolBar
{
	public AccessibleToolBar()
	{
		super();
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		AccessibilityUtils.initComponent(this);
		Component[] items = getComponents();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof JComponent)
				AccessibilityUtils.initComponent((JComponent) items[i]);
		}
	}
}
