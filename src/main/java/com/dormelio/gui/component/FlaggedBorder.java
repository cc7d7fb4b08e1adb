package com.dormelio.gui.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * An empty border that, while flagged, is painted in a flag color, framing
 * the component to draw attention to it.
 */
public class FlaggedBorder extends AbstractBorder
{
	private final Color flagColor;
	private final int top;
	private final int bottom;
	private final int sides;
	private boolean flagged;

	/**
	 * @param flagColor the color of the frame while flagged
	 * @param top       the top thickness
	 * @param bottom    the bottom thickness
	 * @param sides     the left and right thickness
	 * @param flagged   whether the border starts flagged
	 */
	public FlaggedBorder(Color flagColor, int top, int bottom, int sides, boolean flagged)
	{
		this.flagColor = flagColor;
		this.top = top;
		this.bottom = bottom;
		this.sides = sides;
		this.flagged = flagged;
	}

	/**
	 * Flags or unflags the border; a component must be repainted to show it.
	 *
	 * @param flagged the new state
	 */
	public void setFlagged(boolean flagged)
	{
		this.flagged = flagged;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		if (!flagged)
			return;
		g.setColor(flagColor);
		g.fillRect(x, y, width, top);
		g.fillRect(x, y + height - bottom, width, bottom);
		g.fillRect(x, y, sides, height);
		g.fillRect(x + width - sides, y, sides, height);
	}

	@Override
	public Insets getBorderInsets(Component c)
	{
		return new Insets(top, sides, bottom, sides);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets)
	{
		insets.set(top, sides, bottom, sides);
		return insets;
	}
}
