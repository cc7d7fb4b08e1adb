package com.dormelio.gui.swing;

import com.dormelio.gui.AccessibilityUtils;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A {@link JTable} that fills in its missing accessible name when it is added to
 * a container (see {@link AccessibilityUtils#initComponent}).
 */
public class CTable extends JTable
{
	public CTable()
	{
		super();
	}

	public CTable(TableModel model)
	{
		super(model);
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		AccessibilityUtils.initComponent(this);
	}
}
