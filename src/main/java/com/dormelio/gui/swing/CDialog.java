package com.dormelio.gui.swing;

import com.dormelio.gui.AccessibilityUtils;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A {@link JDialog} that can show whether its document is modified.
 */
public class CDialog extends JDialog
{
	public CDialog()
	{
		super();
	}

	public CDialog(Frame owner, boolean modal)
	{
		super(owner, modal);
	}

	public CDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
	}

	public CDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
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
