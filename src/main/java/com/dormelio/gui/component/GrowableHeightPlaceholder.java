package com.dormelio.gui.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JComponent;

/**
 * An invisible, zero-width component that keeps its container from getting
 * lower: listening to the container, it takes the height of the highest
 * component ever added, so hiding or removing others never shrinks the row.
 */
public class GrowableHeightPlaceholder extends JComponent implements ContainerListener
{
	/** The greatest height seen. */
	private int height = 0;

	public GrowableHeightPlaceholder()
	{
		setOpaque(false);
	}

	public void componentAdded(ContainerEvent e)
	{
		grow(e.getContainer());
	}

	public void componentRemoved(ContainerEvent e)
	{
		grow(e.getContainer());
	}

	/**
	 * Takes the height of the highest component of the container.
	 */
	private void grow(Container parent)
	{
		Component[] cs = parent.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] != this)
				height = Math.max(height, cs[i].getPreferredSize().height);
		}
		revalidate();
	}

	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(0, height);
	}

	@Override
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}
}
