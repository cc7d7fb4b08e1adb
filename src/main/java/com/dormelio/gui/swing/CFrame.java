package com.dormelio.gui.swing;

import com.dormelio.gui.AccessibilityUtils;

import javax.swing.JFrame;

/**
 * A {@link JFrame} that can show whether its document is modified.
 */
public class CFrame extends JFrame
{
	public CFrame()
	{
		super();
	}

	public CFrame(String title)
	{
		super(title);
	}

	/**
	 * Marks the window as holding a modified document, through the root
	 * pane's "windowModified" client property.
	 *
	 * @param modified whether the document is modified
	 */
	public void setModified(boolean modified)
	{
		getRootPane().putClientProperty("windowModified", Boolean.valueOf(modified));
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		AccessibilityUtils.initComponent(getRootPane());
	}
}
