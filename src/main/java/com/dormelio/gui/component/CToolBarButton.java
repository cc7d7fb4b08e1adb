package com.dormelio.gui.component;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A tool bar button: an icon with a small margin and the roll-over
 * behaviour (see {@link RollOverBehavior}).
 */
public class CToolBarButton extends JButton
{
	public CToolBarButton()
	{
		this(null);
	}

	/**
	 * @param icon the icon
	 */
	public CToolBarButton(Icon icon)
	{
		super(icon);
		setMargin(new Insets(2, 2, 2, 2));
		RollOverBehavior.install(this);
	}
}
