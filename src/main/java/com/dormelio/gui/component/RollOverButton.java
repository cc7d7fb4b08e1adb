package com.dormelio.gui.component;

import javax.swing.JButton;

/**
 * A flat button that shows its frame only while the mouse is over it (see
 * {@link RollOverBehavior}).
 */
public class RollOverButton extends JButton
{
	public RollOverButton()
	{
		RollOverBehavior.install(this);
	}
}
