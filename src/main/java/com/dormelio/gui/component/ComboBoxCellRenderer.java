package com.dormelio.gui.component;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list cell renderer, e.g. of a combo box, that lets the look and feel's
 * renderer make the cell and then lets a subclass adjust it in
 * {@link #prepareComponent}.
 */
public abstract class ComboBoxCellRenderer implements ListCellRenderer
{
	/** The look and feel's renderer. */
	private final ListCellRenderer defaultRenderer;

	/**
	 * @param defaultRenderer the renderer that makes the cells
	 */
	public ComboBoxCellRenderer(ListCellRenderer defaultRenderer)
	{
		this.defaultRenderer = defaultRenderer;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus)
	{
		Component c = defaultRenderer.getListCellRendererComponent(list, value, index,
			isSelected, cellHasFocus);
		prepareComponent(c, list, value, index, isSelected, cellHasFocus);
		return c;
	}

	/**
	 * Adjusts the cell made by the default renderer.
	 *
	 * @param cmp      the cell
	 * @param list     the list
	 * @param value    the value shown
	 * @param index    the row, or -1 for a combo box's display area
	 * @param selected whether the row is selected
	 * @param focused  whether the row has the focus
	 */
	protected abstract void prepareComponent(Component cmp, JList list, Object value,
		int index, boolean selected, boolean focused);
}
